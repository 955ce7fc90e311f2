package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.MatrixCursor;
import android.location.Location;

import com.andriod.lib.exceptions.HttpException;
import com.talteren.GroupLink;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /** The RFC 6238 SHA-512 seed. */
    static final String SEED = "3132333435363738393031323334353637383930313233343536373839303132"
            + "3334353637383930313233343536373839303132333435363738393031323334";
    static final String OTHER_SEED = "00112233445566778899aabbccddeeff";

    Context context;
    GrouplinkManager manager;
    UploadServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GrouplinkManager.instance = null;
        manager = GrouplinkManager.getInstance(context)
                .init(new DefaultConfigSource(context), null);
        server = new UploadServer(0, SEED).start();
        System.setProperty(HttpClientImpl.UPLOAD_URL_PROPERTY,
                "http://127.0.0.1:" + server.getPort());
        System.setProperty(HttpClientImpl.TOTP_SEED_PROPERTY, SEED);
        context.getSharedPreferences("gl_data_store_build", 0).edit()
                .putString("apikey", "key-1").apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitUploads() throws Exception {
        ((HttpClientImpl) manager.getHttpClient()).executor.submit(() -> { })
                .get(10, TimeUnit.SECONDS);
    }

    @Test
    public void storedSightingIsUploadedAndCleared() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(-23.5);
        BeaconSighting sighting = new BeaconSighting(new BeaconSighting.SignalKey(7L, "requests"),
                "AA:BB", -60, -59, new byte[]{1}, 1000L, 5L);
        new TrackingDispatcher().onInsert(manager.getStorage(),
                new SignalEvent(sighting, location), context, null);

        TrackingDispatcher.sendTimestamp(context);
        awaitUploads();

        assertEquals(1, server.received.size());
        UploadServer.Received r = server.received.get(0);
        assertEquals("/requests", r.path);
        assertTrue(r.query.matches("batch=\\d+"));
        assertEquals("key-1", r.appKey);
        assertTrue(r.totpAccepted);
        JSONObject body = new JSONObject(r.body);
        assertEquals("key-1", body.getString("apikey"));
        JSONObject msg = new JSONObject(body.getJSONArray("msgs").getString(0));
        assertEquals(7L, msg.getLong("id"));
        assertEquals("-23.5", msg.getJSONObject("loc").getString("lat"));
        assertEquals("ANDROID", body.getJSONObject("status").getString("os"));
        assertTrue(manager.getStorage().fetchBatch("requests").rows.isEmpty());
        assertEquals(0L, RequestBackoffKey.CURRENT_FIBONACCI.preference.getLong(context));
    }

    @Test
    public void refusedUploadIsKeptAndWaitsForBackoff() throws Exception {
        System.setProperty(HttpClientImpl.TOTP_SEED_PROPERTY, OTHER_SEED);
        manager.getStorage().insertRequest("{\"id\":8}", 1000L, "requests", 8L);
        RequestUploader uploader = (RequestUploader) manager.getHttpClient();

        uploader.sendSignals("1", "requests");
        awaitUploads();
        uploader.sendSignals("2", "requests");
        awaitUploads();

        assertEquals(1, server.received.size());
        assertFalse(server.received.get(0).totpAccepted);
        assertEquals(1, manager.getStorage().fetchBatch("requests").rows.size());
        assertEquals(1L, RequestBackoffKey.CURRENT_FIBONACCI.preference.getLong(context));
    }

    @Test
    public void totpMatchesRfc6238Sha512Vectors() {
        // RFC times 59 s and 1111111109 s at 30-second steps give the same counters at 60 s.
        assertEquals(90693936, TotpGenerator.generateCode(SEED, 118000L));
        assertEquals(25091201, TotpGenerator.generateCode(SEED, 2222222218000L));
        assertEquals(47863826, TotpGenerator.generateCode(SEED, 40000000000000L));
        assertTrue(Arrays.equals(new byte[]{0, 2}, TotpGenerator.hexToBytes("0002")));
    }

    @Test
    public void executorSendsQueryHeadersAndTextBody() throws Exception {
        RequestConfig request = new RequestConfig(
                "http://127.0.0.1:" + server.getPort() + "/requests", HttpMethod.POST, "text/plain",
                new PayloadHolder("hello"), "key-2", SEED, null);
        request.queryParams.put("a", "x y");
        request.queryParams.put("b", "1&2");

        assertEquals("{\"status\":\"ok\"}", new HttpRequestExecutor(request).send());

        UploadServer.Received r = server.received.get(0);
        assertEquals("a=x+y&b=1%262", r.query);
        assertEquals("key-2", r.appKey);
        assertTrue(r.totp.matches("\\d{8}") && r.totpAccepted);
        assertEquals("ANDROID", r.headers.getFirst("X-OS"));
        assertEquals("3.0.19", r.headers.getFirst("X-GL-VERSION"));
        assertEquals("text/plain", r.headers.getFirst("Content-Type"));
        assertTrue(r.headers.getFirst("User-Agent").matches(".*; \\d+"));
        assertEquals("hello", r.body);
    }

    @Test
    public void executorSendsGzipBodyAndThrowsOnRefusal() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/requests";
        PayloadHolder gzip = new PayloadHolder(EndpointConfig.PayloadBuilder.gzip("{\"a\":1}"));
        new HttpRequestExecutor(new RequestConfig(url, HttpMethod.POST, "application/x-gzip", gzip,
                "key-2", SEED, null)).send();
        assertEquals("gzip", server.received.get(0).headers.getFirst("Content-Encoding"));
        assertEquals("{\"a\":1}", server.received.get(0).body);

        try {
            new HttpRequestExecutor(new RequestConfig(url, HttpMethod.POST,
                    "application/x-gzip", gzip, "key-2", OTHER_SEED, null)).send();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.statusCode);
            assertTrue(e.body.contains("invalid X-TOTP"));
        }
    }

    @Test
    public void executorThrowsWhenTheBodyBreaksOff() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (!in.readLine().isEmpty()) { }
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "9\r\n{\"status\"\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            assertThrows(IOException.class, () -> new HttpRequestExecutor(new RequestConfig(
                    "http://127.0.0.1:" + socket.getLocalPort() + "/requests",
                    HttpMethod.GET, null, null, "key-2", SEED, null)).send());
        }
    }

    @Test
    public void signalBatchReadsColumnsAndFallsBackToUnknownToken() throws Exception {
        context.getSharedPreferences("gl_data_store_build", 0).edit().clear().commit();
        MatrixCursor cursor =
                new MatrixCursor(new String[]{"_id", "request_body", "date", "major_minor"});
        cursor.addRow(new Object[]{3, "{\"id\":1}", 100L, 1L});
        cursor.addRow(new Object[]{5, "{\"id\":2}", 200L, 2L});

        SignalBatch batch = new SignalBatch(cursor);

        assertTrue(cursor.isClosed());
        assertEquals(Arrays.asList(3, 5), batch.getIds());
        assertEquals(Long.valueOf(200L), batch.getTimestamp(1));
        EndpointConfig request = batch.toRequest(context);
        assertEquals("unknown token", request.data.getString("apikey"));
        JSONArray msgs = request.data.getJSONArray("msgs");
        assertEquals("{\"id\":2}", msgs.getString(1));
        assertTrue(request.data.get("status") instanceof JSONObject);
        assertEquals("application/x-gzip", request.contentType);
        byte[] text =
                new GZIPInputStream(new ByteArrayInputStream(request.body.bytes)).readAllBytes();
        assertEquals(request.data.toString(), new String(text, StandardCharsets.UTF_8));
    }

    @Test
    public void deviceConfigParsesOffsetsOrFallsBackToStoredOnes() throws Exception {
        DeviceConfig parsed = new DeviceConfig(new JSONObject(
                "{\"mm\":123,\"offsets\":{\"rx\":1,\"tx\":2,\"txp\":3,\"rxp\":4}}"), context);
        assertEquals(123L, parsed.timestamp);
        assertEquals(2, parsed.offsets.txOffset);
        assertEquals(1, parsed.offsets.rxOffset);
        assertEquals(3, parsed.offsets.txPower);
        assertEquals(4, parsed.offsets.rxPower);

        GroupLink.setProperties(context, 5, 6, 7, 8);
        PowerOffsetConfig stored = manager.getPowerOffsetConfig();
        DeviceConfig fallback = new DeviceConfig(new JSONObject(
                "{\"mm\":\"x\",\"offsets\":{\"rx\":1,\"tx\":2,\"txp\":3}}"), context);
        assertEquals(0L, fallback.timestamp);
        assertEquals(stored.getTxOffset(), fallback.offsets.txOffset);
        assertEquals(stored.getRxOffset(), fallback.offsets.rxOffset);
        assertEquals(stored.getTxPower(), fallback.offsets.txPower);
        assertEquals(stored.getRxPower(), fallback.offsets.rxPower);
    }

    @Test
    public void fibonacciBackoffSpacesRetriesAndSuccessResetsIt() {
        for (int i = 0; i < 4; i++) {
            manager.updateRequestBackoff(true);
        }
        // Step 4 waits fibonacci(4) = 3 minutes after the last try.
        long now = System.currentTimeMillis();
        RequestBackoffKey.LAST_TRY_REQUEST.preference.storeLong(context, now - 170000L);
        assertFalse(RequestBackoffKey.isRetryDue(context));
        RequestBackoffKey.LAST_TRY_REQUEST.preference.storeLong(context, now - 180000L);
        assertTrue(RequestBackoffKey.isRetryDue(context));

        RequestBackoffKey.LAST_TRY_REQUEST.preference.storeLong(context, now);
        manager.updateRequestBackoff(false);
        assertTrue(RequestBackoffKey.isRetryDue(context));
        assertEquals(0L, RequestBackoffKey.CURRENT_FIBONACCI.preference.getLong(context));
    }
}
