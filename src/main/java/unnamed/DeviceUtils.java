package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;

import java.security.SecureRandom;

/**
 * Device helpers of the public calls: the Xiaomi power-keeper screen, the advertised user id,
 * permission, Bluetooth and location checks.
 */
public final class DeviceUtils {
    public static final String TAG = "DeviceUtils";

    /**
     * Opens the Xiaomi power-keeper screen where the user lets this app run in the background.
     */
    public static void openPowerKeeperSettings(Activity activity, Intent intent) {
        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", activity.getPackageName());
        intent.putExtra("package_label", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        activity.startActivity(intent);
    }

    /**
     * The user id this device advertises (an unsigned 32-bit value, EncryptedPayload's userId),
     * drawn once and kept in "gl_data_store".
     *
     * @throws IllegalStateException when GroupLink was never registered on this device
     */
    public static Long getAdvUserId(Context context) {
        if (!context.getSharedPreferences("gl_data_store_cargo", Context.MODE_PRIVATE).getBoolean("grouplink_started", false)) {
            throw new IllegalStateException("GroupLink is not registered");
        }
        SharedPreferences prefs = context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE);
        if (!prefs.contains("advUserId")) {
            prefs.edit().putLong("advUserId", new SecureRandom().nextInt() & 0xFFFFFFFFL).apply();
        }
        return prefs.getLong("advUserId", 0L);
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /** The device's Bluetooth adapter, null when there is none (or no context). */
    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
