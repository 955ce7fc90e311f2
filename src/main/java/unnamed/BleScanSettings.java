package unnamed;

/**
 * Scan settings of the compat scanner: the platform's ScanSettings plus the options the compat
 * scanner applies when the hardware lacks a feature. CompatScanner turns them into ScanSettings.
 */
public class BleScanSettings {
    public final int scanMode;
    public final int callbackType;
    public final long reportDelayMillis;
    public final int matchMode;
    public final int numOfMatchesPerFilter;
    public final boolean legacy;
    public final int phy;
    public final boolean useHardwareFilteringIfSupported;
    public final boolean useHardwareBatchingIfSupported;
    public final boolean useHardwareCallbackTypesIfSupported;
    public final long matchLostDeviceTimeout;
    public final long matchLostTaskInterval;
    public final long powerSaveScanInterval;
    public final long powerSaveRestInterval;

    public BleScanSettings(int scanMode, int callbackType, long reportDelayMillis, int matchMode,
                           int numOfMatchesPerFilter, boolean legacy, int phy,
                           boolean useHardwareFilteringIfSupported, boolean useHardwareBatchingIfSupported,
                           boolean useHardwareCallbackTypesIfSupported, long matchLostDeviceTimeout,
                           long matchLostTaskInterval, long powerSaveScanInterval, long powerSaveRestInterval) {
        this.scanMode = scanMode;
        this.callbackType = callbackType;
        this.reportDelayMillis = reportDelayMillis;
        this.matchMode = matchMode;
        this.numOfMatchesPerFilter = numOfMatchesPerFilter;
        this.legacy = legacy;
        this.phy = phy;
        this.useHardwareFilteringIfSupported = useHardwareFilteringIfSupported;
        this.useHardwareBatchingIfSupported = useHardwareBatchingIfSupported;
        this.useHardwareCallbackTypesIfSupported = useHardwareCallbackTypesIfSupported;
        this.matchLostDeviceTimeout = matchLostDeviceTimeout;
        this.matchLostTaskInterval = matchLostTaskInterval;
        this.powerSaveScanInterval = powerSaveScanInterval;
        this.powerSaveRestInterval = powerSaveRestInterval;
    }

    /**
     * Starts from the defaults BleScanController uses when it gets no settings (low power, all
     * matches, no report delay, legacy advertisements only).
     */
    public static class Builder {
        public int scanMode = 0;
        public int callbackType = 1;
        public long reportDelayMillis = 0L;
        public boolean legacy = true;
        public long powerSaveScanInterval = 500L;
        public long powerSaveRestInterval = 4500L;

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        /** How long results are collected before they are delivered (the report delay). */
        public Builder setScanPeriod(long scanPeriodMillis) {
            this.reportDelayMillis = scanPeriodMillis;
            return this;
        }

        /** Scan and rest intervals of the power-saving scan. */
        public Builder setBackgroundPeriods(long scanIntervalMillis, long restIntervalMillis) {
            this.powerSaveScanInterval = scanIntervalMillis;
            this.powerSaveRestInterval = restIntervalMillis;
            return this;
        }

        public Builder setCallbackType(int callbackType) {
            this.callbackType = callbackType;
            return this;
        }

        public BleScanSettings build() {
            return new BleScanSettings(scanMode, callbackType, reportDelayMillis, 1, 3, legacy, 255,
                    true, true, true, 10000L, 10000L, powerSaveScanInterval, powerSaveRestInterval);
        }
    }
}
