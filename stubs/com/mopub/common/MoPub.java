// Stand-in for MoPub's MoPub: rewarded videos that load unless the ad unit id is empty, and play
// through the rewarded video listener, each answer posted to the main looper; it records lifecycle.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public class MoPub {

    private static final Set<String> loadedRewardedVideos = new HashSet<>();
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static int rewardAmount = 10;
    private static Activity activity;
    private static String lifecycleState;

    /** The reward amount that MoPub's server grants for a completed rewarded video. */
    public static void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    public static void initializeRewardedVideo(Activity activity) {
        MoPub.activity = activity;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Every non-empty id fills here, with no network request.
     */
    public static void loadRewardedVideo(String adUnitId) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            } else {
                loadedRewardedVideos.add(adUnitId);
                rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedRewardedVideos.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loadedRewardedVideos.remove(adUnitId)) {
            return;
        }
        post(() -> rewardedVideoListener.onRewardedVideoStarted(adUnitId));
        post(() -> rewardedVideoListener.onRewardedVideoCompleted(Set.of(adUnitId),
                new MoPubReward(rewardAmount)));
        post(() -> rewardedVideoListener.onRewardedVideoClosed(adUnitId));
    }

    public static void onCreate(Activity activity) {
        record(activity, "created");
    }

    public static void onStart(Activity activity) {
        record(activity, "started");
    }

    public static void onResume(Activity activity) {
        record(activity, "resumed");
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
        MoPub.activity = activity;
        lifecycleState = state;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
