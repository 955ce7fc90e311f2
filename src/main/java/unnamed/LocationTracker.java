package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * scanning must be a BleConfig or both casts throw. TAG is ScanResultHandler's simple name, so
 * logs appear under that class.
 */
public class LocationTracker {
    public static final String TAG = ScanResultHandler.class.getSimpleName();

    public final LocationAwareScanner.ScanOptions callback = new LocationAwareScanner.ScanOptions() {
    };

    public final NetworkStatusSender locationStore;
    public final LocationAwareScanner requestManager;

    public LocationTracker(ConfigSource scanning, Context context) {
        new ArrayList<>();
        locationStore = ((BleConfig) scanning).getStatusSender();
        requestManager =
                new LocationAwareScanner(((BleConfig) scanning).getScanOptions()
                        , context, callback);
    }

}
