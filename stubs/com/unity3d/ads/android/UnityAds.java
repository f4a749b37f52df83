// Stand-in for Unity Ads' UnityAds: init fetches an ad unless the game id is empty, a show plays it
// through the listener (the reward item only for an incentivized zone) and then fetches the next,
// each answer posted to the main looper.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;

public class UnityAds {

    /** The reward item that the network's server gives for a completed video. */
    private static String rewardItem = "coins";
    /** The zones that the network's server marks incentivized; only these give the reward item. */
    private static Set<String> incentivizedZones = Set.of("rewardedVideo");
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static String zone;
    private static boolean ready;

    public static void setRewardItem(String item) {
        rewardItem = item;
    }

    public static void setIncentivizedZones(String... zones) {
        incentivizedZones = Set.of(zones);
    }

    /**
     * Any non-empty game id fetches an ad at once here, with no network request.
     */
    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        ready = false;
        post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                UnityAds.listener.onFetchFailed();
            } else {
                fetched();
            }
        });
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setZone(String zone) {
        UnityAds.zone = zone;
    }

    public static String getZone() {
        return zone;
    }

    public static boolean canShow() {
        return ready;
    }

    /**
     * The options map is ignored here, while Unity Ads reads show options from it.
     */
    public static boolean show(Map<String, Object> options) {
        if (activity == null || !ready) {
            return false;
        }
        ready = false;
        String item = incentivizedZones.contains(zone) ? rewardItem : "";
        post(() -> listener.onShow());
        post(() -> listener.onVideoStarted());
        post(() -> listener.onVideoCompleted(item, false));
        post(() -> listener.onHide());
        post(UnityAds::fetched);
        return true;
    }

    private static void fetched() {
        ready = true;
        listener.onFetchCompleted();
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
