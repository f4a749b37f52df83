/*
 * Runs one interstitial through the AdMob adapter via HostExample, with a comma-separated
 * TestDeviceId value in the custom data. It expects caching with reward 0.0, availability true,
 * display and close, in that order.
 */
package com.tellalin.thirdparty;

import static com.tellalin.thirdparty.HostExample.reports;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.model.Network;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobNetworkTest {

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        Activity activity = HostExample.activity();
        Network network = HostExample.network("AdMob", "TestDeviceId", "devA,devB");
        AdMobNetwork adMob = new AdMobNetwork();

        HostExample.init(activity, adMob, network, "user");
        HostExample.play(activity, adMob, network, new AdConfig("home", false));

        // Interstitials carry no reward, hence reward=0.0 and no gratified or completed report.
        assertEquals(List.of(
                "onAdCachingCompleted AdMob home interstitial reward=0.0",
                "onAdAvailabilityStatus AdMob home interstitial true",
                "onAdDisplayed AdMob home interstitial",
                "onAdClosed AdMob home interstitial"), reports());
    }
}
