package com.aldetia.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkHelper {

    /**
     * Never returns null; false when there is no active network or it is not fully connected.
     */
    public static Boolean isActiveNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

// Pass your Context as arg to get the Active Network Type information.
//
// String giving active Network type information, "UNKNOWN_NETWORK_TYPE" if the type is unknown
// or "ERROR" if there is no active network or an error occurs
//
// E.g. "WIFI"
    public static String getActiveNetworkType(Context context) {
        String strConnectionStatus = "ERROR";

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();

            // Thrown only to reach the catch below, which leaves the result as ERROR.
            if (netinfo == null) {
                throw new Exception("ERROR : NO ACTIVE NETWORK");
            }

            switch (netinfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    strConnectionStatus = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile networks report a generation label such as 3G instead of a fixed type
                    // name.
                    strConnectionStatus = getTelephonyNetworkSubType(context);
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    strConnectionStatus = "WIMAX";
                    break;
                default:
                    strConnectionStatus = "UNKNOWN_NETWORK_TYPE";
            }
        }
        catch (Exception e) {}
        return strConnectionStatus;
    }

//------------------------------------------------------------
// Get Telephony Subtype.
public static String getTelephonyNetworkSubType(Context context) {
    String strTelephonyNetworkSubType = "XG";
    /*
    * Cellular network types are grouped into 2G/3G/4G.
    * Returns XG if the type is unknown, unexpected or cannot be read.
    *
    * Note cases are grouped based on their returns
    */
    try {
        // Any exception while reading the type, including a missing service, leaves XG in place.
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strTelephonyNetworkSubType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strTelephonyNetworkSubType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strTelephonyNetworkSubType = "4G";
                break;
            // UNKNOWN is listed for clarity only, since the default branch already yields XG.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                strTelephonyNetworkSubType = "XG";
        }
    }
    catch (Exception e) {}
    return strTelephonyNetworkSubType;
}
}
