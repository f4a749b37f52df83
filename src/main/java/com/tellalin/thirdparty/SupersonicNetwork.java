/*
 * Adapts the Supersonic mediation SDK to the AdNetwork interface. It sets up rewarded video and
 * interstitial ads, answers cache, play and availability requests, and forwards SDK listener
 * events to PokktCustomNetworkAdDelegate. initNetwork must succeed first, because fetchAd, showAd
 * and checkAdAvailable all call the supersonic instance; failures there are caught and reported as
 * caching failures or unavailability. currentScreen and currentInterstitialScreen record which
 * screen claimed each ad type, and a request from another screen fails until a close or show-fail
 * callback empties the slot. As registered activity lifecycle callbacks, it forwards resume and
 * pause of the host Activity class to the SDK.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "TELLALIN_SUPERSONIC";
    /**
     * Key read from the network's custom data map to get the Supersonic app key; initNetwork
     * throws when the key is absent.
     */
    private static final String APP_KEY = "appKey";
    private Supersonic supersonic;
    /**
     * Class name of the Activity given to initNetwork; onActivityPaused compares against it.
     */
    private String activityClassName = null;
    private Network network;
    /**
     * Set to the init Activity and replaced by each resumed Activity of the same class; every
     * delegate call receives it.
     */
    private Context context = null;
    private String appKey = "";
    private String userId = "";
    /**
     * Set only after a fully successful initNetwork, so a later call on this instance returns
     * early; a failed init leaves it false.
     */
    private boolean isInitialized = false;
    /**
     * Screen name holding the rewarded slot, empty when free. Only fetchAd claims it; the close
     * and show-fail callbacks and showAd's failure paths reset it. Matching ignores case.
     */
    private String currentScreen = "";
    private String currentInterstitialScreen = "";
    /**
     * Kept as text and parsed in fetchAd, e.g. "2.5" reports 2.5 while "abc" logs an error and
     * reports 0.
     */
    private String rewardAmount = "0";
    /**
     * Rewarded request last cached or shown; the rewarded listener reports every event against it.
     */
    private AdConfig adConfig;
    /**
     * Interstitial counterpart of adConfig, used by the interstitial listener.
     */
    private AdConfig adConfigInterstitial;

    @Override
    public void initNetwork(Context activityContext, PokktConfig tellalinConfig, Network network) throws Exception {
        // Assigned before the lock and the already-initialized check, so even a repeated call
        // changes the network the listeners report with.
        this.network = network;
        synchronized (SupersonicNetwork.class) {
            if (isInitialized) {
                Log.d(TAG, "SupersonicNetwork init network already initialized!!");
                return;
            }
            // The Activity casts below depend on this check.
            if (!(activityContext instanceof Activity)) {
                throw new Exception("Supersonic Init Configurations Error!. Supersonic Needs Activity context");
            }
            this.context = activityContext;
            // sdkEnabled probes the SDK classes by name, so a build without the SDK fails here
            // with an ordinary Exception.
            if (!sdkEnabled()) {
                throw new Exception("Supersonic Init Configurations Error!");
            }


            activityClassName = activityContext.getClass().getName();

            // Custom data must exist and hold the app key before any SDK call is made.
            if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey(APP_KEY)) {
                throw new Exception("SupersonicNetwork Init Configurations Error!");
            }
            appKey = network.getCustomData().get(APP_KEY);

            // rewardAmount stays "0" when the key is absent. The text is parsed as a float later,
            // in fetchAd.
            if (network.getCustomData().containsKey("rewardAmount")) {
                rewardAmount = network.getCustomData().get("rewardAmount");
            }
            // The same user id is passed to both the rewarded and the interstitial init.
            userId = tellalinConfig.getThirdPartyUserId();
            // Any Throwable from the SDK setup becomes a generic Exception, leaving isInitialized
            // false so a later initNetwork can retry.
            try {
                supersonic = SupersonicFactory.getInstance();

                supersonic.setRewardedVideoListener(rewardedVideoListener);
                supersonic.initRewardedVideo((Activity) activityContext, appKey, userId);

                supersonic.initInterstitial((Activity) activityContext, appKey, userId);
                supersonic.setInterstitialListener(interstitialListener);

            }catch (Throwable t) {
                throw new Exception("SupersonicNetwork SDK Init Error!");
            }


            // The lifecycle callbacks are registered, and the flag set, only after every step above
            // has succeeded, so a failed init leaves nothing registered and a retry registers once.
            ((Activity) activityContext).getApplication().registerActivityLifecycleCallbacks(this);
            isInitialized = true;
        }
    }

    /**
     * Turns rewarded SDK callbacks into delegate events for the stored adConfig and releases
     * currentScreen when a show ends or fails.
     */
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d(TAG, "onRewardedVideoInitSuccess");

        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
            Log.d(TAG, "onRewardedVideoInitFail : " + error.toString());
            int errorCode = error.getErrorCode();
            // Only code 510 gets an extra entry through the Pokkt Logger; other codes are just
            // logged here.
            if (errorCode == 510) {
                Logger.d("Supersonic Error code : " + errorCode);
            }

        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "onRewardedVideoAdOpened");
            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);

        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            // Clearing the slot after reporting the close lets any screen cache the next rewarded
            // ad.
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
            currentScreen = "";
        }

        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            // Unused
        }

        @Override
        public void onVideoStart() {
            Log.d(TAG, "onVideoStart");

        }

        @Override
        public void onVideoEnd() {
            Log.d(TAG, "onVideoEnd");
            // Completion is reported when the video ends; the reward itself comes separately
            // through onRewardedVideoAdRewarded.
            PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);


        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String name = placement.getRewardName();
            int amount = placement.getRewardAmount();
            Log.d(TAG, "onRewardedVideoAdRewarded: rewardName=" + name + ", rewardAmount=" + amount);
            // Gratifies with the placement's integer amount from the SDK, not the configured
            // rewardAmount text used at caching time.
            PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, amount, network, adConfig);


        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError supersonicError) {
            Log.e(TAG, supersonicError.getErrorMessage());
            // A show failure is reported as a caching failure with the same flags fetchAd uses,
            // and it frees the rewarded slot.
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, supersonicError.getErrorMessage(), network, adConfig, true, false);
            currentScreen = "";

        }
    };

    /**
     * Turns interstitial SDK callbacks into delegate events for adConfigInterstitial; init,
     * availability and click events are only logged.
     */
    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialInitSuccess() {

        }

        @Override
        public void onInterstitialInitFail(SupersonicError supersonicError) {
            Log.d(TAG, "onInterstitialInitFail");

        }

        @Override
        public void onInterstitialAvailability(boolean available) {
            Log.d(TAG, "onInterstitialAvailability " + available);

        }

        @Override
        public void onInterstitialShowSuccess() {
            Log.d(TAG, "onInterstitialShowSuccess");

            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfigInterstitial);

        }

        @Override
        public void onInterstitialShowFail(SupersonicError supersonicError) {
            Log.d(TAG, "onInterstitialShowFail");

            // Unlike the rewarded listener, an interstitial show failure is reported as a close
            // rather than a caching failure.
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfigInterstitial);
            currentInterstitialScreen = "";


        }

        @Override
        public void onInterstitialAdClicked() {
            Log.d(TAG, "onInterstitialAdClicked");


        }

        @Override
        public void onInterstitialAdClosed() {
            Log.d(TAG, "onInterstitialAdClosed");

            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfigInterstitial);
            currentInterstitialScreen = "";
        }
    };



    /**
     * Synchronized on the instance with showAd, so the check and claim of a screen slot cannot
     * interleave between the two methods.
     */
    @Override
    public synchronized void fetchAd(Network network, final AdConfig adConfig) throws Exception {
        Log.i(TAG, "Cache Ad Called");
        try {
            if (adConfig.isRewarded()) {
                // Proceeds only when the slot is free or held by the same screen: with
                // currentScreen "Home", a request for "home" passes and one for "Shop" fails.
                if (currentScreen.length() == 0  || (currentScreen.equalsIgnoreCase(adConfig.getScreenName()))) {

                    if (supersonic.isRewardedVideoAvailable()) {
                        // A successful cache claims the slot for this screen and stores the config
                        // the listener will report against.
                        this.adConfig = adConfig;
                        currentScreen = adConfig.getScreenName();
                        float amount = 0;
                        try {
                            amount = Float.parseFloat(rewardAmount);
                        } catch (Exception e) {
                            Log.e(TAG, "Amount could not be parsed", e);
                        }

                        // The delegate receives the parsed reward amount, or 0 when parsing
                        // failed.
                        PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);

                    } else {
                        PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, adConfig, true, false);
                    }

                } else{
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, adConfig, true, false);
                }

            } else {
                if (currentInterstitialScreen.length() == 0  || (currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName()))){
                    if (supersonic.isInterstitialAdAvailable()) {
                        this.adConfigInterstitial = adConfig;
                        currentInterstitialScreen = adConfig.getScreenName();
                        // Interstitials are cached with a reward amount of 0.
                        PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
                    } else {
                        PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, adConfig, true, false);
                    }
                }
                else{
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, adConfig, true, false);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage());
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
        }

    }

    /**
     * Plays only; it never claims a slot. Its failure paths go through requestFailed, and the SDK
     * listeners report the outcome of a successful show.
     */
    @Override
    public synchronized void showAd(Network network, AdConfig adConfig, boolean isPlayCalledWithoutCache) {
        Log.i(TAG, "Play Ad Called");
        if (adConfig.isRewarded()) {
            if ((currentScreen.length() == 0) || (currentScreen.equalsIgnoreCase(adConfig.getScreenName()))) {
                // The config is stored before the availability check, so SDK callbacks from this
                // show refer to this request.
                this.adConfig = adConfig;
                try {
                    if (supersonic.isRewardedVideoAvailable()) {
                        supersonic.showRewardedVideo();
                    } else {
                        Log.i(TAG, "Rewarded Ad is currently not available!!");
                        // When the ad cannot be shown, the slot is emptied so another screen can
                        // cache.
                        currentScreen = "";
                        requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
                    }
                } catch (Throwable t) {
                    currentScreen = "";
                    requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
                }

            } else {
                // A request from another screen fails without touching the slot held by that
                // screen.
                requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
            }
        } else {
            if ((currentInterstitialScreen.length() == 0) || (currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName()))) {
                adConfigInterstitial = adConfig;
                try {
                    if (supersonic.isInterstitialAdAvailable()) {
                        supersonic.showInterstitial();
                    } else {
                        Log.i(TAG, " Ad is currently not available!!");

                        currentInterstitialScreen = "";
                        requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
                    }
                } catch (Throwable t) {
                    currentInterstitialScreen = "";
                    requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
                }
            } else {
                requestFailed("Ad Not Available !", adConfig, isPlayCalledWithoutCache);
            }
        }


    }

    /**
     * Play without a prior cache is reported as a close; otherwise as a caching failure whose
     * flags are false, false, unlike the true, false that fetchAd sends.
     */
    private void requestFailed(String msg, AdConfig adConfig, boolean isPlayCalledWithoutCache) {
        if (isPlayCalledWithoutCache) {
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg, network, adConfig, false, false);

        }
    }

    /**
     * Sends exactly one status per call: each true result returns at once, and every other case,
     * thrown errors included, falls through to the single false report at the end.
     */
    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        try {
            if (adConfig.isRewarded()) {
                // A free slot needs only SDK availability; a held slot also needs the request's
                // screen to match, ignoring case.
                if (currentScreen.length() == 0) {
                    if ((supersonic.isRewardedVideoAvailable())) {
                        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                } else if (currentScreen.equalsIgnoreCase(adConfig.getScreenName()) && (supersonic.isRewardedVideoAvailable())) {
                    PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } else {
                if (currentInterstitialScreen.length() == 0) {
                    if ((supersonic.isInterstitialAdAvailable())) {
                        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                } else if (currentInterstitialScreen.equalsIgnoreCase(adConfig.getScreenName()) && (supersonic.isInterstitialAdAvailable())) {
                    PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            }


        } catch (Throwable t) {
            Log.e(TAG, "Failed to find availability", t);
        }
        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
    }

    /**
     * Only resume and pause reach the SDK; the other lifecycle events are ignored.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // This matches by the stored context's class name and resumes the Activity passed in,
            // which is also kept as the context, so a recreated Activity replaces the destroyed one.
            if (activity.getClass().getName().equals(context.getClass().getName())) {
                Log.d(TAG, "Resumed Supersonic");

                context = activity;
                supersonic.onResume(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            // Pause matches by the recorded class name and passes the Activity given.
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Paused Supersonic");
                supersonic.onPause(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Loads three SDK classes by name; any Throwable, such as ClassNotFoundException, is logged
     * and yields false.
     */
    private boolean sdkEnabled() {
        try {
            Class.forName("com.supersonic.mediationsdk.sdk.Supersonic");
            Class.forName("com.supersonic.mediationsdk.model.Placement");
            Class.forName("com.supersonic.mediationsdk.logger.SupersonicError");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Supersonic SDK not found");
            return false;
        }
    }
}
