package unnamed;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.andriod.lib.wm.WorkManagerIBeaconScanner;

import java.util.ArrayList;
import java.util.Map;

/**
 * Waits for the previous keep-alive worker thread to exit, sending collected scan results as a
 * batch at most once a minute meanwhile. Once the thread has exited, it starts a new
 * ScanKeepAliveTask thread.
 */
public class ScanBatchSender implements Runnable{

    public final String key;
    public final Context context;


    public ScanBatchSender(Context context, String key){
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {

        int times = 0;

        while (true){

            // Keep waiting while the previous worker thread is still running
            Thread workerThread = WorkManagerIBeaconScanner.workerThread;
            if (workerThread == null || !workerThread.isAlive()){
                break;
            }

            // With 2 s sleeps, gives up after 12 checks (about 24 s) without starting a new
            // worker.
            if (times == 12){ // Give up after this many checks
                Logger.debug("ThreadLoopWM", "Thread cancel.");
                return;
            }

            // A batch is only considered from the third check on, about 4 s into the wait.
            if (times >= 2) {

                long now = System.currentTimeMillis();
                long elapsedTimeMs = now - WorkManagerIBeaconScanner.lastScanTime;
                boolean sendBatch60s = false;

                // Sends only after 60,000 ms since lastScanTime. Resetting lastScanTime to now
                // keeps other senders from sending again within that minute.
                if (elapsedTimeMs >= 60 * 1000) {
                    sendBatch60s = true;
                }

                if (sendBatch60s) {
                    WorkManagerIBeaconScanner.lastScanTime = now;

                    Logger.debug(WorkManagerIBeaconScanner.TAG, "Sending batch after 60 seconds.");

                    Map scanResults = GrouplinkManager.scanResults;
                    ArrayList<ScanResult> beaconArrayList = new ArrayList<>(scanResults.values());
                    // The hex string grows across all results and is only logged. For example,
                    // bytes 0x0A and 0xFF append "0AFF".
                    String rawBytesHex = "";  // função para gerar bytes da lista de scanres
                    Logger.debug(ScanResultHandler.TAG, "OnScanResult pelo Callback nativo do Android!");
                    for (ScanResult result : beaconArrayList) {

                            // Prefers the manufacturer data under ID 0xF0DA and falls back to the
                            // whole scan record.
                            if (result.getScanRecord().getManufacturerSpecificData(0xF0DA) != null) {
                                byte[] advertisedBytes = result.getScanRecord().getManufacturerSpecificData(0xF0DA);

                                for (byte b : advertisedBytes) {
                                    rawBytesHex += String.format("%02X", b);
                                }
                                Logger.debug(ScanResultHandler.TAG, "bytes do SCAN NATIVO FODA: " + rawBytesHex);
                            }else {
                                byte[] advertisedBytes = result.getScanRecord().getBytes();

                                for (byte b : advertisedBytes) {
                                    rawBytesHex += String.format("%02X", b);
                                }
                                Logger.debug(ScanResultHandler.TAG, "bytes do SCAN NATIVO não f0da: " + rawBytesHex);
                            }
                        }

                    // The advertiser gets its own list, so clearing scanResults afterwards leaves
                    // the submitted batch intact.
                    ArrayList<ScanResult> batches = new ArrayList<>(beaconArrayList);

                    GrouplinkManager.getInstance(context).getScanResultHandler().submitBatch(batches);

                    scanResults.values().removeAll(beaconArrayList); // Clear the results just sent
                }
            }

            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e){
                e.printStackTrace();
                return;
            }

            times++;

            Logger.debug("ThreadLoopWM", "Waiting thread to finish");
        }

        Logger.debug("ThreadLoopWM", "New Thread created");
        // Reached only once no worker thread is alive. The new thread is stored in the shared
        // field before it starts.
        WorkManagerIBeaconScanner.workerThread = new Thread(new ScanKeepAliveTask(context, key ));
        Thread runThread = WorkManagerIBeaconScanner.workerThread;

        try {
            runThread.start();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
