package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks used when choosing how fresh a cached location must be.
 */
public final class NetworkState {

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connManager.getActiveNetworkInfo();
        return active != null && active.isConnected()
                && active.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
