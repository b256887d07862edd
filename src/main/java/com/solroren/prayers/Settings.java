/*
 * Acts as the app-wide settings store: a lazily created singleton over the inherited preference
 * helpers, reading and writing prayer calculation, location, reminder, audio, ad and logging
 * values. The first getInstance call builds the instance, attaches MiniSettings and
 * RemindersMiniSettings, and seeds defaults for missing keys. Later calls may swap in a context
 * whose language matches the user's choice. Location values resolve through getLocationInfo, which
 * loads the selected city from LocationsDataProvider and overlays user-set coordinates;
 * setLocation persists a new place, and resetCalculations then picks its calculation method unless
 * the country is locked. getCalcTimesOptions gathers these preferences into a fresh TimesOptions,
 * and several timestamps and ids are cached in fields, with -1 or 0 meaning "not loaded yet".
 */
package com.solroren.prayers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.solroren.prayers.calc.MWLHighLatitudeInfo;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.LocationInfo;
import com.solroren.prayers.provider.LocationsDataProvider;
import com.solroren.prayers.util.CalendarHelper;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The Class Settings.
 */
public class Settings extends SettingsBase {
	/**
	 * Raw audio resource ids used as defaults for the before-azan, after-azan, after-shurooq and
	 * wakeup sounds; all but the after-azan one point at the same resource.
	 */
	public static final int default_Before_Azan_Audio_Resource_ID = R.raw.alarm1;
	public static final int default_After_Azan_Audio_Resource_ID = R.raw.iqama;
	public static final int default_After_Shrooq_Audio_Resource_ID = R.raw.alarm1;
	public static final int default_Wakeup_Audio_Resource_ID = R.raw.alarm1;

	/**
	 * Minimum gap that isAdShowTimeDue enforces between two ads, compared with a strict less-than,
	 * so exactly 7 elapsed minutes already counts as due.
	 */
	public static final int AD_SHOW_MIN_PERIOD_IN_MINUTES = 7;
	public static final int AD_SHOW_MIN_PERIOD_IN_MINUTES_QUICK = 1;
	/**
	 * 3 * 60 = 180 minutes; isCountryCheckTimeDue compares with <=, so a check becomes due only
	 * once 181 minutes have passed.
	 */
	public static final int COUNTRY_CHECK_MIN_PERIOD_IN_MINUTES = 3 * 60;

	/** The single instance of this class. */
	private static Settings ms_Instance = null;
	/** Reference on the mini settings class for getting some of the settings */
	private MiniSettings m_miniSettings;
	/** Reference on the reminders mini settings class for getting some of the settings */
	private RemindersMiniSettings m_remindersMiniSettings;
	/** Location provider to use for fetching location information by id */
	private final LocationsDataProvider m_LocationsProvider;
	/** Currently selected location summary information */
	private LocationInfo m_LocationInfo;
	/** Current city id cache */
	private int m_nCityID = 0;
	/** Saved time when reminders were set, used as reference in comparissons */
	private long m_lSavedTimeWhenRemindersWereSet = -1;
	/** Saved fajr time used while testing for checking the correctness of the
	 * times calculations in all seasons */
	private long m_lSavedFajrTimeForTestTimes = -1;
	/** Cached last time an ad was shown, in minutes */
	private long m_lSavedAdLastShowTime = -1;
	/** Cached last time the country was checked, in minutes */
	private long m_lSavedCountryCheckLastTime = -1;
	/** Cached ad state */
	private int m_nAdState = -1;
	/** Key prefix of the MWL high latitude data */
	private final String m_sKeyMWLMain;

	/**
	 * Scale for storing doubles as longs: five decimal places survive and the rest is truncated by
	 * the cast, e.g. 31.123456 is stored as 3112345 and read back as 31.12345.
	 */
	final static int DoubleToLongMultiplier = 100000;

	/**
	 * Instantiates a new settings object instance.
	 */
	private Settings(Context context) {
		super(context);

		// Prefix shared by every key that saveMWLHighLatitudeData writes and
		// getMWLHighLatitudeData reads, so the two must keep the same suffixes.
		m_sKeyMWLMain = "MWL_HLD_";
		Logger.v("Settings: Settings(), Calling DataProvider getInstance()");
		// Kept for getLocationInfo, which turns the selected city id into a LocationInfo.
		m_LocationsProvider = LocationsDataProvider.getInstance(context);
	}

	/**
	 * Initializing the single instance of this class and setting the default
	 * values to this class values by reading the values stored in the shared
	 * preferences object.
	 */
	private static void init(Context context) {
		Logger.v("Settings: init(),");

		// Makes init idempotent: repeated calls keep the first instance, its context and its mini
		// settings references.
		if (ms_Instance != null) {
			Logger.d("Settings: init(), already initialized.");
			return;
		}

		ms_Instance = new Settings(context);
		// The mini settings references are attached after construction, so the constructor must
		// not use them; the GUID and country refresh below may use them.
		ms_Instance.m_miniSettings = MiniSettings.getInstance(context);
		ms_Instance.m_remindersMiniSettings = RemindersMiniSettings.getInstance(context);

		// Make sure GUID is set
		ms_Instance.getGUID();
		// Refresh countryId in pref
		ms_Instance.getCountryId();

		// Default seeding runs only when resources are available; the default helpers write only
		// keys that are absent or empty, apart from the Fajr azan remapping, so restarts keep the
		// user's choices.
		Resources resources = context.getResources();
		if (resources != null) {
			// false selects the fill-missing-keys path, leaving any tuning the user already saved
			// untouched.
			ms_Instance.setManualTuningToDefault_From_Pref_Screen(false);
			ms_Instance.setRemindersToDefault();
			ms_Instance.setAzanSoundsToDefault_From_Pref_Screen();
			ms_Instance.setJumuahRemindersToDefault();
			ms_Instance.setPrayerWakeupRemindersToDefault();
			ms_Instance.setCalendarSettingsToDefault_From_Pref_Screen();
			ms_Instance.setLockCalcMethodToDefault_From_Pref_Screen();
			ms_Instance.setUseAltitudeToDefault_From_Pref_Screen();
			ms_Instance.setAcceptedDelayPeriodForAzanToDefault();

			ms_Instance.m_remindersMiniSettings.getAudioStreamType_From_Pref_Screen();

			// A stored code of 0, the default when none was ever saved, makes any positive version
			// code count as an upgrade.
			int oldVersionCode = ms_Instance.getLatestVersionCode();
			int newVersionCode = PrayersManager.getVersionCode(context);

			if (newVersionCode > oldVersionCode) {
				Logger.v("Settings: init(), old version: " + oldVersionCode);
				// On every detected upgrade the uploaded-log counter starts again from zero.
				ms_Instance.setLogUploadedCount(0);

				// When the new code is at least 401129 and the device runs SDK level 29 or higher,
				// the disable-visual-reminder flag is forced on, overwriting any earlier user
				// value.
				if (newVersionCode >= 401129) {
					if (Build.VERSION.SDK_INT >= 29) {
						ms_Instance.putBoolean("preference_disable_azan_visual_reminder", true, true);
					}
				}
			}

			// With reminders enabled but no next event time stored (zero or negative), the next
			// reminder prayer id is set to -2 and its time to 0, so the reminder state starts from
			// a known value.
			if (ms_Instance.m_miniSettings.isRemindersEnabled()) {
				if (ms_Instance.m_miniSettings.getRemindersNextEventToServeTime() <= 0) {
					ms_Instance.m_remindersMiniSettings.setNextReminderPrayerId(-2);
					ms_Instance.m_remindersMiniSettings.setLongReminderTimeForTheNextToBeServed(0);
				}
			}
		}
	}

	/**
	 * Returns the single instance of this class after testing if it is not
	 * initialized so that it should initialize it.
	 * 
	 * @return The current selected preference state.
	 */
	public static Settings getInstance(Context context) {

		// The caller trace only labels the log messages written by the three-argument getInstance
		// about a null context or a locale mismatch.
		String callerMethodsTrace = "";
		if ("beta".equalsIgnoreCase("beta")) {
			callerMethodsTrace = LanguageUtils.getCallerMethodsTrace("Settings");
		}

		return Settings.getInstance(context, callerMethodsTrace, true);
	}

	/**
	 * Creates the singleton on first use; afterwards it only compares locales for logging. When
	 * fixLocale is set and a context is given, it replaces the shared context with one in the
	 * user's selected language.
	 */
	public static Settings getInstance(Context context, String callerMethodsTrace, boolean fixLocale) {
		if (context == null) {
			Logger.w("Settings: getInstance(), context is null From: " + callerMethodsTrace);
		}

		// First time initialization
		if (ms_Instance == null) {
			// Only the first call's context builds the instance; a null context at that point
			// still reaches init.
			Settings.init(context);
		} else if (context != null) {
			// This branch only logs a locale difference between the given context and the stored
			// one; nothing is changed here.
			if ("beta".equalsIgnoreCase("beta")) {
				Locale contextLocale = LanguageUtils.getLocaleOfContext(context);
				Locale instanceContextLocale = LanguageUtils.getLocaleOfContext(ms_Instance.m_Context);
				if (!instanceContextLocale.equals(contextLocale)) {
					Logger.d("Settings: getInstance(), "
							+ String.format("Fix: %b, From: %s, context language(old,new): %s,%s",
							fixLocale, callerMethodsTrace, instanceContextLocale, contextLocale));
				}
			}
		}

		// Because the instance is shared, replacing m_Context changes the context for every
		// caller, including the language that getLocationInfo uses for provider lookups.
		if (context != null && fixLocale) {
			Locale userSelectedLocale = LanguageUtils.getUserSelectedLocale(context);
			Locale contextLocale = LanguageUtils.getLocaleOfContext(context);

			Context contextWithLocale = context;
			// Only the language part is compared, so a context whose locale differs just by
			// country, e.g. en versus en_US, is kept as given.
			if (!userSelectedLocale.getLanguage().equals(contextLocale.getLanguage())) {
				contextWithLocale = LanguageUtils.setContextLocale(context, userSelectedLocale);
			}

			ms_Instance.m_Context = contextWithLocale;
		}

		return ms_Instance;
	}

	////////
	//    Ad state
	////////
	public void setAdState(int value) {
		// Writes the preference and the cache together so getAdState never serves an outdated
		// value.
		putInt("preference_ad_state", value);
		m_nAdState = value;
	}

	public int getAdState() {
		// -1 marks the cache as unloaded; a missing preference yields -2, which then stays cached,
		// so the preference is read only once.
		if (m_nAdState == -1) {
			m_nAdState = getInt("preference_ad_state", -2);
			Logger.d("Settings: getAdState(), retrieving from preference:="
					+ m_nAdState);
		}

		return m_nAdState;
	}

	public boolean isAdShowTimeDue() {
		// Times are in whole minutes. Example: last shown at 1000 and now 1005 gives 5 < 7, not
		// due; at 1007 it is due.
		long now = CalendarHelper.getNowInMinutes();
		long lastAdShowTime = getAdLastShowTimeInMinutes();
		// A negative stored time, such as the -2 default or a cleared value, means no ad was
		// recorded, so an ad is due at once.
		if (lastAdShowTime >= 0) {
			if (now - lastAdShowTime < AD_SHOW_MIN_PERIOD_IN_MINUTES) {
				Logger.d("Settings: isAdShowTimeDue(), minutes passed="+(now - lastAdShowTime));
				return false;
			}
		}

		return true;
	}

	public void updateAdLastShownTime() {
		saveAdLastShowTimeInMinutes(CalendarHelper.getNowInMinutes());
	}

	public void saveAdLastShowTimeInMinutes(long valueInMinutes) {
		// -2 is the cleared marker; it is cached and stored like any other value, and
		// isAdShowTimeDue then treats it as never shown.
		if (valueInMinutes == -2) {
			Logger.d("Settings: saveAdLastShowTimeInMinutes(), clearing saved time");
		}
		m_lSavedAdLastShowTime = valueInMinutes;
		putLong("preference_ad_last_show_time", valueInMinutes);
	}

	public long getAdLastShowTimeInMinutes() {
		// Lazy load with the same -1 unloaded marker; -2 comes back when the key was never
		// written.
		if (m_lSavedAdLastShowTime == -1) {
			m_lSavedAdLastShowTime = getLong(
					"preference_ad_last_show_time", -2);
		}

		return m_lSavedAdLastShowTime;
	}

	////////
	//    Sound
	////////
	public int updateSoundPeriod(String prefName) {
		// Sound period and volume queries are delegated to RemindersMiniSettings, which owns the
		// audio preferences.
		return m_remindersMiniSettings.updateSoundPeriod(prefName);
	}

	public int getVolumeForAudioScreen(String prefName, int value) {
		return m_remindersMiniSettings.getVolumeForAudioScreen(prefName, value);
	}

	public void setVolumeForAudioScreen(String prefName, int volumeValue, int maxVolumeValue) {
		Logger.d(
				"Settings: setVolumeForAudioScreen(), AudioVolume: "
						+ ", " + volumeValue + "/"+ maxVolumeValue
						+ "=" + 	(float) volumeValue/maxVolumeValue);

		// Volume is stored per sound under prefName + "_vol", while the maximum is one shared key;
		// e.g. 5 of 15 writes 5 to the sound's key and 15 to the maximum.
		putInt(prefName + "_vol", volumeValue);
		putInt("preference_max_audio_volume", maxVolumeValue);
	}

	public int getMaxAudioVolume() {
		return m_remindersMiniSettings.getMaxAudioVolume();
	}

	public boolean isSilentRequested() {
		// Prayer indexes 0..6, index 4 has no silent mode
		for (int prayerIndex = 0; prayerIndex <= 6; prayerIndex++) {
			if (prayerIndex == 4) continue;

			if (m_remindersMiniSettings.isSilentModeActive(prayerIndex)) return true;
		}

		// Jumuah silent mode counts on its own even when no daily prayer has silent mode on.
		if (m_remindersMiniSettings.isJumuahSilentModeActive_From_Pref_Screen())
			return true;

		return false;
	}

	/**
	 * Fix the time format to 24-hour if system settings requested that.
	 * For upgrades from early versions we make sure the time format is updated.
	 */
	private void updateTimeFormatIfNeeded() {
		// 50 is the default; only when the system 12/24 setting reads exactly "24" is 48 chosen,
		// and a null setting keeps 50.
		int newTimeFormat = 50;
		ContentResolver cr = m_Context.getContentResolver();
		String sTimeSettings = android.provider.Settings.System.getString(cr,
				android.provider.Settings.System.TIME_12_24);

		if (sTimeSettings != null) {
			if (sTimeSettings.equals("24")) {
				newTimeFormat = 48;
			}
		}

		// Writes only when the value changes, so an unchanged format causes no preference write.
		if (getTimeFormat() != newTimeFormat) {
			putInt("preference_time_format",
					newTimeFormat);
		}
	}

	public int getTimeFormatNoLeadingZero() {
		return m_miniSettings.getTimeFormatNoLeadingZero();
	}

	private void setCalculationMethod_From_Pref_Screen(int calculationMethodid) {
		// A real method change also resets the custom angles through resetCustomCalc; choosing the
		// current method again leaves them as they are.
		if (calculationMethodid != getCalculationMethod_From_Pref_Screen())
		{
			putString("preference_methods",
					String.valueOf(calculationMethodid), true);

			resetCustomCalc(calculationMethodid);
		}
	}

	/**
	 * Gets the currently selected calculation method.
	 * 
	 * @return the calculation method
	 */
	public int getCalculationMethod_From_Pref_Screen() {
		// Stored as a string, with "1" when the key is missing.
		String calculationMethod = getString(
				"preference_methods",
				String.valueOf(1), true);

		int nCalculationMethod = 1;
		try {
			nCalculationMethod = Integer.parseInt(calculationMethod);
		} catch (NumberFormatException ex) {
			Logger.w("Settings: getCalculationMethod(), Invalid calculation method:"
					+ calculationMethod);
		}
		return nCalculationMethod;
	}

	public void saveMWLHighLatitudeData(MWLHighLatitudeInfo data) {
		// Each double goes through putDouble's scaled-long encoding, so it keeps five decimals;
		// the shift array needs at least two entries, index 0 for Fajr and index 1 for Ishaa.
		putDouble(m_sKeyMWLMain + "latitude", data.getLatitude());
		putDouble(m_sKeyMWLMain + "longitude", data.getLongitude());
		putString(m_sKeyMWLMain + "time_calc_options", data.getCalcTimesOptions());
		putDouble(m_sKeyMWLMain + "year_avrg_shift_fajr",
				data.getYearAverageShiftPercentages()[0]);
		putDouble(m_sKeyMWLMain + "year_avrg_shift_ishaa",
				data.getYearAverageShiftPercentages()[1]);
		putDouble(m_sKeyMWLMain + "before_first_fajr_time", data.getBeforeFirstInvalidFajrTime());
		putLong(m_sKeyMWLMain + "before_first_fajr_date", data.getBeforeFirstInvalidFajrDate());
		putDouble(m_sKeyMWLMain + "after_last_fajr_time", data.getAfterLastInvalidFajrTime());
		putLong(m_sKeyMWLMain + "after_last_fajr_date", data.getAfterLastInvalidFajrDate());
		putDouble(m_sKeyMWLMain + "before_first_ishaa_time", data.getBeforeFirstInvalidIshaaTime());
		putLong(m_sKeyMWLMain + "before_first_ishaa_date", data.getBeforeFirstInvalidIshaaDate());
		putDouble(m_sKeyMWLMain + "after_last_ishaa_time", data.getAfterLastInvalidIshaaTime());
		putLong(m_sKeyMWLMain + "after_last_ishaa_date", data.getAfterLastInvalidIshaaDate());
		putString(m_sKeyMWLMain + "version", data.getVersion());
	}

	public MWLHighLatitudeInfo getMWLHighLatitudeData() {
		MWLHighLatitudeInfo ret = null;

		double latitude = getDouble(m_sKeyMWLMain + "latitude", 0);
		// Latitude 0 doubles as the not-saved marker, so the method returns null when nothing was
		// saved, and callers must handle null.
		if (latitude != 0) {
			ret = new MWLHighLatitudeInfo();
			ret.setLatitude(latitude);
			ret.setLongitude(getDouble(m_sKeyMWLMain + "longitude", 0));
			ret.setCalcTimesOptions(getString(m_sKeyMWLMain + "time_calc_options",""));
			double []shiftValues = {
					getDouble(m_sKeyMWLMain + "year_avrg_shift_fajr", 0),
					getDouble(m_sKeyMWLMain + "year_avrg_shift_ishaa", 0)};
			ret.setYearAverageShiftPercentages(shiftValues);
			ret.setBeforeFirstInvalidFajrTime(getDouble(m_sKeyMWLMain + "before_first_fajr_time", 0));
			ret.setBeforeFirstInvalidFajrDate(getLong(m_sKeyMWLMain + "before_first_fajr_date", 0));
			ret.setAfterLastInvalidFajrTime(getDouble(m_sKeyMWLMain + "after_last_fajr_time", 0));
			ret.setAfterLastInvalidFajrDate(getLong(m_sKeyMWLMain + "after_last_fajr_date", 0));
			ret.setBeforeFirstInvalidIshaaTime(getDouble(m_sKeyMWLMain + "before_first_ishaa_time", 0));
			ret.setBeforeFirstInvalidIshaaDate(getLong(m_sKeyMWLMain + "before_first_ishaa_date", 0));
			ret.setAfterLastInvalidIshaaTime(getDouble(m_sKeyMWLMain + "after_last_ishaa_time", 0));
			ret.setAfterLastInvalidIshaaDate(getLong(m_sKeyMWLMain + "after_last_ishaa_date", 0));
			ret.setVersion(getString(m_sKeyMWLMain + "version", ""));
		}
		return ret;
	}

	public void setFontSize(int sizeFactor) {
		putInt("preference_font_size", sizeFactor);
	}

	public int getFontSize() {
		// -1 when no font size was ever set.
		int ret = getInt("preference_font_size", -1);

		return ret;
	}

	/**
	 * Sets the parameters of the most suitable custom calculation angles for the Fajr and Ishaa
	 * prayers.
	 * 
	 * @param calculationMethodId the calculation method id
	 */
	public void resetCustomCalc(int calculationMethodId) {
		// Custom calculation is switched off first, so getCalcTimesOptions reads the method's
		// options with custom angles forced to 0 instead of the previous custom values.
		setCustomCalcDisabled_From_Pref_Screen();
		// set to defaults
		TimesOptions tmpTimesOptions = getCalcTimesOptions(calculationMethodId);
		// The method's own angles are stored with the FALSE_STRING prefix, so the angle
		// preferences hold values yet stay marked off.
		setCustomFajrAngle_From_Pref_Screen(tmpTimesOptions.getMethodFajrAngle());
		setCustomIshaaAngle_From_Pref_Screen(tmpTimesOptions.getMethodIshaaAngle());
	}

	/**
	 * Sets the custom calculation flag off in the shared preference.
	 */
	private void setCustomCalcDisabled_From_Pref_Screen() {
		// Stored as a "<bool>;<number>" pair like the other pair preferences; only the boolean
		// part is read back.
		putString("preference_custom_calc_enabled",
				Constants.FALSE_STRING + ";" + "0.0",
				true);
	}

	/**
	 * Identifies whether the custom calculation is enabled or not.
	 * 
	 * @return true, if successful
	 */
	public boolean isCustomCalcEnabled_From_Pref_Screen() {
		String stringValue = getString(
				"preference_custom_calc_enabled",
				Constants.FALSE_STRING + ";" + "0.0",
				true);

		// Only the boolean part of the pair decides, with false passed as the fallback.
		return parseBoolXXXForBool(stringValue, false);
	}

	/**
	 * Gets the custom Fajr angle.
	 * 
	 * @return the custom Fajr angle
	 */
	public float getCustomFajrAngle_From_Pref_Screen() {
		// Stored angles count only while custom calculation is on; otherwise 0 is returned
		// whatever the preference holds.
		if (isCustomCalcEnabled_From_Pref_Screen()) {
			String stringValue = getString("preference_fajr_calc_angle",
					"true;0.0",
					true);

			// The number part of the pair is returned, with 0.0 as the fallback.
			return parseBoolFloatForFloat(stringValue, 0.0f);
		} else {
			return 0.0f;
		}
	}

	/**
	 * Sets the custom Fajr angle.
	 * 
	 * @param customFajrAngle the custom Fajr angle
	 */
	public void setCustomFajrAngle_From_Pref_Screen(float customFajrAngle) {
		// E.g. 18.5 is stored as FALSE_STRING + ";18.5".
		String stringValue = Constants.FALSE_STRING + ";" + customFajrAngle;

		putString("preference_fajr_calc_angle",
				stringValue, true);
	}

	public String getCustomFajrPrefString_From_Pref_Screen() {
		// Returns the raw pair string, or an empty string when the key was never written.
		String stringValue = getString("preference_fajr_calc_angle", "", true);
		return stringValue;
	}

	/**
	 * Gets the custom Ishaa angle.
	 * 
	 * @return the custom Ishaa angle
	 */
	public float getCustomIshaaAngle_From_Pref_Screen() {
		if (isCustomCalcEnabled_From_Pref_Screen()) {
			String stringValue = getString("preference_ishaa_calc_angle",
					"true;0.0",
					true);

			return parseBoolFloatForFloat(stringValue, 0.0f);
		} else {
			return 0.0f;
		}
	}

	/**
	 * Sets the custom Ishaa angle.
	 * 
	 * @param customIshaaAngle the custom Ishaa angle
	 */
	public void setCustomIshaaAngle_From_Pref_Screen(float customIshaaAngle) {
		String stringValue = Constants.FALSE_STRING + ";" + customIshaaAngle;

		putString("preference_ishaa_calc_angle",
				stringValue, true);
	}

	private boolean getNoRamadhanForUmmAlQura() {
		boolean blRet = isFeatureEnabled(
				"preference_ummalqura_no_ramadhan",
				false);

		return blRet;
	}

	private int getAsrJuristicMethod_From_Pref_Screen() {
		// Same string-stored pattern as the calculation method: default "1", and 1 on a parse
		// failure.
		String asrJuristicMethod = getString("preference_asr_method",
				String.valueOf(1), true);

		int nAsrJuristic = 1;
		try {
			nAsrJuristic = Integer.parseInt(asrJuristicMethod);
		} catch (NumberFormatException ex) {
			Logger.w("Settings: getAsrJuristicMethod(), Invalid Asr juristic method:" + asrJuristicMethod);
		}

		return nAsrJuristic;
	}

	private int getHigherLatsMethod_From_Pref_Screen() {
		// Default "3", and 3 on a parse failure.
		String stateValue = getString("preference_higher_latitudes_method",
				String.valueOf(3), true);

		int nHigherLatsMethod = 3;
		try {
			nHigherLatsMethod = Integer.parseInt(stateValue);
		} catch (NumberFormatException ex) {
			Logger.w("Settings: getHigherLatsMethod(), Invalid higher latitudes method:" + stateValue);
		}

		return nHigherLatsMethod;
	}

	public int getDaylightSavingShiftInHours(DLSState dlsState) {
		// Refresh if needed
		DLSState daylight_saving_state_pref = getDaylightSavingState_From_Pref_Screen();
		DLSState thisDLSState;
		if (dlsState != DLSState.Invalid) thisDLSState = dlsState;
		else thisDLSState = daylight_saving_state_pref;

		switch(thisDLSState) {
			case ON: {
				return 1;
			}

			case AUTOMATIC: {
				// For country id 1 in the calendar years 2015 and 2016 the shift is 0, whatever
				// the device time zone reports.
				if (getCountryId() == 1) {
					// No daylight saving shift for this country in 2015/2016
					int witnessYear = Calendar.getInstance().get(Calendar.YEAR);
					if (witnessYear == 2015 || witnessYear == 2016) {
						return 0;
					}
				}
				// Otherwise the device's default time zone decides for the current instant: 1 in
				// daylight time, else 0. The selected location's time zone is not consulted.
				TimeZone timeZone = TimeZone.getDefault();
				boolean blInDaylightSavingsTime = timeZone.inDaylightTime(new Date());
				if (blInDaylightSavingsTime) {
					return 1;
				}
				break;
			}

			case Invalid:
			case OFF:
			default: break;
		};
		return 0;
	}

	private DLSState getDaylightSavingState_From_Pref_Screen() {
		// Stored as the enum ordinal in string form, defaulting to AUTOMATIC, which is 2.
		String stringValue = getString("preference_daylight_saving",
				String.valueOf(DLSState.AUTOMATIC.ordinal()),true);

		int daylightSavingOptionId = DLSState.AUTOMATIC.ordinal();
		try {
			daylightSavingOptionId = Integer.parseInt(stringValue);
		} catch (NumberFormatException ex) {
			Logger.w("Settings: getDaylightSavingState(), Invalid daylight saving option value:" + stringValue);
		}

		// The parsed number is used as an index into the enum values, so it must be an ordinal
		// from 0 to 3.
		return (DLSState.values()[daylightSavingOptionId]);
	}

	private int [] getTimetuning() {
		// Minute offsets indexed by prayer 0 to 6; index 4 has no tuning preference and is always
		// 0.
		int [] defaultValues = new int[7];
		defaultValues[0] = getTune_From_Pref_Screen("preference_fajr_adjustment", 0);
		defaultValues[1] = getTune_From_Pref_Screen("preference_shurooq_adjustment", 0);
		defaultValues[2] = getTune_From_Pref_Screen("preference_dhuhr_adjustment", 0);
		defaultValues[3] = getTune_From_Pref_Screen("preference_asr_adjustment", 0);
		defaultValues[4] = 0;
		defaultValues[5] = getTune_From_Pref_Screen("preference_maghrib_adjustment", 0);
		defaultValues[6] = getTune_From_Pref_Screen("preference_ishaa_adjustment", 0);

		return defaultValues;
	}

	private int getTune_From_Pref_Screen(String prefKeyName, int defaultTuneValue) {
		// A missing key reads as TRUE_STRING + ";" + the default, which parses to the default.
		String stringValue = getString(prefKeyName,
				Constants.TRUE_STRING + ";" + defaultTuneValue,
				true);

		int parsedValue;
		parsedValue = parseBoolIntForInt(stringValue);
		// -99999 is the parse-failure marker; the bad string is overwritten with FALSE_STRING +
		// ";" + the default and the default is returned, so the next read parses.
		if (parsedValue == -99999) {
			// Reset the stored value
			Logger.e("Settings: getTune(), Invalid StateValue: " + stringValue
					+ ", will set to:true;" + defaultTuneValue);
			putString(prefKeyName, Constants.FALSE_STRING + ";" + defaultTuneValue,
					true);
			parsedValue = defaultTuneValue;
		}

		return parsedValue;
	}

	/**
	 * Sets the location.
	 */
	public void setLocation(LocationInfo newLocation) {
		// setCityId comes first: on a city change it clears the cached LocationInfo, which is then
		// replaced by newLocation below.
		setCityId(newLocation.getCityId());
		setCountryId(newLocation.getCountryId());
		// Each of these setters writes only when the stored value differs.
		setCityNameIfNeeded(newLocation.getCityName());

		String countryName = newLocation.getCountryName();
		if (countryName != null) {
			setCountryNameIfNeeded(countryName);
		}
		setLatitudeIfNeeded(newLocation.getLatitude());
		setLongitudeIfNeeded(newLocation.getLongitude());
		// -99999 means the location has no known altitude, so the stored altitude is left as it
		// is.
		if (newLocation.getAltitudeMeters() != -99999) {
			setAltitudeMetersIfNeeded(newLocation.getAltitudeMeters());
		}
		setTimezoneIfNeeded(newLocation.getTimezone());

		// The cache is filled before resetCalculations so that step sees the new location without
		// a provider lookup.
		m_LocationInfo = newLocation;
		// May replace the calculation method with the new location's method, unless the method is
		// locked for this country.
		resetCalculations();
	}

	/** @return id of the selected location. */
	public int getCityId() {
		// 0 marks the cache as unloaded; 46 is used when no city id is stored.
		if (m_nCityID == 0) {
			m_nCityID = getInt("preference_location_id",
					46);
		}
		return m_nCityID;
	}

	/** Sets the id of the currently selected location. */
	private void setCityId(int cityId) {
		// Selecting the same city is a no-op and keeps the cached LocationInfo.
		if (getCityId() == cityId)
			return;

		putInt("preference_location_id", cityId);
		m_nCityID = cityId;
		// Clearing the cache makes the next getLocationInfo call load the new city from the
		// provider.
		m_LocationInfo = null;
	}

	public void setHomeScreenPermissionRequestDeclined(boolean value) {
		putBoolean("preference_user_home_screen_decline_background_permission", value);
	}

	public boolean getHomeScreenPermissionRequestDeclined() {
		return getBoolean("preference_user_home_screen_decline_background_permission", false);
	}

	private void putDouble(String prefName, double newValue) {
		// Example: 51.5 becomes 5150000 and -12.3 becomes -1230000.
		long longScaled =
				(long)(newValue * DoubleToLongMultiplier);
		long longCurrent =

				getLong(prefName, longScaled);
		// A preference write happens only when the stored value differs from the new scaled one.
		if (longCurrent != longScaled) {
			putLong(prefName, longScaled);
		}
	}

	private double getDouble(String prefName, double defaultValue) {
		long longScaled =
				(long)(defaultValue * DoubleToLongMultiplier);
		longScaled = getLong(prefName, longScaled);

		double retValue;
		// A value above 36000000 (360 when unscaled) is read as raw double bits and saved back in
		// scaled form, so that conversion happens once per key.
		if (longScaled > 36000000) {
			// Old method check
			retValue =
					Double.longBitsToDouble(longScaled);

			// Fix saved value
			putDouble(prefName, retValue);
		} else {
			// Example: 3112345 becomes 31.12345.
			retValue = ((double)longScaled) / DoubleToLongMultiplier;
		}

		return retValue;
	}

	public double getLatitude() {
		double ret = getUserLatitude();
		// A stored 0 means unset: the location's latitude is used and stored, so a real latitude
		// of exactly 0 is looked up through getLocationInfo on every call.
		if (ret == 0) {
			ret = getLocationInfo().getLatitude();
			setLatitudeIfNeeded(ret);
		}

		return ret;
	}

	public int getAltitudeMeters() {
		int ret = getUserAltitudeMeters();
		// Same fallback as latitude, with 0 meaning no stored altitude.
		if (ret == 0) {
			ret = getLocationInfo().getAltitudeMeters();
			setAltitudeMetersIfNeeded(ret);
		}

		return ret;
	}

	private double getUserLatitude() {
		double ret = getDouble("preference_latitude", 0);

		return ret;
	}

	private int getUserAltitudeMeters() {
		int ret = getInt("preference_altitude_meters", 0);

		return ret;
	}

	private void setLatitudeIfNeeded(double value) {
		putDouble("preference_latitude", value);
	}

	private void setAltitudeMetersIfNeeded(int value) {
		// Written only when the value changes.
		int userAltitudeMeters = getUserAltitudeMeters();
		if (userAltitudeMeters != value) {
			putInt("preference_altitude_meters", value);
		}
	}

	public double getLongitude() {
		double ret = getUserLongitude();
		if (ret == 0) {
			ret = getLocationInfo().getLongitude();
			setLongitudeIfNeeded(ret);
		}

		return ret;
	}

	private double getUserLongitude() {
		double ret = getDouble("preference_longitude", 0);

		return ret;
	}

	private void setLongitudeIfNeeded(double value) {
		putDouble("preference_longitude", value);
	}

	public int getTimezone() {
		int ret = getInt("preference_time_zone", 0);
		// A stored 0 means unset, so a location whose time zone is 0 is looked up through
		// getLocationInfo on every call.
		if (ret == 0) {
			ret = getLocationInfo().getTimezone();
			setTimezoneIfNeeded(ret);
		}
		return ret;
	}

	private void setTimezoneIfNeeded(int timezone) {
		int preferencesTimezone = getInt("preference_time_zone", 0);
		if (preferencesTimezone != timezone) {
			putInt("preference_time_zone", timezone);
		}
	}

	public int getCountryId() {
		int ret = getInt("preference_country_id", 0);
		// A stored 0 means unset; the location's country id is used and saved, which also raises
		// the update-needed flag.
		if (ret == 0) {
			Logger.d("Settings: getCountryId(), id:"+ret);
			ret = getLocationInfo().getCountryId();

			setCountryId(ret);
		}

		return ret;
	}

	private void setCountryId(int value) {
		int preferencesCountryId = getInt("preference_country_id", 0);
		if (preferencesCountryId != value) {
			Logger.d("Settings: setCountryId(), changed country id from:"+preferencesCountryId+", to:"+value);
			putInt("preference_country_id", value);

			// A real change sets the country-update-needed flag to 1; it stays set until
			// setCountryUpdateNeededFlag writes another value.
			setCountryUpdateNeededFlag(1);
		}
	}

	public boolean isCountryCheckTimeDue() {
		long now = CalendarHelper.getNowInMinutes();
		long lastCheckTime = getCountryCheckLastTimeInMinutes();
		// Example: last check at 1000 and now 1180 gives 180 <= 180, not due; at 1181 it is due. A
		// negative stored time means a check is due at once.
		if (lastCheckTime >= 0) {
			if (now - lastCheckTime <= COUNTRY_CHECK_MIN_PERIOD_IN_MINUTES) {
				Logger.d("Settings: isCountryCheckTimeDue(), minutes passed="+(now - lastCheckTime));
				return false;
			}
		}

		return true;
	}

	public void updateCountryCheckLastTime() {
		saveCountryCheckLastTimeInMinutes(CalendarHelper.getNowInMinutes());
	}

	public void saveCountryCheckLastTimeInMinutes(long valueInMinutes) {
		// -2 is the cleared marker, cached and stored like any other value.
		if (valueInMinutes == -2) {
			Logger.d("Settings: saveCountryCheckLastTimeInMinutes(), clearing saved time");
		}
		m_lSavedCountryCheckLastTime = valueInMinutes;
		putLong("preference_country_check_last_time",
				valueInMinutes);
	}

	public long getCountryCheckLastTimeInMinutes() {
		// Lazy load with -1 as the unloaded marker and -2 for a key never written.
		if (m_lSavedCountryCheckLastTime == -1) {
			m_lSavedCountryCheckLastTime = getLong(
					"preference_country_check_last_time", -2);
		}

		return m_lSavedCountryCheckLastTime;
	}

	public int getCountryUpdateNeededFlag() {
		return getInt("preference_country_update_needed", 0);
	}

	public void setCountryUpdateNeededFlag(int nNewFlagVal) {
		putInt("preference_country_update_needed", nNewFlagVal);
	}

	public String getCityName() {
		String ret = getString("preference_city_name","");
		// An empty stored name means unset; the location's name is used and saved.
		if (ret.isEmpty()) {
			ret = getLocationInfo().getCityName();
			setCityNameIfNeeded(ret);
		}

		return ret;
	}

	private void setCityNameIfNeeded(String value) {
		String preferencesCityName = getString("preference_city_name", "");
		// Writes when nothing is stored yet or the stored name differs, so an equal name causes no
		// write.
		if (!preferencesCityName.isEmpty()) {
			if (preferencesCityName.equals(value)) return;
		}

		putString("preference_city_name", value);
	}

	public String getCountryName() {
		String ret = getString("preference_country_name","");
		// Same empty-means-unset fallback as the city name.
		if (ret.isEmpty()) {
			ret = getLocationInfo().getCountryName();
			setCountryNameIfNeeded(ret);
		}

		return ret;
	}

	private void setCountryNameIfNeeded(String value) {
		String preferencesCountryName = getString("preference_country_name", "");
		if (!preferencesCountryName.isEmpty()) {
			if (preferencesCountryName.equals(value)) return;
		}

		putString("preference_country_name", value);
	}

	public LocationInfo getLocationInfo() {
		// Loaded once and cached; the provider returns names in Arabic or not depending on the
		// current context's locale.
		if (m_LocationInfo == null) {
			int cityId = getCityId();

			LocationInfo locationInfo =
					m_LocationsProvider.getLocation(cityId, LanguageUtils.isCurrentLocaleArabic(m_Context));
			// Override info if needed
			double userLatitude = getUserLatitude();
			// Nonzero user coordinates override the provider's values, because 0 means no
			// override.
			if (userLatitude != 0) {
				locationInfo.setLatitude(userLatitude);
			}
			double userLongitude = getUserLongitude();
			if (userLongitude != 0) {
				locationInfo.setLongitude(userLongitude);
			}
			int userAltitudeMeters = getUserAltitudeMeters();
			// The user altitude is ignored when it is 0 or the -99999 no-altitude marker.
			if (userAltitudeMeters != 0 && userAltitudeMeters != -99999) {
				locationInfo.setAltitudeMeters(userAltitudeMeters);
			}
			// Stays cached until setCityId changes the city or setLocation replaces it, so a later
			// language change does not reload the names.
			m_LocationInfo = locationInfo;
		}

		return m_LocationInfo;
	}

	public boolean getIsLockCalcMethodForThisCountry() {
		return isFeatureEnabled(
				"preference_lock_calc_method_for_country",
				false);
	}

	public boolean isUseAltitude() {
		return isFeatureEnabled("preference_use_altitude",
				false);
	}

	public int getLockedCountryId() {
		// 0 when no country has been locked yet.
		int lockedCountryId = getInt("preference_locked_country_id", 0);		return lockedCountryId;
	}

	private void setLockedCountryId(int countryId) {
		putInt("preference_locked_country_id", countryId);
	}

	public TimesOptions getCalcTimesOptions() {
		return getCalcTimesOptions(getCalculationMethod_From_Pref_Screen());
	}

	public TimesOptions getCalcTimesOptions(int calcMethod) {
		// Built fresh on each call from the current preferences; nothing is cached.
		TimesOptions timesOptions = new TimesOptions();

		timesOptions.setCalcMethod(calcMethod);
		Logger.d("Settings: getCalcTimesOptions(), used calc method: "
				+ calcMethod);

		// Method ids above 100 are replaced by the current location's own method id; the given id
		// is only kept in the log.
		if (calcMethod > 100) {
			LocationInfo locationInfo = getLocationInfo();
			timesOptions.setCalcMethod(locationInfo.getCalculationMethodId());
			Logger.d("Settings: getCalcTimesOptions(), previous regular calc method: "
					+ locationInfo.getCalculationMethodId());
		}

		// These angles are 0 unless custom calculation is enabled.
		timesOptions.setCustomFajrAngle(getCustomFajrAngle_From_Pref_Screen());
		timesOptions.setCustomIshaaAngle(getCustomIshaaAngle_From_Pref_Screen());
		timesOptions.setNoRamadhanForUmmAlQura(getNoRamadhanForUmmAlQura());
		timesOptions.setUseAltitude(isUseAltitude());
		timesOptions.setAsrJuristicMethod(getAsrJuristicMethod_From_Pref_Screen());
		timesOptions.setHigherLatsMethod(getHigherLatsMethod_From_Pref_Screen());
		// Use system settings if changed for active daylight savings
		// Otherwise use user settings
		timesOptions.setDaylightSavingShiftInHours(
				getDaylightSavingShiftInHours(DLSState.Invalid));
		timesOptions.setDaylightSavingState(
				getDaylightSavingState_From_Pref_Screen());

		timesOptions.setTimeTuneMinutesOffset(getTimetuning());

		timesOptions.setLocation(getLocationInfo());

		// The system 12/24 setting is synced before the format is read, so the options carry the
		// current system choice.
		updateTimeFormatIfNeeded();
		timesOptions.setTimeFormat(getTimeFormat());

		return timesOptions;
	}

	public void setUseSystemCalendar_From_Pref_Screen(
			boolean useSystemCalendarEnabled) {
		putBoolean("preference_use_system_calendar",
				useSystemCalendarEnabled, true);
	}

	private void setRemindersToDefault() {

		// Reminder values are "<enabled>;<minutes>" pairs, all disabled by default: 5 minutes
		// before, 15 after (5 for shurooq and maghrib), 10 silent and 0 visual.
		setDefaultPreferenceString_From_Pref_Screen("preference_before_fajr_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_fajr_reminder",
				Constants.FALSE_STRING + ";15");
		setDefaultPreferenceString_From_Pref_Screen("preference_fajr_silent_period",
				Constants.FALSE_STRING + ";10");
		setDefaultPreferenceString_From_Pref_Screen("preference_fajr_visual_reminder",
				Constants.FALSE_STRING + ";0");

		setDefaultPreferenceString_From_Pref_Screen("preference_before_shurooq_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_shurooq_reminder",
				Constants.FALSE_STRING + ";5");

		setDefaultPreferenceString_From_Pref_Screen("preference_before_dhuhr_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_dhuhr_reminder",
				Constants.FALSE_STRING + ";15");
		setDefaultPreferenceString_From_Pref_Screen("preference_dhuhr_silent_period",
				Constants.FALSE_STRING + ";10");
		setDefaultPreferenceString_From_Pref_Screen("preference_dhuhr_visual_reminder",
				Constants.FALSE_STRING + ";0");

		setDefaultPreferenceString_From_Pref_Screen("preference_before_asr_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_asr_reminder",
				Constants.FALSE_STRING + ";15");
		setDefaultPreferenceString_From_Pref_Screen("preference_asr_silent_period",
				Constants.FALSE_STRING + ";10");
		setDefaultPreferenceString_From_Pref_Screen("preference_asr_visual_reminder",
				Constants.FALSE_STRING + ";0");

		setDefaultPreferenceString_From_Pref_Screen("preference_before_maghrib_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_maghrib_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_maghrib_silent_period",
				Constants.FALSE_STRING + ";10");
		setDefaultPreferenceString_From_Pref_Screen("preference_maghrib_visual_reminder",
				Constants.FALSE_STRING + ";0");

		setDefaultPreferenceString_From_Pref_Screen("preference_before_ishaa_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_ishaa_reminder",
				Constants.FALSE_STRING + ";15");
		setDefaultPreferenceString_From_Pref_Screen("preference_ishaa_silent_period",
				Constants.FALSE_STRING + ";10");
		setDefaultPreferenceString_From_Pref_Screen("preference_ishaa_visual_reminder",
				Constants.FALSE_STRING + ";0");
	}

	public void setManualTuningToDefault_From_Pref_Screen(boolean forceResetDeafultValues) {
		// Putting default values for manual tuning
		if (forceResetDeafultValues) {
			putString(
					"preference_fajr_adjustment",
					Constants.TRUE_STRING + ";0", true);
			putString(
					"preference_shurooq_adjustment",
					Constants.TRUE_STRING + ";0",
					true);
			putString(
					"preference_dhuhr_adjustment",
					Constants.TRUE_STRING + ";0",
					true);
			putString(
					"preference_asr_adjustment",
					Constants.TRUE_STRING + ";0",
					true);
			putString(
					"preference_maghrib_adjustment",
					Constants.TRUE_STRING + ";0",
					true);
			putString(
					"preference_ishaa_adjustment",
					Constants.TRUE_STRING + ";0",
					true);

			return;
		}

		// Without force, only absent tuning keys get the zero default.
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_fajr_adjustment",
				Constants.TRUE_STRING + ";0");
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_shurooq_adjustment",
				Constants.TRUE_STRING + ";0");
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_dhuhr_adjustment",
				Constants.TRUE_STRING + ";0");
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_asr_adjustment",
				Constants.TRUE_STRING + ";0");
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_maghrib_adjustment",
				Constants.TRUE_STRING + ";0");
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_ishaa_adjustment",
				Constants.TRUE_STRING + ";0");
	}

	/**
	 * Reset the calculation methods based on the lock state and country information read from the
	 * preference screen.
	 */
	private void resetCalculations() {
		// Example: lock on with locked country 5, moving to country 7 takes country 7's method and
		// locks 7; later moves within 7 keep the method the user picked.
		LocationInfo locationInfo = getLocationInfo();
		// Skip if method is locked for this country
		if (getIsLockCalcMethodForThisCountry() && (locationInfo.getCountryId() == getLockedCountryId())) {
			Logger.d("Settings: resetCalculations(), calc method ("
					+getCalculationMethod_From_Pref_Screen()
					+") is locked for country id="+getLockedCountryId());

			return;
		}

		// A real method change also resets the custom angles through
		// setCalculationMethod_From_Pref_Screen.
		setCalculationMethod_From_Pref_Screen(locationInfo.getCalculationMethodId());
		Logger.d("Settings: resetCalculations(), calc method updated (Old country:"+getLockedCountryId()
				+", New country:"+locationInfo.getCountryId());

		// The lock follows the user: the newly entered country becomes the locked one.
		if (getIsLockCalcMethodForThisCountry() &&
				(locationInfo.getCountryId() != getLockedCountryId())) {
			setLockedCountryId(locationInfo.getCountryId());
			Logger.d("Settings: resetCalculations(), locked country id changed to: "+getLockedCountryId());
		}
	}

	/**
	 * Sets whether sounds are muted.
	 *
	 * @param muteSounds true to mute sounds
	 */
	public void setMuteSounds(boolean muteSounds) {
		// Skips the write when the current RemindersMiniSettings value already matches.
		if (muteSounds == RemindersMiniSettings.getInstance(m_Context).isMuteSounds()) return;

		putBoolean("preference_audio_mute_sounds", muteSounds, true);
	}

	public boolean isFollowMe() {
		// Follow-me is treated as on when the feature key is absent.
		boolean result = isFeatureEnabled("preference_follow_me", true);
		return result;
	}

	public void saveSystemCalendarId(long calendarId) {
		putLong("preference_saved_calendar_id",
				calendarId);
	}

	public void saveFajrTimeForTestTimes(long timeValue) {
		// -2 is the cleared marker, stored and cached like any other value.
		if (timeValue == -2) {
			Logger.d("Settings: saveFajrTimeForTestTimes(), clearing saved fajr test time");
		}
		m_lSavedFajrTimeForTestTimes = timeValue;
		putLong("preference_test_times_fajr", timeValue);
	}

	public long getFajrTimeForTestTimes() {
		// Lazy load with -1 as the unloaded marker and -2 for a key never written; the log shows
		// the value divided by 1000000.
		if (m_lSavedFajrTimeForTestTimes == -1) {
			m_lSavedFajrTimeForTestTimes = getLong(
					"preference_test_times_fajr", -2);
			Logger.d("Settings: getFajrTimeForTestTimes(), retrieving from preference:="
					+ m_lSavedFajrTimeForTestTimes/1000000L);
		}

		return m_lSavedFajrTimeForTestTimes;
	}

	public void saveTimeForRemindersSetting(long timeValue) {
		m_lSavedTimeWhenRemindersWereSet = timeValue;
		putLong("preference_reminder_was_set_time", timeValue);
	}

	public long getTimeForRemindersSetting() {
		// Same lazy cache; -2 when the time was never saved.
		if (m_lSavedTimeWhenRemindersWereSet == -1) {
			m_lSavedTimeWhenRemindersWereSet = getLong(
					"preference_reminder_was_set_time", -2);
		}

		return m_lSavedTimeWhenRemindersWereSet;
	}

	public void saveSynoTroFileDownloadId(long synoTroFileDownloadId) {
		putLong("preference_audio_gallery_download_id",
				synoTroFileDownloadId);

		// An id of -1 means no download, and the saved date is left unchanged.
		if (synoTroFileDownloadId != -1) {
			Calendar today = Calendar
					.getInstance();
			Date todayDate = new Date();
			today.setTime(todayDate);
			// Truncated to local midnight so isSynoTroFileDownloadDateSame can compare by exact
			// equality.
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);

			putLong("preference_audio_gallery_download_date",
					today.getTimeInMillis());
		}
	}

	public long getSynoTroFileDownloadId() {
		return getLong("preference_audio_gallery_download_id",
				-1);
	}

	public boolean isSynoTroFileDownloadDateSame() {
		long fileDownloadDateInMillis = getLong(
				"preference_audio_gallery_download_date", -1);

		Calendar today = Calendar.getInstance();
		Date todayDate = new Date();
		today.setTime(todayDate);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		// True only when the saved date equals today's local midnight; -1, an earlier day, or a
		// midnight computed in another time zone gives false.
		boolean isSame = today.getTimeInMillis() == fileDownloadDateInMillis;
		return isSame;
	}

	public void setDateCalendarType_From_Pref_Screen(int calendarType) {
		// No write when the type is unchanged.
		if (getDateCalendarType_From_Pref_Screen() == calendarType)
			return;

		putString("preference_date",
				String.valueOf(calendarType), true);
	}

	/**
	 * Gets the selected calendar type
	 * 
	 * @return the calendar type
	 */
	public int getDateCalendarType_From_Pref_Screen() {
		// Stored as a string, with "0" when missing and 0 on a parse failure.
		String calendarType = getString("preference_date",
				String.valueOf(0), true);

		int nCalendarType = 0;
		try {
			nCalendarType = Integer.parseInt(calendarType);
		} catch (NumberFormatException ex) {
			Logger.w("Settings: getDateCalendarType(), Invalid calendar type:"
					+ calendarType);
		}
		return nCalendarType;
	}

	public long getInitTime() {
		// When the key was never written, the current time is returned without being saved, so
		// each such call gives a new value.
		long intalledTime = getLong(
				"preference_initialized_time", (new Date()).getTime());

		return intalledTime;
	}

	public void setLatestVersionCode(int versionCode) {
		putInt("pref_latest_version_code", versionCode);
	}

	public int getLatestVersionCode() {
		return getInt("pref_latest_version_code", 0);
	}

	public void setLatestVersionDays(int versionDays) {
		putInt("pref_latest_version_days", versionDays);
	}

	public int getLatestVersionDays() {
		// Defaults to today's day number when nothing is stored.
		return getInt("pref_latest_version_days",
				(int) CalendarHelper.getNowInDays());
	}

	////////////////////

	private void setDefaultPreferenceString_From_Pref_Screen(String preferenceName,
															 String defaultValue) {
		// Writes only absent keys, so existing values, even unparsable ones, are kept.
		if (!ms_sharedPreferences.contains(preferenceName)) {
			putString(preferenceName, defaultValue, true);
		}
	}

	private void setDefaultPreferenceInt_From_Pref_Screen(String preferenceName,
														  int defaultValue) {
		if (!ms_sharedPreferences.contains(preferenceName)) {
			putInt(preferenceName, defaultValue, true);
		}
	}

	/**
	 * Ordinals are stored as strings in the daylight saving preference: OFF 0, ON 1, AUTOMATIC 2;
	 * Invalid is passed to getDaylightSavingShiftInHours to mean "use the stored state".
	 */
	public enum DLSState { OFF, ON, AUTOMATIC, Invalid }

	public enum NumbersStyleState {Arabic, Hindi, System, Invalid }

    private void setCalendarSettingsToDefault_From_Pref_Screen() {
        // The Umm al-Qura calendar option defaults to on, and only when the key is absent.
        if (!ms_sharedPreferences.contains("key_pref_key_um_alqura_calc")) {
            putBoolean("key_pref_key_um_alqura_calc", true, true);
        }
    }


	/** Sets method lock value to its default */
	private void setLockCalcMethodToDefault_From_Pref_Screen() {
		// The method lock defaults to on, and only when the key is absent.
		if (getSharedPreferences().contains(
				"preference_lock_calc_method_for_country")) return;

		putBoolean("preference_lock_calc_method_for_country", true, true);
	}

	/** Sets use altitude value to its default */
	private void setUseAltitudeToDefault_From_Pref_Screen() {
		if (getSharedPreferences().contains("preference_use_altitude"
		)) return;

		putBoolean("preference_use_altitude", false, true);
	}

	/**
	 * Sets the Azan audio to default values.
	 */
	private void setAzanSoundsToDefault_From_Pref_Screen() {
		// Unified azan defaults to on when the key is absent.
		if (!ms_sharedPreferences.contains("preference_audio_unified_azan")) {
			putBoolean("preference_audio_unified_azan",
					true,
					true);
		}

		// The general azan id is the fallback that fills each per-prayer key left empty.
		String azanAudioId = getString(
				"preference_audio_azan",
				String.valueOf(Settings.default_Azan_Audio_Resource_ID), true);

		String fajrAzanAudioId = getString(
				"preference_audio_azan_fajr", "", true);

		// An empty Fajr key is filled from the general azan; a stored numeric id is checked for
		// remapping to a Fajr-specific resource.
		if (fajrAzanAudioId.isEmpty()) {
			putString("preference_audio_azan_fajr", azanAudioId, true);
		} else {
			try {
				int nFajrAzanAudioId = Integer.parseInt(fajrAzanAudioId);
				// abdul_baset maps to its Fajr variant and medina to medina_fajr; the second check
				// uses the possibly updated id, so at most one remap applies.
				if (nFajrAzanAudioId
						== R.raw.abdul_baset) {
					nFajrAzanAudioId =
							R.raw.z2_abdul_baset_fajr_sh;
					putString(
							"preference_audio_azan_fajr",
							String.valueOf(nFajrAzanAudioId),
							true);
				}
				if (nFajrAzanAudioId
						== R.raw.medina) {
					putString(
							"preference_audio_azan_fajr",
							String.valueOf(R.raw.medina_fajr),
							true);
				}
			} catch (NumberFormatException ex) {
				// A non-numeric stored id is logged and left as it is.
				Logger.d("Settings: setAzanSoundsToDefault(), old Azan not from resource(" + fajrAzanAudioId + ")");
			}
		}

		String audioId = getString(
				"preference_audio_azan_dhuhr", "", true);
		// Each prayer key is filled only when empty, so per-prayer choices survive.
		if (audioId.isEmpty()) {
			putString("preference_audio_azan_dhuhr", azanAudioId, true);
		}

		audioId = getString(
				"preference_audio_azan_asr", "", true);
		if (audioId.isEmpty()) {
			putString("preference_audio_azan_asr", azanAudioId, true);
		}

		audioId = getString(
				"preference_audio_azan_maghrib", "", true);
		if (audioId.isEmpty()) {
			putString("preference_audio_azan_maghrib", azanAudioId, true);
		}

		audioId = getString(
				"preference_audio_azan_ishaa", "", true);
		if (audioId.isEmpty()) {
			putString("preference_audio_azan_ishaa", azanAudioId, true);
		}

		// Reads the vibrate setting, the result is not used
		RemindersMiniSettings.getInstance(m_Context).isVibrateWithSound();
	}

	private void setAcceptedDelayPeriodForAzanToDefault() {
		// Defaults to enabled with 5 minutes, and only when the key is absent.
		setDefaultPreferenceString_From_Pref_Screen(
				"preference_accepted_delay_period_for_azan",
				Constants.TRUE_STRING + ";5");
	}

	public void setJumuahRemindersToDefault() {
		// Jumuah defaults, all off: a reminder 30 minutes before, 60 minutes of silence and 0
		// visual.
		setDefaultPreferenceString_From_Pref_Screen("preference_before_jumuah_reminder",
				Constants.FALSE_STRING + ";30");
		setDefaultPreferenceString_From_Pref_Screen("preference_jumuah_silent_period",
				Constants.FALSE_STRING + ";60");
		setDefaultPreferenceString_From_Pref_Screen("preference_jumuah_visual_reminder",
				Constants.FALSE_STRING + ";0");
	}

	private void setPrayerWakeupRemindersToDefault() {
		// Wakeup defaults, all off: reminders 5 before and 15 after the azan, a 5-minute snooze
		// and relative prayer index 0.
		setDefaultPreferenceString_From_Pref_Screen("preference_wakeup_reminder_enabled",
				Constants.FALSE_STRING + ";0");
		setDefaultPreferenceInt_From_Pref_Screen("preference_wakeup_relative_prayer_index",
				0);
		setDefaultPreferenceString_From_Pref_Screen("preference_before_azan_wakeup_reminder",
				Constants.FALSE_STRING + ";5");
		setDefaultPreferenceString_From_Pref_Screen("preference_after_azan_wakeup_reminder",
				Constants.FALSE_STRING + ";15");
		setDefaultPreferenceString_From_Pref_Screen("preference_snooze_period",
				Constants.FALSE_STRING + ";5");
	}

	public void setPrayerWakeupFeatureEnabled_From_Pref_Screen(int relativePrayerIndex,
															   boolean featureEnabled) {
		// The boolean becomes text through concatenation, giving "true;0" or "false;0".
		String newValue = featureEnabled + ";0";

		putString("preference_wakeup_reminder_enabled",
				newValue, true);
	}

	public void resetSnoozeMinutes() {
		// Both the before and after wakeup snoozes are reset through RemindersMiniSettings.
		m_remindersMiniSettings.resetPrayerWakeupBeforeSnooze();
		m_remindersMiniSettings.resetPrayerWakeupAfterSnooze();
	}

    public int getLastLogUploadedDays(int valueInDays) {
        // Returns the given value when nothing was stored.
        int lastLogUploadedTime =
                getInt("preference_last_log_uploaded_time", valueInDays);

        return lastLogUploadedTime;
    }

	public void setLastLogUploadedDays(int valueInDays) {
		putInt("preference_last_log_uploaded_time", valueInDays);
	}

	public int getLogUploadedCount() {
		int logUploadedCount = getInt("preference_log_uploaded_count", 0);

		return logUploadedCount;
	}

	public void setLogUploadedCount(int value) {
		putInt("preference_log_uploaded_count", value);
	}

	public String getGUID() {
		String guid;
		String guidPref = getString("preference_guid", "");
		// An empty preference means first use: a random UUID is created and saved, and later calls
		// return that same value.
		if (guidPref.length() == 0) {
			guid = UUID.randomUUID().toString();
			Logger.i("Settings: getGUID(), New GUID: " + guid);
			putString("preference_guid", guid);
		} else {
			Logger.d("Settings: getGUID(), Old GUID: " + guidPref);
			guid = guidPref;
		}

		return guid;
	}

	public String getOrSetLogTimeStamp(String logTimeStamp) {
		// A non-null argument is saved and null is returned; a null argument reads the stored
		// stamp, giving null when none exists.
		if (logTimeStamp != null) {
			putString("preference_log_time_stamp", logTimeStamp);

			return null;
		}

		String ret = getString("preference_log_time_stamp", "");
		if (ret.length() == 0) {
			ret = null;
		}

		return ret;
	}

	public void setExternalFilesDir(String cacheDirPath) {
		putString("preference_external_files_dir", cacheDirPath);
	}

	public String getExternalFilesDir() {
		// Empty string when no directory was ever saved.
		String ret = getString("preference_external_files_dir", "");

		return ret;
	}
}
