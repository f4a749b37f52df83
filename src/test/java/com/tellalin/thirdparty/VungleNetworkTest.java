/*
 * Checks the Vungle adapter: the full rewarded flow, interstitial requests failing for their own
 * screen, and one rewarded screen holding the slot until its ad is closed. Each test starts with
 * the adapter already initialised. Afterwards the adapter is removed from
 * VunglePub.getInstance()'s listeners, so a later test's events do not also reach this test's
 * adapter.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.model.Network;
import com.vungle.publisher.VunglePub;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VungleNetworkTest {

    private final Activity activity = HostExample.activity();
    private final Network network = HostExample.network("Vungle", "appId", "app");
    private final VungleNetwork vungle = new VungleNetwork();
    private final AdConfig home = new AdConfig("home", true);

    @Before
    public void setUp() throws Exception {
        HostExample.init(activity, vungle, network, "user");
    }

    @After
    public void tearDown() {
        VunglePub.getInstance().removeEventListeners(vungle);
    }

    @Test
    public void rewardedIsCachedShownGratifiedAndClosed() throws Exception {
        HostExample.play(activity, vungle, network, home);

        // Without rewardAmount, both caching and gratification are expected as reward=0.0.
        assertEquals(List.of(
                "onAdCachingCompleted Vungle home rewarded reward=0.0",
                "onAdAvailabilityStatus Vungle home rewarded true",
                "onAdDisplayed Vungle home rewarded",
                "onRewardedAdCompleted Vungle home rewarded",
                "onRewardedAdGratified Vungle home rewarded reward=0.0",
                "onAdClosed Vungle home rewarded"), reports());
    }

    @Test
    public void interstitialsFailForTheirOwnScreen() throws Exception {
        AdConfig shop = new AdConfig("shop", false);
        vungle.fetchAd(network, home);
        vungle.fetchAd(network, shop);
        // The shop interstitial fails at fetch with "Invalid Network !". Its show with isCached
        // false reports a second caching failure rather than a display, while home's cached ad is
        // left alone.
        vungle.showAd(network, shop, false);

        assertEquals(List.of(
                "onAdCachingCompleted Vungle home rewarded reward=0.0",
                "onAdCachingFailed Vungle shop interstitial Invalid Network !",
                "onAdCachingFailed Vungle shop interstitial Ad Not Available !"), reports());
    }

    @Test
    public void oneScreenHoldsTheSlotUntilClosed() throws Exception {
        AdConfig shop = new AdConfig("shop", true);
        vungle.fetchAd(network, home);
        vungle.fetchAd(network, shop);
        vungle.showAd(network, home, true);
        ShadowLooper.idleMainLooper();
        // This fetch comes after the idle that closes home, so it is expected to succeed where the
        // earlier shop fetch reported "Cache Ad Failed !".
        vungle.fetchAd(network, shop);

        assertEquals(List.of(
                "onAdCachingCompleted Vungle home rewarded reward=0.0",
                "onAdCachingFailed Vungle shop rewarded Cache Ad Failed !",
                "onAdDisplayed Vungle home rewarded",
                "onRewardedAdCompleted Vungle home rewarded",
                "onRewardedAdGratified Vungle home rewarded reward=0.0",
                "onAdClosed Vungle home rewarded",
                "onAdCachingCompleted Vungle shop rewarded reward=0.0"), reports());
    }
}
