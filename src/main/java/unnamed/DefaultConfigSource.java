package unnamed;

import android.content.Context;

/**
 * Holds the collaborators GrouplinkManager creates on first use and caches here: the HTTP client,
 * the BLE scanner and the beacon scanner.
 */
public class DefaultConfigSource implements ConfigSource {
    public final Context context;
    public HttpClient httpClient;
    public AbstractBleScanner bleScanner;
    public TrackingGateway beaconScanner;

    public DefaultConfigSource(Context context) {
        this.context = context;
    }
}
