/*
 * Holds one process-wide manager, bound to the application context, that lazily builds and caches
 * the library's collaborators such as power-offset config, request storage, scan result handling
 * and scanners. init must run before the getters that read configSource: it stores the config
 * source and sets the SHOULD_ADV preference from the supplied detector and the adapter's
 * multi-advertisement support. Logging-only listeners and a logging-only detector stand in when
 * none are supplied. Request retry backoff is advanced or reset under stateLock.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.ArrayMap;

import com.andriod.lib.SignalDetectedListener;
import com.andriod.lib.advglink.ProximityDetector;
import com.andriod.lib.jd.JobDispatcherIBeaconScanner;
import com.andriod.lib.receivers.ServiceScan;
import com.andriod.lib.wm.WorkManagerIBeaconScanner;
import com.talteren.GrouplinkUserIdListener;
import com.talteren.ProximityDetectorActivityListener;

import java.util.Map;

/**
 * Manages all dependencies.
 */
public class GrouplinkManager {

    public static final String TAG = "z0";
    public final Context context;

    public ConfigSource configSource;

    public volatile static GrouplinkManager instance;
    public static final Object LOCK = new Object();
    public PowerOffsetConfig powerOffsetConfig;
    public AdvertisingService dispatcher;
    public RequestDatabase storage;
    public ScanResultHandler scanResultHandler;
    public LeAdvertiser advertiser;
    public ServiceScan.Stoppable scanCallback;
    public GattConnector tracker;
    public ScanSession scanSession;

    public ProximityDetector proximityDetector;

    public GrouplinkUserIdListener userIdListener;
    public ProximityDetectorActivityListener activityListener;

    public SignalDetectedListener signalListener;

    public int connectionCount = 0;

    public GrouplinkManager(Context context) {
        this.context = context;
    }

    public PowerOffsetConfig getPowerOffsetConfig() {
        if (powerOffsetConfig == null) {
            powerOffsetConfig = new PowerOffsetConfig(context);
        }
        return powerOffsetConfig;
    }

    public RequestDatabase getStorage() {
        if (storage == null) {
            storage = new RequestDatabase(context);
        }
        return storage;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read skip LOCK once an instance
     * exists, and the recheck inside LOCK stops two threads from both constructing one. Only the
     * application context is kept, so a passed-in Activity is not retained.
     */
    public static GrouplinkManager getInstance(Context context) {
        if (instance == null || instance.context == null) {
            synchronized (LOCK) {
                if (instance == null || instance.context == null) {
                    instance = new GrouplinkManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * A failure advances the Fibonacci backoff step. A success clears the last-try time to 0 and
     * writes the current Fibonacci value as the string "0" through the editor. Both paths hold
     * stateLock so their preference writes cannot interleave.
     */
    public void updateRequestBackoff(final boolean failed) {
        synchronized (stateLock) {
            if (failed) {
                RequestBackoffKey.advanceFibonacci(context);
            } else {
                RequestBackoffKey.LAST_TRY_REQUEST.preference.storeLong(context, 0L);
                LongPreference fibonacci = RequestBackoffKey.CURRENT_FIBONACCI.preference;
                SharedPreferences.Editor editor = fibonacci.getPrefs(context).edit();
                editor.putString(fibonacci.prefsKey, Long.toString(0)).apply();
            }
        }
    }

    public GrouplinkUserIdListener getUserIdListener() {
        if (userIdListener == null) {
            // Cached, so later calls return this same logging-only listener.
            userIdListener = userId -> Logger.log(TAG, "No activity found. UserId stored.");
        }
        return userIdListener;
    }

    /**
     * Unlike getUserIdListener, nothing is cached here: with no detector set, each call builds a
     * new logging-only detector.
     */
    public ProximityDetector getDefaultDetector() {
        if (proximityDetector != null) {
            return proximityDetector;
        } else {
            return new ProximityDetector() {
                @Override
                public void start() {
                    Logger.log(TAG, "Microinteraction started.");
                }

                @Override
                public void stop() {
                    Logger.log(TAG, "Microinteraction stopped.");
                }
            };
        }
    }

    public ProximityDetectorActivityListener getActivityListener() {
        if (this.activityListener != null) {
            return activityListener;
        } else {
            // A fresh lambda per call that is never stored, so activityListener stays null until
            // assigned elsewhere.
            return microInteraction -> Logger.log(TAG, "Microinteraction started. There is no activities listening.");
        }
    }

    public GrouplinkManager init(ConfigSource configSource, ProximityDetector proximityDetector) {
        this.configSource = configSource;

        if (proximityDetector != null) {
            this.proximityDetector = proximityDetector;
            // Multi-advertisement support is only queried from API 21 (LOLLIPOP); older versions
            // store false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean shouldScan = false;
                // Any exception leaves shouldScan false, including the one raised when
                // getDefaultAdapter returns null on a device without Bluetooth.
                try {
                    shouldScan = BluetoothAdapter
                            .getDefaultAdapter().isMultipleAdvertisementSupported();
                } catch (Exception ignore) {
                }
                Logger.log(TAG, "isMultipleAdvertisingEnabled " + shouldScan);
                SharedPrefKeys.SHOULD_ADV.setBooleanValue(context, shouldScan);
            } else {
                SharedPrefKeys.SHOULD_ADV.setBooleanValue(context, false);
            }
        } else {
            Logger.log(TAG, "Not starting. ");
            SharedPrefKeys.SHOULD_ADV.setBooleanValue(context, false);

            // Either branch leaves proximityDetector non-null after init.
            this.proximityDetector = getDefaultDetector();

        }

        // Mode 0 is private; the started flag is written on both branches, after the advertising
        // decision.
        context.getSharedPreferences("gl_data_store_cargo", 0).edit().putBoolean("grouplink_started", true).apply();

        // Returning this allows chaining, e.g. getInstance(ctx).init(source, detector).
        return this;
    }

    /**
     * Held by updateRequestBackoff around its preference writes.
     */
    public final Object stateLock = new Object();

    public ScanResultHandler getScanResultHandler() {
        if (scanResultHandler == null) {
            // Built from whatever configSource holds, which is null before init.
            scanResultHandler = new ScanResultHandler(configSource, context);
        }
        return scanResultHandler;
    }

    /**
     * configSource must be a DefaultConfigSource set by init, or the cast throws
     * ClassCastException or the field read throws NullPointerException. The client is cached on
     * the source, not on this manager.
     */
    public HttpClient getHttpClient() {
        DefaultConfigSource source = (DefaultConfigSource) configSource;
        HttpClient httpClient = source.httpClient;
        if (httpClient == null) {
            httpClient = new HttpClientImpl(source.context);
            source.httpClient = httpClient;
        }
        return httpClient;
    }

    /**
     * Same cast and caching rules as getHttpClient.
     */
    public AbstractBleScanner getBleScanner() {
        DefaultConfigSource source = (DefaultConfigSource) configSource;
        AbstractBleScanner bleScanner = source.bleScanner;
        if (bleScanner == null) {
            bleScanner = new DefaultBleScanner();
            source.bleScanner = bleScanner;
        }
        return bleScanner;
    }

    public TrackingGateway getBeaconScanner() {
        DefaultConfigSource source = (DefaultConfigSource) configSource;
        // Chosen once and cached on the source: API 26 with legacyMode unset gives
        // JobDispatcherIBeaconScanner, API 26 with legacyMode true gives
        // WorkManagerIBeaconScanner, and API 28 or above gives WorkManagerIBeaconScanner.
        if (source.beaconScanner == null) {
            // before API 28 the job dispatcher is used unless legacy mode is set
            source.beaconScanner = 28 > Build.VERSION.SDK_INT
                    && !source.context.getSharedPreferences("gl_data_store_build", 0).getBoolean("legacyMode", false)
                    ? new JobDispatcherIBeaconScanner() : new WorkManagerIBeaconScanner();
        }
        return source.beaconScanner;
    }

    /**
     * Static, so results are shared by every manager and survive getInstance replacing the
     * instance.
     */
    public static Map<String, ScanResult> scanResults = new ArrayMap<>();
}
