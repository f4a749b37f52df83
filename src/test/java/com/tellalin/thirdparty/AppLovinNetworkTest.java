/*
 * Tests the AppLovin adapter via HostExample: full rewarded and interstitial cycles, one cached
 * slot per ad kind that serves a single screen until its ad closes, and the caching timeout. The
 * timeout is a static PokktManager setting, so tests that shorten it restore 30000 afterwards. A
 * load that outlives it is reported once as failed, and its late ad is handed to the next fetch.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.model.Network;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLovinNetworkTest {

    private final Activity activity = HostExample.activity();
    /**
     * The amount value 5 appears as the reward on the first caching report.
     */
    private final Network network = HostExample.network("AppLovin", "amount", "5");
    private final AppLovinNetwork appLovin = new AppLovinNetwork();

    @After
    public void resetTimeout() {
        PokktManager.setCachingTimeOutDuration(30000);
    }

    @Test
    public void rewardedIsCachedShownAndGratified() throws Exception {
        HostExample.init(activity, appLovin, network, "user");
        HostExample.play(activity, appLovin, network, new AdConfig("home", true));

        // For AppLovin, the completed report comes before the gratified one, and gratification
        // reports 10.0 although caching reported 5.0.
        assertEquals(List.of(
                "onAdCachingCompleted AppLovin home rewarded reward=5.0",
                "onAdAvailabilityStatus AppLovin home rewarded true",
                "onAdDisplayed AppLovin home rewarded",
                "onRewardedAdCompleted AppLovin home rewarded",
                "onRewardedAdGratified AppLovin home rewarded reward=10.0",
                "onAdClosed AppLovin home rewarded"), reports());
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        HostExample.init(activity, appLovin, network, "user");
        HostExample.play(activity, appLovin, network, new AdConfig("home", false));

        assertEquals(List.of(
                "onAdCachingCompleted AppLovin home interstitial reward=0.0",
                "onAdAvailabilityStatus AppLovin home interstitial true",
                "onAdDisplayed AppLovin home interstitial",
                "onAdClosed AppLovin home interstitial"), reports());
    }

    @Test
    public void eachSlotServesOneScreenUntilClosed() throws Exception {
        HostExample.init(activity, appLovin, network, "user");
        // Runs the same sequence for the rewarded slot and then the interstitial slot; the
        // interstitial home caches while rewarded shop is still held, so the two slots are
        // separate.
        for (boolean rewarded : new boolean[] {true, false}) {
            AdConfig home = new AdConfig("home", rewarded);
            AdConfig shop = new AdConfig("shop", rewarded);
            appLovin.fetchAd(network, home);
            ShadowLooper.idleMainLooper();
            // shop is fetched while home still holds the slot, so it fails with Cache Ad Failed !
            // for rewarded and Ad Caching Failed ! for interstitial.
            appLovin.fetchAd(network, shop);
            appLovin.showAd(network, home, true);
            ShadowLooper.idleMainLooper();
            // After home's ad closes, the slot is free and shop caches; the expected rewarded
            // reward here is 10.0, not 5.0.
            appLovin.fetchAd(network, shop);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(List.of(
                "onAdCachingCompleted AppLovin home rewarded reward=5.0",
                "onAdCachingFailed AppLovin shop rewarded Cache Ad Failed !",
                "onAdDisplayed AppLovin home rewarded",
                "onRewardedAdCompleted AppLovin home rewarded",
                "onRewardedAdGratified AppLovin home rewarded reward=10.0",
                "onAdClosed AppLovin home rewarded",
                "onAdCachingCompleted AppLovin shop rewarded reward=10.0",
                "onAdCachingCompleted AppLovin home interstitial reward=0.0",
                "onAdCachingFailed AppLovin shop interstitial Ad Caching Failed !",
                "onAdDisplayed AppLovin home interstitial",
                "onAdClosed AppLovin home interstitial",
                "onAdCachingCompleted AppLovin shop interstitial reward=0.0"), reports());
    }

    @Test
    public void timedOutLoadIsReportedOnceAndItsLateAdAtTheNextFetch() throws Exception {
        // A 100 ms timeout and a 300 ms sleep make the load overrun it, so idling the looper
        // delivers the timeout report.
        PokktManager.setCachingTimeOutDuration(100);
        HostExample.init(activity, appLovin, network, "user");
        AdConfig home = new AdConfig("home", true);
        appLovin.fetchAd(network, home);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        String timedOut = "onAdCachingFailed AppLovin home rewarded Time Out In Fetching Video";
        assertEquals(List.of(timedOut), reports());

        // The late ad is reported by the next fetch itself, with no new load.
        appLovin.fetchAd(network, home);
        // checkAdAvailable confirms the late ad is now held as cached for home.
        appLovin.checkAdAvailable(home);

        assertEquals(List.of(timedOut,
                "onAdCachingCompleted AppLovin home rewarded reward=5.0",
                "onAdAvailabilityStatus AppLovin home rewarded true"), reports());
    }

    @Test
    public void secondFetchWhileLoadingLeavesNoTimeoutBehind() throws Exception {
        // A 500 ms timeout and a 900 ms sleep give the first fetch's timer time to fire, if it
        // were still armed.
        PokktManager.setCachingTimeOutDuration(500);
        HostExample.init(activity, appLovin, network, "user");
        AdConfig home = new AdConfig("home", true);
        appLovin.fetchAd(network, home);
        // A second fetch for the same screen while the first is still loading: each reports
        // caching completed, and no timeout report follows.
        appLovin.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        Thread.sleep(900);
        appLovin.checkAdAvailable(home);

        String cached = "onAdCachingCompleted AppLovin home rewarded reward=5.0";
        assertEquals(List.of(cached, cached, "onAdAvailabilityStatus AppLovin home rewarded true"), reports());
    }
}
