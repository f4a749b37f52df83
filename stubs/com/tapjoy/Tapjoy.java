// Stand-in for Tapjoy's Tapjoy: connects with an SDK key, holds the app-wide listeners, and plays
// a placement's video through them, crediting the currency that the server would grant.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    /**
     * The name is fixed here, while Tapjoy takes its currency names from the server's
     * configuration.
     */
    public static final String CURRENCY_NAME = "Coins";
    public static final int VIEW_TYPE_FULLSCREEN = 1;

    private static int earnedPerVideo = 10;
    private static int balance;
    private static boolean connected;
    private static Activity startedActivity;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static TJViewListener viewListener;
    private static TJVideoListener videoListener;

    /** The currency that the server grants for each video watched through. */
    public static void setEarnedPerVideo(int amount) {
        earnedPerVideo = amount;
    }

    /**
     * Any non-empty key connects here, with no server check, and the flags are ignored.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
        viewListener = listener;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    /**
     * The answer comes from a balance kept in memory, starting at zero each run, rather than from
     * Tapjoy's server.
     */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance));
    }

    public static void onActivityStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onActivityStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    static void playVideo(Handler handler) {
        handler.post(() -> {
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        });
        handler.post(() -> {
            if (videoListener != null) {
                videoListener.onVideoComplete();
            }
        });
        handler.post(() -> {
            balance += earnedPerVideo;
            if (earnedCurrencyListener != null) {
                earnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, earnedPerVideo);
            }
        });
        handler.post(() -> {
            if (viewListener != null) {
                viewListener.onViewDidClose(VIEW_TYPE_FULLSCREEN);
            }
        });
    }
}
