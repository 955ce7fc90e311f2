package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.andriod.lib.SignalDetectedListener;

import org.json.JSONObject;

/**
 * Turns scan batches into new sightings, stores them as "requests" rows and starts an upload when
 * a sent signal has no live tracking entry.
 */
public class TrackingDispatcher implements BeaconListener {

    public static final String logTag = "w0";

    /**
     * Holder-class singleton: the JVM creates the instance on first access of InstanceHolder, and
     * class initialisation is thread-safe.
     */
    public static final class InstanceHolder {
        public static final TrackingDispatcher instance = new TrackingDispatcher();
    }


    /**
     * Serialises collectNewSignals across scan batches so two batches cannot read and update
     * SignalRegistry.signals at the same time.
     */
    public static final Object lock = new Object();

    /**
     * Uploads the current time in milliseconds, as a decimal string, on the "requests" channel.
     * The preference store must be a RequestUploader or the cast throws.
     */
    public static void sendTimestamp(Context context) {
        HttpClient httpClient = GrouplinkManager.getInstance(context).getHttpClient();
        String time = Long.toString(System.currentTimeMillis());
        ((RequestUploader) httpClient).sendSignals(time, "requests");
    }

    /**
     * Drops registry entries older than 115 s, then returns only sightings whose id is not yet
     * registered and registers them. With duplicate ids in one batch the last sighting wins. An
     * empty batch still prunes and returns an empty list.
     */
    public final List<BeaconSighting> collectNewSignals(List<BeaconSighting> sightings, Context context) {
        Map<Long, BeaconSighting> transitions = new ArrayMap<>();
        Map<Long, BeaconSighting> rawSignals = SignalRegistry.signals;
        Set<Long> ids = rawSignals.keySet();

        ArrayList<Long> toCleanUpIds = new ArrayList<>();

        // Clean up the signals stored from previous tracking cycles that timed out
        if (!rawSignals.isEmpty() && !ids.isEmpty()) {
            // An entry expires when its age is outside 0..115000 ms. Example: found at 10000 and
            // now 130000 gives age 120000, so it is removed. A negative age, after the clock moved
            // back, also expires it.
            for (Long id : ids) {
                // A failure for one entry only skips that entry, and the entry stays in the
                // registry.
                try {
                    if (!(Logger.currentTime(context) -
                            rawSignals.get(id).foundAt <= 115000L && Logger.currentTime
                            (context) -
                            rawSignals.get(id).foundAt >= 0)) {
                        Logger.log(logTag,
                                "signal expired " + (SystemClock.elapsedRealtimeNanos() -
                                        rawSignals.get(id).createdAtNanos));
                        toCleanUpIds.add(id);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removal waits for this second loop so the key set is not changed while it is being
            // iterated.
            for (Long id : toCleanUpIds) {
                rawSignals.remove(id);
            }
        }

        // Fill 'transitions' with the signals received in the last scan, keyed by id
        for (BeaconSighting signal : sightings) {
            transitions.put(signal.signalKey.id, signal);
        }

        // Remove from 'transitions' the signals that were already processed in previous tracking
        // cycles
        for (Long id : SignalRegistry.signals.keySet())
            transitions.remove(id);

        // Return the new signals and remember them as processed
        List<BeaconSighting> newTransitions = new ArrayList<>(transitions.values());
        // Registering the returned sightings makes the next batch drop them as already processed.
        SignalRegistry.signals.putAll(transitions);

        return newTransitions;
    }

    /**
     * Returns true when at least one sent signal has no tracking entry left after expired entries
     * (see isExpired) are pruned. On an exception the result so far is returned.
     */
    public final boolean sendPendingSignals(Context context) {
        boolean shouldSend = false;

        Set<Long> trackingSignals = SignalRegistry.trackingSignals.keySet();
        Set<Long> sentSignals = SignalRegistry.sentSignals.keySet();

        try {
            for (Long trackingId : new ArrayList<>(trackingSignals)) {
                CachedSignal trackingSignal = SignalRegistry.trackingSignals.get(trackingId);

                if (trackingSignal != null && isExpired(trackingSignal, context)) {
                    SignalRegistry.trackingSignals.remove(trackingId);
                }
            }

            // A sent signal without a tracking entry, or with an expired one, has to be sent
            for (Long sentId : sentSignals) {
                CachedSignal trackingSignal = SignalRegistry.trackingSignals.get(sentId);

                if (trackingSignal != null && isExpired(trackingSignal, context)) {
                    shouldSend = true;
                    SignalRegistry.trackingSignals.remove(sentId);
                    Logger.log(logTag, "SENDING TRACKING SIGNALS");
                }

                if (trackingSignal == null) {
                    shouldSend = true;
                    Logger.log(logTag, "SENDING TRACKING SIGNALS");
                }
            }
        } catch (Exception e) {
            // The "should not send" log is skipped on this path.
            return shouldSend;
        }

        if (!shouldSend) {
            Logger.log(logTag, "SHOULD NOT SEND TRACKING SIGNALS");
        }

        return shouldSend;
    }

    @Override
    public void onFinish(RequestDatabase database) {

    }


    /**
     * Stores the sighting as JSON, with "loc" only when a location is present, under the event's
     * timestamp and id. Any failure is printed and no row is written.
     */
    @Override
    public void onInsert(RequestDatabase database, SignalEvent event, Context context,
                         Boolean signals) {
        try {
            Logger.log("TRILHA_TRACKING", "INSERINDO NA BASE" + event.sighting.toString());
            JSONObject jsonObject = new JSONObject();
            BeaconSighting sighting = event.sighting;
            Location location = event.location;
            SightingSerializer.write(context, jsonObject, sighting);
            if (location != null) {
                jsonObject.put("loc", BeaconJsonBuilder.toLocationJson(location));
            }
            database.insertRequest(jsonObject.toString(), event.getTimestamp(),
                    "requests", event.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each event goes into sentSignals before it is inserted, so the following sendPendingSignals
     * check counts it.
     */
    private void storeAndSend(Context context, final HttpClient httpClient,
                              List<SignalEvent> events) {
        for (SignalEvent event : events) {
            SignalRegistry.sentSignals.put(event.getId(), event);
            onInsert(GrouplinkManager.getInstance(context).getStorage(), event,
                    context, null);
        }

        if (sendPendingSignals(context)) {
            // The timestamp is taken when the upload is queued, not when the executor runs it.
            String timestamp = Long.toString(System.currentTimeMillis());
            Runnable job = () -> sendRequest(httpClient, timestamp);
            ExecutorHub.primaryExecutor.execute(job);
        }
    }

    /**
     * A tracking entry is expired when its age is above 900000 ms (15 min) or negative. Example: a
     * timestamp of 1000000 and now 1950000 gives 950000, so it is expired.
     */
    public final boolean isExpired(CachedSignal signal, Context context) {
        return Logger.currentTime(context) - signal.timestamp > 900000L
                || Logger.currentTime(context) - signal.timestamp < 0;
    }

    /**
     * Runs the same pending check at start and uploads only the current time if it passes.
     */
    @Override
    public void onStart(Context context) {
        if (sendPendingSignals(context)) {
            Runnable job = () -> sendTimestamp(context);
            ExecutorHub.primaryExecutor.execute(job);
        }
    }

    private void sendRequest(HttpClient client, String payload) {
        ((RequestUploader) client).sendSignals(payload, "requests");
    }

    /**
     * The scanner is always fed on the main thread: posted there when called from another looper,
     * called directly otherwise.
     */
    @Override
    public void onSignals(List<BeaconSighting> sightings, ScanResultHandler scanResultHandler) {
        final Handler handler = new Handler(scanResultHandler.context.getMainLooper());

        for (BeaconSighting sighting : sightings) {
            Logger.log("TRILHA_TRACKING", sighting.toString());
        }
        // Collection and callback creation happen under the shared lock, but the post to the main
        // thread can run after the lock is released.
        synchronized (lock) {
            List<BeaconSighting> newSignals = collectNewSignals(sightings, scanResultHandler.context);
            SignalDetectedListener signalListener =
                    GrouplinkManager.getInstance(scanResultHandler.context).signalListener;
            for (BeaconSighting signal : newSignals) {
                if (signalListener != null) signalListener.onSignalDetected(signal.signalKey.id);
            }
            LocationAwareScanner.SignalsCallback resultCallback =
                    createCallback(scanResultHandler.context);

            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(() ->
                        scanResultHandler.scanner.addSignals(newSignals, resultCallback));
            } else {
                scanResultHandler.scanner.addSignals(newSignals, resultCallback);
            }
        }
    }

    /**
     * The HTTP client is looked up once, here, and reused for every result this callback later
     * receives.
     */
    public final LocationAwareScanner.SignalsCallback createCallback(Context c) {
        final HttpClient httpClient = GrouplinkManager.getInstance(c).getScanResultHandler().httpClient;
        return (events) -> storeAndSend(c, httpClient, events);
    }
}
