package unnamed;

/**
 * Stores the sightings routed to "overflow_sr" in the overflow_sr table.
 */
public class SignalDispatcher extends SmartRetailManager {

    public static final class InstanceHolder {
        public static final SignalDispatcher instance = new SignalDispatcher();
    }

    public SignalDispatcher() {
        super("overflow_sr");
    }

    public static SignalDispatcher getInstance() {
        return InstanceHolder.instance;
    }
}
