// Stand-in for the Fyber SDK's RewardedVideoRequester: requests a video once the SDK is started.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;

public class RewardedVideoRequester {

    private final RequestCallback callback;
    private VirtualCurrencyRequester currency;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /** The currency query to make after the video is played. */
    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester currency) {
        this.currency = currency;
        return this;
    }

    public void request(Context context) {
        answer(context, callback, currency);
    }

    /** Answers a request later: an ad intent once Fyber is started, else a request error. */
    static void answer(Context context, RequestCallback callback, VirtualCurrencyRequester currency) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appId = Fyber.getAppId();
            if (appId == null || appId.isEmpty()) {
                callback.onRequestError(new RequestError("Fyber is not started"));
            } else {
                // Once started, the stub always offers an ad and never calls onAdNotAvailable,
                // unlike Fyber.
                callback.onAdAvailable(AdActivity.load(context, currency));
            }
        });
    }
}
