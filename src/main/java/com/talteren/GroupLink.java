package com.talteren;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.andriod.lib.ComponentCallbackListener;
import com.andriod.lib.SignalDetectedListener;

import unnamed.ScanDecoder;
import unnamed.BleReceiverManager;
import unnamed.BleConfig;
import unnamed.PowerOffsetConfig;
import unnamed.DecoderSettings;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.GrouplinkManager;
import unnamed.LeAdvertiser;

/** @noinspection WeakerAccess*/
public final class GroupLink {
    /**
     * Opens the manufacturer's auto start / power saving settings on devices
     * that have them, such as Xiaomi.
     */
    public static void askForAutoStartPermission(Activity activity) {
        try {
            // Get manufacturer name
            String manufacturer = Build.MANUFACTURER;

            // Intent to be used to navigate the power saving settings
            Intent intent = new Intent();

            // Xiaomi
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                // Only this manufacturer name, compared ignoring case, opens a settings screen;
                // every other device does nothing. Exceptions are logged with the manufacturer and
                // not rethrown.
                DeviceUtils.openPowerKeeperSettings(activity, intent);
            } else if (manufacturer.equalsIgnoreCase("huawei")) {
            }

        } catch (Exception e) {
            Logger.log(DeviceUtils.TAG, "Could not start powerKeep config activity " +
                    "from manufacturer: " + Build.MANUFACTURER);
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the four power-offset values on the manager's shared config. It then flags
     * "ADV_PROPERTIES" in the same "gl_data_store" file that register uses, and persists the
     * config.
     */
    public static void setProperties(Context context, int rxPocket, int txPocket, int txOffsetOutOfPocket, int rxOffsetOutOfPocket) {
        GrouplinkManager manager = GrouplinkManager.getInstance(context);
        PowerOffsetConfig config = manager.getPowerOffsetConfig();

        config.rxPocket = rxPocket;
        config.txPocket = txPocket;
        config.txOffsetOutOfPocket = txOffsetOutOfPocket;
        config.rxOffsetOutOfPocket = rxOffsetOutOfPocket;

        context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("ADV_PROPERTIES", true)
                .apply();

        config.saveToPreferences(context);
    }

    public static void register(Context context, String token, boolean isDebuggable) {
        // Same as the four-argument form with no proximity detector.
        register(context, token, null, isDebuggable);
    }

    public static void register(Context context, String token, com.andriod.lib.advglink.ProximityDetector proximityDetector, boolean isDebuggable) {
        SharedPreferences preferences = context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes them to disk later. The
        // flag is stored before the manager is initialised.
        preferences.edit().putBoolean("isDebuggable", isDebuggable).apply();

        GrouplinkManager manager = GrouplinkManager.getInstance(context);
        // The manager is initialised with the loaded BLE config before the token is handed to the
        // receiver manager.
        manager.init(BleConfig.load(context), proximityDetector);
        BleReceiverManager.getInstance(context).handleToken(token);

        // Observes the whole process lifecycle, not a single activity's.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(
                        ComponentCallbackListener.getInstance(
                                (Application) context.getApplicationContext()
                        )
                );
    }

    /***
     * Use this method to start or resume <code>MicroInteraction</code>
     *@param context
     * use CONTEXT for using the application context as it will last through the application life cycle.
     **/
    public static void restartMicrointeraction(Context context) {
        // The flag is written through the decoder's own context and under its lock, so the write
        // does not interleave with other code holding that lock.
        ScanDecoder decoder = GrouplinkManager.getInstance(context).getScanResultHandler().decoder;
        Context decoderContext = decoder.context;
        synchronized (decoder.lock) {
            DecoderSettings.MICRO_INTERACTION_ON.setBoolean(decoderContext, true);
        }
        LeAdvertiser.startIfEnabled(decoderContext);
    }

    /**
     * Use this method to stop any <code>MicroInteraction</code>
     *@param context
     * use CONTEXT for using the application context as it will last through the application life cycle.
     **/
    public static void stopMicrointeraction(Context context) {
        ScanDecoder decoder = GrouplinkManager.getInstance(context).getScanResultHandler().decoder;
        Context decoderContext = decoder.context;
        // Both branches take the same lock and do the same two steps; only the order of logging
        // and writing differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized (decoder.lock) {
                DecoderSettings.MICRO_INTERACTION_ON.setBoolean(decoderContext, false);
                Logger.log(ScanDecoder.TAG, "PARANDO ADVERTISING E MICROINTERAÇÃO.");
            }
        } else {
            synchronized (decoder.lock) {
                Logger.log(ScanDecoder.TAG, "PARANDO ADVERTISING E MICROINTERAÇÃO.");
                DecoderSettings.MICRO_INTERACTION_ON.setBoolean(decoderContext, false);
            }
        }
    }

    /**
     * Does nothing.
     **/
    public static void startSafeButton(Context activity, String whitelist) {

    }

    /** Use this method to navigate from your application to the <code>Settings> Overlay> Permission</code>
     * for user to and manually allow your application to use <code>SYSTEM_ALERT_WINDOW</code>
     * @param activity
     */
    public static void requestSystemAlertWindow(Activity activity) {

        // API 23 to 29 use the standard overlay-permission intent for this package. Above 29 a
        // specific settings component is targeted; below 23 nothing happens. Each path first
        // checks resolveActivity, so an absent screen is skipped rather than throwing. Results
        // return with request code 100.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                // ask for setting
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 100);
                }
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {

                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.setData(Uri.parse("package:com.example.grouplink"));
                // setAction replaces the action given to the constructor. The explicit component
                // chooses which screen opens.
                i.setAction("android.intent.action.MAIN");
                i.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity"));
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(i, 100);
                }
            }
        }
    }

    /**
     * Registers the listener and passes it the user id.
     *
     * @param listener
     * @param context  use CONTEXT for using the application context as it will last through the application life cycle.
     **/
    public static void getUserId(Context context, GrouplinkUserIdListener listener) {
        // The listener is stored before the lookup. If the lookup throws IllegalStateException, it
        // stays registered but is not called.
        GrouplinkManager.getInstance(context).userIdListener = listener;
        try {
            Long userId = DeviceUtils.getAdvUserId(context);
            // The callback runs synchronously on the calling thread.
            GrouplinkManager.getInstance(context).getUserIdListener().onUserIdReceived(userId);
        } catch (IllegalStateException exception) {
            exception.getLocalizedMessage();
        }
    }

    /** Will check if MicroInteraction is On or Off
     * @param context
     * use CONTEXT for using the application context as it will last through the application life cycle.
     * @return TRUE if is ON and FALSE if is OFF
     */

    public static boolean isMicroInteractionOn(Context context) {
        GrouplinkManager manager = GrouplinkManager.getInstance(context);
        // Reads false when the flag was never written.
        return DecoderSettings.MICRO_INTERACTION_ON.getBoolean(manager.context, false);
    }


    /**
     * Use this method to set the listener notified when a signal is detected.
     *
     * @param listener
     * @param context use CONTEXT for using the application context as it will last through the application life cycle.
     **/
    public static void setSignalDetectedListener(SignalDetectedListener listener, Context context) {
        // Replaces any previously set listener on the shared manager.
        GrouplinkManager.getInstance(context).signalListener = listener;
    }

    /**
     * Use this method to set a proximity detector listener for your activities.
     * @param listener
     * @param context
     */
    public static void setProximityDetectorForActivities(
            ProximityDetectorActivityListener listener,
                        Context context
    ) {
        // Replaces any previously set activity listener on the shared manager.
        GrouplinkManager.getInstance(context).activityListener = listener;


    }
}
