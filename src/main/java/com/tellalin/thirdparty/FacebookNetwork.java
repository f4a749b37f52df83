/*
 * Plugs Facebook interstitial ads into the Pokkt SDK as a custom ad network and reports each
 * outcome through PokktCustomNetworkAdDelegate. initNetwork must succeed first, because it stores
 * the context, the network and the optional test device list that every other method reads.
 * fetchAd starts a load with its own FacebookAdListener and timeout timer. A loaded ad is kept in
 * adMap under its placement id, where showAd and checkAdAvailable look it up and dismissal removes
 * it. Rewarded requests are refused by fetchAd, showAd and checkAdAvailable alike, since only
 * interstitials are handled.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FacebookNetwork implements AdNetwork {

	private static final String TAG = FacebookNetwork.class.getName();
	private static final String TEST_DEVICE_ID = "TestDeviceId";

	private Network network;
	private Context context = null;
	private boolean isInitialized = false;
	private String testDeviceId = "";

	/**
	 * Loaded ads keyed by placement id; a second load for the same id replaces the earlier entry.
	 */
	private Map<String, InterstitialAd> adMap = new HashMap<>();

	/**
	 * One instance per fetchAd call, holding that request's config, placement id and ad so that
	 * every callback reports against the right request.
	 */
	private class FacebookAdListener implements InterstitialAdListener {

		private Timer timer;
		private final AdConfig adConfig;
		/**
		 * Starts true, so load and error callbacks report nothing until startTimer clears it. Once
		 * the timer fires or a result is reported, a later result is also not reported.
		 */
		private boolean isFinished = true;
		private String placementId = "";
		private InterstitialAd interstitialAd = null;

		public FacebookAdListener(AdConfig adConfig) {
			this.adConfig = adConfig;
		}

		public void setPlacementId(String placementId) {
			this.placementId = placementId;
		}

		public void setInterstitialAd(InterstitialAd interstitialAd) {
			this.interstitialAd = interstitialAd;
		}

		public void startTimer() {
			isFinished = false;
			// The timeout length comes from the SDK for this network; if it elapses before a load
			// or error callback, a caching failure is reported.
			long duration = PokktManager.getCachingTimeOutDuration(context, network);
			// Daemon timer, so a pending timeout does not keep the process alive.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// The timer is single-use, so its thread is released as soon as the task runs.
					timer.cancel();
					if (!finish()) {
						return;
					}
					String reason = "Time Out In Fetching Ad";
					Log.e(TAG, reason);
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, reason, network,
							adConfig, true, false);
				}
			};
			timer.schedule(task, duration);
		}

		private void stopTimer() {
			if (timer != null) {
				timer.cancel();
			}
		}

		/**
		 * Marks the request as answered under the listener's lock, so exactly one of load, error and
		 * timeout reports. Returns false if it was already answered.
		 */
		private synchronized boolean finish() {
			boolean pending = !isFinished;
			isFinished = true;
			return pending;
		}

		@Override
		public void onError(Ad ad, AdError error) {
			if (finish()) {
				stopTimer();
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, error.getErrorMessage(), network,
						adConfig, true, false);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Log.i(TAG, "Facebook onAdLoadSucceeded !!");
			// Stored before the finish check, so an ad that loads after the timeout has already
			// been reported still becomes showable through showAd.
			adMap.put(placementId, interstitialAd);
			if (finish()) {
				stopTimer();
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0.0f, "0", adConfig);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			Log.i(TAG, "Facebook onInterstitialDisplayed !");
			PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			Log.i(TAG, "Facebook onAdDismissed !!");
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
			// Drops the shown ad, so checkAdAvailable reports false until the next fetch; the id
			// is recomputed from adConfig rather than taken from the stored placementId.
			adMap.remove(getPlacementId(adConfig));
		}
	}

	@Override
	public void initNetwork(Context context, PokktConfig config, Network network) throws Exception {
		Log.i(TAG, "Facebook init network called!!");
		// Locks on the class, so concurrent calls on any instance run one at a time; once a call
		// succeeds, later calls do nothing.
		synchronized (FacebookNetwork.class) {
			if (isInitialized) {
				Log.i(TAG, "Facebook init network already initialized!!");
				return;
			}
			// The context is kept even when the checks below throw; isInitialized then stays
			// false, so a later call retries.
			this.context = context;
			if (!sdkEnabled()) {
				throw new Exception("Facebook Init Configurations Error!");
			}
			if (network == null || network.getCustomData() == null) {
				throw new Exception("Facebook Init Configurations Error!");
			}
			this.network = network;
			// May be null when the custom data has no such key; fetchAd then registers no test
			// devices.
			testDeviceId = network.getCustomData().get(TEST_DEVICE_ID);


			Log.i(TAG, "Facebook init network initialized !!");
			isInitialized = true;
		}
	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		Log.i(TAG, "Facebook cache Ad called!!");
		if (adConfig.isRewarded()) {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Request !", network, adConfig,
					true, false);
		} else {
			String placementId = getPlacementId(adConfig);
			FacebookAdListener listener = new FacebookAdListener(adConfig);
			try {
				InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
				interstitialAd.setAdListener(listener);
				listener.setPlacementId(placementId);
				listener.setInterstitialAd(interstitialAd);
				// Comma-separated list: for example "a,b" registers devices "a" and "b". A null or
				// empty value registers none.
				if (testDeviceId != null && testDeviceId.length() > 0) {
					List<String> testDeviceIdList = Arrays.asList(testDeviceId.split(","));
					for (String deviceId : testDeviceIdList) {
						Logger.i("Test Device Id for Facebook Ad: " + deviceId);
					}
					AdSettings.addTestDevices(testDeviceIdList);
				}
				interstitialAd.loadAd();
				listener.startTimer();
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
				listener.stopTimer();
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Cache Ad Failed",
						network, adConfig, true, false);
			}
		}
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean showCachedAd) {
		Log.i(TAG, "Facebook play interstitial called!!");
		if (adConfig.isRewarded()) {
			// requestFailed reports a close when a cached ad was to be shown, and a caching
			// failure otherwise.
			requestFailed("Show Ad failed", adConfig, showCachedAd);
		} else {
			String placementId = getPlacementId(adConfig);
			try {
				InterstitialAd interstitialAd = adMap.get(placementId);
				// An entry can exist without a loaded ad; it is then removed so it is not offered
				// again.
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else {
					Log.i(TAG, "No interstitial is currently available!!");
					adMap.remove(placementId);
					requestFailed("Show Ad failed", adConfig, showCachedAd);
				}
			} catch (Throwable e) {
				adMap.remove(placementId);
				requestFailed("Show Ad failed", adConfig, showCachedAd);
			}
		}
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		Log.i(TAG, "Facebook Check Ad Available called !");
		if (adConfig.isRewarded()) {
			PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
		} else {
			try {
				InterstitialAd interstitialAd = adMap.get(getPlacementId(adConfig));
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
					return;
				}
			} catch (Throwable e) {
				Log.e(TAG, "failed to check ad availability");
			}
			PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
		}
	}

	/**
	 * Needs the network set by a successful initNetwork. The screen name is mapped through the
	 * screens_mapping_data JSON: for example {"Main":{"network_screen":"P1"}} with screen Main
	 * gives P1. A screen missing from the map yields nothing parsable, so the error is logged. Any
	 * failure or empty result falls back to the screen name itself.
	 */
	private String getPlacementId(AdConfig adConfig) {
		String placementId = "";
		if (network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject mappingResponse = new JSONObject(
						network.getCustomData().get("screens_mapping_data"));
				String mapData = mappingResponse.optString(adConfig.getScreenName());
				placementId = new JSONObject(mapData).optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		if (placementId == null || placementId.length() == 0) {
			placementId = adConfig.getScreenName();
		}
		return placementId;
	}

	private void requestFailed(String failureReason, AdConfig adConfig, boolean showCachedAd) {
		if (showCachedAd) {
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
		} else {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, failureReason, network,
					adConfig, false, false);
		}
	}

	/**
	 * Probes for the Facebook classes by name; catching Throwable also covers linkage errors, so a
	 * missing SDK makes initNetwork throw instead of failing later.
	 */
	private boolean sdkEnabled() {
		boolean isEnabled = false;
		try {
			Class.forName("com.facebook.ads.Ad");
			Class.forName("com.facebook.ads.AdError");
			Class.forName("com.facebook.ads.AdSettings");
			isEnabled = true;
		} catch (Throwable e) {
			Log.e(TAG, "Facebook SDK not found");
		}
		return isEnabled;
	}
}
