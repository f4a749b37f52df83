// Stand-in for the Fyber SDK's InterstitialRequester: requests an ad once the SDK is started.
package com.fyber.requesters;

import android.content.Context;

public class InterstitialRequester {

    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    public void request(Context context) {
        RewardedVideoRequester.answer(context, callback, null);
    }
}
