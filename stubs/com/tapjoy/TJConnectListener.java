// Stand-in for Tapjoy's TJConnectListener: how a connect ends.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
