package com.aldetia.system;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;

/**
 * Utility classes group
 */
public class Utils {

    /**
     * Check system for permissions that are dangerous
     * @param context
     * @param permission - string permission
     * @return whether the permission is granted
     */
    public static boolean checkForPermission(Context context, String permission) {
        // This also grants when the calling process holds the permission, not only this app.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Ask users for permission that are dangerous
     * @param activity
     * @param permission
     * @return 0 if the request was made, -1 if it failed
     */
    public static int askForPermission(Activity activity, String permission) {
        int response = 0;
        try {
            // The request code is the return variable, so results come back with code 0. A return
            // of 0 means the request was sent, not that it was granted.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, response);
        } catch (Exception e) {
            response = -1;
        }
        return response;
    }

    /**
     * Gets the EXTERNAL STORAGE LOCATION
     *
     * @param activity
     * @return the path to external storage
     */
    public static String getStoragePath(Activity activity) {
        // Stays empty when storage is not mounted, so callers must check for an empty path.
        String path = "";
        // gets the file path for external storage
        try {
            String extStorageState = Environment.getExternalStorageState();
            // Only the read-write mounted state counts, so read-only media also leaves the path
            // empty.
            if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                File myFilesDir = activity.getExternalFilesDir(null);
                path = myFilesDir.getAbsolutePath();
            }
        } catch (Error e) {
            // Only Error subclasses reach this log; exceptions propagate to the caller.
            Log.i("Error", e.toString());
        }

        return path;
    }

    //Return pseudo unique ID
    public static String getPseudoID() {
        // The ID is built solely from the Android device build information,
        // so collisions between devices are possible.
        return "PI" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST + Build.ID +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() + Build.TYPE.length() % 10 +
                Build.USER.length() % 10
                +
                Build.TIME;
    }
}
