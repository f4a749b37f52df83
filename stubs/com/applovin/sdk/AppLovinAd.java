// Stand-in for AppLovin's AppLovinAd: one ad that the SDK served.
package com.applovin.sdk;

public class AppLovinAd {
}
