// Stand-in for AppLovin's AppLovinIncentivizedInterstitial: preloads one rewarded ad and plays it
// through the listeners, each answer posted to the main looper.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * Every show here plays the whole video and verifies a reward of verifiedAmount, whereas AppLovin
 * reports what the user actually watched and what its server answered.
 */
public class AppLovinIncentivizedInterstitial {

    private static final int SDK_NOT_INITIALIZED = -1;

    private static String verifiedAmount = "10";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    /** The amount that the network's server verifies for each rewarded view. */
    public static void setVerifiedAmount(String amount) {
        verifiedAmount = amount;
    }

    public void preload(AppLovinAdLoadListener listener) {
        handler.post(() -> {
            if (!sdk.isInitialized()) {
                listener.failedToReceiveAd(SDK_NOT_INITIALIZED);
            } else {
                ad = new AppLovinAd();
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        if (ad == null) {
            return;
        }
        AppLovinAd shown = ad;
        ad = null;
        handler.post(() -> displayListener.adDisplayed(shown));
        handler.post(() -> playbackListener.videoPlaybackBegan(shown));
        handler.post(() -> playbackListener.videoPlaybackEnded(shown, 100, true));
        handler.post(() -> rewardListener.userRewardVerified(shown, Map.of("amount", verifiedAmount)));
        handler.post(() -> displayListener.adHidden(shown));
    }
}
