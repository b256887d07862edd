/*
 * Shows the calendar settings as an edge-to-edge activity that hosts a preference fragment, with
 * white system bars, dark bar icons and padding taken from the system bar insets. The fragment
 * loads the settings XML, drops the banner ad row when no banner is ready, and wires change
 * listeners. These listeners update summaries, write through UserSettings and report each choice
 * through UsageHelper. The calendar type and Umm Alqura checkboxes share state: updateHijriState
 * recomputes hijriAllowed, and updateUmAlquraPrefs then enables either the Hijri correction list
 * or the observation checkbox. One item opens CalendarTypeScreen for choosing the active
 * calendars.
 */
package com.solroren.calendar.ui.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.solroren.prayers.ui.preference.AdPreference;

import java.util.Calendar;

import app.ui.AdManager;
import app.calendar.DateFormatter;
import app.calendar.UserSettings;
import app.hijri.HijriDateLabels;
import com.solroren.utils.LanguageUtils;
import app.res2.ArrayResources;
import app.res2.StringResources;
import app.res2.XmlResources;
import com.solroren.prayers.FeatureNew;
import app.util2.LogFileManager;
import app.util2.UsageHelper;

public class CalendarPreferences extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set to this in onCreate before resetTitle runs, because resetTitle reads the package manager
     * and component name through it.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageUtils before anything else uses it, so resources
        // and strings resolve against the returned context.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Requested before super.onCreate because window features must be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // handle view insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        View decor = getWindow().getDecorView();
        // Starts from the current flags and ORs in the light-bar flags so other visibility flags
        // are kept; dark icons are needed to stay visible on the white bars set above.
        int options = decor.getSystemUiVisibility();
        // flag to use dark bar icons
        options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(options);
        activity = this;
        // Replaces the content view with the fragment, which takes its activity and settings in
        // onCreatePreferences.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        new CalendarPreferences.PreferencesFragment())
                .commit();
        // The decor no longer fits system windows, so the content is padded by the system bar
        // insets to keep preferences from sitting under the status or navigation bar; the insets
        // are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener
                (findViewById(android.R.id.content),
                        (v, insets) -> {
                            Insets system = insets.getInsets
                                    (WindowInsetsCompat.Type.systemBars());

                            v.setPadding(system.left, system.top,
                                    system.right, system.bottom);
                            return insets;
                        });
        resetTitle(); // reapply the activity label as title
    }

    /**
     * The activity and settings fields are set in onCreatePreferences, and they must be set before
     * initPreferences, which uses both.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        Activity activity;
        private UserSettings settings;
        private ListPreference calendarTypePref;
        private ListPreference hijriCorrectionPref;
        private ListPreference startDayPref;
        private CheckBoxPreference umAlquraCalcPref;
        private CheckBoxPreference alquraObservationPref;
        /**
         * True when the primary calendar is type 1 or the second calendar is active; recomputed by
         * updateHijriState.
         */
        private boolean hijriAllowed;
        /**
         * Mirror the two Umm Alqura checkboxes; umAlquraChecked drives updateUmAlquraPrefs, while
         * observationChecked is only stored and reported.
         */
        private boolean umAlquraChecked;
        private boolean observationChecked;

        /**
         * When Hijri isn't allowed or Umm Alqura calculation is checked, the correction list is
         * disabled and observation enabled; otherwise the correction list is enabled with its
         * entries refilled from HijriDateLabels, and observation is disabled.
         */
        private void updateUmAlquraPrefs() {
            if (!hijriAllowed || umAlquraChecked == true) {
                hijriCorrectionPref.setEnabled(false);
                alquraObservationPref.setEnabled(true);
                return;
            }
            hijriCorrectionPref.setEnabled(true);
            HijriDateLabels hijriDateLabels = new HijriDateLabels(activity);
            hijriCorrectionPref.setEntries(hijriDateLabels.getLabels());
            hijriCorrectionPref.setEntryValues(hijriDateLabels.getValues());
            alquraObservationPref.setEnabled(false);
        }

        private void savePrimaryCalendar(Preference preference) {
            int value;
            // Reads the value already on the list; the change listener calls setValue first
            // because it runs before the preference stores the new value. Non-numeric text returns
            // without reporting, and parsing normalizes the text, so "01" is reported as "1".
            String summary = ((ListPreference) preference).getValue();
            try {
                value = Integer.parseInt(summary);
            } catch (NumberFormatException e) {
                return;
            }
            UsageHelper.reportUsageText(FeatureNew.PRIMARY_CALENDAR.mId,
                    String.valueOf(value),
                    activity);
        }

        private void saveFirstDayOfWeek(Preference preference) {
            int value;
            // Same pattern as savePrimaryCalendar; the value is a Calendar day constant such as 7
            // for Saturday, and non-numeric text is not reported.
            String summary = ((ListPreference) preference).getValue();
            try {
                value = Integer.parseInt(summary);
            } catch (NumberFormatException e) {
                return;
            }
            UsageHelper.reportUsageText(FeatureNew.FIRST_DAY_OF_WEEK.mId,
                    String.valueOf(value),
                    activity);
        }

        private void initPreferences() {
            addPreferencesFromResource(XmlResources.calendar_settings);
            // load ad
            AdPreference adPref;
            // When the AdManager has no main banner, the ad row is removed so the screen shows no
            // empty slot.
            adPref = (AdPreference) getPreferenceManager().findPreference("adPref");
            if (adPref != null) {
                AdManager adManager =
                        AdManager.getInstance(activity, AdManager.AdScreenType.CalendarScreen);
                if (adManager == null || adManager.mainBannerAd == null) {
                    getPreferenceScreen().removePreference(adPref); // remove banner ad
                }
            }
            calendarTypePref = (ListPreference) findPreference(getString(StringResources.key_calendar_type));
            if (calendarTypePref != null) {
                // The stored primary calendar serves as both the list index and the index into
                // calendar_type, so entries must follow calendar type order; for example 1 selects
                // the second entry and its name.
                calendarTypePref.setValueIndex(settings.getPrimaryCalendar());
                calendarTypePref.setSummary(getResources().getStringArray(
                        ArrayResources.calendar_type)[settings.getPrimaryCalendar()]);
                // This listener uses umAlquraCalcPref and alquraObservationPref, which are
                // assigned further down; it only runs on a later user change, after
                // initPreferences has finished.
                calendarTypePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    settings.applyCalendarType((String) newValue);
                    // Uses the new value rather than the stored one; for example "1" makes
                    // hijriAllowed true before the Umm Alqura controls are updated to match.
                    updateHijriState((String) newValue);
                    umAlquraCalcPref.setEnabled(hijriAllowed);
                    updateUmAlquraPrefs(); // update Umm Alqura preferences state
                    // The new value is parsed as an index into calendar_type, so entry values must
                    // be "0", "1" and so on, in the same order as that array.
                    calendarTypePref.setSummary(getResources().getStringArray(
                            ArrayResources.calendar_type)[Integer.parseInt((String) newValue)]);
                    // save primary calendar to analytics
                    calendarTypePref.setValue((String) newValue);
                    savePrimaryCalendar(preference);
                    return true;
                });
            }

            hijriCorrectionPref =
                    (ListPreference) findPreference(getString(StringResources.key_hijri_correction));
            if (hijriCorrectionPref != null) {
                // A non-numeric correction is reported as -1; returning true lets the preference
                // store the new value either way.
                hijriCorrectionPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    int value;
                    try {
                        value = Integer.parseInt((String) newValue);
                    } catch (NumberFormatException e) {
                        value = -1;
                    }
                    UsageHelper.reportUsageText(FeatureNew.HIJRI_CORRECTION.mId,
                            String.valueOf(value),
                            activity);
                    return true;
                });
            }

            startDayPref =
                    (ListPreference) findPreference(getString(StringResources.key_start_day_in_week));
            if (startDayPref != null) {
                startDayPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The name array starts at Sunday, so a Calendar day constant maps to index
                    // value - 1: Saturday (7) gives daysOfWeekStrings[6]. Only the upper bound is
                    // checked, and a value above the array length sets no summary and is not
                    // reported.
                    String[] daysOfWeekStrings = DateFormatter.getDayOfWeekNames(activity, DateFormatter.DateStyle.LONG);
                    try {
                        int value = Integer.parseInt((String) newValue);
                        if (daysOfWeekStrings != null && value <= daysOfWeekStrings.length) {
                            startDayPref.setSummary(daysOfWeekStrings[value - 1]);
                            startDayPref.setValue((String) newValue);
                            saveFirstDayOfWeek(preference);
                        }
                    } catch (NumberFormatException e) {
                        LogFileManager.logError("CalendarPreferences: init()," +
                                "  exception:" + e.getMessage());
                    }
                    return true;
                });
            }

            // Umm Alqura calendar adjustment preferences
            alquraObservationPref =
                    (CheckBoxPreference) findPreference(getString(StringResources.
                            key_pref_key_um_alqura_calc_with_observation));
            if (alquraObservationPref != null) {
                alquraObservationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    // Only mirrored and reported here; the checkbox itself stores the value after
                    // the listener returns true.
                    observationChecked = (Boolean) newValue;
                    UsageHelper.reportUsageFlag(FeatureNew.UMM_ALQURA_CALENDAR_CORRECTION.mId, observationChecked,
                            activity);
                    return true;
                });
            }

            // Umm AL Qura calculation preference
            umAlquraCalcPref =
                    (CheckBoxPreference) findPreference(getString(StringResources.key_um_alqura_calc));
            if (umAlquraCalcPref != null) {
                umAlquraCalcPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    umAlquraChecked = (Boolean) newValue;
                    // Passing null makes updateHijriState use the stored primary calendar.
                    updateHijriState(null);
                    updateUmAlquraPrefs();
                    UsageHelper.reportUsageFlag(FeatureNew.UMM_ALQURA_CALENDAR.mId, umAlquraChecked,
                            activity);
                    return true;
                });
                // fetch setting for Umm AL Qura checkbox
                updateHijriState(null);
                umAlquraCalcPref.setEnabled(hijriAllowed);
                umAlquraChecked = umAlquraCalcPref.isChecked();
                observationChecked = alquraObservationPref.isChecked();
                updateUmAlquraPrefs();
            }

            PreferenceScreen screenPref =
                    (PreferenceScreen) findPreference(getString(StringResources.key_second_calendar));
            if (screenPref != null) {
                screenPref.setOnPreferenceClickListener((Preference preference) -> {
                    // Opens the active calendar chooser; that screen saves its changes when it
                    // pauses.
                    startActivity(new Intent(activity, CalendarTypeScreen.class));
                    return true;
                });
                String[] daysOfWeekStrings = DateFormatter.getDayOfWeekNames(activity, DateFormatter.DateStyle.LONG);
                // The start-day entries, values and summary are set only inside this block, so
                // they need the second-calendar item and at least seven day names. The values are
                // the Calendar constants 7, 1 and 2, which match the label indexes 6, 0 and 1.
                if (daysOfWeekStrings != null && daysOfWeekStrings.length >= 7) {
                    // offer Saturday, Sunday and Monday as first day of week
                    startDayPref.setEntries(new String[]{daysOfWeekStrings[6], daysOfWeekStrings[0], daysOfWeekStrings[1]});
                    startDayPref.setEntryValues(new String[]{String.valueOf(Calendar.SATURDAY),
                            String.valueOf(Calendar.SUNDAY), String.valueOf(Calendar.MONDAY)});
                    startDayPref.setSummary(daysOfWeekStrings[settings.getStartDayOfWeek() - 1]);
                }
            }
        }

        /**
         * Falls back to the stored primary calendar when given null; unparseable text leaves
         * calType at -1, so only the second-calendar flag decides. For example "0" gives
         * hijriAllowed = isSecondActive().
         */
        private void updateHijriState(String calendarType) {
            int calType = -1;
            if (calendarType == null) {
                calType = settings.getPrimaryCalendar();
            } else {
                try {
                    calType = Integer.parseInt(calendarType);
                } catch (NumberFormatException ignored) {
                }
            }
            hijriAllowed = (calType == 1) || settings.isSecondActive();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // On every resume an existing banner is dropped and rebuilt through initBannerAd2;
            // when there is no banner yet, none is built here.
            AdManager adManager =
                    AdManager.getInstance(activity, AdManager.AdScreenType.CalendarScreen);
            if (adManager != null && adManager.mainBannerAd != null) {
                adManager.mainBannerAd = null; // clear banner ad, make a new one
                adManager.initBannerAd2();
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            activity = getActivity();
            settings = UserSettings.getInstance(activity);
            initPreferences();
        }
    }

    /**
     * Sets the title from the activity's manifest label; labelRes 0 means no label resource, so
     * the current title stays. A lookup failure is only logged.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = activity.getPackageManager().
                    getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                activity.setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("CalendarPreferences: resetTitle()," +
                    "  exception:" + e.getMessage());
        }
    }
}
