package unnamed;

import android.content.Context;

/**
 * Build values taken from the token and kept in "gl_data_store_build": the API key (the token's
 * "name") that SignalBatch.toRequest sends as "apikey".
 */
public enum BuildFlavorConfig {
    BUILD_FLAVOR_API_KEY("apikey");

    public final String key;

    BuildFlavorConfig(String key) {
        this.key = key;
    }

    public void saveBuildFlavor(Context context, String value) {
        context.getSharedPreferences("gl_data_store_build", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
