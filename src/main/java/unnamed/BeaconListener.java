package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Receives the sightings of one target (see SignalRegistry.getHandler) and stores them.
 */
public interface BeaconListener {
    void onFinish(RequestDatabase database);

    void onInsert(RequestDatabase database, SignalEvent event, Context context, Boolean signals);

    void onSignals(List<BeaconSighting> sightings, ScanResultHandler handler);

    void onStart(Context context);
}
