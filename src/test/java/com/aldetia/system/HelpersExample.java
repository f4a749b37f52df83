/*
 * Builds a live Activity, calls every system helper once and prints each result, asserting
 * nothing; the permission probed by the two permission helpers comes from the permission system
 * property.
 */
package com.aldetia.system;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls each helper once on the Robolectric device and prints what it returns:
 * mvn -B test -Dtest=HelpersExample -Dpermission=android.permission.ACCESS_FINE_LOCATION
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Falls back to fine location when no -Dpermission is given, so the run also works with
        // the plain test command.
        String permission = System.getProperty("permission", "android.permission.ACCESS_FINE_LOCATION");
        System.out.println("getNonSystemAppPackageNames: " + AppHelper.getNonSystemAppPackageNames(activity));
        System.out.println("getLocation: " + LocationHelper.getLocation(activity));
        System.out.println("isActiveNetworkConnected: " + NetworkHelper.isActiveNetworkConnected(activity));
        System.out.println("getActiveNetworkType: " + NetworkHelper.getActiveNetworkType(activity));
        System.out.println("getTelephonyNetworkSubType: " + NetworkHelper.getTelephonyNetworkSubType(activity));
        System.out.println("checkForPermission " + permission + ": " + Utils.checkForPermission(activity, permission));
        // askForPermission runs after checkForPermission, so the printed check shows the state
        // before any request is made.
        System.out.println("askForPermission " + permission + ": " + Utils.askForPermission(activity, permission));
        System.out.println("getStoragePath: " + Utils.getStoragePath(activity));
        System.out.println("getPseudoID: " + Utils.getPseudoID());
    }
}
