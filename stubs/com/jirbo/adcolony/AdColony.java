// Stand-in for AdColony's AdColony: configures the zones and loads one ad for each, plays the ads
// in turn on the main looper, holding them while paused, and cancels the one playing.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {

    private static final Map<String, Integer> views = new HashMap<>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    private static final List<Runnable> held = new ArrayList<>();
    private static Activity activity;
    private static boolean paused;
    private static AdColonyAd playing;

    /** Starts a session afresh: the zones, listeners and ad of an earlier one are dropped. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        paused = false;
        playing = null;
        held.clear();
        views.clear();
        v4vcListeners.clear();
        availabilityListeners.clear();
        // Every non-empty zone gets one ad here, with no network request and no check of the app
        // id.
        for (String zoneId : zoneIds) {
            if (!zoneId.isEmpty()) {
                views.put(zoneId, 0);
                load(zoneId);
            }
        }
    }

    private static void load(String zoneId) {
        post(() -> {
            if (views.containsKey(zoneId)) {
                views.put(zoneId, 1);
                for (AdColonyAdAvailabilityListener listener : new ArrayList<>(availabilityListeners)) {
                    listener.onAdColonyAdAvailabilityChange(true, zoneId);
                }
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    /**
     * Only "active" or "unknown" come back here, while AdColony also reports states such as
     * loading and off.
     */
    public static String statusForZone(String zoneId) {
        return isConfigured(zoneId) ? "active" : "unknown";
    }

    public static boolean isTablet() {
        return activity != null && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
        paused = false;
        release();
    }

    public static void cancelVideo() {
        if (playing != null) {
            playing.canceled = true;
            release();
        }
    }

    static boolean isConfigured(String zoneId) {
        return views.containsKey(zoneId);
    }

    static int viewsLeft(String zoneId) {
        return views.getOrDefault(zoneId, 0);
    }

    static void play(AdColonyAd ad, String zoneId) {
        views.put(zoneId, 0);
        playing = ad;
    }

    static void finished(AdColonyAd ad) {
        if (playing == ad) {
            playing = null;
        }
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : new ArrayList<>(v4vcListeners)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }

    /** Posts one step of an ad; while paused it waits for resume, unless the ad was canceled. */
    static void step(AdColonyAd ad, Runnable step) {
        post(() -> {
            if (paused && !ad.canceled) {
                held.add(() -> step(ad, step));
            } else {
                step.run();
            }
        });
    }

    private static void release() {
        List<Runnable> steps = new ArrayList<>(held);
        held.clear();
        steps.forEach(Runnable::run);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
