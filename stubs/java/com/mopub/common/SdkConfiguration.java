// Stand-in for the MoPub ad SDK (not the real SDK): only what the app calls, no network.
package com.mopub.common;

/** Stand-in SDK settings: the ad unit used to initialise and the legitimate-interest flag. */
public class SdkConfiguration {

    public final String adUnitId;
    public final boolean legitimateInterestAllowed;

    SdkConfiguration(String adUnitId, boolean legitimateInterestAllowed) {
        this.adUnitId = adUnitId;
        this.legitimateInterestAllowed = legitimateInterestAllowed;
    }

    /** Builds a configuration for one ad unit. */
    public static class Builder {
        private final String adUnitId;
        private boolean legitimateInterestAllowed;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            this.legitimateInterestAllowed = allowed;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, legitimateInterestAllowed);
        }
    }
}
