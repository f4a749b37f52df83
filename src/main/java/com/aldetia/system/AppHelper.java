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

        // Only as many entries as the shorter list holds are walked. Every application belongs to an
        // installed package, so the applications list is never the longer one.
        if(packageList.size() < applicationList.size()){
            traversalLength = packageList.size();
        }else{
            traversalLength = applicationList.size();
        }

        for(int i = 0; i < traversalLength; i++){
            currentPackageInfo = packageList.get(i);
            currentApplicationInfo = applicationList.get(i);

            // The system flag and the name both come from the application entry. The package entry
            // at the same index may belong to another app, as the two lists need not share an order.
            if( ( currentApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 0){
                packageNames.add(currentApplicationInfo.packageName);
            }
        }
        return packageNames;
    }

}
