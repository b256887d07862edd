/*
 * Stores and reads prayer-reminder, sound and schedule preferences on top of SettingsBase's
 * get/put helpers, through one lazily created shared instance. Per-prayer reminder settings are
 * kept as strings that pair an enabled state with a number of minutes. Each is found through a
 * per-prayer key lookup and parsed, and an unreadable value is replaced by its default, which is
 * written back. Sound choices are stored as numeric codes, resource ids or Uri strings:
 * getResourceSoundFromPreference rewrites them into codes and getSoundUri turns them into playable
 * Uris. Sound periods, in milliseconds, are measured through MediaHelper and mostly cached under
 * period keys. Lite builds cap most minute values, and the prayer event schedule and next reminder
 * time are mirrored in memory fields and in preferences.
 */
package app.settings;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.MediaHelper;

import app.res2.RawResources;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.solroren.utils.LanguageUtils;

/**
 * Every public accessor works on the shared instance returned by getInstanceFor, so its context
 * and cached fields are shared by all callers.
 */
public class RemindersMiniSettings extends SettingsBase {

	/**
	 * Created once by init; getInstanceFor swaps its context on every locale-aware call, so the
	 * last caller's context is the one used by later sound and audio lookups.
	 */
	static RemindersMiniSettings instance;

	/**
	 * Raw key type: keys are the masked ints produced by toCurrentResId, and values are current
	 * RawResources ids. Several keys map to the same sound.
	 */
	private static final Map legacyResIdToSound;
	/**
	 * Holds both directions in one map: codes 99901..99911 map to RawResources ids, and each of
	 * those ids maps back to its code. One lookup therefore converts either way, as
	 * getResIdForCode relies on.
	 */
	private static final Map soundCodes;

	/**
	 * Time-to-event-type cache kept sorted by time; an empty or null map is reloaded from
	 * preferences by getPrayerTimes.
	 */
	private Map<Long, Integer> prayerTimes;
	/**
	 * -1 means not yet read from preferences, and -2 is the stored value for no saved events.
	 */
	private int prayerEventsCount = -1;
	/**
	 * In-memory copy of the stored reminder time; -1 means not cached, so getNextReminderTime
	 * falls back to preferences.
	 */
	long nextReminderTime = -1;

	static {
		legacyResIdToSound = new HashMap();
		legacyResIdToSound.put(0x7F000000, RawResources.abdul_baset);
		legacyResIdToSound.put(0x7F000001, RawResources.alarm1);
		legacyResIdToSound.put(0x7F000002, RawResources.alarm2);
		legacyResIdToSound.put(0x7F000003, RawResources.alarm3);
		legacyResIdToSound.put(0x7F000006, RawResources.iqama);
		legacyResIdToSound.put(0x7F000007, RawResources.iqama);
		legacyResIdToSound.put(0x7F000008, RawResources.medina);
		legacyResIdToSound.put(0x7F000009, RawResources.medina);
		legacyResIdToSound.put(0x7F00000A, RawResources.medina_fajr);
		legacyResIdToSound.put(0x7F00000B, RawResources.notification);
		legacyResIdToSound.put(0x7F00000C, RawResources.medina_fajr);
		legacyResIdToSound.put(0x7F00000D, RawResources.takbeer);
		legacyResIdToSound.put(0x7F00000F, RawResources.takbeer);
		legacyResIdToSound.put(0x7F000010, RawResources.takbeer);
		legacyResIdToSound.put(0x7F000012, RawResources.z2_abdul_baset_fajr_sh);
		legacyResIdToSound.put(0x7F000013, RawResources.z3_mesaharaty);
		legacyResIdToSound.put(0x7F000014, RawResources.medina_fajr);

		soundCodes = new HashMap();
		soundCodes.put(99901, RawResources.abdul_baset);
		soundCodes.put(99902, RawResources.alarm1);
		soundCodes.put(99903, RawResources.alarm2);
		soundCodes.put(99904, RawResources.alarm3);
		soundCodes.put(99905, RawResources.iqama);
		soundCodes.put(99906, RawResources.medina);
		soundCodes.put(99907, RawResources.medina_fajr);
		soundCodes.put(99908, RawResources.notification);
		soundCodes.put(99909, RawResources.takbeer);
		soundCodes.put(99910, RawResources.z2_abdul_baset_fajr_sh);
		soundCodes.put(99911, RawResources.z3_mesaharaty);

		soundCodes.put(RawResources.abdul_baset, 99901);
		soundCodes.put(RawResources.alarm1, 99902);
		soundCodes.put(RawResources.alarm2, 99903);
		soundCodes.put(RawResources.alarm3, 99904);
		soundCodes.put(RawResources.iqama, 99905);
		soundCodes.put(RawResources.medina, 99906);
		soundCodes.put(RawResources.medina_fajr, 99907);
		soundCodes.put(RawResources.notification, 99908);
		soundCodes.put(RawResources.takbeer, 99909);
		soundCodes.put(RawResources.z2_abdul_baset_fajr_sh, 99910);
		soundCodes.put(RawResources.z3_mesaharaty, 99911);
	}

	/**
	 * Maps a stale id onto a current sound by its masked low bits. For example, 0x7F010003 &
	 * 0x7F00001F gives 0x7F000003, which maps to RawResources.alarm3. Ids whose masked value is
	 * not in the table are returned unchanged.
	 */
	private int toCurrentResId(int aResId) {
		// Keep the package id and the low entry bits only
		int baseId = 0x7F00001F & aResId;

		Integer lAudioID = (Integer) legacyResIdToSound.get(baseId);
		if (lAudioID != null) {
			return lAudioID.intValue();
		} else {
			return aResId;
		}
	}

	/**
	 * Reads a "state;minutes" string for one prayer and reminder type, with a default such as
	 * "true;5". When parseIntValue yields the -99999 marker, the default string is written back
	 * and the default minutes are returned.
	 */
	private int getPrayerReminderValue(int aPrayerId, int reminderType, int defaultInMins) {
		String keyString = getPrayerReminderKey(aPrayerId, reminderType);
		int retVal;
		String defaultValue = "true;" + defaultInMins;
		String sValue = getStringValue(keyString, defaultValue, true);
		int iValue = parseIntValue(sValue);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getValueForPrayerReminderEvent(), Invalid StateValue: " + sValue + ", for: ("
					+ aPrayerId + "," + reminderType + ")");
			putStringValue(keyString, defaultValue, true);
			retVal = defaultInMins;
		} else {
			retVal = iValue;
		}
		return retVal;
	}

	/**
	 * Creates the singleton only when none exists, so a second call keeps the first instance and
	 * its context.
	 */
	private static void init(Context ctx) {
		LogFileManager.logVerbose("RemindersMiniSettings: init(),");
		if (instance != null) {
			LogFileManager.logDebug("RemindersMiniSettings: init(), already initialized.");
			return;
		}
		instance = new RemindersMiniSettings(ctx);
	}

	RemindersMiniSettings(Context ctx) {
		super(ctx);
	}
	/**
	 * Types 1..4 select the before, visual, after and silent-period keys. Any other type is logged
	 * and gives "", and the caller then reads and writes under that empty key. The same scheme
	 * holds in the other per-prayer key methods.
	 */
	private String getDhuhrReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_dhuhr_reminder";
				break;
			case 2:
				retVal = "preference_dhuhr_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_dhuhr_reminder";
				break;
			case 4:
				retVal = "preference_dhuhr_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getDhuhrReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	/**
	 * Resolves the unified Fajr azan sound. A stored Uri string makes
	 * getResourceSoundFromPreference return 0, and that Uri is used only if its path names an
	 * existing file; otherwise the default resource is used. Unlike getSoundUri, the fallback is
	 * not written back to preferences.
	 */
	private Uri getFajrAzanSoundUri() {
		Uri retVal;
		int soundId;
		int defSound = RawResources.medina_fajr;
		soundId = getResourceSoundFromPreference("preference_audio_azan", defSound);
		switch (soundId) {
			case 0:
				// it's not a resource id; it must be a Uri
				String cUri = getStringValue("preference_audio_azan", String.valueOf(defSound), true);
				Uri sUri = Uri.parse(cUri);
				String p = sUri.getPath();
				File f = new File(p);
				if (f.exists()) {
					retVal = sUri;
					break;
				}
				if (cUri.length() > 0) {
					LogFileManager
					.logVerbose("RemindersMiniSettings: getFajrAzanSound(), file not found for sId=" + cUri + ", defId=" + defSound);
				}
				// Falls into the default branch so the fallback resource goes through the same
				// Fajr substitution and Uri building.
				soundId = defSound;
			//$FALL-THROUGH$
			default:
				// Swaps the two general azan resources for their Fajr counterparts, so a user who
				// chose abdul_baset or medina gets z2_abdul_baset_fajr_sh or medina_fajr at Fajr.
				if (soundId == RawResources.abdul_baset) {
					soundId = RawResources.z2_abdul_baset_fajr_sh;
				} else if (soundId == RawResources.medina) {
					soundId = RawResources.medina_fajr;
				}
				retVal = MediaHelper.getUriForResId(soundId, context);
				break;
		}
		return retVal;
	}

	private String getFajrReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_fajr_reminder";
				break;
			case 2:
				retVal = "preference_fajr_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_fajr_reminder";
				break;
			case 4:
				retVal = "preference_fajr_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getFajrReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	public static RemindersMiniSettings getInstance(Context ctx) {
		return getInstanceFor(ctx, "", true);
	}

	/**
	 * Creates the instance on first use even when ctx is null, and then returns without a locale
	 * switch. With a context and allowLocaleSwitch, the user-selected locale is compared with the
	 * context's locale by language only, and a wrapped context is installed on the shared instance
	 * only when they differ.
	 */
	public static RemindersMiniSettings getInstanceFor(Context ctx, String caller, boolean allowLocaleSwitch) {
		if (ctx == null) {
			LogFileManager.logError("RemindersMiniSettings: getInstance(), context is null!! Caller:" + caller);
		}
		if (instance == null) {
			init(ctx);
		}
		if (ctx == null || !allowLocaleSwitch) { // Don't switch the locale
			return instance;
		}

		Locale lCurrentLocale = LanguageUtils.getUserSelectedLocale(ctx);
		Locale lSystemLocale = LanguageUtils.getLocaleOfContext(ctx);
		Context wrappedCtx = ctx;
		if (!lCurrentLocale.getLanguage().equals(lSystemLocale.getLanguage())) {
			wrappedCtx = LanguageUtils.setContextLocale(ctx, lCurrentLocale);
		}
		// Overwrites the shared context on every such call, so later calls from any caller use
		// this context.
		instance.context = wrappedCtx;

		return instance;
	}

	private String getIshaaReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_ishaa_reminder";
				break;
			case 2:
				retVal = "preference_ishaa_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_ishaa_reminder";
				break;
			case 4:
				retVal = "preference_ishaa_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getIshaaReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	/**
	 * Prayer ids 0, 1, 2, 3, 5 and 6 are mapped; id 4 and any other id are logged and give "", as
	 * in getCalendarEventKey.
	 */
	private String getPrayerReminderKey(int aPrayerId, int aReminderType) {
		String keyString;
		switch (aPrayerId) {
			case 0: // Fajr
				keyString = getFajrReminderKey(aReminderType);
				break;
			case 2: // Dhuhr
				keyString = getDhuhrReminderKey(aReminderType);
				break;
			case 1: // Shurooq
				keyString = getShurooqReminderKey(aReminderType);
				break;
			case 3: // Asr
				keyString = getAsrReminderKey(aReminderType);
				break;
			case 5: // Maghrib
				keyString = getMaghribReminderKey(aReminderType);
				break;
			case 6: // Ishaa
				keyString = getIshaaReminderKey(aReminderType);
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getKeyForPrayerReminder(), Invalid prayer Id:" + aPrayerId);
				keyString = "";
		}
		return keyString;
	}

	private String getMaghribReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_maghrib_reminder";
				break;
			case 2:
				retVal = "preference_maghrib_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_maghrib_reminder";
				break;
			case 4:
				retVal = "preference_maghrib_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getMaghribReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	/**
	 * Loads the count from preferences once and caches it. A missing value comes back as -2, which
	 * makes the loop in getPrayerTimes run zero times.
	 */
	private int getPrayerEventsCount() {
		int retVal;
		if (prayerEventsCount == -1) { // Not initialized yet?
			retVal = prayerEventsCount = getIntDefault("preference_saved_prayer_events_count", -2);
			LogFileManager.logDebug("RemindersMiniSettings: getPrayerEventsCount(), retrieving from preference:" + retVal);
		} else {
			retVal = prayerEventsCount;
			LogFileManager.logDebug("RemindersMiniSettings: getPrayerEventsCount(), count:" + retVal);
		}
		return retVal;
	}

	/**
	 * The stored string pairs state and minutes; parseBoolValue reads the state and falls back to
	 * defaultEnabled. The "5" in the default only fills the minutes slot.
	 */
	private boolean isPrayerReminderEnabled(int aPrayerId, int reminderType, boolean defaultEnabled) {
		String keyString = getPrayerReminderKey(aPrayerId, reminderType);
		String defaultValue = defaultEnabled ? AppConfig.TRUE_STATE : AppConfig.FALSE_STATE;
		defaultValue += ";" + 5; // five for default
		String sValue = getStringValue(keyString, defaultValue, true);
		return parseBoolValue(sValue, defaultEnabled);
	}

	private boolean isUnifiedAzanAudio() {
		return getBoolean("preference_audio_unified_azan", true);
	}

	private int getWakeupAfterSnoozeMinutes() {
		return getIntDefault("preference_saved_wakeup_after_snooze_minutes", 0);
	}

	private int getWakeupBeforeSnoozeMinutes() {
		return getIntDefault("preference_saved_wakeup_before_snooze_minutes", 0);
	}

	/**
	 * Read through getIntValue, whose result is cast to int; it is compared with prayer time
	 * indexes in isWakeupReminderForPrayer.
	 */
	private int getWakeupRelativePrayerIndex() {
		return (int) getIntValue("preference_wakeup_relative_prayer_index", 0, true);
	}

	/**
	 * Updates the cache and the preference together, so getPrayerTimes sees the new count without
	 * reloading.
	 */
	private void setPrayerEventsCount(int count) {
		if (count == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setPrayerEventsCount(), clearing saved prayer event");
		}
		prayerEventsCount = count;
		putInt("preference_saved_prayer_events_count", count);
	}

	private String getShurooqReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_shurooq_reminder";
				break;
			case 2:
				retVal = "preference_shurooq_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_shurooq_reminder";
				break;
			case 4:
				retVal = "preference_shurooq_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getShurooqReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	private String getAsrReminderKey(int type) {
		String retVal;
		switch (type) {
			case 1:
				retVal = "preference_before_asr_reminder";
				break;
			case 2:
				retVal = "preference_asr_visual_reminder";
				break;
			case 3:
				retVal = "preference_after_asr_reminder";
				break;
			case 4:
				retVal = "preference_asr_silent_period";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: getAsrReminderId(), Invalid type:" + type);
				retVal = "";
		}
		return retVal;
	}

	/**
	 * Returns the cached period in ms; 0 means not measured yet. Only then, and only for a
	 * non-null, non-default Uri, it measures the sound, pads it and stores the result. Padding
	 * adds 1000 ms (lite) or 3000 ms up to 100,000 ms, and above that multiplies by 1.03. For
	 * example, 60,000 becomes 63,000 in full builds and 200,000 becomes 206,000. A default Uri
	 * leaves 0 stored.
	 */
	private int getSoundPeriod(String aSSoundPeriodKey, Uri soundUri) {
		int sound_period = getIntDefault(aSSoundPeriodKey, 0);
		int aSoundDuration;
		if ((sound_period == 0) && (soundUri != null) && !MediaHelper.isDefaultUri(soundUri, context)) {
			LogFileManager.logDebug("RemindersMiniSettings: getSoundPeriod(), will init soundUri:" + soundUri);
			MediaHelper mediaH = MediaHelper.createUri(context, "RemindersMiniSettings:getSoundPeriod", soundUri);
			aSoundDuration = mediaH.getDuration();
			if (AppConfig.isLiteVersion) {
				if (aSoundDuration <= 100 * 1000) {
					aSoundDuration += 1000; // Add one second
				} else {
					aSoundDuration = (int) ((double) aSoundDuration * 1.03);
				}
			} else {
				if (aSoundDuration <= 100 * 1000) {
					aSoundDuration += 3000; // Add three seconds
				} else {
					aSoundDuration = (int) ((double) aSoundDuration * 1.03);
				}
			}
			mediaH.release();
			putInt(aSSoundPeriodKey, aSoundDuration);
			sound_period = aSoundDuration;
		}
		return sound_period;
	}

	/**
	 * Checks the cached period first, so the sound Uri is resolved only when nothing is cached.
	 * The Uri lookup itself may rewrite the stored sound preference.
	 */
	private int getAzanOnlySoundPeriod(String aSSoundPeriodKey, String aSoundUriKey) {
		int sound_period = getIntDefault(aSSoundPeriodKey, 0);
		if (sound_period != 0) {
			LogFileManager.logDebug("RemindersMiniSettings: getAzanOnlySoundPeriod(), sSoundPeriodId=" + aSSoundPeriodKey + ", period="
					+ sound_period);
			return sound_period;
		}
		Uri soundUri = getSoundUri(aSoundUriKey, SettingsBase.appNameRes);
		return getSoundPeriod(aSSoundPeriodKey, soundUri);
	}

	/**
	 * Turns a stored sound preference into a Uri. A numeric value goes through
	 * getResourceSoundFromPreference; a value that is not a number yields 0 and is treated as a
	 * Uri string. When that file is missing, the default id is stored first and the period is
	 * updated after that.
	 */
	private Uri getSoundUri(String aSSoundKey, int aDefaultSound) {
		Uri anUri;
		int defSound = aDefaultSound;
		int sound = getResourceSoundFromPreference(aSSoundKey, defSound);
		if (sound == 0) {
			// it's not a resource id; it must be a Uri
			String cUri = getStringValue(aSSoundKey, String.valueOf(defSound), true);
			Uri sUri = Uri.parse(cUri);

			String p = sUri.getPath();
			File f = new File(p);
			if (f.exists()) {
				anUri = sUri;
			} else {
				sound = defSound;
				if (cUri.length() > 0) {
					LogFileManager.logVerbose("RemindersMiniSettings: getSoundUriFromPreferenceWithDefault(), file not found for sId=" + cUri
							+ ", defId=" + defSound);
				}
				// This write must come before updateSoundPeriod. That method calls getSoundUri
				// again for the same key, and the stored number makes the second call take the
				// resource branch instead of returning here.
				putStringValue(aSSoundKey, "" + sound, true);
				updateSoundPeriod(aSSoundKey);
				anUri = MediaHelper.getUriForResId(sound, context);
			}
		} else {
			anUri = MediaHelper.getUriForResId(sound, context);
		}
		return anUri;
	}

	/**
	 * Prayer ids 0, 1, 2, 3, 5 and 6 each have their own key; any other id is logged and gives "".
	 */
	private String getCalendarEventKey(int aPrayerId) {
		String retVal;
		switch (aPrayerId) {
			case 0:
				retVal = "preference_saved_calendar_event_0_id";
				break;
			case 1:
				retVal = "preference_saved_calendar_event_1_id";
				break;
			case 2:
				retVal = "preference_saved_calendar_event_2_id";
				break;
			case 3:
				retVal = "preference_saved_calendar_event_3_id";
				break;
			case 5:
				retVal = "preference_saved_calendar_event_5_id";
				break;
			case 6:
				retVal = "preference_saved_calendar_event_6_id";
				break;
			default:
				LogFileManager.logError("RemindersMiniSettings: saveSystemCalendarEventId(), Invalid prayer Id:" + aPrayerId);
				retVal = "";
		}
		return retVal;
	}

	private void setWakeupAfterSnoozeMinutes(int minutes) {
		putInt("preference_saved_wakeup_after_snooze_minutes", minutes);
	}

	private Uri getAzanSoundUri() {
		return getSoundUri("preference_audio_azan", SettingsBase.appNameRes);
	}

	private void setWakeupBeforeSnoozeMinutes(int minutes) {
		putInt("preference_saved_wakeup_before_snooze_minutes", minutes);
	}

	/**
	 * Returns the cached unified azan period, or measures the current azan Uri through
	 * getSoundPeriod when the cache is 0.
	 */
	private int getAzanSoundPeriod() {
		int sound_period = getIntDefault("preference_azan_sound_period", 0);
		if (sound_period != 0) {
			return sound_period;
		}
		return getSoundPeriod("preference_azan_sound_period", getAzanSoundUri());
	}

	/**
	 * Lite builds reduce any value of 5 or more to 1 minute; smaller values stay as stored.
	 */
	public int getBeforeReminderMinutes(int aPrayerId) {
		int retVal = getPrayerReminderValue(aPrayerId, 1, 5);
		if (AppConfig.isLiteVersion && retVal >= 5) {
			retVal = 1; // in minutes
		}
		return retVal;
	}

	public Uri getBeforeAzanSoundUri() {
		return getSoundUri("preference_audio_before_azan", Settings2.ALARM1);
	}

	public int getBeforeAzanVolume() {
		return getVolumeFor("preference_audio_before_azan", -1);
	}

	/**
	 * Volume for a sound key is stored under the same key with "_vol" appended, for example
	 * "preference_audio_azan_vol".
	 */
	public int getVolumeFor(String aKey, int def) {
		return getIntDefault(aKey + "_vol", def);
	}

	/**
	 * Because soundCodes holds both directions, passing a code gives its resource id and passing a
	 * known resource id gives its code. Any other value is returned unchanged.
	 */
	public int getResIdForCode(int aSCode) {
		Integer sId = (Integer) soundCodes.get(aSCode);
		if (sId != null) {
			return sId.intValue();
		} else {
			return aSCode;
		}
	}

	/**
	 * Reads the counter and then writes the count plus one, so starting from 0 the first call
	 * stores 1.
	 */
	public void incrementAzanTooLateCounter() {
		int c = getAzanTooLateCounter();
		LogFileManager.logDebug("RemindersMiniSettings: incAzanTooLateCounter(), incrementing azan too late counter, was:" + c);
		putInt("preference_azan_too_late_counter", ++c);
	}

	public String getCityName() {
		// Try to get from user
		String userC = getStringDefault("preference_city_name", "");
		return userC.isEmpty() ? "UnKnown" : userC;
	}

	public void incrementRemindersMissedCounter() {
		int c = getRemindersMissedCounter();
		LogFileManager.logDebug("RemindersMiniSettings: incRemindersMissedCounter(), incrementing reminders missed counter, was:" + c);
		putInt("preference_reminder_missed_counter", ++c);
	}

	/**
	 * Adds the Jumuah silent period plus 30 s (when enabled) to the Dhuhr azan period plus 30 s,
	 * then applies a floor. For example, 60 min silent and a 183,000 ms azan give 3,600,000 +
	 * 30,000 + 183,000 + 30,000 = 3,843,000. That exceeds the 40 min default floor of 2,400,000,
	 * so 3,843,000 is returned; lite builds use a 5 min floor.
	 */
	public long getClearJumuahShiftTime() {
		boolean silentEnabled = isJumuahSilentPeriodEnabled();
		long jSilentShiftTime = silentEnabled ? this.getJumuahSilentPeriodMillis() : 0;
		if (silentEnabled) {
			jSilentShiftTime += 30 * 1000L;
		}
		// Prayer id 2 is used for the azan period, the same id getPrayerReminderKey treats as
		// Dhuhr.
		jSilentShiftTime += (this.getAzanSoundPeriodFor(2) + 30 * 1000);
		long jClearShiftTime;
		if (AppConfig.isLiteVersion) {
			if (jSilentShiftTime < 5 * 60000L) {
				jClearShiftTime = 5 * 60000L;
			} else {
				jClearShiftTime = jSilentShiftTime;
			}
		} else {
			int clearPeriodVal;
			String defaultValue = AppConfig.TRUE_STATE + ";40";
			String sValue = getStringValue("preference_notification_period", defaultValue, true);
			int iValue = parseIntValue(sValue);
			if (iValue == -99999) {
				LogFileManager.logError("RemindersMiniSettings: getClearJumuahReminderShiftTime(), Invalid StateValue: " + sValue);
				putStringValue("preference_notification_period", defaultValue, true);
				clearPeriodVal = 40;
			} else {
				clearPeriodVal = iValue;
			}
			// The minutes from the "state;minutes" notification period become the floor in ms; the
			// state part is not checked here.
			long minShiftTime = clearPeriodVal * 60000L;
			if (jSilentShiftTime < minShiftTime) {
				jClearShiftTime = minShiftTime;
			} else {
				jClearShiftTime = jSilentShiftTime;
			}
		}
		return jClearShiftTime;
	}

	/**
	 * Here shortDelay is the parameter, not the field of the same name. Lite builds cap shortDelay
	 * + 5 min at 5 min, so any positive shortDelay gives 300,000. Full builds raise it to the
	 * notification period if that is larger: shortDelay 10,000 gives 310,000, which becomes
	 * 2,400,000 with the 40 min default.
	 */
	public long getClearReminderShiftTime(int aType, long shortDelay) {
		long shiftTime = shortDelay + 5 * 60000L;
		long clearShiftTime;
		if (AppConfig.isLiteVersion) {
			if (shiftTime > 5 * 60000L) {
				clearShiftTime = 5 * 60000L;
			} else {
				clearShiftTime = shiftTime;
			}
		} else {
			int clearPeriodVal;
			String defaultValue = AppConfig.TRUE_STATE + ";40";
			String sValue = getStringValue("preference_notification_period", defaultValue, true);
			int iValue = parseIntValue(sValue);
			if (iValue == -99999) {
				LogFileManager.logError("RemindersMiniSettings: getClearReminderShiftTime(), Invalid StateValue: " + sValue);
				putStringValue("preference_notification_period", defaultValue, true);
				clearPeriodVal = 40;
			} else {
				clearPeriodVal = iValue;
			}
			long minShiftTime = clearPeriodVal * 60000L;
			if (shiftTime < minShiftTime) {
				clearShiftTime = minShiftTime;
			} else {
				clearShiftTime = shiftTime;
			}
		}
		return clearShiftTime;
	}

	public boolean isAfterReminderEnabled(int prayerId) {
		return isPrayerReminderEnabled(prayerId, 3, true /* default is enabled */);
	}

	public int getSavedAlarmVolumeLevel() {
		return getIntDefault("preference_saved_alarm_volume_level", -2);
	}

	/**
	 * Also sets the shortDelay field (3 lite, 30 full) that getWakeupAfterMillis later reads, so
	 * this call affects that method's result. For example, 5 snoozed minutes plus a 5 minute
	 * snooze period is under 30, so snoozing is allowed.
	 */
	public boolean isWakeupAfterSnoozeAllowed() {
		shortDelay = AppConfig.isLiteVersion ? 3 : 30;
		return getWakeupAfterSnoozeMinutes() + getSnoozePeriodMinutes() < shortDelay;
	}

	public int getSavedMode() {
		return getIntDefault("preference_saved_mode", -2);
	}

	/**
	 * Also sets the longDelay field (1 lite, 2 full) read by getWakeupBeforeMillis. For example, 5
	 * wakeup minutes - 0 snoozed - 5 snooze period = 0, which is not above 2, so no further snooze
	 * is allowed.
	 */
	public boolean isWakeupBeforeSnoozeAllowed() {
		longDelay = AppConfig.isLiteVersion ? 1 : 2;
		return getBeforeAzanWakeupMinutes() - getWakeupBeforeSnoozeMinutes() - getSnoozePeriodMinutes() > longDelay;
	}

	/**
	 * True only for a number outside the code range that soundCodes maps to a different value,
	 * that is a known resource id. For example, RawResources.alarm1 gives true, while 99902,
	 * unknown ints and non-numeric strings give false.
	 */
	public boolean isValidSoundId(String aSId) {
		boolean retVal = false;
		try {
			int soundId = Integer.parseInt(aSId);
			// If it's a code then it's not valid id,
			retVal = ! ((soundId > 99900) && (soundId < 99999)) // It's a code
					&& (getResIdForCode(soundId) != soundId); // It's a known sound resource id
		} catch (NumberFormatException ex) {
		}
		return retVal;
	}

	public boolean isAzanVisualReminderDisabled() {
		return getBoolean("preference_disable_azan_visual_reminder", false);
	}

	public boolean isVisualReminderEnabled(int prayerId) {
		return isPrayerReminderEnabled(prayerId, 2, false /* default is disabled */);
	}

	public boolean isBeforeReminderEnabled(int prayerId) {
		return isPrayerReminderEnabled(prayerId, 1, true /* default is enabled */);
	}

	public boolean isAudioNotFollowingRinger() {
		return !getBoolean("preference_audio_follow_ringermode", false);
	}

	/**
	 * Only the state part decides the result; the "0" in the default fills the minutes slot.
	 */
	public boolean isJumuahVisualReminderEnabled() {
		String defaultEnabled = AppConfig.FALSE_STATE + ";" + 0;
		String sValue = getStringValue("preference_jumuah_visual_reminder", defaultEnabled, true);
		return parseBoolValue(sValue, false);
	}

	public long getJumuahBeforeAzanShiftMillis() {
		return getJumuahBeforeAzanShiftMinutes() * 60000L;
	}

	public boolean isJumuahBeforeReminderEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";30";
		String sValue = getStringValue("preference_before_jumuah_reminder", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	/**
	 * Reads the minutes from the same string whose state isJumuahBeforeReminderEnabled reads. Lite
	 * builds turn anything above 3 into 2, so the default 30 becomes 2.
	 */
	public int getJumuahBeforeAzanShiftMinutes() {
		int retVal;
		String defaultValue = AppConfig.FALSE_STATE + ";30";
		String sValue = getStringValue("preference_before_jumuah_reminder", defaultValue, true);
		int iValue = parseIntValue(sValue);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getJumuahBeforeAzanShiftTimeInMin(), Invalid StateValue: " + sValue);
			putStringValue("preference_before_jumuah_reminder", defaultValue, true);
			retVal = 30;
		} else {
			retVal = iValue;
		}
		if (AppConfig.isLiteVersion) {
			if (retVal > 3) {
				retVal = 2;
			}
		}
		return retVal;
	}

	public boolean isJumuahSilentPeriodEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";60";
		String sValue = getStringValue("preference_jumuah_silent_period", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	public long getJumuahSilentPeriodMillis() {
		return getJumuahSilentPeriodMinutes() * 60000L;
	}

	public boolean isSilentAzanFlipped() {
		return getBoolean("preference_audio_silent_azan_flipped", false);
	}

	/**
	 * Shares its stored string with isJumuahSilentPeriodEnabled. Lite builds turn values above 3
	 * into 1, so the default 60 becomes 1.
	 */
	public int getJumuahSilentPeriodMinutes() {
		int retVal;
		String defaultValue = AppConfig.FALSE_STATE + ";60";
		String sValue = getStringValue("preference_jumuah_silent_period", defaultValue, true);
		int iValue = parseIntValue(sValue);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getJumuahSilentModePeriodInMin(), Invalid StateValue: " + sValue);
			putStringValue("preference_jumuah_silent_period", defaultValue, true);
			retVal = 60;
		} else {
			retVal = iValue;
		}
		if (AppConfig.isLiteVersion) {
			if (retVal > 3) {
				retVal = 1;
			}
		}
		return retVal;
	}

	public boolean isMuteSounds() {
		return getBoolean("preference_audio_mute_sounds", false);
	}

	/**
	 * Codes are the open range 99901..99998; a non-numeric string gives false instead of throwing.
	 */
	public boolean isLegacySoundId(String aSId) {
		boolean retVal = false;
		try {
			int soundId = Integer.parseInt(aSId);
			retVal = ((soundId > 99900) && (soundId < 99999)); // It's a code
		} catch (NumberFormatException ex) {
		}
		return retVal;
	}

	/**
	 * Prefers the in-memory value set by setNextReminderTime; otherwise it reads preferences with
	 * 0 as the default. A stored value of -1 is never served from memory.
	 */
	public long getNextReminderTime() {
		long retVal;
		if (nextReminderTime != -1) {
			retVal = nextReminderTime;
			LogFileManager.logDebug("RemindersMiniSettings: getLongReminderTimeForTheNextToBeServed(), get from local: "
					+ String.format("%,d", retVal));
		} else {
			retVal = getLongValue("preference_reminder_set_time", 0);
		}
		return retVal;
	}

	public boolean isPrayerTimeNotificationEnabled() {
		return getBoolean("preference_enable_prayer_time_notification", true);
	}

	/**
	 * False whenever the wakeup reminder is disabled, whatever the index.
	 */
	public boolean isWakeupReminderForPrayer(int prayerTimeIndex) {
		boolean retVal;
		if (! isWakeupReminderEnabled()) {
			retVal = false;
		} else {
			retVal = prayerTimeIndex == getWakeupRelativePrayerIndex();
		}
		return retVal;
	}

	/**
	 * A stored 0 means no saved maximum, and the stream's maximum is then queried for the
	 * configured stream type. When AudioManager cannot be obtained the result is 7. The queried
	 * value is not stored.
	 */
	public int getMaxAudioVolume() {
		int streamVolume = getIntDefault("preference_max_audio_volume", 0);
		if (streamVolume == 0) {
			AudioManager aM = null;
			try {
				aM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			} catch (NullPointerException ex) {
				LogFileManager.logError("RemindersMiniSettings: getMaxAudioVolume(), getSystemService failed: , " + ex.getMessage());
			}
			if (aM != null) {
				streamVolume = aM.getStreamMaxVolume(getAudioStreamType());
			} else {
				streamVolume = 7;
			}
		}
		return streamVolume;
	}

	public boolean isAfterAzanWakeupEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_after_azan_wakeup_reminder", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	public int getSavedPrayerEventType() {
		return getIntDefault("preference_saved_prayer_event_type", -2);
	}

	public boolean isBeforeAzanWakeupEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_before_azan_wakeup_reminder", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	public boolean isWakeupReminderEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_wakeup_reminder_enabled", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	public int getSavedNextEventToServe() {
		return getIntDefault("preference_saved_prayer_next_event_to_serve", -2);
	}

	public boolean isSnoozeEnabled() {
		String defaultValue = AppConfig.FALSE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_snooze_period", defaultValue, true);
		return parseBoolValue(sValue, false);
	}

	public int getSavedPrayerNextTime() {
		return getIntDefault("preference_saved_prayer_next_time", -2);
	}

	/**
	 * Rebuilds the map from indexed preferences when it is null or empty. Keys come from
	 * "..._times_i" and values from "..._types_i" for i below the saved count, and missing entries
	 * read as -2.
	 */
	public Map<Long, Integer> getPrayerTimes() {
		if ((prayerTimes == null) || (prayerTimes.size() == 0)) {
			int size = getPrayerEventsCount();
			prayerTimes = new TreeMap<Long, Integer>();
			for (int i = 0; i < size; i++) {
				long sTime = getLongValue("preference_saved_prayer_times_" + i, -2);
				int sType = getIntDefault("preference_saved_prayer_types_" + i, -2);
				prayerTimes.put(sTime, sType);
			}
		}
		return prayerTimes;
	}

	public boolean isSilentPeriodEnabled(int prayerId) {
		return isPrayerReminderEnabled(prayerId, 4, false /* default is disabled */);
	}

	public String getNotificationTickerText() {
		String retVal = getStringDefault("preference_notification_ticker_text", "");
		return retVal.isEmpty() ? "" : retVal;
	}

	/**
	 * Lite builds reduce 5 or more to 3 minutes.
	 */
	public int getAfterAzanWakeupMinutes() {
		int retVal;
		String defaultValue = AppConfig.TRUE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_after_azan_wakeup_reminder", defaultValue, true);
		int iValue = parseIntValue(sValue);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getPrayerWakeupAfterShiftTimeInMin(), Invalid StateValue: "
					+ sValue);
			putStringValue("preference_after_azan_wakeup_reminder", defaultValue, true);
			retVal = 5; // five for default
		} else {
			retVal = iValue;
		}
		if (AppConfig.isLiteVersion) {
			if (retVal >= 5) {
				retVal = 3; // in minutes
			}
		}
		return retVal;
	}

	public boolean isUseSystemCalendar() {
		return getBoolean("preference_use_system_calendar", false);
	}

	public boolean isVibrateInSilent() {
		return getBoolean("preference_audio_vibrate_in_silent", false);
	}

	/**
	 * Adds snoozed minutes while they are within shortDelay, and drops the shift to 0 once they
	 * exceed it. For example, with shortDelay 30, 5 minutes plus 10 snoozed gives 15 min = 900,000
	 * ms, and 40 snoozed gives 0.
	 */
	public int getWakeupAfterMillis() {
		int shiftTimeM;
		shiftTimeM = getAfterAzanWakeupMinutes();
		int snoozeTimeM = getWakeupAfterSnoozeMinutes(); // if the snooze
		// period is set
		if (snoozeTimeM > 0) {
			// shortDelay is the field last written by isWakeupAfterSnoozeAllowed.
			if (snoozeTimeM <= shortDelay) {
				shiftTimeM += snoozeTimeM;
			} else {
				shiftTimeM = 0;
			}
		}
		return shiftTimeM * 60 * 1000;
	}

	public boolean isVibrateWithAudio() {
		return getBoolean("preference_audio_vibrate_with_audio", true);
	}

	/**
	 * Lite builds reduce 5 or more to 4 minutes.
	 */
	public int getBeforeAzanWakeupMinutes() {
		int retVal;
		String defaultValue = AppConfig.TRUE_STATE + ";" + 5; // five for default
		String sValue = getStringValue("preference_before_azan_wakeup_reminder", defaultValue, true);
		int iValue = parseIntValue(sValue);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getPrayerWakeupBeforeShiftTimeInMin(), Invalid StateValue: "
					+ sValue);
			putStringValue("preference_before_azan_wakeup_reminder", defaultValue, true);
			retVal = 5; // five for default
		} else {
			retVal = iValue;
		}
		if (AppConfig.isLiteVersion) {
			if (retVal >= 5) {
				retVal = 4; // in minutes
			}
		}
		return retVal;
	}

	public void clearWakeupAfterSnooze() {
		setWakeupAfterSnoozeMinutes(0);
	}

	public void clearWakeupBeforeSnooze() {
		setWakeupBeforeSnoozeMinutes(0);
	}

	/**
	 * Subtracts snoozed minutes only while more than longDelay minutes would remain; otherwise the
	 * result is 0. For example, with longDelay 2 and 5 minutes, 2 snoozed gives 3 min = 180,000
	 * ms, and 3 snoozed gives 0 because 5 is not above 5.
	 */
	public int getWakeupBeforeMillis() {
		int shiftTimeM;
		shiftTimeM = getBeforeAzanWakeupMinutes();
		int snoozeTimeM = getWakeupBeforeSnoozeMinutes(); // if the snooze
		// period is set
		if (snoozeTimeM > 0) {
			if (shiftTimeM > (longDelay + snoozeTimeM)) {
				shiftTimeM -= snoozeTimeM;
			} else {
				shiftTimeM = 0;
			}
		}
		return shiftTimeM * 60 * 1000;
	}

	/**
	 * An unknown prayer id stores under the empty key returned by getCalendarEventKey.
	 */
	public void saveCalendarEventTime(int aPrayerId, long aTime) {
		final String key = getCalendarEventKey(aPrayerId);
		putLong(key, aTime);
	}

	/**
	 * A negative stored total is treated as 0 before adding, so stored 5 plus 5 saves 10, and
	 * stored -3 plus 5 saves 5.
	 */
	public void addWakeupAfterSnoozeMinutes(int minutes) {
		int wkSnoozeM = getWakeupAfterSnoozeMinutes();
		if (wkSnoozeM < 0) {
			wkSnoozeM = 0;
		}
		minutes = wkSnoozeM + minutes;
		LogFileManager.logDebug("RemindersMiniSettings: AddPrayerWakeupAfterSnoozeMinutes(), " + minutes);
		setWakeupAfterSnoozeMinutes(minutes);
	}

	public void setAlarmVolumeLevel(int aLevel) {
		if (aLevel == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentAlarmVolumeLevel(), clearing saved state");
		}
		putInt("preference_saved_alarm_volume_level", aLevel);
	}

	/**
	 * Same clamping as the after-snooze total, on the before-azan snooze minutes.
	 */
	public void addWakeupBeforeSnoozeMinutes(int minutes) {
		int wkSnoozeM = getWakeupBeforeSnoozeMinutes();
		if (wkSnoozeM < 0) {
			wkSnoozeM = 0;
		}
		minutes = wkSnoozeM + minutes;
		LogFileManager.logDebug("RemindersMiniSettings: AddPrayerWakeupBeforeSnoozeMinutes(), " + minutes);
		setWakeupBeforeSnoozeMinutes(minutes);
	}

	/**
	 * Shares its stored string with isSnoozeEnabled. Lite builds turn values above 3 into 1, so
	 * the default 5 becomes 1.
	 */
	public int getSnoozePeriodMinutes() {
		int retVal;
		String defaultValue = AppConfig.FALSE_STATE + ";" + 5; // five for default
		String pref_snooze_period = getStringValue("preference_snooze_period", defaultValue, true);
		int iValue = parseIntValue(pref_snooze_period);
		if (iValue == -99999) {
			LogFileManager.logError("RemindersMiniSettings: getPrayerWakeupSnoozePeriodInMinutes(), Invalid StateValue: "
					+ pref_snooze_period);
			putStringValue("preference_snooze_period", defaultValue, true);
			retVal = 5;
		} else {
			retVal = iValue;
		}
		if (AppConfig.isLiteVersion) {
			if (retVal > 3) {
				retVal = 1; // in minutes
			}
		}
		return retVal;
	}

	public void setDeviceMode(int aMode) {
		if (aMode == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setDeviceModeState(), clearing saved state");
		}
		putInt("preference_saved_mode", aMode);
	}

	/**
	 * Returns 0 whenever the state part is disabled or unreadable, because parseBoolValue falls
	 * back to false. Otherwise it returns the stored minutes, and a bad number resets the string
	 * to "true;5".
	 */
	public int getAcceptedDelayAzanPeriod() {
		int retVal;
		String defaultValue = AppConfig.TRUE_STATE + ";5";
		String sValue = getStringValue("preference_accepted_delay_period_for_azan", defaultValue, true);
		boolean aEnabled = parseBoolValue(sValue, false); // default disabled
		if (aEnabled) {
			int iValue = parseIntValue(sValue);
			if (iValue == -99999) {
				LogFileManager.logError("RemindersMiniSettings: getAcceptedDelayAzanPeriod(), Invalid StateValue: " + sValue);
				putStringValue("preference_accepted_delay_period_for_azan", defaultValue, true);
				retVal = 5;
			} else {
				retVal = iValue;
			}
		} else {
			retVal = 0;
		}
		return retVal;
	}

	public Uri getWakeupSoundUri() {
		return getSoundUri("preference_audio_wakeup", Settings2.DEFAULT_ALARM);
	}

	/**
	 * Writes preferences and then the in-memory copy, so getNextReminderTime returns this value
	 * without reading preferences.
	 */
	public void setNextReminderTime(long aRemindersTime) {
		if (aRemindersTime == 0) {
			LogFileManager.logDebug("RemindersMiniSettings: setLongReminderTimeForTheNextToBeServed(), clearing saved time");
		}
		LogFileManager.logDebug("RemindersMiniSettings: setLongReminderTimeForTheNextToBeServed(), save time: "
				+ String.format("%,d", aRemindersTime));
		putLong("preference_reminder_set_time", aRemindersTime);
		// Also update the
		// local
		nextReminderTime = aRemindersTime;
	}

	public long getAfterReminderMillis(int prayerId) {
		return getAfterReminderMinutes(prayerId) * 60000L;
	}

	/**
	 * Falls back to the current volume of the configured stream, or 5 when AudioManager cannot be
	 * obtained.
	 */
	public int getWakeupVolume() {
		int dVolume = 5; // Some value
		AudioManager aM = null;
		try {
			aM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		} catch (NullPointerException ex) {
			LogFileManager.logError("Settings: getPrayerWakeupSoundVolume(), getSystemService failed: , " + ex.getMessage());
		}
		if (aM != null) {
			dVolume = aM.getStreamVolume(getAudioStreamType());
		}
		int retVal = getVolumeFor("preference_audio_wakeup", dVolume);
		return retVal;
	}

	public void setSavedPrayerEventType(int eventType) {
		putInt("preference_saved_prayer_event_type", eventType);
	}

	/**
	 * Lite builds reduce 5 or more to 1 minute.
	 */
	public int getAfterReminderMinutes(int aPrayerId) {
		int retVal = getPrayerReminderValue(aPrayerId, 3, 5);
		if (AppConfig.isLiteVersion) {
			if (retVal >= 5) {
				retVal = 1; // in minutes
			}
		}
		return retVal;
	}

	public long getSavedPrayerEndTime() {
		return getLongValue("preference_saved_prayer_end_time", -2);
	}

	/**
	 * Prayer id 1 uses the alarm period path with its fixed sound; other ids share one after-azan
	 * period key.
	 */
	public int getAfterAzanSoundPeriod(int prayerId) {
		if (prayerId == 1) {
			return getAlarm1SoundPeriod2(getAfterAzanSoundUri(prayerId));
		}
		int sound_period = getIntDefault("preference_after_azan_sound_period", 0);
		// getSoundPeriod re-measures only when the stored value is 0, so an out-of-range value
		// comes back as it is, and the 30,000 ms clamp below is what replaces it.
		if ((sound_period > 10 * 60 * 1000) || (sound_period < 0)) { // too long period
			LogFileManager.logError("RemindersMiniSettings: getAfterAzanSoundPeriod(), sound Period from Pref:" + sound_period / 1000
					+ ", for:" + getAfterAzanSoundUri(prayerId).getPath());
			sound_period = getSoundPeriod("preference_after_azan_sound_period", getAfterAzanSoundUri(prayerId));
			LogFileManager.logVerbose("RemindersMiniSettings: getAfterAzanSoundPeriod(), sound Period from file:"
					+ sound_period / 1000);
			if ((sound_period > 30000) || (sound_period < 0)) {
				sound_period = 30000;
			}
			putInt("preference_after_azan_sound_period", sound_period);
		}
		if (sound_period != 0) {
			return sound_period;
		}
		sound_period = getSoundPeriod("preference_after_azan_sound_period", getAfterAzanSoundUri(prayerId));
		return sound_period;
	}

	public int getRemindersMissedCounter() {
		return getIntDefault("preference_reminder_missed_counter", 0);
	}

	public void setNextEventToServe(int sCurrentNext) {
		if (sCurrentNext == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerNextEventIndexToServe(), clearing saved prayer event");
		}
		putInt("preference_saved_prayer_next_event_to_serve", sCurrentNext);
	}

	/**
	 * Prayer id 1 always gets Settings2.FIRST_ALARM, whatever the stored after-azan preference;
	 * other ids read that preference with Settings2.IQAMA as the default.
	 */
	public Uri getAfterAzanSoundUri(int prayerId) {
		Uri retVal;
		if (prayerId == 1) {
			retVal = MediaHelper.getUriForResId(Settings2.FIRST_ALARM, context);
		} else {
			retVal = getSoundUri("preference_audio_after_azan", Settings2.IQAMA);
		}
		return retVal;
	}

	/**
	 * Returns 0 when the stored value is not a number, which callers take as a Uri string. A code
	 * resolves to its resource id. A valid plain resource id is rewritten to its code. An invalid
	 * id is passed through toCurrentResId, and when the result is valid its code is stored and the
	 * period refreshed. -99999 is returned as it is.
	 */
	public int getResourceSoundFromPreference(String aSSoundKey, int defId) {
		int retVal = 0;
		String sId = getStringValue(aSSoundKey, String.valueOf(defId), true);
		try {
			int sound = Integer.parseInt(sId);
			switch (sound) {
				case -99999:
					retVal = sound;
					break;
				default:
					int aResSound = sound;
					if (isLegacySoundId(sId)) { // For codes
						aResSound = getResIdForCode(sound);
					}
					// -1 is accepted without checking MediaHelper; for a non-code value its lookup
					// result is then written back.
					if ((aResSound == -1) || MediaHelper.isValidSoundId(aResSound, context)) {
						if (!isLegacySoundId(sId)) {
							int aCode = getResIdForCode(sound);
							LogFileManager.logDebug("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), Use Solroren; id was="
									+ Integer.toHexString(aResSound) + "(" + aResSound + "), changed to:" + aCode);
							putStringValue(aSSoundKey, "" + aCode, true);
						}
						retVal = aResSound;
					} else {
						aResSound = toCurrentResId(sound);
						LogFileManager
						.logDebug("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), id was="
								+ Integer.toHexString(sound) + "(" + sound + "), changed to:" + Integer.toHexString(aResSound)
								+ "(" + aResSound + ")");
						// On success this stores the code and calls updateSoundPeriod, which
						// resolves this key again. The stored value is now a code, so that nested
						// call takes the first branch and writes nothing more.
						if (MediaHelper.isValidSoundId(aResSound, context)) {
							if (sound != aResSound) {
								defId = aResSound;
							}
							aResSound = getResIdForCode(defId);
							LogFileManager
							.logDebug("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), Use Solroren; id was="
									+ Integer.toHexString(defId) + "(" + defId + "), changed to:" + aResSound);
							putStringValue(aSSoundKey, "" + aResSound, true);
							updateSoundPeriod(aSSoundKey);
							retVal = defId;
						} else {
							LogFileManager.logError("RemindersMiniSettings: getResourceSoundFromPreferenceWithDefault(), id="
									+ Integer.toHexString(sound) + "(" + sound + ") NOT fixable!!");
							retVal = aResSound;
						}
					}
					break;
			}
		} catch (NumberFormatException ex) {
		}
		return retVal;
	}

	public void setCurrentPrayerId(int id) {
		if (id == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerId(), clearing saved prayerId");
		}
		LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerId(), save prayerId: " + id);
		putInt("preference_saved_prayer_id", id);
	}

	public int getAfterAzanVolume() {
		return getVolumeFor("preference_audio_after_azan", -1);
	}

	public void setSavedNextTime(int sTime) {
		putInt("preference_saved_prayer_next_time", sTime);
	}

	/**
	 * Reads the alarm period key; values above 10 min or negative are re-read through
	 * getSoundPeriod, and 0 triggers a measurement of aUri.
	 */
	int getAlarm1SoundPeriod2(Uri aUri) {
		int sound_period = getIntDefault("preference_alarm_1_sound_period", 0);
		if ((sound_period > 10 * 60 * 1000) || (sound_period < 0)) { // too long period
			LogFileManager.logError("RemindersMiniSettings: getAlarm1SoundPeriod(), sound Period from Pref:" + sound_period / 1000
					+ "soundUri:" + aUri.getPath());
			sound_period = getSoundPeriod("preference_after_azan_sound_period", aUri);
			LogFileManager.logVerbose("RemindersMiniSettings: getAlarm1SoundPeriod(), sound Period from file:"
					+ sound_period / 1000);
		}
		if (sound_period != 0) {
			return sound_period;
		}
		sound_period = getSoundPeriod("preference_alarm_1_sound_period", aUri);
		return sound_period;
	}

	public long getSilentPeriodMillis(int prayerId) {
		return getSilentPeriodMinutes(prayerId) * 60000L;
	}

	/**
	 * Copies the input into a TreeMap, so entries are saved to indexed keys in ascending time
	 * order, and the count is saved first. Indexes at or above the new count stay in preferences
	 * but are not read, because getPrayerTimes stops at the count.
	 */
	public void setPrayerTimeReminders(Map<Long, Integer> eventMap) {
		if (eventMap.size() == 0) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerTimeReminders(), clearing saved Times");
		}
		prayerTimes = new TreeMap<Long, Integer>(eventMap);
		setPrayerEventsCount(prayerTimes.size());
		int i = 0;
		Set<Map.Entry<Long, Integer>> eventMapEntries = prayerTimes.entrySet();
		for (Map.Entry aKeyValue : eventMapEntries) {
			putLong("preference_saved_prayer_times_" + i, (Long) aKeyValue.getKey());
			putInt("preference_saved_prayer_types_" + i, (Integer) aKeyValue.getValue());
			i++;
		}
	}

	/**
	 * Lite builds turn values above 3 into 1 minute.
	 */
	public int getSilentPeriodMinutes(int aPrayerId) {
		int retVal = getPrayerReminderValue(aPrayerId, 4, 5);
		if (AppConfig.isLiteVersion) {
			if (retVal > 3) {
				retVal = 1;
			}
		}
		return retVal;
	}

	/**
	 * Saves the schedule, then picks the next event. On the first call this is index 0 and the
	 * saved index is reset; otherwise the saved index is used. The index is applied to
	 * prayerList's own key order, not the sorted copy, so the map must hold more entries than that
	 * index or the array access throws.
	 */
	public void setCurrentPrayerTimes(Map<Long, Integer> prayerList, boolean isFirstCall) {
		setPrayerTimeReminders(prayerList);
		int next;
		if (isFirstCall) {
			next = 0;
			setNextEventToServe(0);
		} else {
			next = getSavedNextEventToServe();
		}
		setNextEventTime((Long) (prayerList.keySet().toArray())[next]);
	}

	/**
	 * Stores the notification stream type as the default when no value exists yet; a non-numeric
	 * stored value gives STREAM_NOTIFICATION without overwriting it.
	 */
	public int getAudioStreamType() {
		// default is STREAM_NOTIFICATION
		String defaultValue = String.valueOf(AudioManager.STREAM_NOTIFICATION);
		int retVal;
		if (prefs.contains("preference_audio_stream_type")) {
			String sValue = getStringValue("preference_audio_stream_type", defaultValue, true);
			try {
				retVal = Integer.parseInt(sValue);
			} catch (NumberFormatException ex) {
				LogFileManager.logWarning("RemindersMiniSettings: getAudioStreamType(), Invalid calculation method:" + sValue);
				retVal = AudioManager.STREAM_NOTIFICATION;
			}
		} else {
			// Save it in Prefs
			putStringValue("preference_audio_stream_type", defaultValue, true);
			retVal = AudioManager.STREAM_NOTIFICATION;
		}
		return retVal;
	}

	/**
	 * Skips the write only when the stored text is non-empty and equal to aTxt.
	 */
	public void setNotificationTickerText(String aTxt) {
		String oldTxt = getStringDefault("preference_notification_ticker_text", "");
		if (!oldTxt.isEmpty() && oldTxt.equals(aTxt)) {
			return; // didn't change
		}
		putString("preference_notification_ticker_text", aTxt);
	}

	public void setPrayerEndTime(long sTime) {
		if (sTime == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerEndTime(), clearing saved End Time");
		}
		putLong("preference_saved_prayer_end_time", sTime);
	}

	/**
	 * With unified audio, Fajr (id 0) uses the Fajr-specific resolution and every other id the
	 * shared azan key. Otherwise each prayer has its own key, and ids 1, 4 and others return null.
	 */
	public Uri getAzanSoundUri(int prayerId) {
		Uri retVal;
		if (isUnifiedAzanAudio()) {
			if (prayerId == 0) {
				retVal = getFajrAzanSoundUri();
			} else {
				retVal = getAzanSoundUri();
			}
		} else {
			switch(prayerId) {
				case 0: // Fajr
					retVal = getSoundUri("preference_audio_azan_fajr", SettingsBase.appNameRes);
					break;
				case 2: // Dhuhr
					retVal = getSoundUri("preference_audio_azan_dhuhr", SettingsBase.appNameRes);
					break;
				case 3: // Asr
					retVal = getSoundUri("preference_audio_azan_asr", SettingsBase.appNameRes);
					break;
				case 5: // Maghrib
					retVal = getSoundUri("preference_audio_azan_maghrib", SettingsBase.appNameRes);
					break;
				case 6: // Ishaa
					retVal = getSoundUri("preference_audio_azan_ishaa", SettingsBase.appNameRes);
					break;
				default:
					LogFileManager.logError("RemindersMiniSettings: getAzanSound(), Invalid prayerId:" + prayerId);
					retVal = null;
			}
		}
		return retVal;
	}

	public long getSavedCalendarEventTime(int prayerId) {
		final String key = getCalendarEventKey(prayerId);
		return getLongValue(key, -2);
	}

	public void setNextEventTime(long aCalendarEventTime) {
		putLong("preference_saved_prayer_next_event_to_serve_time", aCalendarEventTime);
	}

	/**
	 * In unified mode the Fajr period is measured on every call and never cached. It uses the
	 * resource directly when the Uri maps to a resource id, 1000 ms when no player is created, and
	 * the usual padding. For example, a null player gives 4000 in full builds. Per-prayer mode
	 * reads the cached per-prayer periods.
	 */
	public int getAzanSoundPeriodFor(int prayerId) {
		int soundPeriod;
		if (isUnifiedAzanAudio()) {
			if (prayerId == 0) {
				Uri anUri = getFajrAzanSoundUri();
				if (anUri != null) {
					int soundResId = MediaHelper.getResIdFromUri(anUri);
					MediaHelper mH;
					if (soundResId != 0) {
						mH = MediaHelper.createResource(context, "RemindersMiniSettings:getAzanSoundPeriod", soundResId);
					} else {
						LogFileManager.logDebug("RemindersMiniSettings: getAzanSoundPeriod(), will init soundUri:" + anUri);
						mH = MediaHelper.createUri(context, "RemindersMiniSettings:getAzanSoundPeriod", anUri);
					}
					if (mH != null) {
						soundPeriod = mH.getDuration();
						mH.release();
					} else {
						soundPeriod = 1000;
					}
					if (AppConfig.isLiteVersion) {
						if (soundPeriod <= 100 * 1000) {
							soundPeriod += 1000; // Add one second
						} else {
							soundPeriod = (int) ((double) soundPeriod * 1.03);
						}
					} else {
						if (soundPeriod <= 100 * 1000) {
							soundPeriod += 3000; // Add three seconds
						} else {
							soundPeriod = (int) ((double) soundPeriod * 1.03);
						}
					}
				} else {
					soundPeriod = 0;
				}
			} else {
				soundPeriod = getAzanSoundPeriod();
			}
		} else {
			switch(prayerId) {
				case 0: // Fajr
					soundPeriod = getAzanOnlySoundPeriod("preference_fajr_azan_sound_period", "preference_audio_azan_fajr");
					break;
				case 2: // Dhuhr
					soundPeriod = getAzanOnlySoundPeriod("preference_dhuhr_azan_sound_period", "preference_audio_azan_dhuhr");
					break;
				case 3: // Asr
					soundPeriod = getAzanOnlySoundPeriod("preference_asr_azan_sound_period", "preference_audio_azan_asr");
					break;
				case 5: // Maghrib
					soundPeriod = getAzanOnlySoundPeriod("preference_maghrib_azan_sound_period", "preference_audio_azan_maghrib");
					break;
				case 6: // Ishaa
					soundPeriod = getAzanOnlySoundPeriod("preference_ishaa_azan_sound_period", "preference_audio_azan_ishaa");
					break;
				default:
					LogFileManager.logError("RemindersMiniSettings: (), Invalid prayerId:" + prayerId);
					soundPeriod = 0;
			}
		}
		LogFileManager.logDebug("RemindersMiniSettings: getAzanSoundPeriod(), Prayer=" + prayerId + ", period=" + soundPeriod);
		return soundPeriod;
	}

	public void setPrayerStartTime(long sTime) {
		if (sTime == -2) {
			LogFileManager.logDebug("RemindersMiniSettings: setCurrentPrayerStartTime(), clearing saved Start Time");
		}
		putLong("preference_saved_prayer_start_time", sTime);
	}

	/**
	 * The default volume is the current level of the configured stream (5 without AudioManager).
	 * Unified mode reads one volume key; per-prayer mode returns 0 for unmapped ids.
	 */
	public int getAzanVolume(int prayerId) {
		int dVolume = 5; // Some value
		AudioManager aM = null;
		try {
			aM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		} catch (NullPointerException ex) {
			LogFileManager.logError("RemindersMiniSettings: getAzanSound(), getSystemService failed: , " + ex.getMessage());
		}
		if (aM != null) {
			dVolume = aM.getStreamVolume(getAudioStreamType());
		}
		int retVal;
		if (isUnifiedAzanAudio()) {
			retVal = getVolumeFor("preference_audio_azan", dVolume);
		} else {
			switch(prayerId) {
				case 0: // Fajr
					retVal = getVolumeFor("preference_audio_azan_fajr", dVolume);
					break;
				case 2: // Dhuhr
					retVal = getVolumeFor("preference_audio_azan_dhuhr", dVolume);
					break;
				case 3: // Asr
					retVal = getVolumeFor("preference_audio_azan_asr", dVolume);
					break;
				case 5: // Maghrib
					retVal = getVolumeFor("preference_audio_azan_maghrib", dVolume);
					break;
				case 6: // Ishaa
					retVal = getVolumeFor("preference_audio_azan_ishaa", dVolume);
					break;
				default:
					LogFileManager.logError("RemindersMiniSettings: getAzanSound(), Invalid prayerId:" + prayerId);
					retVal = 0;
			}
		}
		return retVal;
	}

	public long getSavedCalendarId() { // Returns a long value
		return getLongValue("preference_saved_calendar_id", -2);
	}

	public int getAzanTooLateCounter() {
		return getIntDefault("preference_azan_too_late_counter", 0);
	}

	public long getBeforeReminderMillis(int prayerId) {
		return getBeforeReminderMinutes(prayerId) * 60000L;
	}

	/**
	 * Maps a sound key to its period key and default sound, measures the resolved Uri, and stores
	 * the padded duration. A default Uri stores 0 and a null Uri gives 1000 ms. Durations above 10
	 * min or negative are stored as 0, so getSoundPeriod measures them again later. Unknown keys
	 * are logged and nothing is stored.
	 */
	public int updateSoundPeriod(final String aSSoundKey) {
		Uri soundUri;
		String periodSKey;
		int period = 0;
		switch (aSSoundKey) {
			case "preference_audio_before_azan":
				periodSKey = "preference_before_azan_sound_period";
				// getSoundUri may itself call updateSoundPeriod for this key when a stored file is
				// missing; by then the default id has been stored, so the nested call resolves a
				// resource and stops there.
				soundUri = getSoundUri(aSSoundKey, Settings2.ALARM1);
				break;
			case "preference_audio_azan":
				periodSKey = "preference_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_azan_fajr":
				periodSKey = "preference_fajr_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_azan_dhuhr":
				periodSKey = "preference_dhuhr_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_azan_asr":
				periodSKey = "preference_asr_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_azan_maghrib":
				periodSKey = "preference_maghrib_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_azan_ishaa":
				periodSKey = "preference_ishaa_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, SettingsBase.appNameRes);
				break;
			case "preference_audio_after_azan":
				periodSKey = "preference_after_azan_sound_period";
				soundUri = getSoundUri(aSSoundKey, Settings2.IQAMA);
				break;
			case "preference_audio_wakeup":
				periodSKey = "preference_wakeup_sound_period";
				soundUri = getSoundUri(aSSoundKey, Settings2.DEFAULT_ALARM);
				break;
			default:
				LogFileManager.logWarning("RemindersMiniSettings: updateSoundPeriod(), Bad audio id=" + aSSoundKey);
				soundUri = getSoundUri(aSSoundKey, -1);
				periodSKey = null;
		}
		int aSoundDuration;
		if (soundUri != null) {
			if (MediaHelper.isDefaultUri(soundUri, context)) {
				aSoundDuration = 0;
			} else {
				MediaHelper mediaH = MediaHelper.createUri(context, "RemindersMiniSettings:updateSoundPeriod, soundUri:", soundUri);
				aSoundDuration = mediaH.getDuration();
				if (AppConfig.isLiteVersion) {
					if (aSoundDuration <= 100 * 1000) {
						aSoundDuration += 1000; // Add one second
					} else {
						aSoundDuration = (int) ((double) aSoundDuration * 1.03);
					}
				} else {
					if (aSoundDuration <= 100 * 1000) {
						aSoundDuration += 3000; // Add three seconds
					} else {
						aSoundDuration = (int) ((double) aSoundDuration * 1.03);
					}
				}
				mediaH.release();
			}
			LogFileManager.logDebug("RemindersMiniSettings: updateSoundPeriod(), will init soundUri:" + soundUri + ", with period="
					+ aSoundDuration / 1000 + " sec");
		} else {
			aSoundDuration = 1000;
		}
		if ((aSoundDuration > 10 * 60 * 1000) || (aSoundDuration < 0)) { // too long period
			LogFileManager
			.logError("RemindersMiniSettings: updateSoundPeriod(), sound Period from Pref:" + aSoundDuration / 1000 + ", for key:"
					+ aSSoundKey);
		} else {
			period = aSoundDuration;
		}
		// periodSKey is null only for unknown keys, which therefore return the period without
		// storing it.
		if (periodSKey != null) {
			putInt(periodSKey, period);
		}
		return period;
	}
}
