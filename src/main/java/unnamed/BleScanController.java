/*
 * Starts and stops BLE scans whose results arrive as broadcasts to IBeaconReceiver through a
 * PendingIntent rather than through a callback object. launchScan moves the work onto
 * ExecutorHub.primaryExecutor. On API 28 and above, restartScanIfNeeded may stop the running scan
 * and wait 3 s, then posts the start to the main looper. There, startScanLocked applies a 10 s
 * gate under lock, counts starts in preferences and, on every tenth start that passes the gate,
 * swaps in settings from the provider. Below API 28, launchScan starts nothing. startCompatScan
 * and stopScans take the CompatScanner path, and both start paths use request code 123456.
 */
package unnamed;

import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.andriod.lib.receivers.IBeaconReceiver;

import java.util.List;

public class BleScanController  extends AbstractBleScanner{

    public static final int INITIAL_STATE = 0;

    /**
     * Per-instance monitor, so two startScanLocked calls on one controller cannot both pass the 10
     * s check and start two scans.
     */
    public final Object lock = new Object();
    public static PendingIntent createScanIntent(Context context, int requestCode) {

        Intent scanIntent = new Intent(context, IBeaconReceiver.class);
        // Rebuilding this Intent with the same component, action and request code yields a
        // PendingIntent equal to the one a scan was started with, and that equality is how
        // stopScan finds the scan. The action differs between API 28+ and older devices.
        scanIntent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "com.grouplink.ble2.ACTION_FOUND2"
                : "com.grouplink.ble.ACTION_FOUND");
        return PendingIntent.getBroadcast(context, requestCode, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Starts only if at least 10 s have passed since lastScanStartTime, which is inherited from
     * AbstractBleScanner; otherwise the call does nothing.
     */
    public void startScanLocked(Context context, BluetoothLeScanner scanner, ScanSettings scanSettings, List<ScanFilter> scanFilters, String scanId) {
        synchronized (lock) {
            //conferir se tempo de inicio é além de 10 segundos
            // Start scan LOGIC
            if (System.currentTimeMillis() - lastScanStartTime >= 10000) {
                //// START SCAN ///
                this.lastScanStartTime = Logger.currentTime(context);

                boolean isTimeToSwitchScanModePack = false;

                // SCAN_RETRY_ALL_MATCHES is read as a string that defaults to "0". Trace from 0:
                // the first nine passing starts raise it to 9, and the tenth sees 9, resets it to
                // 0 and replaces scanSettings. The swap therefore happens on every tenth start
                // that clears the 10 s gate.
                int retryAllMatchCount = Integer.parseInt(ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.getPrefs(context).getString(ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.key, "0"));
                if (retryAllMatchCount >= 9) {
                    isTimeToSwitchScanModePack = true;
                }
                if (isTimeToSwitchScanModePack) {
                    ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.setInt(context, 0);
                    // The provider's settings, built with argument 0, apply only to this start;
                    // scan_refreshed_after_boot is cleared at the same moment.
                    scanSettings = DeviceScannerFactory.selectSettingsProvider().createSettings(context, 0);
                    context.getSharedPreferences("gl_data_scan", Context.MODE_PRIVATE).edit().putBoolean("scan_refreshed_after_boot", false).apply();
                } else {
                    ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.setInt(context, retryAllMatchCount + 1);
                }


                Logger.log(TAG, "START SCAN - " + scanId);
                // Uses the same request code that stopScans and restartScanIfNeeded use, so a
                // later stop targets this scan.
                scanner.startScan(scanFilters, scanSettings, createScanIntent(context, 123456));
                markScanStarted();
            }
        }

    }

    /**
     * Does nothing below API 28; any exception is caught and printed, so the caller on the
     * executor sees no failure.
     */
    private void restartScanIfNeeded(ScanSettings scanSettings, Context context, BluetoothLeScanner scanner, List scanFilters, String scanId, Handler handler) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // If the provider reports these settings as supported, the running scan is stopped
                // first; otherwise the start is posted directly with no stop.
                boolean shouldStopScan = DeviceScannerFactory.selectSettingsProvider().isSupported(scanSettings);

                if (shouldStopScan) {
                    //// STOP SCAN ///
                    //só pode parar o scan se passar pelo menos 10 segundos do último scan
                    int secondsToRestartForStopScan = 10;
                    long diffBetweenScan = Logger.currentTime(context) - lastScanStartTime;
                    // Example: a last start at 100,000 ms and a current time of 106,000 ms give
                    // 6,000 < 10,000, so the method returns and this launch posts no start.
                    if (diffBetweenScan < secondsToRestartForStopScan * 1000) {
                        Logger.log(TAG, "Seconds to restart" + (Logger.currentTime(context) - lastScanStartTime));
                        return;
                    } else {
                        try {
                            Logger.log(TAG, "STOPPING SCAN");
                            PendingIntent scanIntent = createScanIntent(context, 123456);
                            scanner.stopScan(scanIntent);
                            // Blocks the executor thread, not the main thread, for 3 s between the
                            // stop and the posted start; a failed stop is printed and the start is
                            // still posted.
                            Thread.sleep(3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                postStartScan(context, scanner, scanSettings, scanFilters, scanId, handler);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postStartScan(Context context, BluetoothLeScanner scanner, ScanSettings scanSettings, List<ScanFilter> scanFilters, String scanId, Handler handler) {
        // Posting runs startScanSafely on the handler's looper, which is the main looper when the
        // call comes from launchScan.
        handler.post(() -> startScanSafely(context, scanner, scanSettings, scanFilters, scanId));
    }

    @Override
    public void startCompatScan(Context ctx, CompatScanner compatScanner, BleScanSettings settings, List<DeviceEntry> scanFilters, String scanId) {
        try {
            Logger.log(TAG, "START SCAN - " + scanId);
            // Any throw in this block, including the two IllegalArgumentExceptions, is caught
            // below, so callers see no failure and markScanStarted is skipped.
            PendingIntent intent = createScanIntent(ctx, 123456);
            if (intent == null) {
                throw new IllegalArgumentException("callbackIntent is null");
            }
            if (ctx == null) {
                throw new IllegalArgumentException("context is null");
            }
            // A null settings argument is replaced by a fixed default BleScanSettings built from
            // literal values.
            compatScanner.startScan(scanFilters, settings != null ? settings
                    : new BleScanSettings(0, 1, 0L, 1, 3, true, 255, true, true, true, 10000L, 10000L, 500L, 4500L),
                    ctx, intent);
            markScanStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchScan(Context context, BluetoothLeScanner scanner, ScanSettings scanSettings, List<ScanFilter> scanFilters, String scanId) {
        // A new main-looper Handler is made on each call, so the posted start runs on the main
        // thread after the background stop work.
        Handler handler = new Handler(Looper.getMainLooper());

        Runnable runnable = () -> restartScanIfNeeded(scanSettings, context,scanner, scanFilters, scanId, handler);


        ExecutorHub.primaryExecutor.execute(runnable);

    }

    private void startScanSafely(Context context, BluetoothLeScanner scanner, ScanSettings scanSettings, List scanFilters, String str) {

        try {
            startScanLocked(context, scanner, scanSettings, scanFilters, str);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stopScans(Context ctx, CompatScanner compatScanner) {
        // Stop the scans registered with the scan pending intent and with request code 1234567
        try {
            // Each stop has its own try, so a failure on the first request code does not skip the
            // second.
            compatScanner.stopScan(ctx, createScanIntent(ctx, 123456));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            compatScanner.stopScan(ctx, createScanIntent(ctx, 1234567));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
