/*
 * Tests the Facebook adapter, registered as FB, via HostExample: an interstitial cycle, immediate
 * failures for rewarded requests and for showing an uncached interstitial, and a single timeout
 * report. The @After method restores the static caching timeout.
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
public class FacebookNetworkTest {

    /**
     * The custom data holds a comma-separated TestDeviceId value.
     */
    private final Network network = HostExample.network("FB", "TestDeviceId", "devA,devB");
    private final FacebookNetwork facebook = new FacebookNetwork();

    @After
    public void resetTimeout() {
        PokktManager.setCachingTimeOutDuration(30000);
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        Activity activity = HostExample.activity();
        HostExample.init(activity, facebook, network, "user");
        HostExample.play(activity, facebook, network, new AdConfig("home", false));

        assertEquals(List.of(
                "onAdCachingCompleted FB home interstitial reward=0.0",
                "onAdAvailabilityStatus FB home interstitial true",
                "onAdDisplayed FB home interstitial",
                "onAdClosed FB home interstitial"), reports());
    }

    @Test
    public void rewardedAndUncachedRequestsFailAtOnce() throws Exception {
        HostExample.init(HostExample.activity(), facebook, network, "user");
        AdConfig rewarded = new AdConfig("home", true);
        AdConfig interstitial = new AdConfig("home", false);
        // Rewarded is refused: the fetch fails with Invalid Request !, and a rewarded show fails
        // with Show Ad failed, both through onAdCachingFailed.
        facebook.fetchAd(network, rewarded);
        facebook.showAd(network, rewarded, false);
        // Nothing is cached for home: with the third argument true the show reports only
        // onAdClosed, and with false it reports Show Ad failed.
        facebook.showAd(network, interstitial, true);
        facebook.showAd(network, interstitial, false);

        assertEquals(List.of(
                "onAdCachingFailed FB home rewarded Invalid Request !",
                "onAdCachingFailed FB home rewarded Show Ad failed",
                "onAdClosed FB home interstitial",
                "onAdCachingFailed FB home interstitial Show Ad failed"), reports());
    }

    @Test
    public void loadNotAnsweredInTimeReportsTimeoutOnce() throws Exception {
        // A 100 ms timeout against a 300 ms sleep; idling the looper delivers exactly one timeout
        // report.
        PokktManager.setCachingTimeOutDuration(100);
        HostExample.init(HostExample.activity(), facebook, network, "user");
        facebook.fetchAd(network, new AdConfig("home", false));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("onAdCachingFailed FB home interstitial Time Out In Fetching Ad"), reports());
    }
}
