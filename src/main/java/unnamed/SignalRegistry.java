package unnamed;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide static state. The ArrayMaps are not synchronised; TrackingDispatcher guards its
 * updates of signals with its own lock.
 */
public class SignalRegistry {
    public static List<Long> pendingIds = new ArrayList<>();

    public static Map<Long, BeaconSighting> signals = new ArrayMap<>();
    public static Map<Long, SignalEvent> sentSignals = new ArrayMap<>();
    public static Map<Long, CachedSignal> trackingSignals = new ArrayMap<>();

    public static String typeSmartRetail = "SMART_RETAIL";
    public static String typeMicroInteraction = "MICRO_INTERACTION";

    /**
     * Matching ignores case. An unknown target gets a fresh NoOpTracker on each call, and a null
     * target throws NullPointerException.
     */
    public static BeaconListener getHandler(String target) {
        if (target.equalsIgnoreCase("smartRetail")) {
            return SmartRetailManager.InstanceHolder.instance;
        }else if (target.equalsIgnoreCase("requests")) {
            return TrackingDispatcher.InstanceHolder.instance;
        }else if (target.equalsIgnoreCase("micro_interaction")) {
            return MicroInteractionRepository.InstanceHolder.instance;
        }else if(target.equalsIgnoreCase("overflow_sr")){
            return SignalDispatcher.getInstance();
        }
        return new NoOpTracker();
    }
}
