// Stand-in for Tapjoy's TJViewListener: the app-wide events of Tapjoy's full-screen views.
package com.tapjoy;

public interface TJViewListener {

    void onViewWillOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidOpen(int viewType);

    void onViewDidClose(int viewType);
}
