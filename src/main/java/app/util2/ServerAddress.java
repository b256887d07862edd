package app.util2;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The "server_url" setting (default SharedPreferences), when present, replaces the scheme and
 * host of the request URLs the code builds, so that they reach another server, such as the
 * stand-in under stubs/. Without it every URL stays as built.
 */
public abstract class ServerAddress {
    public static final String KEY_SERVER_URL = "server_url";

    public static String resolve(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_URL, null);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
