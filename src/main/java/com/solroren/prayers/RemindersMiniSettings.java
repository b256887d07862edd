/*
 * Reads and writes the app's shared preferences for prayer reminders and the sounds that go with
 * them. Per-prayer before, visual, after and silent settings are kept as "state;value" strings
 * such as "true;5", found through a prayer id and a reminder type. Sound choices pass through
 * getResourceSoundFromPreferenceWithDefault_From_Pref_Screen, which checks a stored id and
 * rewrites it into the Solroren id form, and then through
 * getSoundUriFromPreferenceWithDefault_From_Pref_Screen, which builds a Uri from that id or from a
 * file path. Sound lengths are measured with MediaHelper, padded and cached under per-sound period
 * keys. One shared instance, reached through getInstance, also holds the sorted queue of upcoming
 * reminder events and its position.
 */
package com.solroren.prayers;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.MediaHelper;
import com.solroren.utils.LanguageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Storage goes through inherited helpers (getString, putInt, getLong, isFeatureEnabled and the two
 * parse helpers) and the inherited m_Context. Apart from preferences, the only state is the shared
 * instance, two static maps and three cached instance fields.
 */
public class RemindersMiniSettings extends SettingsBase {

    /**
     * Solroren ids are the open range between these two bounds, so 99901 to 99998 qualify and
     * neither bound does.
     */
    static final int SolrorenAudioIdBase = 99900;
    static final int SolrorenAudioIdMax = 99999;
    /**
     * Created lazily by init and never replaced afterwards. getInstance can still swap its
     * m_Context on any call that passes a non-null context with the third argument true, so every
     * caller shares whichever context was set last.
     */
    static RemindersMiniSettings ms_Instance;

    /**
     * Keys are looked up only after the masking in getValidSoundResIdFor. Several keys lead to the
     * same resource, for example three to takbeer and three to medina_fajr, so this map runs one
     * way and cannot be inverted.
     */
    private static final Map<Integer, Integer> myMap;
    /**
     * Lookups fall back to the key itself in getBidiAudioResIdFromToSolrorenAudioId, so any number
     * missing from this map maps to itself.
     */
    private static final Map<Integer, Integer> bidiMapSolrorenAudioIdToResId;
    static{
        // legacy stored sound ids mapped to the current raw resources
        myMap = new HashMap<Integer, Integer>();
        myMap.put(2130706432, R.raw.abdul_baset);
        myMap.put(2130706433, R.raw.alarm1);
        myMap.put(2130706434, R.raw.alarm2);
        myMap.put(2130706435, R.raw.alarm3);
        myMap.put(2130706438, R.raw.iqama);
        myMap.put(2130706439, R.raw.iqama);
        myMap.put(2130706440, R.raw.medina);
        myMap.put(2130706441, R.raw.medina);
        myMap.put(2130706442, R.raw.medina_fajr);
        myMap.put(2130706443, R.raw.notification);
        myMap.put(2130706444, R.raw.medina_fajr);
        myMap.put(2130706445, R.raw.takbeer);
        myMap.put(2130706447, R.raw.takbeer);
        myMap.put(2130706448, R.raw.takbeer);
        myMap.put(2130706450, R.raw.z2_abdul_baset_fajr_sh);
        myMap.put(2130706451, R.raw.z3_mesaharaty);
        myMap.put(2130706452, R.raw.medina_fajr);

        // One map holds both directions: Solroren id to resource id, and resource id back to
        // Solroren id. This holds only while no raw resource id equals one of 99901 to 99911,
        // since such a reverse entry would overwrite a forward one.
        bidiMapSolrorenAudioIdToResId = new HashMap<Integer, Integer>();
        // Every forward key lies in 99901 to 99911, inside the open range that isSolrorenAudioId
        // accepts, so each of them is recognised as a Solroren id.
        bidiMapSolrorenAudioIdToResId.put(99901, R.raw.abdul_baset);
        bidiMapSolrorenAudioIdToResId.put(99902, R.raw.alarm1);
        bidiMapSolrorenAudioIdToResId.put(99903, R.raw.alarm2);
        bidiMapSolrorenAudioIdToResId.put(99904, R.raw.alarm3);
        bidiMapSolrorenAudioIdToResId.put(99905, R.raw.iqama);
        bidiMapSolrorenAudioIdToResId.put(99906, R.raw.medina);
        bidiMapSolrorenAudioIdToResId.put(99907, R.raw.medina_fajr);
        bidiMapSolrorenAudioIdToResId.put(99908, R.raw.notification);
        bidiMapSolrorenAudioIdToResId.put(99909, R.raw.takbeer);
        bidiMapSolrorenAudioIdToResId.put(99910, R.raw.z2_abdul_baset_fajr_sh);
        bidiMapSolrorenAudioIdToResId.put(99911, R.raw.z3_mesaharaty);

        // Reverse entries let the same getter turn a resource id back into its Solroren id. For
        // example, get(R.raw.iqama) gives 99905 and get(99905) gives R.raw.iqama.
        bidiMapSolrorenAudioIdToResId.put(R.raw.abdul_baset, 99901);
        bidiMapSolrorenAudioIdToResId.put(R.raw.alarm1, 99902);
        bidiMapSolrorenAudioIdToResId.put(R.raw.alarm2, 99903);
        bidiMapSolrorenAudioIdToResId.put(R.raw.alarm3, 99904);
        bidiMapSolrorenAudioIdToResId.put(R.raw.iqama, 99905);
        bidiMapSolrorenAudioIdToResId.put(R.raw.medina, 99906);
        bidiMapSolrorenAudioIdToResId.put(R.raw.medina_fajr, 99907);
        bidiMapSolrorenAudioIdToResId.put(R.raw.notification, 99908);
        bidiMapSolrorenAudioIdToResId.put(R.raw.takbeer, 99909);
        bidiMapSolrorenAudioIdToResId.put(R.raw.z2_abdul_baset_fajr_sh, 99910);
        bidiMapSolrorenAudioIdToResId.put(R.raw.z3_mesaharaty, 99911);

    }


    /**
     * -1 means "not loaded yet", and getNextReminderEventsCount then reads the preference once. -2
     * is the stored default when nothing has been saved, and it makes the reload loop in
     * getNextReminders run zero times.
     */
    private int m_nSavedPrayerEventsCount = -1;
    /**
     * A value of 0 means unset, and getLongReminderTimeForTheNextToBeServed then falls back to the
     * stored preference.
     */
    long m_lReminderTimeForTheNextToBeServed = 0;
    /**
     * A TreeMap from event time to event type, so iteration runs in ascending time order. It stays
     * null until setNextReminders or getNextReminders fills it.
     */
    private Map<Long,Integer> m_tmPrayerTimeReminders;

    public static RemindersMiniSettings getInstance(Context ctx) {
        // The single-argument form always asks the overload to rebind the context to the user's
        // chosen language.
        boolean fix = true;
        String callers = "";

        // Gathers the caller chain for this class. The overload uses it only in its log lines.
        if("beta".equalsIgnoreCase("beta")) {
            String s = "RemindersMiniSettings";
            callers = LanguageUtils.getCallerMethodsTrace(s);
        }

        return getInstance(ctx, callers, fix);
    }

    public static RemindersMiniSettings getInstance(Context ctx, String caller,
                                                    boolean fix) {
        // A null context is logged but not rejected. If the instance does not exist yet, it is
        // then created with a null context, and the locale steps below are skipped.
        boolean mustWork = (ctx != null);
        if (!mustWork) {
            Logger.e("RemindersMiniSettings: getInstance(), context is null!! Caller:" + caller);
        }

        // The first call creates the instance. Later calls only compare locales and log when they
        // differ. That comparison changes nothing, because the replacement happens in the block
        // further down.
        if (ms_Instance == null) {
            init(ctx);
        }
        else if (ctx!=null && "beta".equalsIgnoreCase("beta")) {
            // sanity check.
            Locale locCtx = LanguageUtils.getLocaleOfContext(ctx);
            Locale locMI  = LanguageUtils.getLocaleOfContext(ms_Instance.m_Context);
            if (!locMI.equals(locCtx)) {
                String s = String.format(
                        "RemindersMiniSettings: getInstance(), Fix: %b, From: %s, "
                                + "context language(old,new): %s,%s",
                        fix, caller, locMI, locCtx);
                Logger.d(s);
            }
        }

        // Only the language codes are compared, so a difference in country alone does not rewrap
        // the context. Whether it was wrapped or not, the context is stored into the shared
        // instance, so later callers that skip this step still see it.
        if (ctx!=null && fix) {
            Locale l = LanguageUtils.getUserSelectedLocale(ctx);
            Locale lctx = LanguageUtils.getLocaleOfContext(ctx);

            if (!l.getLanguage().equals(lctx.getLanguage())) {
                ctx = LanguageUtils.setContextLocale(ctx, l);
            }
            ms_Instance.m_Context = ctx;
        }

        return ms_Instance;

    }

    /**
     * Returns early if the instance already exists, so calling it twice cannot replace the shared
     * object.
     */
    private static void init(Context ctx) {
        Logger.v("RemindersMiniSettings: init(),");
        if (ms_Instance != null) {
            Logger.d("RemindersMiniSettings: init(), already initialized.");
            return;
        }
        ms_Instance = new RemindersMiniSettings(ctx);

    }

    RemindersMiniSettings(Context ctx) {
        super(ctx);
    }


    
    /**
     * Maps reminder type 1 to the before key, 2 to the visual key, 3 to the after key and 4 to the
     * silent-period key, all for keys containing "fajr". Any other type is logged and gives an
     * empty string, which callers pass on as a preference key unchanged.
     */
    private String getFajrReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_fajr_reminder";
            break;
        case 2:
            sReminderId = "preference_fajr_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_fajr_reminder";
            break;
        case 4:
            sReminderId = "preference_fajr_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getFajrReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;
    }

    /**
     * Same type-to-key scheme as the fajr lookup, for keys containing "shurooq". It is reached
     * with prayer id 1.
     */
    private String getShurooqReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_shurooq_reminder";
            break;
        case 2:
            sReminderId = "preference_shurooq_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_shurooq_reminder";
            break;
        case 4:
            sReminderId = "preference_shurooq_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getShurooqReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;

    }

    /**
     * Same type-to-key scheme, for keys containing "dhuhr". It is reached with prayer id 2.
     */
    private String getDhuhrReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_dhuhr_reminder";
            break;
        case 2:
            sReminderId = "preference_dhuhr_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_dhuhr_reminder";
            break;
        case 4:
            sReminderId = "preference_dhuhr_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getDhuhrReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;

    }

    /**
     * Same type-to-key scheme, for keys containing "asr". It is reached with prayer id 3.
     */
    private String getAsrReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_asr_reminder";
            break;
        case 2:
            sReminderId = "preference_asr_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_asr_reminder";
            break;
        case 4:
            sReminderId = "preference_asr_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getAsrReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;

    }

    /**
     * Same type-to-key scheme, for keys containing "maghrib". It is reached with prayer id 5.
     */
    private String getMaghribReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_maghrib_reminder";
            break;
        case 2:
            sReminderId = "preference_maghrib_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_maghrib_reminder";
            break;
        case 4:
            sReminderId = "preference_maghrib_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getMaghribReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;

    }

    /**
     * Same type-to-key scheme, for keys containing "ishaa". It is reached with prayer id 6.
     */
    private String getIshaaReminderId(int nReminderType) {
        String sReminderId = "";
        switch (nReminderType) {
        case 1:
            sReminderId = "preference_before_ishaa_reminder";
            break;
        case 2:
            sReminderId = "preference_ishaa_visual_reminder";
            break;
        case 3:
            sReminderId = "preference_after_ishaa_reminder";
            break;
        case 4:
            sReminderId = "preference_ishaa_silent_period";
            break;
        default:
            Logger.e("RemindersMiniSettings: getIshaaReminderId(), Invalid type:"
                    + nReminderType);
            break;
        }
        return sReminderId;

    }

    /**
     * Accepts the prayer ids 0, 1, 2, 3, 5 and 6. Id 4 and any other value are logged and give an
     * empty key. For example, (3, 2) gives "preference_asr_visual_reminder".
     */
    private String getKeyForPrayerReminder(int nPrayerId, int nReminderType) {
        String sReminderId = "";

        switch (nPrayerId) {
        case 0:
            sReminderId = getFajrReminderId(nReminderType);
            break;
        case 1:
            sReminderId = getShurooqReminderId(nReminderType);
            break;
        case 2:
            sReminderId = getDhuhrReminderId(nReminderType);
            break;
        case 3:
            sReminderId = getAsrReminderId(nReminderType);
            break;
        case 5:
            sReminderId = getMaghribReminderId(nReminderType);
            break;
        case 6:
            sReminderId = getIshaaReminderId(nReminderType);
            break;
        default:
        	Logger.e("RemindersMiniSettings: getKeyForPrayerReminder(), Invalid prayer Id:" + nPrayerId);
        }
        return sReminderId;
    }

    private boolean isReminderEnabled_From_Pref_Screen(int nPrayerId,
                                         int nReminderType, boolean bDefault) {
        String sReminderId = "";
        boolean bEnabled;
        String sRet;
        String sDefault;

        sReminderId = getKeyForPrayerReminder(nPrayerId, nReminderType);
        // The default takes the same "state;value" form as the stored strings, for example
        // "false;5" when bDefault is false. Only the state part matters here.
        sDefault = (bDefault ? Constants.TRUE_STRING : Constants.FALSE_STRING) + ";" + 5;
        sRet = getString(sReminderId, sDefault, true);
        // The enabled flag comes from the state part of the stored string, with bDefault passed as
        // the fallback to the parser.
        bEnabled = parseBoolXXXForBool(sRet, bDefault);
        return bEnabled;
    }

    /**
     * Reads reminder type 4, the silent-period key, which counts as off when nothing is stored.
     */
    public boolean isSilentModeActive(int nPrayerId) {
        return isReminderEnabled_From_Pref_Screen(nPrayerId,
                4, false);
    }

    /**
     * returns the silent mode period in Minute
     * @param nPrayerId
     * @return
     */
    public int getSilentModePeriodInMin(int nPrayerId) {
        // Reads the number after the semicolon in the silent-period setting, with a default of 5
        // minutes.
        int nSilentPeriod, nEventType;

        nEventType = 4;
        nSilentPeriod = getValueForPrayerReminderEvent(nPrayerId, nEventType, 5);

        // In the shortened test timing, any period over 3 minutes becomes 1 minute so that the
        // flow can be watched quickly.
        if(Constants.TEST_TIMES) {
        	if(nSilentPeriod > 3) {
                nSilentPeriod = 1;
            }
        }
        return nSilentPeriod;
    }

    public long getSilentModePeriod(int nPrayerId) {
        long lSilentPeriod;
        int nMinutes;

        nMinutes = getSilentModePeriodInMin(nPrayerId);
        // Minutes are turned into milliseconds using a long factor, so the product cannot overflow
        // int. For example, 5 minutes gives 300000.
        lSilentPeriod = nMinutes * 60000L;
        return lSilentPeriod;
    }

    /**
     * Writes both the cached field and the preference, so later reads in this process skip the
     * preference lookup. Storing -2 is logged as clearing the saved events.
     */
    private void setNextReminderEventsCount(int count) {
        if (count == -2) {
        	Logger.d("RemindersMiniSettings: setPrayerEventsCount(), clearing saved prayer event");
        }
        this.m_nSavedPrayerEventsCount = count;
        putInt("preference_saved_prayer_events_count", count);
    }

    /**
     * Loads lazily: the preference is read only while the field still holds its -1 start value. A
     * missing preference gives -2.
     */
    private int getNextReminderEventsCount() {
        if (m_nSavedPrayerEventsCount == -1) {
            // Initialize the variable by saved value in the preference.
            m_nSavedPrayerEventsCount = getInt(
                    "preference_saved_prayer_events_count", -2);
            Logger.d("RemindersMiniSettings: getPrayerEventsCount(), retrieving from preference:" + m_nSavedPrayerEventsCount);
        } else {
        	Logger.d("RemindersMiniSettings: getPrayerEventsCount(), count:" + m_nSavedPrayerEventsCount);
        }
        return m_nSavedPrayerEventsCount;
    }

    /**
     * The index counts keys in the ascending time order of the sorted copy that setNextReminders
     * stores. The map must be non-empty, and a kept index must lie within its
     * size; otherwise the array access throws, e.g. for the stored default -2.
     */
    public void setNextRemindersAndReset(Map<Long, Integer> prayerTimeReminders, boolean bResetEventToServe) {
        int nNextIndexToServe;

        // This must run first, because it replaces m_tmPrayerTimeReminders, and the index below is
        // applied to the new map's keys.
        setNextReminders(prayerTimeReminders);
        if (bResetEventToServe == true) {
            nNextIndexToServe = 0; // index of the first event
            setNextReminderNextEventIndexToServe(nNextIndexToServe);
        } else {
            nNextIndexToServe = getNextReminderNextEventIndexToServe();
        }

        // keySet().toArray() on the sorted map lists times in ascending order. For example, with
        // events at times 1000, 2000 and 3000 and a reset, index 0 is used, so 1000 is stored as
        // the next event time to serve.
        setRemindersNextEventToServeTime((Long) m_tmPrayerTimeReminders
                .keySet().toArray()[nNextIndexToServe]);

    }

    /**
     * @param prayerTimeReminders
     * 	 */
    public void setNextReminders(
            Map<Long, Integer> prayerTimeReminders) {
        // An empty map is still processed. The count is saved as 0 and no slots are written.
        // Earlier slot keys stay in the preferences, but the saved count of 0 keeps them from
        // being read back.
        if (prayerTimeReminders.size() == 0) {
            // This means clearing existing savedTimes
        	Logger.d("RemindersMiniSettings: setCurrentPrayerTimeReminders(), clearing saved Times");
        }

        // Copying into a TreeMap sorts the events by time and separates the cache from the
        // caller's map.
        m_tmPrayerTimeReminders = new TreeMap<Long, Integer>(prayerTimeReminders);


        int nEventsCount = m_tmPrayerTimeReminders.size();
        setNextReminderEventsCount(nEventsCount);
        int i = 0;

        // Slot i holds the i-th earliest time and its type under paired keys, so slot order
        // matches the index used by setNextRemindersAndReset.
        for (Map.Entry<Long, Integer> entry : m_tmPrayerTimeReminders.entrySet()) {
            putLong("preference_saved_prayer_times_" + i, entry.getKey());
            putInt("preference_saved_prayer_types_" + i, entry.getValue());
            i++;
        }
    }

    /**
     * Returns the cached map object itself, so a caller that changes it also changes the cache.
     */
    public Map<Long, Integer> getNextReminders() {
        // Check if variable is set, if not, initialize it
        if(m_tmPrayerTimeReminders == null
                || m_tmPrayerTimeReminders.size() == 0 ) {

            // Runs whenever the cache is null or empty. After an empty map has been saved, each
            // call therefore reads the count again. A count of 0 or -2 leaves the map empty.
            int nEventsCount = getNextReminderEventsCount();

            m_tmPrayerTimeReminders = new TreeMap<Long, Integer>();

            for (int i = 0; i < nEventsCount; i++) {
                // A slot missing from the preferences is loaded as time -2 with type -2. Several
                // such slots collapse into a single -2 key.
                long lTime = getLong(
                        "preference_saved_prayer_times_" + i,
                        -2L);
                int nType = getInt(
                        "preference_saved_prayer_types_" + i,
                        -2);
                m_tmPrayerTimeReminders.put(lTime, nType);
            }

        }

        return m_tmPrayerTimeReminders;
    }

    public void setNextReminderPrayerTimeInMinutes(int nMinutes) {
        // Stored as-is. -2 is what the getter returns when nothing has been saved.
        putInt("preference_saved_prayer_next_time",
                nMinutes);
    }

    public int getNextReminderPrayerTimeInMinutes() {
        return getInt("preference_saved_prayer_next_time",
                -2);
    }

    public void setNextReminderEventType(int nType) {
        putInt("preference_saved_prayer_event_type",
                nType);
    }

    public int getNextReminderEventType() {
        return getInt("preference_saved_prayer_event_type",
                -2);
    }

    /**
     * Written by setNextRemindersAndReset with the time at the chosen index in the sorted events.
     */
    public void setRemindersNextEventToServeTime(long lEventTime) {
        putLong(
                "preference_saved_prayer_next_event_to_serve_time",
                lEventTime);
    }

    /**
     * Only logs the -2 clearing value. Any int is stored as given, including indexes outside the
     * event list.
     */
    public void setNextReminderNextEventIndexToServe(int nIndex) {
        if (nIndex == -2) {
        	Logger.d("RemindersMiniSettings: setCurrentPrayerNextEventIndexToServe(), clearing saved prayer event");
        }

        putInt("preference_saved_prayer_next_event_to_serve",
                nIndex);
    }

    public int getNextReminderNextEventIndexToServe() {
        return getInt("preference_saved_prayer_next_event_to_serve",
                -2);
    }

    public boolean isJumuahBeforeAzanActive_From_Pref_Screen() {

        // The Jumuah before-azan setting uses the same "state;value" form, defaulting to off with
        // a value of 30.
        String s = getString("preference_before_jumuah_reminder", Constants.FALSE_STRING + ";" + 30, true);
        return parseBoolXXXForBool(s, false);

    }

    public boolean isJumuahSilentModeActive_From_Pref_Screen() {

        // The Jumuah silent-period setting, defaulting to off with a value of 60.
        String s = getString("preference_jumuah_silent_period", Constants.FALSE_STRING + ";" + 60, true);
        return parseBoolXXXForBool(s, false);

    }

    // Audio
    public boolean isFollowRingerMode() {
        // Returns the inverse of the stored flag, so the default stored value false makes this
        // method return true.
        return !isFeatureEnabled("preference_audio_follow_ringermode", false);
    }

    public boolean isMuteSounds() {
        return isFeatureEnabled("preference_audio_mute_sounds", false);
    }

    public boolean isVibrateWithSound() {
        return isFeatureEnabled("preference_audio_vibrate_with_audio", true);
    }

    public boolean isVibrateInSilentPeriod() {
        return isFeatureEnabled("preference_audio_vibrate_in_silent", false);
    }

    public boolean isMuteAzanWhenFlipped() {
        return isFeatureEnabled("preference_audio_silent_azan_flipped",
                false);

    }

    /**
     * -2 marks a cleared state. The getter returns -2 when nothing has been stored.
     */
    public void setDeviceModeState(int nState) {
        if (nState == -2) {
        	Logger.d("RemindersMiniSettings: setDeviceModeState(), clearing saved state");
        }

        putInt("preference_saved_mode", nState);
    }

    public int getDeviceModeState() {
        return getInt("preference_saved_mode",
                -2);

    }

    /**
     * Same -2 clearing convention as the device mode state.
     */
    public void setCurrentAlarmVolumeLevel(int nLevel) {
        if (nLevel == -2) {
        	Logger.d("RemindersMiniSettings: setCurrentAlarmVolumeLevel(), clearing saved state");
        }

        putInt("preference_saved_alarm_volume_level", nLevel);
    }

    public int getCurrentAlarmVolumeLevel() {
        return getInt("preference_saved_alarm_volume_level",
                -2);

    }
    
    /**
     * Masks the id with 0x7f00001f before looking it up in the legacy table. Stored ids that
     * differ only in the cleared bits therefore reach the same entry. When nothing matches, the
     * original id comes back unchanged, and the caller compares the two to see whether a repair
     * happened.
     */
    private int getValidSoundResIdFor(int nId) {
        Map<Integer, Integer> map = myMap;
        Integer def;

        def = map.get(nId & 0x7f00001f);
        if (def == null) {
            def = nId;
        }
        return def;
    }

    /**
     * Parses the string and accepts only the open range between the two bounds. For example,
     * "99905" gives true, and "99999", "99900" or "abc" give false.
     */
    public boolean isSolrorenAudioId(String sId){
        boolean bValidSolrorenAudioId = false;

        try {
            int nId = Integer.parseInt(sId);
            if( nId > SolrorenAudioIdBase
                    && nId <SolrorenAudioIdMax){
                bValidSolrorenAudioId = true;
            }
        } catch (NumberFormatException nfe) {
            bValidSolrorenAudioId = false;
        }

        return bValidSolrorenAudioId;
    }

    /**
     * True only for a number outside the Solroren range that is a reverse key of the bidirectional
     * map. The test is whether the lookup changes the value.
     */
    public boolean isAudioResId(String sId){
        boolean bIsAudioResId = false;
        int bidiResId = 0;

        try {
            int nId = Integer.parseInt(sId);

            // The Solroren range is ruled out first, because forward keys in it would also change
            // under the lookup and would otherwise count as resource ids.
            if( nId > SolrorenAudioIdBase
                    && nId <SolrorenAudioIdMax){
                bIsAudioResId  = false;
            } else {
                bidiResId = getBidiAudioResIdFromToSolrorenAudioId(nId);
                if (bidiResId != nId) {
                    bIsAudioResId = true;
                }
            }
        } catch (NumberFormatException nfe) {
            bIsAudioResId = false;
        }

        return bIsAudioResId;
    }

    /**
     * Works in both directions with one map. An unknown id comes back unchanged, for example 12345
     * gives 12345.
     */
    public int getBidiAudioResIdFromToSolrorenAudioId(int nId){
        Integer def;

        def = bidiMapSolrorenAudioIdToResId.get(nId);
        if (def == null) {
            def = nId;
        }

        return def;
    }

    /**
     * A stored non-zero period, including a negative one, is returned without measuring. A stored
     * 0 with a usable Uri triggers a measurement. When the selected sound is off, the result is 0
     * and nothing is cached, so the next call checks again.
     */
    private int getSoundPeriod(String sSoundPeriodId, Uri soundUri) {
        MediaHelper mediaHelper;
        int nPeriod;
        nPeriod = getInt(sSoundPeriodId, 0);

        if (nPeriod == 0 && soundUri != null) {
            if(MediaHelper.isSelectedSoundIsOff( soundUri, m_Context)){
                nPeriod = 0;
            } else {
            	Logger.d("RemindersMiniSettings: getSoundPeriod(), will init soundUri:" + soundUri);
                mediaHelper = MediaHelper.init(m_Context, "RemindersMiniSettings:getSoundPeriod", soundUri);
                // Padding: up to 100000 ms adds 3000 ms (1000 ms in test timing), while longer
                // sounds are scaled by 1.03. For example, 60000 becomes 63000 and 200000 becomes
                // 206000. The padded value is then cached under the period key.
                nPeriod = mediaHelper.getDuration();
                if (Constants.TEST_TIMES) {
                    if (nPeriod <= 100000) {
                        nPeriod += 1000;
                    } else {
                        nPeriod = (int)(nPeriod * 1.03);
                    }
                } else {
                    if (nPeriod <= 100000) {
                        nPeriod += 3000;
                    } else {
                        nPeriod = (int)(nPeriod * 1.03);
                    }
                }
                mediaHelper.release();
                putInt(sSoundPeriodId, nPeriod);
            }
        }

        return nPeriod;

    }

    /**
     * Used for the after-azan sound of prayer id 1. A stored value over 600000 ms or below 0 is
     * measured again under the after-azan period key, not under its own key.
     */
    int getAlarm1SoundPeriod(Uri soundUri) {
        String sSoundPeriodId;
        int nPeriod;
        sSoundPeriodId = "preference_alarm_1_sound_period";
        nPeriod = getInt(sSoundPeriodId, 0 );

        if (nPeriod > 600000 || nPeriod < 0) {
            Logger.e("RemindersMiniSettings: getAlarm1SoundPeriod(), sound Period from Pref:"
                    + nPeriod / 1000 + "soundUri:" + soundUri.getPath());
            sSoundPeriodId = "preference_after_azan_sound_period";
            nPeriod = getSoundPeriod(sSoundPeriodId, soundUri);
            Logger.v("RemindersMiniSettings: getAlarm1SoundPeriod(), sound Period from file:" + nPeriod / 1000);
        }

        // Measures under its own key when the stored value is 0, or when the measurement in the
        // branch above also came out as 0. For example, a stored 700000 that remeasures to 0 ends
        // up measured here.
        if (nPeriod == 0) {
            sSoundPeriodId = "preference_alarm_1_sound_period";
            nPeriod = getSoundPeriod(sSoundPeriodId, soundUri);
        }

        return nPeriod;
    }

    /**
     * Recomputes and stores the period for one sound preference key. Each known key selects a
     * default sound and a period key. An unknown key is logged and leaves the default at -1 and
     * the period key null, so the result is returned but not stored.
     */
    public int updateSoundPeriod(String sPreferenceId) {
		MediaHelper mediaHelper;
		Uri soundUri;
		int nPeriod = 0, nDefaultSound = -1;
		String sSoundPeriodId = null;

		switch(sPreferenceId) {
		case "preference_audio_before_azan":
			nDefaultSound = Settings.default_Before_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_before_azan_sound_period";
			break;

		case "preference_audio_azan":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_azan_sound_period";
			break;

		case "preference_audio_after_azan":
			nDefaultSound = Settings.default_After_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_after_azan_sound_period";
			break;

		case "preference_audio_wakeup":
			nDefaultSound = Settings.default_Wakeup_Audio_Resource_ID;
			sSoundPeriodId = "preference_wakeup_sound_period";
			break;

		case "preference_audio_azan_fajr":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_fajr_azan_sound_period";
			break;

		case "preference_audio_azan_dhuhr":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_dhuhr_azan_sound_period";
			break;

		case "preference_audio_azan_asr":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_asr_azan_sound_period";
			break;

		case "preference_audio_azan_maghrib":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_maghrib_azan_sound_period";
			break;

		case "preference_audio_azan_ishaa":
			nDefaultSound = default_Azan_Audio_Resource_ID;
			sSoundPeriodId = "preference_ishaa_azan_sound_period";
			break;


		default:
        	Logger.w("RemindersMiniSettings: updateSoundPeriod(), Bad audio id=" + sPreferenceId);
			break;

		}

		// Resolving the Uri can itself rewrite the stored sound preference. After such a rewrite,
		// the lookup calls this method again for the same key, and that second pass reads the
		// value just written.
		soundUri =  getSoundUriFromPreferenceWithDefault_From_Pref_Screen( sPreferenceId, nDefaultSound);

		if (soundUri == null) {
			// When no Uri can be built, a nominal 1000 ms is used.
			nPeriod = 1000;
		} else {
            if(MediaHelper.isSelectedSoundIsOff( soundUri, m_Context)) {
                nPeriod = 0;
            } else {
                mediaHelper = MediaHelper.init(m_Context,
                        "RemindersMiniSettings:updateSoundPeriod, soundUri:",
                        soundUri);

                nPeriod = mediaHelper.getDuration();
                if (Constants.TEST_TIMES) {
                    if (nPeriod <= 100000) {
                        nPeriod += 1000;
                    } else {
                        nPeriod = (int) (nPeriod * 1.03);
                    }
                } else {
                    if (nPeriod <= 100000) {
                        nPeriod += 3000;
                    } else {
                        nPeriod = (int) (nPeriod * 1.03);
                    }
                }
                mediaHelper.release();
            }
            Logger.d("RemindersMiniSettings: updateSoundPeriod(), will init soundUri:" + soundUri  +
                    ", with period=" + (nPeriod/1000) + " sec");
		}
		
		// Results over 600000 ms or below 0 are stored as 0. A later period getter then sees 0 and
		// measures again.
		if(nPeriod > 600000 || nPeriod < 0) {
			Logger.e("RemindersMiniSettings: updateSoundPeriod(), sound Period from Pref:" + nPeriod/1000 + ", for key:" + sPreferenceId);
			nPeriod = 0;
		}
		
		if (sSoundPeriodId != null) {
			putInt(sSoundPeriodId, nPeriod);
		}
		return nPeriod;

	}
	
    /**
     * Resolves a stored sound preference to a resource id and, where it can, rewrites the stored
     * value into the Solroren id form. Returns 0 when the stored string is null or not a number,
     * which callers read as "maybe a file path". Returns -99999 unchanged without checks.
     * Otherwise returns a resource id, or an id that failed validation when no repair worked.
     */
    public int getResourceSoundFromPreferenceWithDefault_From_Pref_Screen(String sPreferenceId, int nDefaultSound ) {
    	int nId_Valid;
        String sSoundPreferenceId = sPreferenceId;

        int nId;
        String sId;
        // The default sound is passed as the fallback string, so a missing preference is handled
        // like a stored default id.
        sId = getString(sSoundPreferenceId, String.valueOf(nDefaultSound ), true);

        if (sId == null) {
            return 0;
        } else {
            try {
                nId = Integer.parseInt(sId);

                // -99999 is passed back at once, before any lookup or validation.
                if (nId == -99999) {
                    return nId;
                }

                int bidiResId = nId;

                // A Solroren id (99901 to 99998) is translated to its resource id before
                // validation. Any other number is validated as it stands.
                if( isSolrorenAudioId(sId)){
                    bidiResId = getBidiAudioResIdFromToSolrorenAudioId(nId);
                }
                // A resolved id of -1 is accepted without checking it against the media helper.
                if(    (bidiResId == -1)
                        || MediaHelper.isValidSoundId(bidiResId, m_Context)){
                    // A stored Solroren id is returned as is. A stored raw resource id is
                    // rewritten to its Solroren id, e.g. R.raw.iqama becomes "99905". An id absent
                    // from the map maps to itself, so the rewrite then stores the same number.
                    if (isSolrorenAudioId(sId)) {
                        return bidiResId;
                    } else {
                        nId = getBidiAudioResIdFromToSolrorenAudioId(bidiResId);
                        Logger.d(
                                "RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), Use Solroren; id was=" +
                                        Integer.toHexString(bidiResId) + "(" + bidiResId + "), changed to:" +
                                        nId);
                        putString(sPreferenceId, "" + nId, true );
                        return bidiResId;
                    }

                } else {
                    // Validation failed, so the legacy masked lookup is tried. For example, a
                    // stored legacy id whose masked value maps to R.raw.takbeer gives
                    // R.raw.takbeer.
                    nId_Valid = getValidSoundResIdFor(nId);		// try to fix id, if bad

                    Logger.d("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), id was=" +
                                    Integer.toHexString(nId) + "(" + nId+ "), changed to:" +
                                    Integer.toHexString(nId_Valid) + "(" + nId_Valid + ")");

                    if(MediaHelper.isValidSoundId(nId_Valid, m_Context) == false) {
                        Logger.e("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), id=" +
                                        Integer.toHexString(nId) + "(" + nId + ") NOT fixable!!");
                        // Nothing is stored when the repair also fails validation. The caller
                        // receives the masked-lookup result, which equals the stored id when the
                        // legacy table had no entry for it.
                        return nId_Valid;
                    }
                    else {
                        // If the repair changed the id, the repaired resource is used. If it left
                        // the id unchanged and the id still validated, the default sound is used
                        // instead. The choice is then saved in Solroren form, for example "99909"
                        // for takbeer, and its period is refreshed.
                        if (nId != nId_Valid) {
                            nId = nId_Valid;
                        } else {
                            nId = nDefaultSound;
                        }
                        nId_Valid = getBidiAudioResIdFromToSolrorenAudioId(nId);
                        Logger.d(
                                "RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), Use Solroren; id was=" +
                                        Integer.toHexString(nId) + "(" + nId + "), changed to:" +
                                        nId_Valid);
                        putString(sSoundPreferenceId, "" + nId_Valid, true ); // use Solroren ids.
                        updateSoundPeriod(sSoundPreferenceId);
                        return nId;
                    }
                }
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
    }
    
    /**
     * A result of 0 from the id resolver means the stored value was not a number, so it is treated
     * as a file path.
     */
    private Uri getSoundUriFromPreferenceWithDefault_From_Pref_Screen(String sPreferenceId, int nDefaultSound ) {
    	int nId ;
    	Uri soundUri;
    	
    	nId = getResourceSoundFromPreferenceWithDefault_From_Pref_Screen(sPreferenceId, nDefaultSound);
    	if(nId == 0) {				// may be it is mp3?
			String sId = getString(sPreferenceId, String.valueOf(nDefaultSound  ), true);
            // The same preference string is read again, parsed as a Uri, and its path is checked
            // on the file system.
            soundUri = Uri.parse(sId);
            String sSoundPath = soundUri.getPath();
            File fSound = new File( sSoundPath);
            // When the file is missing, the default id replaces the preference and its period is
            // recomputed. Execution then falls through so that a resource Uri is built for the
            // default.
            if (fSound.exists() != true) {
				if (sId != null && sId.length() > 0) {
                    Logger.v(
                            "RemindersMiniSettings: getSoundUriFromPreferenceWithDefault(), file not found for sId="
                                    + sId + ", defId=" + nDefaultSound );
					
				} 
				nId = nDefaultSound ;
				putString(sPreferenceId, "" + nId, true );
				updateSoundPeriod(sPreferenceId);
            } else {
            	return soundUri;
            }
    	} 
    	// A non-zero resolved id replaces the default, so the resource Uri is built for the id
    	// that was actually stored or repaired.
    	if( nId != 0) {
    		nDefaultSound = nId;
    	}
    	
    	soundUri = MediaHelper.getResourceSoundUri(nDefaultSound, m_Context);
    	
    	return soundUri;
    }

    /**
     * 
     * @return the maximum audio volume
     */
    public int getMaxAudioVolume() {
    	int nMaxVol;
    	nMaxVol = getInt("preference_max_audio_volume", 0);
    	if( nMaxVol == 0) {
    		AudioManager am;
    		int nStreamType;
    		
    		try {
                am = (AudioManager) m_Context
                        .getSystemService(Context.AUDIO_SERVICE);
            } catch (NullPointerException exception) {
                am = null;
                Logger.e("RemindersMiniSettings: getMaxAudioVolume(), getSystemService failed: , " + exception.getMessage());
            }
            if (am != null) {
                nStreamType = getAudioStreamType_From_Pref_Screen();
                nMaxVol = am.getStreamMaxVolume(nStreamType);
            } else {
                nMaxVol = 7;
            }
    		
    	}
    	return nMaxVol;
    }
    
    /**
     * When the key is missing, the notification stream is stored as the default, so later calls
     * take the contains() branch. A stored value that is not a number is logged and replaced by
     * the notification stream in the result only, not in storage.
     */
    public int getAudioStreamType_From_Pref_Screen() {
        int nStreamType;
        String sDefaultValue;
        sDefaultValue = String.valueOf(AudioManager.STREAM_NOTIFICATION);

        if(ms_sharedPreferences.contains("preference_audio_stream_type")) {
            String sChoice = getString("preference_audio_stream_type", sDefaultValue, true);
            try {
                nStreamType = Integer.parseInt(sChoice);
            } catch (NumberFormatException nfe) {
                Logger.w("RemindersMiniSettings: getAudioStreamType(), Invalid calculation method:" + sChoice);
                nStreamType = AudioManager.STREAM_NOTIFICATION;
            }
        } else {
            nStreamType = AudioManager.STREAM_NOTIFICATION;
            putString("preference_audio_stream_type", sDefaultValue, true);
        }
        return nStreamType;
    }
    
    
    /**
     * The volume key is the sound preference key with "_vol" added, for example
     * "preference_audio_azan_vol".
     */
    public int getVolumeForAudioScreen(String sPreferenceId, int nDefaultVallue) {
        int nVol ;
        nVol = getInt(sPreferenceId + "_vol", nDefaultVallue);
        return nVol;
    }
    
    
    // Before Azan Pref...................................
    public boolean isBeforeAzanActive(int nPrayerId) {
        // Reminder type 1, the before-azan key, which counts as on when nothing is stored.
        return isReminderEnabled_From_Pref_Screen(nPrayerId,
                1, true);
    }

    public Uri getBeforeAzanSound() {
    	int nDefaultSound;
    	String sPrefId; 

    	nDefaultSound = Settings.default_Before_Azan_Audio_Resource_ID;
    	sPrefId = "preference_audio_before_azan";
         
        return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
    }
    
    public int getBeforeAzanSoundVolume() {
       
    	return getVolumeForAudioScreen("preference_audio_before_azan", -1);
    }
    
    /**
     * Reads the number part of a per-prayer "state;value" setting, with "true;<default>" as the
     * fallback string.
     */
    private int getValueForPrayerReminderEvent(int nPrayerId, int nEventType, int nDefaultValue) {
        String sPrefId;
        String sDefaultStateAndValue;
        String sStateAndValue;
        int nValue;

        sPrefId = getKeyForPrayerReminder(nPrayerId, nEventType);
        sDefaultStateAndValue = "true;" + nDefaultValue;
        sStateAndValue = getString(sPrefId, sDefaultStateAndValue, true );

        nValue = parseBoolIntForInt(sStateAndValue);

        // The parser reports an unreadable string as -99999. The default string is then written
        // back, so the next read succeeds, and the default value is returned.
        if(nValue == -99999) {
            Logger.e("RemindersMiniSettings: getValueForPrayerReminderEvent(), Invalid StateValue: "
                            + sStateAndValue + ", for: (" + nPrayerId + "," + nEventType + ")");
            sDefaultStateAndValue = "true;" + nDefaultValue;
            putString(sPrefId, sDefaultStateAndValue, true );
            nValue = nDefaultValue;
        }

        return nValue;
    }

    public int getBeforeAzanShiftTimeInMin(int nPrayerId) {
        int nShiftTime, nEventType;

        nEventType = 1;
        // A shift of 5 minutes is the default when nothing is stored.
        nShiftTime = getValueForPrayerReminderEvent(nPrayerId, nEventType, 5);

        // In test timing, shifts of 5 minutes or more become 1 minute.
        if(Constants.TEST_TIMES) {
            if (nShiftTime >= 5) {
                nShiftTime = 1;
            }
        }
        return nShiftTime;
    }

    public long getBeforeAzanShiftTime(int nPrayerId) {
        long lShiftTime;
        int nMinutes;

        nMinutes = getBeforeAzanShiftTimeInMin(nPrayerId);
        lShiftTime = nMinutes * 60000L;
        return lShiftTime;
    }

    public int getJumuahBeforeAzanShiftTimeInMin_From_Pref_Screen() {
        String sDefault = Constants.FALSE_STRING + ";" + 30;
        int nShiftTime;

        String sStateAndValue =
                getString("preference_before_jumuah_reminder", sDefault, true);
            
        // -99999 marks an unreadable string. The "false;30" default is then written back and 30 is
        // used.
        nShiftTime = parseBoolIntForInt(sStateAndValue);
            
        if(nShiftTime == -99999) {
            Logger.e("RemindersMiniSettings: getJumuahBeforeAzanShiftTimeInMin(), Invalid StateValue: " + sStateAndValue);
            putString("preference_before_jumuah_reminder", sDefault, true );
            nShiftTime =  30;
        }

        // In test timing, Jumuah shifts over 3 minutes become 2 minutes.
        if(Constants.TEST_TIMES) {
            if(nShiftTime > 3) {
                nShiftTime = 2;
            }
        }

        return nShiftTime;
    }
    
    public int getJumuahSilentModePeriodInMin_From_Pref_Screen() {
        String sDefault = Constants.FALSE_STRING + ";" + 60;
        int nSilentPeriod;

            String sStateAndValue =
                getString("preference_jumuah_silent_period", sDefault, true);
            
            nSilentPeriod = parseBoolIntForInt(sStateAndValue);
            
            // An unreadable value is replaced in storage by "false;60", and 60 minutes is used.
            if(nSilentPeriod == -99999) {
                Logger.e("RemindersMiniSettings: getJumuahSilentModePeriodInMin(), Invalid StateValue: " + sStateAndValue);
                putString("preference_jumuah_silent_period", sDefault, true );
                nSilentPeriod =  60;
            }
    	
            if(Constants.TEST_TIMES) {
            	if(nSilentPeriod > 3) {
                    nSilentPeriod = 1;
                }
            }
    	
        return nSilentPeriod;
    }
    
    public long getJumuahSilentModePeriod() {
        long lSilentPeriod;
        int nMinutes;

        nMinutes = getJumuahSilentModePeriodInMin_From_Pref_Screen();
        lSilentPeriod = nMinutes * 60000L;
        return lSilentPeriod;
    }

    public long getJumuahBeforeAzanShiftTime() {
        long lShiftTime;
        int nMinutes;

        nMinutes = getJumuahBeforeAzanShiftTimeInMin_From_Pref_Screen();
        lShiftTime = nMinutes * 60000L;
        return lShiftTime;
    }
    
    /**
     * Works out how long after the Jumuah event its reminder is cleared. The total is the silent
     * period plus 30 s (only when silent mode is on), plus the azan sound period, plus another 30
     * s.
     */
    public long getClearJumuahReminderShiftTime_From_Pref_Screen() {
        long lShiftTime = 0, lDefaultTime = 30000L, lSilentPeriod = 0; 
        boolean bSilentModeActive = isJumuahSilentModeActive_From_Pref_Screen();
        
        if (bSilentModeActive == true) {
            lSilentPeriod = getJumuahSilentModePeriod();
        }
                
        // Index 2 takes the path for keys containing "dhuhr" in getAzanSoundPeriod when azan
        // sounds are not unified.
        int nSoundIndex = 2;
        long lSoundPeriod;
        
        lSoundPeriod = getAzanSoundPeriod(nSoundIndex);
        if (bSilentModeActive == true) {
            lShiftTime = lSilentPeriod;
            lShiftTime = lShiftTime + lDefaultTime;
        }
        // Example: silent mode is off and the sound period is 63000 ms, which gives 93000 ms. With
        // a 60-minute silent period the total is 3600000 + 30000 + 63000 + 30000 = 3723000 ms.
        lShiftTime = lShiftTime + lSoundPeriod + lDefaultTime;

        if(Constants.TEST_TIMES) {		// faster
            long five_min_in_ms = 300000L;

            // In test timing, the result is raised to at least 5 minutes.
            if(lShiftTime < five_min_in_ms) {
                lShiftTime = five_min_in_ms;
            }
        } else {

            String sDefaultStateAndValue = Constants.TRUE_STRING + ";" + 40;
            String sStateAndValue =
                    getString("preference_notification_period", sDefaultStateAndValue, true);

            int nNotificationPeriod = parseBoolIntForInt(sStateAndValue);
            if(nNotificationPeriod == -99999) {
                Logger.e("RemindersMiniSettings: getClearJumuahReminderShiftTime(), Invalid StateValue: " + sStateAndValue);
                putString("preference_notification_period", sDefaultStateAndValue, true );
                nNotificationPeriod =  40;
            }

            // In normal timing, the result is raised to at least the notification period, which
            // defaults to 40 minutes (2400000 ms). The 93000 ms example therefore becomes 2400000,
            // while 3723000 stays as it is.
            long lMinShiftTime = (nNotificationPeriod * 60000L);

            if (lShiftTime < lMinShiftTime) {
                lShiftTime = lMinShiftTime;
            }
        }
        return lShiftTime;
    }
    
    // After Azan Pref...................................................
    public int getAfterAzanShiftTimeInMin(int nPrayerId) {
        int nShiftTime, nEventType;

        nEventType = 3;
        nShiftTime = getValueForPrayerReminderEvent(nPrayerId, nEventType, 5);

        if(Constants.TEST_TIMES) {
            if(nShiftTime >= 5) {
                nShiftTime = 1;
            }
        }
        return nShiftTime;
    }

    public long getAfterAzanShiftTime(int nPrayerId) {
        long lShiftTime;
        int nMinutes;

        nMinutes = getAfterAzanShiftTimeInMin(nPrayerId);
        lShiftTime = nMinutes * 60000L;
        return lShiftTime;

    }

    /**
     * Prayer id 1 takes the separate alarm-1 route, built on its fixed resource Uri.
     */
    public int getAfterAzanSoundPeriod(int nPrayerId) {
        String sSoundPeriodId;
        int nPeriod;
        if (nPrayerId == 1) {
            nPeriod = getAlarm1SoundPeriod(getAfterAzanSoundUri(nPrayerId));
        } else {
            sSoundPeriodId = "preference_after_azan_sound_period";
            nPeriod = getInt(sSoundPeriodId, 0);

            // A stored period over 600000 ms or below 0 is measured again. Only on this path is
            // the result clamped to 30000 ms and stored. For example, a remeasured 63000 becomes
            // 30000, while a normal measurement below is not clamped.
            if (nPeriod > 600000 || nPeriod < 0) {
                Logger.e("RemindersMiniSettings: getAfterAzanSoundPeriod(), sound Period from Pref:" +
                        (nPeriod / 1000) + ", for:" + getAfterAzanSoundUri(nPrayerId).getPath());
                nPeriod = getSoundPeriod(sSoundPeriodId, getAfterAzanSoundUri( nPrayerId));
                Logger.v("RemindersMiniSettings: getAfterAzanSoundPeriod(), sound Period from file:" +
                        nPeriod / 1000);

                if (nPeriod > 30000 || nPeriod < 0) {
                    nPeriod = 30000;
                }
                putInt(sSoundPeriodId, nPeriod);
            }

            // A stored 0 triggers a measurement that caches the padded duration under the
            // after-azan period key.
            if (nPeriod == 0) {
                sSoundPeriodId = "preference_after_azan_sound_period";
                nPeriod = getSoundPeriod(sSoundPeriodId, getAfterAzanSoundUri(nPrayerId ));
            }

        }
        return nPeriod;

    }
    
    public int getAzanTooLateCounter() {
        return getInt("preference_azan_too_late_counter" , 0);
    }
    
    /**
     * Reads, increments and writes back the stored count. Nothing keeps two calls running at the
     * same time from reading the same starting value.
     */
    public void incAzanTooLateCounter() {
        // Initialize the variable by saved value in the preference.
        int nCounter;
        
        nCounter = getAzanTooLateCounter();
        Logger.d(
                "RemindersMiniSettings: incAzanTooLateCounter(), incrementing azan too late counter, was:" +
                        nCounter);
        nCounter++;
        putInt("preference_azan_too_late_counter", nCounter);
    }
    
    /**
     * Writes the time to the preference and to the field. Passing 0 is logged as clearing it.
     */
    public void setLongReminderTimeForTheNextToBeServed(long lEventTime) {
        if (lEventTime == 0L) {
        	Logger.d("RemindersMiniSettings: setLongReminderTimeForTheNextToBeServed(), clearing saved time");
        }
        
        putLong("preference_reminder_set_time", lEventTime); 
        m_lReminderTimeForTheNextToBeServed = lEventTime;
    }
    
    public long getLongReminderTimeForTheNextToBeServed() {
        // Prefer local value over the stored one
        if (m_lReminderTimeForTheNextToBeServed != 0L ) {
            return m_lReminderTimeForTheNextToBeServed;
        }
        
        return getLong("preference_reminder_set_time", 0);
    }
    
    public int getRemindersMissedCounter() {
        return getInt("preference_reminder_missed_counter" , 0);
    }
    
    
    /**
     * Same read, increment and write pattern as the azan-too-late counter, applied to the
     * missed-reminder count.
     */
    public void incRemindersMissedCounter() {
        // Initialize the variable by saved value in the preference.
        int nCounter;
        
        nCounter = getRemindersMissedCounter();
        Logger.d(
                "RemindersMiniSettings: incRemindersMissedCounter(), incrementing reminders missed counter, was:" +
                        nCounter);
        nCounter++;
        putInt("preference_reminder_missed_counter", nCounter);
    }
    
    public int getAcceptedDelayAzanPeriod_From_Pref_Screen() {
        String sDefault = Constants.TRUE_STRING + ";" + 5;
        int nSilentPeriod;
     
        String sStateAndValue =
            getString("preference_accepted_delay_period_for_azan", sDefault, true);
        
        // When the state part is false, 0 is returned before the number part is read, so a
        // disabled setting never triggers the write-back below.
        boolean bActive = parseBoolXXXForBool(sStateAndValue, false);
        if (bActive == false) return 0;
        
        nSilentPeriod = parseBoolIntForInt(sStateAndValue);
        
        if(nSilentPeriod == -99999) {
            Logger.e("RemindersMiniSettings: getAcceptedDelayAzanPeriod(), Invalid StateValue: " + sStateAndValue);
            // An unreadable string is replaced by "true;5" in storage, and 5 minutes is used.
            putString("preference_accepted_delay_period_for_azan", sDefault, true );
            nSilentPeriod =  5;
        }
    	
        return nSilentPeriod ;

    }
    
    /**
     * A cached non-zero value is returned. Otherwise the unified azan sound is measured, and the
     * result is cached under "preference_azan_sound_period".
     */
    private int getUnifiedAzanSoundPeriod() {
        String sSoundPeriodId;
        int nPeriod;

        sSoundPeriodId = "preference_azan_sound_period";
        nPeriod = getInt(sSoundPeriodId, 0);

        if (nPeriod == 0) {
            nPeriod = getSoundPeriod(sSoundPeriodId, getUnifiedAzanSound());
        }

        return nPeriod;
    }

    /**
     * Any stored non-zero period, including a negative one, is returned without measuring. A
     * stored 0 makes the method resolve the prayer's own sound preference and measure it.
     */
    private int getAzanOnlySoundPeriod(String sSoundPeriodId, String sSoundPreferenceId) {
        int nPeriod;

        nPeriod = getInt(sSoundPeriodId, 0);
        if (nPeriod != 0) {
        	Logger.d("RemindersMiniSettings: getAzanOnlySoundPeriod(), sSoundPeriodId=" +
                    sSoundPeriodId + ", period=" +
                    nPeriod);
            return nPeriod ;
        }

        nPeriod = getSoundPeriod(sSoundPeriodId,
                getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sSoundPreferenceId,
                        default_Azan_Audio_Resource_ID));

        return nPeriod;
    }

    public int getAzanSoundPeriod(int nPrayerId) {
		int nPeriod;
		// In unified mode, prayer ids other than 0 share one cached period. Prayer id 0 is
		// measured on every call, because its sound can be a separate fajr variant and its period
		// is never stored.
		if (isUnifiedAzanSound()) {
			if (nPrayerId != 0) {
				nPeriod = getUnifiedAzanSoundPeriod();
			} else {
				Uri soundUri = getFajrAzanSound_From_Pref_Screen();
				if(soundUri == null) {
					nPeriod = 0;
				} else {
					MediaHelper mediaHelper;
					// A resource Uri is opened by its resource id, and any other Uri by the Uri
					// itself.
					int nResId = MediaHelper.getResIdFromUri(soundUri);
					if(nResId != 0) {
						mediaHelper = MediaHelper.init(m_Context, "RemindersMiniSettings:getAzanSoundPeriod", nResId);
				} else {
                        Logger.d("RemindersMiniSettings: getAzanSoundPeriod(), will init soundUri:" +
                                soundUri);
						mediaHelper = MediaHelper.init(m_Context, "RemindersMiniSettings:getAzanSoundPeriod", soundUri);
					}
					// When no helper could be created, 1000 ms is assumed. Padding then turns this
					// into 4000 ms, or 2000 ms in test timing.
					if(mediaHelper == null) {
						nPeriod = 1000;
					} else {
						nPeriod = mediaHelper.getDuration();
						mediaHelper.release();
					}
                    if (Constants.TEST_TIMES) {
                        if (nPeriod <= 100000) {
                            nPeriod += 1000;
                        } else {
                            nPeriod = (int)(nPeriod * 1.03);
                        }
                    } else {
                        if (nPeriod <= 100000) {
                            nPeriod += 3000;
                        } else {
                            nPeriod = (int)(nPeriod * 1.03);
                        }
                    }
                }
			}
		} else {
            // The per-prayer period and sound keys are used for ids 0, 2, 3, 5 and 6. Prayer id 1
            // and unknown ids give 0.
            switch(nPrayerId) {
            case 0:
                nPeriod = getAzanOnlySoundPeriod("preference_fajr_azan_sound_period", "preference_audio_azan_fajr");
                break;
            case 2:
                nPeriod = getAzanOnlySoundPeriod("preference_dhuhr_azan_sound_period", "preference_audio_azan_dhuhr");
                break;
            case 3:
                nPeriod = getAzanOnlySoundPeriod("preference_asr_azan_sound_period", "preference_audio_azan_asr");
                break;
            case 5:
                nPeriod = getAzanOnlySoundPeriod("preference_maghrib_azan_sound_period", "preference_audio_azan_maghrib");
                break;
            case 6:
                nPeriod = getAzanOnlySoundPeriod("preference_ishaa_azan_sound_period", "preference_audio_azan_ishaa");
                break;
            default:
                Logger.e("RemindersMiniSettings: (), Invalid prayerId:" + nPrayerId);
                nPeriod = 0;
                break;

            }
        }
        Logger.d("RemindersMiniSettings: getAzanSoundPeriod(), Prayer=" + nPrayerId +
                ", period=" + nPeriod);

        return nPeriod;
    }
    
    public boolean isAzanScreenDisabled() {
        
        return isFeatureEnabled("preference_disable_azan_visual_reminder", false);
    }
    
    private boolean isUnifiedAzanSound() {
        
        // Unified azan sound is on by default, which sends most lookups to the single
        // "preference_audio_azan" key.
        return isFeatureEnabled("preference_audio_unified_azan", true);
    }
    
    /**
     * The current volume of the chosen stream serves as the default for the stored volume. The
     * default falls back to 5 when the AudioManager cannot be obtained.
     */
    public int getAzanSoundVolume(int nPrayerId) {
        AudioManager am;
        int nCurVol, nVol = 0;
        int nStreamType;
        String sPrefId;
        
        try {
            am = (AudioManager) m_Context
                    .getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException exception) {
            am = null;
            Logger.e("RemindersMiniSettings: getAzanSound(), getSystemService failed: , " + exception.getMessage());
        }
        if (am != null) {
            nStreamType = getAudioStreamType_From_Pref_Screen();
            nCurVol = am.getStreamVolume(nStreamType);
        } else {
            nCurVol = 5;
        }
        // In per-prayer mode, prayer id 1 and unknown ids log and leave the result at its starting
        // value of 0.
        if (isUnifiedAzanSound()) {
            sPrefId = "preference_audio_azan";
            nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
            
        } else {
            switch(nPrayerId) {
            case 0:
                sPrefId = "preference_audio_azan_fajr";
                nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
                break;
            case 2:
                sPrefId = "preference_audio_azan_dhuhr";
                nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
                break;
            case 3:
                sPrefId = "preference_audio_azan_asr";
                nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
                break;
            case 5:
                sPrefId = "preference_audio_azan_maghrib";
                nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
                break;
            case 6:
                sPrefId = "preference_audio_azan_ishaa";
                nVol = getVolumeForAudioScreen(sPrefId, nCurVol);
                break;
            default:
                Logger.e("RemindersMiniSettings: getAzanSound(), Invalid prayerId:" + nPrayerId);
                break;

            }
        }
          
        return nVol;
    }
    
    public boolean isJumuahAzanVisualOnly() {

        String s = getString("preference_jumuah_visual_reminder", Constants.FALSE_STRING + ";" + 0, true);
        return parseBoolXXXForBool(s, false);
    }

    public boolean isAzanVisualOnlyForAPrayer(int nPrayerId) {
        // Reminder type 2, the visual-only key, which counts as off when nothing is stored.
        return isReminderEnabled_From_Pref_Screen(nPrayerId,
                2, false);
    }


    /**
     * Reads the unified azan preference with medina_fajr as its default. The resolved abdul_baset
     * and medina sounds are swapped for their fajr variants.
     */
    private Uri getFajrAzanSound_From_Pref_Screen() {
        int nDefaultSound, nId_Mapped;
        String sPrefId;

        nDefaultSound = R.raw.medina_fajr;
        sPrefId = "preference_audio_azan";
        nId_Mapped = getResourceSoundFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound);

        // map the unified azan to its fajr variant
        if( nId_Mapped!=0)
        {
            if (nId_Mapped == R.raw.abdul_baset) {
                nId_Mapped = R.raw.z2_abdul_baset_fajr_sh;
            } else if (nId_Mapped == R.raw.medina) {
                nId_Mapped = R.raw.medina_fajr;
            }
        }

        // A missing file here only logs and falls back to the default. Unlike the general Uri
        // lookup, it does not rewrite the preference or recompute a period.
        if( nId_Mapped == 0)
        {		// may be it is mp3?
            String sId = getString(sPrefId, String.valueOf(nDefaultSound  ), true);

            Uri soundUri ;
            soundUri = Uri.parse(sId);
            String sSoundPath = soundUri.getPath();
            File fSound = new File( sSoundPath);
            if (fSound.exists() != true) {
                if (sId != null && sId.length() > 0) {
                    Logger.v(
                            "RemindersMiniSettings: getFajrAzanSound(), file not found for sId="
                                    + sId + ", defId=" + nDefaultSound  );

                }
                nId_Mapped = nDefaultSound ;
            } else {
                return soundUri;
            }
        }

        return MediaHelper.getResourceSoundUri(nId_Mapped, m_Context);
    }

    private Uri getUnifiedAzanSound() {
        int nDefaultSound;
        String sPrefId;

        nDefaultSound = default_Azan_Audio_Resource_ID;
        sPrefId = "preference_audio_azan";
         
        return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
    }
    
    /**
     * In unified mode, prayer id 0 gets the fajr-variant lookup and every other id gets the
     * unified sound. In per-prayer mode, only ids 0, 2, 3, 5 and 6 have a preference. Any other
     * id, including 1, returns null.
     */
    public Uri getAzanSound(int nPrayerId) {
        int nDefaultSound = default_Azan_Audio_Resource_ID;
        String sPrefId;

        if (isUnifiedAzanSound()) {
            if (nPrayerId != 0) {
                return getUnifiedAzanSound();
            } else {
                return getFajrAzanSound_From_Pref_Screen();
            }
        }
        switch(nPrayerId) {
        case 0:
            sPrefId = "preference_audio_azan_fajr";
            return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        case 2:
            sPrefId = "preference_audio_azan_dhuhr";
            return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        case 3:
            sPrefId = "preference_audio_azan_asr";
            return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        case 5:
            sPrefId = "preference_audio_azan_maghrib";
            return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        case 6:
            sPrefId = "preference_audio_azan_ishaa";
            return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        default:
            Logger.e("RemindersMiniSettings: getAzanSound(), Invalid prayerId:" + nPrayerId);
            break;

        }
        return null;
    }

    // After Azan Pref
    public boolean isAfterAzanActive(int nPrayerId) {
        return isReminderEnabled_From_Pref_Screen(nPrayerId,
                3, true );
    }

    public Uri getAfterAzanSoundUri( int nPrayerId) {
    	int nDefaultSound;
    	String sPrefId;
    	
        // Prayer id 1 always gets its fixed resource and ignores the after-azan preference.
        if ( nPrayerId == 1) {
            nDefaultSound = Settings.default_After_Shrooq_Audio_Resource_ID;
            return MediaHelper.getResourceSoundUri(nDefaultSound, m_Context);
        }
         
        nDefaultSound = Settings.default_After_Azan_Audio_Resource_ID;
        sPrefId = "preference_audio_after_azan";
         
        return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
        
    }

    public boolean isPrayerWakeupSnoozeActive_From_Pref_Screen() {

        // Reads the state part of the snooze setting. Its number part is read by
        // getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen.
        String s = getString("preference_snooze_period", Constants.FALSE_STRING + ";" + 5, true);
        return parseBoolXXXForBool(s, false);
    }
    
    public int getPrayerWakeupBeforeShiftTimeInMin_From_Pref_Screen() {
        String sDefault = Constants.TRUE_STRING + ";" + 5;
        int nShiftTime;

        String sStateAndValue =
                getString("preference_before_azan_wakeup_reminder", sDefault, true);

        nShiftTime = parseBoolIntForInt(sStateAndValue);

            // An unreadable string is replaced by "true;5" in storage, and 5 minutes is used.
            if(nShiftTime == -99999) {
                Logger.e("RemindersMiniSettings: getPrayerWakeupBeforeShiftTimeInMin(), Invalid StateValue: " + sStateAndValue);
                putString("preference_before_azan_wakeup_reminder", sDefault, true );
                nShiftTime =  5;
            }

        // In test timing, wake-up lead times of 5 minutes or more become 4 minutes.
        if(Constants.TEST_TIMES) {
            if(nShiftTime >= 5) {
                nShiftTime = 4;
            }
        }

        return nShiftTime;
    }
    
    private int getPrayerWakeupBeforeSnoozeMinutes() {
        return getInt("preference_saved_wakeup_before_snooze_minutes", 0);
    }

    public int getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen() {
        String sDefault = Constants.FALSE_STRING + ";" + 5;
        int nSnoozePeriod;

        String sStateAndValue =
                getString("preference_snooze_period", sDefault, true);

        nSnoozePeriod = parseBoolIntForInt(sStateAndValue);

        // An unreadable string is replaced by "false;5" in storage, and 5 minutes is used.
        if(nSnoozePeriod == -99999) {
            Logger.e("RemindersMiniSettings: getPrayerWakeupSnoozePeriodInMinutes(), Invalid StateValue: " + sStateAndValue);
            putString("preference_snooze_period", sDefault, true );
            nSnoozePeriod =  5;
        }

        if(Constants.TEST_TIMES) {
            if(nSnoozePeriod > 3) {
                nSnoozePeriod = 1;
            }
        }

        return nSnoozePeriod;
    }

    public boolean isAllowPrayerWakeupBeforeSnooze() {
        int nShiftTime, nSnoozedTime;
        int nLimitedTimes =0 ;

        // This assignment also sets the shared buffer that getPrayerWakeupBeforeSnoozedShiftTime
        // reads, so that method sees whatever value the latest call here left behind.
        PRAYER_WAKEUP_BEFORE_BUFFER = Constants.TEST_TIMES ? 1 : 2;

        nLimitedTimes = PRAYER_WAKEUP_BEFORE_BUFFER;

        nShiftTime = getPrayerWakeupBeforeShiftTimeInMin_From_Pref_Screen();
        nSnoozedTime = getPrayerWakeupBeforeSnoozeMinutes();
        nSnoozedTime = nSnoozedTime + getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen();

        // Another snooze is allowed only if the lead time, minus the minutes already snoozed plus
        // one more snooze period, stays above the buffer. For example, a 15-minute lead with 5
        // minutes snoozed and a 5-minute snooze gives 5 > 2, which is true. With the default 5, 0
        // and 5 it gives 0 > 2, which is false.
        return(nShiftTime - nSnoozedTime > nLimitedTimes);
    }

    private int getPrayerWakeupAfterSnoozeMinutes() {
        return getInt("preference_saved_wakeup_after_snooze_minutes", 0); 
    }

    public boolean isAllowPrayerWakeupAfterSnooze() {
        int nSnoozedTime;

        // Sets the shared maximum of 30 minutes (3 in test timing), which
        // getPrayerWakeupAfterSnoozedShiftTime also reads.
        PRAYER_WAKEUP_AFTER_MAX_SNOOZE_MINUTES = Constants.TEST_TIMES ? 3 : 30;

        nSnoozedTime = getPrayerWakeupAfterSnoozeMinutes();
        nSnoozedTime = nSnoozedTime + getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen();

        // For example, 20 minutes snoozed plus a 5-minute snooze gives 25 < 30, which allows
        // another snooze. At 25 minutes already snoozed, the total reaches 30 and it is refused.
        return( nSnoozedTime < PRAYER_WAKEUP_AFTER_MAX_SNOOZE_MINUTES);
    }


    public int getPrayerWakeupBeforeSnoozedShiftTime()
    {
        int nShiftTime, nSnoozedTime;

        nShiftTime = getPrayerWakeupBeforeShiftTimeInMin_From_Pref_Screen();

        nSnoozedTime = getPrayerWakeupBeforeSnoozeMinutes();

        // Snoozed minutes come off the lead time only while more than the buffer would remain.
        // Otherwise the shift becomes 0. For example, a 15-minute lead, 5 minutes snoozed and a
        // buffer of 2 give 15 > 7, so 10 minutes, returned as 600000 ms.
        if( nSnoozedTime >0)
        {
            if( nShiftTime > nSnoozedTime + PRAYER_WAKEUP_BEFORE_BUFFER)
                nShiftTime -= nSnoozedTime;
            else
                nShiftTime = 0;
        }

        return nShiftTime* 60000 ;
    }

    public int getPrayerWakeupAfterShiftTimeInMin_From_Pref_Screen() {
        String sDefault = Constants.TRUE_STRING + ";" + 5;
        int nShiftTime;

        String sStateAndValue =
                getString("preference_after_azan_wakeup_reminder", sDefault, true);

            nShiftTime = parseBoolIntForInt(sStateAndValue);

            if(nShiftTime == -99999) {
                Logger.e("RemindersMiniSettings: getPrayerWakeupAfterShiftTimeInMin(), Invalid StateValue: " + sStateAndValue);
                putString("preference_after_azan_wakeup_reminder", sDefault, true );
                nShiftTime =  5;
            }

        if(Constants.TEST_TIMES) {
            if(nShiftTime >= 5) {
                nShiftTime = 3;
            }
        }

        return nShiftTime;
    }


    public int getPrayerWakeupAfterSnoozedShiftTime()
    {
        int nShiftTime, nSnoozedTime;

        nShiftTime = getPrayerWakeupAfterShiftTimeInMin_From_Pref_Screen();

        nSnoozedTime = getPrayerWakeupAfterSnoozeMinutes();

        // Snoozed minutes are added to the after-azan delay while they stay within the maximum.
        // Beyond it, the shift becomes 0. For example, 5 + 10 gives 15 minutes, returned as 900000
        // ms.
        if( nSnoozedTime >0)
        {
            if( nSnoozedTime <= PRAYER_WAKEUP_AFTER_MAX_SNOOZE_MINUTES)
                nShiftTime += nSnoozedTime;
            else
                nShiftTime = 0;
        }

        return nShiftTime* 60000 ;
    }

    private void updatePrayerWakeupBeforeSnoozeMinutes(int nMins) {
        putInt("preference_saved_wakeup_before_snooze_minutes", nMins);

    }       

    /**
     * A negative stored total is treated as 0 before the new minutes are added, so the stored sum
     * never starts below zero.
     */
    public void AddPrayerWakeupBeforeSnoozeMinutes(int nMins) {
        int nResult;
        nResult = getPrayerWakeupBeforeSnoozeMinutes();
        if (nResult < 0) 
            nResult = 0;

        nResult += nMins;

        Logger.d("RemindersMiniSettings: AddPrayerWakeupBeforeSnoozeMinutes(), " +
                nResult);
        updatePrayerWakeupBeforeSnoozeMinutes(nResult);
    }


    private void updatePrayerWakeupAfterSnoozeMinutes(int nMins) {
        putInt("preference_saved_wakeup_after_snooze_minutes", nMins);

    }      
    /**
     * Same clamp-then-add rule as the before-azan snooze total.
     */
    public void AddPrayerWakeupAfterSnoozeMinutes(int nMins) {
        int nResult;
        nResult = getPrayerWakeupAfterSnoozeMinutes();
        if (nResult < 0) 
            nResult = 0;

        nResult += nMins;

        Logger.d("RemindersMiniSettings: AddPrayerWakeupAfterSnoozeMinutes(), " +
                nResult);
        updatePrayerWakeupAfterSnoozeMinutes(nResult);
    }

    /**
     * Resetting to 0 also makes getPrayerWakeupBeforeSnoozedShiftTime skip the subtraction,
     * because that step runs only for a positive total.
     */
    public void resetPrayerWakeupBeforeSnooze() {
        updatePrayerWakeupBeforeSnoozeMinutes(0);
    }
    
    public void resetPrayerWakeupAfterSnooze() {
        updatePrayerWakeupAfterSnoozeMinutes(0);
    }
    
    public int getAfterAzanSoundVolume() {
        
        return getVolumeForAudioScreen("preference_audio_after_azan", -1);
        
    }
    /**
     * Like the other saved-event setters, -2 is logged as clearing and is then stored.
     */
    public void setNextReminderPrayerId(int prayerId) {
        if (prayerId == -2) {
        	Logger.d("RemindersMiniSettings: setCurrentPrayerId(), clearing saved prayerId");
        }
        
        putInt("preference_saved_prayer_id", prayerId);
    }

    /**
     * The value -2 marks a cleared start time.
     */
    public void setRemindersStartTime(long startTime) {
        if (startTime == -2L) {
        	Logger.d("RemindersMiniSettings: setCurrentPrayerStartTime(), clearing saved Start Time");
        }
        
        putLong("preference_saved_prayer_start_time", startTime);
    }

    /**
     * -2 marks a cleared end time and is also the getter's default.
     */
    public void setRemindersEndTime(long endTime) {
        if (endTime == -2L) {
        	Logger.d("RemindersMiniSettings: setCurrentPrayerEndTime(), clearing saved End Time");
        }
        
        putLong("preference_saved_prayer_end_time", endTime);
    }
    
    public long getRemindersEndTime() {
        return getLong("preference_saved_prayer_end_time", -2L);
    }

    public boolean isPrayerWakeupEnabled_From_Pref_Screen() {

        String s = getString("preference_wakeup_reminder_enabled", Constants.FALSE_STRING + ";" + 5, true);

        return parseBoolXXXForBool(s, false);

    }
    
    // Prayer ids
    
    private int getPrayerWakeupRelativePrayerId_From_Pref_Screen() {
            return getInt("preference_wakeup_relative_prayer_index", 0, true );
    }
    
    /**
     * True only when the wake-up feature is on and the given prayer id equals the stored relative
     * prayer index, which defaults to 0.
     */
    public boolean isPrayerWakeupActiveForPrayerId(int prayerId) {

        return(isPrayerWakeupEnabled_From_Pref_Screen() && 
        		prayerId == getPrayerWakeupRelativePrayerId_From_Pref_Screen()
        );
        
    }
   
    public boolean isPrayerWakeupBeforeAzanActive_From_Pref_Screen() {

        String s = getString("preference_before_azan_wakeup_reminder", Constants.FALSE_STRING + ";" + 5, true);
        return parseBoolXXXForBool(s, false);

    }
    
    public boolean isPrayerWakeupAfterAzanActive_From_Pref_Screen() {

        String s = getString("preference_after_azan_wakeup_reminder", Constants.FALSE_STRING + ";" + 5, true);
        return parseBoolXXXForBool(s, false);
    }
    
    public Uri getPrayerWakeupSound() {
    	int nDefaultSound;
    	String sPrefId;
         
        nDefaultSound = Settings.default_Wakeup_Audio_Resource_ID;
        sPrefId = "preference_audio_wakeup";
         
        return getSoundUriFromPreferenceWithDefault_From_Pref_Screen(sPrefId, nDefaultSound );
       
    }

    /**
     * Same stream-volume default as the azan volume, with a fallback to 5 when the AudioManager
     * cannot be obtained, applied to the stored wake-up volume.
     */
    public int getPrayerWakeupSoundVolume() {
        AudioManager am;
        int nCurVol; 
        
        try {
            am = (AudioManager) m_Context
                    .getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException exception) {
            am = null;
            Logger.e("Settings: getPrayerWakeupSoundVolume(), getSystemService failed: , " + exception.getMessage());
        }
        
        if (am != null) {
            nCurVol = am.getStreamVolume(getAudioStreamType_From_Pref_Screen());
        } else {
            nCurVol = 5;
        }
        
        return getVolumeForAudioScreen("preference_audio_wakeup", nCurVol);        
    }
    
    public long getClearReminderShiftTime_From_Pref_Screen(int nPrayerId, long lShiftTime) {
        long lDefaultTime = 300000L;

        // Five minutes (300000 ms) are added to the given shift before the limits below are
        // applied.
        lShiftTime = lShiftTime + lDefaultTime;

        // In test timing, the result is capped at 5 minutes, so any positive shift ends up as
        // 300000 ms.
        if(Constants.TEST_TIMES) {		// faster
            if (lShiftTime > lDefaultTime) {
                lShiftTime = lDefaultTime;
            }
        } else {
            String sDefaultStateAndValue = Constants.TRUE_STRING + ";" + 40;
            String sStateAndValue =
                getString("preference_notification_period", sDefaultStateAndValue, true);

            int nNotificationPeriod = parseBoolIntForInt(sStateAndValue);
            if(nNotificationPeriod == -99999) {
                Logger.e("RemindersMiniSettings: getClearReminderShiftTime(), Invalid StateValue: " + sStateAndValue);
                putString("preference_notification_period", sDefaultStateAndValue, true );
                nNotificationPeriod =  40;
            }

            // In normal timing, the result is raised to at least the notification period. For
            // example, a 600000 ms shift becomes 900000 ms, which is then raised to 2400000 for
            // the default 40 minutes.
            long lMinShiftTime = (nNotificationPeriod * 60000L);

            if (lShiftTime < lMinShiftTime) {
                lShiftTime = lMinShiftTime;
            }
        }
        return lShiftTime;
    }

    public boolean isPrayerTimeInNotification() {
        return isFeatureEnabled("preference_enable_prayer_time_notification", true);
    }
    
    public boolean isUseSystemCalendar() {
        return isFeatureEnabled("preference_use_system_calendar", false);
    }

    public long getSystemCalendarId() {
        return getLong("preference_saved_calendar_id", -2);
    }

    /**
     * Uses the same prayer ids as the reminder keys. Id 4 and unknown ids log and give an empty
     * key, which the save and load methods then use as it stands.
     */
    private String getSystemCalendarEventKey(int nPrayerId) {
        String sId;
        
        switch (nPrayerId){
        case 0:
            sId = "preference_saved_calendar_event_0_id";
            break;
        case 1:
            sId = "preference_saved_calendar_event_1_id";
            break;
        case 2:
            sId = "preference_saved_calendar_event_2_id";
            break;
        case 3:
            sId = "preference_saved_calendar_event_3_id";
            break;
        case 5:
            sId = "preference_saved_calendar_event_5_id";
            break;
        case 6:
            sId = "preference_saved_calendar_event_6_id";
            break;
            
        default:
            Logger.e("RemindersMiniSettings: saveSystemCalendarEventId(), Invalid prayer Id:" + nPrayerId);
            sId = "";
        }
        return sId;
    }
    
    public void saveSystemCalendarEventId(int nPrayerId, long lEventId) {
        putLong(getSystemCalendarEventKey(nPrayerId), lEventId);
    }
    
    public long getSystemCalendarEventId(int nPrayerId) {
        // -2 is returned when no event id has been saved for that prayer.
        return getLong(getSystemCalendarEventKey(nPrayerId), -2);
    }


    public String getCityName() {
        String cityName = getString("preference_city_name", "");
        // An empty or missing city name is reported as "UnKnown".
        if(cityName.isEmpty()) {
            cityName = "UnKnown";
        }

        return cityName;
    }



}
