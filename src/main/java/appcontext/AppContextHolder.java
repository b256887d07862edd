/*
 * Holds one process-wide application context. The first init call stores it and later calls never
 * replace it. getAppContext throws until init has run. getFallbackContext returns the fallback if
 * one is set, otherwise the application context, which may still be null.
 */
package appcontext;

import android.content.Context;

public abstract class AppContextHolder {
    private static Context appContext;
    private static Context fallbackContext;

    public static Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        throw new NullPointerException("Context is null , must init first!");
    }

    public static Context getFallbackContext() {
        Context context = fallbackContext;
        return context != null ? context : appContext;
    }

    public static void init(Context context) {
        if (appContext == null) {
            // The application context is stored rather than the passed one, so a short-lived
            // context such as an activity is not kept alive.
            appContext = context.getApplicationContext();
        }
    }
}
