// Stand-in for Chartboost's CBError: the reasons why an ad could not be cached or shown.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * Four reasons only; Chartboost's enum has more.
     */
    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        INVALID_LOCATION,
        NO_AD_CACHED,
        NO_HOST_ACTIVITY
    }
}
