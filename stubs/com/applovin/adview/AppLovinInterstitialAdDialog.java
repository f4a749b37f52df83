// Stand-in for AppLovin's AppLovinInterstitialAdDialog: shows the SDK's ready interstitial, each
// step posted to the main looper, until it is hidden.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAd onScreen;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void show() {
        if (onScreen != null || !AppLovinInterstitialAd.take(sdk)) {
            return;
        }
        AppLovinAd ad = new AppLovinAd();
        onScreen = ad;
        handler.post(() -> adDisplayListener.adDisplayed(ad));
        // Hidden straight after display here, while AppLovin's interstitial stays until the user
        // closes it.
        handler.post(this::hide);
    }

    public void dismiss() {
        handler.post(this::hide);
    }

    private void hide() {
        if (onScreen == null) {
            return;
        }
        AppLovinAd ad = onScreen;
        onScreen = null;
        adDisplayListener.adHidden(ad);
        handler.post(() -> AppLovinInterstitialAd.loadNext(sdk));
    }
}
