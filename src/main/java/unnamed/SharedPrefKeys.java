package unnamed;

import android.content.Context;

/**
 * Boolean library flags kept in the "gl_data_store" preferences under their own names: whether
 * this device should advertise (set by GrouplinkManager.init) and whether a scan was dispatched.
 */
public enum SharedPrefKeys {
    SHOULD_ADV,
    SCAN_STATUS;

    public void setBooleanValue(Context context, boolean value) {
        context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE).edit().putBoolean(name(), value).apply();
    }

    /** False when never written. */
    public boolean getBooleanValue(Context context) {
        return context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE).getBoolean(name(), false);
    }
}
