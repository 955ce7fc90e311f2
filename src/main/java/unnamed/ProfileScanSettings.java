/*
 * Chooses BLE scan settings from the SDK level, location permissions, location services and
 * Bluetooth state. checkPermission is a gate that returns true or throws; in the foreground it
 * also records the location permission level. createSettingsWithFilter picks one of three builders
 * by permission and SDK, logs a ScanSettingsDescription and returns the result.
 * createBleScanSettings picks one of two periodic profiles by SDK. isSupported accepts settings
 * only on API 30.
 */
package unnamed;

import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.andriod.lib.bluetoothadapter.IllegalScanConditionsException;

public class ProfileScanSettings extends ScanSettingsProvider {
    public BleScanSettings createBackgroundSettings() {
        // A 6-second low-latency scan period, versus 2 seconds in the foreground profile. legacy
        // is a builder field set outside the setter chain.
        BleScanSettings.Builder builder = new BleScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setScanPeriod(6000L)
                .setBackgroundPeriods(23000L, 5000L);
        builder.legacy = false;
        return builder.build();
    }

    @Override
    public boolean checkPermission(Context context, String triggerType) throws IllegalScanConditionsException {
        String TAG = "ProfileScanSettings";
        long currentTime = System.currentTimeMillis();
        // Reads the same string-encoded long format that LongPreference writes. With no stored
        // value, firstScan is 0, so the location check below is skipped.
        SharedPreferences prefs = context.getSharedPreferences("gl_data_scan", Context.MODE_PRIVATE);
        long firstScan = Long.parseLong(prefs.getString("is_first_scan", "0"));
        if (currentTime < firstScan) {
            if (!DeviceUtils.hasPermissions(context.getApplicationContext(), new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                // This unchecked exception, not the declared one, reaches callers.
                throw new IllegalStateException("Location permission not granted");
            }
        }
        // True when the trigger is opening the app or the process lifecycle is at least STARTED,
        // meaning an activity is visible.
        boolean isUserPressed = triggerType.equalsIgnoreCase("OPENING_APP")
                || ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (isUserPressed) {
            int locationPermissionLevel = LocationAwareScanner.getLocationPermissionLevel(context);
            Logger.log(TAG, "LOCATION_PERMISSION: " + locationPermissionLevel);
            // Saved as a string-encoded long through the LocationPrefKey preference.
            LocationPrefKey.LAST_PERMISSION_LOCATION.pref.storeLong(context, locationPermissionLevel);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // Bluetooth being off fails only below API 25; from API 25 on, the check passes.
        if (!DeviceUtils.isBluetoothEnabled(context) && sdkInt < Build.VERSION_CODES.N_MR1) {
            String msg = "Bluetooth off - not restartingScan!";
            Log.e(TAG, msg);
            throw new IllegalStateException("Bluetooth is off");
        }

        // The method never returns false; a failed condition always throws instead.
        return true;
    }

    public BleScanSettings createForegroundSettings() {
        return new BleScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setScanPeriod(2000L)
                .setBackgroundPeriods(23000L, 5000L)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
    }

    @Override
    public BleScanSettings createBleScanSettings(Context context, int type) {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 27 and below get the 6-second profile, API 28 and above the 2-second one.
        return sdkInt <= Build.VERSION_CODES.O_MR1 ? createBackgroundSettings() : createForegroundSettings();
    }

    @Override
    public ScanSettings createSettings(Context context, int type) {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 29 and above always get low latency; older SDKs get the fallback builder.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            return Logger.lowLatencyBuilder()
                    .build();
        }
        return buildFallbackScanSettings(context, type);
    }

    @Override
    public ScanSettings createSettingsWithFilter(Context context, int type, String triggerType) throws IllegalScanConditionsException {
        String TAG = "ProfileScanSettings";

        ScanSettings settings;
        // True only when both coarse and fine location are denied.
        boolean noLocationPermission = context.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED &&
                context.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                        android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED;
        int sdkInt = Build.VERSION.SDK_INT;
        if (noLocationPermission) {
            // For API 25-27 without permission, the fallback is built directly. Other SDKs go
            // through createSettings, which for API 28 and below 25 also ends in the fallback and
            // for API 29+ gives low latency.
            if (sdkInt >= Build.VERSION_CODES.N_MR1 && sdkInt < Build.VERSION_CODES.P) {
                String msg = "ScanProfile: while profile 2";
                Logger.log(TAG, msg);
                settings = buildFallbackScanSettings(context, type);
            } else {
                String msg = "ScanProfile: deny profile 2";
                Logger.log(TAG, msg);
                settings = createSettings(context, type);
            }
        } else if (sdkInt < Build.VERSION_CODES.Q || DeviceUtils.isLocationEnabled(context)) {
            // Background location permission selects the background builder; otherwise the
            // fallback is used.
            if (context.checkPermission("android.permission.ACCESS_BACKGROUND_LOCATION",
                    android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                // background location allowed
                String msg = "ScanProfile: always profile 1";
                Logger.log(TAG, msg);
                settings = buildBackgroundScanSettings(context, type);
            } else {
                String msg = "ScanProfile: deny profile 1";
                Logger.log(TAG, msg);
                settings = buildFallbackScanSettings(context, type);
            }
        } else {
            // Reached only on API 29+ with permission granted but location services off, so
            // createSettings returns low latency.
            String msg = "ScanProfile: deny profile 0";
            Logger.log(TAG, msg);
            settings = createSettings(context, type);
        }
        Logger.log(new ScanSettingsDescription(Logger.currentTime(context), TAG, settings));
        return settings;
    }

    public ScanSettings buildBackgroundScanSettings(Context context, int type) {
        // Identical to buildFallbackScanSettings here: type 1 gets the foreground builder and any
        // other type the background builder. The profiles differ only in their log label unless a
        // subclass overrides one of them.
        if (type == 1) {
            return Logger.foregroundBuilder()
                    .build();
        }
        return Logger.backgroundBuilder()
                .build();
    }

    public ScanSettings buildFallbackScanSettings(Context context, int type) {
        if (type == 1) {
            return Logger.foregroundBuilder()
                    .build();
        }
        return Logger.backgroundBuilder()
                    .build();
    }

    @Override
    public boolean isSupported(ScanSettings settings) {

        try {
            int sdkInt = Build.VERSION.SDK_INT;

            // Only API 30 (R) can return true; every other SDK returns false.
            if (sdkInt != Build.VERSION_CODES.R) {
                return false;
            }

            boolean isSupported = settings.getCallbackType() == ScanSettings.CALLBACK_TYPE_FIRST_MATCH;
            isSupported &= settings.getReportDelayMillis() == 0;

            return isSupported;
        } catch (Exception e) {
            // A failure reading the settings is printed and treated as unsupported.
            e.printStackTrace();
        }

        return false;
    }
}
