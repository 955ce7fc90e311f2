package unnamed;

import android.content.Context;

import com.andriod.lib.wm.WorkManagerIBeaconScanner;

/**
 * Keeps a worker alive: it dispatches the BLE scanner while it reports it cannot dispatch, until the
 * scanner flag turns true, then hands off to a ScanBatchSender.
 */
public class ScanKeepAliveTask implements Runnable{

    public final String key;
    public final Context context;


    public ScanKeepAliveTask(Context context, String key){
        this.context = context;
        this.key = key;
    }

    public static void startScan(Context context, String key){

        GrouplinkManager.getInstance(context).getBleScanner().dispatch(context.getApplicationContext(), key);

    }


    @Override
    public void run() {

        // Clears a flag left set by an earlier scan, so the loop waits for the scanner to set it
        // again.
        WorkManagerIBeaconScanner.scanInProgress.compareAndSet(true, false);

        // Keep dispatching every 10 seconds until the scanner flag is set
        do {
            if (!GrouplinkManager.getInstance(context).getBleScanner().canDispatch(context)) {
                ExecutorHub.primaryExecutor.execute(() -> startScan(context, key));
            }

            try {
                // Paces rounds at 10 s. An interrupt ends the task and no ScanBatchSender is
                // started.
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        } while (!WorkManagerIBeaconScanner.scanInProgress.get());

        Logger.debug("ThreadLoopWM", "Thread finished");

        ScanBatchSender task = new ScanBatchSender(context, key);

        ExecutorHub.secondaryExecutor.execute(task);
    }
}
