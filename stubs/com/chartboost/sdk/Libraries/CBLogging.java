// Stand-in for Chartboost's CBLogging: present so that an app can tell the SDK is there.
package com.chartboost.sdk.Libraries;

public class CBLogging {
}
