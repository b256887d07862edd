package com.solroren.prayers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solroren.utils.LanguageUtils;

import java.util.Locale;

import appcontext.AppContextHolder;

/**
 * The application: keeps the application context and the device's own locale, taken before the
 * app overrides the default.
 */
public class PrayersApp extends Application {
    private static Context application;
    private static Locale systemDefaultLocale;
    private static Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * Makes the application context available to code that starts without an activity.
     */
    public static void init(Context context) {
        if (systemDefaultLocale == null) {
            systemDefaultLocale = Locale.getDefault();
        }
        application = context.getApplicationContext();
        AppContextHolder.init(application);
    }

    public static Context getApplication() {
        return application;
    }

    public static Locale getSystemDefaultLocale() {
        return systemDefaultLocale;
    }

    /**
     * The locale the app was last refreshed to, or null before the first refresh.
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Applies a changed language or numbers style: the cached locales are read again and the
     * activity is recreated in them.
     */
    public static void refresh(Activity activity) {
        LanguageUtils.resetLocales();
        locale = LanguageUtils.getUserSelectedLocale(activity);
        activity.recreate();
    }
}
