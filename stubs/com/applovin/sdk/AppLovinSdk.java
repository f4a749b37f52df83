// Stand-in for AppLovin's AppLovinSdk: one SDK per application, initialised by a posted answer.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public class AppLovinSdk {

    private static final Map<Context, AppLovinSdk> instances = new WeakHashMap<>();

    private boolean initialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        AppLovinSdk sdk = getInstance(context);
        // Unlike AppLovin's SDK, which contacts its servers to initialise, this only sets the flag
        // on the main looper's next pass.
        new Handler(Looper.getMainLooper()).post(() -> sdk.initialized = true);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        return instances.computeIfAbsent(context.getApplicationContext(), app -> new AppLovinSdk());
    }

    public boolean isInitialized() {
        return initialized;
    }
}
