package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's background executors: the primary one runs scan starts and uploads, the
 * secondary one the scan batch senders, several of which may wait at the same time.
 */
public final class ExecutorHub {
    public static final ExecutorService primaryExecutor = Executors.newCachedThreadPool();
    public static final ExecutorService secondaryExecutor = Executors.newCachedThreadPool();
}
