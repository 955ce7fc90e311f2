// Stand-in for the MoPub ad SDK (not the real SDK): only what the app calls, no network.
package com.mopub.common;

import android.content.Context;

/** Stand-in SDK entry point: initialising completes at once and calls the listener. */
public class MoPub {

    private static boolean initialized;

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        initialized = true;
        if (sdkInitializationListener != null) {
            sdkInitializationListener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
