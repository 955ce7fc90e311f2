// Stand-in for the MoPub ad SDK (not the real SDK): only what the app calls, no network.
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

/** Stand-in interstitial: ready once loaded; show uses up the loaded ad. */
public class MoPubInterstitial {

    public final String adUnitId;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        Log.d("MoPub", "Interstitial shown: " + adUnitId);
        return true;
    }
}
