package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A LongPreference seen by its key and preferences (see RequestBackoffKey).
 */
public class PreferenceEntry extends LongPreference {
    public final String key;

    public PreferenceEntry(String key) {
        super(key);
        this.key = key;
    }

    public SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }
}
