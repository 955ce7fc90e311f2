package unnamed;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.content.Context;

/**
 * Forwards advertising set callbacks to the owner. Every forwarded call except stopAdvertising
 * runs under the owner's lock.
 */
public class AdvertisingCallbackHandler extends AdvertisingSetCallback {
    public final LeAdvertiser owner;

    public AdvertisingCallbackHandler(LeAdvertiser owner) {
        this.owner = owner;
    }


    @Override
    public void onAdvertisingDataSet(final AdvertisingSet advertisingSet, final int status){

        synchronized (this.owner.lock) {
            // Stored offsets are parsed but not used here
            GrouplinkManager.getInstance(owner.contextRef.get());
            // A non-numeric stored offset throws here, and onAdvertisingSetStarted is then
            // skipped.
            Integer.parseInt(owner.contextRef.get().getSharedPreferences("gl_data_store", Context.MODE_PRIVATE).getString("rxOffset", "0"));
            GrouplinkManager.getInstance(owner.contextRef.get());
            Integer.parseInt(owner.contextRef.get().getSharedPreferences("gl_data_store", Context.MODE_PRIVATE).getString("txOffset", "0"));
            owner.onAdvertisingSetStarted(advertisingSet);

        }

    }

    @Override
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        synchronized (this.owner.lock) {
            owner.onAdvertisingSetStarted(advertisingSet);
            // The set is recorded before the update thread starts, so the thread sees it.
            owner.startAdvertisingThread();

        }
    }


    @Override
    public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        // stopAdvertising runs outside the lock, before the stop listener is notified under it.
        owner.stopAdvertising();
        synchronized (this.owner.lock) {
            owner.stopListener.onStop();
        }
    }

    @Override
    public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status){

    }
}
