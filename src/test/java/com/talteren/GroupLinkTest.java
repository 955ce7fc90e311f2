package com.talteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.andriod.lib.ComponentCallbackListener;
import com.andriod.lib.wm.WorkManagerIBeaconScanner;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupLinkTest {
    private static final String STATE = "android.bluetooth.adapter.action.STATE_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final int sdk = Build.VERSION.SDK_INT;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        GrouplinkManager.instance = null;
        BleReceiverManager.instance = null;
        ComponentCallbackListener.instance = null;
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
    }

    @After
    public void tearDown() {
        if (WorkManagerIBeaconScanner.workerThread != null) WorkManagerIBeaconScanner.workerThread.interrupt();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static String token(String body) {
        return "e30." + Base64.encodeToString(body.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".c2ln";
    }

    private void register(String body) {
        GroupLink.register(app, token(body), new com.andriod.lib.advglink.ProximityDetector() {
            @Override public void start() { }
            @Override public void stop() { }
        }, true);
    }

    private boolean receives(String action, Object receiver) {
        return shadowOf(app).getReceiversForIntent(new Intent(action)).contains(receiver);
    }

    private String pref(String file, String key) {
        return String.valueOf(app.getSharedPreferences(file, 0).getAll().get(key));
    }

    @Test
    public void registerStoresTokenFlagsAndRegistersReceivers() {
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        register("{\"legacy\":true,\"name\":\"key-1\"}");

        assertEquals("true", pref("gl_data_store", "isDebuggable"));
        assertEquals("true", pref("gl_data_store_build", "legacyMode"));
        assertEquals("key-1", new SignalBatch(new ArrayList<>()).toRequest(app).data.optString("apikey"));
        assertEquals(token("{\"legacy\":true,\"name\":\"key-1\"}"), BleReceiverManager.getStoredToken(app));
        assertTrue(Long.parseLong(pref("gl_data_scan", "is_first_scan")) > System.currentTimeMillis());
        assertTrue(SharedPrefKeys.SHOULD_ADV.getBooleanValue(app));
        BleReceiverManager r = BleReceiverManager.getInstance(app);
        assertTrue(receives(STATE, r.bluetoothStateReceiver));
        assertTrue(receives("android.bluetooth.device.action.FOUND", r.iBeaconReceiver));
        assertTrue(receives("com.example.bluetooth.le.ACTION_GATT_CONNECTED", r.bleConnectionReceiver));
        assertEquals(observers + 1, lifecycle.getObserverCount());
        // A later token leaves one registration, so each broadcast arrives once.
        register("{\"legacy\":true,\"name\":\"key-1\"}");
        assertEquals(1, Collections.frequency(shadowOf(app).getReceiversForIntent(new Intent(STATE)), r.bluetoothStateReceiver));
    }

    @Test
    public void tokenBranches() throws Exception {
        register("not json");
        assertEquals("SampleGeneric", BleReceiverManager.getStoredToken(app));
        assertFalse(receives(STATE, BleReceiverManager.getInstance(app).bluetoothStateReceiver));
        assertThrows(RuntimeException.class, () -> GroupLink.register(app, "nodot", false));

        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        register("{\"name\":\"key-2\"}");
        assertEquals("nullnull", pref("gl_data_store_build", "legacyMode") + pref("gl_data_scan", "is_first_scan"));
        assertEquals("key-2", pref("gl_data_store_build", "apikey"));
        // A body whose base64url holds '-' or '_'
        register("{\"name\":\"a~~\"}");
        assertEquals("a~~", pref("gl_data_store_build", "apikey"));
        assertTrue(receives(STATE, BleReceiverManager.getInstance(app).bluetoothStateReceiver));

        // in the foreground the lifecycle listener dispatches a scan
        ComponentCallbackListener.getInstance(app).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (long end = System.currentTimeMillis() + 5000; scanner.getActiveScans().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void propertiesReachRssiOffsetsAndSurviveANewManager() {
        GroupLink.setProperties(app, 1, 2, 3, 4);
        GrouplinkManager.instance = null;
        RssiOffsets offsets = new RssiOffsets(app);
        assertArrayEquals(new int[]{3, 4, 2, 1}, new int[]{offsets.txOffset, offsets.rxOffset, offsets.txPower, offsets.rxPower});
    }

    @Test
    public void microInteractionFlagReadsBackAsSet() {
        register("{\"name\":\"k\"}");
        GroupLink.restartMicrointeraction(app);
        assertTrue(GroupLink.isMicroInteractionOn(app));
        GroupLink.stopMicrointeraction(app);
        assertFalse(GroupLink.isMicroInteractionOn(app));
    }

    @Test
    public void userIdReachesTheListenerOnceRegistered() {
        List<Long> ids = new ArrayList<>();
        GroupLink.getUserId(app, ids::add);
        assertTrue(ids.isEmpty());
        register("{\"name\":\"k\"}");
        GroupLink.getUserId(app, ids::add);
        GroupLink.getUserId(app, ids::add);
        assertEquals(DeviceUtils.getAdvUserId(app), ids.get(0));
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void autoStartOpensThePowerKeeperOnXiaomiOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowBuild.setManufacturer("Samsung");
        GroupLink.askForAutoStartPermission(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowBuild.setManufacturer("Xiaomi");
        GroupLink.askForAutoStartPermission(activity);
        assertEquals("com.miui.powerkeeper", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void overlayScreenByApiLevelWhenPermissionIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName overlay = new ComponentName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(overlay);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + app.getPackageName())), app.getPackageManager().resolveActivity(new Intent().setComponent(overlay), 0));

        GroupLink.requestSystemAlertWindow(activity);
        assertEquals(overlay, shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        GroupLink.requestSystemAlertWindow(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        GroupLink.requestSystemAlertWindow(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ShadowSettings.setCanDrawOverlays(false);
        GroupLink.requestSystemAlertWindow(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        GroupLink.requestSystemAlertWindow(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
