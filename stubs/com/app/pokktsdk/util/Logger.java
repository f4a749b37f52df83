// Stand-in for the host SDK's Logger.
package com.app.pokktsdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "PokktSDK";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
