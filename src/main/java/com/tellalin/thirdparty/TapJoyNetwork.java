/*
 * Adapts the Tapjoy SDK to the host SDK's ad-network interface and serves rewarded ads only.
 * initNetwork must run first, with an Activity context: it stores the network config, registers
 * for activity lifecycle callbacks and connects Tapjoy. fetchAd requests a placement. Its
 * TapJoyListener stores the placement in adMap once content is ready, and showAd and
 * checkAdAvailable later look it up by the same placement name. The entry is removed when the view
 * closes or a show fails. Results go back through the static PokktCustomNetworkAdDelegate
 * callbacks, using the shared context, network and rewardValue fields.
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
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class TapJoyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {
	private Context context;
	private final static String SDK_KEY = "sdkKey";
	private final static String TAG = "TELLALIN_TAPJOY";
	private Network network;
	/**
	 * Set true once the config checks pass and the lifecycle callbacks are registered; after that,
	 * initNetwork calls only log.
	 */
	private boolean isInitialized = false;
	/**
	 * Maps a placement name to a placement whose content was reported ready. onContentReady fills
	 * it, and an entry is removed when its view closes or a show of it fails.
	 */
	private Map<String, TJPlacement> adMap = new HashMap<String, TJPlacement>();
	/**
	 * Class name of the init Activity. The lifecycle callbacks forward start and stop to Tapjoy
	 * only for activities of this class.
	 */
	private String activityClassName = null;
	/**
	 * Configured reward as text. It stays "0" when the custom data has no rewardAmount key, and it
	 * is parsed again into rewardValue each time content becomes ready.
	 */
	private String rewardAmount = "0";
	/**
	 * Last parsed reward. Fetches that find the placement already in adMap report this value
	 * without parsing again.
	 */
	private float rewardValue = 0;
	private final String REWARDED_AMOUNT_KEY = "rewardAmount";


	public TapJoyNetwork() {
		context = null;

	}

	@Override
	public void initNetwork(Context context, PokktConfig config, Network network) throws Exception {

		// Stored before the init guard, so even a repeated call replaces the config that
		// getPlacementName reads.
		this.network = network;
		synchronized (TapJoyNetwork.class) {
			if (!isInitialized) {
				// The Activity is needed because the cast below reaches its Application to
				// register lifecycle callbacks.
				if (!(context instanceof Activity)) {
					throw new Exception("Tapjoy Init Configurations Error!. Tapjoy Needs Activity context");
				}
				this.context = context;
				// sdkEnabled checks the classpath for Tapjoy classes; if any is missing, init is
				// refused with the exception below.
				if (sdkEnabled()) {
					try {
						// Recorded so that onActivityStarted and onActivityStopped can match the
						// host activity by class name, including a recreated instance.
						activityClassName = this.context.getClass().getName();
						if (!extrasAreValid(network)) {
							throw new Exception("TapJoyNetwork Init Configurations Error!");
						}

						String sdkKey = network.getCustomData().get(SDK_KEY);

						if (network.getCustomData().containsKey(REWARDED_AMOUNT_KEY)) {
							rewardAmount = network.getCustomData().get(REWARDED_AMOUNT_KEY);
						}

						// Registered once the checks have passed, so a refused init leaves none.
						((Activity) this.context).getApplication().registerActivityLifecycleCallbacks(this);
						isInitialized = true;
						// The connect options turn on Tapjoy logging and pass the host's
						// third-party user id.
						Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
						connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
						connectFlags.put("TJC_OPTION_USER_ID", config.getThirdPartyUserId());
						// The connect listener ignores both outcomes; fetchAd checks
						// Tapjoy.isConnected before each request instead.
						Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags,
								new TJConnectListener() {

									@Override
									public void onConnectSuccess() {

									}

									@Override
									public void onConnectFailure() {

									}
								});
					} catch (Throwable e) {
						// Every failure inside the try, including the failed config check above,
						// surfaces as this one generic exception.
						throw new Exception("Tapjoy Init Configurations Error or SDK Error!");
					}
				} else {
					throw new Exception("Tapjoy Init Configurations Error!");
				}
			} else {
				Log.d(TAG, "TapJoyNetwork init network already initialized!!");
			}
		}
	}

	/**
	 * Only the sdkKey entry is required in the custom data; the reward amount and the screen
	 * mapping are optional.
	 */
	private boolean extrasAreValid(Network network) {
		return (network != null && network.getCustomData() != null && network.getCustomData().containsKey(SDK_KEY));
	}

	/**
	 * A placement already held in adMap completes the fetch at once with the last rewardValue.
	 * Otherwise a new placement is requested, and its listener later reports completion or
	 * failure. Requests that are not rewarded fail straight away with "Invalid Request".
	 */
	@Override
	public void fetchAd(final Network network, final AdConfig adConfig) {
		Log.i(TAG, "Cache Ad Called");
		if (adConfig.isRewarded()) {
			String placementName = getPlacementName(adConfig);
			if (adMap.containsKey(placementName)) {
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(this.context, network,
						rewardValue, "0", adConfig);
				return;
			}
			try {
				if (Tapjoy.isConnected()) {
					// One placement listener per fetch, carrying this adConfig. The global
					// currency, view and video listeners are set in showAd.
					TapJoyListener tapJoyListener = new TapJoyListener(adConfig);
					TJPlacement placement = new TJPlacement(context, placementName, tapJoyListener);
					// Asynchronous: the outcome arrives later in TapJoyListener.onRequestSuccess,
					// onRequestFailure or onContentReady.
					placement.requestContent();
				} else {
					PokktCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Tapjoy not ready", network,
							adConfig, true, false);
				}
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
				PokktCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Tapjoy Caching Failed", network,
						adConfig, true, false);
			}
		} else {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(this.context, "Invalid Request",
					network, adConfig, true, false);
		}
	}



	/**
	 * Shows the stored placement only when it is both available and ready. In every other case,
	 * including exceptions, the entry is dropped and requestFailed reports either a close or a
	 * caching failure, depending on isCached.
	 */
	@Override
	public void showAd(Network network, AdConfig adConfig, boolean isCached) {
		Log.i(TAG, "Play Ad Called");
		String placementName = getPlacementName(adConfig);
		try {
			if (adMap.containsKey(placementName)) {
				TJPlacement directPlayPlacement = adMap.get(placementName);
				if (directPlayPlacement != null && directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
					// The global currency, view and video listeners report against the request shown.
					TapJoyListener tapJoyListener = new TapJoyListener(adConfig);
					Tapjoy.setEarnedCurrencyListener(tapJoyListener);
					Tapjoy.setTapjoyViewListener(tapJoyListener);
					Tapjoy.setVideoListener(tapJoyListener);
					directPlayPlacement.showContent();
				} else {
					Log.i(TAG, "No rewarded ad is currently available!!");
					adMap.remove(placementName);
					requestFailed("Tapjoy registration failed!", adConfig, isCached);
				}
			} else {
				Log.i(TAG, "No rewarded ad is currently available!!");
				adMap.remove(placementName);
				requestFailed("Tapjoy registration failed!", adConfig, isCached);
			}
		} catch (Throwable e) {
			Log.e(TAG, "Play Ad Failed", e);
			adMap.remove(placementName);
			requestFailed("Ad Not Available !", adConfig, isCached);
		}
	}

	/**
	 * Reports true only when adMap holds a placement under this name that is available and ready.
	 * A missing entry, content that is not ready, or an exception all fall through to a single
	 * false report.
	 */
	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		try {
			String placementName = getPlacementName(adConfig);
			if (adMap.containsKey(placementName)) {
				TJPlacement directPlayPlacement = adMap.get(placementName);
				if (directPlayPlacement != null && directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
					PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
					return;
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "No ad available", e);
		}
		PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, false);
	}

	/**
	 * Maps the screen name through screens_mapping_data, a JSON object whose value for each screen
	 * name is itself JSON text with a network_screen field. For example,
	 * {"home":"{\"network_screen\":\"tj_home\"}"} with screen "home" gives "tj_home". An absent
	 * screen, bad JSON or an empty field falls back to the screen name itself. It reads network,
	 * so initNetwork must have set it.
	 */
	private String getPlacementName(AdConfig adConfig) {
		String placementName = "";
		if (network.getCustomData().containsKey("screens_mapping_data")) {
			try {
				JSONObject object = new JSONObject(network.getCustomData().get("screens_mapping_data"));
				String data = object.optString(adConfig.getScreenName());
				object = new JSONObject(data);
				placementName = object.optString("network_screen");
			} catch (Exception e) {
				Log.e(TAG, "Invalid Mapping Json", e);
			}
		}
		if (null == placementName || placementName.length() == 0)
			placementName = adConfig.getScreenName();
		return placementName;
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	/**
	 * Tapjoy is told of starts only for activities whose class matches the one used at init.
	 */
	@Override
	public void onActivityStarted(Activity activity) {

		try {
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Started tapJoy");
				Tapjoy.onActivityStart(activity);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			// Mirrors onActivityStarted: stops are forwarded only for the init activity's class.
			if (activity.getClass().getName().equals(activityClassName)) {
				Log.d(TAG, "Stopped TapJoy");
				Tapjoy.onActivityStop(activity);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * Listener for a single fetch or show; its adConfig decides which request each callback reports
	 * against.
	 */
	class TapJoyListener implements TJGetCurrencyBalanceListener,
			TJPlacementListener, TJEarnedCurrencyListener, TJViewListener,
			TJVideoListener {
		/**
		 * The request this listener reports against; it is fixed at construction.
		 */
		private AdConfig adConfig;

		public TapJoyListener(AdConfig adConfig) {
			this.adConfig = adConfig;
		}

		public void onConnectFail() {
			Log.e(TAG, "Tapjoy connect call failed");
			requestFailed("TapJoy connection failed", adConfig, true);
		}

		@Override
		public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
			Log.i(TAG, currencyName + " " + balance);
		}

		@Override
		public void onGetCurrencyBalanceResponseFailure(String error) {

		}

		@Override
		public void onRequestSuccess(TJPlacement tjPlacement) {
			Log.i(TAG, "Tapjoy on request success, contentAvailable: " + tjPlacement.isContentAvailable() + " ready " + tjPlacement.isContentReady());
			// Only a definite no-content result is reported here. When content is available, the
			// outcome waits for onContentReady.
			if (tjPlacement != null && !tjPlacement.isContentAvailable()) {
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Tapjoy Content Not Available", network,
						adConfig, true, false);
			}
		}

		@Override
		public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
			try {
				Log.e(TAG, tjError.toString());
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, tjError.toString(), network,
						adConfig, true, false);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

		}

		@Override
		public void onContentReady(TJPlacement tjPlacement) {
			Log.d(TAG, "onContentReady");
			// Ready content completes the fetch. The reward text is parsed again, for example "10"
			// gives 10.0 and "abc" leaves 0, and the placement is stored under this request's
			// placement name for showAd to find.
			if (tjPlacement != null && tjPlacement.isContentAvailable() && tjPlacement.isContentReady()) {
				rewardValue = 0;
				try {
					rewardValue = Float.parseFloat(rewardAmount);
				} catch (Exception e) {
					Log.e(TAG, "Amount could not be parsed", e);
				}
				adMap.put(getPlacementName(adConfig), tjPlacement);
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(context,
						network, rewardValue, "0", adConfig);
			} else {
				Log.i(TAG, "Content Not Ready");
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "TapJoy Download Failed", network,
						adConfig, true, false);
			}
		}

		@Override
		public void onContentShow(TJPlacement tjPlacement) {
			Log.d(TAG, "onContentShow");
		}

		@Override
		public void onContentDismiss(TJPlacement tjPlacement) {
			Log.d(TAG, "onContentDismiss");
		}

		@Override
		public void onPurchaseRequest(TJPlacement tjPlacement,
				TJActionRequest tjActionRequest, String productId) {
			Log.d(TAG, "onPurchaseRequest");
		}

		@Override
		public void onRewardRequest(TJPlacement tjPlacement,
				TJActionRequest tjActionRequest, String itemId, int quantity) {
			Log.d(TAG, "onRewardRequest");
		}

		@Override
		public void onEarnedCurrency(String currencyName, int amount) {
			// The amount that Tapjoy reports, not rewardAmount, is passed on as the gratified
			// value.
			Log.i(TAG, "Tapjoy Earned " + amount + " " + currencyName);
			PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, amount,
					network, adConfig);
		}

		@Override
		public void onViewWillOpen(int viewType) {

		}

		@Override
		public void onViewWillClose(int viewType) {

		}

		@Override
		public void onViewDidOpen(int viewType) {

		}

		@Override
		public void onViewDidClose(int viewType) {

			// Closing the view ends the shown ad. The balance query answers in
			// onGetCurrencyBalanceResponse, the host is told of the close, and the placement is
			// dropped, so the next show needs a new fetch.
			Tapjoy.getCurrencyBalance(this);
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network,
					adConfig);
			adMap.remove(getPlacementName(adConfig));
		}

		@Override
		public void onVideoStart() {
			Log.i(TAG, "video has started");
			PokktCustomNetworkAdDelegate.onAdDisplayed(context, network,
					adConfig);
		}

		@Override
		public void onVideoError(int statusCode) {
			Log.i(TAG, "there was an error with the video: " + statusCode);
			// isCached is true here, so requestFailed reports a close rather than a caching
			// failure.
			requestFailed("TapJoy download failed", adConfig, true);
		}

		@Override
		public void onVideoComplete() {
			Log.i(TAG, "video has completed");
			// Completion also refreshes the currency balance before the host is told the rewarded
			// ad finished.
			Tapjoy.getCurrencyBalance(this);
			PokktCustomNetworkAdDelegate.onRewardedAdCompleted(context, network,
					adConfig);
		}

	}

	/**
	 * isCached picks the report: a cached ad that cannot play is reported as closed, while an
	 * uncached one is reported as a caching failure carrying the error text.
	 */
	private void requestFailed(String error, AdConfig adConfig, boolean isCached) {
		if (isCached) {
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, this.network, adConfig);
		} else {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(this.context, error, this.network, adConfig, false, false);
		}
	}

	/**
	 * Loads three Tapjoy classes by reflection; if any one is absent, it returns false and init is
	 * refused.
	 */
	private boolean sdkEnabled() {
		try {
			Class.forName("com.tapjoy.Tapjoy");
			Class.forName("com.tapjoy.TJVideoListener");
			Class.forName("com.tapjoy.TJPlacement");
			return true;
		} catch (Throwable e) {
			Log.e(TAG, "Tapjoy SDK not found");
			return false;
		}
	}

}
