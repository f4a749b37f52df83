/*
 * Tests the Fyber adapter via HostExample and FyberActivity: showAd starts FyberActivity, which
 * starts the ad for a result and turns that result into skipped, completed, gratified and closed
 * reports. The gratified reward comes from the static VirtualCurrencyRequester delta rather than
 * the amount in the custom data, and one slot serves a single screen until its ad closes. Late or
 * post-close caching must survive timeouts, Activity recreation and FyberActivity's destruction.
 * The @After method restores the static coin delta and caching timeout.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.model.Network;
import com.fyber.Fyber;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FyberNetworkTest {

    private final Activity activity = HostExample.activity();
    /**
     * Custom data with the app key, a security_token and amount, whose value 5 is the reward
     * reported at caching.
     */
    private final Network network = HostExample.network("Fyber", "AppKey", "app1", "security_token", "tok", "amount", "5");
    private final FyberNetwork fyber = new FyberNetwork();

    @After
    public void resetSettings() {
        VirtualCurrencyRequester.setDeltaOfCoins(10);
        PokktManager.setCachingTimeOutDuration(30000);
    }

    @Test
    public void rewardedIsCachedShownAndGratifiedWithTheCurrencyDelta() throws Exception {
        // The delta of 12 becomes the gratified reward, while caching still reports the amount of
        // 5.
        VirtualCurrencyRequester.setDeltaOfCoins(12);
        HostExample.init(activity, fyber, network, "user");
        Fyber.Settings settings = Fyber.getSettings();
        // After init, Fyber is set to notify on completion but not on reward.
        assertEquals(Arrays.asList(false, true),
                Arrays.asList(settings.getNotifyUserOnReward(), settings.getNotifyUserOnCompletion()));

        HostExample.play(activity, fyber, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Fyber home rewarded reward=5.0",
                "onAdAvailabilityStatus Fyber home rewarded true",
                "onRewardedAdGratified Fyber home rewarded reward=12.0",
                "onRewardedAdCompleted Fyber home rewarded",
                "onAdClosed Fyber home rewarded"), reports());
    }

    @Test
    public void currencyErrorGrantsNothingAndClosesOnce() throws Exception {
        // An empty security_token makes the currency step fail, so the show completes and closes
        // with no gratified report.
        Network noToken = HostExample.network("Fyber", "AppKey", "app1", "security_token", "", "amount", "5");
        HostExample.init(activity, fyber, noToken, "user");
        HostExample.play(activity, fyber, noToken, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Fyber home rewarded reward=5.0",
                "onAdAvailabilityStatus Fyber home rewarded true",
                "onRewardedAdCompleted Fyber home rewarded",
                "onAdClosed Fyber home rewarded"), reports());
    }

    @Test
    public void slotHoldsOneScreenUntilItsAdCloses() throws Exception {
        AdConfig home = new AdConfig("home", false);
        AdConfig shop = new AdConfig("shop", false);
        HostExample.init(activity, fyber, network, "user");

        fyber.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        // shop fails while home holds the slot.
        fyber.fetchAd(network, shop);
        // play fetches home again, which reports completed a second time, then shows it; even an
        // interstitial reports rewarded-completed before closing.
        HostExample.play(activity, fyber, network, home);
        // With home's ad closed, shop can now be cached.
        fyber.fetchAd(network, shop);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(
                "onAdCachingCompleted Fyber home interstitial reward=0.0",
                "onAdCachingFailed Fyber shop interstitial Ad Caching Failed",
                "onAdCachingCompleted Fyber home interstitial reward=0.0",
                "onAdAvailabilityStatus Fyber home interstitial true",
                "onRewardedAdCompleted Fyber home interstitial",
                "onAdClosed Fyber home interstitial",
                "onAdCachingCompleted Fyber shop interstitial reward=0.0"), reports());
    }

    @Test
    public void abortedResultReportsSkippedAndCancelledOnlyTheClose() throws Exception {
        HostExample.init(activity, fyber, network, "user");

        // A result of CLOSE_ABORTED reports skipped and then closed; a cancelled result with no
        // data reports only closed.
        showWithResult(Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        showWithResult(Activity.RESULT_CANCELED, null);

        assertEquals(List.of(
                "onAdCachingCompleted Fyber home rewarded reward=5.0",
                "onRewardedAdSkipped Fyber home rewarded",
                "onAdClosed Fyber home rewarded",
                "onAdCachingCompleted Fyber home rewarded reward=5.0",
                "onAdClosed Fyber home rewarded"), reports());
    }

    @Test
    public void adArrivingAfterTheTimeoutIsShownAfterTheNextFetch() throws Exception {
        // The load overruns 100 ms and the timeout is reported; the ad arriving later is then
        // reported as cached by play's fetch and shown.
        PokktManager.setCachingTimeOutDuration(100);
        HostExample.init(activity, fyber, network, "user");
        AdConfig home = new AdConfig("home", false);
        fyber.fetchAd(network, home);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        HostExample.play(activity, fyber, network, home);

        assertEquals(List.of(
                "onAdCachingFailed Fyber home interstitial Time Out In Fetching Ad",
                "onAdCachingCompleted Fyber home interstitial reward=0.0",
                "onAdAvailabilityStatus Fyber home interstitial true",
                "onRewardedAdCompleted Fyber home interstitial",
                "onAdClosed Fyber home interstitial"), reports());
    }

    @Test
    public void recreatedActivityWaitsForTheRunningAdAndClosesOnce() throws Exception {
        HostExample.init(activity, fyber, network, "user");
        AdConfig home = new AdConfig("home", true);
        fyber.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        fyber.showAd(network, home, true);
        // FyberActivity is built from the Intent that showAd started from the init Activity, and
        // it in turn starts the ad for a result.
        ActivityController<FyberActivity> host = Robolectric.buildActivity(FyberActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        Intent ad = shadowOf(host.get()).getNextStartedActivityForResult().intent;

        // Recreating FyberActivity while the ad runs must neither close early nor report twice;
        // the result reaches the new instance and yields one completion and one close.
        host.recreate();
        shadowOf(host.get()).receiveResult(ad, Activity.RESULT_OK,
                new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));

        assertEquals(List.of(
                "onAdCachingCompleted Fyber home rewarded reward=5.0",
                "onRewardedAdCompleted Fyber home rewarded",
                "onAdClosed Fyber home rewarded"), reports());
    }

    @Test
    public void adCachedAfterTheCloseOutlivesTheFinishedActivity() throws Exception {
        HostExample.init(activity, fyber, network, "user");
        AdConfig home = new AdConfig("home", false);
        fyber.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        fyber.showAd(network, home, true);
        ActivityController<FyberActivity> host = Robolectric.buildActivity(FyberActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        Intent ad = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        shadowOf(host.get()).receiveResult(ad, Activity.RESULT_OK, new Intent());
        // This fetch caches a new ad while FyberActivity is still alive; destroying FyberActivity
        // afterwards must not drop that ad, so availability stays true.
        fyber.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        host.pause().stop().destroy();
        fyber.checkAdAvailable(home);

        List<String> reports = reports();
        assertEquals("onAdAvailabilityStatus Fyber home interstitial true", reports.get(reports.size() - 1));
    }

    /** Fetches and shows a rewarded ad, handing FyberActivity the given result of the ad. */
    private void showWithResult(int resultCode, Intent result) throws Exception {
        AdConfig home = new AdConfig("home", true);
        fyber.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        fyber.showAd(network, home, true);
        // The Intent showAd started from the test Activity, used to launch FyberActivity as the
        // platform would.
        Intent started = shadowOf(activity).getNextStartedActivity();
        FyberActivity host = Robolectric.buildActivity(FyberActivity.class, started).setup().get();
        Intent ad = shadowOf(host).getNextStartedActivityForResult().intent;
        // receiveResult hands the ad's result to FyberActivity as if the ad Activity had finished
        // with it.
        shadowOf(host).receiveResult(ad, resultCode, result);
    }
}
