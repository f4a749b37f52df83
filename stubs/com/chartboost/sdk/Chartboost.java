// Stand-in for Chartboost's Chartboost: caches ads by location once started, and shows them in the
// host activity that the lifecycle calls tell of, each answer posted to the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class Chartboost {

    /** The reward that Chartboost's server gives for a completed rewarded video. */
    private static int reward = 10;

    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static boolean autoCacheAds = true;
    private static Activity hostActivity;
    private static String hostState;
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static final Set<String> interstitials = new HashSet<>();
    private static Impression onScreen;

    private static class Impression {
        final String location;
        final boolean rewarded;

        Impression(String location, boolean rewarded) {
            this.location = location;
            this.rewarded = rewarded;
        }
    }

    public static void setReward(int amount) {
        reward = amount;
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
        hostActivity = activity;
        appId = id;
        appSignature = signature;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
        hostState = "created";
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
        hostState = "started";
    }

    public static void onResume(Activity activity) {
        hostActivity = activity;
        hostState = "resumed";
    }

    public static void onPause(Activity activity) {
        record(activity, "paused");
    }

    public static void onStop(Activity activity) {
        record(activity, "stopped");
    }

    public static void onDestroy(Activity activity) {
        record(activity, "destroyed");
    }

    private static void record(Activity activity, String state) {
        if (activity == hostActivity) {
            hostState = state;
        }
    }

    private static boolean hostVisible() {
        return hostActivity != null && ("started".equals(hostState) || "resumed".equals(hostState)
                || "paused".equals(hostState));
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static void cacheInterstitial(String location) {
        cache(location, false);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    private static void cache(String location, boolean rewarded) {
        answer(d -> {
            CBImpressionError error = null;
            if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
                error = CBImpressionError.SESSION_NOT_STARTED;
            } else if (location == null || location.isEmpty()) {
                error = CBImpressionError.INVALID_LOCATION;
            }
            if (error != null) {
                failed(d, location, rewarded, error);
            } else if (rewarded) {
                rewardedVideos.add(location);
                d.didCacheRewardedVideo(location);
            } else {
                interstitials.add(location);
                d.didCacheInterstitial(location);
            }
        });
    }

    public static void showRewardedVideo(String location) {
        show(location, true);
    }

    public static void showInterstitial(String location) {
        show(location, false);
    }

    private static void show(String location, boolean rewarded) {
        if (!hostVisible()) {
            answer(d -> failed(d, location, rewarded, CBImpressionError.NO_HOST_ACTIVITY));
            return;
        }
        if (!(rewarded ? rewardedVideos : interstitials).remove(location)) {
            answer(d -> failed(d, location, rewarded, CBImpressionError.NO_AD_CACHED));
            return;
        }
        Impression impression = new Impression(location, rewarded);
        answer(d -> {
            onScreen = impression;
            if (rewarded) {
                d.didDisplayRewardedVideo(location);
            } else {
                d.didDisplayInterstitial(location);
            }
        });
        // The stub completes and closes each ad right after display, while Chartboost waits for
        // the user to watch and close it.
        if (rewarded) {
            answer(d -> {
                if (onScreen == impression) {
                    d.didCompleteRewardedVideo(location, reward);
                }
            });
        }
        answer(d -> {
            if (onScreen == impression) {
                onScreen = null;
                closed(d, impression);
            }
        });
    }

    /** Closes the ad that is on screen, if any, and tells whether there was one. */
    public static boolean onBackPressed() {
        Impression impression = onScreen;
        if (impression == null) {
            return false;
        }
        onScreen = null;
        answer(d -> closed(d, impression));
        return true;
    }

    private static void closed(ChartboostDelegate d, Impression impression) {
        if (impression.rewarded) {
            d.didCloseRewardedVideo(impression.location);
        } else {
            d.didCloseInterstitial(impression.location);
        }
        if (autoCacheAds) {
            cache(impression.location, impression.rewarded);
        }
    }

    private static void failed(ChartboostDelegate d, String location, boolean rewarded, CBImpressionError error) {
        if (rewarded) {
            d.didFailToLoadRewardedVideo(location, error);
        } else {
            d.didFailToLoadInterstitial(location, error);
        }
    }

    /** Posts an answer to the main looper for the delegate set at that time, if any. */
    private static void answer(Consumer<ChartboostDelegate> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) {
                call.accept(delegate);
            }
        });
    }
}
