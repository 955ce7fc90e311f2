package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean decoder flags kept in the "gl_data_store" preferences under their own names.
 */
public enum DecoderSettings {
    MICRO_INTERACTION_ON;

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gl_data_store", Context.MODE_PRIVATE);
    }

    public void setBoolean(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(name(), value).apply();
    }

    public boolean getBoolean(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(name(), defaultValue);
    }
}
