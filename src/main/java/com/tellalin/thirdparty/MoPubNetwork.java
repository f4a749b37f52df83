/*
 * Wraps MoPub rewarded video and interstitial ads behind Pokkt's AdNetwork interface and reports
 * each outcome back through static PokktCustomNetworkAdDelegate calls. initNetwork must succeed
 * first: it stores the Activity context and registers this object as the rewarded listener and as
 * an application lifecycle observer that forwards start, resume, pause, stop and destroy to MoPub.
 * fetchAd then loads, showAd displays and checkAdAvailable reports, each resolving the ad unit id
 * from the network's custom data. Rewarded loads share one timeout timer and two flags, guarded by
 * the instance lock. Loaded interstitials are kept in adMap until dismissed or found not ready.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance plays three roles at once: the Pokkt adapter, the lifecycle observer and the MoPub
 * rewarded listener, so all of them share the fields below.
 */
public class MoPubNetwork implements AdNetwork,
		Application.ActivityLifecycleCallbacks, MoPubRewardedVideoListener {
	private static final String TAG = "TELLALIN_MOPUB";
	private static final String REWARDED_AD_UNIT_ID = "rewardedAdUnitId";
	/**
	 * Lifecycle events are forwarded only for activities whose class name matches the one passed
	 * to initNetwork, so a new instance of the same activity class still matches.
	 */
	private String activityClassName = null;
	private Context context = null;
	private AdConfig adConfig;
	private Network network;

	/**
	 * Set when the current rewarded load's timer fires, and cleared by startTimer for each new
	 * load; the load callbacks read it to decide whether their answer is still wanted.
	 */
	private boolean isTimedOut = false;
	/**
	 * True only when a rewarded load succeeded after its timeout, letting the next rewarded fetch
	 * report cached without loading again.
	 */
	private boolean isAdAvailableSinceLastCall = false;
	/**
	 * Timer of the rewarded load in flight; set to null once that load answers in time, and
	 * compared by identity inside the task.
	 */
	private Timer timer;

	/**
	 * Loaded interstitials keyed by resolved ad unit id; a key is present from load until
	 * dismissal, or until a show or availability check finds it unusable.
	 */
	private Map<String, MoPubInterstitial> adMap = new HashMap<String, MoPubInterstitial>();
	/**
	 * Created per interstitial load and holding that request's config, so its callbacks report
	 * against the request that started them rather than the shared adConfig field.
	 */
	class MoPubInterstitialListener implements
			MoPubInterstitial.InterstitialAdListener {

		private AdConfig config;

		public MoPubInterstitialListener(AdConfig config) {
			this.config = config;
		}

		@Override
		public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
			adMap.put(getAdUnitId(this.config), moPubInterstitial);
			PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0.0f, "0", this.config);
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
			// A failed load is not stored, so the next fetchAd for the same unit issues a fresh
			// load.
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, moPubErrorCode.name(), network, this.config, true, false);
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
			PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, this.config);
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
			//Do Nothing
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, this.config);
			// Dropping the shown ad makes the next fetchAd for this unit load a new one instead of
			// reporting the used ad as cached.
			adMap.remove(getAdUnitId(this.config));
		}
	}

	/**
	 * Method which returns true if extras are available in json data
	 *
	 * @param network
	 * @return boolean
	 */
	private boolean extrasAreValid(Network network) {
		return network != null && network.getCustomData() != null;
	}

	/**
	 * Reads this.network, so it needs initNetwork to have run. Example: custom data
	 * screens_mapping_data {"Home":{"network_screen":"unit1"}} and screen name "Home" give
	 * "unit1"; an unmapped screen gives an empty string, which the inner JSONObject cannot parse,
	 * so the error is logged and the screen name is used.
	 */
	private String getAdUnitId(AdConfig config) {
		String adUnitId = "";
		if(this.network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject mappingObject = new JSONObject(this.network.getCustomData().get("screens_mapping_data"));
				String mapData = mappingObject.optString(config.getScreenName());
				adUnitId = new JSONObject(mapData).optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}

		}

		// optString returns an empty string rather than null for a missing key, so the length
		// check is what triggers the fallback.
		if(adUnitId == null || adUnitId.length() == 0) {
			adUnitId = config.getScreenName();
		}

		return adUnitId;
	}


	/**
	 * @return true if mopub sdk is properly setup.
	 */
	private boolean sdkEnabled() {
		boolean enabled = true;
		// Probes the MoPub classes by name; catching Throwable also covers class-loading errors,
		// which are not Exceptions.
		try {
			Class.forName("com.mopub.common.MoPub");
			Class.forName("com.mopub.common.MoPubReward");
			Class.forName("com.mopub.mobileads.MoPubErrorCode");
		} catch (Throwable t) {
			enabled = false;
			Log.e(TAG, "MoPub SDK not found");
		}
		return enabled;
	}

	@Override
	public void initNetwork(Context context, PokktConfig tellalinConfig,
			Network network) throws Exception {
		// return if already initialized
		this.network = network;
		synchronized (MoPubNetwork.class) {
			if (isInitialized) {
				Log.d(TAG, "MoPub Network init network already initialized!!");
				return;
			}

			if (!(context instanceof Activity)) {
				throw new Exception(
						"MoPub Init Configurations Error!. MoPub Needs Activity context");
			}

			this.context = context;

			// Check if sdk is setup correctly.
			if (!sdkEnabled()) {
				throw new Exception("MoPub Init Configurations Error!");
			}

			// Any failure here, including the extras check, is rethrown as one generic Exception,
			// so the cause is not kept, and isInitialized stays false so a retry runs the whole
			// setup again.
			try {
				activityClassName = context.getClass().getName();

				if (!extrasAreValid(network)) {
					throw new Exception("MoPub Network Init Configurations Error!");
				}

				MoPub.initializeRewardedVideo((Activity) context);
				MoPub.onCreate((Activity) context);
				MoPub.setRewardedVideoListener(this);
				// Registered only once every step has succeeded, so a failed call leaves nothing
				// registered for its retry to repeat.
				((Activity) context).getApplication()
						.registerActivityLifecycleCallbacks(this);
				isInitialized = true;

			} catch (Throwable t) {
				throw new Exception(
						"MoPub Init Configurations Error or SDK Error!");
			}
		}
	}

	private boolean isInitialized = false;

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		String adUnitId = getAdUnitId(adConfig);
		if (adConfig.isRewarded()) {
			// Only one rewarded config is remembered; the rewarded callbacks always report against
			// the most recent fetch or show.
			this.adConfig = adConfig;
			// A rewarded video loaded after the previous fetch timed out is reported as cached
			// without issuing a new load, when it is for this request's ad unit.
			if (isAdAvailableSinceLastCall && MoPub.hasRewardedVideo(adUnitId)) {
				// For previous call if onRewardedVideoLoadSuccess was called
				// but it was triggered after time out time
				isAdAvailableSinceLastCall = false;
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(context,
						network, 0.0f, "0", adConfig);
			} else {
				try {
					MoPub.loadRewardedVideo(adUnitId);
					// The timer starts after the load call returns, so a load that throws never
					// arms it; the catch still cancels any earlier timer so it cannot fire for
					// this request.
					startTimer();
				} catch (Throwable e) {
					isAdAvailableSinceLastCall = false;
					Log.e(TAG, e.getMessage(), e);
					if (timer != null) {
						timer.cancel();
					}

					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, e.getMessage(), network,
							adConfig, true, false);
				}
			}
		} else {
			// A cached interstitial is reported as ready without checking isReady; showAd does
			// that check.
			if (adMap.containsKey(adUnitId)) {
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0.0f, "0", adConfig);
			} else {
				try {
					// The cast holds because initNetwork rejects non-Activity contexts.
					MoPubInterstitial interstitial = new MoPubInterstitial((Activity) context, adUnitId);
					interstitial.setInterstitialAdListener(new MoPubInterstitialListener(adConfig));
					interstitial.load();
				} catch (Throwable e) {
					Log.e(TAG, e.getMessage(), e);
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context,
							e.getMessage(), network, adConfig, true, false);
				}
			}
		}
	}

	// Timer
	private synchronized void startTimer() {

		// Cleared before the new timer is armed so callbacks for this load are treated as in time.
		isTimedOut = false;

		// Timer.schedule takes milliseconds, so this duration is used as a millisecond delay.
		long duration = PokktManager
				.getCachingTimeOutDuration(context, network);
		// An earlier load's timer is cancelled, so it can't time this request out.
		if (timer != null) {
			timer.cancel();
		}
		// A daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
		final Timer ownTimer = timer;

		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// The timer has run its one task; cancelling it ends its thread.
				ownTimer.cancel();
				// Under the lock of the load callbacks: a timer that an answer in time has cleared,
				// or that a later fetch has replaced, reports nothing.
				synchronized (MoPubNetwork.this) {
					// A timer that was cancelled or replaced may still run a task already started;
					// this identity check keeps such a stale task from reporting a timeout for the
					// wrong request.
					if (timer != ownTimer) {
						return;
					}
					isAdAvailableSinceLastCall = false;
					isTimedOut = true;
					String reason = "Time Out In Fetching Video";
					Log.e(TAG, reason);
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed",
							network, adConfig, true, false);
				}
			}
		};

		timer.schedule(timertask, duration);
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean isCached) {
		String adUnitId = getAdUnitId(adConfig);
		if (adConfig.isRewarded()) {
			this.adConfig = adConfig;
			try {
				// Availability is checked first so a missing ad is reported through requestFailed
				// rather than by whatever showRewardedVideo does.
				if (MoPub.hasRewardedVideo(adUnitId)) {
					MoPub.showRewardedVideo(adUnitId);
				} else {
					Log.i(TAG, "No Ad is currently available!!");
					requestFailed("Ad Not Available !", adConfig, isCached);
				}
			} catch (Throwable e) {
				Log.i(TAG, "No Ad is currently available!!");
				requestFailed("Ad Not Available !", adConfig, isCached);
			}
		} else {
			if (adMap.containsKey(adUnitId)) {
				MoPubInterstitial interstitial = adMap.get(adUnitId);
				try {
					if (interstitial.isReady()) {
						interstitial.show();
					} else {
						Log.i(TAG, "No Interstitial is currently available!!");
						// A non-ready interstitial is removed so the next fetchAd loads a fresh
						// one instead of reporting it cached.
						adMap.remove(adUnitId);
						requestFailed("Ad Not Available !", adConfig, isCached);
					}
				} catch (Throwable e) {
					adMap.remove(adUnitId);
					requestFailed("Ad Not Available !", adConfig, isCached);
				}

			} else {
				requestFailed("Ad Not Available !", adConfig, isCached);
			}
		}
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		String adUnitId = getAdUnitId(adConfig);
		if (adConfig.isRewarded()) {
			try {
				// Any error from the availability check falls through and is reported as
				// unavailable.
				if (MoPub.hasRewardedVideo(adUnitId)) {
					PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(
							context, network, adConfig, true);
					return;
				}
			} catch (Throwable e) {
				Log.e(TAG, "Failed to find availability", e);
			}
			PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,
					network, adConfig, false);
		} else {
			if (adMap.containsKey(adUnitId)) {
				MoPubInterstitial interstitial = adMap.get(adUnitId);
				try {
					if (interstitial.isReady()) {
						PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(
								context, network, adConfig, true);
						return;
					}
				} catch (Throwable e) {
					Log.e(TAG, "Failed to find availability", e);
				}

			}
			PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,
					network, adConfig, false);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			// MoPub needs the host activity's lifecycle events; errors are printed and swallowed
			// so a MoPub failure cannot break the app's lifecycle.
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Started MoPub");
				MoPub.onStart(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Resumed MoPub");
				MoPub.onResume(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Paused MoPub");
				MoPub.onPause(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Stopped MoPub");
				MoPub.onStop(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Destroyed MoPub");
				MoPub.onDestroy(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public synchronized void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
		Log.d(TAG, "onRewardedVideoLoadSuccess");
		// isTimedOut is set by the timer thread under this same lock. A success arriving after the
		// timeout is kept in isAdAvailableSinceLastCall so the next rewarded fetch can report it at
		// once.
		if (!isTimedOut) {
			// An answer in time clears the timer field, which also makes any task already started
			// return without reporting.
			isAdAvailableSinceLastCall = false;
			PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
					0.0f, "0", adConfig);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			// If video load success method gets called after timeout occurs
			isAdAvailableSinceLastCall = true;
		}

	}

	@Override
	public synchronized void onRewardedVideoLoadFailure(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {
		Log.d(TAG, "onRewardedVideoLoadFailure: " + errorCode.name());

		// A failure after the timeout is not reported again, since the timer already sent a
		// caching failure for this request.
		if (!isTimedOut) {
			isAdAvailableSinceLastCall = false;
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed",
					network, adConfig, true, false);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			// If video load failed method gets called after timeout occurs
			isAdAvailableSinceLastCall = false;
		}
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId) {
		Log.d(TAG, "onRewardedVideoStarted");
		// Uses adConfig as last set by showAd, so the display is reported for the most recent
		// rewarded show.
		PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
	}

	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {
		// Playback errors are logged only; no close or failure is sent to Pokkt.
		Log.d(TAG, "onRewardedVideoPlaybackError");

	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId) {
		Log.d(TAG, "onRewardedVideoClosed");
		PokktCustomNetworkAdDelegate.onAdClosed(context, false, network,
				adConfig);
	}

	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
			@NonNull MoPubReward reward) {
		Log.d(TAG, "onRewardedVideoCompleted. Rewarded amount: "
				+ reward.getAmount());
		// Notifying Rewarded Completed to tellalin
		PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network,
				adConfig);
		PokktCustomNetworkAdDelegate.onRewardedAdGratified(context,
				reward.getAmount(), network, adConfig);
	}

	/**
	 * When isCached is true the failure is reported as a close. Otherwise it is reported as a
	 * caching failure.
	 */
	private void requestFailed(String msg, AdConfig config, boolean isCached) {
		if(isCached) {
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network,
					config);
		} else {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg, network, config,
					false, false);
		}

	}
}
