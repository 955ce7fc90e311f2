package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The four power offsets GroupLink.setProperties sets. They are kept as strings in "gl_data_store"
 * (where the advertiser reads "txOffset" and "rxOffset") and loaded back when a config is built:
 * the out-of-pocket values are the TX/RX offsets, the pocket values the TX/RX powers.
 */
public class PowerOffsetConfig {
    public int rxPocket;
    public int txPocket;
    public int txOffsetOutOfPocket;
    public int rxOffsetOutOfPocket;

    public PowerOffsetConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE);
        txOffsetOutOfPocket = Integer.parseInt(prefs.getString("txOffset", "0"));
        rxOffsetOutOfPocket = Integer.parseInt(prefs.getString("rxOffset", "0"));
        txPocket = Integer.parseInt(prefs.getString("txPower", "0"));
        rxPocket = Integer.parseInt(prefs.getString("rxPower", "0"));
    }

    public void saveToPreferences(Context context) {
        context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE).edit()
                .putString("txOffset", Integer.toString(txOffsetOutOfPocket))
                .putString("rxOffset", Integer.toString(rxOffsetOutOfPocket))
                .putString("txPower", Integer.toString(txPocket))
                .putString("rxPower", Integer.toString(rxPocket))
                .apply();
    }

    public int getTxOffset() {
        return txOffsetOutOfPocket;
    }

    public int getRxOffset() {
        return rxOffsetOutOfPocket;
    }

    public int getTxPower() {
        return txPocket;
    }

    public int getRxPower() {
        return rxPocket;
    }
}
