/*
 * Checks AppHelper.getNonSystemAppPackageNames against packages installed into the Robolectric
 * package manager. It expects the test app's own package plus every package without FLAG_SYSTEM,
 * in listing order. The second case adds a package with no ApplicationInfo, so the helper must
 * match each name to its own application entry rather than pair two lists by index.
 */
package com.aldetia.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /**
     * Registers a package whose ApplicationInfo carries the given flags: 0 makes it a non-system
     * app, and ApplicationInfo.FLAG_SYSTEM makes the helper drop it.
     */
    private static void install(Context context, String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void systemPackagesAreLeftOut() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.game", 0);
        install(context, "com.example.system", ApplicationInfo.FLAG_SYSTEM);

        List<String> names = AppHelper.getNonSystemAppPackageNames(context);

        assertEquals(List.of(context.getPackageName(), "com.example.game"), names);
    }

    @Test
    public void namesFollowTheirOwnApplicationWhenTheListsDiffer() {
        // A package with no application entry makes the packages list one longer than the
        // applications list, so the two are out of step from there on.
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo noApplication = new PackageInfo();
        noApplication.packageName = "com.example.alib";
        // The package is added without an application entry and must not appear in the result.
        shadowOf(context.getPackageManager()).addPackageNoDefaults(noApplication);
        install(context, "com.example.game", 0);
        install(context, "com.example.system", ApplicationInfo.FLAG_SYSTEM);

        List<String> names = AppHelper.getNonSystemAppPackageNames(context);

        assertEquals(List.of(context.getPackageName(), "com.example.game"), names);
    }
}
