// Stand-in for the host SDK's delegate: each callback an adapter makes is logged as one line
// under TAG, which is what the host reports.
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.model.Network;

public class PokktCustomNetworkAdDelegate {

    public static final String TAG = "PokktDelegate";

    private static void report(String callback, Network network, AdConfig adConfig, String extra) {
        String name = network == null ? "-" : network.getName();
        String request = adConfig == null ? "-"
                : adConfig.getScreenName() + (adConfig.isRewarded() ? " rewarded" : " interstitial");
        Log.i(TAG, callback + " " + name + " " + request + extra);
    }

    public static void onAdCachingCompleted(Context context, Network network, float reward, String currency, AdConfig adConfig) {
        report("onAdCachingCompleted", network, adConfig, " reward=" + reward);
    }

    public static void onAdCachingFailed(Context context, String message, Network network, AdConfig adConfig, boolean isFetch, boolean isTimeOut) {
        report("onAdCachingFailed", network, adConfig, " " + message);
    }

    public static void onAdAvailabilityStatus(Context context, Network network, AdConfig adConfig, boolean available) {
        report("onAdAvailabilityStatus", network, adConfig, " " + available);
    }

    public static void onAdDisplayed(Context context, Network network, AdConfig adConfig) {
        report("onAdDisplayed", network, adConfig, "");
    }

    public static void onAdClosed(Context context, boolean backPressed, Network network, AdConfig adConfig) {
        report("onAdClosed", network, adConfig, "");
    }

    public static void onRewardedAdCompleted(Context context, Network network, AdConfig adConfig) {
        report("onRewardedAdCompleted", network, adConfig, "");
    }

    public static void onRewardedAdSkipped(Context context, Network network, AdConfig adConfig) {
        report("onRewardedAdSkipped", network, adConfig, "");
    }

    public static void onRewardedAdGratified(Context context, float reward, Network network, AdConfig adConfig) {
        report("onRewardedAdGratified", network, adConfig, " reward=" + reward);
    }

    public static void clearChartboostCacheAds(AdConfig adConfig) {
        report("clearChartboostCacheAds", null, adConfig, "");
    }
}
