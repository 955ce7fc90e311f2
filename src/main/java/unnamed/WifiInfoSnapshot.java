package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The SSID of the Wi-Fi connection at construction time.
 */
public class WifiInfoSnapshot {
    public final String ssid;

    public WifiInfoSnapshot(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ssid = wifiManager.getConnectionInfo().getSSID();
    }
}
