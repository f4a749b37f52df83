/*
 * Adapts the Fyber SDK to the Pokkt custom ad network interface, caching and showing at most one
 * rewarded video and one interstitial at a time. initNetwork must run first, with an Activity
 * context and custom data holding an app key and a security token; it starts Fyber and stores the
 * context and network that later reports use. fetchAd claims a screen slot for the ad's kind,
 * issues a Fyber request through performRequest and arms a timeout in an AdRequestCallback. That
 * callback's answer, or the timeout, reports to PokktCustomNetworkAdDelegate and frees the slot on
 * failure. The ad intent arrives through setIntent, showAd launches FyberActivity only for the
 * screen holding the slot, and requestFailed clears both the intent and the slot.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Timer;
import java.util.TimerTask;

public class FyberNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {
	/**
	 * Set only in initNetwork, and only to an Activity; showAd starts FyberActivity from it and
	 * every delegate report passes it.
	 */
	private Context context = null;
	/**
	 * Set through setIntent by AdRequestCallback.onAdAvailable; non-null means an ad of this kind
	 * is held and showAd may play it.
	 */
	private Intent rewardedIntent;
	private Intent interstitialIntent;
	/**
	 * Set true only after initNetwork has finished without throwing, so a failed init can be tried
	 * again.
	 */
	private boolean isInitialized = false;
	/**
	 * Reward amount parsed from the "amount" custom data entry and reported with each rewarded
	 * caching completion; "12.5" gives 12.5, and a missing entry leaves 0.
	 */
	private float amount=0;
	/**
	 * AdRequestCallback reports with this stored field, not with the network passed to fetchAd.
	 */
	private Network network;
	public static final String TAG="TELLALIN_FYBER";
	/**
	 * Screen name holding the rewarded slot, empty when free. It is set when a fetch starts or
	 * reuses a held ad, and cleared on failure, timeout, show failure or setIntent(null); while it
	 * is held, fetches from other screens fail.
	 */
	private String currentRewardedAdScreen="";
	/**
	 * Same slot rule for interstitials, kept apart so the two kinds never block each other.
	 */
	private String currentNonRewardedAdScreen="";

	

	public Intent getIntent(boolean isRewardedItem) {
		return isRewardedItem?rewardedIntent:interstitialIntent;
	}

	/**
	 * A null intent also frees that kind's screen slot, so the next fetchAd from any screen can
	 * issue a new request; a non-null intent leaves the slot as it is.
	 */
	public void setIntent(Intent intent, boolean isRewardedItem) {
		if(isRewardedItem)
		{
			this.rewardedIntent = intent;
			if(intent==null)
			{
				this.currentRewardedAdScreen="";
			}
		}else
		{
			this.interstitialIntent = intent;
			if(intent==null)
			{
				this.currentNonRewardedAdScreen="";
			}
		}
		
	}

	@Override
	public void initNetwork(Context context, PokktConfig options, Network network) throws Exception {
	    // Stored before the lock and the init check, so even a repeated call replaces the network
	    // used for reporting.
	    this.network=network;
		// Locks on the class, so concurrent initNetwork calls on any instances run the checks and
		// the Fyber start one at a time.
		synchronized (FyberNetwork.class) {
			if(this.isInitialized) 
			{
				Log.e(TAG,"Fyber Network init network already initialized!!");
				return;
			}
			
			// Fyber.with needs an Activity, so any other Context is refused before the SDK is
			// touched.
			if(context instanceof Activity){
                this.context = context;
            }else{
                throw new Exception("Fyber Init Configurations Error!. Fyber Needs Activity context");
            }
            // sdkEnabled probes for Fyber classes, so a missing SDK is reported as an init
            // exception.
            if (sdkEnabled()) {
                if (network != null && network.getCustomData() != null) {
                    // At least one spelling, "AppKey" or "appKey", must be present, and the
                    // security token is required too; key lookups are case-sensitive.
                    if(!network.getCustomData().containsKey(APP_ID) && !network.getCustomData().containsKey("appKey"))
                    {
                        throw new Exception("Fyber Init Configurations Error or SDK Error!");
                    }
                    if(!network.getCustomData().containsKey(SECURITY_TOKEN))
                    {
                        throw new Exception("Fyber Init Configurations Error or SDK Error!");
                    }
					String appId=network.getCustomData().get(APP_ID);
						// "AppKey" wins when both keys exist; "appKey" is used only when "AppKey"
						// is absent or maps to null.
						if(appId==null)
						{
							appId=network.getCustomData().get("appKey");
						}
                    String securityToken=network.getCustomData().get(SECURITY_TOKEN);
                    String amountString=network.getCustomData().get("amount");
                    // A bad amount only logs, and the value from any earlier parse, or 0, stays in
                    // use.
                    if(amountString!=null){
                        try{
                            amount=Float.parseFloat(amountString);
                        }catch(Exception e){
                            Log.e(TAG,"Failed to find currency ",e);
                        }
                    }
                    try
                    {
                        // Starts Fyber with the app id, the token and Pokkt's third-party user id,
                        // then applies the notification settings; any Throwable from the SDK
                        // becomes a plain init exception.
                        customiseFyberSettings(Fyber.with(appId,(Activity)context)
                                .withSecurityToken(securityToken).withUserId(options.getThirdPartyUserId()).start());
                    }catch(Throwable t)
                    {
                        Log.e(TAG,"Fyber ",t);
                        throw new Exception("Fyber Network Init Configurations Error!");
                    }
                    ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
                } else {
                    throw new Exception("Fyber Init Configurations Error or SDK Error!");
                }
            }
            else {
                throw new Exception("Fyber Init Error!");
            }
			
		}	
        this.isInitialized=true;
	}

	/**
	 * Adjusts the settings object returned by Fyber's start(); performRequest also silences reward
	 * notices on each currency requester.
	 */
	private void customiseFyberSettings(Fyber.Settings fyberSetting) {
		// no notification to the user on reward
		fyberSetting.notifyUserOnReward(false);
		// notify the user after an ad is completed
		fyberSetting.notifyUserOnCompletion(true);
	}

	/**
	 * Caches one ad per kind under a screen slot. For a rewarded ad with slot "home": a fetch for
	 * "Home" matches case-insensitively, so a held intent is reported cached at once; a fetch for
	 * "shop" fails at once; with the slot empty, a new Fyber request starts and its result comes
	 * later through AdRequestCallback.
	 */
	@Override
	public synchronized void fetchAd(Network network, AdConfig adConfig) throws Exception {
		   Log.i(TAG,"Cache Ad Called");
           if(adConfig.isRewarded())
           {
               // Another screen owns the rewarded slot, so this one is refused without touching
               // that screen's request or ad.
               if(currentRewardedAdScreen.length()!=0 && !currentRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
                {
                    PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
                    return;
                }
                else
                {
                    // Same screen with an ad already held: claim the slot again (a timeout may
                    // have freed it before the ad came) and report success without a new request.
                    if(this.rewardedIntent!=null)
                    {
                        currentRewardedAdScreen=adConfig.getScreenName();
                        Log.i(TAG,"Ad is cached since last call !!");
                        // happens when ad is cached and call back is fired before next caching
                        PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,amount,"0",adConfig);
                        return;
                    }else
                    {
                        // This screen's request is still in flight; its answer reports the caching.
                        if(currentRewardedAdScreen.length()!=0)
                            return;
                        currentRewardedAdScreen=adConfig.getScreenName();
                        // A fresh callback for each request, so its isFinished flag and timer
                        // belong to this fetch alone.
                        AdRequestCallback videoRequestCallback = new AdRequestCallback(adConfig);
                        try {
                            performRequest(adConfig,videoRequestCallback);
                            // The timeout starts only after the request has been issued, and not
                            // when performRequest already reported its failure and freed the slot.
                            // If Timer.schedule rejects a negative timeout, the catch below reports
                            // the failure and frees the slot.
                            if(currentRewardedAdScreen.length()!=0)
                                videoRequestCallback.startTimer();
                        } catch (Exception e) {
                            Log.e(TAG,e.getMessage(),e);
                            // Cancels a timer that startTimer may have created before scheduling
                            // failed, ending its thread.
                            videoRequestCallback.stopTimer();
                            PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
                            currentRewardedAdScreen="";
                        }
                    }
                }
				
		   }
		   else
		   {
			   
				// The interstitial path keeps the same slot rules as the rewarded one, using
				// interstitialIntent and currentNonRewardedAdScreen.
				if(currentNonRewardedAdScreen.length()!=0 && !currentNonRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
				{
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
					return;
				}
				else
				{
					if(this.interstitialIntent!=null)
					{
						currentNonRewardedAdScreen=adConfig.getScreenName();
						Log.i(TAG,"Ad is cached since last call !!");
						// happens when ad is cached and call back is fired before next caching
						PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 0, "0", adConfig);
						return;
					}else
					{
						// A request for this same screen is still in flight and its callback will
						// report, so nothing is sent now.
						if(currentNonRewardedAdScreen.length()!=0)
							return;
						currentNonRewardedAdScreen=adConfig.getScreenName();
						AdRequestCallback interstitialRequestCallback = new AdRequestCallback(adConfig);
						try {
							performRequest(adConfig,interstitialRequestCallback);
							// The timer starts only if performRequest has not already freed the
							// slot on failure.
							if(currentNonRewardedAdScreen.length()!=0)
								interstitialRequestCallback.startTimer();
						} catch (Exception e) {
							Log.e(TAG,e.getMessage(),e);
							interstitialRequestCallback.stopTimer();
							PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, adConfig, true, false);
							currentNonRewardedAdScreen="";
						}
					}				
				}
		   }
	}

	/**
	 * Plays only when the screen holds the slot and an intent is cached. Otherwise requestFailed
	 * clears that kind's state and reports by isCached: as an ad close when true, as a caching
	 * failure when false.
	 */
	@Override
	public synchronized void showAd(Network network, AdConfig adConfig, boolean isCached) {
        Log.i(TAG,"Play Ad Called");
		if(adConfig.isRewarded())
		{
			if(currentRewardedAdScreen.length()!=0 && currentRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
			{
				if(this.rewardedIntent!=null)
				{
					try
					{
						// FyberActivity receives the ad config and the network as extras; the
						// cached intent stays in this adapter.
						Intent fyberIntent = new Intent(context, FyberActivity.class);
						fyberIntent.putExtra("adRequestInfo", adConfig);
						fyberIntent.putExtra("network",network);
						// context is the Activity from initNetwork; a failed launch is caught
						// below and handled like a missing ad.
						context.startActivity(fyberIntent);
					}catch(Throwable t)
					{
					    Log.e(TAG,"Play Ad Failed",t);
						requestFailed("Play Ad Failed !", adConfig, isCached);
					}
				}
				else
				{
					requestFailed("Ad Not Available !", adConfig, isCached);
				}
			}
			else
			{
				requestFailed("Ad Not Available !", adConfig, isCached);
			}
		}
		else
		{
			
			// Interstitials go through the same checks and the same launch as rewarded ads.
			if(currentNonRewardedAdScreen.length()!=0 && currentNonRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
			{
				if(this.interstitialIntent!=null)
				{
					try
					{
						Intent fyberIntent = new Intent(context, FyberActivity.class);
						fyberIntent.putExtra("adRequestInfo", adConfig);
						fyberIntent.putExtra("network",network);
						context.startActivity(fyberIntent);
					}catch(Throwable t)
					{
					    Log.e(TAG,"Play Ad Failed",t);
						requestFailed("Play Ad Failed !", adConfig, isCached);
					}
				}
				else
				{
					requestFailed("Ad Not Available !", adConfig, isCached);
				}
			}
			else
			{
				requestFailed("Ad Not Available !", adConfig, isCached);
			}
		}
	}

	/**
	 * Answers through the delegate: true only when an intent of the requested kind is held and the
	 * slot's screen matches case-insensitively. An ad that arrived after its timeout freed the
	 * slot reports false until fetchAd claims it again.
	 */
	@Override
	public synchronized  void checkAdAvailable( AdConfig adConfig) {
		if(adConfig.isRewarded())
		{
			if(this.rewardedIntent!=null && currentRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
			{
				PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,this.network,adConfig, true);
			}
			else
			{
				PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,this.network,adConfig, false);
			}
		}
		else
		{
			if(this.interstitialIntent!=null && currentNonRewardedAdScreen.equalsIgnoreCase(adConfig.getScreenName()))
			{
				PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,this.network,adConfig, true);
			}
			else
			{
				PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context,this.network,adConfig, false);
			}
		}		
	}

	/**
	 * The currency requester reports to the same callback, so onSuccess and onError get the
	 * adConfig of the fetch that requested the video.
	 */
	private VirtualCurrencyRequester getVirtualCurrencyRequester(AdRequestCallback callback) {
		return VirtualCurrencyRequester.create(callback).notifyUserOnReward(false);
	}

	/**
	 * One instance per fetch, answering Fyber's ad callbacks and, for rewarded videos, the
	 * currency callbacks. The isFinished flag, guarded by this object's lock, lets only one of the
	 * answer and the timeout report the caching result.
	 */
	class AdRequestCallback implements RequestCallback, VirtualCurrencyCallback {
		private AdConfig adConfig;
        /**
         * Created by startTimer and null until then, which is why stopTimer and the callbacks
         * check it.
         */
        private Timer timer;
        private boolean isFinished=false;

        public AdRequestCallback(AdConfig config) {
            this.adConfig = config;
        }

        private void startTimer()
        {
            isFinished=false;
            // Read per fetch from PokktManager for the stored network, and passed to
            // Timer.schedule as a delay in milliseconds.
            long timeOut=PokktManager.getCachingTimeOutDuration(context,network);
            // A daemon thread, so a pending timeout does not keep the JVM from exiting.
            timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                // Runs on the timer thread under this callback's lock, so it and the SDK
                // callbacks check and set isFinished one at a time. After it sets isFinished,
                // late SDK callbacks stop reporting success or failure.
                @Override
                public void run() {
                    synchronized (AdRequestCallback.this) {
                        // The timer has run its one task; cancelling it ends its thread.
                        timer.cancel();
                        if(isFinished)
                            return;
                        isFinished=true;
                        String msg="Time Out In Fetching Ad";
                        Log.e(TAG,msg);
                        // isFinished is already set, so a later onAdAvailable reports no
                        // completion, though it still stores the intent.
                        PokktCustomNetworkAdDelegate.onAdCachingFailed(context, msg, network, adConfig, true, false);
                        if(adConfig.isRewarded())
                        {
                            currentRewardedAdScreen="";
                        }
                        else
                        {
                            currentNonRewardedAdScreen="";
                        }
                    }
                }
            };
            timer.schedule(timerTask,timeOut);
        }

        /**
         * With no timer yet nothing happens, and cancelling a timer that is already cancelled is
         * harmless.
         */
        private void stopTimer()
        {
            if(timer!=null)
            {
                timer.cancel();
            }
        }

		@Override
		public synchronized void onAdAvailable(final Intent intent) {
			   
			   // The intent is stored even after a timeout, so a later fetchAd for the same screen
			   // can still claim the ad.
			   setIntent(intent,this.adConfig.isRewarded());
			   if(!isFinished)
			   {
                   // The fetch is answered: a timeout that is already running reports nothing.
                   isFinished=true;
                   if(timer!=null)
                   {
                       timer.cancel();
                   }
					// Rewarded completions carry the amount from init, and interstitials report 0.
					if(this.adConfig.isRewarded())
                    PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,amount,"0",this.adConfig);
					else
						PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,0,"0",this.adConfig);
			   }

		}

		@Override
		public synchronized void onAdNotAvailable(AdFormat adFormat) {
			Log.i(TAG,adFormat.name()+" Not available");
            if(!isFinished)
			{
                isFinished=true;
                if(timer!=null)
                {
                    timer.cancel();
                }
				// Fails the fetch and frees the slot; any intent already held for this kind is
				// left unchanged.
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "No Ad Available", network, adConfig, true, false);
                if(adConfig.isRewarded())
                {
                    currentRewardedAdScreen="";
                }
                else
                {
                    currentNonRewardedAdScreen="";
                }
			}

		}

		@Override
		public synchronized void onRequestError(RequestError requestError) {
			Log.e(TAG,"Something went wrong with the request: " + requestError.getDescription());
            if(!isFinished)
            {
                isFinished=true;
                if(timer!=null)
                {
                    timer.cancel();
                }
                PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "No Ad Available", network, adConfig, true, false);
                if(adConfig.isRewarded())
                {
                    currentRewardedAdScreen="";
                }
                else
                {
                    currentNonRewardedAdScreen="";
                }
            }
			
		}

		@Override
		public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
			// A currency error grants no reward. The show itself goes on, and FyberActivity reports
			// its close.
			Log.e(TAG,virtualCurrencyErrorResponse.getErrorMessage());
		}

		@Override
		public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
			Log.i(TAG,"onRewardedVideoCompleted. Rewarded amount: " + virtualCurrencyResponse.getDeltaOfCoins());
			// The grant uses the coin delta from Fyber, cast to float, not the amount parsed at
			// init.
			PokktCustomNetworkAdDelegate.onRewardedAdGratified(context, (float)virtualCurrencyResponse.getDeltaOfCoins(), network, adConfig);
		}

	}

	/**
	 * Issues the Fyber request for the config's kind, with the given callback as listener. Any
	 * Throwable is caught here, reported as a caching failure and followed by freeing the slot, so
	 * fetchAd finds the slot empty and skips its timer.
	 */
	protected void performRequest(AdConfig reqConfig, AdRequestCallback callback) {
		try {
			if(reqConfig.isRewarded())
			{
				// Rewarded videos attach a currency requester, so their rewards reach this
				// callback's onSuccess.
				RewardedVideoRequester rewardedVideoRequester = RewardedVideoRequester.create(callback).withVirtualCurrencyRequester(getVirtualCurrencyRequester(callback));
				rewardedVideoRequester.request(context);
			}
			else
			{
				InterstitialRequester interstitialRequester = InterstitialRequester.create(callback);
				interstitialRequester.request(context);
			}
		} catch (Throwable e) {
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Ad Caching Failed", network, reqConfig, true, false);
			if(reqConfig.isRewarded())
			{
				currentRewardedAdScreen="";
			}
			else
			{
				currentNonRewardedAdScreen="";
			}
		}
	}

	public static final int REWARDED_VIDEO_REQUEST_CODE = 8796;

	/**
	 * Custom data keys read in initNetwork; lookups are case-sensitive, which is why "appKey" is
	 * tried as well.
	 */
	private static final String APP_ID = "AppKey";
	private static final String SECURITY_TOKEN = "security_token";
	
	

	/**
	 * Every lifecycle hook takes no action; the interface requires them because initNetwork
	 * registers this adapter with the Application.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity) {}
	
	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
	
	
	/**
	 * Drops the held intent and frees the slot of the config's kind before reporting, so the next
	 * fetchAd starts a fresh request. With isCached true the show is reported as closed with
	 * false; otherwise it is reported as a caching failure carrying errorMsg.
	 */
	private void requestFailed(String errorMsg,AdConfig adConfig,boolean isCached)
	{
		if(adConfig.isRewarded())
		{
			this.rewardedIntent=null;
			this.currentRewardedAdScreen="";
		}
		else
		{
			this.interstitialIntent=null;
			this.currentNonRewardedAdScreen="";
		}
		if(isCached){ 
			PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
		}
		else
		{
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, errorMsg, network, adConfig, false, false);
		}
		
	
	}

	/**
	 * Returns false when any of three Fyber classes cannot be loaded. Class.forName also runs
	 * their static initialisers, and any Throwable from that counts as the SDK being absent.
	 */
	private boolean sdkEnabled() {
        boolean result = true;

        try {
            Class.forName("com.fyber.ads.AdFormat");
            Class.forName("com.fyber.requesters.RequestError");
            Class.forName("com.fyber.requesters.RequestCallback");
        } catch (Throwable t) {
            Log.e(TAG,"Fyber SDK not found");
            result = false;
        }

        return result;

    }

	
		
}
