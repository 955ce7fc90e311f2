/*
 * Wraps one shared-preferences key and stores longs as decimal strings. As a result, getLong and
 * getString read the same entry.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class LongPreference {
    public final String prefsKey;

    public LongPreference(String prefsKey) {
        this.prefsKey = prefsKey;
    }

    public final SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public void storeLong(Context context, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // apply() saves asynchronously, so a read right after it in the same process still sees
        // the new value through the in-memory preferences.
        editor.putString(prefsKey, Long.toString(value)).apply();
    }

    /**
     * The stored value, or 0 when none is stored.
     */
    public long getLong(Context context) {
        // Text saved through storeString that is not a decimal number makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(getPrefs(context).getString(prefsKey, "0"));
    }

    public String getString(Context context) {
        return getPrefs(context).getString(prefsKey, null);
    }

    public void storeString(Context context, String value) {
        getPrefs(context).edit().putString(prefsKey, value).apply();
    }
}
