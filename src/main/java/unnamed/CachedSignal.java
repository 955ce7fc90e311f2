package unnamed;

/**
 * A tracking entry of SignalRegistry.trackingSignals: when the signal was last tracked, in
 * milliseconds (Logger.currentTime). TrackingDispatcher.isExpired ages it.
 */
public class CachedSignal {
    public long timestamp;

    public CachedSignal(long timestamp) {
        this.timestamp = timestamp;
    }
}
