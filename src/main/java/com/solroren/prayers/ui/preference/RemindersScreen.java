/*
 * Shows the reminder settings screen: switches for prayer-time notifications and reminders, and
 * scrubbers for wake-up, jumuah and each of six prayer times. It also offers the notification
 * period, calendar use and accepted azan delay. The activity sets up the same edge-to-edge white
 * window as the tuning screen and hosts RemindersPreferenceFragment. The fragment inflates the
 * XML, gives each preference a fixed order, writes summaries from "state;value" strings stored in
 * Settings2, and then enables or disables scrubbers. The two check boxes share one change listener
 * that branches on order, so orders 0 and 1 set in bindPreferences must stay matched to its cases.
 * Turning reminders on or off saves the flag and reschedules through ReminderManager.
 */
package com.solroren.prayers.ui.preference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.prayers.calc.PrayerTimes;
import java.util.Objects;
import com.solroren.utils.LanguageUtils;
import app.reminder.ReminderManager;
import app.res2.DrawableResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.res2.XmlResources;
import app.settings.Settings2;
import app.settings.Protection;
import app.settings.RemindersMiniSettings;
import app.settings.SettingsBase;
import app.ui.ScrubberPrefsFragment;
import app.ui.WakeupScrubberPrefsFragment;
import app.util2.AppConfig;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;
import app.util2.NotificationHelper;

import com.solroren.prayers.ui.view.ScrubberDialogPreference;

import java.util.Date;

public class RemindersScreen  extends AppCompatActivity {

    /**
     * Assigned in onCreate before resetTitle, which reads it.
     */
    private Activity hostActivity = null;

    /**
     * Applies the label resource from this activity's manifest entry as the title. The current
     * title is kept when the label is 0, and a failed lookup is only logged.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = hostActivity.getPackageManager().getActivityInfo(hostActivity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes == 0) return;
            hostActivity.setTitle(info.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("RemindersScreen: resetTitle(),  exception:" +  e.getMessage());
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Attaches the context returned by LanguageUtils instead of the raw base, so this screen's
        // resources resolve through it.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(base));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is added, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Content is drawn behind the system bars; the insets listener below pads it back out.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        // light status and navigation bars
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // Only low-density displays are locked to portrait.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final android.app.ActionBar bar = getActionBar();
        if (bar != null)
            bar.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableResources.header));

        hostActivity = this;
        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RemindersPreferenceFragment())
                .commit();

        // Pads the content view by the system bar insets on each dispatch, e.g. a 48px navigation
        // bar becomes 48px of bottom padding. The insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets mainPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(mainPadding.left, mainPadding.top, mainPadding.right, mainPadding.bottom);

            return insets;
        });

        resetTitle();
    }



    /**
     * The scrubber fields are set in bindPreferences and later used by updateScrubbers and
     * onDisplayPreferenceDialog. onDisplayPreferenceDialog compares against the wake-up field to
     * choose its special dialog.
     */
    public static class RemindersPreferenceFragment extends PreferenceFragmentCompat {

        Activity activity;
        private ScrubberDialogPreference wakeupReminderPreference;
        private ScrubberDialogPreference jumuahReminderPreference;

        private ScrubberDialogPreference fajrTimePreference;
        private ScrubberDialogPreference shurooqTimePreference;
        private ScrubberDialogPreference dhuhrTimePreference;
        private ScrubberDialogPreference asrTimePreference;
        private ScrubberDialogPreference maghribTimePreference;
        private ScrubberDialogPreference ishaaTimePreference;



        // the stored value has the form "state;value"
        private int getScrubberValue(int resourceId){
            // Parses the number after the first ';'. "true;20" gives 20. "true;7.5" fails the
            // integer parse, is read as a float, truncated to 7 and logged because of the
            // fraction. "true;abc" is logged and gives 0, and so does a string without ';'.
            String valueString = Settings2.getInstance(activity).getStringById(resourceId, "", true);
            String[] values = valueString.split(";");
            if (values.length > 1) {
                String string = values[1];
                try {
                    return Integer.parseInt(string);
                } catch (NumberFormatException ignored) {
                    try {
                        float value = Float.parseFloat(string);
                        int intValue = (int) value;
                        if (value != intValue) {
                            LogFileManager.logErrorFrom(this, "int value had fraction for: " + valueString);
                        }
                        return intValue;
                    } catch (NumberFormatException e) {
                        LogFileManager.logError("RemindersScreen: getScrubberValue(), Invalid int value for: " + valueString);
                        return 0;
                    }

                }
            } else {
                LogFileManager.logError("RemindersScreen: getScrubberValue(), Invalid string for: " + valueString);
            }
            return 0;

        }

        /**
         * Uses the plural string when LanguageUtils reports a plural or dual form and the singular
         * one otherwise, then formats the number into it. Unlike the tuning screen, the result is
         * not passed through fixNumbersToArOrHindi.
         */
        private String getAdjustmentSummary(int value) {
            int id = StringResources.summary_minute;
            if (LanguageUtils.doUsePluralFormat(activity, value)) {
                id = StringResources.summary_minutes;
            } else if (LanguageUtils.doUseDualFormat(activity, value)) {
                id = StringResources.summary_minutes;
            }
            return activity.getResources().getString(id, String.valueOf(value));
        }

        private void bindPreferences() {
            // Inflation comes first. findPreference returns null for keys missing from the XML,
            // hence each null check.
            addPreferencesFromResource(XmlResources.reminders_preference);

            CheckBoxPreference mainSwitch = findPreference("preference_enable_prayer_time_notification");
            if (mainSwitch != null) {
                // Orders 0 and 1 identify these two switches inside reminderChangeListener, so
                // renumbering them changes what a toggle does.
                mainSwitch.setOrder(0);
                mainSwitch.setOnPreferenceChangeListener(reminderChangeListener);
            }

            mainSwitch = findPreference("preference_enable_reminders");
            if (mainSwitch != null) {
                mainSwitch.setOrder(1);
                mainSwitch.setOnPreferenceChangeListener(reminderChangeListener);
            }

            CheckBoxPreference disableAzanVisualReminder = findPreference("preference_disable_azan_visual_reminder");
            if (disableAzanVisualReminder != null)
                disableAzanVisualReminder.setOrder(10);


            // The notification period summary shows the stored number whatever its state part
            // says.
            String summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_notification_period));
            ScrubberDialogPreference notificationPeriod = findPreference("preference_notification_period");
            if (notificationPeriod != null) {
                notificationPeriod.setSummary(summary);
                notificationPeriod.setOrder(11);
            }

            CheckBoxPreference useCalendarPreference = findPreference("preference_use_system_calendar");
            if (useCalendarPreference != null) {
                useCalendarPreference.setOrder(12);
            }


            int azanDelayPeriod = getScrubberValue(StringResources.preference_accepted_delay_period_for_azan);
            int uiAzanDelayPeriod = 0;
            // The azan delay summary shows the stored minutes only while the state part is true:
            // "true;10" shows 10 and "false;10" shows 0.
            boolean enabled = getScrubberState(StringResources.preference_accepted_delay_period_for_azan);
            if (enabled) {
                uiAzanDelayPeriod = azanDelayPeriod;
            }
            summary = getAdjustmentSummary(uiAzanDelayPeriod);
            ScrubberDialogPreference delayAzanPlayPeriodPreference = findPreference("preference_accepted_delay_period_for_azan");
            if (delayAzanPlayPeriodPreference != null) {
                delayAzanPlayPeriodPreference.setSummary(summary);
                delayAzanPlayPeriodPreference.setOrder(13);
            }

            // The scrubbers take orders 2 to 9, which places them between the two switches and the
            // options at 10 to 13.
            wakeupReminderPreference = findPreference("preference_wakeup_reminder");
            if (wakeupReminderPreference != null) {
                wakeupReminderPreference.setOrder(2);
            }

            jumuahReminderPreference = findPreference("preference_jumuah_reminder");
            if (jumuahReminderPreference != null) {
                jumuahReminderPreference.setOrder(3);
            }

            fajrTimePreference = findPreference("preference_fajr_time");
            if (fajrTimePreference != null) {
                fajrTimePreference.setOrder(4);
            }

            shurooqTimePreference = findPreference("preference_shurooq_time");
            if (shurooqTimePreference != null) {
                shurooqTimePreference.setOrder(5);
            }

            dhuhrTimePreference = findPreference("preference_dhuhr_time");
            if (dhuhrTimePreference != null) {
                dhuhrTimePreference.setOrder(6);
            }

            asrTimePreference = findPreference("preference_asr_time");
            if (asrTimePreference != null) {
                asrTimePreference.setOrder(7);
            }

            maghribTimePreference = findPreference("preference_maghrib_time");
            if (maghribTimePreference != null) {
                maghribTimePreference.setOrder(8);
            }

            ishaaTimePreference = findPreference("preference_ishaa_time");
            if (ishaaTimePreference != null) {
                ishaaTimePreference.setOrder(9);
            }

        }

        /**
         * Returns the boolean before the first ';', and anything other than a case-insensitive
         * "true" yields false. A string made only of separators, such as ";", splits into no
         * elements and also yields false.
         */
        private boolean getScrubberState(int resourceId){

            boolean result = false;
            String valueString = Settings2.getInstance(activity).getStringById(resourceId, "", true);
            String[] values = valueString.split(";");

            if (values.length == 0) {
                return result;
            }

            try {
                result = Boolean.parseBoolean(values[0]);
            } catch (NumberFormatException ignored) {
                LogFileManager.logError("RemindersScreen: getScrubberState(), Invalid boolean value for: " + valueString);
            }

            return result;

        }



        /**
         * Stores the reminders flag in RemindersMiniSettings after comparing the new value's text
         * with AppConfig.ENABLED_VALUE. When the flag is off, old reminders are cleared first. In
         * both cases ReminderManager reschedules from the current PrayerTimes instance.
         */
        private void onReminderToggled(Preference preference, Object newValue) {
            SettingsBase settings = RemindersMiniSettings.getInstance(activity);
            boolean enabled = newValue.toString().equals(AppConfig.ENABLED_VALUE);
            settings.putBooleanValue("preference_enable_reminders", enabled, true);

            final ReminderManager manager = ReminderManager.getInstance(activity);
            if (!enabled) {
                manager.clearOldReminders();
            }
            PrayerTimes prayerTimes = PrayerTimes.getInstance(activity);
            manager.reschedule(prayerTimes, activity);
        }

        /**
         * Branches on order. Order 0 is the prayer-time notification switch: turning it on
         * refreshes widgets and turning it off cancels that notification. Order 1 is the reminders
         * switch. Returning true lets the new value be saved; any other order returns false, which
         * rejects the change.
         */
        private final Preference.OnPreferenceChangeListener reminderChangeListener = (preference, newValue) -> {
            boolean handled = false;

            switch (preference.getOrder()) {
                case 0: {
                    final ReminderManager manager = ReminderManager.getInstance(activity);
                    if (newValue.toString().equals(AppConfig.ENABLED_VALUE)) {
                        manager.updateWidgets(false, true);
                    } else {
                        NotificationHelper notificationManager = NotificationHelper.getInstance(activity);
                        notificationManager.cancel(activity, ViewIdResources.reminderPrayerTimeNotification);
                    }
                    handled = true;
                    break;
                }
                case 1: {
                    onReminderToggled(preference, newValue);
                    handled = true;
                    break;
                }
            }

            return handled;
        };


        /**
         * The six prayer-time scrubbers are always enabled. The wake-up and jumuah scrubbers are
         * enabled only when Protection reports isAdsOrUnlicensed or CalendarHelper places the
         * current time in Ramadan. When isAdsOrUnlicensed is false and the date is outside
         * Ramadan, both are disabled.
         */
        private void updateScrubbers(){

            boolean isScrubberEnabled =
                    Protection.getInstance(activity).isAdsOrUnlicensed() ||
                            (CalendarHelper.isInRamadan(activity, new Date().getTime()));

            fajrTimePreference.setEnabled(true);
            shurooqTimePreference.setEnabled(true);
            dhuhrTimePreference.setEnabled(true);
            asrTimePreference.setEnabled(true);
            maghribTimePreference.setEnabled(true);
            ishaaTimePreference.setEnabled(true);

            wakeupReminderPreference.setEnabled(isScrubberEnabled);
            jumuahReminderPreference.setEnabled(isScrubberEnabled);

        }



        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            Objects.requireNonNull(preference, "preference");

            ScrubberPrefsFragment dialog = null;

            // The wake-up scrubber gets WakeupScrubberPrefsFragment and any other
            // ScrubberDialogPreference gets the plain ScrubberPrefsFragment. Other preference
            // types go to the super method.
            if (preference == wakeupReminderPreference) {
                if (preference instanceof ScrubberDialogPreference) {
                    dialog = WakeupScrubberPrefsFragment.newInstance(activity, preference.getKey());
                }
            } else if (preference instanceof ScrubberDialogPreference) {
                dialog = ScrubberPrefsFragment.newInstance(activity, preference.getKey());
            }

            if (dialog != null) {
                // Show the dialog.
                FragmentManager manager = this.getParentFragmentManager();
                if (manager != null) {
                    // The target link lets the dialog obtain this fragment through
                    // getTargetFragment.
                    dialog.setTargetFragment(this,0);
                    dialog.show(manager, "androidx.PreferenceFragment.DIALOG");
                }

            } else {
                // Dialog creation could not be handled here. Try with the super method.
                super.onDisplayPreferenceDialog(preference);
            }
        }


        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // activity must be set before bindPreferences. updateScrubbers must run after it,
            // because it uses the fields bindPreferences fills.
            activity = this.requireActivity();
            bindPreferences();

            updateScrubbers();
        }
    }

}
