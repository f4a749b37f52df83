/*
 * Bridges one Vungle SDK instance to the delegate callbacks for rewarded ads only, and every
 * non-rewarded config is answered with a failure or a false status. initNetwork must succeed
 * first, because context, network and tellalinConfig stay null until then. Ad state lives in two
 * fields written by SDK callbacks: isAdAvailable holds the SDK's last playable flag, and
 * currentScreen lets one screen name claim the adapter until the ad ends, becomes unavailable or
 * fails to play. fetchAd and checkAdAvailable answer from these fields. Only showAd calls into the
 * SDK, and its outcome comes back through onAdStart, onVideoView and onAdEnd.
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
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Adapts the Vungle SDK to the Tellalin AdNetwork contract. SDK events become Tellalin delegate
 * callbacks, and lifecycle events of the initializing activity class are forwarded to the SDK.
 */
public class VungleNetwork implements AdNetwork, EventListener,
        Application.ActivityLifecycleCallbacks {

    private static final String TAG = VungleNetwork.class.getName();
    private Context context = null;
    /**
     * Name of the activity class given to initNetwork; the lifecycle callbacks compare against it,
     * so any instance of that class counts, including one recreated after a configuration change.
     */
    private String activityClassName = null;
    private PokktConfig tellalinConfig = null;
    /**
     * Guarded by the class lock in initNetwork and set only at the very end, so a call that throws
     * can be retried in full.
     */
    private boolean isInitialized = false;
    final VunglePub vunglePub = VunglePub.getInstance();

    /**
     * Written only by onAdPlayableChanged (true or false) and onAdUnavailable (false).
     */
    private boolean isAdAvailable = false;
    private Network network;
    private AdConfig adConfig;
    /**
     * An empty string means no screen has claimed the adapter. Matching ignores case: after "Home"
     * is claimed, "home" is accepted and "Shop" is refused.
     */
    private String currentScreen = "";

    @Override
    public void initNetwork(Context context, PokktConfig tellalinConfig,
                            Network network) throws Exception {
        Log.i(TAG, "Vungle init network called!!");
        // The lock is on the class, not the instance, so separate adapter instances also
        // initialize one at a time.
        synchronized (VungleNetwork.class) {
            if (isInitialized) {
                Log.i(TAG, "Vungle init network already initialized!!");
            } else {
                // An Activity is required both for getApplication() during registration and for
                // the class name the lifecycle callbacks match on.
                if (context instanceof Activity) {

                    // Checked before any field is assigned, so a missing SDK leaves the instance
                    // untouched.
                    if (!sdkEnabled())
                        throw new Exception("Vungle Init Error!");

                    this.context = context;
                    this.network = network;
                    this.tellalinConfig = tellalinConfig;
                    this.activityClassName = context.getClass()
                            .getName();
                } else {
                    throw new Exception("Vungle Init Configurations Error!. Vungle Needs Activity context");
                }

                // The app id comes only from the network's custom data under the key "appId"; a
                // null network, null data or missing key throws before isInitialized is set.
                if (network != null && network.getCustomData() != null && network.getCustomData().containsKey("appId")) {

                    String appId = network.getCustomData().get("appId");
                    try {
                        vunglePub.init(context, appId);
                        vunglePub.addEventListeners(this);
                        Log.i(TAG, "Vungle init network initialized !!");
                    } catch (Throwable t) {
                        throw new Exception("Vungle SDK Init error or SDK error");
                    }

                } else {
                    throw new Exception("Vungle Init Configurations Error!");
                }
                // Registered only once every step has succeeded, so a failed call leaves nothing
                // registered for its retry to repeat.
                ((Activity) context).getApplication()
                        .registerActivityLifecycleCallbacks(this);
                isInitialized = true;
            }
        }

    }

    /**
     * Checks whether vungle sdk has been added to the project.
     *
     * @return true if the vungle sdk classes are present
     */
    private boolean sdkEnabled() {
        // Throwable is caught so that linkage errors, and not only ClassNotFoundException, also
        // count as the SDK being absent.
        boolean enabled = true;
        try {
            Class.forName("com.vungle.publisher.AdConfig");
            Class.forName("com.vungle.publisher.VunglePub");
        } catch (Throwable e) {
            Log.e(TAG, "Vungle SDK not found");
            enabled = false;
        }

        return enabled;
    }

    @Override
    public synchronized void fetchAd(Network network, AdConfig config) throws Exception {
        Log.i(TAG, "Cache Ad called!!");

        // Non-rewarded configs fail at once, without touching currentScreen or adConfig.
        if (!config.isRewarded()) {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                    "Invalid Network !", network, config, true, false);
        } else if (currentScreen.length() == 0 || config.getScreenName().equalsIgnoreCase(currentScreen)) {
            // Claims the adapter for this screen. With currentScreen "" and screen "Home",
            // currentScreen becomes "Home", and a later fetch for "Shop" lands in the last branch.
            adConfig = config;
            currentScreen = config.getScreenName();
            // No SDK request is made here; the answer is the availability flag the SDK last pushed
            // through onAdPlayableChanged.
            if (isAdAvailable) {
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context,
                        network, 0, "0", adConfig);
            } else {
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                        "Cache Video Failed", network, config, true, false);
            }
        } else {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                    "Cache Ad Failed !", network, config, true, false);
        }


    }

    @Override
    public synchronized void showAd(Network network, AdConfig config, boolean isCached) {
        Log.i(TAG, "Vungle play Ad called!!");
        // For refused configs, isCached picks the callback: a cached ad is reported closed, an
        // uncached one as a caching failure.
        if (!config.isRewarded()) {
            if (isCached) {
                Log.e(TAG, "Play Ad Failed");
                PokktCustomNetworkAdDelegate.onAdClosed(context, true, network, config);
            } else {
                Log.e(TAG, "Play Ad Failed");
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                        "Ad Not Available !", network, config, false, false);
            }

        } else {
            // Unlike fetchAd, this never claims a screen; it only stores adConfig so the SDK's
            // later callbacks report against this config.
            if (currentScreen.length() == 0 || config.getScreenName().equalsIgnoreCase(currentScreen)) {
                adConfig = config;
                try {
                    com.vungle.publisher.AdConfig overrideConfig = new com.vungle.publisher.AdConfig();
                    overrideConfig.setIncentivized(config.isRewarded());
                    // tellalinConfig is null until initNetwork succeeds; the resulting exception
                    // is caught below and reported as a failed play.
                    overrideConfig.setIncentivizedUserId(tellalinConfig.getThirdPartyUserId());//optional
                    // settings for the incentive dialog.  These will appear in the confirmation dialog if
                    // a user tries to close a video ad that is being watched.
                    overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
                    overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
                    overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
                    overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
                    // Returns before the ad runs; display, reward and close arrive through
                    // onAdStart, onVideoView and onAdEnd.
                    vunglePub.playAd(overrideConfig);
                } catch (Throwable t) {
                    // Releases the screen claim so another screen can fetch after the failure.
                    currentScreen = "";
                    if (isCached) {
                        Log.e(TAG, "Play Ad Failed", t);
                        PokktCustomNetworkAdDelegate.onAdClosed(context, true, network, config);
                    } else {
                        Log.e(TAG, "Play Ad Failed", t);
                        PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                                "Ad Not Available !", network, adConfig, false, false);
                    }
                }
            } else {
                if (isCached) {
                    Log.e(TAG, "Play Ad Failed");
                    PokktCustomNetworkAdDelegate.onAdClosed(context, true, network, config);
                } else {
                    Log.e(TAG, "Play Ad Failed");
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
                            "Ad Not Available !", network, config, false, false);
                }
            }

        }
    }


    @Override
    public void checkAdAvailable(AdConfig config) {
        Log.i(TAG, "Vungle Check Ad Available called!!");
        // Non-rewarded configs and screens other than the claimed one get false; an unclaimed
        // adapter or a matching screen gets isAdAvailable.
        if (!config.isRewarded()) {
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,
                    network, config, false);
        } else if (currentScreen.length() == 0) {
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,
                    network, config, isAdAvailable);
        } else if (currentScreen.equalsIgnoreCase(config.getScreenName())) {
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, config, isAdAvailable);
        } else {
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,
                    network, config, false);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // Only the activity class that initialized the SDK drives it; other activities in the
            // app are ignored.
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Created Vungle");
                // Re-adds the listener when a new instance of the activity is created, pairing
                // with its removal on destroy.
                vunglePub.addEventListeners(this);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Create failed");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Resumed Vungle");
                // Forwards the resume of the initializing activity to the SDK.
                vunglePub.onResume();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Resume failed");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Paused Vungle");
                // Forwards the pause of the initializing activity to the SDK.
                vunglePub.onPause();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Pause failed");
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
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Destroyed Vungle");
                // Stops SDK events reaching this adapter until an activity of the same class is
                // created again.
                vunglePub.removeEventListeners(this);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Destroyed failed");
        }
    }

    @Override
    public void onAdEnd(boolean wasCallToActionClicked) {//called on ad closed
        Log.i(TAG, "Vungle adHidden !!");
        // Reported as not cached (false). The screen claim is released after the callback, so the
        // next fetch may name any screen.
        PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        currentScreen = "";
    }

    @Override
    public void onAdStart() {//called on ad shown
        Log.i(TAG, "Vungle videoPlaybackBegan !");
        // Uses the adConfig stored by the last showAd, or by fetchAd if showAd did not replace it.
        PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
    }

    @Override
    public void onAdUnavailable(String reason) { //called on ad not available
        Log.i(TAG, "Failed to receive ad from Vungle for reason: " + reason);
        // Both fields are cleared, so later fetches fail and checkAdAvailable reports false until
        // the SDK marks an ad playable again.
        isAdAvailable = false;
        currentScreen = "";
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        Log.i(TAG, "Vungle Ad Available " + isAdPlayable);
        isAdAvailable = isAdPlayable;
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        Log.i(TAG, "Vungle adPlaybackEnded!! Duration Viewed :" + watchedMillis + " fullywatched: " + isCompletedView);
        // A full view reports completion followed by gratification with 0; a partial view reports
        // a skip.
        if (isCompletedView) {
            PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);

            PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, 0, network, adConfig);

        } else {
            //Video skipped
            PokktCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);

        }
    }

}
