/*
 * Bridges the Tellalin ad SDK to AdColony's video-for-virtual-currency ads. initNetwork must
 * succeed first: it checks that the AdColony classes load, reads client options, app id and
 * comma-separated zone ids from the network's custom data, configures AdColony, and registers this
 * object for reward, availability and activity-lifecycle events. fetchAd, showAd and
 * checkAdAvailable map each AdConfig's screen name to a zone and report outcomes through the ad
 * delegate's static callbacks. Per-ad events go to an AdListener bound to one AdConfig, while
 * rewards arrive globally and are matched to the last config shown. Lifecycle callbacks resume,
 * pause and cancel AdColony only for activities of the initializing class.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter that serves rewarded AdColony (V4VC) ads through the Tellalin SDK. Non-rewarded requests
 * are always answered with a failure. It also follows the launching activity's lifecycle so
 * AdColony is paused, resumed and cancelled together with that activity.
 */
public class AdColonyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, AdColonyV4VCListener,
        AdColonyAdAvailabilityListener {

    private static final String TAG = AdColonyNetwork.class.getName();

    /**
     * Custom-data key for the options string passed as the second argument of AdColony.configure.
     */
    public static final String CLIENT_OPTIONS_KEY = "clientOptions";

    private static final String DEFAULT_CLIENT_OPTIONS = "version=1.0,store:google";

    /**
     * Custom-data key for the AdColony app id; initNetwork throws if the key is absent.
     */
    public static final String APP_ID_KEY = "appId";

    private static final String DEFAULT_APP_ID = "YOUR_ADCOLONY_APP_ID";

    /**
     * Custom-data key whose value is a comma-separated zone list, e.g. "z1,z2" becomes {"z1","z2"}
     * for configure.
     */
    public static final String ALL_ZONE_IDS_KEY = "allZoneIds";

    private static final String[] DEFAULT_ALL_ZONE_IDS = {"YOUR_ADCOLONY_ZONE_ID"};

    /**
     * Class name of the activity passed to initNetwork; lifecycle callbacks compare each
     * activity's class name against it, so any instance of that class matches.
     */
    private String activityClassName = null;
    /**
     * Set during initNetwork to the initializing activity and passed to every delegate callback.
     */
    private Context context = null;
    /**
     * Configuration whose custom data getZoneId reads on every request; also passed to the
     * availability, reward and listener callbacks.
     */
    private Network network = null;
    /**
     * Prevents configuring twice; set only after every step of initNetwork has passed.
     */
    private boolean isInitialized = false;
    /**
     * Config of the most recent ad started by showAd, used to attribute the next reward.
     */
    private AdConfig lastShownAdConfig = null;

    /**
     * Setup runs under a lock on the class, so concurrent calls do not interleave, and a second
     * call on the same instance returns early. Every failed check throws a plain Exception and
     * leaves isInitialized false, so a later call can try again.
     */
    @Override
    public void initNetwork(Context context, PokktConfig tellalinConfig, Network network) throws Exception {
        Log.d(TAG, "AdColony init network called!!");

        synchronized (AdColonyNetwork.class) {
            if (this.isInitialized) {
                Log.d(TAG, "AdColony Init Network Already Initialized!!");
                return;
            }

            // AdColony.configure and the lifecycle registration both need an Activity, so a plain
            // Context is rejected before anything is stored.
            if (!(context instanceof Activity)) {
                throw new Exception("AdColony Init Configurations Error!. AdColony Needs Activity context");
            }

            // Fails early when the AdColony classes cannot be loaded, before any AdColony method
            // is called.
            if (!sdkEnabled()) {
                throw new Exception("AdColony Init Configurations Error!");
            }

            this.context = context;
            this.activityClassName = context.getClass().getName();
            this.network = network;

            String clientOptions = DEFAULT_CLIENT_OPTIONS;
            String appId = DEFAULT_APP_ID;
            String[] allZoneIds = DEFAULT_ALL_ZONE_IDS;

            // All three custom-data keys must be present; their values are not checked for
            // emptiness.
            if (!extrasAreValid(network)) {
                throw new Exception("AdColony Init Configurations Error!");
            }

            Log.d(TAG, "AdColony Init Network Extras Are Valid!!");

            clientOptions = network.getCustomData().get(CLIENT_OPTIONS_KEY);

            appId = network.getCustomData().get(APP_ID_KEY);

            // For example "z1,z2" yields {"z1","z2"}.
            allZoneIds = extractAllZoneIds(network.getCustomData());

            Log.d(TAG, "AdColony Init Network Calling Configure !!");

            // Any Throwable from configure, errors included, becomes the same Exception, so
            // callers see a single failure type.
            try {
                AdColony.configure((Activity) context, clientOptions, appId, allZoneIds);
            } catch (Throwable ex) {
                Log.e(TAG, "SDK failed", ex);
                throw new Exception("AdColony Init Configurations Error!");
            }

            // Listeners are added only after configure succeeded. Registering on the Application
            // delivers callbacks for every activity, which is why each lifecycle callback filters
            // by activityClassName.
            AdColony.addV4VCListener(this);
            AdColony.addAdAvailabilityListener(this);
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

            // On devices AdColony does not report as tablets, the initializing activity is locked
            // to portrait.
            if (!AdColony.isTablet()) {
                Log.d(TAG, "AdColony Init Network Table Config!!");
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            Log.d(TAG, "AdColony Init Network Initialized !!");
            // Set last, inside the lock, so any failure above leaves the instance uninitialized.
            this.isInitialized = true;
        }
    }

    /**
     * True only when the network and its custom data exist and all three keys are present.
     */
    private boolean extrasAreValid(Network network) {
        return network != null && network.getCustomData() != null
                && network.getCustomData().containsKey(CLIENT_OPTIONS_KEY) && network
                .getCustomData().containsKey(APP_ID_KEY) && network.getCustomData().containsKey(ALL_ZONE_IDS_KEY);
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; a value without commas
     * yields one zone.
     */
    private String[] extractAllZoneIds(Map<String, String> serverExtras) {
        String serverAllZoneIds = serverExtras.get(ALL_ZONE_IDS_KEY);
        return serverAllZoneIds.split(",");
    }


    /**
     * Resolves the AdColony zone for a Tellalin screen. screens_mapping_data is JSON keyed by screen
     * name, and each value is an object whose network_screen field holds the zone. For example,
     * {"home":{"network_screen":"z1"}} maps screen home to z1. A missing key, bad JSON or an empty
     * field falls back to the screen name itself.
     */
    private String getZoneId(AdConfig info) {
        // Starts empty so that any failure below drops through to the screen-name fallback.
        String zoneID = "";

        if (network.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject mappingObject = new JSONObject(network.getCustomData().get("screens_mapping_data"));
                // optString returns an empty string for an unknown screen, which then fails to
                // parse as JSON and lands in the catch.
                String mapData = mappingObject.optString(info.getScreenName());
                JSONObject jsonObject = new JSONObject(mapData);
                zoneID = jsonObject.optString("network_screen");
            } catch (Exception e) {
                Log.e(TAG, "Invalid Mapping Json", e);
            }
        }

        if (zoneID == null || zoneID.length() == 0) {
            zoneID = info.getScreenName();
        }
        return zoneID;
    }

    /**
     * Caching does not download anything here: it asks AdColony for the zone's status and reports
     * success only when that status is "active", passing the zone's reward amount. Non-rewarded
     * configs fail at once, with no SDK call.
     */
    @Override
    public void fetchAd(Network info, AdConfig config) throws Exception {
        if (!config.isRewarded()) {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Request !", info, config, true, false);
        } else {
            Log.d(TAG, "AdColony cache ad called!!");
            String zoneId = getZoneId(config);
            AdListener listener = new AdListener(config);

            try {
                String status = AdColony.statusForZone(zoneId);
                Log.d(TAG, "AdColony ad zone " + zoneId + " has status " + status + " !!");

                // The comparison ignores case; any other status, null included, counts as not
                // active.
                if ("active".equalsIgnoreCase(status)) {
                    AdColonyV4VCAd v4vcAd = new AdColonyV4VCAd(zoneId).withListener(listener);
                    int reward = v4vcAd.getRewardAmount();
                    Log.d(TAG, "AdColony ad is available and reward is " + reward);
                    PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, info, reward, "0", config);
                } else {
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "AdColony Ad is Not Active", info, config, true, false);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Fetch Ad Failed", throwable);
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Fetch Ad Failed", info, config, true, false);
            }
            Log.d(TAG, "AdColony cache Ad finished!!");
        }

    }

    /**
     * isEnough decides how a failure is reported: true closes the ad with a false flag, false
     * reports a caching failure with a message. The same choice is made for non-rewarded configs,
     * unready zones and thrown errors.
     */
    @Override
    public void showAd(Network info, AdConfig config, boolean isEnough) {
        if (!config.isRewarded()) {
            if (isEnough) {
                Log.e(TAG, "Play Ad Failed");
                PokktCustomNetworkAdDelegate.onAdClosed(context, false, info, config);
            } else {
                Log.e(TAG, "Play Ad Failed");
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", info, config, false, false);
            }
        } else {
            Log.d(TAG, "AdColony play Ad called!!");
            try {
                String zoneId = getZoneId(config);
                AdListener listener = new AdListener(config);

                AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(listener);
                // Needs both readiness and a view count other than 0; a ready zone with 0 views is
                // not shown.
                if (ad.isReady() && ad.getAvailableViews() != 0) {
                    Log.d(TAG, "AdColony play ad called as v4vc ad is available and ready !!");
                    // Stored before show() so that a reward arriving during or after playback is
                    // attributed to this config.
                    lastShownAdConfig = config;
                    ad.show();
                } else {
                    Log.i(TAG, "No Ad is currently available!!");
                    if (isEnough) {
                        Log.e(TAG, "Play Ad Failed");
                        PokktCustomNetworkAdDelegate.onAdClosed(context, false, info, config);
                    } else {
                        Log.e(TAG, "Play Ad Failed");
                        PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", info, config, false, false);
                    }

                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Show Ad Failed", throwable);
                if (isEnough) {
                    Log.e(TAG, "Play Ad Failed", throwable);
                    PokktCustomNetworkAdDelegate.onAdClosed(context, false, info, config);
                } else {
                    Log.e(TAG, "Play Ad Failed", throwable);
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Not Available !", info, config, false, false);
                }

            }
        }
    }

    /**
     * Answers through the delegate instead of a return value. It reports false for non-rewarded
     * configs, unready zones or any Throwable, and true only when the zone is ready with views
     * left.
     */
    @Override
    public void checkAdAvailable(AdConfig info) {
        if (!info.isRewarded()) {
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, info, false);
        } else {
            try {
                String zoneId = getZoneId(info);
                AdListener listener = new AdListener(info);

                AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(listener);

                if (ad.isReady() && ad.getAvailableViews() != 0) {
                    Log.d(TAG, "AdColony ad is available and ready !!");
                    PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, info, true);
                    return;
                }

            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to find availability", throwable);
            }
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, info, false);
        }
    }

    /**
     * Availability changes are only logged; no state or callback depends on them.
     */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        Log.d(TAG, "onAdColonyAdAvailabilityChange: " + available + " , " + zoneId);
    }

    /**
     * Rewards arrive on the global V4VC listener, so they are attributed to lastShownAdConfig.
     * Nothing is gratified for an unsuccessful reward, or if no ad has been shown through showAd.
     */
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {

        Log.d(TAG, "onAdColonyV4VCReward called!!");

        // Any Throwable from reading the reward or from the delegate is caught and logged, so it
        // never propagates back into AdColony.
        try {
            if (adColonyV4VCReward.success()) {
                Log.d(TAG, "onAdColonyV4VCReward is success. Reward amount: " + adColonyV4VCReward.amount());
                if (lastShownAdConfig != null) {
                    PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, adColonyV4VCReward.amount(), network, lastShownAdConfig);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Gratify failed");
        }
    }

    /**
     * Per-request listener that carries its AdConfig, so display, completion and close events are
     * reported against the request that created it.
     */
    private class AdListener implements AdColonyAdListener {

        private AdConfig adConfig;

        public AdListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            Log.d(TAG, "onAdColonyAdAttemptFinished");

            try {
                // A shown ad produces skipped-or-completed and then a close, in that order; an ad
                // that was not shown causes no delegate call, only a logged reason.
                if (ad.shown()) {
                    Log.d(TAG, "onAdColonyAdAttemptFinished ad was shown !!");
                    // Skipped and canceled ads are reported the same way, as skipped.
                    if (ad.skipped() || ad.canceled()) {
                        Log.d(TAG, "onAdColonyAdAttemptFinished ad is skipped or cancelled !!");
                        PokktCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);
                    } else {
                        Log.d(TAG, "onAdColonyAdAttemptFinished ad is completely watched !!");
                        PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
                    }
                    Log.d(TAG, "onAdColonyAdAttemptFinished ad is closed now !!");
                    PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
                } else if (ad.notShown()) {
                    // noFill separates an empty zone from any other not-shown reason, which
                    // defaults to a download error.
                    String reason = "Ad Download Error";
                    if (ad.noFill()) {
                        reason = "No Ad from AdColony";
                    }
                    Log.d(TAG, "Could not show ad from AdColony for reason: " + reason);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Ad Attempt failed");
            }
        }

        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            Log.d(TAG, "onAdColonyAdStarted called!!");
            // Start of playback is the only point at which this adapter reports an ad as
            // displayed.
            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, this.adConfig);
        }
    }

    /**
     * Only logs, even for the initializing activity class.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "activity created callback for activity " + activity + " and launcher was " + activityClassName);

        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Created AdColony");
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "Create failed");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "activity started callback for activity " + activity + " and launcher was " + activityClassName);
    }

    /**
     * AdColony.resume receives the activity being resumed, which may be a new instance of the same
     * class and not the original context.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "activity resume callback for activity " + activity + " and launcher was " + activityClassName);

        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Resumed AdColony");
                AdColony.resume(activity);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Resume failed");
        }

    }

    /**
     * Counterpart of onActivityResumed: AdColony is paused whenever an activity of the
     * initializing class is paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "activity pause callback for activity " + activity + " and launcher was " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Paused AdColony");
                AdColony.pause();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Pause failed");
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "activity stopped callback for activity " + activity + " and launcher was " + activityClassName);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d(TAG, "activity save instance callback for activity " + activity + " and launcher was " + activityClassName);
    }

    /**
     * Destroying an activity of the initializing class cancels any playing video; the listeners
     * and the lifecycle registration stay in place.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "activity destroyed callback for activity " + activity + " and launcher was " + activityClassName);
        try {
            if (activity.getClass().getName().equals(activityClassName)) {
                Log.d(TAG, "Destroyed AdColony");
                AdColony.cancelVideo();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Cleanup failed");
        }
    }

    /**
     * Loads three AdColony classes by name. The first failure skips the remaining lookups and
     * leaves their variables null, so the result is true only if all three load.
     */
    private boolean sdkEnabled() {
        Class<?> adColony = null;
        Class<?> adColonyAd = null;
        Class<?> adColonyV4VCAd = null;
        try {
            adColony = Class.forName("com.jirbo.adcolony.AdColony");
            adColonyAd = Class.forName("com.jirbo.adcolony.AdColonyAd");
            adColonyV4VCAd = Class.forName("com.jirbo.adcolony.AdColonyV4VCAd");
        } catch (Throwable t) {
            Log.e(TAG, "AdColony SDK not found");
        }

        return (adColony != null && adColonyAd != null && adColonyV4VCAd != null);
    }

}
