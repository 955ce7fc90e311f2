package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Advertises this device's EncryptedPayload as manufacturer data under 0xF0DA through an
 * AdvertisingSet. AdvertisingCallbackHandler follows the set; once it has started, an
 * AdvertisingUpdater refreshes the payload's timestamp and status every minute until the
 * advertising expires (micro-interaction switched off, or the set gone), then stops it.
 */
public class LeAdvertiser {
    public static final String TAG = "LeAdvertiser";

    /** Told when the advertising set has stopped. */
    public interface StopListener {
        void onStop();
    }

    public final Object lock = new Object();
    public final WeakReference<Context> contextRef;
    public final StopListener stopListener;

    public EncryptedPayload payload;
    public AdvertisingSet advertisingSet;
    /** The callback of the running advertising, null when none runs. */
    public AdvertisingCallbackHandler callback;
    /** When the payload was last built (ms). */
    public long lastActivity;
    /** When the next refresh is due (ms). */
    public long retryAt;

    public LeAdvertiser(Context context, StopListener stopListener) {
        this.contextRef = new WeakReference<>(context);
        this.stopListener = stopListener;
    }

    /**
     * Starts advertising when init found this device able to (SHOULD_ADV) and micro-interaction
     * is on (advertising sets need API 26). The manager keeps the advertiser in its advertiser field;
     * its stop tells the detector.
     */
    public static void startIfEnabled(Context context) {
        GrouplinkManager manager = GrouplinkManager.getInstance(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || !SharedPrefKeys.SHOULD_ADV.getBooleanValue(manager.context)
                || !DecoderSettings.MICRO_INTERACTION_ON.getBoolean(manager.context, false)) {
            return;
        }
        synchronized (GrouplinkManager.LOCK) {
            if (manager.advertiser == null) {
                manager.advertiser = new LeAdvertiser(manager.context, () -> manager.getDefaultDetector().stop());
            }
        }
        manager.advertiser.startAdvertising();
    }

    /**
     * Builds the payload (user id, timestamp, status from txOffset) and starts the advertising
     * set, unless one is already running.
     */
    public void startAdvertising() {
        synchronized (lock) {
            if (callback != null) {
                return;
            }
            Context context = contextRef.get();
            BluetoothLeAdvertiser advertiser = getLeAdvertiser(context);
            if (advertiser == null) {
                Logger.log(TAG, "No Bluetooth LE advertiser.");
                return;
            }
            lastActivity = System.currentTimeMillis();
            EncryptedPayload.Builder builder = new EncryptedPayload.Builder();
            // The use-case subtype MicroInteractionFilter reads as a micro-interaction.
            builder.reserved[0] = 0x4F;
            builder.userId = ByteBuffer.allocate(4).putInt(DeviceUtils.getAdvUserId(context).intValue()).array();
            builder.timestampMillis = lastActivity;
            builder.timestamp = EncryptedPayload.toTimestampBytes(lastActivity);
            builder.status = new byte[]{(byte) (GrouplinkManager.getInstance(context).getPowerOffsetConfig().getTxOffset() + 191)};
            builder.extra = new byte[3];
            payload = builder.build();

            AdvertisingSetParameters parameters = new AdvertisingSetParameters.Builder()
                    .setLegacyMode(true)
                    .setConnectable(false)
                    .setScannable(false)
                    .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM)
                    .build();
            callback = new AdvertisingCallbackHandler(this);
            advertiser.startAdvertisingSet(parameters, buildAdvertiseData(payload.flags, payload.buildEncryptedBytes()),
                    null, null, null, callback);
            Logger.log(TAG, "Advertising started.");
        }
    }

    /** Called with the started set (and again when its data is set). */
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet) {
        this.advertisingSet = advertisingSet;
    }

    public void startAdvertisingThread() {
        Thread thread = new Thread(new AdvertisingUpdater(this), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** Expired once micro-interaction is off or no advertising set runs. */
    public boolean isAdvertisingExpired() {
        Context context = contextRef.get();
        synchronized (lock) {
            return context == null || advertisingSet == null
                    || !DecoderSettings.MICRO_INTERACTION_ON.getBoolean(context, false);
        }
    }

    /** True once the owner's next refresh time has come. */
    public static boolean isRetryDue(LeAdvertiser owner) {
        synchronized (owner.lock) {
            return System.currentTimeMillis() >= owner.retryAt;
        }
    }

    /** Stops the running advertising set, if any. */
    public void stopAdvertising() {
        AdvertisingCallbackHandler running;
        synchronized (lock) {
            running = callback;
            callback = null;
            advertisingSet = null;
        }
        BluetoothLeAdvertiser advertiser = getLeAdvertiser(contextRef.get());
        if (running != null && advertiser != null) {
            advertiser.stopAdvertisingSet(running);
            Logger.log(TAG, "Advertising stopped.");
        }
    }

    /** The payload bytes as manufacturer data under the company id (0xF0DA). */
    public AdvertiseData buildAdvertiseData(int flags, byte[] bytes) {
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(flags, bytes)
                .build();
    }

    private static BluetoothLeAdvertiser getLeAdvertiser(Context context) {
        BluetoothAdapter adapter = DeviceUtils.getAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }
}
