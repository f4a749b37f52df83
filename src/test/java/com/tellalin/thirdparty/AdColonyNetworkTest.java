/*
 * Exercises the AdColony adapter through HostExample, asserting on the ordered callback report
 * lines it collects. The network's custom data supplies client options, the app id, the
 * comma-separated zone ids and a JSON screens mapping. A screen is served by its mapped zone or,
 * when unmapped, by a zone of the same name, and only configured zones can cache. Init needs an
 * Activity, only rewarded requests are served, and shows made while the init Activity's class is
 * paused wait until it resumes.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdColonyNetworkTest {

    public static class OtherActivity extends Activity {
    }

    /**
     * Builds the AdColony Network from key/value pairs: zones is the allZoneIds list and mapping
     * is the screens_mapping_data JSON.
     */
    private static Network network(String zones, String mapping) {
        return HostExample.network("AdColony", "clientOptions", "version=1.0,store:google", "appId", "app1",
                "allZoneIds", zones, "screens_mapping_data", mapping);
    }

    /**
     * Expected reports for one rewarded show of screen, in the adapter's order: displayed,
     * gratified with reward 10.0, completed, closed.
     */
    private static List<String> played(String screen) {
        String request = " AdColony " + screen + " rewarded";
        return List.of("onAdDisplayed" + request, "onRewardedAdGratified" + request + " reward=10.0",
                "onRewardedAdCompleted" + request, "onAdClosed" + request);
    }

    @Test
    public void rewardedIsCachedShownRewardedAndClosed() throws Exception {
        Activity activity = HostExample.activity();
        Network network = network("home", "{}");
        AdColonyNetwork adColony = new AdColonyNetwork();

        HostExample.init(activity, adColony, network, "user");
        HostExample.play(activity, adColony, network, new AdConfig("home", true));

        assertEquals(List.of(
                "onAdCachingCompleted AdColony home rewarded reward=10.0",
                "onAdAvailabilityStatus AdColony home rewarded true",
                "onAdDisplayed AdColony home rewarded",
                "onRewardedAdGratified AdColony home rewarded reward=10.0",
                "onRewardedAdCompleted AdColony home rewarded",
                "onAdClosed AdColony home rewarded"), reports());
    }

    @Test
    public void refusesAContextNotAnActivityAndAnInterstitialAtOnce() throws Exception {
        Network network = network("home", "{}");
        AdColonyNetwork adColony = new AdColonyNetwork();

        // The application context is refused with an exception before any SDK work.
        Exception refused = assertThrows(Exception.class, () -> adColony.initNetwork(
                RuntimeEnvironment.getApplication(), new PokktConfig("user"), network));
        assertEquals("AdColony Init Configurations Error!. AdColony Needs Activity context", refused.getMessage());

        HostExample.init(HostExample.activity(), adColony, network, "user");
        ShadowLooper.idleMainLooper();
        // After a valid init, an interstitial fetch fails at once with Invalid Request !, so only
        // rewarded ads are served.
        adColony.fetchAd(network, new AdConfig("home", false));
        assertEquals(List.of("onAdCachingFailed AdColony home interstitial Invalid Request !"), reports());
    }

    @Test
    public void screensMapToZonesOrUseTheirOwnNameAndOnlyConfiguredZonesCache() throws Exception {
        // home maps to zone z1, lobby is itself a zone, and shop has neither a mapping nor a zone
        // of its own.
        Network network = network("z1,lobby", "{\"home\":{\"network_screen\":\"z1\"}}");
        AdColonyNetwork adColony = new AdColonyNetwork();
        HostExample.init(HostExample.activity(), adColony, network, "user");

        for (String screen : new String[] {"home", "lobby", "shop"}) {
            adColony.fetchAd(network, new AdConfig(screen, true));
        }

        assertEquals(List.of(
                "onAdCachingCompleted AdColony home rewarded reward=10.0",
                "onAdCachingCompleted AdColony lobby rewarded reward=10.0",
                "onAdCachingFailed AdColony shop rewarded AdColony Ad is Not Active"), reports());
    }

    @Test
    public void onlyTheInitActivitysClassPausesAndResumesTheSdk() throws Exception {
        ActivityController<Activity> own = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        Network network = network("a,b", "{}");
        AdColonyNetwork adColony = new AdColonyNetwork();
        HostExample.init(own.get(), adColony, network, "user");
        ShadowLooper.idleMainLooper();

        // Pausing an Activity of another class does not hold back the show of a.
        other.pause();
        adColony.showAd(network, new AdConfig("a", true), true);
        ShadowLooper.idleMainLooper();
        assertEquals(played("a"), reports());

        // Pausing the Activity class given to init holds the show of b, and resuming the other
        // Activity is not enough to release it.
        own.pause();
        adColony.showAd(network, new AdConfig("b", true), true);
        other.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(played("a"), reports());

        // Resuming the init Activity's class lets the held show run, appending b's four reports
        // after a's.
        own.resume();
        ShadowLooper.idleMainLooper();
        List<String> both = new ArrayList<>(played("a"));
        both.addAll(played("b"));
        assertEquals(both, reports());
    }
}
