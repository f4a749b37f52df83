// Stand-in for Tapjoy's TJVideoListener: the app-wide video events.
package com.tapjoy;

public interface TJVideoListener {

    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
