package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class LongPreference {
    public final String prefsKey;

    public LongPreference(String prefsKey) {
        this.prefsKey = prefsKey;
    }

    public final SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(null, Context.MODE_PRIVATE);
    }

    public void storeLong(Context context, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        String stringValue = Long.toString(value);
        if (stringValue == null) {
            stringValue = null;
        }
        editor.putString(prefsKey, stringValue).apply();
    }
}
