package unnamed;

import android.os.Build;

/**
 * The User-Agent HttpRequestExecutor sends; the format takes the time in seconds.
 */
public class UserAgentStrings {
    public static final String USER_AGENT_FORMAT =
            "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; %d";
}
