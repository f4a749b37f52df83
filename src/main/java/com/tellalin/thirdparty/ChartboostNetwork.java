/*
 * Connects the Chartboost SDK to the host ad SDK's custom network interface and turns Chartboost
 * events into PokktCustomNetworkAdDelegate reports. initNetwork checks the config, starts
 * Chartboost once per instance and registers for activity lifecycle events. fetchAd asks
 * Chartboost to cache an ad for a screen name and arms a timeout timer, and showAd plays a cached
 * ad. The Chartboost callbacks look up the AdConfig by location in one of two maps. A fetch counts
 * as outstanding only while its timer sits in timerMap, so the cache callbacks and the timeout
 * compete to remove it, and only the winner reports.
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
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChartboostNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

    /**
     * Log tag for Android Log calls; the other messages go through the host SDK's Logger.
     */
    private static final String TAG = "TELLALIN_CHARTBOOST";
    /**
     * Keys read from the network's custom data; the app id and signature keys are required, and
     * the vc key is optional.
     */
    public static final String APP_ID_KEY = "appId";
    public static final String APP_SIGNATURE = "appSignature";
    public static final String VC_KEY = "vc";
    /**
     * Static, so it is shared by every instance: it is set when any ad is displayed and cleared
     * when it is closed, and handleChartBoostBack reads it.
     */
    private static boolean isChartboostPlayed = false;
    /**
     * Class name of the Activity passed to initNetwork; the lifecycle callbacks act only for
     * activities of this class, including new instances created later.
     */
    private String activityClassName = null;
    private Context context = null;
    private String appId = "";
    private String appSignature = "";
    private boolean isInitialized = false;
    private Network network;

    /**
     * Maps each pending fetch to its timeout timer. Entries are removed from the timer's own
     * thread as well as from callback threads, and every access goes through the synchronized
     * wrapper.
     */
    private Map<AdConfig, Timer> timerMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by screen name, which is the Chartboost location, so each kind holds at most one
     * AdConfig per location; a later request for the same location replaces the earlier one.
     */
    private Map<String, AdConfig> rewardedAdConfigMap = new HashMap<>();
    private Map<String, AdConfig> nonRewardedAdConfigMap = new HashMap<>();


    /**
     * Reward you get on completing an AD
     */
    private float rewardValue = 0;

    @Override
    public void initNetwork(Context context, PokktConfig tellalinConfig, Network network) throws Exception {
        // Stored before the lock and the already-initialized check, so a repeat call still
        // replaces the network that timers and callbacks report against.
        this.network = network;
        // The lock is class-wide, so it orders initNetwork calls across instances; the
        // isInitialized flag it checks belongs to this instance.
        synchronized (ChartboostNetwork.class) {
            if (isInitialized) {
                Logger.d("ChartBoostNetwork init network already initialized!!");
            } else {
                // The Chartboost start and lifecycle calls take an Activity, so any other kind of
                // Context ends with an exception.
                if (context instanceof Activity) {

                    // Fails when the Chartboost classes cannot be loaded; see sdkEnabled.
                    if (sdkEnabled()) {
                        this.context = context;
                        // Recorded so that onActivityCreated and the other lifecycle callbacks can
                        // tell which activity hosts Chartboost.
                        activityClassName = context.getClass().getName();

                        // Both the app id key and the signature key must be present, or the call
                        // throws and isInitialized stays false.
                        if (extrasAreValid(network)) {
                            appId = network.getCustomData().get(APP_ID_KEY);
                            appSignature = network.getCustomData().get(APP_SIGNATURE);
                            if (network.getCustomData().containsKey(VC_KEY)) {
                                try {
                                    // The vc value must hold a float, for example "10" gives
                                    // 10.0. A parse failure is logged and leaves rewardValue
                                    // unchanged, which is 0 on a fresh instance.
                                    rewardValue = Float.parseFloat(network.getCustomData().get(VC_KEY));
                                } catch (Exception e) {
                                    Log.e(TAG, "Parsing Failed", e);
                                }
                            }
                            // Any Throwable from the SDK becomes a checked Exception.
                            // isInitialized is set only after this step succeeds, so a later call
                            // can retry.
                            try {
                                chartboostInit();
                            } catch (Throwable e) {
                                Log.e(TAG, "SDK Failed", e);
                                throw new Exception("ChartBoostNetwork Init Configurations Error!");
                            }
                            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
                        } else {
                            throw new Exception("ChartBoostNetwork Init Configurations Error!");
                        }
                        // Reached only when every earlier step has passed; each failing branch
                        // throws first.
                        isInitialized = true;
                    } else {
                        throw new Exception("Chartboost Init Configurations Error!");
                    }
                } else {
                    throw new Exception("Chartboost Init Configurations Error!. Chartboost Needs Activity context");
                }
            }
        }
    }

    /**
     * Verifies whether the network has all the necessary configurations to initiate chartboost
     *
     * @param adNetwork
     * @return boolean
     */
    private boolean extrasAreValid(Network adNetwork) {
        // A null network and a network with null custom data both give false.
        Map<String, ?> extras = adNetwork == null ? null : adNetwork.getCustomData();
        return extras != null && extras.containsKey(APP_ID_KEY) && extras.containsKey(APP_SIGNATURE);
    }

    /**
     * Init Chartboost with given App ID and App Signature
     */
    private void chartboostInit() {
        // The delegate is set right after start and before onCreate, so callbacks reach this
        // instance. Turning off auto-caching means ads are cached only by the explicit cache calls
        // in fetchAd. onActivityCreated runs this whole sequence again for a recreated activity.
        Chartboost.startWithAppId((Activity) context, appId, appSignature);
        Chartboost.setDelegate(delegate);
        Chartboost.setAutoCacheAds(false);
        Chartboost.onCreate((Activity) context);
        Chartboost.onStart((Activity) context);
    }

    /**
     * Fetch ad (rewarded/interstitial) based on configuration
     *
     * @param network
     * @param adConfig
     */
    @Override
    public void fetchAd(Network network, AdConfig adConfig) {
        // Any Throwable below sends control to the catch block, which drops the mapping and the
        // timer and reports a caching failure.
        try {
            if (adConfig.isRewarded()) {
                // If the screen already has an ad, success is reported at once. No timer is
                // created in that case, but the request is mapped, so the show reports against it.
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    rewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
                            rewardValue, "0", adConfig);
                } else {
                    // Maps are keyed by screen name, which is the Chartboost location. A second
                    // fetch for the same screen replaces the earlier AdConfig and stops its timer.
                    stopTimer(rewardedAdConfigMap.put(adConfig.getScreenName(), adConfig));
                    // The mapping is stored before caching starts, so the cache callback can find
                    // the AdConfig by location. It reports only while the timer added by
                    // startTimer is still in timerMap.
                    Chartboost.cacheRewardedVideo(adConfig.getScreenName());
                    startTimer(adConfig);
                }
            } else {
                if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                    nonRewardedAdConfigMap.put(adConfig.getScreenName(), adConfig);
                    PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
                            0, "0", adConfig);
                } else {
                    stopTimer(nonRewardedAdConfigMap.put(adConfig.getScreenName(), adConfig));
                    Chartboost.cacheInterstitial(adConfig.getScreenName());
                    startTimer(adConfig);
                }
            }
        } catch (Throwable e) {
            // Cleans up in the same order as the success path builds state: first the mapping,
            // then the timer. Exactly one caching failure is then reported for this request.
            Log.e(TAG, "Fetch Ad Failed", e);
            if (adConfig.isRewarded()) {
                rewardedAdConfigMap.remove(adConfig.getScreenName());
            } else {
                nonRewardedAdConfigMap.remove(adConfig.getScreenName());
            }
            stopTimer(adConfig);
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Caching Failed ", network, adConfig, true, false);
        }
    }

    private void startTimer(final AdConfig adConfig) {
        // The timeout comes from the host SDK for this network and is used as a delay in
        // milliseconds.
        long duration = PokktManager.getCachingTimeOutDuration(context, network);
        // A daemon timer, so its thread does not keep the process alive. Each fetch gets its own
        // one-shot timer.
        final Timer timer = new Timer(true);
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                // Ends this timer's thread, since the task runs only once.
                timer.cancel();
                String reason = "Time Out In Fetching ";
                Log.e(TAG, reason);
                // Under the delegate's lock: exactly one of the cache answer and the timeout reports.
                synchronized (delegate) {
                    // remove with both key and value succeeds only if this exact timer is still
                    // mapped. If a cache callback, stopTimer or a newer fetch for the same
                    // AdConfig has already removed or replaced it, the timeout returns without
                    // reporting.
                    if (!timerMap.remove(adConfig, timer)) {
                        return;
                    }
                }
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, reason, network, adConfig, true, false);
            }
        };
        timer.schedule(timertask, duration);
        // The entry is added after scheduling. Callbacks that find no entry treat the fetch as no
        // longer pending.
        timerMap.put(adConfig, timer);
    }

    /**
     * Cancels and unmaps the timer for one AdConfig. A null or unmapped AdConfig finds no timer
     * and nothing happens, as when put returned no previous config in fetchAd.
     */
    private void stopTimer(AdConfig adConfig) {
        Timer timer = timerMap.get(adConfig);
        if (timer != null) {
            // Cancelling stops a timeout that has not run yet. A timeout that is already running
            // finds its entry gone at its remove and stays silent.
            timer.cancel();
            timerMap.remove(adConfig);
        }
    }

    /**
     * Show ad (rewarded/interstitial) if available
     *
     * @param network
     * @param adConfig
     * @param isCached
     */
    @Override
    public void showAd(Network network, AdConfig adConfig, boolean isCached) {
        // The result of a successful show arrives later through the display, complete and close
        // callbacks.
        Logger.i("Chartboost: Play Video Called ");
        try {
            if (adConfig.isRewarded()) {
                // Availability is checked again right before showing. A missing ad goes to
                // requestFailed, where isCached chooses between a close report and a
                // caching-failure report.
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    Chartboost.showRewardedVideo(adConfig.getScreenName());
                } else {// there are no available ads
                    Log.i(TAG, "No rewarded ad is currently available!!");
                    requestFailed("Ad Not Available !", adConfig, isCached);
                }
            } else {
                if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                    Chartboost.showInterstitial(adConfig.getScreenName());
                } else {
                    Log.i(TAG, "No interstitial is currently available!!");
                    requestFailed("Ad Not Available !", adConfig, isCached);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Play Ad Failed", e);
            requestFailed("Ad Not Available !", adConfig, isCached);
        }
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        // Each true case returns early. A missing ad or a thrown error falls through to the single
        // false report at the end, so exactly one status is sent per call.
        try {
            if (adConfig.isRewarded()) {
                if (Chartboost.hasRewardedVideo(adConfig.getScreenName())) {
                    PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network,
                            adConfig, true);
                    return;
                }
            } else if (Chartboost.hasInterstitial(adConfig.getScreenName())) {
                PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network,
                        adConfig, true);
                return;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to find availability", e);
        }
        // Uses the network field set in initNetwork, since this method receives no network
        // argument.
        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network,
                adConfig, false);
    }

    /**
     * The SDK's lifecycle hooks are forwarded only for activities of the recorded class; other
     * activities are logged and ignored. Errors are logged and swallowed so that lifecycle
     * dispatch goes on.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.i("Chartboost: Created activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Created ChartBoost");
                // A new activity of the recorded class replaces context, so later reports and
                // Chartboost calls use the live activity, and Chartboost is started again on it.
                context = activity;
                activityClassName = context.getClass().getName();
                chartboostInit();
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.i("Chartboost: Started activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Started ChartBoost");
                // Forwards the start of the hosting activity to Chartboost.
                Chartboost.onStart(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.i("Chartboost: Resumed activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Resumed ChartBoost");
                Chartboost.onResume(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.i("Chartboost: Paused activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Paused ChartBoost");
                // Forwards the pause of the hosting activity to Chartboost.
                Chartboost.onPause(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.i("Chartboost: Stopped activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Stopped ChartBoost");
                Chartboost.onStop(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    /**
     * Nothing is saved; the maps and timers live only in this object.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.i("Chartboost: Destroyed activity " + activity + " with launcher " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Logger.d("Chartboost: Destroyed ChartBoost");
                // After Chartboost is told the activity is gone, each mapped AdConfig of either
                // kind is passed to clearChartboostCacheAds, and then both maps are emptied.
                Chartboost.onDestroy(activity);

                for (AdConfig rewardedAdConfig : rewardedAdConfigMap.values()) {
                    PokktCustomNetworkAdDelegate.clearChartboostCacheAds(rewardedAdConfig);
                }

                for (AdConfig nonRewardedAdConfig : nonRewardedAdConfigMap.values()) {
                    PokktCustomNetworkAdDelegate.clearChartboostCacheAds(nonRewardedAdConfig);
                }

                nonRewardedAdConfigMap.clear();
                rewardedAdConfigMap.clear();
                // The timers are cancelled, so no timeout is reported for a cleared fetch.
                synchronized (delegate) {
                    for (Timer timer : timerMap.values()) {
                        timer.cancel();
                    }
                    timerMap.clear();
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }

    /**
     * The methods marked synchronized lock this delegate object, which is the same lock the
     * timeout task takes. This makes the check of timerMap and the report atomic against a
     * timeout.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        // Rewarded Video Delegate Methods

        @Override
        public synchronized void didCacheRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));
            // An unmapped location gives null, timerMap has no entry for null, and nothing is
            // reported.
            AdConfig adConfig = rewardedAdConfigMap.get(location);
            // A timer is present only while the fetch is pending. A late cache after a timeout, or
            // a fetchAd call that already reported an existing ad, causes no second report.
            if (timerMap.get(adConfig) != null) {
                //Ad Caching Completed
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
                        rewardValue,
                        "0", adConfig);
                stopTimer(adConfig);
            }
        }

        @Override
        public synchronized void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Logger.i(String.format("Chartboost: DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
                    (location != null ? location : "null"), error.name()));
            if (timerMap.get(rewardedAdConfigMap.get(location)) != null) {
                //Ad Caching Failed
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                        error.name(), network, rewardedAdConfigMap.get(location), true, false);
                stopTimer(rewardedAdConfigMap.get(location));
            }
            // The mapping is dropped whether or not a pending fetch was reported.
            rewardedAdConfigMap.remove(location);
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            Log.i(TAG, String.format("Chartboost: DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
                    (location != null ? location : "null"), error.name()));
            requestFailed(error.name(), rewardedAdConfigMap.get(location), true);
            stopTimer(rewardedAdConfigMap.get(location));
            rewardedAdConfigMap.remove(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));
            // Reports the close, clears the shared played flag and drops the mapping, so the next
            // fetch for this location starts fresh.
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfigMap.get(location));
            isChartboostPlayed = false;
            rewardedAdConfigMap.remove(location);
        }

        /**
         * Callback when a rewarded video has been completed
         *
         * @param location
         * @param reward
         */
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Logger.i(String.format("Chartboost: DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
                    (location != null ? location : "null"), reward));
            //Ad Completed
            PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, rewardedAdConfigMap.get(location));

            //Ad rewarded
            PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, reward, network, rewardedAdConfigMap.get(location));
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            Logger.i(String.format("Chartboost: DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
            //Ad Displayed
            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, rewardedAdConfigMap.get(location));
            // While this flag is set, handleChartBoostBack passes back presses to Chartboost.
            isChartboostPlayed = true;
        }

        /**
         * Interstitial Delegate Methods
         */

        @Override
        public synchronized void didCacheInterstitial(String location) {
            Logger.i("didCacheInterstitial: Location- " + location);
            AdConfig adConfig = nonRewardedAdConfigMap.get(location);
            if (timerMap.get(adConfig) != null) {
                //Ad Caching Completed
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
                        0,
                        "0", adConfig);
                stopTimer(adConfig);
            }
        }

        @Override
        public synchronized void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Logger.i("didFailToLoadInterstitial: Location- " + location);
            AdConfig adConfig = nonRewardedAdConfigMap.get(location);
            // Unlike the rewarded failure, the mapping is removed only when a pending fetch was
            // reported.
            if (timerMap.get(adConfig) != null) {
                //Ad Caching Failed
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, error.name(), network, adConfig, true, false);
                stopTimer(adConfig);
                nonRewardedAdConfigMap.remove(location);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            Logger.i("didDismissInterstitial: Location- " + location);
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, nonRewardedAdConfigMap.get(location));
            isChartboostPlayed = false;
            nonRewardedAdConfigMap.remove(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            Logger.i("didCloseInterstitial: Location- " + location);
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, nonRewardedAdConfigMap.get(location));
            isChartboostPlayed = false;
            nonRewardedAdConfigMap.remove(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Logger.i("didDisplayInterstitial: Location- " + location);
            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, nonRewardedAdConfigMap.get(location));
            isChartboostPlayed = true;
        }
    };

    /**
     * Static, so a host activity can call it from its back handling without an instance. Because
     * of short-circuit evaluation, Chartboost.onBackPressed runs only while an ad is displayed,
     * and the result is true only if Chartboost used the press.
     */
    public static boolean handleChartBoostBack() {
        Logger.i("Chartboost: Handle back press");
        return isChartboostPlayed && Chartboost.onBackPressed();
    }

    /**
     * Called IF the Ad request fails.
     *
     * @param msg      reason why the Ad request failed.
     * @param isCached true reports the ad as closed, false reports a caching failure
     */
    private void requestFailed(String msg, AdConfig adConfig, boolean isCached) {
        if (isCached) {
            PokktCustomNetworkAdDelegate.onAdClosed(context, false,
                    network, adConfig);
        } else {
            // Both caching-failure paths pass the same trailing flags as the other
            // onAdCachingFailed calls in this class.
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg,
                    network, adConfig, true, false);
        }
    }

    /**
     * This method returns false if the SDK is not imported by the user
     */
    private boolean sdkEnabled() {
        // Any of the three classes failing to load gives false. Catching Throwable covers linkage
        // errors as well as ClassNotFoundException.
        boolean enabled = true;
        try {
            Class.forName("com.chartboost.sdk.Chartboost");
            Class.forName("com.chartboost.sdk.ChartboostDelegate");
            Class.forName("com.chartboost.sdk.Libraries.CBLogging");
        } catch (Throwable e) {
            enabled = false;
            Log.e(TAG, "Chartboost SDK not found");
        }
        return enabled;
    }
}
