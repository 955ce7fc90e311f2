package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;

import com.andriod.lib.receivers.IBeaconReceiver;
import com.andriod.lib.wm.WorkManagerIBeaconScanner;
import android.os.ParcelUuid;

import com.andriod.lib.advglink.ProximityDetector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SightingsTest {

    private static final int MICRO = 0x4F;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GrouplinkManager.instance = null;
        SignalRegistry.signals.clear();
        SignalRegistry.sentSignals.clear();
        SignalRegistry.trackingSignals.clear();
    }

    /** Manufacturer data as EncryptedPayload lays it out: RC4(clear, crc) then the CRC-32. */
    private static byte[] manufacturerData(int userId, int subtype) {
        byte[] clear = new byte[16];
        clear[1] = (byte) subtype;
        ByteBuffer.wrap(clear, 5, 4).putInt(userId);
        clear[10] = -65; // TX power at 1 m
        byte[] crc = Crc32Helper.compute(clear);
        return ByteBuffer.allocate(20).put(new Rc4Cipher().crypt(clear, crc)).put(crc).array();
    }

    /** Flags plus manufacturer data under 0xF0DA. */
    private static byte[] advertisement(byte[] data) {
        return ByteBuffer.allocate(7 + data.length).put(new byte[]{2, 1, 6})
                .put((byte) (3 + data.length)).put((byte) 0xFF).put((byte) 0xDA).put((byte) 0xF0)
                .put(data).array();
    }

    private static ScanResult scanResult(String address, byte[] data, int rssi) {
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(advertisement(data)), rssi, 1000L);
    }

    private static ScanResult2 result2(byte[] data, int rssi) {
        return new ScanResult2(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord2.parseScanRecord(advertisement(data)), rssi, 1000L);
    }

    private List<Long> storedIds(String table) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = GrouplinkManager.getInstance(context).getStorage().helper
                .getReadableDatabase().rawQuery("select major_minor from " + table, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    private static BeaconSighting sighting(long id, long foundAt) {
        return new BeaconSighting(new BeaconSighting.SignalKey(id, "requests"), "00:11:22:33:44:55",
                -60, -65, new byte[0], foundAt, 0L);
    }

    @Test
    public void scanBatchIsStoredAsRequestsAndMicroInteractionAndListenersHearIt() {
        final int[] detectorStarts = {0};
        GrouplinkManager manager = GrouplinkManager.getInstance(context)
                .init(BleConfig.load(context), new ProximityDetector() {
                    @Override
                    public void start() {
                        detectorStarts[0]++;
                    }

                    @Override
                    public void stop() {
                    }
                });
        List<Long> detected = new ArrayList<>();
        List<Boolean> microInteractions = new ArrayList<>();
        manager.signalListener = detected::add;
        manager.activityListener = microInteractions::add;
        // Fresh tracking entries: nothing is due for upload, so the run sends no request.
        SignalRegistry.trackingSignals.put(0x01020304L, new CachedSignal(System.currentTimeMillis()));
        SignalRegistry.trackingSignals.put(0x0A0B0C0DL, new CachedSignal(System.currentTimeMillis()));
        List<ScanResult> batch = Arrays.asList(
                scanResult("AA:BB:CC:DD:EE:01", manufacturerData(0x01020304, MICRO), -50),
                scanResult("AA:BB:CC:DD:EE:02", manufacturerData(0x0A0B0C0D, MICRO), -80));

        // The scan PendingIntent's broadcast, then the sender that hands the batch on while the
        // keep-alive worker waits.
        Intent found = new Intent(context, IBeaconReceiver.class).setAction("com.grouplink.ble2.ACTION_FOUND2")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(batch));
        context.sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GrouplinkManager.scanResults.size());
        WorkManagerIBeaconScanner.lastScanTime = 0;
        WorkManagerIBeaconScanner.workerThread = new Thread(() -> {
            try {
                while (!GrouplinkManager.scanResults.isEmpty()) Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        });
        WorkManagerIBeaconScanner.workerThread.start();
        new ScanBatchSender(context, "test").run();
        WorkManagerIBeaconScanner.workerThread.interrupt();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        List<Long> requests = storedIds("requests");
        Collections.sort(requests);
        assertEquals(Arrays.asList(0x01020304L, 0x0A0B0C0DL), requests);
        // Only the near one passes the micro-interaction RSSI check.
        assertEquals(Collections.singletonList(0x01020304L), storedIds("micro_interaction"));
        assertEquals(2, detected.size());
        assertEquals(Collections.singletonList(true), microInteractions);
        assertEquals(1, detectorStarts[0]);

        // Within 115 s the same signals are not new: no new request rows, no new detection.
        manager.getScanResultHandler().submitBatch(batch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, storedIds("requests").size());
        assertEquals(2, detected.size());
    }

    @Test
    public void collectNewSignalsExpiresEntriesOutside115Seconds() {
        TrackingDispatcher dispatcher = new TrackingDispatcher();
        long now = System.currentTimeMillis();
        SignalRegistry.signals.put(1L, sighting(1, now - 114000));
        SignalRegistry.signals.put(2L, sighting(2, now - 116000));
        SignalRegistry.signals.put(3L, sighting(3, now + 60000)); // clock moved back

        List<BeaconSighting> fresh = dispatcher.collectNewSignals(
                Arrays.asList(sighting(1, now), sighting(2, now), sighting(3, now)), context);

        List<Long> ids = new ArrayList<>();
        for (BeaconSighting s : fresh) {
            ids.add(s.signalKey.id);
        }
        Collections.sort(ids);
        assertEquals(Arrays.asList(2L, 3L), ids);
        assertEquals(now, SignalRegistry.signals.get(2L).foundAt);
        assertEquals(now - 114000, SignalRegistry.signals.get(1L).foundAt);
    }

    @Test
    public void sendPendingSignalsWhenTrackingIsOlderThan15MinutesOrMissing() {
        TrackingDispatcher dispatcher = new TrackingDispatcher();
        long now = System.currentTimeMillis();
        SignalRegistry.sentSignals.put(7L, new SignalEvent(sighting(7, now), null));
        SignalRegistry.trackingSignals.put(7L, new CachedSignal(now - 14 * 60000));
        assertFalse(dispatcher.sendPendingSignals(context));

        SignalRegistry.trackingSignals.put(7L, new CachedSignal(now - 16 * 60000));
        assertTrue(dispatcher.sendPendingSignals(context));
        assertFalse(SignalRegistry.trackingSignals.containsKey(7L));
        // No tracking entry left: still due.
        assertTrue(dispatcher.sendPendingSignals(context));

        // Every expired entry is pruned, not every other one.
        SignalRegistry.trackingSignals.put(8L, new CachedSignal(now - 16 * 60000));
        SignalRegistry.trackingSignals.put(9L, new CachedSignal(now - 16 * 60000));
        dispatcher.sendPendingSignals(context);
        assertTrue(SignalRegistry.trackingSignals.isEmpty());
    }

    @Test
    public void protocolsMatchPayloadsAndMicroInteractionChecksRssiAgainstTxPower() {
        BaseProtocol base = new BaseProtocol(context);
        MicroInteractionFilter micro = new MicroInteractionFilter(context);
        ScanResult2 near = result2(manufacturerData(5, MICRO), -60);
        ScanResult2 far = result2(manufacturerData(6, MICRO), -70);
        ScanResult2 other = result2(manufacturerData(7, 0x10), -40);
        byte[] corrupt = manufacturerData(8, MICRO);
        corrupt[3] ^= 1;

        assertTrue(base.matches(other));
        assertFalse(micro.matches(other));
        assertTrue(micro.matches(near));
        assertFalse(base.matches(result2(corrupt, -40)));

        List<BeaconSighting> kept = micro.filter(new ArrayList<>(Arrays.asList(near, far)), 0);
        assertEquals(1, kept.size());
        BeaconSighting sighting = kept.get(0);
        assertEquals(Long.valueOf(5), sighting.signalKey.id);
        assertEquals("micro_interaction", sighting.signalKey.protocol);
        assertEquals(-65, sighting.txPower);
        // The receive offset is added before the check: -70 + 10 reaches -65.
        assertEquals(2, micro.filter(new ArrayList<>(Arrays.asList(near, far)), 10).size());
        assertEquals("requests",
                base.filter(Collections.singletonList(other), 0).get(0).signalKey.protocol);
    }

    @Test
    public void scanRecordParsesEachFieldType() {
        ByteBuffer uuid128 = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(ServiceUuids.SERVICE_UUID.getLeastSignificantBits())
                .putLong(ServiceUuids.SERVICE_UUID.getMostSignificantBits());
        byte[] raw = ByteBuffer.allocate(64)
                .put(new byte[]{2, 0x01, 0x06})
                .put(new byte[]{3, 0x03, 0x0F, 0x18})
                .put(new byte[]{5, 0x05, 0x78, 0x56, 0x34, 0x12})
                .put(new byte[]{17, 0x07}).put(uuid128.array())
                .put(new byte[]{5, 0x09, 'T', 'e', 's', 't'})
                .put(new byte[]{2, 0x0A, (byte) 0xC5})
                .put(new byte[]{5, 0x16, 0x0D, 0x18, (byte) 0xAA, (byte) 0xBB})
                .put(new byte[]{7, 0x20, 0x78, 0x56, 0x34, 0x12, 0x01, 0x02})
                .put(new byte[]{5, (byte) 0xFF, (byte) 0xDA, (byte) 0xF0, 0x01, 0x02})
                .array();

        ScanRecord2 record = ScanRecord2.parseScanRecord(raw);

        assertEquals(6, record.advertiseFlags);
        assertEquals(Arrays.asList(ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb"),
                new ParcelUuid(ServiceUuids.SERVICE_UUID)), record.serviceUuids);
        assertEquals("Test", record.deviceName);
        assertEquals(-59, record.txPowerLevel);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, record.serviceData.get(
                ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb")));
        assertArrayEquals(new byte[]{1, 2}, record.serviceData.get(
                ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb")));
        assertArrayEquals(new byte[]{1, 2}, record.getManufacturerData(0xF0DA));

        ScanRecord2 truncated = ScanRecord2.parseScanRecord(new byte[]{5, (byte) 0xFF, 0x01});
        assertEquals(-1, truncated.advertiseFlags);
        assertNull(truncated.manufacturerData);
    }

    private Location deliveredAfter(long ageMs) {
        Location saved = new Location("test");
        saved.setLatitude(-23.5);
        LocationPrefKey.LAST_LOCATION.saveLocation(context, saved);
        LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.storeLong(context,
                System.currentTimeMillis() - ageMs);
        LocationTracker tracker = new LocationTracker(BleConfig.load(context), context);
        new LastKnownLocationProvider(context).requestLocation(new TrackerLocationCallback(tracker));
        return tracker.statusSender.lastLocation;
    }

    @Test
    public void cachedLocationIsUsedOnlyWithinTheNetworkWindow() {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

        // Mobile data: 90 s.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        assertEquals(-23.5, deliveredAfter(60000).getLatitude(), 0);
        assertNull(deliveredAfter(120000));

        // Wi-Fi connected but not the active network: a fixed 10 min.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
        assertNotNull(deliveredAfter(5 * 60000));
        assertNull(deliveredAfter(15 * 60000));

        // Active Wi-Fi: the callback's 1 h, on the network that took the last fix.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        joinWifi("home");
        assertNull(deliveredAfter(2 * 3600000));
        assertNotNull(deliveredAfter(30 * 60000));
        joinWifi("office");
        assertNull(deliveredAfter(30 * 60000));
    }

    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void systemFixComesFromTheNetworkWhenGpsHasNone() {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(-22.9);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.storeLong(context, System.currentTimeMillis());

        LocationTracker tracker = new LocationTracker(BleConfig.load(context), context);
        new LastKnownLocationProvider(context).requestLocation(new TrackerLocationCallback(tracker));
        assertEquals(-22.9, tracker.statusSender.lastLocation.getLatitude(), 0);
    }
}
