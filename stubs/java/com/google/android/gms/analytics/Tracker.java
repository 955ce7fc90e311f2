// Stand-in for the Google Analytics SDK (not the real SDK): only what the app calls, no network.
package com.google.android.gms.analytics;

/** Stand-in tracker for one tracking id. */
public class Tracker {

    public final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
