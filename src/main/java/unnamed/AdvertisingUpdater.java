package unnamed;

import android.content.Context;

/**
 * Refreshes the advertised payload about once a minute until the owner's advertising expires, then
 * stops advertising.
 */
public class AdvertisingUpdater implements Runnable {
    public final LeAdvertiser owner;

    public AdvertisingUpdater(LeAdvertiser owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            // The first refresh is due 60 s after the last activity. For example, a lastActivity
            // of 1,000,000 ms gives a retryAt of 1,060,000.
            owner.retryAt = owner.lastActivity + (60 * 1000L);
        }

        while (!this.owner.isAdvertisingExpired()) {
            try {
                // Polls every 5 s, so a refresh can land up to 5 s after retryAt.
                Thread.sleep(5L * 1000);
                // Check Interval execution
                if (!LeAdvertiser.isRetryDue(owner)) {
                    continue;
                }

                synchronized (this.owner.lock) {

                    owner.lastActivity = System.currentTimeMillis();

                    owner.retryAt = owner.lastActivity + (60 * 1000L);

                    Logger.debug(LeAdvertiser.TAG, "currentTime = " + owner.lastActivity);
                    Logger.debug(LeAdvertiser.TAG, "currentTime in seconds = " + owner.lastActivity / 1000);

                    final EncryptedPayload payload = owner.payload;

                    final byte[] status = new byte[1];
                    GrouplinkManager.getInstance(owner.contextRef.get());
                    final int txOffset = Integer.parseInt(owner.contextRef.get()
                            .getSharedPreferences("gl_data_store", Context.MODE_PRIVATE)
                            .getString("txOffset", "0"));
                    // The status byte is txOffset + 191 cast to a byte. For example, txOffset 0
                    // gives 191, which reads back as -65 as a signed byte. A non-numeric stored
                    // offset throws, and the catch below stops advertising.
                    status[0] = (byte) (txOffset + 191);

                    payload.status = status;

                    owner.payload.timestampMillis = owner.lastActivity;
                    owner.payload.timestamp = EncryptedPayload.toTimestampBytes(owner.payload.timestampMillis);

                    if (owner.advertisingSet != null) {
                        owner.advertisingSet.setAdvertisingData(owner.buildAdvertiseData(owner.payload.flags, owner.payload.buildEncryptedBytes()));
                    }

                }

                Logger.debug(LeAdvertiser.TAG, "update transmissão");

            } catch (Exception e) {
                e.printStackTrace();
                owner.stopAdvertising();
                break;
            }
        }
        owner.stopAdvertising();
    }
}
