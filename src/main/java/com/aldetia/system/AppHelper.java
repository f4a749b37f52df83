package com.aldetia.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class AppHelper {

    public static List<String> getNonSystemAppPackageNames(Context context) {
        List<String> packageNames = new ArrayList<String>();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        List<ApplicationInfo> applicationList = pm.getInstalledApplications(0);
        PackageInfo currentPackageInfo;
        ApplicationInfo currentApplicationInfo;
        int traversalLength;

        // Both lists are read by the same index, so only as many entries as the shorter list holds
        // are walked, and extra entries in the longer one are skipped.
        if(packageList.size() < applicationList.size()){
            traversalLength = packageList.size();
        }else{
            traversalLength = applicationList.size();
        }

        for(int i = 0; i < traversalLength; i++){
            currentPackageInfo = packageList.get(i);
            currentApplicationInfo = applicationList.get(i);

            // The system flag comes from the application entry, but the name comes from the
            // package entry at the same index.
            if( ( currentApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 0){
                packageNames.add(currentPackageInfo.packageName);
            }
        }
        return packageNames;
    }

}
