// Stand-in for Tapjoy's TJPlacement: requests content for a named placement and shows it once,
// each answer posted to the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * This does not check whether Tapjoy.connect succeeded, while Tapjoy fails a placement's
     * request until it is connected.
     */
    public void requestContent() {
        Handler handler = new Handler(Looper.getMainLooper());
        if (name == null || name.isEmpty()) {
            handler.post(() -> listener.onRequestFailure(this, new TJError("No placement name")));
            return;
        }
        handler.post(() -> {
            contentAvailable = true;
            listener.onRequestSuccess(this);
        });
        handler.post(() -> {
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentAvailable || !contentReady) {
            return;
        }
        contentAvailable = false;
        contentReady = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onContentShow(this));
        Tapjoy.playVideo(handler);
        handler.post(() -> listener.onContentDismiss(this));
    }
}
