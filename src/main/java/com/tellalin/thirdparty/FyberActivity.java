/*
 * Hosts one Fyber ad for the Pokkt SDK. It reads the AdConfig and Network from its intent extras,
 * finds the registered FyberNetwork by network name, and launches the ad intent that network
 * holds. When the ad activity returns, a finished ad reports a reward and a skipped one reports a
 * skip. Every path then reports the close, clears the held intent with setIntent(null, ...) and
 * finishes. isClosed lets onDestroy clear the intent only when no close was reported.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;

public class FyberActivity extends Activity {
	
	private static final String TAG = FyberActivity.class.getName();
	
	private Network network;
	private AdConfig adConfig;
	private FyberNetwork fyberNetwork;
	// Set once the close is reported; the held ad was cleared then, and may since be a new one.
	private boolean isClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isRewarded = false;
		try {
			adConfig = (AdConfig) getIntent().getSerializableExtra("adRequestInfo");
			isRewarded = adConfig.isRewarded();
			network = (Network) getIntent().getSerializableExtra("network");
			fyberNetwork = (FyberNetwork) PokktState.getNetworkFromMap(network.getName());
			// The result is matched against this same request code in onActivityResult. A recreated
			// activity (saved state) only waits for the result of the ad it already started.
			if (savedInstanceState == null) {
				startActivityForResult(fyberNetwork.getIntent(isRewarded), FyberNetwork.REWARDED_VIDEO_REQUEST_CODE);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			if (fyberNetwork != null) {
				fyberNetwork.setIntent(null, isRewarded);
			}
			PokktCustomNetworkAdDelegate.onAdClosed(FyberActivity.this, false, network, adConfig);
			isClosed = true;
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled result or a different request code skips the reward callbacks and only
		// reports the close.
		if (resultCode == RESULT_OK && requestCode == FyberNetwork.REWARDED_VIDEO_REQUEST_CODE) {
			try {
				String engagementStatus = intent.getStringExtra("ENGAGEMENT_STATUS");
				if("CLOSE_FINISHED".equals(engagementStatus)) {
					Log.i("TELLALIN_FYBER", "The video has finished after completing. The user will be rewarded.");
					PokktCustomNetworkAdDelegate.onRewardedAdCompleted(FyberActivity.this, network, adConfig);
				} else if ("CLOSE_ABORTED".equals(engagementStatus)) { 
					Log.i("TELLALIN_FYBER", "Video has been skipped");
					PokktCustomNetworkAdDelegate.onRewardedAdSkipped(FyberActivity.this, network, adConfig);
				} else if ("ERROR".equals(engagementStatus)) {
					Log.i("TELLALIN_FYBER", "The video was interrupted or failed to play due to an error.");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (fyberNetwork != null) {
					fyberNetwork.setIntent(null, adConfig.isRewarded());
				}
				PokktCustomNetworkAdDelegate.onAdClosed(FyberActivity.this, false, network, adConfig);
				isClosed = true;
				finish();
			}
		} else {
			if (fyberNetwork != null) {
				fyberNetwork.setIntent(null, adConfig.isRewarded());
			}
			PokktCustomNetworkAdDelegate.onAdClosed(FyberActivity.this, false, network, adConfig);
			isClosed = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only an activity that ends before reporting its close clears the held ad here.
		if (fyberNetwork != null && !isClosed) {
			fyberNetwork.setIntent(null, adConfig.isRewarded());
		}
	}
}
