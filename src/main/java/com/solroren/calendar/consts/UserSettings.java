/*
 * Keeps one shared set of calendar display settings, backed by the preferences file named from the
 * package name plus "_preferences". The first getInstance call builds the object, reads the active
 * flags (falling back to resource defaults), and then lets initCalendarOrder pick the primary,
 * secondary and tertiary calendars. That order is pushed into MonthView's static fields, with -1
 * marking a slot whose calendar is inactive. The setXActive methods later keep those MonthView
 * slots in step with the flags. Changes made in memory reach storage only through
 * updatePreference_From_Pref_Screen or commitCalendarOrder_From_Pref_Screen.
 */
package com.solroren.calendar.consts;

import android.content.Context;
import android.content.SharedPreferences;

import com.solroren.calendar.ui.activity.MonthView;
import com.solroren.calendar.ui.widget.provider.HijriWidgetProvider;
import com.solroren.calendar.ui.widget.service.TimeChangeReceiver;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

public class UserSettings {
	// Preferences keys
	private static final String KEY_HIJRI_CORRECTION = "key_hijri_correction";
	/**
	 * The three calendar-order keys hold the type number as a string, such as "0", so readers
	 * parse them with Integer.parseInt.
	 */
	private static final String KEY_PREF_CALENDAR_PRIMARY = "key_pref_calendar_primary";
	private static final String KEY_PREF_CALENDAR_SECOND = "key_pref_calendar_second";
	private static final String KEY_PREF_CALENDAR_THIRD = "key_pref_calendar_third";
	private static final String KEY_PREF_ACTIVE_FIRST = "key_pref_active_first";
	private static final String KEY_PREF_ACTIVE_SECOND = "key_pref_active_second";
	private static final String KEY_PREF_ACTIVE_THIRD = "key_pref_active_third";
	private static final String KEY_IS_HELP_SHOWN = "key_is_help_shown";
	private static final String KEY_PREF_KEY_START_DAY_IN_WEEK = "key_pref_key_start_day_in_week";

	// For the three calendar types: (0 = GREGORIAN, 1 = HIJRI, 2 = PERSIAN)
	public static int m_nSecondaryCalType = -1;
	/**
	 * Both stay -1 until initCalendarOrder sees a primary type of 0, 1 or 2. The setXActive
	 * methods compare against them to find which MonthView slot to update.
	 */
	public static int m_nTertiaryCalType = -1;

	/**
	 * Static, and assigned while getInstance loads, before any instance exists. That is why every
	 * instance method can use it without a null check.
	 */
	private static SharedPreferences ms_SharedPreferences;

	/**
	 * Holds the context given to the first getInstance call, for the life of the singleton.
	 */
	private final Context m_Context;

	// Variables used for persistence
	private final String PREFERENCES_NAME;
	/**
	 * Read from string resources and used only as fallbacks when a stored active flag is missing.
	 */
	private boolean m_bGregorianDefaults;
	private boolean m_bHijriDefaults;
	private boolean m_bPersianDefaults;

	private boolean m_bGregorianActive;
	private boolean m_bHijriActive;
	private boolean m_bPersianActive;
	private boolean m_bHelpShown;

	/**
	 * Holds the correction as last read. commitCalendarOrder_From_Pref_Screen compares the stored
	 * value against it to decide whether the Hijri widget needs a refresh.
	 */
	private String m_sHijriDateCorrection;
	private String m_sPrimaryCalendar;
	private String m_sSecondaryCalendar;
	private String m_sTertiaryCalendar;

	private static UserSettings ms_Instance;

	/**
	 * Re-reads the stored correction, defaulting to "0", and replaces the cached copy. After this
	 * call, a stored value that has just changed no longer counts as different in
	 * commitCalendarOrder_From_Pref_Screen.
	 */
	public String getHijriDateCorrection_From_Pref_Screen() {
		return (m_sHijriDateCorrection = ms_SharedPreferences.getString(KEY_HIJRI_CORRECTION, String.valueOf(0)));
	}

	private void loadUserSetting_From_Pref_Screen(Context context) {
		ms_SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (ms_SharedPreferences != null) {
			SharedPreferences.Editor editor = ms_SharedPreferences.edit();
			editor.apply();
		}

		m_bGregorianDefaults = context.getResources().getString(R.string.firstIsSelectedDefault)
				.equals(com.solroren.prayers.util.Constants.TRUE_STRING);
		m_bHijriDefaults = context.getResources().getString(R.string.secondaryIsSelectedDefault)
				.equals(com.solroren.prayers.util.Constants.TRUE_STRING);
		m_bPersianDefaults = context.getResources().getString(R.string.thirdIsSelectedDefault)
				.equals(com.solroren.prayers.util.Constants.TRUE_STRING);

		// Stored flags win; the resource defaults apply only while a key has never been written.
		m_bGregorianActive = ms_SharedPreferences.getBoolean(KEY_PREF_ACTIVE_FIRST, m_bGregorianDefaults);
		m_bHijriActive = ms_SharedPreferences.getBoolean(KEY_PREF_ACTIVE_SECOND, m_bHijriDefaults);
		m_bPersianActive = ms_SharedPreferences.getBoolean(KEY_PREF_ACTIVE_THIRD, m_bPersianDefaults);

		// Must come after the active flags are loaded, because the secondary and tertiary setters
		// check those flags to fill MonthView.
		initCalendarOrder(null);
		m_sHijriDateCorrection = ms_SharedPreferences.getString(KEY_HIJRI_CORRECTION, String.valueOf(0));
	}

	/**
	 * A null argument reads the primary type from storage, and any other argument is parsed,
	 * throwing NumberFormatException if it is not numeric. For example, "1" gives Hijri primary,
	 * Gregorian secondary and Persian tertiary. A value outside 0..2 changes nothing.
	 */
	public void initCalendarOrder(final String sPrimaryCalendar) {
		int nType;

		if (sPrimaryCalendar == null) {
			nType = getPrimaryCalendar_From_Pref_Screen();
		}
		else {
			nType = Integer.parseInt(sPrimaryCalendar);
		}
		if (nType == 0) {
			setPrimaryCalendarType(0);
			setSecondaryCalendarType(1);
			setTertiaryCalendarType(2);

		}
		else if (nType == 1) {
			setPrimaryCalendarType(1);
			setSecondaryCalendarType(0);
			setTertiaryCalendarType(2);

		}
		else if (nType == 2) {
			setPrimaryCalendarType(2);
			setSecondaryCalendarType(1);
			setTertiaryCalendarType(0);
		}
	}

	/**
	 * Stages the three order strings and checks whether the stored correction differs from the
	 * cached one, refreshing the Hijri widget if so. Only then does it apply. This method never
	 * writes the correction itself.
	 */
	public void commitCalendarOrder_From_Pref_Screen() {
		SharedPreferences.Editor editor = ms_SharedPreferences.edit();

		editor.putString(KEY_PREF_CALENDAR_PRIMARY, m_sPrimaryCalendar);
		editor.putString(KEY_PREF_CALENDAR_SECOND, m_sSecondaryCalendar);
		editor.putString(KEY_PREF_CALENDAR_THIRD, m_sTertiaryCalendar);

		String sHijriCorrection = ms_SharedPreferences.getString(KEY_HIJRI_CORRECTION, String.valueOf(0));

		if (!sHijriCorrection.equals(m_sHijriDateCorrection)) {
			TimeChangeReceiver.updateWidget(m_Context, HijriWidgetProvider.class);
		}

		editor.apply();
	}

	private UserSettings(Context context) {
		m_Context = context;
		PREFERENCES_NAME = context.getPackageName() + "_preferences";
	}

	/**
	 * Only the first call builds and loads the object. Later calls return that same object and
	 * ignore their context.
	 */
	public static UserSettings getInstance(Context context) {

		if (ms_Instance == null) {
			ms_Instance = new UserSettings(context);
			ms_Instance.loadUserSetting_From_Pref_Screen(context);
		}
		return ms_Instance;

	}

	/**
	 * Writes every in-memory value in one apply. This is the only place the help flag reaches
	 * storage.
	 */
	public void updatePreference_From_Pref_Screen() {

		SharedPreferences.Editor editor = ms_SharedPreferences.edit();

		editor.putString(KEY_HIJRI_CORRECTION, String.valueOf(m_sHijriDateCorrection));
		editor.putString(KEY_PREF_CALENDAR_PRIMARY, m_sPrimaryCalendar);
		editor.putString(KEY_PREF_CALENDAR_SECOND, m_sSecondaryCalendar);
		editor.putString(KEY_PREF_CALENDAR_THIRD, m_sTertiaryCalendar);
		editor.putBoolean(KEY_PREF_ACTIVE_FIRST, m_bGregorianActive);
		editor.putBoolean(KEY_PREF_ACTIVE_SECOND, m_bHijriActive);
		editor.putBoolean(KEY_PREF_ACTIVE_THIRD, m_bPersianActive);
		editor.putBoolean(KEY_IS_HELP_SHOWN, m_bHelpShown);
		editor.apply();

	}

	private void setPrimaryCalendarType(int nType) {
		MonthView.g_nPrimaryCalType = nType;

		m_sPrimaryCalendar = String.valueOf(MonthView.g_nPrimaryCalType);
	}

	/**
	 * Falls back to the primaryCalendarDefault resource string. It also caches the raw string
	 * before parsing, so a non-numeric value throws.
	 */
	public int getPrimaryCalendar_From_Pref_Screen() {
		m_sPrimaryCalendar = ms_SharedPreferences.getString(KEY_PREF_CALENDAR_PRIMARY, m_Context.getResources()
				.getString(R.string.primaryCalendarDefault));
		return Integer.parseInt(m_sPrimaryCalendar);
	}

	/**
	 * Both Um Al-Qura checks read keys named by string resources and default to false.
	 */
	public boolean isUmAlQuraEnabled() {
		return ms_SharedPreferences.getBoolean(m_Context.getResources().getString(R.string.key_um_alqura_calc),
				false);
	}

	public boolean isUmAlQuraCorrectionEnabled_From_Pref_Screen() {
		return ms_SharedPreferences.getBoolean(
				m_Context.getResources().getString(R.string.key_pref_key_um_alqura_calc_with_observation), false);
	}

	/**
	 * The MonthView slot gets the type only if that calendar is active, and -1 otherwise, while
	 * m_nSecondaryCalType always records the type. For example, type 2 with Persian inactive
	 * leaves the slot at -1 and m_nSecondaryCalType at 2.
	 */
	private void setSecondaryCalendarType(int nType) {
		switch (nType) {
		case 0:
			if (m_bGregorianActive) {
				MonthView.g_nSecondaryActiveCalType = 0;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
			break;
		case 1:
			if (m_bHijriActive) {
				MonthView.g_nSecondaryActiveCalType = 1;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
			break;
		case 2:
			if (m_bPersianActive) {
				MonthView.g_nSecondaryActiveCalType = 2;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
			break;
		}
		m_nSecondaryCalType = nType;
		m_sSecondaryCalendar = String.valueOf(m_nSecondaryCalType);
	}

	/**
	 * Same rule as the secondary setter, applied to the tertiary MonthView slot.
	 */
	private void setTertiaryCalendarType(int nType) {
		switch (nType) {
		case 0:
			if (m_bGregorianActive) {
				MonthView.g_nTertiaryActiveCalType = 0;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
			break;
		case 1:
			if (m_bHijriActive) {
				MonthView.g_nTertiaryActiveCalType = 1;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
			break;
		case 2:
			if (m_bPersianActive) {
				MonthView.g_nTertiaryActiveCalType = 2;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
			break;
		}
		m_nTertiaryCalType = nType;
		m_sTertiaryCalendar = String.valueOf(m_nTertiaryCalType);
	}

	/**
	 * Updates whichever non-primary slot holds Hijri. For example, with order 0,1,2, turning Hijri
	 * off sets the secondary slot to -1. If Hijri is primary, only the flag changes.
	 */
	public void setHijriActive(boolean hijriActive) {

		this.m_bHijriActive = hijriActive;
		if (m_nSecondaryCalType == 1) {
			if (m_bHijriActive) {
				MonthView.g_nSecondaryActiveCalType = 1;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
		}
		else if (m_nTertiaryCalType == 1) {
			if (m_bHijriActive) {
				MonthView.g_nTertiaryActiveCalType = 1;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
		}
	}

	/**
	 * Same pattern for Persian (type 2).
	 */
	public void setPersianActive(boolean persianActive) {

		this.m_bPersianActive = persianActive;
		if (m_nSecondaryCalType == 2) {
			if (m_bPersianActive) {
				MonthView.g_nSecondaryActiveCalType = 2;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
		}
		else if (m_nTertiaryCalType == 2) {
			if (m_bPersianActive) {
				MonthView.g_nTertiaryActiveCalType = 2;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
		}
	}

	/**
	 * Same pattern for Gregorian (type 0).
	 */
	public void setGregorianActive(boolean gregorianActive) {
		this.m_bGregorianActive = gregorianActive;
		if (m_nSecondaryCalType == 0) {
			if (m_bGregorianActive) {
				MonthView.g_nSecondaryActiveCalType = 0;
			}
			else {
				MonthView.g_nSecondaryActiveCalType = -1;
			}
		}
		else if (m_nTertiaryCalType == 0) {
			if (m_bGregorianActive) {
				MonthView.g_nTertiaryActiveCalType = 0;
			}
			else {
				MonthView.g_nTertiaryActiveCalType = -1;
			}
		}
	}

	public boolean isGregorianActive() {
		return m_bGregorianActive;
	}

	public boolean isPersianActive() {
		return m_bPersianActive;
	}

	public boolean isHijriActive() {
		return m_bHijriActive;
	}

	/**
	 * Reads from storage each time, so it overwrites any value from setHelpShown that has not yet
	 * been written by updatePreference_From_Pref_Screen.
	 */
	public boolean isHelpShown() {
		m_bHelpShown = ms_SharedPreferences.getBoolean(KEY_IS_HELP_SHOWN, false);
		return m_bHelpShown;
	}

	/**
	 * Changes memory only; updatePreference_From_Pref_Screen must follow for the value to persist.
	 */
	public void setHelpShown(boolean bHelpShown) {
		Logger.d("UserSettings: setHelpShown(), ");
		m_bHelpShown = bHelpShown;
	}

	/**
	 * Stored as a string with default "7". A non-numeric stored value makes parseInt throw.
	 */
	public int getFirstWeekDay_From_Pref_Screen() {
		return Integer.parseInt(ms_SharedPreferences.getString(KEY_PREF_KEY_START_DAY_IN_WEEK, "7"));
	}
}
