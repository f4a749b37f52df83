/*
 * Checks the Unity adapter: screen home maps to zone rewardedVideo with rewardAmount 5. An
 * unmapped interstitial screen is expected to be completed but not gratified. A second init must
 * change nothing. A screen named like the rewarded zone is gratified with 0.0 when no rewardAmount
 * is set. Fields are rebuilt for each test, so every test starts with a new adapter and activity.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.model.Network;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Unity3DAdNetworkTest {

    /**
     * rewardAmount 5 is expected both at caching and at gratification, as reward=5.0.
     */
    private final Network network = HostExample.network("Unity", "gameId", "g1", "rewardAmount", "5",
            "screens_mapping_data", "{\"home\":{\"network_screen\":\"rewardedVideo\"}}");
    private final Unity3DAdNetwork unity = new Unity3DAdNetwork();
    private final Activity activity = HostExample.activity();

    @Test
    public void rewardedIsCachedShownRewardedAndClosed() throws Exception {
        HostExample.init(activity, unity, network, "user");
        HostExample.play(activity, unity, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted Unity home rewarded reward=5.0",
                "onAdAvailabilityStatus Unity home rewarded true",
                "onAdDisplayed Unity home rewarded",
                "onRewardedAdCompleted Unity home rewarded",
                "onRewardedAdGratified Unity home rewarded reward=5.0",
                "onAdClosed Unity home rewarded"), reports());
    }

    @Test
    public void interstitialOnAZoneWithNoRewardIsShownAndClosed() throws Exception {
        Network plain = HostExample.network("Unity", "gameId", "g1");
        HostExample.init(activity, unity, plain, "user");
        // Screen video has no mapping. The interstitial is expected to report
        // onRewardedAdCompleted but no gratification.
        HostExample.play(activity, unity, plain, new AdConfig("video", false));

        assertEquals(List.of(
                "onAdCachingCompleted Unity video interstitial reward=0.0",
                "onAdAvailabilityStatus Unity video interstitial true",
                "onAdDisplayed Unity video interstitial",
                "onRewardedAdCompleted Unity video interstitial",
                "onAdClosed Unity video interstitial"), reports());
    }

    @Test
    public void secondInitChangesNothing() throws Exception {
        HostExample.init(activity, unity, network, "user");
        // The second init passes the application rather than the activity, another user, and a
        // network named "Other" with an empty gameId. The reports must still name "Unity" and
        // carry the first network's reward of 5.0.
        unity.initNetwork(activity.getApplication(), new PokktConfig("other"),
                HostExample.network("Other", "gameId", ""));
        ShadowLooper.idleMainLooper();
        AdConfig config = new AdConfig("home", true);
        // No idle between fetch and check, so both reports are expected directly from these calls.
        unity.fetchAd(network, config);
        unity.checkAdAvailable(config);

        assertEquals(List.of(
                "onAdCachingCompleted Unity home rewarded reward=5.0",
                "onAdAvailabilityStatus Unity home rewarded true"), reports());
    }

    @Test
    public void rewardedZoneWithNoRewardAmountIsGratifiedWithNone() throws Exception {
        Network plain = HostExample.network("Unity", "gameId", "g1");
        HostExample.init(activity, unity, plain, "user");
        // Only the fifth and sixth reports are checked, after caching, availability, display and
        // completion. The screen name equals the mapped zone, and with no rewardAmount the
        // gratification is expected as reward=0.0.
        HostExample.play(activity, unity, plain, new AdConfig("rewardedVideo", false));

        assertEquals(List.of(
                "onRewardedAdGratified Unity rewardedVideo interstitial reward=0.0",
                "onAdClosed Unity rewardedVideo interstitial"), reports().subList(4, 6));
    }
}
