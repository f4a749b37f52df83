// Stand-in for the Supersonic mediation SDK's Supersonic: init makes an ad of each kind available
// unless the app key is empty, a show plays it through the listener and the next one loads by
// itself, each answer posted to the main looper.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    private static Placement rewardPlacement = new Placement("coins", 10);

    private RewardedVideoListener rewardedVideoListener;
    private InterstitialListener interstitialListener;
    private boolean rewardedVideoAvailable;
    private boolean interstitialAvailable;
    private Activity activity;
    private boolean paused;

    Supersonic() {
    }

    /** The reward that the network's server gives for each rewarded video watched. */
    public static void setRewardPlacement(Placement placement) {
        rewardPlacement = placement;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Any non-empty app key succeeds here and makes one ad available at once, with no network
     * request.
     */
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        this.activity = activity;
        rewardedVideoAvailable = false;
        post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                rewardedVideoListener.onRewardedVideoInitFail(
                        new SupersonicError(SupersonicError.ERROR_CODE_INIT_FAILED, "Invalid app key"));
                return;
            }
            rewardedVideoListener.onRewardedVideoInitSuccess();
            rewardedVideoLoaded();
        });
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        this.activity = activity;
        interstitialAvailable = false;
        post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                interstitialListener.onInterstitialInitFail(
                        new SupersonicError(SupersonicError.ERROR_CODE_INIT_FAILED, "Invalid app key"));
                return;
            }
            interstitialListener.onInterstitialInitSuccess();
            interstitialLoaded();
        });
    }

    private void rewardedVideoLoaded() {
        rewardedVideoAvailable = true;
        rewardedVideoListener.onVideoAvailabilityChanged(true);
    }

    private void interstitialLoaded() {
        interstitialAvailable = true;
        interstitialListener.onInterstitialAvailability(true);
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialAvailable;
    }

    public void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            post(() -> listener.onRewardedVideoShowFail(
                    new SupersonicError(SupersonicError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
            return;
        }
        rewardedVideoAvailable = false;
        Placement placement = rewardPlacement;
        post(listener::onRewardedVideoAdOpened);
        post(listener::onVideoStart);
        post(listener::onVideoEnd);
        post(() -> listener.onRewardedVideoAdRewarded(placement));
        post(listener::onRewardedVideoAdClosed);
        post(this::rewardedVideoLoaded);
    }

    public void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (!interstitialAvailable) {
            post(() -> listener.onInterstitialShowFail(
                    new SupersonicError(SupersonicError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
            return;
        }
        interstitialAvailable = false;
        post(listener::onInterstitialShowSuccess);
        post(listener::onInterstitialAdClosed);
        post(this::interstitialLoaded);
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        paused = false;
    }

    public void onPause(Activity activity) {
        this.activity = activity;
        paused = true;
    }
}
