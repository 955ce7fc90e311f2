package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.andriod.lib.jd.JobDispatcherIBeaconScanner;
import com.andriod.lib.receivers.BluetoothStateReceiver;
import com.andriod.lib.receivers.IBeaconReceiver;
import com.andriod.lib.wm.WorkManagerIBeaconScanner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";

    private Application app;
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner leScanner;
    private int sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdk = Build.VERSION.SDK_INT;
        GrouplinkManager.instance = null;
        BleReceiverManager.instance = null;
        WorkManagerIBeaconScanner.workerThread = null;
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        leScanner = shadowOf(adapter.getBluetoothLeScanner());
        shadowOf(app).grantPermissions(FINE, COARSE, BACKGROUND);
    }

    @After
    public void tearDown() {
        Thread worker = WorkManagerIBeaconScanner.workerThread;
        if (worker != null) {
            worker.interrupt();
        }
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void stateBroadcastStartsPendingIntentScan() throws Exception {
        GrouplinkManager.getInstance(app).init(BleConfig.load(app), null);

        new BluetoothStateReceiver().onReceive(app, new Intent("android.intent.action.SCREEN_ON"));

        // sender -> keep-alive worker -> tracker dispatch -> executor -> main looper
        long end = System.currentTimeMillis() + 5000;
        while (leScanner.getActiveScans().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, leScanner.getActiveScans().size());
        ShadowBluetoothLeScanner.ScanParams scan = leScanner.getActiveScans().get(0);
        Intent sent = shadowOf(scan.pendingIntent()).getSavedIntent();
        assertEquals("com.grouplink.ble2.ACTION_FOUND2", sent.getAction());
        assertEquals(IBeaconReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(new DeviceList().size(), scan.scanFilters().size());
        assertEquals(0xF0DA, scan.scanFilters().get(0).getManufacturerId());
        assertTrue(WorkManagerIBeaconScanner.workerThread.isAlive());
    }

    @Test
    public void restartsKeepTenSecondsAndTenthStartSwitchesSettings() {
        BleScanController tracker = new DefaultBleScanner();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanSettings lowPower = Logger.backgroundBuilder().build();
        List<android.bluetooth.le.ScanFilter> filters = new ArrayList<>();

        tracker.startScanLocked(app, scanner, lowPower, filters, "a");
        tracker.startScanLocked(app, scanner, lowPower, filters, "b");
        assertEquals(1, leScanner.getActiveScans().size());
        assertTrue(tracker.canDispatch(app));

        tracker.lastScanStartTime -= 10_000;
        tracker.startScanLocked(app, scanner, lowPower, filters, "c");
        assertEquals(2, leScanner.getActiveScans().size());
        assertEquals("2", retries());

        ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.setInt(app, 9);
        tracker.lastScanStartTime -= 10_000;
        tracker.startScanLocked(app, scanner, lowPower, filters, "d");
        assertEquals("0", retries());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY,
                leScanner.getActiveScans().get(2).scanSettings().getScanMode());

        shadowOf(adapter).setEnabled(false);
        assertFalse(tracker.canDispatch(app));
    }

    @Test
    public void firstMatchRestartStopsTheRunningScan() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        BleScanController tracker = new DefaultBleScanner();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanSettings firstMatch = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH).build();
        tracker.startScanLocked(app, scanner, firstMatch, new ArrayList<>(), "a");
        tracker.lastScanStartTime -= 10_000;

        long stamp = tracker.lastScanStartTime;
        tracker.launchScan(app, scanner, firstMatch, new ArrayList<>(), "b");
        // the restart waits 3 s between stop and start
        for (long end = System.currentTimeMillis() + 10000; tracker.lastScanStartTime == stamp && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, leScanner.getActiveScans().size());
    }

    @Test
    public void beaconScannerDependsOnApiLevelAndLegacyMode() {
        assertTrue(beaconScanner() instanceof WorkManagerIBeaconScanner);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        assertTrue(beaconScanner() instanceof JobDispatcherIBeaconScanner);
        app.getSharedPreferences("gl_data_store_build", 0).edit().putBoolean("legacyMode", true).apply();
        assertTrue(beaconScanner() instanceof WorkManagerIBeaconScanner);
    }

    @Test
    public void conditionChecksStopTheScan() throws Exception {
        ProfileScanSettings profile = new ProfileScanSettings();
        firstScanAt(System.currentTimeMillis() + 30_000);
        assertTrue(profile.checkPermission(app, "SCREEN_ON"));

        shadowOf(app).denyPermissions(FINE, COARSE);
        assertThrows(profile, "SCREEN_ON");
        DefaultBleScanner tracker = new DefaultBleScanner();
        tracker.dispatch(app, "SCREEN_ON");
        assertTrue(leScanner.getActiveScans().isEmpty());
        assertFalse(tracker.canDispatch(app));

        firstScanAt(System.currentTimeMillis() - 1);
        assertTrue(profile.checkPermission(app, "SCREEN_ON"));

        shadowOf(adapter).setEnabled(false);
        assertTrue(profile.checkPermission(app, "SCREEN_ON"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        assertThrows(profile, "SCREEN_ON");
    }

    @Test
    public void settingsProfilesFollowPermissionLocationAndTrigger() throws Exception {
        ProfileScanSettings profile = new ProfileScanSettings();
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, profile.createSettingsWithFilter(app, 1, "X").getScanMode());
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, profile.createSettingsWithFilter(app, 0, "X").getScanMode());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, new BootScanSettings()
                .createSettingsWithFilter(app, 0, "android.intent.action.QUICKBOOT_POWERON").getScanMode());

        shadowOf(location).setLocationEnabled(false);
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, profile.createSettingsWithFilter(app, 0, "X").getScanMode());
        shadowOf(location).setLocationEnabled(true);
        shadowOf(app).denyPermissions(FINE, COARSE);
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, profile.createSettingsWithFilter(app, 0, "X").getScanMode());

        BleScanSettings foreground = profile.createBleScanSettings(app, 0);
        assertEquals(2000L, foreground.reportDelayMillis);
        assertTrue(foreground.legacy);

        ScanSettings firstMatch = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH).build();
        assertFalse(profile.isSupported(firstMatch));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        assertTrue(profile.isSupported(firstMatch));
        assertFalse(profile.isSupported(Logger.foregroundBuilder().build()));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        BleScanSettings background = profile.createBleScanSettings(app, 0);
        assertEquals(6000L, background.reportDelayMillis);
        assertFalse(background.legacy);
    }

    private TrackingGateway beaconScanner() {
        GrouplinkManager manager = new GrouplinkManager(app);
        manager.configSource = new DefaultConfigSource(app);
        return manager.getBeaconScanner();
    }

    private String retries() {
        return ScanPrefKeys.SCAN_RETRY_ALL_MATCHES.getPrefs(app).getString("scan_retry_all_matches", null);
    }

    private void firstScanAt(long time) {
        app.getSharedPreferences("gl_data_scan", Context.MODE_PRIVATE).edit()
                .putString("is_first_scan", Long.toString(time)).apply();
    }

    private void assertThrows(ProfileScanSettings profile, String trigger) throws Exception {
        try {
            profile.checkPermission(app, trigger);
            fail("scan allowed");
        } catch (IllegalStateException expected) {
            // the check stops the scan
        }
    }
}
