/*
 * Adapts the Unity Ads SDK to the host ad-network interface. initNetwork needs an Activity: it
 * reads the game id and the optional reward amount from the network's custom data, initializes
 * Unity Ads with this object as its listener and registers for activity lifecycle callbacks.
 * fetchAd and checkAdAvailable select a zone and ask UnityAds.canShow. showAd records its AdConfig
 * in a field that the IUnityAdsListener callbacks later report against, so only the most recent
 * show is tracked. Results go back through the static PokktCustomNetworkAdDelegate callbacks.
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
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Unity3DAdNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, IUnityAdsListener {
	private Context context;
	private static final String TAG = Unity3DAdNetwork.class.getName();
	private boolean isInitialized = false;
	private Network network;
	private static final String GAME_ID = "gameId";
	private static final String REWARD_AMOUNT = "rewardAmount";
	private String gameId = "";
	/**
	 * Reward text from the custom data; it stays empty when the key is absent.
	 */
	private String rewardAmount = "";
	private String thirdPartyUserId = "";
	/**
	 * AdConfig of the latest showAd call. Every listener callback reports against it, so
	 * overlapping shows all report against the last one.
	 */
	private AdConfig adConfig;

	public Unity3DAdNetwork() {
		context = null;
	}

	@Override
	public void initNetwork(Context context, PokktConfig tellalinConfig, Network network) throws Exception {
		synchronized (Unity3DAdNetwork.class) {
			if (!isInitialized) {
				// context and network are stored before the Activity check, so they are kept even
				// when init is refused.
				this.context = context;
				this.network = network;
				if (!(context instanceof Activity)) {
					throw new Exception("UnityAd Init Configurations Error!. UnityAd Needs Activity context");
				}
				if (sdkEnabled()) {
					try {
						if (!extrasAreValid(network)) {
							throw new Exception("Unity3DAdNetwork Init Configurations Error!");
						}

						gameId = network.getCustomData().get(GAME_ID);

						if (network.getCustomData().containsKey(REWARD_AMOUNT)) {
							rewardAmount = network.getCustomData().get(REWARD_AMOUNT);
						}
						Logger.d("Received data from server are GameId: " + gameId + ", RewardAmount:" + rewardAmount);

						thirdPartyUserId = tellalinConfig.getThirdPartyUserId();
						// init registers this object as the listener; setListener repeats that
						// here, and onActivityResumed repeats it on each resume.
						UnityAds.init((Activity) context, gameId, this);
						UnityAds.setListener(this);
						// Registered once init has passed, so a refused init leaves none.
						((Activity) this.context).getApplication().registerActivityLifecycleCallbacks(this);
						isInitialized = true;
					} catch (Throwable e) {
						// Every failure inside the try, including a missing gameId, surfaces as
						// this one generic exception.
						throw new Exception("UnityAd Init Configurations Error or SDK Error!");
					}
				} else {
					throw new Exception("UnityAdNetwork Init Error!");
				}
			} else {
				Log.d(TAG, "Unity3DAdNetwork init network already initialized!!");
			}
		}

	}

	private boolean sdkEnabled() {
		try {
			Class.forName("com.unity3d.ads.android.UnityAds");
			return true;
		} catch (Throwable e) {
			Log.e(TAG, "Unity3DAdNetwork SDK not found");
			return false;
		}
	}

	/**
	 * Only gameId is required; the reward amount and the screen mapping are optional.
	 */
	private boolean extrasAreValid(Network network) {
		return (network != null && network.getCustomData() != null && network.getCustomData().containsKey(GAME_ID));
	}


	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		// The zone is set before canShow. The ad counts as available only if getZone then matches
		// the zone, ignoring case.
		String zone = getZone(adConfig);
		try {
			UnityAds.setZone(zone);
			if (zone.length() > 0 && UnityAds.canShow() && UnityAds.getZone().equalsIgnoreCase(zone)) {
				float amount = 0;
				if(adConfig.isRewarded()){
					// Only rewarded requests parse rewardAmount; other requests report 0. Text
					// that cannot be parsed lands in the catch and fails the caching.
					amount = Float.parseFloat(rewardAmount);
				}
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, amount, "0", adConfig);
			} else {
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
		}
	}


	/**
	 * Unlike fetchAd, this checks only canShow and not the echoed zone. It then sets the zone and
	 * shows with fixed options: no offer screen, no open animation, sound on, and sid carrying the
	 * third-party user id. A false result from show, no ad, or an exception all go through
	 * requestFailed.
	 */
	@Override
	public void showAd(Network network, AdConfig adConfig, boolean isCached) {
		this.adConfig = adConfig;
		String zone = getZone(adConfig);
		try {
			if (zone.length() > 0 && UnityAds.canShow()) {
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("noOfferScreen", true);
				options.put("openAnimated", false);
				options.put("sid", thirdPartyUserId);
				options.put("muteVideoSounds", false);
				options.put("useDeviceOrientationForVideo", false);
				UnityAds.setZone(zone);
				if (!UnityAds.show(options)) {
					Log.i(TAG, "Could not play ad");
					requestFailed("Could not play ad !", adConfig, isCached);
				}
			} else {
				Log.i(TAG, "No Rewarded Ad is currently available!!");
				requestFailed("Ad Not Available !", adConfig, isCached);
			}
		} catch (Throwable e) {
			Log.e(TAG, "Play Ad Failed", e);
			requestFailed("Ad Not Available !", adConfig, isCached);
		}
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		String zone = getZone(adConfig);
		try {
			UnityAds.setZone(zone);
			// Same test as fetchAd: the zone must be non-empty, canShow must be true, and the zone
			// Unity reports back must match, ignoring case.
			if (zone.length() > 0 && UnityAds.canShow() && UnityAds.getZone().equalsIgnoreCase(zone)) {
				PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
				return;
			}
		} catch (Throwable e) {
			Log.e(TAG, "Failed to find availability", e);
		}
		PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
	}

	/**
	 * Uses the same screens_mapping_data lookup as the Tapjoy adapter and falls back to the screen
	 * name. Callers treat an empty zone as no ad.
	 */
	private String getZone(AdConfig adConfig) {
		String zone = "";
		if (network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject object = new JSONObject(network.getCustomData().get("screens_mapping_data"));
				String data = object.optString(adConfig.getScreenName());
				object = new JSONObject(data);
				zone = object.optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		if (null == zone || zone.length() == 0)
			zone = adConfig.getScreenName();
		return zone;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "activity create callback for activity " + activity + " and launcher was " + context);
		try {
			// When an activity of the stored context's class is created again, it replaces
			// context, so later callbacks and changeActivity use the new instance.
			if (activity.getClass().getName().equals(context.getClass().getName())) {
				Log.d(TAG, "Created Unity3DAdNetwork");
				context = activity;
			}
		} catch (Exception e) {
			Log.e(TAG, "Create failed");
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			// Equality with the stored context works because onActivityCreated already swapped in
			// the recreated instance.
			if (activity.equals(context)) {
				UnityAds.changeActivity((Activity) context);
			}
			UnityAds.setListener(this);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}


	@Override
	public void onHide() {
		// Reports the close against the AdConfig of the latest show.
		PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoStarted() {
		PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
	}

	@Override
	public void onVideoCompleted(String item, boolean skipped) {
		// A skipped video reports only the skip. A completed video reports completion, and
		// gratifies with rewardAmount when item is non-empty (0 when none is configured).
		if (skipped) {
			PokktCustomNetworkAdDelegate.onRewardedAdSkipped(context, network, adConfig);
		} else {
			PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
			if (item.length() > 0)
				PokktCustomNetworkAdDelegate.onRewardedAdGratified(context,
						rewardAmount.length() > 0 ? Float.parseFloat(rewardAmount) : 0, network, adConfig);
		}
	}

	@Override
	public void onFetchCompleted() {
		Log.d(TAG, "onFetchCompleted");
	}

	@Override
	public void onFetchFailed() {
		Log.d(TAG, "onFetchFailed");
	}

	/**
	 * A cached ad that cannot play is reported as closed, while an uncached one is reported as a
	 * caching failure carrying the error text.
	 */
	private void requestFailed(String error, AdConfig adConfig, boolean isCached) {
		if (isCached) {
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, this.network, adConfig);
		} else {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(this.context, error, this.network, adConfig, false, false);
		}
	}
}
