/*
 * Drives NetworkHelper through Robolectric's ConnectivityManager and TelephonyManager shadows.
 * activeNetwork sets or clears the active NetworkInfo, and mobileType sets the telephony network
 * type before reading the helper's label. Together they pin the connected check to the state of
 * the active network and the labels WIFI, 2G, 3G, 4G, XG and ERROR.
 */
package com.aldetia.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * A negative type stores null, meaning no active network. Otherwise the detailed state is
     * always CONNECTED and only state varies, so the CONNECTING case shows the result follows
     * state.
     */
    private void activeNetwork(int type, NetworkInfo.State state) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /**
     * Sets the telephony network type and returns the helper's label for it; callers first make
     * the active network a mobile one.
     */
    private String mobileType(int networkType) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(networkType);
        return NetworkHelper.getActiveNetworkType(context);
    }

    @Test
    public void connectedOnlyWhenTheActiveNetworkIsConnected() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(NetworkHelper.isActiveNetworkConnected(context));
        activeNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        assertFalse(NetworkHelper.isActiveNetworkConnected(context));
        activeNetwork(-1, null);
        assertFalse(NetworkHelper.isActiveNetworkConnected(context));
    }

    @Test
    public void typeIsWifiAMobileGenerationOrError() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals("WIFI", NetworkHelper.getActiveNetworkType(context));

        // READ_PHONE_STATE is granted before the mobile cases, which read the telephony network
        // type.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activeNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertEquals("2G", mobileType(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", mobileType(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("4G", mobileType(TelephonyManager.NETWORK_TYPE_LTE));
        // NR is expected to come back as XG.
        assertEquals("XG", mobileType(TelephonyManager.NETWORK_TYPE_NR));

        activeNetwork(-1, null);
        // Clearing the active network yields the ERROR label, not null.
        assertEquals("ERROR", NetworkHelper.getActiveNetworkType(context));
    }
}
