/*
 * A process-wide singleton over SettingsBase that reads prayer state, numeral style, time format
 * and feature flags from the shared preference stores. getInstanceWith creates the single instance
 * on first use. When updateLocale is set, it swaps the instance's context for one carrying the
 * user-selected locale, so later string lookups follow the app language. Each getter delegates to
 * a SettingsBase read path that seeds a missing key with the given default.
 */
package app.settings;

import android.content.Context;

import com.solroren.utils.LanguageUtils;
import app.settings.Settings2.NumeralSystem;
import app.util2.LogFileManager;

import java.util.Locale;

public class MiniSettings extends SettingsBase {
    /**
     * Created lazily by the first getInstanceWith call and then shared by every caller; that first
     * call needs a non-null context because the SettingsBase constructor reads its package name.
     */
    static MiniSettings instance = null;

    MiniSettings(Context context) {
        super(context);
    }

    public static MiniSettings getInstanceWith(Context context, String calledFrom, boolean updateLocale) {
        if (context == null) {
            LogFileManager.logError("MiniSettings: getInstance(), context is null!! Caller:" + calledFrom);
        }

        if (instance == null) {
            initInstance(context);
        }

        if (context != null && updateLocale) {
            Locale appLocale = LanguageUtils.getUserSelectedLocale(context);
            Locale defaultLocale = LanguageUtils.getLocaleOfContext(context);
            Context ctx = context;
            // Only the language part is compared: "ar" chosen while the context is "en" wraps the
            // context, but a region-only difference keeps the passed one.
            if (!appLocale.getLanguage().equals(defaultLocale.getLanguage())) {
                ctx = LanguageUtils.setContextLocale(context, appLocale);
            }
            // The shared instance's context is replaced on every such call, so all holders of the
            // instance see the most recent caller's context.
            instance.context = ctx;
        }

        return instance;
    }

    public static MiniSettings getInstance(Context context) {
        return getInstanceWith(context, "", true);
    }

    private static void initInstance(Context context) {
        LogFileManager.logVerbose("MiniSettings: init(),");

        if (instance != null) {
            LogFileManager.logDebug("MiniSettings: init(), already initialized.");
            return;
        }

        instance =  new MiniSettings(context);
    }

    public int getCurrentPrayerId() {
        // Returns -2 when neither DataStore nor SharedPreferences holds the key, and that -2 is
        // then written to DataStore as the stored value.
        final int currentPrayerId = getIntDefault("preference_saved_prayer_id", -2);
        LogFileManager.logDebug("MiniSettings: getCurrentPrayerId(), retrieving from preference:" + currentPrayerId);
        return currentPrayerId;
    }

    public NumeralSystem getNumbersStyle() {
        NumeralSystem defaultValue = isUseArabicNumbers() ? NumeralSystem.Arabic : NumeralSystem.System;
        // The style is stored as the enum ordinal in string form and read with reload true,
        // straight from SharedPreferences; a missing key has the default ordinal written back
        // there.
        String valueStr = getStringValue("preference_numbers_style", String.valueOf(defaultValue.ordinal()), true);

        try {
            int item = Integer.parseInt(valueStr);
            // E.g. "1" selects values()[1], while "x", "-1" or an index past the last constant
            // lands in the catch and the default is returned.
            NumeralSystem style = NumeralSystem.values()[item];
            return style;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            LogFileManager.logWarning("Settings: getNumbersStyle(), Invalid numbers style option value:" + valueStr);
        }
        return defaultValue;
    }

    public long getNextEventTime() {
        final long nextEventTime = getLongValue("preference_saved_prayer_next_event_to_serve_time", -2);
        return nextEventTime;
    }

    public long getCurrentPrayerStartTime() {
        final long currentPrayerStartTime = getLongValue("preference_saved_prayer_start_time", -2);
        LogFileManager.logDebug("MiniSettings: getCurrentPrayerStartTime(), retrieving from preference:" + currentPrayerStartTime);
        return currentPrayerStartTime;
    }

    public int getTimeFormatStyle() {
        // With nothing stored, the default 50 is used, so callers get 54.
        final int timeFormat = getIntDefault("preference_time_format", 50);
        // map the stored time format code to its display style; other codes pass through
        switch (timeFormat) {
            case 48:
                return 55;
            case 50:
                return 54;
            default:
                return timeFormat;
        }
    }

    public boolean isForceArabicUi() {
        // getBoolean bypasses DataStore and stores the default in SharedPreferences on first
        // read.
        return getBoolean("preference_force_arabic_ui", false);
    }

    public boolean isRemindersEnabled() {
        return getBoolean("preference_enable_reminders", true);
    }

    public boolean isUseArabicNumbers() {
        return getBoolean("preference_use_arabic_numbers", false);
    }
}
