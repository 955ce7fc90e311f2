// Stand-in for the Google Analytics SDK (not the real SDK): only what the app calls, no network.
package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in analytics entry point: one instance per process, hands out trackers. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
