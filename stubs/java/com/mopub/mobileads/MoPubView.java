// Stand-in for the MoPub ad SDK (not the real SDK): only what the app calls, no network.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** Stand-in banner view: loadAd marks the banner loaded for its ad unit and shows a grey strip. */
public class MoPubView extends View {

    public String adUnitId;
    public boolean loaded;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        loaded = true;
        setBackgroundColor(0xFFBDBDBD);
        Log.d("MoPub", "Banner loaded: " + adUnitId);
    }
}
