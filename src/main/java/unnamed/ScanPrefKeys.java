package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Scan counters kept in the "gl_data_scan" preferences, stored as strings.
 */
public enum ScanPrefKeys {
    SCAN_RETRY_ALL_MATCHES("scan_retry_all_matches");

    public final String key;

    ScanPrefKeys(String key) {
        this.key = key;
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("gl_data_scan", Context.MODE_PRIVATE);
    }

    public void setInt(Context context, int value) {
        getPrefs(context).edit().putString(key, Integer.toString(value)).apply();
    }
}
