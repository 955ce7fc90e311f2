// Stand-in for the MoPub ad SDK (not the real SDK): only what the app calls, no network.
package com.mopub.common;

/** Called once the stand-in SDK is initialised. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
