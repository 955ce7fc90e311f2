package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.json.JSONObject;

/**
 * Stores the sightings routed to it, each with the location the scanner finds for it, as rows of
 * its table; smart-retail sightings go to overflow_sr.
 */
public class SmartRetailManager implements BeaconListener {

    public static final class InstanceHolder {
        public static final SmartRetailManager instance = new SmartRetailManager("overflow_sr");
    }

    public final String table;

    public SmartRetailManager(String table) {
        this.table = table;
    }

    @Override
    public void onFinish(RequestDatabase database) {
    }

    /**
     * Stores the sighting as JSON, with "loc" only when a location is present, under the event's
     * timestamp and id, as TrackingDispatcher.onInsert does. A failure is printed and no row is
     * written.
     */
    @Override
    public void onInsert(RequestDatabase database, SignalEvent event, Context context,
                         Boolean signals) {
        try {
            JSONObject jsonObject = new JSONObject();
            SightingSerializer.write(context, jsonObject, event.sighting);
            Location location = event.location;
            if (location != null) {
                jsonObject.put("loc", BeaconJsonBuilder.toLocationJson(location));
            }
            database.insertRequest(jsonObject.toString(), event.getTimestamp().longValue(), table,
                    event.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scanner is fed on the main thread, as TrackingDispatcher does.
     */
    @Override
    public void onSignals(final List<BeaconSighting> sightings, final ScanResultHandler handler) {
        final Context context = handler.context;
        final LocationAwareScanner.SignalsCallback callback = (events) -> {
            for (SignalEvent event : events) {
                onInsert(GrouplinkManager.getInstance(context).getStorage(), event, context, null);
            }
        };
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(context.getMainLooper())
                    .post(() -> handler.scanner.addSignals(sightings, callback));
        } else {
            handler.scanner.addSignals(sightings, callback);
        }
    }

    @Override
    public void onStart(Context context) {
    }
}
