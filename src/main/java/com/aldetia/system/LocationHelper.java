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
                // A SecurityException keeps the value already set, so a network fix is kept only
                // if the GPS call throws; any other exception returns null.
                location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }catch (SecurityException se){}
        }
        catch (Exception e) {
            return null;
        }
        return location;
    }
}
