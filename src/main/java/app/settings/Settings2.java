/*
 * Keeps the app's prayer-time, reminder, location and housekeeping preferences in one lazily built
 * instance, using the get and put helpers of its base class. init seeds defaults for reminders,
 * time adjustments and azan sounds only where keys are missing, so later starts keep what the user
 * chose. saveLocation splits a LocationInfo into separate stored fields plus a cached copy, and
 * getCalcTimesOptionsFor reads those back with the calc method, angles and adjustments to build
 * the TimesOptions used for calculation. Several values are cached in fields where -1 means "not
 * read yet" and -2, the stored default, means "nothing saved". Many string preferences hold a
 * "state;value" pair that base-class helpers parse.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.solroren.prayers.calc.MWLHighLatitudeInfo;
import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import com.solroren.utils.LanguageUtils;
import app.res2.RawResources;
import app.util2.AppConfig;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;
import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.TimesOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The one shared object is built by init and handed out by getInstanceWithLocale. Fields cache
 * their preference after the first read, so writes must go through the matching save method to
 * keep the cache and the store equal.
 */
public class Settings2 extends app.settings.SettingsBase {
    /**
     * Assigned once by init and never cleared here, so every caller gets the same object after the
     * first call.
     */
    static private Settings2 instance;
    public static final int ALARM1 = RawResources.alarm1;
    public static final int IQAMA = RawResources.iqama;
    /**
     * FIRST_ALARM and DEFAULT_ALARM both resolve to the same resource id as ALARM1.
     */
    public static final int FIRST_ALARM = ALARM1;
    public static final int DEFAULT_ALARM = FIRST_ALARM;
    private MiniSettings appStatus;
    private RemindersMiniSettings reminders;
    /**
     * 0 means not read yet. getLocationId loads the stored id, or 46 when none is stored, on its
     * first call.
     */
    private int locationId = 0;
    /**
     * Built lazily by getCalcSettings. saveLocationId sets it to null when the id changes, and
     * saveLocation replaces it.
     */
    private LocationInfo calcSettings;
    /**
     * -1 means not read yet. After the first read it holds the stored value, which is -2 when
     * nothing was saved.
     */
    private long reminderSetTime = -1;
    private long testFajrTime = -1;
    private long adLastShowTime = -1;
    private long countryCheckTime = -1;
    /**
     * Same sentinel scheme as the long fields: -1 means not read yet, and the stored default is
     * -2.
     */
    private int adState = -1;
    /**
     * Matches the prefix written out literally in every key used by loadHighLatitudeData and
     * saveHighLatitudeData.
     */
    private final String holidayPrefix = "MWL_HLD_";
    private final LocationsDataProvider dataProvider;

    /**
     * The base class is set up first, then the location data provider that getCalcSettings depends
     * on during init.
     */
    private Settings2(Context context) {
        super(context);
        LogFileManager.logVerbose("Settings: Settings(), Calling DataProvider getInstance()");
        dataProvider = LocationsDataProvider.getInstance(context);
    }

    /**
     * Same as getInstanceWithLocale with an empty caller tag and localization turned on.
     */
    public static Settings2 getInstance(Context context) {
        return getInstanceWithLocale(context, "", true);
    }

    /**
     * The from text is used only in the warning log. With a non-null context and localize true,
     * each call replaces the context the instance holds, so later resource lookups use the most
     * recent caller's context.
     */
    public static Settings2 getInstanceWithLocale(Context context, String from, boolean localize) {
        if (context == null) {
            LogFileManager.logWarning("Settings: getInstance(), context is null From: " + from);
        }

        // Only the first call builds and seeds the instance; later calls reuse it and only refresh
        // the context below.
        if (instance == null) {
            init(context);
        }

        // With localize false, or a null context, the instance keeps whatever context it last had.
        if (context != null && localize) {
            Locale appLocale = LanguageUtils.getUserSelectedLocale(context);
            Locale systemLocale = LanguageUtils.getLocaleOfContext(context);

            // Localize the context only when the app and system languages differ
            if (appLocale.getLanguage().equals(systemLocale.getLanguage()))
                instance.context = context;
            else {
                instance.context = LanguageUtils.setContextLocale(context, appLocale);
            }
        }

        return instance;
    }

    /**
     * The order matters. instance must be assigned before appStatus, reminders and the init
     * helpers run, because those are instance calls that read prefs and context from it.
     */
    private static void init(Context context) {
        LogFileManager.logVerbose("Settings: init(),");
        if (instance != null) {
            LogFileManager.logDebug("Settings: init(), already initialized.");
            return;
        }

        instance = new Settings2(context);
        instance.appStatus = MiniSettings.getInstance(context);
        instance.reminders = RemindersMiniSettings.getInstance(context);

        // Called for its side effect: on first run this creates and stores a new GUID.
        instance.getGuid();

        // Called for its side effect: when no country id is stored, it loads the location through
        // getCalcSettings, saves its id, and sets the country-update flag to 1.
        instance.getCountryId();

        if (context.getResources() != null) {
            // false keeps existing adjustment values and only fills in missing keys.
            instance.initAdjustments(false);
            instance.initPrayerReminders();
            instance.setAzanSoundsToDefault();
            instance.initJumuahReminders();
            instance.initWakeupReminders();
            instance.initAlquraCalc();
            instance.initCalcLockPref();
            instance.initAltitudeUsage();
            instance.initAzanDelay();
            instance.reminders.getAudioStreamType();

            // Nothing in init stores versionCode. This branch therefore runs on every init until
            // setLatestVersionCode records the new code.
            int oldVersionCode = instance.getLatestVersionCode();
            int versionCode = PrayersManager.getVersionCode(context);
            if (versionCode > oldVersionCode) {
                LogFileManager.logVerbose("Settings: init(), old version: " + oldVersionCode);
                // The log upload count starts again from 0 for each newer version.
                instance.setLogUploadedCount(0);
                if (versionCode >= 401129 && Build.VERSION.SDK_INT >= 29) {
                    // Written as true even if the user had turned the visual reminder back on,
                    // whenever this branch runs.
                    instance.putBooleanValue("preference_disable_azan_visual_reminder", true, true);
                }
            }

            // When reminders are on but no next event time is known (0 or less), the reminder
            // state is set to prayer id -2 with time 0, so no old prayer or time is left behind.
            if (instance.appStatus.isRemindersEnabled() && instance.appStatus.getNextEventTime() <= 0L) {
                instance.reminders.setCurrentPrayerId(-2);
                instance.reminders.setNextReminderTime(0L);
            }
        }
    }

    /**
     * The main azan defaults to appNameRes as a string. An empty Fajr azan copies the main one,
     * and two resource ids are swapped for their Fajr variants. For example, a stored
     * String.valueOf(RawResources.medina) becomes String.valueOf(RawResources.medina_fajr). Empty
     * Dhuhr, Asr, Maghrib and Ishaa entries get the main azan.
     */
    private void setAzanSoundsToDefault() {
        if (!prefs.contains("preference_audio_unified_azan")) {
            putBooleanValue("preference_audio_unified_azan", true, true);
        }

        String mainAzan = getStringValue("preference_audio_azan", String.valueOf(appNameRes), true);
        String fajrAzan = getStringValue("preference_audio_azan_fajr", "", true);
        if (fajrAzan.isEmpty()) {
            fajrAzan = mainAzan;
            putStringValue("preference_audio_azan_fajr", fajrAzan, true);
        } else {
            // A stored value that is not a number makes parseInt throw. The value is then kept
            // unchanged, and only a debug line is logged.
            try {
                int defaultAzan = Integer.parseInt(fajrAzan);
                if (defaultAzan == RawResources.abdul_baset) {
                    defaultAzan = RawResources.z2_abdul_baset_fajr_sh;
                    fajrAzan = String.valueOf(defaultAzan);
                    putStringValue("preference_audio_azan_fajr", fajrAzan, true);
                }

                if (defaultAzan == RawResources.medina) {
                    fajrAzan = String.valueOf(RawResources.medina_fajr);
                    putStringValue("preference_audio_azan_fajr", fajrAzan, true);
                }
            } catch (NumberFormatException e) {
                LogFileManager.logDebug("Settings: setAzanSoundsToDefault(), old Azan not from resource(" + fajrAzan + ")");
            }
        }
        // The other four prayers fall back to the main azan, never to the Fajr-specific one chosen
        // above.
        String defaultAzan = mainAzan;

        String dhuhrAzan = getStringValue("preference_audio_azan_dhuhr", "", true);
        if (dhuhrAzan.isEmpty())
            putStringValue("preference_audio_azan_dhuhr", defaultAzan, true);

        String asrAzan = getStringValue("preference_audio_azan_asr", "", true);
        if (asrAzan.isEmpty())
            putStringValue("preference_audio_azan_asr", defaultAzan, true);

        String maghribAzan = getStringValue("preference_audio_azan_maghrib", "", true);
        if (maghribAzan.isEmpty())
            putStringValue("preference_audio_azan_maghrib", defaultAzan, true);

        String ishaaAzan = getStringValue("preference_audio_azan_ishaa", "", true);
        if (ishaaAzan.isEmpty())
            putStringValue("preference_audio_azan_ishaa", defaultAzan, true);

        RemindersMiniSettings.getInstance(context).isVibrateWithAudio();
    }

    public String getExternalFilesDir() {
        return getStringDefault("preference_external_files_dir", "");
    }

    public void setExternalFilesDir(String value) {
        putString("preference_external_files_dir", value);
    }

    public long getSynoTroDownloadId() {
        return getLongValue("preference_audio_gallery_download_id", -1);
    }

    /**
     * Only a real id (not -1) stamps today's local midnight, which isSynoTroDownloadedToday
     * compares exactly.
     */
    public void saveSynoTroDownload(long downloadId) {
        putLong("preference_audio_gallery_download_id", downloadId);
        if (downloadId != -1) {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            putLong("preference_audio_gallery_download_date", today.getTimeInMillis());
        }
    }

    /**
     * Compares today's local midnight in milliseconds with the stored stamp, so the match holds
     * only on the same day in the same default time zone. For example, a download saved at 08:30
     * is still "today" at 23:59 but not after midnight. The -1 default never matches a midnight
     * value.
     */
    public boolean isSynoTroDownloadedToday() {
        long downloadDate = getLongValue("preference_audio_gallery_download_date", -1);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() == downloadDate;
    }

    public void resetReminders() {
        reminders.clearWakeupBeforeSnooze();
        reminders.clearWakeupAfterSnooze();
    }

    /**
     * A missing system setting (null) or any value other than "24" counts as AM/PM. The preference
     * is written only when the result differs from the current time format, to avoid needless
     * writes.
     */
    private void saveTimeFormat() {
        int calculatedFormat;
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // 48: 24-hour format, 50: AM/PM format
        if (timeFormat != null && timeFormat.equals("24")) {
            calculatedFormat = 48;
        } else {
            calculatedFormat = 50;
        }
        if (getTimeFormat() != calculatedFormat) {
            putInt("preference_time_format", calculatedFormat);
        }

    }

    /**
     * The log prints the value divided by 1,000,000. The value returned is the raw stored long, or
     * -2 when nothing was saved.
     */
    public long getTestFajrTime() {
        if (testFajrTime == -1) {
            testFajrTime = getLongValue("preference_test_times_fajr", -2);
            LogFileManager.logDebug("Settings: getFajrTimeForTestTimes(), retrieving from preference:=" + (testFajrTime / 1000000));
        }
        return testFajrTime;
    }

    /**
     * Passing -2 stores the same value the getter uses for "nothing saved", which clears it. The
     * cache is updated together with the store.
     */
    public void saveTestFajrTime(long time) {
        if (time == -2) {
            LogFileManager.logDebug("Settings: saveFajrTimeForTestTimes(), clearing saved fajr test time");
        }
        this.testFajrTime = time;
        putLong("preference_test_times_fajr", time);
    }

    /**
     * Same sentinel scheme: -1 means not yet read, and -2 comes back when nothing was saved.
     */
    public long getReminderSetTime() {
        if (reminderSetTime == -1) {
            reminderSetTime = getLongValue("preference_reminder_was_set_time", -2);
        }
        return reminderSetTime;
    }

    public void saveReminderSetTime(long time) {
        this.reminderSetTime = time;
        putLong("preference_reminder_was_set_time", time);
    }

    /**
     * A negative time, including the -2 "never saved" value, is due at once. Otherwise more than
     * 180 minutes must have passed. For example, a check saved at minute 1000 is due at minute
     * 1181 but not at 1180, because the test is strictly greater.
     */
    public boolean isCountryCheckDue() {
        long lastTime = getCountryCheckTime();

        if (lastTime < 0)
            return true;

        long timePassed = CalendarHelper.getCurrentMinutes() - lastTime;

        if (timePassed > (3 * 60)) //given in minutes
        {
            return true;
        } else {
            LogFileManager.logDebug("Settings: isCountryCheckTimeDue(), minutes passed=" + timePassed);
            return false;
        }
    }

    public long getCountryCheckTime() {
        if (countryCheckTime == -1) {
            countryCheckTime = getLongValue("preference_country_check_last_time", -2);
        }
        return countryCheckTime;
    }

    /**
     * The minute value is written to both the cache field and the store, so isCountryCheckDue sees
     * it without re-reading.
     */
    public void saveCountryCheckTime(long time) {
        if (time == -2) {
            LogFileManager.logDebug("Settings: saveCountryCheckLastTimeInMinutes(), clearing saved time");
        }
        this.countryCheckTime = time;
        putLong("preference_country_check_last_time", time);
    }
    public void saveCountryCheckTimeNow() {
        saveCountryCheckTime(CalendarHelper.getCurrentMinutes());
    }

    /**
     * Due when never shown (negative) or when 7 or more minutes have passed. For example, a time
     * saved at minute 100 is due at 107 but not at 106.
     */
    public boolean isAdShowTimeDue() {
        long lastShowTime = getAdLastShowTime();

        if (lastShowTime < 0)
            return true;

        long timePassed = CalendarHelper.getCurrentMinutes() - lastShowTime;

        if (timePassed >= 7) //given in minutes
        {
            return true;
        } else {
            LogFileManager.logDebug("Settings: isAdShowTimeDue(), minutes passed=" + timePassed);
            return false;
        }
    }

    public long getAdLastShowTime() {
        if (adLastShowTime == -1) {
            adLastShowTime = getLongValue("preference_ad_last_show_time", -2);
        }
        return adLastShowTime;
    }

    public void saveAdLastShowTime(long time) {
        if (time == -2) {
            LogFileManager.logDebug("Settings: saveAdLastShowTimeInMinutes(), clearing saved time");
        }
        this.adLastShowTime = time;
        putLong("preference_ad_last_show_time", time);
    }

    public void saveAdShowTimeNow() {
        saveAdLastShowTime(CalendarHelper.getCurrentMinutes());
    }

    /**
     * Cached after the first read, and -2 when never saved. Saving -1 leaves the cache looking
     * unread, so the next call reads the store again.
     */
    public int getAdState() {
        if (adState == -1) {
            adState = getIntDefault("preference_ad_state", -2);
            LogFileManager.logDebug("Settings: getAdState(), retrieving from preference:=" + adState);
        }
        return adState;
    }

    public void saveAdState(int state) {
        putInt("preference_ad_state", state);
        this.adState = state;
    }

    public int getFontSize() {
        return getIntDefault("preference_font_size", -1);
    }

    /**
     * An empty stored value means none exists yet. A random UUID is then generated, stored and
     * returned, and every later call returns that stored string.
     */
    public String getGuid() {
        String savedGuid = getStringDefault("preference_guid", "");
        if (savedGuid.length() == 0) {
            String guid = UUID.randomUUID().toString();
            LogFileManager.logInfo("Settings: getGUID(), New GUID: " + guid);
            putString("preference_guid", guid);
            savedGuid = guid;
        } else {
            LogFileManager.logDebug("Settings: getGUID(), Old GUID: " + savedGuid);
        }
        return savedGuid;
    }

    /**
     * When nothing is stored, the default is the current time. It is not written here, so separate
     * calls return different values until something stores it.
     */
    public long getInitializedTime() {
        return getLongValue("preference_initialized_time", new Date().getTime());
    }

    public int getLastLogUploadedTime(int defaultValue) {
        return getIntDefault("preference_last_log_uploaded_time", defaultValue);
    }

    public int getLogUploadedCount() {
        return getIntDefault("preference_log_uploaded_count", 0);
    }

    public void setLogUploadedCount(int count) {
        putInt("preference_log_uploaded_count", count);
    }

    public int getLatestVersionCode() {
        return getIntDefault("pref_latest_version_code", 0);
    }

    public void setLatestVersionCode(int versionCode) {
        putInt("pref_latest_version_code", versionCode);
    }

    /**
     * The default is today's day number and is not saved, so an unset value moves forward each
     * day.
     */
    public int getLatestVersionDays() {
        return getIntDefault("pref_latest_version_days", (int) CalendarHelper.getCurrentDayNumber());
    }

    public void setLatestVersionDays(int days) {
        putInt("pref_latest_version_days", days);
    }

    public void saveCalendarId(long calendarId) {
        putLong("preference_saved_calendar_id", calendarId);
    }

    /**
     * Uses contains rather than the value, so any existing entry is kept. This is what lets init
     * run on every start without overwriting user changes.
     */
    private void setIntIfAbsent(String key, int value) {
        if (!prefs.contains(key))
            putIntValue(key, value, true);
    }

    private void setStringIfAbsent(String key, String value) {
        if (!prefs.contains(key))
            putStringValue(key, value, true);
    }

    /**
     * Seeded as off with a value of 5.
     */
    private void initAzanDelay() {
        setStringIfAbsent("preference_accepted_delay_period_for_azan", AppConfig.OFF_STATE + ";" + 5);
    }

    /**
     * Each wakeup entry is "ON_STATE;n": the enabled flag with 0, before 5, after 15 and snooze 5.
     * The relative prayer index is a plain int 0.
     */
    private void initWakeupReminders() {
        String state = AppConfig.ON_STATE;
        setStringIfAbsent("preference_wakeup_reminder_enabled", state + ";" + 0);
        setIntIfAbsent("preference_wakeup_relative_prayer_index", 0);
        setStringIfAbsent("preference_before_azan_wakeup_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_azan_wakeup_reminder", state + ";" + 15);
        setStringIfAbsent("preference_snooze_period", state + ";" + 5);
    }

    /**
     * Every prayer gets "before 5". "After" is 15 except for Shurooq and Maghrib, which get 5.
     * Shurooq gets no silent-period or visual entries, while the other four prayers get silent 10
     * and visual 0.
     */
    private void initPrayerReminders() {
        String state = AppConfig.ON_STATE;
        setStringIfAbsent("preference_before_fajr_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_fajr_reminder", state + ";" + 15);
        setStringIfAbsent("preference_fajr_silent_period", state + ";" + 10);
        setStringIfAbsent("preference_fajr_visual_reminder", state + ";" + 0);
        setStringIfAbsent("preference_before_shurooq_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_shurooq_reminder", state + ";" + 5);
        setStringIfAbsent("preference_before_dhuhr_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_dhuhr_reminder", state + ";" + 15);
        setStringIfAbsent("preference_dhuhr_silent_period", state + ";" + 10);
        setStringIfAbsent("preference_dhuhr_visual_reminder", state + ";" + 0);
        setStringIfAbsent("preference_before_asr_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_asr_reminder", state + ";" + 15);
        setStringIfAbsent("preference_asr_silent_period", state + ";" + 10);
        setStringIfAbsent("preference_asr_visual_reminder", state + ";" + 0);
        setStringIfAbsent("preference_before_maghrib_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_maghrib_reminder", state + ";" + 5);
        setStringIfAbsent("preference_maghrib_silent_period", state + ";" + 10);
        setStringIfAbsent("preference_maghrib_visual_reminder", state + ";" + 0);
        setStringIfAbsent("preference_before_ishaa_reminder", state + ";" + 5);
        setStringIfAbsent("preference_after_ishaa_reminder", state + ";" + 15);
        setStringIfAbsent("preference_ishaa_silent_period", state + ";" + 10);
        setStringIfAbsent("preference_ishaa_visual_reminder", state + ";" + 0);
    }

    /**
     * Public, unlike the other seeders, but it also writes only missing keys: before 30, silent
     * period 60, visual 0.
     */
    public void initJumuahReminders() {
        String state = AppConfig.ON_STATE;
        setStringIfAbsent("preference_before_jumuah_reminder", state + ";" + 30);
        setStringIfAbsent("preference_jumuah_silent_period", state + ";" + 60);
        setStringIfAbsent("preference_jumuah_visual_reminder", state + ";" + 0);
    }

    private void initAlquraCalc() {
        if (!prefs.contains("key_pref_key_um_alqura_calc"))
        {
            putBooleanValue("key_pref_key_um_alqura_calc", true, true);
        }
    }

    /**
     * true overwrites all six adjustments with OFF_STATE;0. false only fills in missing keys,
     * which is how init calls it.
     */
    public void initAdjustments(boolean reset) {
        if (reset) {
            String state = AppConfig.OFF_STATE;
            putStringValue("preference_fajr_adjustment", state + ";0", true);
            putStringValue("preference_shurooq_adjustment", state + ";0", true);
            putStringValue("preference_dhuhr_adjustment", state + ";0", true);
            putStringValue("preference_asr_adjustment", state + ";0", true);
            putStringValue("preference_maghrib_adjustment", state + ";0", true);
            putStringValue("preference_ishaa_adjustment", state + ";0", true);
            return;
        }
        String state = AppConfig.OFF_STATE;
        setStringIfAbsent("preference_fajr_adjustment", state + ";0");
        setStringIfAbsent("preference_shurooq_adjustment", state + ";0");
        setStringIfAbsent("preference_dhuhr_adjustment", state + ";0");
        setStringIfAbsent("preference_asr_adjustment", state + ";0");
        setStringIfAbsent("preference_maghrib_adjustment", state + ";0");
        setStringIfAbsent("preference_ishaa_adjustment", state + ";0");
    }

    private void initAltitudeUsage() {
        if (!prefs.contains("preference_use_altitude")) {
            putBooleanValue("preference_use_altitude", false, true);
        }
    }

    public void setUseSystemCalendar(boolean value) {
        putBooleanValue("preference_use_system_calendar", value, true);
    }

    public boolean isDeclineBackgroundPermission() {
        return getBooleanDefault("preference_user_home_screen_decline_background_permission", false);
    }

    public void setDeclineBackgroundPermission(boolean declineBackgroundPermission) {
        putBoolean("preference_user_home_screen_decline_background_permission", declineBackgroundPermission);
    }

    /**
     * Pure delegation to the reminders store, like the two methods below.
     */
    public int getReminderInt(String name, int defaultValue) {
        return reminders.getVolumeFor(name, defaultValue);
    }

    public int getReminderValue(String name) {
        return reminders.updateSoundPeriod(name);
    }

    public int getReminderMode() {
        return reminders.getSavedMode();
    }

    // Prayer indexes 0..6, index 4 has no reminder
    public boolean isAnyReminderEnabled() {
        int prayerIndex = 0;
        do {
            if (prayerIndex != 4 && reminders.isBeforeReminderEnabled(prayerIndex)) {
                return true;
            }
        } while (++prayerIndex <= 6);
        return reminders.isWakeupReminderEnabled();
    }

    /**
     * Writes only when the new value differs from what the reminders store reports now.
     */
    public void setMuteSounds(boolean newValue) {
        if (newValue != RemindersMiniSettings.getInstance(context).isMuteSounds())
            putBooleanValue("preference_audio_mute_sounds", newValue, true);
    }

    public boolean isFollowMe() {
        return getBoolean("preference_follow_me", true);
    }

    /**
     * The angle comes from the value part of the "state;value" string only while custom calc is
     * on. Otherwise it is 0.
     */
    public float getFajrCalcAngle() {
        if (isCustomCalcEnabled()) {
            return parseFloatOrDefault(getStringValue("preference_fajr_calc_angle", "true;0.0", true), 0);
        } else
            return 0;
    }

    /**
     * The stored string is ON_STATE, a semicolon, then the float. For example, 18.0 becomes
     * ON_STATE + ";18.0", the same pair format the getter parses.
     */
    public void saveFajrCalcAngle(float angle) {
        putStringValue("preference_fajr_calc_angle", AppConfig.ON_STATE + ";" + angle, true);
    }

    public String getRawFajrCalcAngle() {
        return getStringValue("preference_fajr_calc_angle", "", true);
    }

    public float getIshaaCalcAngle() {
        if (isCustomCalcEnabled()) {
            return parseFloatOrDefault(getStringValue("preference_ishaa_calc_angle", "true;0.0", true), 0);
        } else
            return 0;
    }

    public void saveIshaaCalcAngle(float angle) {
        putStringValue("preference_ishaa_calc_angle", AppConfig.ON_STATE + ";" + angle, true);
    }

    /**
     * Only the state part of the pair decides the result. A missing key reads as "ON_STATE;0.0".
     */
    public boolean isCustomCalcEnabled() {
        String azanAngleStringState = getStringValue("preference_custom_calc_enabled", AppConfig.ON_STATE + ";0.0", true);
        return parseBoolValue(azanAngleStringState, false);
    }

    private void initCalcLockPref() {
        if (!prefs.contains("preference_lock_calc_method_for_country")) {
            putBooleanValue("preference_lock_calc_method_for_country", true, true);
        }
    }

    /**
     * Returns seven values in the order Fajr, Shurooq, Dhuhr, Asr, a fixed 0 at index 4, Maghrib,
     * Ishaa. This matches the 0..6 prayer indexing in which index 4 has no entry of its own.
     */
    private int[] getAdjustments()
    {
        int adjustFajr, adjustShurooq, adjustZuhr, adjustAsr, adjustMaghrib, adjustIshaa;

        adjustFajr = getTune("preference_fajr_adjustment", 0);
        adjustShurooq = getTune("preference_shurooq_adjustment", 0);
        adjustZuhr = getTune("preference_dhuhr_adjustment", 0);
        adjustAsr = getTune("preference_asr_adjustment", 0);
        adjustMaghrib = getTune("preference_maghrib_adjustment", 0);
        adjustIshaa = getTune("preference_ishaa_adjustment", 0);

        return new int[]{adjustFajr, adjustShurooq, adjustZuhr, adjustAsr, 0, adjustMaghrib, adjustIshaa};
    }

    public TimesOptions getCalcTimesOptions() {
        return getCalcTimesOptionsFor(getCalcMethod());
    }

    /**
     * Method ids above 100 are replaced by the location's own type. For example, 101 becomes
     * calc.getType(), while the log still shows 101. Fajr and Ishaa angles are 0 unless custom
     * calc is on. This calls getCalcSettings, which can load the location through the data
     * provider on first use.
     */
    public TimesOptions getCalcTimesOptionsFor(int calcMethodId) {
        TimesOptions options = new TimesOptions();
        int savedCalcMethod = calcMethodId;

        options.setCalcMethod(savedCalcMethod);
        LogFileManager.logDebug("Settings: getCalcTimesOptions(), used calc method: " + savedCalcMethod);

        if (savedCalcMethod > 100) {
            // Fall back to the location's regular calc method
            LocationInfo calc = getCalcSettings();
            options.setCalcMethod(calc.getType());
            LogFileManager.logDebug("Settings: getCalcTimesOptions(), previous regular calc method: " + calc.getType());
        }


        options.setFajrAngle(getFajrCalcAngle());
        options.setIshaAngle(getIshaaCalcAngle());

        options.setUmmAlquraNoRamadhan(isUmmAlquraNoRamadhan());
        options.setUseAltitude(isUseAltitude());
        options.setAsrJuristicMethod(getAsrJuristicMethod());
        options.setHigherLatitudesMethod(getHigherLatsMethod());

        // Invalid tells getDaylightSavingOffset to use the saved state. That same saved state is
        // passed on as the DST state on the next line.
        options.setDaylightSavingOffset(getDaylightSavingOffset(DaylightSavingState.Invalid));
        options.setDaylightSavingState(loadDaylightSaving());

        options.setAdjustments(getAdjustments());

        options.setCalcSettings(getCalcSettings());
        // Must run before getTimeFormat so the options reflect the system 12/24-hour setting at
        // the moment of the call.
        saveTimeFormat();
        options.setTimeFormat(getTimeFormat());
        return options;
    }

    /**
     * Stored as a string. A missing key reads as "1", and a non-numeric value logs a warning and
     * also gives 1.
     */
    public int getCalcMethod() {
        String tmp = getStringValue("preference_methods", String.valueOf(1), true);
        int method = 1;
        try {
            method = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            LogFileManager.logWarning("Settings: getCalculationMethod(), Invalid calculation method:" + tmp);
        }
        return method;
    }


    /**
     * Same parsing as getCalcMethod, with 1 as both the missing and the invalid fallback.
     */
    private int getAsrJuristicMethod() {
        String tmp = getStringValue("preference_asr_method", String.valueOf(1), true);
        int method = 1;
        try {
            method = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            LogFileManager.logWarning("Settings: getAsrJuristicMethod(), Invalid Asr juristic method:" + tmp);
        }
        return method;
    }

    /**
     * Same parsing, but both fallbacks are 3.
     */
    private int getHigherLatsMethod() {
        String tmp = getStringValue("preference_higher_latitudes_method", String.valueOf(3), true);
        int method = 3;
        try {
            method = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            LogFileManager.logWarning("Settings: getHigherLatsMethod(), Invalid higher latitudes method:" + tmp);
        }
        return method;
    }

    /**
     * Same parsing, with both fallbacks 0.
     */
    public int getDateCalendarType() {
        String tmp = getStringValue("preference_date", String.valueOf(0), true);
        int type = 0;
        try {
            type = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            LogFileManager.logWarning("Settings: getDateCalendarType(), Invalid calendar type:" + tmp);
        }
        return type;
    }

    /**
     * Skips the write when the type is unchanged.
     */
    public void setDateCalendarType(int type) {
        if (getDateCalendarType() == type)
            return;

        putStringValue("preference_date", String.valueOf(type), true);
    }

    /**
     * ON gives 1. AUTOMATIC gives 1 or 0 depending on whether the device's default time zone is in
     * daylight time right now. OFF gives 0, and so does a saved Invalid state when Invalid is
     * passed in.
     */
    public int getDaylightSavingOffset(DaylightSavingState state) {
        DaylightSavingState savedState = loadDaylightSaving();

        if (state == DaylightSavingState.Invalid)
            state = savedState;

        switch (state)
        {
            case ON:
                return 1;
            case AUTOMATIC:
                // No daylight saving for country id 1 in 2015 and 2016
                if (getCountryId() == 1) {
                    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (thisYear == 2015 || thisYear == 2016)
                        return 0;
                }

                // Uses the device's default zone at the current moment, not the saved location's
                // time zone.
                if (TimeZone.getDefault().inDaylightTime(new Date()))
                    return 1;
                else
                    return 0;
            default:
                return 0;
        }
    }

    private double loadLatitude()
    {
        return loadDouble("preference_latitude", 0);
    }

    private void saveLatitude(double latitude)
    {
        saveDouble("preference_latitude", latitude);
    }

    /**
     * A stored 0 counts as unset: the location's latitude is used and saved instead. A real
     * latitude of exactly 0 is therefore taken from the location on each call.
     */
    public double getLatitude() {
        double latitude = loadLatitude();
        if (latitude == 0) {
            latitude = getCalcSettings().getLatitude();
            saveLatitude(latitude);
        }
        return latitude;
    }

    private double loadLongitude()
    {
        return loadDouble("preference_longitude", 0);
    }

    private void saveLongitude(double longitude)
    {
        saveDouble("preference_longitude", longitude);
    }

    /**
     * Same rule as getLatitude: a stored 0 falls back to the location's longitude.
     */
    public double getLongitude() {
        double longitude = loadLongitude();
        if (longitude == 0) {
            longitude = getCalcSettings().getLongitude();
            saveLongitude(longitude);
        }
        return longitude;
    }

    private int loadAltitude()
    {
        return getIntDefault("preference_altitude_meters", 0);
    }

    /**
     * Writes only when the value differs from what is stored.
     */
    private void saveAltitude(int altitude)
    {
        if (loadAltitude() != altitude)
            putInt("preference_altitude_meters", altitude);
    }

    /**
     * Same rule as getLatitude: a stored 0 falls back to the location's altitude.
     */
    public int getAltitude() {
        int altitude = loadAltitude();
        if (altitude == 0) {
            altitude = getCalcSettings().getAltitude();
            saveAltitude(altitude);
        }
        return altitude;
    }

    /**
     * Stores the value scaled by 100000 and cast to long, which drops digits past the fifth
     * decimal. For example, 21.4225 becomes 2142250. The write happens only when the stored long
     * differs.
     */
    private void saveDouble(String key, double value)
    {
        long defaultValue = (long) (value * 100000);
        if (getLongValue(key, defaultValue) != defaultValue)
            putLong(key, defaultValue);
    }

    /**
     * The default is scaled the same way as saved values. Values at or below the threshold are
     * divided back: 2142250 gives 21.4225. A converted raw value is rewritten in scaled form, so
     * it is converted only once.
     */
    private double loadDouble(String key, double defaultValue)
    {
        long x = getLongValue(key, (long) (defaultValue * 100000));
        // Larger values hold raw double bits; convert them to the scaled form
        if (x > 36000000L)
        {
            double value = Double.longBitsToDouble(x);
            saveDouble(key, value);
            return value;
        }
        else
            return x / (double) 100000;

    }

    /**
     * The value part of the "state;value" string is parsed, and -99999 marks a parse failure. The
     * assignment tune = defaultTune sits inside the log call, so moving or deleting that log line
     * would also remove the reset. For example, "x;abc" returns 0 and is stored back as
     * ON_STATE;0.
     */
    private int getTune(String key, int defaultTune)
    {
        String timeToConsider = getStringValue(key, AppConfig.OFF_STATE + ";" + defaultTune, true);

        int tune = parseIntValue(timeToConsider);
        if (tune == -99999)
        {
            LogFileManager.logError("Settings: getTune(), Invalid StateValue: " + timeToConsider + ", will set to:true;" + (tune = defaultTune));
            putStringValue(key, AppConfig.ON_STATE + ";" + tune, true);
        }

        return tune;
    }

    private boolean isUmmAlquraNoRamadhan()
    {
        return getBoolean("preference_ummalqura_no_ramadhan", false);
    }

    public boolean isUseAltitude()
    {
        return getBoolean("preference_use_altitude", false);
    }

    /**
     * Does nothing when the method is unchanged. Otherwise it stores the method and rewrites the
     * Fajr and Ishaa angles through applyCalcMethod.
     */
    private void saveCalcMethod(int calcMethod)
    {
        if (calcMethod == getCalcMethod())
            return;

        putStringValue("preference_methods", String.valueOf(calcMethod), true);

        applyCalcMethod(calcMethod);
    }

    /**
     * Resets custom calc to "ON;0.0" (ON_STATE is "false": custom angles off), then writes the
     * method's own Fajr and Ishaa angles back. With custom calc off, getFajrCalcAngle and
     * getIshaaCalcAngle give 0, so the method's angles apply.
     */
    public void applyCalcMethod(int calcMethod)
    {
        saveCustomCalcDefault();
        TimesOptions calcOptions = getCalcTimesOptionsFor(calcMethod);
        saveFajrCalcAngle(calcOptions.getMethodFajrAngle());
        saveIshaaCalcAngle(calcOptions.getMethodIshaaAngle());
    }

    /**
     * Writes the custom-calc pair as ON_STATE;0.0, the same text isCustomCalcEnabled uses as its
     * default.
     */
    private void saveCustomCalcDefault()
    {
        String state = AppConfig.ON_STATE;
        String calcAngle = "0.0";
        putStringValue("preference_custom_calc_enabled", state + ";" + calcAngle, true);
    }

    /**
     * The volume goes under the key plus "_vol", so "x" becomes "x_vol". The maximum is one shared
     * key, so the last call sets it for all volumes.
     */
    public void setAudioVolume(String key, int value, int maxAudio)
    {
        LogFileManager.logDebug("Settings: setVolumeForAudioScreen(), AudioVolume: , " + value + "/" + maxAudio + "=" + ((float)value/(float)maxAudio));
        putInt(key + "_vol", value);
        putInt("preference_max_audio_volume", maxAudio);
    }

    /**
     * The location is built from the stored id and the current locale's Arabic flag. Non-zero
     * stored coordinates override the provider's values, and so does a non-zero altitude other
     * than -99999. The result stays cached until saveLocationId clears it, so a later locale
     * change does not rebuild it.
     */
    public LocationInfo getCalcSettings() {
        if (calcSettings == null) {
            int id = getLocationId();
            LocationInfo location = dataProvider.getLocation(id, LanguageUtils.isCurrentLocaleArabic(context));
            double latitude = loadLatitude();
            if (latitude != 0) {
                location.setLatitude(latitude);
            }
            double longitude = loadLongitude();
            if (longitude != 0) {
                location.setLongitude(longitude);
            }
            int altitude = loadAltitude();
            if (altitude != 0 && altitude != -99999) {
                location.setAltitude(altitude);
            }
            calcSettings = location;
        }
        return calcSettings;
    }

    /**
     * saveLocationId may clear the cache and saveCountryId may set the update flag. The cache is
     * then set to the given object before resetCalculations runs, because that method reads it.
     * The location's code becomes the location id, and its getId becomes the country id.
     */
    public void saveLocation(LocationInfo location) {
        saveLocationId(location.getCode());
        saveCountryId(location.getId());
        saveCityName(location.getName());
        String countryName = location.getCountryName();
        if (countryName != null) {
            saveCountryName(countryName);
        }
        saveLatitude(location.getLatitude());
        saveLongitude(location.getLongitude());
        if (location.getAltitude() != -99999) {
            saveAltitude(location.getAltitude());
        }
        saveTimeZone(location.getTimeZone());
        this.calcSettings = location;
        resetCalculations();
    }

    /**
     * A stored 0 leaves the field at 0, so the store is read again on every call.
     */
    public int getLocationId() {
        if (locationId == 0) {
            locationId = getIntDefault("preference_location_id", 46);
        }
        return locationId;
    }

    private void saveLocationId(int id) {
        if (getLocationId() != id) {
            putInt("preference_location_id", id);
            this.locationId = id;
            calcSettings = null;
        }
    }

    /**
     * An empty stored name falls back to the location's name, which is then saved.
     */
    public String getCityName() {
        String cityName = getStringDefault("preference_city_name", "");
        if (cityName.isEmpty()) {
            cityName = getCalcSettings().getName();
            saveCityName(cityName);
        }
        return cityName;
    }

    /**
     * Skips the write only when the stored name is non-empty and equal to the new one.
     */
    private void saveCityName(String cityName) {
        String previousCityName = getStringDefault("preference_city_name", "");
        if (!previousCityName.isEmpty() && previousCityName.equals(cityName))
            return;

        putString("preference_city_name", cityName);
    }

    /**
     * A stored 0 counts as unset and falls back to the location's time zone, which is then saved.
     */
    public int getTimeZone() {
        int timeZone = getIntDefault("preference_time_zone", 0);
        if (timeZone == 0) {
            timeZone = getCalcSettings().getTimeZone();
            saveTimeZone(timeZone);
        }
        return timeZone;
    }

    private void saveTimeZone(int timeZone) {
        if (getIntDefault("preference_time_zone", 0) != timeZone)
            putInt("preference_time_zone", timeZone);
    }

    /**
     * A stored 0 counts as unset. The location's id is then saved through saveCountryId, which
     * also sets the update-needed flag.
     */
    public int getCountryId() {
        int countryId = getIntDefault("preference_country_id", 0);
        if (countryId == 0) {
            LogFileManager.logDebug("Settings: getCountryId(), id:" + countryId);
            countryId = getCalcSettings().getId();
            saveCountryId(countryId);
        }
        return countryId;
    }

    /**
     * Writes the id and sets the update flag to 1 only when the id really changes. Nothing here
     * sets the flag back to 0.
     */
    private void saveCountryId(int countryId) {
        int previousCountryId = getIntDefault("preference_country_id", 0);

        if (previousCountryId != countryId)
        {
            LogFileManager.logDebug("Settings: setCountryId(), changed country id from:" + previousCountryId + ", to:" + countryId);
            putInt("preference_country_id", countryId);
            saveCountryUpdateNeeded(1);
        }

    }

    private void saveCountryName(String countryName) {
        String previousCountryName = getStringDefault("preference_country_name", "");
        if (!previousCountryName.isEmpty() && previousCountryName.equals(countryName))
            return;

        putString("preference_country_name", countryName);
    }

    public int getCountryUpdateNeeded() {
        return getIntDefault("preference_country_update_needed", 0);
    }

    public void saveCountryUpdateNeeded(int countryUpdateNeeded) {
        putInt("preference_country_update_needed", countryUpdateNeeded);
    }

    private void saveLockedCountryId(int countryId) {
        putInt("preference_locked_country_id", countryId);
    }

    public int getLockedCountryId() {
        return getIntDefault("preference_locked_country_id", 0);
    }

    /**
     * Reads false when missing, but initCalcLockPref seeds true during init.
     */
    public boolean isCalcMethodLockedForCountry() {
        return getBoolean("preference_lock_calc_method_for_country", false);
    }

    /**
     * With the lock on and the location's country equal to the locked one, the current method is
     * kept. Otherwise the method becomes the location's type, and with the lock on, the new
     * country becomes the locked one. For example, locked country 5 and a move to 7 switch the
     * method and lock 7; a later location in 7 keeps the method. With the lock off, the method is
     * always reset.
     */
    public void resetCalculations() {
        LocationInfo calcSettings = getCalcSettings();
        if (isCalcMethodLockedForCountry() && calcSettings.getId() == getLockedCountryId()) {
            LogFileManager.logDebug("Settings: resetCalculations(), calc method (" + getCalcMethod() + ") is locked for country id=" + getLockedCountryId());
            return;
        }

        saveCalcMethod(calcSettings.getType());
        LogFileManager.logDebug("Settings: resetCalculations(), calc method updated (Old country:" + getLockedCountryId() + ", New country:" + calcSettings.getId());

        if (isCalcMethodLockedForCountry() && calcSettings.getId() != getLockedCountryId()) {
            saveLockedCountryId(calcSettings.getId());
            LogFileManager.logDebug("Settings: resetCalculations(), locked country id changed to: " + getLockedCountryId());
        }
    }

    /**
     * A stored latitude of 0 means nothing was saved, so the result is null. Otherwise every field
     * is read back: decimals through the scaled loadDouble form and dates as raw longs.
     */
    public MWLHighLatitudeInfo loadHighLatitudeData() {
        double latitude = loadDouble("MWL_HLD_latitude", 0);
        if (latitude != 0) {
            MWLHighLatitudeInfo data = new MWLHighLatitudeInfo();
            data.setLatitude(latitude);
            data.setLongitude(loadDouble("MWL_HLD_longitude", 0));
            data.setOptionStr(getStringDefault("MWL_HLD_time_calc_options", ""));
            data.setFajrIshaaAverageShift(new double[]{loadDouble("MWL_HLD_year_avrg_shift_fajr", 0), loadDouble("MWL_HLD_year_avrg_shift_ishaa", 0)});
            data.setFirstFajrOrgValue(loadDouble("MWL_HLD_before_first_fajr_time", 0));
            data.setFirstFajrStart(getLongValue("MWL_HLD_before_first_fajr_date", 0));
            data.setLastFajrOrgValue(loadDouble("MWL_HLD_after_last_fajr_time", 0));
            data.setLastFajrEnd(getLongValue("MWL_HLD_after_last_fajr_date", 0));
            data.setFirstIshaOrgValue(loadDouble("MWL_HLD_before_first_ishaa_time", 0));
            data.setFirstIshaStart(getLongValue("MWL_HLD_before_first_ishaa_date", 0));
            data.setLastIshaOrgValue(loadDouble("MWL_HLD_after_last_ishaa_time", 0));
            data.setLastIshaEnd(getLongValue("MWL_HLD_after_last_ishaa_date", 0));
            data.setVersion(getStringDefault("MWL_HLD_version", ""));
            return data;
        }
        return null;
    }

    /**
     * Mirrors loadHighLatitudeData key for key. The average shift array needs at least two
     * entries, Fajr first and Ishaa second.
     */
    public void saveHighLatitudeData(MWLHighLatitudeInfo data) {
        saveDouble("MWL_HLD_latitude", data.getLatitude());
        saveDouble("MWL_HLD_longitude", data.getLongitude());
        putString("MWL_HLD_time_calc_options", data.getOptionStr());
        saveDouble("MWL_HLD_year_avrg_shift_fajr", data.getFajrIshaaAverageShift()[0]);
        saveDouble("MWL_HLD_year_avrg_shift_ishaa", data.getFajrIshaaAverageShift()[1]);
        saveDouble("MWL_HLD_before_first_fajr_time", data.getFirstFajrOrgValue());
        putLong("MWL_HLD_before_first_fajr_date", data.getFirstFajrStart());
        saveDouble("MWL_HLD_after_last_fajr_time", data.getLastFajrOrgValue());
        putLong("MWL_HLD_after_last_fajr_date", data.getLastFajrEnd());
        saveDouble("MWL_HLD_before_first_ishaa_time", data.getFirstIshaOrgValue());
        putLong("MWL_HLD_before_first_ishaa_date", data.getFirstIshaStart());
        saveDouble("MWL_HLD_after_last_ishaa_time", data.getLastIshaOrgValue());
        putLong("MWL_HLD_after_last_ishaa_date", data.getLastIshaEnd());
        putString("MWL_HLD_version", data.getVersion());
    }

    /**
     * Stored as the enum ordinal in a string. A missing key gives AUTOMATIC, and a non-numeric
     * value logs a warning and also falls back to AUTOMATIC.
     */
    private DaylightSavingState loadDaylightSaving() {
        DaylightSavingState defaultState = DaylightSavingState.AUTOMATIC;
        String tmp = getStringValue("preference_daylight_saving", String.valueOf(defaultState.ordinal()), true);
        DaylightSavingState state = defaultState;
        try {
            state = DaylightSavingState.values()[Integer.parseInt(tmp)];
        } catch (NumberFormatException e) {
            LogFileManager.logWarning("Settings: getDaylightSavingState(), Invalid daylight saving option value:" + tmp);
        }
        return state;
    }

    public enum NumeralSystem {
        Arabic, Hindi, System, Invalid
    }

    public enum DaylightSavingState {
        /**
         * loadDaylightSaving stores these by ordinal: OFF 0, ON 1, AUTOMATIC 2, Invalid 3.
         * Inserting or reordering constants would change what saved values mean.
         */
        OFF, ON, AUTOMATIC, Invalid;
    }
}
