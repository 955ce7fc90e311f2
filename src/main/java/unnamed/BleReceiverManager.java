/*
 * Keeps one process-wide instance that ties a GrouplinkManager's context to three broadcast
 * receivers and to the preferences that the scanning code reads. handleToken decodes the body of a
 * JWT and stores its legacy flag and its name claim as the build flavor. Once the name parses, it
 * records a delayed first-scan time if no location permission is held, registers the receivers and
 * saves the raw token. onBroadcast also registers the receivers first, then routes the system
 * action to a scanner and marks scanning as on. registerReceivers is guarded by a flag, so
 * whichever of the two runs first does the registration and later calls return at once.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.andriod.lib.ComponentCallbackListener;
import com.andriod.lib.bluetoothConnection.BleConnectionBroadcastReceiver;
import com.andriod.lib.receivers.BluetoothStateReceiver;
import com.andriod.lib.receivers.IBeaconReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class BleReceiverManager {

    public static final String TAG = "d";
    public final GrouplinkManager manager;
    public BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    public IBeaconReceiver iBeaconReceiver = new IBeaconReceiver();

    public static final Object LOCK = new Object();

    /**
     * Written only inside the LOCK block in getInstance; volatile so that a thread reading it
     * outside the lock sees a fully constructed instance.
     */
    public static volatile BleReceiverManager instance;
    public BleConnectionBroadcastReceiver bleConnectionReceiver = new BleConnectionBroadcastReceiver();

    public BleReceiverManager(Context context) {
        // When the instance is created through getInstance, the context passed here is already the
        // application context.
        manager = GrouplinkManager.getInstance(context);
    }

    public static BleReceiverManager getInstance(Context context) {
        // Double-checked locking: the volatile field is read once into a local, then read again
        // under LOCK, so two racing callers build only one instance.
        BleReceiverManager i = instance;
        if (i == null) {
            synchronized (LOCK) {
                i = instance;
                if (i == null) {
                    i = new BleReceiverManager(context.getApplicationContext());
                    instance = i;
                }
            }
        }
        return i;
    }

    /**
     * Method responsible to handle the token and check if there is a permission for location to start the bluetooth receiver
     * @param token the JWT to decode and store
     *
     */
    public void handleToken(String token) {

        Logger.log(TAG, "------------ Decode JWT ------------");

        // The token must have at least two dot-separated parts, header then body; with fewer,
        // indexing [1] throws ArrayIndexOutOfBoundsException and nothing is stored. Any third part
        // is not read.
        String[] split_string = token.split("\\.");
        String base64EncodedHeader = split_string[0];
        String base64EncodedBody = split_string[1];

        Logger.log(TAG, "~~~~~~~~~ JWT Header ~~~~~~~");
        // URL_SAFE decoding matches the base64url alphabet that JWT segments use; the decoded
        // bytes become a String in the platform default charset.
        String json_header =  new String(Base64.decode(base64EncodedHeader, Base64.URL_SAFE));
        Logger.log(TAG, "JWT Header : " + json_header);

        Logger.log(TAG, "~~~~~~~~~ JWT Body ~~~~~~~");
        String json_body =  new String(Base64.decode(base64EncodedBody, Base64.URL_SAFE));
        Logger.log(TAG, "JWT Body : " + json_body);

        boolean jsonParsedWithSuccess = true;
        // A missing or non-boolean legacy claim is caught here and only printed, so it does not
        // stop the rest of the method or clear jsonParsedWithSuccess.
        try {
            JSONObject jsonObject = new JSONObject(json_body);
            String legacy = jsonObject.getString("legacy");
            Logger.log(TAG, legacy);

            ///set legacy mode
            manager.context.getSharedPreferences("gl_data_store_build",Context.MODE_PRIVATE).edit().putBoolean("legacyMode",  jsonObject.getBoolean("legacy")).apply();


        } catch (Exception e) {
            e.printStackTrace();
        }

       try {
            // The body is parsed a second time; only a JSONException in this block, such as from a
            // missing name claim, sets jsonParsedWithSuccess to false.
            JSONObject jsonObject = new JSONObject(json_body);
            String oemApp = jsonObject.getString("name");
            Logger.log(TAG, oemApp);

            BuildFlavorConfig.BUILD_FLAVOR_API_KEY.saveBuildFlavor(manager.context, jsonObject.getString("name"));

        } catch (JSONException e) {
            jsonParsedWithSuccess = false;
            e.printStackTrace();
        }

        // Without a name claim the method returns before the permission check, receiver
        // registration and token save, so getStoredToken keeps returning the previously saved
        // value.
        if (!jsonParsedWithSuccess) {
            return;
        }

        // Either coarse or fine location permission is enough; both are checked against this
        // process's own pid and uid.
        boolean hasLocationPermission = manager.context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean hasFineLocationPermission = manager.context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        if (!hasLocationPermission && !hasFineLocationPermission) {
            // Example: at a clock of 1,000,000 ms, this stores the string "1030000" under
            // is_first_scan.
            long firstScanTime = System.currentTimeMillis() + 30_000; // 30 segundos
            Logger.log(TAG, "FIRST SCAN DEFINIDO PARA DAQUI A 30 SEGUNDOS. - " + firstScanTime);
            manager.context.getSharedPreferences("gl_data_scan", Context.MODE_PRIVATE).edit().putString("is_first_scan", Long.toString(firstScanTime)).apply();
        } else {
            Logger.log(TAG, "JÁ possui permissão de localização.");
        }

        // Runs before the token is saved; later tokens reach a no-op here because
        // receiversRegistered is already true.
        registerReceivers();

        ///save the token on shared preferences
        manager.context.getSharedPreferences("GrouplinkPrefs", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public void onBroadcast(String action) {
        // Registering first means the dynamic receivers exist before any scanner handles this
        // action, even if this broadcast is the first entry point in the process.
        registerReceivers();
        Context ctx = manager.context;
        TrackingGateway scanner = manager.getBeaconScanner();
        // Only the quick-boot power-on action goes to the BLE scanner's handleAction; every other
        // action goes to the tracking gateway's dispatch. A null action throws
        // NullPointerException here.
        if (action.equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
            AbstractBleScanner bleScanner = manager.getBleScanner();
            bleScanner.handleAction(ctx, action);
        } else {
            scanner.dispatch(ctx.getApplicationContext(), action);
        }
        // Set only after the chosen branch returns, so a throw from the scanner leaves SCAN_STATUS
        // unchanged.
        SharedPrefKeys.SCAN_STATUS.setBooleanValue(ctx, true);

        // Casting the application context to Application holds in a normal app process;
        // ProcessLifecycleOwner's lifecycle expects addObserver to be called on the main thread.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(ComponentCallbackListener.getInstance((Application) ctx.getApplicationContext()));
    }

    /** The receivers are registered once; later tokens and broadcasts find them in place. */
    public boolean receiversRegistered;

    public final void registerReceivers() {
        if (receiversRegistered) {
            return;
        }
        // The flag is set before any registration, so if a registerReceiver call below throws,
        // later calls still return early and do not retry.
        receiversRegistered = true;

        Context context = manager.context;
        // A single filter gathers many system actions for bluetoothStateReceiver; the
        // location-provider, idle and power-save actions are added only on API 23 and above.
        IntentFilter stateFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            stateFilter.addAction("android.location.PROVIDERS_CHANGED");
        }
        stateFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        stateFilter.addAction("android.intent.action.SCREEN_ON");
        stateFilter.addAction("android.intent.action.SCREEN_OFF");
        stateFilter.addAction("android.intent.action.USER_PRESENT");
        stateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        stateFilter.addAction("android.intent.action.BATTERY_CHANGED");
        stateFilter.addAction("android.intent.action.DATE_CHANGED");
        stateFilter.addAction("android.intent.action.TIME_TICK");
        stateFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        if (sdk >= Build.VERSION_CODES.M) {
            stateFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
            stateFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
        }
        // FOUND and UUID also appear in beaconFilter below, so both bluetoothStateReceiver and
        // iBeaconReceiver receive these broadcasts.
        stateFilter.addAction("android.bluetooth.device.action.FOUND");
        stateFilter.addAction("android.bluetooth.device.action.UUID");
        context.registerReceiver(bluetoothStateReceiver, stateFilter);

        IntentFilter gattFilter = new IntentFilter();
        // These actions are app-defined strings, not platform actions, so bleConnectionReceiver
        // hears them only when something in the app broadcasts them.
        gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        gattFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        context.registerReceiver(bleConnectionReceiver, gattFilter);

        IntentFilter beaconFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
        beaconFilter.addAction("android.bluetooth.device.action.UUID");
        context.registerReceiver(iBeaconReceiver, beaconFilter);

        Logger.log(TAG, "Registering receiver");
    }

    public static String getStoredToken(Context ctx) {
        // Returns "SampleGeneric" when handleToken has not yet saved a token in this preferences
        // file.
        return ctx.getSharedPreferences("GrouplinkPrefs", Context.MODE_PRIVATE).getString("token", "SampleGeneric");
    }
}
