// Stand-in for AppLovin's AppLovinInterstitialAd: the interstitial that the SDK loads by itself,
// ready once the SDK is initialised and again by a posted answer after each one is shown.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppLovinInterstitialAd {

    private static final Set<AppLovinSdk> shown = Collections.newSetFromMap(new WeakHashMap<>());

    public static synchronized boolean isAdReadyToDisplay(Context context) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        // Ready whenever the SDK is initialised, with no network fetch as in AppLovin.
        return sdk.isInitialized() && !shown.contains(sdk);
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog(sdk);
    }

    static synchronized boolean take(AppLovinSdk sdk) {
        return sdk.isInitialized() && shown.add(sdk);
    }

    static synchronized void loadNext(AppLovinSdk sdk) {
        shown.remove(sdk);
    }
}
