/*
 * Covers Utils: the permission check and request against a live Activity, the storage path chosen
 * by the external storage state, and a pseudo ID built from fields of android.os.Build.
 */
package com.aldetia.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void permissionIsCheckedAndAskedFor() {
        String camera = Manifest.permission.CAMERA;
        // Robolectric starts with nothing granted, so CAMERA reads false until the application
        // shadow grants it.
        assertFalse(Utils.checkForPermission(activity, camera));
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertTrue(Utils.checkForPermission(activity, camera));

        // askForPermission returns 0 here and must leave a request on the Activity whose first
        // permission is RECORD_AUDIO.
        assertEquals(0, Utils.askForPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void storagePathOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Utils.getStoragePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only external storage counts as unavailable, and the path is the empty string, not
        // null.
        assertEquals("", Utils.getStoragePath(activity));
    }

    @Test
    public void pseudoIdIsBuiltFromTheBuildFields() {
        // Each Build field is overwritten by reflection with a fixed value, so the expected ID
        // depends only on these strings and TIME.
        String[][] fields = {{"BOARD", "b"}, {"BRAND", "br"}, {"DEVICE", "dev"}, {"DISPLAY", "disp"},
                {"HOST", "h"}, {"ID", "X1"}, {"MANUFACTURER", "manuf"}, {"MODEL", "model1"},
                {"PRODUCT", "product"}, {"TAGS", "release-keys"}, {"TYPE", "user"}, {"USER", "builder12"}};
        for (String[] field : fields) {
            ReflectionHelpers.setStaticField(Build.class, field[0], field[1]);
        }
        ReflectionHelpers.setStaticField(Build.class, "TIME", 42L);

        // Any change to which Build fields feed the ID, or how they are combined, changes this
        // expected string.
        assertEquals("PI1234hX1567124942", Utils.getPseudoID());
    }
}
