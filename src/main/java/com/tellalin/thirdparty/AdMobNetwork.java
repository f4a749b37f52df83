/*
 * Bridges the Tellalin ad SDK to AdMob interstitials. initNetwork checks that the AdMob classes
 * load, then records the context, the network and an optional comma-separated test device list.
 * fetchAd creates an InterstitialAd for the ad unit mapped from the screen name, starts loading it
 * and arms a timeout; its AdMobAdListener stores the ad in adMap on load and reports one caching
 * result, chosen through finish. showAd and checkAdAvailable read adMap, and the listener removes
 * the entry when the ad closes.
 */
package com.tellalin.thirdparty;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Adapter that serves AdMob interstitials through the Tellalin SDK; rewarded requests are always
 * refused. Loaded ads are kept in adMap by ad unit id until they are closed, or until they are
 * found unusable at show time.
 */
public class AdMobNetwork implements AdNetwork {


    private static final String TAG = AdMobNetwork.class.getName();
    private Network network;
    private Context context = null;
    private boolean isInitialized = false;
    /**
     * Loaded interstitials keyed by ad unit id; a newer load for the same unit replaces the older
     * entry.
     */
    private Map<String, InterstitialAd> adMap = new HashMap<>();
    /**
     * Custom-data key for test device ids, e.g. "a,b" registers devices a and b on each request.
     */
    private static final String TEST_DEVICE_ID = "TestDeviceId";
    /**
     * Null when the key is absent, in which case fetches build a plain request.
     */
    private String testDeviceId = "";

    /**
     * Runs once per instance under a class-level lock. Unlike the AdColony adapter it needs no
     * Activity and no particular keys, only non-null custom data. context is stored before the
     * checks, so it is kept even when a check throws.
     */
    @Override
    public void initNetwork(Context context, PokktConfig tellalinConfig, Network network) throws Exception {
        Log.i(TAG, "AdMob init network called!!");

        synchronized (AdMobNetwork.class) {
            if (isInitialized) {
                Log.i(TAG, "AdMob init network already initialized!!");
                return;
            }
            this.context = context;
            if (!sdkEnabled()) {
                throw new Exception("AdMob Init Configurations Error!");
            }

            if (!extrasAreValid(network)) {
                throw new Exception("AdMob Init Configurations Error or SDK Error!");
            }

            this.network = network;
            testDeviceId = network.getCustomData().get(TEST_DEVICE_ID);
            Log.i(TAG, "AdMob init network initialized !!");
            isInitialized = true;
        }
    }

    private boolean extrasAreValid(Network network) {
        return network != null && network.getCustomData() != null;
    }

    @Override
    public void fetchAd(Network info, AdConfig config) throws Exception {
        Log.i(TAG, "AdMob cache Ad called !!");
        // Rewarded configs are refused before any ad object is created.
        if (config.isRewarded()){
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Request !", info, config, true, false);
            return;
        }

        // Built outside the try so that the catch can stop its timer.
        AdMobAdListener listener = new AdMobAdListener(config);

        try {
            String adUnitId = getAdUnitId(config);
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);

            listener.setAdUnitID(adUnitId);
            listener.setInterstitialAd(interstitialAd);

            AdRequest.Builder requestBuilder = new AdRequest.Builder();

            // Test devices are used or not
            if (testDeviceId != null && testDeviceId.length() > 0) {

                // Each comma-separated id is added as written, with no trimming.
                List<String> testDeviceIdList = Arrays.asList(testDeviceId.split(","));

                for (String deviceId : testDeviceIdList) {
                    Logger.i("Test Device Id for AdMob: " + deviceId);
                    requestBuilder.addTestDevice(deviceId);
                }

                AdRequest adRequest = requestBuilder.build();

                interstitialAd.loadAd(adRequest);
            } else {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            // Attached after loadAd; load and failure results are reported only once startTimer
            // has cleared isFinished.
            interstitialAd.setAdListener(listener);
            // The timeout starts after the load request. Whichever of load, failure or timeout
            // comes first reports the caching result, and isFinished stops later events from
            // reporting again.
            listener.startTimer();
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
            // stopTimer does nothing when the timer was never created.
            listener.stopTimer();
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", info, config, true, false);
        }
    }

    /**
     * Shows the stored ad for the mapped unit if it has loaded; otherwise the entry is dropped and
     * the failure goes through requestFailed. The entry is not removed on success, since
     * onAdClosed does that.
     */
    @Override
    public void showAd(Network info, AdConfig config, boolean isEnough) {
        if (config.isRewarded()){
            requestFailed("Invalid Request !", config, isEnough);
            return;
        }

        Log.i(TAG, "AdMob show Interstitial called!!");

        String adUnitId = "";
        try {
            adUnitId = getAdUnitId(config);
            InterstitialAd interstitialAd = adMap.get(adUnitId);
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Log.i(TAG, "No Ad is currently available!!");
                adMap.remove(adUnitId);
                requestFailed("Ad Not Available !", config, isEnough);
            }
        } catch (Throwable throwable) {
            // If getAdUnitId threw, adUnitId is still empty, so this remove targets the empty key.
            adMap.remove(adUnitId);
            requestFailed("Ad Not Available !", config, isEnough);
        }
    }

    /**
     * isEnough true reports a close with a false flag and ignores msg; false reports a caching
     * failure carrying msg. Both use the stored network, not the caller's Network.
     */
    private void requestFailed(String msg, AdConfig adConfig, boolean isEnough) {
        if (isEnough) {
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        } else {
            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg, network, adConfig, false, false);
        }
    }


    /**
     * Available means a loaded ad sits in adMap for the mapped unit; nothing is fetched here.
     */
    @Override
    public void checkAdAvailable(AdConfig info) {
        if (info.isRewarded()){
            PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, info, false);
        } else {
            try {
                String adUnitId = getAdUnitId(info);
                InterstitialAd interstitialAd = adMap.get(adUnitId);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    Log.d(TAG, "AdMob ad is available and ready !!");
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
     * Uses the same screen mapping as the AdColony adapter: {"home":{"network_screen":"u1"}} turns
     * screen home into unit u1, and any failure or empty value falls back to the screen name. It
     * is package-private, so other classes in this package can call it.
     */
    String getAdUnitId(AdConfig config) {
        String adUnitId = "";

        if (network.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject mappingObject = new JSONObject(network.getCustomData().get("screens_mapping_data"));
                String mapData = mappingObject.optString(config.getScreenName());
                JSONObject jsonObject = new JSONObject(mapData);
                adUnitId = jsonObject.optString("network_screen");
            } catch (Exception e) {
                Log.e(TAG, "Invalid Mapping Json", e);
            }

        }

        if (adUnitId == null || adUnitId.length() == 0) {
            adUnitId = config.getScreenName();
        }

        return adUnitId;
    }

    /**
     * True only if all three Google Mobile Ads classes load; the first failure skips the remaining
     * lookups.
     */
    private boolean sdkEnabled() {

        Class<?> adMobSDK = null;
        Class<?> adMobListener = null;
        Class<?> interstitialAd = null;

        try {
            adMobSDK = Class.forName("com.google.android.gms.ads.AdRequest");
            adMobListener = Class.forName("com.google.android.gms.ads.AdListener");
            interstitialAd = Class.forName("com.google.android.gms.ads.InterstitialAd");
        } catch (Throwable t) {
            Log.e(TAG, "AdMob SDK not found");
        }

        return (adMobSDK != null && adMobListener != null && interstitialAd != null);
    }

    /**
     * One listener per fetch, tied to a single ad unit and AdConfig. isFinished starts true, so no
     * load result is reported until startTimer runs.
     */
    private class AdMobAdListener extends AdListener {

        /**
         * Timer for time out
         */
        private Timer timer;

        /**
         * Whether the fetch has timed out or already been answered
         */
        private boolean isFinished = true;

        /**
         * Key under which onAdLoaded stores the ad and onAdClosed removes it.
         */
        private String adUnitID = "";

        private InterstitialAd interstitialAd = null;
        private final AdConfig adConfig;

        public AdMobAdListener(AdConfig config) {
            this.adConfig = config;
        }

        public void setAdUnitID(String adUnitID) {
            this.adUnitID = adUnitID;
        }

        public void setInterstitialAd(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        /**
         * Clearing isFinished before scheduling opens the window in which load, failure or timeout
         * may report.
         */
        public void startTimer() {
            isFinished = false;
            // The timeout length comes from the Tellalin SDK for this network. The daemon timer does
            // not keep the process alive.
            final long duration = PokktManager.getCachingTimeOutDuration(context, network);

            timer = new Timer(true);
            TimerTask timertask = new TimerTask() {

                @Override
                public void run() {
                    // The timer is cancelled from its own one-shot task; finish then decides
                    // whether the timeout still has to report.
                    timer.cancel();
                    if (!finish()) {
                        return;
                    }
                    String reason = "Time Out In Fetching Ad";
                    Log.e(TAG, reason);
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, reason, network, adConfig, true, false);
                }
            };

            timer.schedule(timertask, duration);
        }

        /**
         * Cancelling discards the pending timeout task, so it cannot fire after a load or failure
         * has been reported.
         */
        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * Marks the fetch as answered under the listener's lock, so exactly one of load, failure and
         * timeout reports. Returns false if it was already answered.
         */
        private synchronized boolean finish() {
            // First call with isFinished false returns true; every later call returns false.
            boolean pending = !isFinished;
            isFinished = true;
            return pending;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (finish()) {
                // stop the timer
                stopTimer();

                // The error code is appended to the message, e.g. "Ad Load Failed ! 3".
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Load Failed ! " + errorCode, network, adConfig, true, false);
            }
        }

        /**
         * Leaving the application is ignored.
         */
        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
            Log.i(TAG, "AdMob onAdOpened !");
            PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "AdMob onAdClosed !!");
            // Removed on close, so a shown interstitial is not offered again and the next show
            // needs a new fetch.
            adMap.remove(adUnitID);
            PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
        }

        @Override
        public void onAdLoaded() {
            Log.i(TAG, "AdMob onAdLoadSucceeded !!");
            // Stored even when the fetch has already timed out, so a late load can still be shown
            // or reported as available.
            adMap.put(adUnitID, interstitialAd);

            if (finish()) {
                // stop the timer
                stopTimer();

                // Interstitials carry no reward, hence the value 0f.
                PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0f, "0", adConfig);
            }
        }
    }

}
