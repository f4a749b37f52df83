/*
 * Checks the Tapjoy adapter: a full rewarded flow, and init refused without sdkKey. It also checks
 * that interstitials are refused at fetch and that a failed placement request is reported as a
 * caching failure. The last case shows the first of two fetched screens and checks that its
 * reports name that screen. Tapjoy.setEarnedPerVideo sets what the tests expect as the gratified
 * reward, apart from rewardAmount, which shows up at caching.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.model.Network;
import com.tapjoy.Tapjoy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TapJoyNetworkTest {

    @Test
    public void rewardedIsCachedShownGratifiedAndClosed() throws Exception {
        Activity activity = HostExample.activity();
        Network network = HostExample.network("Tapjoy", "sdkKey", "key", "rewardAmount", "5");
        TapJoyNetwork tapjoy = new TapJoyNetwork();
        // rewardAmount 5 gives reward=5.0 at caching, while the 7 set here is expected as
        // reward=7.0 at gratification.
        Tapjoy.setEarnedPerVideo(7);

        HostExample.init(activity, tapjoy, network, "user");
        HostExample.play(activity, tapjoy, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Tapjoy home rewarded reward=5.0",
                "onAdAvailabilityStatus Tapjoy home rewarded true",
                "onAdDisplayed Tapjoy home rewarded",
                "onRewardedAdCompleted Tapjoy home rewarded",
                "onRewardedAdGratified Tapjoy home rewarded reward=7.0",
                "onAdClosed Tapjoy home rewarded"), reports());
    }

    @Test
    public void refusesInitWithoutSdkKeyAndInterstitials() throws Exception {
        Activity activity = HostExample.activity();
        Network noKey = HostExample.network("Tapjoy", "rewardAmount", "5");
        // assertThrows(Exception.class) accepts any exception type, so this only checks that init
        // without sdkKey fails somehow.
        assertThrows(Exception.class, () -> HostExample.init(activity, new TapJoyNetwork(), noKey, "u"));

        Network network = HostExample.network("Tapjoy", "sdkKey", "key");
        TapJoyNetwork tapjoy = new TapJoyNetwork();
        HostExample.init(activity, tapjoy, network, "user");
        // No looper idle follows, so the interstitial refusal is expected to be reported straight
        // from fetchAd.
        tapjoy.fetchAd(network, new AdConfig("home", false));

        assertEquals(List.of("onAdCachingFailed Tapjoy home interstitial Invalid Request"), reports());
    }

    @Test
    public void failedRequestIsACachingFailure() throws Exception {
        Network network = HostExample.network("Tapjoy", "sdkKey", "key");
        TapJoyNetwork tapjoy = new TapJoyNetwork();
        HostExample.init(HostExample.activity(), tapjoy, network, "user");
        // An empty screen name leaves two spaces in the expected report, where the screen would
        // stand.
        tapjoy.fetchAd(network, new AdConfig("", true));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("onAdCachingFailed Tapjoy  rewarded No placement name"), reports());
    }

    @Test
    public void showOfTheFirstOfTwoFetchedScreensReportsAgainstIt() throws Exception {
        Network network = HostExample.network("Tapjoy", "sdkKey", "key");
        TapJoyNetwork tapjoy = new TapJoyNetwork();
        Tapjoy.setEarnedPerVideo(7);
        HostExample.init(HostExample.activity(), tapjoy, network, "user");
        AdConfig home = new AdConfig("home", true);
        AdConfig shop = new AdConfig("shop", true);
        tapjoy.fetchAd(network, home);
        tapjoy.fetchAd(network, shop);
        ShadowLooper.idleMainLooper();
        tapjoy.showAd(network, home, true);
        ShadowLooper.idleMainLooper();
        tapjoy.checkAdAvailable(shop);

        // subList(2, 7) skips the two caching lines from the two fetches and checks the next five;
        // fewer than seven reports makes subList throw.
        assertEquals(List.of(
                "onAdDisplayed Tapjoy home rewarded",
                "onRewardedAdCompleted Tapjoy home rewarded",
                "onRewardedAdGratified Tapjoy home rewarded reward=7.0",
                "onAdClosed Tapjoy home rewarded",
                "onAdAvailabilityStatus Tapjoy shop rewarded true"), reports().subList(2, 7));
    }
}
