// Stand-in for the Fyber SDK's InterstitialRequester: requests an ad once the SDK is started.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;

public class InterstitialRequester {

    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appId = Fyber.getAppId();
            if (appId == null || appId.isEmpty()) {
                callback.onRequestError(new RequestError("Fyber is not started"));
            } else {
                callback.onAdAvailable(AdActivity.load(context, null));
            }
        });
    }
}
