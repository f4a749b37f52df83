/*
 * Drives one adapter through the host SDK's calls inside Robolectric: registration and init, then
 * fetch, availability check and show. After each stage it idles the main looper, so callbacks the
 * SDK posted there run before the next call. The run test builds the adapter and its data from
 * system properties and prints what happened; the static helpers are shared by the per-network
 * tests. Results are read back from ShadowLog under the delegate's tag, so their order is the
 * order the delegate logged them. init must come before play, because it registers and initialises
 * the adapter.
 */
package com.tellalin.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host SDK's part for one adapter: mvn -B test -Dtest=HostExample -Dnetwork=AdMobNetwork
 * -Ddata='{}' -Dscreen=home -Drewarded=false -Duser=u1 [-Dtimeout=ms]. Prints what the delegate
 * reported, in order. The adapter tests drive adapters the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // An empty timeout property leaves the caching timeout as it stands; any other value must
        // parse as a long, or Long.parseLong throws and the test fails.
        String timeout = System.getProperty("timeout", "");
        if (!timeout.isEmpty()) {
            PokktManager.setCachingTimeOutDuration(Long.parseLong(timeout));
        }
        JSONObject json = new JSONObject(System.getProperty("data", "{}"));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        String className = System.getProperty("network", "AdMobNetwork");
        // The adapter is looked up by simple name inside com.tellalin.thirdparty and needs a
        // no-argument constructor; an unknown name throws ClassNotFoundException.
        AdNetwork adapter = (AdNetwork) Class.forName("com.tellalin.thirdparty." + className)
                .getDeclaredConstructor().newInstance();
        // The network name is the class name with every "Network" removed, so "AdMobNetwork" gives
        // "AdMob" and "Unity3DAdNetwork" gives "Unity3DAd".
        Network network = new Network(className.replace("Network", ""), data);
        AdConfig config = new AdConfig(System.getProperty("screen", "home"),
                Boolean.parseBoolean(System.getProperty("rewarded", "false")));
        Activity activity = activity();
        // An init failure prints only the exception's message and ends the run without any fetch.
        try {
            init(activity, adapter, network, System.getProperty("user", ""));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return;
        }
        play(activity, adapter, network, config);
        // Printed only after play returns, so the output includes every callback the looper ran.
        for (String line : reports()) {
            System.out.println(line);
        }
    }

    static Activity activity() {
        // setup() takes the activity through create, start and resume, so adapters receive a
        // resumed activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A network with its custom data given as key, value, key, value... */
    static Network network(String name, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time: a later duplicate key overwrites an earlier one, no
        // arguments give an empty map, and an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new Network(name, data);
    }

    /**
     * Registers the adapter under its network's name, initialises it with the activity, and lets
     * the main looper run, as an app does before its first fetch: SDKs answer their init there.
     */
    static void init(Activity activity, AdNetwork adapter, Network network, String user) throws Exception {
        PokktState.registerNetwork(network.getName(), adapter);
        adapter.initNetwork(activity, new PokktConfig(user), network);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fetches, checks and shows one ad, letting the main looper run after the fetch and the show.
     * An activity that the adapter starts (FyberActivity) is run as Android would run it: it is
     * created, the ad activity it asks for is run, and that one's result is handed back.
     */
    static void play(Activity activity, AdNetwork adapter, Network network, AdConfig config) throws Exception {
        // The looper is idled between the fetch and the check, so caching callbacks posted there
        // are reported before availability is asked.
        adapter.fetchAd(network, config);
        ShadowLooper.idleMainLooper();
        adapter.checkAdAvailable(config);
        adapter.showAd(network, config, true);
        ShadowLooper.idleMainLooper();
        // Only the first activity the adapter started is followed; if there is none, the show is
        // taken to have run without a new activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return;
        }
        ActivityController<? extends Activity> host = startActivity(started);
        // The started activity may in turn start one for a result; that one is run, and its result
        // code and intent are delivered back to the first.
        ShadowActivity.IntentForResult request = shadowOf(host.get()).getNextStartedActivityForResult();
        if (request != null) {
            Activity ad = startActivity(request.intent).get();
            ShadowLooper.idleMainLooper();
            shadowOf(host.get()).receiveResult(request.intent, shadowOf(ad).getResultCode(),
                    shadowOf(ad).getResultIntent());
        }
        // A last idle delivers callbacks posted while the started activities finished.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> startActivity(Intent intent) throws Exception {
        // The intent must name an explicit component, since its class name is what gets loaded and
        // built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Every line the host's delegate logged so far, in order. */
    static List<String> reports() {
        List<String> lines = new ArrayList<>();
        // Only messages logged under the delegate's tag are collected, so adapter or SDK logging
        // under other tags never appears in the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PokktCustomNetworkAdDelegate.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
