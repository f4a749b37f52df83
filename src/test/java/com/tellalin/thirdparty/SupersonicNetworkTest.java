/*
 * Checks the Supersonic adapter on the host's side. Rewarded and interstitial ads run their full
 * flow through HostExample. Each kind of ad serves only one screen at a time until the shown ad is
 * closed. Recreating the host activity must update the activity held by the SDK's factory instance
 * and by the adapter. Every test initialises through the local helper, so the network name in
 * every report is "Supersonic".
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.model.Network;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SupersonicNetworkTest {

    private final Activity activity = HostExample.activity();
    private final SupersonicNetwork supersonic = new SupersonicNetwork();

    /** Initialises the adapter and lets the SDK answer its init with an ad of each kind. */
    private Network init(String... data) throws Exception {
        Network network = HostExample.network("Supersonic", data);
        HostExample.init(activity, supersonic, network, "user");
        return network;
    }

    @Test
    public void rewardedIsCachedShownCompletedGratifiedAndClosed() throws Exception {
        // rewardAmount 5 appears as reward=5.0 at caching, while gratification is expected to
        // report 10.0 regardless.
        Network network = init("appKey", "key", "rewardAmount", "5");
        HostExample.play(activity, supersonic, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Supersonic home rewarded reward=5.0",
                "onAdAvailabilityStatus Supersonic home rewarded true",
                "onAdDisplayed Supersonic home rewarded",
                "onRewardedAdCompleted Supersonic home rewarded",
                "onRewardedAdGratified Supersonic home rewarded reward=10.0",
                "onAdClosed Supersonic home rewarded"), reports());
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        // Without rewardAmount, the interstitial's caching report carries reward=0.0.
        Network network = init("appKey", "key");
        HostExample.play(activity, supersonic, network, new AdConfig("home", false));

        assertEquals(List.of(
                "onAdCachingCompleted Supersonic home interstitial reward=0.0",
                "onAdAvailabilityStatus Supersonic home interstitial true",
                "onAdDisplayed Supersonic home interstitial",
                "onAdClosed Supersonic home interstitial"), reports());
    }

    @Test
    public void eachSlotHoldsOneScreenUntilClosed() throws Exception {
        Network network = init("appKey", "key");
        // The same steps run for interstitials, then for rewarded ads: fetch home, fetch shop
        // while home holds the slot, show home and idle so it closes, then fetch shop again.
        for (boolean rewarded : new boolean[] {false, true}) {
            AdConfig home = new AdConfig("home", rewarded);
            AdConfig shop = new AdConfig("shop", rewarded);
            supersonic.fetchAd(network, home);
            supersonic.fetchAd(network, shop);
            supersonic.showAd(network, home, true);
            ShadowLooper.idleMainLooper();
            supersonic.fetchAd(network, shop);
        }

        // In each round, shop fails while home holds the slot and succeeds only after home's
        // onAdClosed. No availability lines appear because checkAdAvailable is never called.
        assertEquals(List.of(
                "onAdCachingCompleted Supersonic home interstitial reward=0.0",
                "onAdCachingFailed Supersonic shop interstitial Ad Caching Failed !",
                "onAdDisplayed Supersonic home interstitial",
                "onAdClosed Supersonic home interstitial",
                "onAdCachingCompleted Supersonic shop interstitial reward=0.0",
                "onAdCachingCompleted Supersonic home rewarded reward=0.0",
                "onAdCachingFailed Supersonic shop rewarded Ad Caching Failed !",
                "onAdDisplayed Supersonic home rewarded",
                "onRewardedAdCompleted Supersonic home rewarded",
                "onRewardedAdGratified Supersonic home rewarded reward=10.0",
                "onAdClosed Supersonic home rewarded",
                "onAdCachingCompleted Supersonic shop rewarded reward=0.0"), reports());
    }

    @Test
    public void recreatedActivityIsTheOneResumed() throws Exception {
        // The controller is kept so that recreate can be called; HostExample.activity returns only
        // the activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        HostExample.init(controller.get(), supersonic, HostExample.network("Supersonic", "appKey", "key"), "user");
        // recreate destroys the activity and builds a new one, and controller.get() then returns
        // the new instance.
        controller.recreate();

        // Both fields are read by name through reflection, so renaming "activity" or "context"
        // makes getField throw instead of failing the assertion.
        assertSame(controller.get(), ReflectionHelpers.getField(SupersonicFactory.getInstance(), "activity"));
        assertSame(controller.get(), ReflectionHelpers.getField(supersonic, "context"));
    }
}
