/*
 * Adapts the AppLovin SDK to the AdNetwork interface driven by PokktManager: initNetwork must
 * succeed first, then fetchAd caches, checkAdAvailable reports readiness and showAd plays.
 * Rewarded ads load asynchronously through one incentivized interstitial, whose load callbacks
 * race a caching timer; isTimedOut and isAdAvailableSinceLastCall carry a load that arrives late
 * over to the next fetch. Non-rewarded ads are only checked with
 * AppLovinInterstitialAd.isAdReadyToDisplay. Results are reported through static
 * PokktCustomNetworkAdDelegate calls, not return values. The instance also listens to activity
 * lifecycle events to follow a re-created launcher activity.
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
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridges AppLovin into the Tellalin ad network interface. Rewarded ads go through an incentivized
 * interstitial and non-rewarded ads through the interstitial dialog. Each kind serves one screen
 * at a time: an empty screen string means the slot is free, and a request for any other screen
 * fails until the slot is released.
 */
public class AppLovinNetwork implements AdNetwork, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener,
        AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdClickListener,
        Application.ActivityLifecycleCallbacks {
    private static final String TAG = AppLovinNetwork.class.getName();
    /**
     * Created lazily by the first rewarded fetch and reused; failedToReceiveAd sets it to null so
     * the next fetch creates a fresh one.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * A new dialog is made for each non-rewarded show and set back to null once that ad is hidden.
     */
    private AppLovinInterstitialAdDialog adDialog;
    private Context context = null;
    /**
     * Set by initNetwork, and replaced in onActivityCreated when a new instance of the same
     * activity class is created.
     */
    private Activity launcherActivity = null;
    private boolean isInitialized = false;
    private AdConfig rewardedAdConfig;
    private AdConfig nonRewardedAdConfig;
    /**
     * Reward reported on caching completion and gratification; read from the network custom data
     * at init, then overwritten by any amount in a verified reward map.
     */
    private float amount = 0;
    private Network network = null;
    private Timer timer;
    /**
     * True once the timer has fired for the current rewarded fetch; the load callbacks then stop
     * reporting, because the timer has already reported a failure.
     */
    private boolean isTimedOut = false;
    /**
     * Set when an ad loads after a timeout, so the next rewarded fetch completes at once without
     * another preload.
     */
    private boolean isAdAvailableSinceLastCall = false;
    private String currentRewardedAdScreen = "";
    private String currentNonRewardedAdScreen = "";

    @Override
    public void initNetwork(Context context, PokktConfig config, Network network) throws Exception {
        Log.i(TAG, "AppLovin init network called!!");
        // The class-wide lock serializes init across instances, while fetchAd, showAd and the load
        // callbacks lock on the instance.
        synchronized (AppLovinNetwork.class) {
            // A repeat call returns before the config is read again, so an amount in a later
            // Network is ignored.
            if (isInitialized) {
                Log.i(TAG, "AppLovin init network already initialized!!");
                return;
            }

            // The activity is needed both to show ads and to reach the Application for lifecycle
            // registration.
            if (!(context instanceof Activity)) {
                throw new Exception("AppLovin Init Configurations Error!. AppLovin Needs Activity context");
            }

            // Probing by reflection turns a missing AppLovin library into an ordinary Exception
            // here.
            if (!sdkEnabled()) {
                throw new Exception("AppLovin Init Error!");
            }

            // These are assigned before the null check below; if it throws, isInitialized stays
            // false and a later call starts over.
            this.context = context;
            this.network = network;
            launcherActivity = (Activity) context;
            if (network == null || network.getCustomData() == null) {
                throw new Exception("AppLovin Init Configurations Error!");
            }
            // amount stays at its previous value (0 at first) if the key is missing or not a
            // number. A parse failure is only logged.
            if (network.getCustomData().containsKey("amount")) {
                try {
                    amount = Float.parseFloat(network.getCustomData().get("amount"));
                } catch (Exception e) {
                    Log.e(TAG, "Could not parse amount", e);
                }
            }

            try {
                // Any Throwable from the SDK, including Errors, is rethrown as a plain Exception,
                // so callers need only catch Exception.
                AppLovinSdk.initializeSdk(context);
                Log.i(TAG, "AppLovin init network initialized !!");
            } catch (Throwable e) {
                throw new Exception("AppLovin SDK Init Error!");
            }
            // Registered only once init can no longer fail, so a retry does not register again.
            launcherActivity.getApplication().registerActivityLifecycleCallbacks(this);
            isInitialized = true;
        }
    }

    /**
     * Loads three AppLovin classes by name; any Throwable, such as ClassNotFoundException or a
     * linkage error, counts as disabled.
     */
    private boolean sdkEnabled() {
        boolean enabled;
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
            Class.forName("com.applovin.sdk.AppLovinAd");
            enabled = true;
        } catch (Throwable e) {
            Log.e(TAG, "AppLovin SDK not found");
            enabled = false;
        }
        return enabled;
    }

    @Override
    public synchronized void fetchAd(Network network, AdConfig adConfig) throws Exception {
        Log.i(TAG, "Cache Ad called!!");
        if (adConfig.isRewarded()) {
            // Screen names compare ignoring case: with the slot at "home", a fetch for "Home"
            // proceeds, while one for "level" fails and leaves "home" in the slot.
            if (currentRewardedAdScreen.length() != 0 && !currentRewardedAdScreen.equalsIgnoreCase(
                    adConfig.getScreenName())) {
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Cache Ad Failed !", network, adConfig, true,
                        false);
                return;
            }
            rewardedAdConfig = adConfig;
            // The slot is claimed before the load finishes, so other screens fail in showAd and
            // checkAdAvailable meanwhile.
            currentRewardedAdScreen = adConfig.getScreenName();
            // Uses up a load that arrived after an earlier timeout: the flag is cleared and
            // completion is reported with no preload and no timer.
            if (isAdAvailableSinceLastCall) {
                isAdAvailableSinceLastCall = false;
                Log.i(TAG, "Video is cached since last call !!");
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", rewardedAdConfig);
            } else {
                try {
                    if (incentivizedInterstitial == null) {
                        Log.i(TAG, "Creating incentivized interstitial !!");
                        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);
                    }
                    // preload returns at once; the result comes later to adReceived or
                    // failedToReceiveAd, because this object is the load listener.
                    incentivizedInterstitial.preload(this);
                    // Starts the timeout that races the load callbacks for this fetch.
                    startTimer();
                } catch (Throwable e) {
                    // A failure to create or preload stops the timeout, frees the slot and reports
                    // caching failure for the stored config.
                    if (timer != null) {
                        timer.cancel();
                    }
                    isAdAvailableSinceLastCall = false;
                    Log.e(TAG, e.getMessage(), e);
                    currentRewardedAdScreen = "";
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network,
                            rewardedAdConfig, true, false);
                }
            }
        } else {
            if (currentNonRewardedAdScreen.length() != 0 && !currentNonRewardedAdScreen.equalsIgnoreCase(
                    adConfig.getScreenName())) {
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed !", network, adConfig, true,
                        false);
                return;
            }
            nonRewardedAdConfig = adConfig;
            // Non-rewarded ads are never preloaded here; the slot is claimed only if the SDK
            // already holds an ad ready to display.
            if (AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)) {
                currentNonRewardedAdScreen = adConfig.getScreenName();
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", nonRewardedAdConfig);
            } else {
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, nonRewardedAdConfig, true,
                        false);
            }
        }
    }

    /**
     * Resets isTimedOut for this fetch and replaces the timer of an earlier fetch still pending.
     * The daemon timer fires once after the configured duration in milliseconds. Its task runs on
     * the timer thread under the same lock as fetchAd and the load callbacks.
     */
    private void startTimer() {
        isTimedOut = false;
        // The timeout length comes from PokktManager for this network, not from the AdConfig.
        long duration = PokktManager.getCachingTimeOutDuration(context, network);
        if (timer != null) {
            timer.cancel();
        }
        // The local copy lets the task tell whether it is still the current timer; adReceived and
        // failedToReceiveAd set timer to null and a new fetch replaces it.
        final Timer fetchTimer = timer = new Timer(true);
        TimerTask timertask = new TimerTask() {
            public void run() {
                synchronized (AppLovinNetwork.this) {
                    // The timer has run its one task; cancelling it ends its thread. A fetch that
                    // was answered or replaced has nothing left to report.
                    fetchTimer.cancel();
                    if (timer != fetchTimer) {
                        return;
                    }
                    // With isTimedOut set, a later adReceived only marks the ad as available for
                    // the next fetch, and a later failedToReceiveAd reports nothing.
                    isAdAvailableSinceLastCall = false;
                    isTimedOut = true;
                    String reason = "Time Out In Fetching Video";
                    Log.e(TAG, reason);
                    // Frees the rewarded slot so any screen may fetch again.
                    currentRewardedAdScreen = "";
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, reason, network, rewardedAdConfig, true, false);
                }
            }
        };
        timer.schedule(timertask, duration);
    }

    @Override
    public synchronized void showAd(Network network, AdConfig adConfig, boolean isCached) {
        Log.i(TAG, "AppLovin play Ad called!!");
        if (adConfig.isRewarded()) {
            // A mismatch goes through requestFailed, which empties the slot, so the screen that
            // held it loses its claim too.
            if (currentRewardedAdScreen.length() != 0 && !currentRewardedAdScreen.equalsIgnoreCase(
                    adConfig.getScreenName())) {
                Log.i(TAG, "Wrong Info Passed After caching !");
                requestFailed("Ad Not Available !", adConfig, isCached);
                return;
            }
            // Stored for the playback, reward and close callbacks that follow the show.
            rewardedAdConfig = adConfig;
            try {
                if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                    // This object serves as every listener, so events come back to
                    // userRewardVerified, the videoPlayback methods, adDisplayed, adHidden and
                    // adClicked.
                    incentivizedInterstitial.show(launcherActivity, this, this, this, this);
                } else {
                    Log.i(TAG, "No rewarded ad is currently available!!");
                    requestFailed("Ad Not Available !", adConfig, isCached);
                }
            } catch (Throwable e) {
                requestFailed("Ad Not Available !", adConfig, isCached);
            }
        } else {
            if (currentNonRewardedAdScreen.length() != 0 && !currentNonRewardedAdScreen.equalsIgnoreCase(
                    adConfig.getScreenName())) {
                requestFailed("Ad Not Available !", adConfig, isCached);
                return;
            }
            nonRewardedAdConfig = adConfig;
            try {
                if (AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)) {
                    // The display listener below reports display and close with
                    // nonRewardedAdConfig rather than the rewarded one.
                    adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), launcherActivity);
                    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            Log.i(TAG, "AppLovin interstitial Displayed !!");
                            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, nonRewardedAdConfig);
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            Log.i(TAG, "AppLovin interstitial Closed !!");
                            // Close is reported before the slot is freed and the dialog dismissed
                            // and dropped.
                            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, nonRewardedAdConfig);
                            currentNonRewardedAdScreen = "";
                            adDialog.dismiss();
                            adDialog = null;
                        }
                    });
                    adDialog.show();
                } else {
                    requestFailed("Ad Not Available !", adConfig, isCached);
                }
            } catch (Throwable e) {
                requestFailed("Ad Not Available !", adConfig, isCached);
            }
        }
    }

    /**
     * Frees the slot for the ad's kind, then reports a close if the caller believed the ad was
     * cached, or a caching failure if it did not.
     */
    private void requestFailed(String msg, AdConfig adConfig, boolean isCached) {
        if (adConfig.isRewarded()) {
            currentRewardedAdScreen = "";
        } else {
            currentNonRewardedAdScreen = "";
        }
        if (isCached) {
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg, network, adConfig, false, false);
        }
    }

    @Override
    public void checkAdAvailable(AdConfig adConfig) {
        try {
            if (adConfig.isRewarded()) {
                // A rewarded ad counts only if fetchAd already gave the slot to this screen; an
                // empty slot matches only an empty screen name.
                if (currentRewardedAdScreen.equalsIgnoreCase(
                        adConfig.getScreenName()) && incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                    PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                    return;
                }
            } else {
                // A non-rewarded ad counts if the slot is free or held by this screen, and a ready
                // ad then claims the slot.
                if ((currentNonRewardedAdScreen.length() == 0 || currentNonRewardedAdScreen.equalsIgnoreCase(
                        adConfig.getScreenName()))) {
                    if (AppLovinInterstitialAd.isAdReadyToDisplay(launcherActivity)) {
                        currentNonRewardedAdScreen = adConfig.getScreenName();
                        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to find availability", e);
        }
        // Reached on every path that did not report true, including a thrown exception.
        PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin adClicked!");
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin adDisplayed !!");
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin adHidden !!");
        // Reports the rewarded ad as closed and frees the rewarded slot.
        PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfig);
        currentRewardedAdScreen = "";
    }

    @Override
    public synchronized void adReceived(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin adReceived !!");
        // Before a timeout, completion is reported now and the timer cancelled, so its task sees a
        // changed timer and stays silent; after a timeout the ad is kept for the next fetch, so
        // fetchAd reports it without a new preload.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", rewardedAdConfig);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }else{
            isAdAvailableSinceLastCall = true;
        }
    }

    @Override
    public synchronized void failedToReceiveAd(int errorCode) {
        Log.i(TAG, "AppLovin failedToReceiveAd !" + errorCode);
        String reason;
        // Known AppLovin codes map to readable reasons; any other code, such as -1, gives
        // "Unspecified Error !".
        switch (errorCode) {
            case 204:
                reason = "No Campaigns from Applovin.";
                break;
            case -6:
                reason = "Failure to render an ad on screen.";
                break;
            case -200:
            case -201:
            case -202:
                reason = "Attempt to cache a resource to the filesystem failed.";
                break;
            case -102:
                reason = "Network conditions prevented the SDK from receiving an ad.";
                break;
            case -300:
                reason = "Requested for a rewarded video before one was available.";
                break;
            case -400:
                reason = "Unknown server-side error.";
                break;
            case -500:
                reason = "Reward validation requested timed out.";
                break;
            case -600:
                reason = "User exited out of the video.";
                break;
            default:
                reason = "Unspecified Error !";
        }
        Log.i(TAG, "Could not show ad from AppLovin for reason: " + reason);
        // After a timeout no failure is reported a second time; the timer already reported one.
        if (!isTimedOut) {
            isAdAvailableSinceLastCall = false;
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, reason, network, rewardedAdConfig, true, false);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        // Whether or not it timed out, the interstitial is dropped and the slot freed, so the next
        // fetch creates and preloads afresh.
        incentivizedInterstitial = null;
        currentRewardedAdScreen = "";
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "AppLovin userRewardVerified !!");
        try {
            // A map amount overrides the configured one for this and later reports; a non-numeric
            // value or a non-String value throws, is logged, and the old amount stays.
            if (map.containsKey("amount")) {
                amount = Float.parseFloat((String) map.get("amount"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse amount", e);
        }
        // Gratification is reported even if parsing failed, using the amount in effect.
        PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, amount, network, rewardedAdConfig);
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "AppLovin userOverQuota!!");
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        Log.i(TAG, "userRewardRejected!!");
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        Log.i(TAG, "validationRequestFailed!!");
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        Log.i(TAG, "userDeclinedToViewAd!!");
        // Declining counts as a close without reward, and the rewarded slot is freed.
        PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, rewardedAdConfig);
        currentRewardedAdScreen = "";
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        Log.i(TAG, "AppLovin videoPlaybackBegan !");
        PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, rewardedAdConfig);
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        Log.i(TAG, "AppLovin videoPlaybackEnded!! PercentageViewed :" + percentViewed + " fullywatched: " + fullyWatched);
        // Only fullyWatched decides completed or skipped; percentViewed is just logged, so 99.5
        // percent not fully watched reports a skip.
        if (!fullyWatched) {
            PokktCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, rewardedAdConfig);
        } else {
            PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, rewardedAdConfig);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d(TAG, "activity create callback for activity " + activity + " and launcher was " + launcherActivity);
        try {
            // Compares class names, so a re-created instance of the launcher activity, for example
            // after a rotation, replaces the stored activity and context, while other activities
            // leave them unchanged.
            if (activity.getClass().getName().equals(launcherActivity.getClass().getName())) {
                Log.d(TAG, "Created AppLovin");
                launcherActivity = activity;
                context = activity;
            }
        } catch (Exception e) {
            Log.e(TAG, "Create failed", e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
