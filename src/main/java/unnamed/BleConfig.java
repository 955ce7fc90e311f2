package unnamed;

import android.content.Context;

/**
 * The configuration GroupLink.register hands to the manager: the cached collaborators of
 * DefaultConfigSource plus the status sender and scan options LocationTracker takes.
 */
public class BleConfig extends DefaultConfigSource {
    public final NetworkStatusSender statusSender = new NetworkStatusSender();
    public final LocationAwareScanner.ScanOptions scanOptions = new LocationAwareScanner.ScanOptions();

    public BleConfig(Context context) {
        super(context);
    }

    /**
     * Builds the configuration on the application context.
     */
    public static BleConfig load(Context context) {
        return new BleConfig(context.getApplicationContext());
    }

    public NetworkStatusSender getStatusSender() {
        return statusSender;
    }

    public LocationAwareScanner.ScanOptions getScanOptions() {
        return scanOptions;
    }
}
