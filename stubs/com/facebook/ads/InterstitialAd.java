// Stand-in for Facebook Audience Network's InterstitialAd: loads fill unless the placement id is
// empty, and a show plays the ad through the listener, each answer posted to the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                adListener.onError(this, new AdError("No fill"));
            } else {
                loaded = true;
                // Any non-empty placement fills here, while Facebook's loads can come back with no
                // fill.
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> adListener.onInterstitialDisplayed(this));
        // Dismissed straight after display here; Facebook's ad stays until the user closes it.
        handler.post(() -> adListener.onInterstitialDismissed(this));
    }
}
