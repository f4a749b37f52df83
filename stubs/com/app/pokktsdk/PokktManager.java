// Stand-in for the host SDK's PokktManager: the caching timeout it gives each network.
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

public class PokktManager {

    private static long cachingTimeOutDuration = 30000;

    public static void setCachingTimeOutDuration(long duration) {
        cachingTimeOutDuration = duration;
    }

    public static long getCachingTimeOutDuration(Context context, Network network) {
        return cachingTimeOutDuration;
    }
}
