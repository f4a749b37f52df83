// Stand-in for AppLovin's AppLovinAdDisplayListener: told when an ad goes on and off screen.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
