package unnamed;

import android.content.Context;

/**
 * The upload backoff: when the last failed upload was tried (ms) and the current Fibonacci step.
 * After a failure the next upload waits fibonacci(step) minutes from the last try; a success
 * (GrouplinkManager.updateRequestBackoff(false)) sets both back to 0.
 */
public enum RequestBackoffKey {
    LAST_TRY_REQUEST("last_try_request"),
    CURRENT_FIBONACCI("current_fibonacci");

    public static final long STEP_MILLIS = 60000L;

    public final LongPreference preference;

    RequestBackoffKey(String key) {
        this.preference = new LongPreference(key);
    }

    /**
     * Records a failed try now and moves to the next step.
     */
    public static void advanceFibonacci(Context context) {
        LAST_TRY_REQUEST.preference.storeLong(context, Logger.currentTime(context));
        CURRENT_FIBONACCI.preference.storeLong(context,
                CURRENT_FIBONACCI.preference.getLong(context) + 1);
    }

    /**
     * True once fibonacci(step) minutes have passed since the last try; always true at step 0.
     */
    public static boolean isRetryDue(Context context) {
        long wait = fibonacci(CURRENT_FIBONACCI.preference.getLong(context)) * STEP_MILLIS;
        return Logger.currentTime(context) - LAST_TRY_REQUEST.preference.getLong(context) >= wait;
    }

    /**
     * 0, 1, 1, 2, 3, 5, ... for n = 0, 1, 2, ...
     */
    public static long fibonacci(long n) {
        long a = 0;
        long b = 1;
        for (long i = 0; i < n; i++) {
            long next = a + b;
            a = b;
            b = next;
        }
        return a;
    }
}
