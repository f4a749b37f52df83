/*
 * Verifies that LocationHelper.getLocation returns the last location the LocationManager knows,
 * with location permissions granted.
 */
package com.aldetia.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void givesTheLastKnownFix() {
        Application context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any read, so each result below depends only
        // on the simulated fixes.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // With no fix simulated yet, the helper returns null rather than an empty Location.
        assertNull(LocationHelper.getLocation(context));

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(10.5);
        locations.simulateLocation(network);
        assertEquals(10.5, LocationHelper.getLocation(context).getLatitude(), 0);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        // A GPS fix after a network fix takes its place: the helper now returns latitude 48.1, not
        // 10.5.
        locations.simulateLocation(fix);
        assertEquals(48.1, LocationHelper.getLocation(context).getLatitude(), 0);
    }
}
