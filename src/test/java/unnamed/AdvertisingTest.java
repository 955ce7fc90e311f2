package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;

import com.andriod.lib.advglink.ProximityDetector;
import com.talteren.GroupLink;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private int stops;

    @Before
    public void setUp() {
        GrouplinkManager.instance = null;
        BleReceiverManager.instance = null;
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
    }

    /** Standard RC4 and big-endian CRC-32, written apart from the library's. */
    private static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    private static byte[] crc(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return ByteBuffer.allocate(4).putInt((int) crc32.getValue()).array();
    }

    private LeAdvertiser startAdvertising() {
        String body = Base64.encodeToString("{\"legacy\":false,\"name\":\"k\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        GroupLink.register(app, "e30." + body + ".sig", new ProximityDetector() {
            @Override public void start() { }
            @Override public void stop() { stops++; }
        }, false);
        GroupLink.restartMicrointeraction(app);
        LeAdvertiser advertiser = GrouplinkManager.getInstance(app).advertiser;
        assertNotNull(advertiser);
        return advertiser;
    }

    @Test
    public void advertisesEncryptedPayloadUntilMicroInteractionStops() {
        GroupLink.setProperties(app, 0, 0, -5, 0);
        LeAdvertiser advertiser = startAdvertising();
        byte[] data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0xF0DA);

        byte[] clear = rc4(Arrays.copyOfRange(data, 0, 16), Arrays.copyOfRange(data, 16, 20));
        assertArrayEquals(crc(clear), Arrays.copyOfRange(data, 16, 20));
        assertEquals(0x4F, clear[1]);
        assertArrayEquals(Arrays.copyOf(advertiser.payload.timestamp, 3), Arrays.copyOfRange(clear, 2, 5));
        assertEquals(DeviceUtils.getAdvUserId(app).longValue(), ByteBuffer.wrap(clear, 5, 4).getInt() & 0xFFFFFFFFL);
        assertEquals((byte) (-5 + 191), clear[10]);

        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(advertiser.advertisingSet);
        assertFalse(advertiser.isAdvertisingExpired());

        GroupLink.stopMicrointeraction(app);
        assertTrue(advertiser.isAdvertisingExpired());
        new AdvertisingUpdater(advertiser).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(advertiser.advertisingSet);
        assertEquals(1, stops);
    }

    @Test
    public void updaterRefreshesTimestampAndStatusWhenRetryIsDue() throws Exception {
        LeAdvertiser advertiser = startAdvertising();
        advertiser.lastActivity = 0;
        advertiser.retryAt = System.currentTimeMillis() + 60000;
        assertFalse(LeAdvertiser.isRetryDue(advertiser));
        advertiser.retryAt = System.currentTimeMillis() - 1;
        assertTrue(LeAdvertiser.isRetryDue(advertiser));
        GroupLink.setProperties(app, 0, 0, 10, 0);
        shadowOf(Looper.getMainLooper()).idle(); // set started: the updater runs, its first refresh due at once

        long end = System.currentTimeMillis() + 8000;
        while (advertiser.lastActivity == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        synchronized (advertiser.lock) {
            assertEquals((byte) (10 + 191), advertiser.payload.status[0]);
            assertArrayEquals(EncryptedPayload.toTimestampBytes(advertiser.lastActivity), advertiser.payload.timestamp);
            assertFalse(LeAdvertiser.isRetryDue(advertiser));
            assertNotNull(advertiser.advertisingSet);
        }
        // Ends the updater, which would otherwise run on into the next test.
        GroupLink.stopMicrointeraction(app);
        advertiser.stopAdvertising();
    }

    @Test
    public void encryptedBytesAreRc4KeyedByCrcThenCrc() {
        EncryptedPayload.Builder builder = new EncryptedPayload.Builder();
        builder.useCase = 1;
        builder.reserved[0] = 0x4F;
        builder.timestamp = EncryptedPayload.toTimestampBytes(0x01123456L * 1000 + 999);
        builder.userId = new byte[]{1, 2, 3, 4};
        builder.status = new byte[]{-65};
        builder.extra = new byte[]{7, 8, 9};
        EncryptedPayload payload = builder.build();

        byte[] clear = {1, 0x4F, 0x12, 0x34, 0x56, 1, 2, 3, 4, 0, -65, 7, 8, 9, 0, 0};
        byte[] key = crc(clear);
        byte[] expected = ByteBuffer.allocate(20).put(rc4(clear, key)).put(key).array();
        assertArrayEquals(expected, payload.buildEncryptedBytes());
        assertEquals(0xF0DA, payload.flags);
    }
}
