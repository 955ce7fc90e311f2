package unnamed;

import android.content.Context;

/**
 * config must be a BleConfig or both casts throw. TAG is ScanResultHandler's simple name, so
 * logs appear under that class.
 */
public class LocationTracker {
    public static final String TAG = ScanResultHandler.class.getSimpleName();

    public final LocationAwareScanner.ScanOptions callback = new LocationAwareScanner.ScanOptions() {
    };

    public final NetworkStatusSender statusSender;
    public final LocationAwareScanner scanner;

    public LocationTracker(ConfigSource config, Context context) {
        statusSender = ((BleConfig) config).getStatusSender();
        scanner =
                new LocationAwareScanner(((BleConfig) config).getScanOptions()
                        , context, callback);
    }

}
