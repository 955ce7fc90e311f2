package unnamed;

import java.util.List;

/**
 * Stores micro-interaction sightings in the micro_interaction table. Each batch it receives is a
 * detected micro-interaction: the activity listener hears of it and the proximity detector starts.
 */
public class MicroInteractionRepository extends SmartRetailManager {

    public static final class InstanceHolder {
        public static final MicroInteractionRepository instance = new MicroInteractionRepository();
    }

    public MicroInteractionRepository() {
        super("micro_interaction");
    }

    @Override
    public void onSignals(List<BeaconSighting> sightings, ScanResultHandler handler) {
        GrouplinkManager manager = GrouplinkManager.getInstance(handler.context);
        manager.getActivityListener().onMicroInteraction(true);
        manager.getDefaultDetector().start();
        super.onSignals(sightings, handler);
    }
}
