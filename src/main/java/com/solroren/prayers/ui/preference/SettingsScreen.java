/*
 * Builds and runs the app's settings screen: the activity sets up white edge-to-edge system bars
 * and hosts a preference fragment that inflates the settings XML and wires each row. Each row gets
 * a fixed order number, and two shared listeners switch on that number, so the order values set in
 * setupPreferences double as row identifiers. Click-handled rows open other screens, while orders
 * 5, 7 and 8 are change-handled and update summaries, the locale or the number style. On destroy
 * the activity drops the shared banner ad from the ad manager and calls initBannerAdMobAd2.
 */
package com.solroren.prayers.ui.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.solroren.calendar.ui.activity.MonthView;
import com.solroren.prayers.PrayersApp;
import com.solroren.prayers.ui.activity.AboutScreen;
import com.solroren.prayers.ui.activity.PrayersScreen;

import app.ui.AdManager;
import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.UsageHelper;
import com.solroren.prayers.FeatureNew;
import app.res2.DrawableResources;
import app.res2.XmlResources;
import com.solroren.utils.LanguageUtils;

import java.util.Locale;

public class SettingsScreen extends AppCompatActivity {
	
	/**
	 * Fragment filling the activity's content view; all row handling lives here, and its listeners
	 * act on the hosting activity saved in onCreatePreferences.
	 */
	public static class SettingsFragment  extends PreferenceFragmentCompat {
		/**
		 * Null until onCreatePreferences runs; the listeners, the ad lookup and applyLocale all
		 * depend on it.
		 */
		Activity activity;

		/**
		 * One listener instance serves several rows; it tells them apart only by getOrder, so a
		 * row's setOrder value must match a case in its switch.
		 */
		private final PreferenceOnClickListener clickListener = new PreferenceOnClickListener();
		private final PreferenceOnChangeListener changeListener = new PreferenceOnChangeListener();

		/**
		 * Stores the locale with LanguageUtils and as the JVM default, then finishes the hosting
		 * activity and restarts it with its own intent so every string is reloaded under the new
		 * locale.
		 */
		private void applyLocale(Locale desiredLocale) {
			LanguageUtils.setCurrentLocale(desiredLocale);
			Locale.setDefault(desiredLocale);

			Intent intent = activity.getIntent();
			activity.finish();
			activity.startActivity(intent);
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Assigned before setupPreferences because that method and the listeners it installs
			// read this field.
			activity = (requireActivity());
			addPreferencesFromResource(XmlResources.settings);
			setupPreferences();
		}
		
	    /**
	     * Every lookup is null-checked, so a key absent from the settings XML is skipped instead
	     * of failing; the setOrder calls also fix the on-screen order of the rows.
	     */
	    private void setupPreferences() {
	    	/// <---------- AD PREFERENCE
	        AdPreference p_adPref = (AdPreference) getPreferenceManager().findPreference("adPref"); 
	        // The ad row stays only when the ad manager exists and already has a main banner,
	        // which is handed to the row; in every other case the row is removed so no empty slot
	        // shows.
	        if (p_adPref != null) {
	            AdManager adManager = AdManager.getInstance(activity,
                        AdManager.AdScreenType.PrayersScreen);
	            if (null != adManager) {
                    if (null != adManager.mainBannerAd) {
                        p_adPref.adView = adManager.mainBannerAd;
                    } else {
                        getPreferenceScreen().removePreference(p_adPref);
                    }
                } else {
                    getPreferenceScreen().removePreference(p_adPref);
                }
	        }
	        /// AD PREFERENCE ----------->
	    	
	    	// <---------- TIME OPTIONS PREFERENCE 
	    	Preference preference = (PreferenceScreen) findPreference("preference_times_options");
	        if (null != preference) {
	            preference.setOrder(0);
	            // This row uses its own lambda rather than clickListener, although clickListener's
	            // case 0 would open the same screen.
	            preference.setOnPreferenceClickListener(
					clicked -> {
						startActivity(new Intent(this.activity,
								TimesOptionsScreen.class));
						return true;
					});
	        }
	        // TIME OPTIONS PREFERENCE ---------->
	        
	    	// CALENDAR PREFERENCE  <--------------
	    	preference = (PreferenceScreen) findPreference("preference_calendar");
	        if (null != preference) {
	            preference.setOrder(6);
	            preference.setOnPreferenceClickListener(clickListener);
	        }
	        // CALENDAR PREFERENCE  -------------->
	        
	    	// REMINDERS PREFERENCE  <--------------
	    	preference = (PreferenceScreen) findPreference("preference_reminders");
	        if (null != preference) {
	            preference.setOrder(1);
	            preference.setOnPreferenceClickListener(clickListener);
	        }
	        // REMINDERS PREFERENCE  -------------->
	        
	        // AUDIO PREFERENCE <-----------------------------------------------------------
	    	preference = (PreferenceScreen) findPreference("preference_audio");
	        if (null != preference) {
	            preference.setOrder(2);
	            preference.setOnPreferenceClickListener(clickListener);
	        }
	        // AUDIO PREFERENCE ------------------------------------------------------------>
	        
	        // AUDIO GALLERY PREFERENCE <-----------------------------------------------------------
	    	preference = (PreferenceScreen) findPreference("preference_audio_gallery");
	        if (null != preference) {
	            preference.setOrder(3);
	            preference.setOnPreferenceClickListener(clickListener);
	        }
	        // AUDIO GALLERY PREFERENCE ------------------------------------------------------------>
	        
	        // LOCATION PREFERENCE <--------------------------------------------------------
	    	preference = (PreferenceScreen) findPreference("preference_location");
	        if (null != preference) {
	            preference.setOrder(4);
	            preference.setOnPreferenceClickListener(clickListener);
	        }	        
	        // LOCATION PREFERENCE --------------------------------------------------------->
	      
	        // ABOUT PREFERENCE 
	        if (null != (preference = (PreferenceScreen)findPreference("preference_about"))) {
	        	preference.setOrder(9);
	        	preference.setOnPreferenceClickListener(clickListener);
	        }
	        
	        // LIST PREFERENCE - DATE <---------------------------------------------------------------
	    	ListPreference listPreference = (ListPreference) findPreference("preference_date");
	        if (null != listPreference) {
	        	listPreference.setOrder(5);
	            listPreference.setOnPreferenceChangeListener(changeListener);
	            // Shows the label of the stored value as the summary; later updates come from
	            // change-listener case 5.
	            listPreference.setSummary(listPreference.getEntry());
	        }
	        // LIST PREFERENCE - DATE --------------------------------------------------------------->

	        // SWITCH PREFERENCE - FORCE ARABIC UI <---------------------------------------------
	        SwitchPreference calPreference = (SwitchPreference) findPreference("preference_force_arabic_ui");
	        if (null != calPreference) {
	            calPreference.setOrder(7);
	            calPreference.setOnPreferenceChangeListener(changeListener);
				Locale appLocale = PrayersApp.getLocale();
				// Defaults to enabled when the app locale is unknown; the switch is disabled only
				// when the app locale is already Arabic.
				boolean isChecked = true;
				if(null != appLocale) {
					isChecked = !LanguageUtils.isLocaleArabic(appLocale);
				}
	            calPreference.setEnabled(isChecked);
	        }
	        // SWITCH PREFERENCE - FORCE ARABIC UI ---------------------------------------------
	        
	        // LIST PREFERENCE - NUMBERS STYLE <-----------------------------------------------------
	        listPreference = (ListPreference) findPreference("preference_numbers_style");
	        if (null != listPreference) {
	        	listPreference.setOrder(8);
	            listPreference.setOnPreferenceChangeListener(changeListener);
	            CharSequence summary = listPreference.getEntry();
	            // Setup tests the stored value "2", while change-time case 8 tests index 2, so
	            // both show the sample digits only while value "2" is the third entry.
	            if(listPreference.getValue().equals("2")) {
	            	// Appends sample digits in the chosen numbers locale; with a locale using
	            	// Western digits this yields " 1 2 3", so a summary "Style" becomes "Style 1 2
	            	// 3".
	            	String sriLankaExtra = String.format(LanguageUtils.getLocaleForNumbers(activity)," %1$d %2$d %3$d", 1, 2, 3);
	            	summary = summary + sriLankaExtra;
	            }
	        	
	            listPreference.setSummary(summary);
	        }
	        // LIST PREFERENCE - NUMBERS STYLE ------------------------------------------------------>
	    }

		private class PreferenceOnClickListener implements Preference.OnPreferenceClickListener {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Dispatches by the order number set in setupPreferences; orders 0–4, 6 and 9 each
				// start one activity.
				switch (preference.getOrder()) {
					case 0:{
						Intent intent1 = new Intent(activity, TimesOptionsScreen.class);	
						startActivity(intent1);
						break;
					}
					case 1: {
						Intent intent1 = new Intent(activity, RemindersScreen.class);	
						startActivity(intent1);
						break;
					}
					case 2: {
						Intent intent1 = new Intent(activity, AudioScreen.class);	
						startActivity(intent1);
						break;
					}
					
					case 3: {
						Intent intent1 = new Intent(activity, SynoTroListScreen.class);	
						startActivity(intent1);
						break;
					}
	
					case 4: {
						Intent intent1 = new Intent(activity, LocationScreen.class);	
						startActivity(intent1);
						break;
					}
	
					case 6: {
						Intent intent1 = new Intent(activity, MonthView.class);
						// MonthView is opened with the MAIN action and LAUNCHER category, the same
						// form as an app launcher entry.
						intent1.setAction(Intent.ACTION_MAIN);
						intent1.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(intent1);
						break;
					}
	
					case 9: {
						Intent intent1 = new Intent(activity, AboutScreen.class);	
						startActivity(intent1);
						break;
					}
	
					// Orders 5, 7, 8 and any others are not click-handled; returning false leaves
					// default handling to the preference.
					default:
						return false;
				}				
				return true;
			}
		}

		private class PreferenceOnChangeListener implements Preference.OnPreferenceChangeListener {			
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the new value be saved; false, used for unknown orders,
				// rejects it.
				switch (preference.getOrder()) {
					case 5: { // date type
						ListPreference listPreference = (ListPreference) preference;
			            // The summary is set from the entry matching the new value, since the
			            // row's own summary would otherwise still show the previous choice.
			            int valueIndex = listPreference.findIndexOfValue((String)newValue);
			            String entry = (String) listPreference.getEntries()[valueIndex];
			            preference.setSummary(entry);
			            
			            int selectedDateCalType = 0;
			            
			            try {
			            	// A non-numeric value breaks out of the switch before the usage
			            	// report, yet the method still returns true, so the value is saved.
			            	selectedDateCalType = Integer.parseInt((String) newValue);
			            } catch(NumberFormatException nfe) {
			            	break;
			            }
			            UsageHelper.reportUsageText(
			            		FeatureNew.DATE_TYPE.mId, selectedDateCalType + "", activity);
			                    
					} break;
					case 7: { // force arabic ui
                        Locale appLocale;
						// The flag reported is true only when the new value equals
						// AppConfig.ENABLED_VALUE.
						UsageHelper.reportUsageFlag(
								FeatureNew.GENERAL_FORCE_ARABIC_SCREENS.mId, 
	                    		newValue.toString().equals(AppConfig.ENABLED_VALUE),
	                    		activity);
	                    // Turning the switch off falls back to the device system locale; turning
	                    // it on uses the locale the user picked in the app.
	                    if(!newValue.toString().equals(AppConfig.ENABLED_VALUE)) {
	                        appLocale = Resources.getSystem().getConfiguration().locale;
	                    } else {
	                        appLocale = LanguageUtils.getUserSelectedLocale(activity);
	                    }
	                    // applyLocale restarts the activity; PrayersApp.refresh then runs with the
	                    // same activity reference.
	                    applyLocale(appLocale);
	                    PrayersApp.refresh(activity);
						break;
					}
					
					case 8: {
                        ListPreference s_numStyle = (ListPreference) preference;
                        int cn_valueIndex = s_numStyle.findIndexOfValue((String)newValue);
                        
                        String cn_entry = null;
                        cn_entry = (String) s_numStyle.getEntries()[cn_valueIndex];

                        // Same sample-digit suffix as in setupPreferences, so the summary looks
                        // alike before and after a change.
                        if (cn_valueIndex == 2) {
                        	String sriLankaExtra = String.format(LanguageUtils.getLocaleForNumbers(activity)," %1$d %2$d %3$d", 1, 2, 3);
                        	cn_entry += sriLankaExtra;
                        }
                        preference.setSummary(cn_entry);
                        PrayersApp.refresh(activity);
						break;
					}
					default: return false;
				}
				return true;
			}
		}
	}

	/**
	 * Set to this in onCreate; used by resetTitle and onDestroy.
	 */
	private Activity activity;

	/**
	 * Reads this activity's label resource from its manifest entry; a labelRes of 0 means no
	 * resource label, so the title is left unchanged.
	 */
	private void resetTitle() { 
		try {
			int titleId = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 
                    PackageManager.GET_META_DATA).labelRes;
            if (titleId != 0) {
            	activity.setTitle(titleId);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	// A lookup failure is only logged; the activity keeps whatever title it has.
        	LogFileManager.logError("SettingsScreen: resetTitle(), " +
					" exception:" + e.getMessage());
        }
    }
	
	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with the app's locale before any resources are loaded, so the
		// screen inflates in the chosen language.
		super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(base));
		LogFileManager.logDebug("SettingsScreen: attachBaseContext()");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Sets PrayersScreen's static sdkInitialized flag to true each time the user backs out of
        // settings.
        PrayersScreen.sdkInitialized = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, hence before
		// super.onCreate and the fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Content now draws behind the status and navigation bars; the insets listener below pads
		// it back into view.
		WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
		getWindow().setStatusBarColor(Color.WHITE);
		getWindow().setNavigationBarColor(Color.WHITE);

		// The existing flags are OR-ed with the light-bar flags rather than replaced, so other
		// visibility flags stay set.
		int flags = getWindow().getDecorView().getSystemUiVisibility();
		// Dark system bar icons on the white bars.
		flags |=  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		getWindow().getDecorView().setSystemUiVisibility(flags);

		activity = this;
		int displaydensity = getResources().getDisplayMetrics().densityDpi;
		// 120 dpi is the low-density bucket.
		if(120 == displaydensity) {
			// Keep low-density screens in portrait
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Create a new Fragment to be placed in the activity layout
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment())
				.commit();
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(
				android.R.id.content),
				(view, windowInsets) -> {
					// systemBars covers both status and navigation bars; for example a 24 px
					// status bar and 48 px navigation bar give top padding 24 and bottom padding
					// 48.
					Insets insets = (windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()));
					// Apply the insets paddings to the view.
					view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					// The insets are returned unconsumed so child views still receive them.
					return windowInsets;
				}
		);
		// This is the framework action bar, not the AppCompat one, and may be null; the check
		// skips styling when there is none.
		final ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
        	actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableResources.header));
        }
        resetTitle();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // The banner may have been attached to the ad row by setupPreferences; it is cleared here
        // and initBannerAdMobAd2 is called on the manager.
        AdManager adManager = AdManager.getInstance(activity,
                AdManager.AdScreenType.PrayersScreen);
        if (null != adManager) {
            if (null != adManager.mainBannerAd) {
                adManager.mainBannerAd = null;
                adManager.initBannerAdMobAd2();
            }
        }
    }
}
