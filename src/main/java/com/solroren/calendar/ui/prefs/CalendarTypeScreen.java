/*
 * Shows an edge-to-edge activity hosting a fragment with three checkboxes that turn the first,
 * second and third calendars on or off; it uses the same white bars, dark icons and inset padding
 * as the calendar settings screen. Each checkbox starts from UserSettings and writes its change
 * back to that shared instance at once, while onPause persists the settings with save. The
 * checkbox for the current primary calendar is disabled so it can't be turned off here. Screens
 * reporting exactly 120 dpi are locked to portrait.
 */
package com.solroren.calendar.ui.prefs;

import android.app.Activity;
import android.content.Context;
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
import androidx.preference.PreferenceFragmentCompat;

import app.calendar.UserSettings;
import com.solroren.utils.LanguageUtils;
import app.res2.StringResources;
import app.res2.XmlResources;
import app.util2.LogFileManager;

public class CalendarTypeScreen extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set before resetTitle runs, because resetTitle reads the package manager and component name
     * through it.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageUtils so this screen resolves resources against
        // the same returned context as the settings screen.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must come before super.onCreate, since window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // handle view insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        View decor = getWindow().getDecorView();
        // Keeps the existing visibility flags and adds the light-bar flags so icons stay dark on
        // the white bars.
        int options = decor.getSystemUiVisibility();
        // flag to use dark bar icons
        options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(options);
        activity = this;
        // lock low-density (ldpi) screens to portrait
        if (120 ==
                getResources().getDisplayMetrics().densityDpi) {
            // Only a density of exactly 120 dpi is locked; every other density keeps the default
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        new CalendarTypeScreen.TypeScreenFragment())
                .commit();
        // Pads the content by the system bar insets because the decor no longer fits system
        // windows; the insets are returned unconsumed.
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
     * The activity and settings fields are set in onCreatePreferences before
     * initCalendarTypeChecks, which needs settings for every checkbox.
     */
    public static class TypeScreenFragment extends PreferenceFragmentCompat {
        Activity activity;
        private UserSettings settings;

        /**
         * Lookups are nested: the second checkbox is wired only when the first exists, the third
         * only when the second exists, and the enabling by primary calendar runs only when all
         * three are found.
         */
        private void initCalendarTypeChecks() {
            addPreferencesFromResource(XmlResources.calendar_types_preference);
            CheckBoxPreference firstPref = (CheckBoxPreference) findPreference(getString(StringResources.key_pref_active_first));
            if (firstPref != null) {
                firstPref.setOrder(0);
                // The listener is attached before setChecked, which does not pass through the
                // change listener, so the initial state is not written back to settings.
                firstPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    settings.setFirstActive((Boolean) newValue);
                    return true;
                });
                firstPref.setChecked(settings.isFirstActive());

                CheckBoxPreference secondPref = (CheckBoxPreference) findPreference(getString(StringResources.key_pref_active_second));
                if (secondPref != null) {
                    secondPref.setOrder(1);
                    secondPref.setOnPreferenceChangeListener((preference, newValue) -> {
                        settings.setSecondActive((Boolean) newValue);
                        return true;
                    });
                    secondPref.setChecked(settings.isSecondActive());

                    CheckBoxPreference thirdPref = (CheckBoxPreference) findPreference(getString(StringResources.key_pref_active_third));
                    if (thirdPref != null) {
                        thirdPref.setOrder(2);
                        thirdPref.setOnPreferenceChangeListener((preference, newValue) -> {
                            settings.setThirdActive((Boolean) newValue);
                            return true;
                        });
                        thirdPref.setChecked(settings.isThirdActive());
                        // Primary calendar 0, 1 or 2 disables the matching checkbox and enables
                        // the other two; for example primary 1 leaves first and third enabled. Any
                        // other value keeps the enabled states from the XML.
                        switch (settings.getPrimaryCalendar()) {
                            case 0: { // disable first, enable second and third calendars
                                firstPref.setEnabled(false);
                                secondPref.setEnabled(true);
                                thirdPref.setEnabled(true);
                            }
                            break;
                            case 1: { // disable second, enable first and third calendars
                                secondPref.setEnabled(false);
                                firstPref.setEnabled(true);
                                thirdPref.setEnabled(true);
                                break;
                            }
                            case 2: { // disable third, enable first and second calendars
                                thirdPref.setEnabled(false);
                                firstPref.setEnabled(true);
                                secondPref.setEnabled(true);
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onPause() {
            // Listener changes stay in the shared UserSettings until this save, so they are
            // persisted whenever the screen leaves the foreground.
            settings.save();
            super.onPause();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            activity = getActivity();
            settings = UserSettings.getInstance(activity);
            initCalendarTypeChecks();
        }
    }

    /**
     * Sets the title from the manifest label; labelRes 0 keeps the current title, and a failed
     * lookup is only logged.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = activity.getPackageManager().
                    getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                activity.setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("CalendarTypeScreen: resetTitle()," +
                    "  exception:" + e.getMessage());
        }
    }
}
