package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Fallback that ignores all events, used when no handler matches the requested target.
 */
public class NoOpTracker implements BeaconListener {
    /**
     * All four callbacks return immediately, so events routed here are neither stored nor
     * uploaded.
     */
    @Override
    public void onFinish(RequestDatabase database) {

    }

    @Override
    public void onInsert(RequestDatabase database, SignalEvent entity, Context context, Boolean signals) {

    }

    @Override
    public void onSignals(List<BeaconSighting> sightings, ScanResultHandler handler) {

    }

    @Override
    public void onStart(Context context) {
    }
}
