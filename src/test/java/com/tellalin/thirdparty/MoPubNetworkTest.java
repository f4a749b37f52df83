/*
 * Checks the MoPub adapter through HostExample: a rewarded and an interstitial ad for screen home,
 * each with its full ordered report. Two further cases use a short caching timeout so a fetch
 * fails before the load arrives, and they check what happens to that late load. Each test gets a
 * fresh activity and adapter. The caching timeout is a static in PokktManager, so it is reset
 * after every test.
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
public class MoPubNetworkTest {

    private final Activity activity = HostExample.activity();
    /**
     * screens_mapping_data maps screen home to network screen U1; screen shop has no entry.
     */
    private final Network network = HostExample.network("MoPub",
            "screens_mapping_data", "{\"home\":{\"network_screen\":\"U1\"}}");
    private final MoPubNetwork moPub = new MoPubNetwork();

    @After
    public void resetTimeout() {
        // 30000 is the static's starting value; without this reset, the 100 ms set by the timeout
        // tests could carry into later tests that run in the same class loader.
        PokktManager.setCachingTimeOutDuration(30000);
    }

    @Test
    public void rewardedIsCachedShownAndGratified() throws Exception {
        HostExample.init(activity, moPub, network, "user");
        HostExample.play(activity, moPub, network, new AdConfig("home", true));

        // The expected caching report carries reward=0.0, the same as for interstitials, while
        // gratification reports 10.0.
        assertEquals(List.of(
                "onAdCachingCompleted MoPub home rewarded reward=0.0",
                "onAdAvailabilityStatus MoPub home rewarded true",
                "onAdDisplayed MoPub home rewarded",
                "onRewardedAdCompleted MoPub home rewarded",
                "onRewardedAdGratified MoPub home rewarded reward=10.0",
                "onAdClosed MoPub home rewarded"), reports());
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        HostExample.init(activity, moPub, network, "user");
        HostExample.play(activity, moPub, network, new AdConfig("home", false));

        assertEquals(List.of(
                "onAdCachingCompleted MoPub home interstitial reward=0.0",
                "onAdAvailabilityStatus MoPub home interstitial true",
                "onAdDisplayed MoPub home interstitial",
                "onAdClosed MoPub home interstitial"), reports());
    }

    @Test
    public void lateRewardedLoadFailsOnceAndIsCachedAtTheNextFetch() throws Exception {
        // With a 100 ms timeout and a 500 ms real-time sleep before the looper runs, the timeout
        // passes before the load's callback can be delivered.
        PokktManager.setCachingTimeOutDuration(100);
        AdConfig config = new AdConfig("home", true);
        HostExample.init(activity, moPub, network, "user");

        moPub.fetchAd(network, config);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onAdCachingFailed MoPub home rewarded Ad Caching Failed"), reports());

        // The second fetch is expected to report completion, followed by a full show, with no
        // second failure.
        HostExample.play(activity, moPub, network, config);
        assertEquals(List.of(
                "onAdCachingFailed MoPub home rewarded Ad Caching Failed",
                "onAdCachingCompleted MoPub home rewarded reward=0.0",
                "onAdAvailabilityStatus MoPub home rewarded true",
                "onAdDisplayed MoPub home rewarded",
                "onRewardedAdCompleted MoPub home rewarded",
                "onRewardedAdGratified MoPub home rewarded reward=10.0",
                "onAdClosed MoPub home rewarded"), reports());
    }

    /**
     * The load that arrives too late for home must not count as a cached ad for shop; shop's own
     * fetch must report its own completion.
     */
    @Test
    public void lateRewardedLoadIsNotCachedForAnotherAdUnit() throws Exception {
        PokktManager.setCachingTimeOutDuration(100);
        AdConfig shop = new AdConfig("shop", true);
        HostExample.init(activity, moPub, network, "user");
        moPub.fetchAd(network, new AdConfig("home", true));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        moPub.fetchAd(network, shop);
        ShadowLooper.idleMainLooper();
        moPub.checkAdAvailable(shop);
        assertEquals(List.of(
                "onAdCachingFailed MoPub home rewarded Ad Caching Failed",
                "onAdCachingCompleted MoPub shop rewarded reward=0.0",
                "onAdAvailabilityStatus MoPub shop rewarded true"), reports());
    }
}
