package unnamed;

import android.content.Context;

/**
 * The scan handler's decoder state: the context whose preferences hold the micro-interaction flag
 * (DecoderSettings) and the lock under which that flag is written.
 */
public class ScanDecoder {
    public static final String TAG = ScanDecoder.class.getSimpleName();

    public final Context context;
    public final Object lock = new Object();

    public ScanDecoder(Context context) {
        this.context = context;
    }
}
