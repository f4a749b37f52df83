package com.aldetia.system;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationHelper {

    public static Location getLocation(Context context) {
        Location location = null;
        try {
            LocationManager mgr = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);

            try {
                // A GPS fix is preferred; the network fix is kept when GPS has none or its call
                // throws a SecurityException. Any other exception returns null.
                location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gps = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) location = gps;
            }catch (SecurityException se){}
        }
        catch (Exception e) {
            return null;
        }
        return location;
    }
}
