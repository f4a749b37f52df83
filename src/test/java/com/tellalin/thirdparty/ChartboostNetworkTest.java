/*
 * Tests the Chartboost adapter via HostExample: init checks on the custom data, rewarded and
 * interstitial cycles, the caching timeout, an Activity rotation between caching and showing, and
 * the static back-press hook. Timeout tests shorten the static PokktManager caching timeout, and
 * the @After method puts back 30000 so later tests are not affected.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.model.Network;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChartboostNetworkTest {

    private static Network chartboost() {
        // Custom data with the app id, the app signature and vc; the value 5 shows up as the
        // reward on rewarded caching reports.
        return HostExample.network("Chartboost", "appId", "app1", "appSignature", "sig1", "vc", "5");
    }

    @After
    public void resetTimeout() {
        PokktManager.setCachingTimeOutDuration(30000);
    }

    @Test
    public void loadNotAnsweredInTimeReportsTimeoutOnce() throws Exception {
        // A 100 ms timeout and a 300 ms sleep; the single expected report shows the timeout fires
        // once, with a message ending in a space.
        PokktManager.setCachingTimeOutDuration(100);
        ChartboostNetwork adapter = new ChartboostNetwork();
        Network network = chartboost();
        HostExample.init(HostExample.activity(), adapter, network, "user");
        adapter.fetchAd(network, new AdConfig("home", false));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("onAdCachingFailed Chartboost home interstitial Time Out In Fetching "), reports());
    }

    @Test
    public void secondFetchForTheScreenLeavesNoTimeoutBehind() throws Exception {
        PokktManager.setCachingTimeOutDuration(500);
        ChartboostNetwork adapter = new ChartboostNetwork();
        Network network = chartboost();
        HostExample.init(HostExample.activity(), adapter, network, "user");
        adapter.fetchAd(network, new AdConfig("level2", false));
        // A repeated fetch for level2 while the first is loading. Unlike AppLovin, only one
        // caching report is expected, and no timeout follows after the 900 ms sleep past the 500
        // ms limit.
        adapter.fetchAd(network, new AdConfig("level2", false));
        ShadowLooper.idleMainLooper();
        Thread.sleep(900);

        assertEquals(List.of("onAdCachingCompleted Chartboost level2 interstitial reward=0.0"), reports());
    }

    @Test
    public void adCachedBeforeARotationReportsAgainstTheNextFetch() throws Exception {
        // launcher is kept as a controller so the Activity given to init can be recreated between
        // caching and showing.
        ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class).setup();
        ChartboostNetwork adapter = new ChartboostNetwork();
        Network network = chartboost();
        AdConfig home = new AdConfig("level3", true);
        HostExample.init(launcher.get(), adapter, network, "user");
        adapter.fetchAd(network, home);
        ShadowLooper.idleMainLooper();
        // After recreate, launcher.get() is a new Activity instance; the show must still reach the
        // ad cached before the rotation and end with a close.
        launcher.recreate();
        HostExample.play(launcher.get(), adapter, network, home);

        assertEquals("onAdClosed Chartboost level3 rewarded", reports().get(reports().size() - 1));
    }

    @Test
    public void rewardedIsCachedShownAndGratified() throws Exception {
        Activity activity = HostExample.activity();
        Network network = chartboost();
        ChartboostNetwork adapter = new ChartboostNetwork();

        HostExample.init(activity, adapter, network, "user");
        HostExample.play(activity, adapter, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Chartboost home rewarded reward=5.0",
                "onAdAvailabilityStatus Chartboost home rewarded true",
                "onAdDisplayed Chartboost home rewarded",
                "onRewardedAdCompleted Chartboost home rewarded",
                "onRewardedAdGratified Chartboost home rewarded reward=10.0",
                "onAdClosed Chartboost home rewarded"), reports());
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        Activity activity = HostExample.activity();
        Network network = chartboost();
        ChartboostNetwork adapter = new ChartboostNetwork();

        HostExample.init(activity, adapter, network, "user");
        HostExample.play(activity, adapter, network, new AdConfig("level", false));

        assertEquals(List.of(
                "onAdCachingCompleted Chartboost level interstitial reward=0.0",
                "onAdAvailabilityStatus Chartboost level interstitial true",
                "onAdDisplayed Chartboost level interstitial",
                "onAdClosed Chartboost level interstitial"), reports());
    }

    @Test
    public void initRefusesCustomDataWithoutAppSignature() {
        // The custom data has appId but no appSignature, so init throws with the message below
        // instead of starting.
        Network network = HostExample.network("Chartboost", "appId", "app1");

        Exception e = assertThrows(Exception.class, () -> HostExample.init(
                HostExample.activity(), new ChartboostNetwork(), network, "user"));

        assertEquals("ChartBoostNetwork Init Configurations Error!", e.getMessage());
    }

    @Test
    public void backPressIsHandledOnlyWhileAdIsOnScreen() throws Exception {
        Activity activity = HostExample.activity();
        Network network = chartboost();
        ChartboostNetwork adapter = new ChartboostNetwork();
        AdConfig config = new AdConfig("back", true);
        HostExample.init(activity, adapter, network, "user");
        adapter.fetchAd(network, config);
        ShadowLooper.idleMainLooper();

        // Before any show, the back hook reports nothing handled.
        assertFalse(ChartboostNetwork.handleChartBoostBack());
        adapter.showAd(network, config, true);
        // runOneTask runs just one queued main-looper task, enough to put the ad on screen without
        // closing it, so the hook now returns true.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ChartboostNetwork.handleChartBoostBack());
        // Idling the rest of the queue closes the ad, after which the hook returns false again.
        ShadowLooper.idleMainLooper();
        assertFalse(ChartboostNetwork.handleChartBoostBack());

        // There is no availability report because checkAdAvailable is never called here, and this
        // rewarded show yields no completed or gratified report.
        assertEquals(List.of(
                "onAdCachingCompleted Chartboost back rewarded reward=5.0",
                "onAdDisplayed Chartboost back rewarded",
                "onAdClosed Chartboost back rewarded"), reports());
    }
}
