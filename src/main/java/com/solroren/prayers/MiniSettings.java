/*
 * Gives out one shared settings object, created lazily on the first getInstance call, and reads
 * fixed preference keys through getInt, getLong, getString and isFeatureEnabled, turning stored
 * values into typed results with defaults. When getInstance gets a non-null context, it logs if
 * the stored context's locale differs from it. With fix set, it then replaces the stored context
 * with one set to the language the user selected.
 */
package com.solroren.prayers;

import android.content.Context;

import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.util.Locale;

public class MiniSettings extends SettingsBase {

	/**
	 * Created once by init; its m_Context can still be swapped on later getInstance calls.
	 */
	static MiniSettings ms_Instance = null;
	
	MiniSettings(Context context) {
		super(context);
	}

	public static MiniSettings getInstance(Context context) {
		// The caller trace only goes into log lines, to show who asked for the instance.
		String caller = "";		
        if ("beta".equalsIgnoreCase("beta")){
           caller = LanguageUtils.getCallerMethodsTrace("MiniSettings");
        }
        // This form passes fix as true, so each call points the shared instance at the given
        // context.
        return getInstance(context, caller, /*fix*/true);
	}
	
	public static MiniSettings getInstance(Context context, String caller, boolean fix) {
		
		if (context == null){
			Logger.e("MiniSettings: getInstance(), context is null!! Caller:" + caller);
		}
		// The first call builds the instance with whatever context it was given.
		if (ms_Instance == null) {
			init(context);
		}
		else if (context != null){
			if ("beta".equalsIgnoreCase("beta")){
				Locale localeContext = LanguageUtils.getLocaleOfContext(context);
				Locale localeInstance = LanguageUtils.getLocaleOfContext(
						ms_Instance.m_Context);
				if (!localeInstance.equals(localeContext)) {				
					Logger.d("MiniSettings: getInstance(), " + 
							String.format("Fix: %b, From: %s, context language(old,new): %s,%s",
	  					fix, caller, localeInstance, localeContext));
				}
			}
		}

		/*
		 * Keep the static instance's context in the language the user selected.
		 */
		if (context != null && fix){
			Locale locale = LanguageUtils.getUserSelectedLocale(context);
			Locale contLocale = LanguageUtils.getLocaleOfContext(context);
			
			Context contextNew = context;
			// Only the language part is compared, so a context with a different country but the
			// same language is kept as is.
			if (!locale.getLanguage().equals(contLocale.getLanguage())){
				contextNew = LanguageUtils.setContextLocale(context, locale);	
			}
			
			// This changes the context for every holder of the shared instance, not only this
			// caller.
			ms_Instance.m_Context = contextNew;
		}
		
		return ms_Instance;
	}

	/**
	 * Initializes settings repository
	 */
	private static void init(Context context) {
        Logger.v("MiniSettings: init(),");
		if (ms_Instance != null) {

			Logger.d("MiniSettings: init(), already initialized.");
			return;
		}

		ms_Instance = new MiniSettings(context);
	}
		
	public Settings.NumbersStyleState getNumbersStyle_From_Pref_Screen(){
		
		String key = "preference_numbers_style";
		boolean defStyleArabic = isUseArabicNumbersOld();
		int defStyle = Settings.NumbersStyleState.System.ordinal();		 
		if (defStyleArabic) {
			defStyle = Settings.NumbersStyleState.Arabic.ordinal();
		}
		// The preference holds the enum ordinal as a string. The default comes from the older
		// Arabic-numbers flag: with that flag true and nothing stored, the result is
		// NumbersStyleState.Arabic.
		String sStyle = getString(key, String.valueOf(defStyle),/*fromPreferencesActivity*/true);
		try {
			return Settings.NumbersStyleState.values()[Integer.parseInt(sStyle)];
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
			Logger.w("Settings: getNumbersStyle(), Invalid numbers style option value:" + sStyle);
			return Settings.NumbersStyleState.values()[defStyle];
		}
	}
	public boolean isUseArabicNumbersOld() {
		return isFeatureEnabled("preference_use_arabic_numbers", /*defaultValue*/false);
	}	

	/**
	 * Returns the user selected time <b>format</b> without leading zero.
	 */
	public int getTimeFormatNoLeadingZero(){

		int timeFormat = getInt("preference_time_format", 50);
		// Map the stored format codes to their no-leading-zero variants
		switch (timeFormat){
		case 50:
			timeFormat = 54; 
			break;
		case 48:
			timeFormat = 55;
			break;
		}
		return timeFormat;		
	}
	
	public boolean isRemindersEnabled(){		
		final String KEY = "preference_enable_reminders";	
		
		return isFeatureEnabled(KEY, /*defaultValue*/true);
	}
		
	public long getRemindersNextEventToServeTime(){

		// Returns -2 when no serve time has been stored.
		long serveTime = 
			getLong("preference_saved_prayer_next_event_to_serve_time", 			
			-2L);
		
		return serveTime;
		
	}
	
	public int getNextReminderPrayerId(){
		final String METHOD = "getCurrentPrayerId()"; 
		
		/*
		 * The key specifies an ID value of prayer
		 */
	   int defaultValue = -2;
	   // Returns -2, the same default as the other saved-reminder getters, when no prayer ID has
	   // been stored.
	   int id = getInt("preference_saved_prayer_id", defaultValue);
	   Logger.d("MiniSettings: " + METHOD + ", retrieving from preference:" + id);
	   return id;
	}	
	
	public long getRemindersStartTime(){
		final String METHOD = "getCurrentPrayerStartTime()"; 
		
		/*
		 * The key defines  start time of the current prayer
		 */
	   long defaultValue = -2L;
	   long time = getLong("preference_saved_prayer_start_time", defaultValue);
	   Logger.d("MiniSettings: " + METHOD + ", retrieving from preference:" + time);
	   return time;
	}	
	
	public boolean isForcedArabicUI(){
		return isFeatureEnabled("preference_force_arabic_ui",/*defaultValue*/false);
	}
}
