package unnamed;

import android.content.Context;

/**
 * Pairs a readiness check with a dispatch that takes a timestamp string.
 */
public interface TrackingGateway {
    boolean canDispatch(Context context);
    void dispatch(Context context, String timestamp);
}
