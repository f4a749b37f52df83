// Stand-in for the Fyber SDK's ad activity: plays a loaded ad once, then ends with its status.
package com.fyber.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {

    private static final String EXTRA_AD = "AD_ID";
    private static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";

    /** Ads loaded and not shown yet, by id, with the currency requester of a rewarded one. */
    private static final Map<Integer, VirtualCurrencyRequester> loaded = new HashMap<>();
    private static int lastId;

    /** Loads an ad and gives the intent that shows it; currency is null for an interstitial. */
    public static Intent load(Context context, VirtualCurrencyRequester currency) {
        int id = ++lastId;
        loaded.put(id, currency);
        return new Intent(context, AdActivity.class).putExtra(EXTRA_AD, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler(Looper.getMainLooper());
        int id = getIntent().getIntExtra(EXTRA_AD, 0);
        if (!loaded.containsKey(id)) {
            handler.post(() -> end("ERROR"));
            return;
        }
        VirtualCurrencyRequester currency = loaded.remove(id);
        // Ends at once without showing anything, while Fyber's activity plays the ad before it
        // returns a status.
        handler.post(() -> {
            end("CLOSE_FINISHED");
            if (currency != null) {
                currency.request(this);
            }
        });
    }

    private void end(String engagementStatus) {
        setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, engagementStatus));
        finish();
    }
}
