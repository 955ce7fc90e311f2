package unnamed;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Turns a batch of scan results into sightings: each protocol picks the results it matches and
 * filters them into sightings, which go, grouped by target, to SignalRegistry.getHandler(target).
 */
public class ScanResultHandler {
    public static final String TAG = ScanResultHandler.class.getSimpleName();

    public final Context context;
    public final ScanDecoder decoder;
    public final HttpClient httpClient;
    public final LocationAwareScanner scanner;
    public final List<BaseProtocol> protocols;

    /**
     * config must be the manager's BleConfig (see LocationTracker).
     */
    public ScanResultHandler(ConfigSource config, Context context) {
        this.context = context;
        this.decoder = new ScanDecoder(context);
        this.httpClient = GrouplinkManager.getInstance(context).getHttpClient();
        LocationTracker tracker = new LocationTracker(config, context);
        this.scanner = tracker.scanner;
        this.scanner.tracker = tracker;
        this.protocols = Arrays.asList(new BaseProtocol(context), new MicroInteractionFilter(context));
    }

    /**
     * RSSI values are corrected by the receive offset of RssiOffsets.
     */
    public void submitBatch(List<ScanResult> results) {
        List<ScanResult2> batch = new ArrayList<>();
        for (ScanResult result : results) {
            batch.add(new ScanResult2(result.getDevice(),
                    ScanRecord2.parseScanRecord(result.getScanRecord().getBytes()),
                    result.getRssi(), result.getTimestampNanos()));
        }
        int rssiOffset = new RssiOffsets(context).rxOffset;

        Map<String, List<BeaconSighting>> byTarget = new ArrayMap<>();
        for (BaseProtocol protocol : protocols) {
            List<ScanResult2> matched = new ArrayList<>();
            for (ScanResult2 result : batch) {
                if (protocol.matches(result)) {
                    matched.add(result);
                }
            }
            for (BeaconSighting sighting : protocol.filter(matched, rssiOffset)) {
                List<BeaconSighting> sightings = byTarget.get(sighting.signalKey.protocol);
                if (sightings == null) {
                    sightings = new ArrayList<>();
                    byTarget.put(sighting.signalKey.protocol, sightings);
                }
                sightings.add(sighting);
            }
        }
        for (Map.Entry<String, List<BeaconSighting>> entry : byTarget.entrySet()) {
            Logger.log(TAG, entry.getValue().size() + " sightings for " + entry.getKey());
            SignalRegistry.getHandler(entry.getKey()).onSignals(entry.getValue(), this);
        }
    }
}
