// Stand-in for the Fyber SDK's VirtualCurrencyRequester: asks for the coins earned since last time.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    /** The coins that the currency server gives for a played rewarded video. */
    private static double deltaOfCoins = 10;

    private final VirtualCurrencyCallback callback;
    private boolean notifyUserOnReward;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static void setDeltaOfCoins(double coins) {
        deltaOfCoins = coins;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        notifyUserOnReward = notify;
        return this;
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String securityToken = Fyber.getSecurityToken();
            if (securityToken == null || securityToken.isEmpty()) {
                callback.onError(new VirtualCurrencyErrorResponse("No security token"));
            } else {
                // Always the fixed deltaOfCoins, and notifyUserOnReward is ignored, while Fyber
                // asks its server and can notify the user.
                callback.onSuccess(new VirtualCurrencyResponse(deltaOfCoins));
            }
        });
    }
}
