/*
 * Walks the settings screens from the home menu under Robolectric and checks what each one
 * changes. start fixes the clock, saves Cairo as the location and opens the home screen.
 * openFromMenu and open then take each started intent from the application's queue and build that
 * screen with it, and fragment reads the screen's preference fragment. The first test checks the
 * default summaries and enabled entries. The second sets daylight saving, the method, the Asr
 * rule, custom angles and a Dhuhr tuning, then compares the day view's times before and after. The
 * third sets an Asr reminder lead and checks the reminder alarm that is booked.
 */
package com.solroren.prayers.ui.preference;

import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.solroren.prayers.ui.activity.AboutScreen;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.view.ScrubberView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.LocationsDataProvider;
import app.home.prayers.PrayersFragment;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.Settings2;
import app.util2.CalendarHelper;
import host.Alarms;
import host.Clock;
import host.Fresh;
import host.Host;

/**
 * The settings screens as the user reaches them: the main menu opens the hub, the hub opens the
 * times options, the reminders and About, the times options open the manual tuning; what they
 * change shows on the day view and in the alarms booked.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Location id of Cairo in the shipped locations data, as read by start.
     */
    private static final int CAIRO = 1;
    /** Rows by PrayerTime method: Fajr, Shurooq, Dhuhr, Asr, (none), Maghrib, Ishaa. */
    private static final int[] TIMES = {ViewIdResources.fajr_prayer_time, ViewIdResources.shurooq_prayer_time,
            ViewIdResources.dhuhr_prayer_time, ViewIdResources.asr_prayer_time, 0,
            ViewIdResources.maghrib_prayer_time, ViewIdResources.ishaa_prayer_time};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every helper that touches the home screen needs start to have run first.
     */
    private ActivityController<PrayersScreen> home;

    @Before
    public void freshProcess() throws Exception {
        // Only the statics are reset here; each test calls start itself with its own time of day.
        Fresh.process();
    }

    /** The launcher screen for Cairo at the given time of day. */
    private void start(int hour, int minute) throws Exception {
        Host.install();
        Clock.at(hour, minute);
        // Cairo is saved before the home screen is built, so the day view opens on it.
        Settings2.getInstance(app).saveLocation(LocationsDataProvider.getInstance(app).getLocation(CAIRO, false));
        home = Robolectric.buildActivity(PrayersScreen.class).setup();
        waitFor(() -> true);
    }

    @After
    public void machineClock() throws Exception {
        Clock.restore();
        Fresh.process();
    }

    @Test
    public void eachScreenOpensFromItsEntryWithItsPreferences() throws Exception {
        start(10, 0);
        PreferenceFragmentCompat hub = openFromMenu(ViewIdResources.id_menu_properties, SettingsScreen.class);
        // With nothing changed, the hub shows the Gregorian date setting.
        assertEquals("Gregorian", hub.findPreference("preference_date").getSummary());

        PreferenceFragmentCompat options = fragment(open(hub, "preference_times_options", TimesOptionsScreen.class).get());
        // With Cairo saved, the methods summary names the Egyptian method.
        assertEquals("Egyptian General Authority of Survey", options.findPreference("preference_methods").getSummary());
        assertEquals("Standard (shadow length 1)", options.findPreference("preference_asr_method").getSummary());
        assertEquals("Angle based", options.findPreference("preference_higher_latitudes_method").getSummary());
        assertEquals("Automatic", options.findPreference("preference_daylight_saving").getSummary());

        PreferenceFragmentCompat tuning = fragment(open(options, "preference_manual_times_adjustment", ManualTuningScreen.class).get());
        for (String prayer : new String[] {"fajr", "shurooq", "dhuhr", "asr", "maghrib", "ishaa"}) {
            // Every prayer's tuning starts at 0 minutes.
            assertEquals("0 minute", tuning.findPreference("preference_" + prayer + "_adjustment").getSummary());
        }

        PreferenceFragmentCompat reminders = fragment(open(hub, "preference_reminders", RemindersScreen.class).get());
        for (String prayer : new String[] {"fajr", "shurooq", "dhuhr", "asr", "maghrib", "ishaa"}) {
            // All six time reminders are enabled, and the master switch below is on by default.
            assertTrue(prayer, reminders.findPreference("preference_" + prayer + "_time").isEnabled());
        }
        // The free edition without a licence: the wake-up and Friday reminders are offered.
        assertTrue(reminders.findPreference("preference_wakeup_reminder").isEnabled());
        assertTrue(reminders.findPreference("preference_jumuah_reminder").isEnabled());
        assertTrue(((TwoStatePreference) reminders.findPreference("preference_enable_reminders")).isChecked());

        // About also opens from the hub; open only asserts that the started screen is About.
        open(hub, "preference_about", AboutScreen.class);
    }

    @Test
    public void optionsChosenInTheTimesOptionsAndTuningMoveTheDayViewsTimesAsTheirRulesSay() throws Exception {
        start(10, 0);
        PrayerTime[] before = PrayerTimes.getInstance(app).getTodayTimes().clone(); // the app clears its own array on a change
        assertShown(before);

        PreferenceFragmentCompat hub = openFromMenu(ViewIdResources.id_menu_properties, SettingsScreen.class);
        ActivityController<TimesOptionsScreen> optionsScreen = open(hub, "preference_times_options", TimesOptionsScreen.class);
        PreferenceFragmentCompat options = fragment(optionsScreen.get());
        choose(options.findPreference("preference_daylight_saving"), "1"); // On: one hour ahead
        choose(options.findPreference("preference_methods"), "4"); // Muslim World League: Fajr 18, Isha 17 degrees
        choose(options.findPreference("preference_asr_method"), "2"); // Hanafi: shadow twice the length

        // Custom angles start off, offering the chosen method's own.
        List<ScrubberView> angles = scrubbers(openDialog(options, "preference_custom_calc"));
        // Scrubber 0 is the custom-angles switch, 1 is Fajr and 2 is Isha; the angle scrubbers
        // stay disabled until the switch is ticked.
        assertFalse(angles.get(0).isChecked());
        assertFalse(angles.get(1).isEnabled());
        assertEquals(18f, angles.get(1).getValue(), 0);
        assertEquals(17f, angles.get(2).getValue(), 0);
        check(angles.get(0));
        check(angles.get(1));
        // Each click moves half a degree: 18 - 4 * 0.5 = 16.
        click(angles.get(1), ViewIdResources.btnDecrement, 4); // Fajr at 16 degrees (Egypt's: 19.5)
        check(angles.get(2));
        // 17 + 6 * 0.5 = 20.
        click(angles.get(2), ViewIdResources.btnIncrement, 6); // Isha at 20 degrees (Egypt's: 17.5)
        ok(options);
        // The Fajr angle is stored as the check state and the value joined by ";".
        assertEquals("true;16", Settings2.getInstance(app).getStringValue("preference_fajr_calc_angle", "", true));

        ActivityController<ManualTuningScreen> tuningScreen = open(options, "preference_manual_times_adjustment", ManualTuningScreen.class);
        PreferenceFragmentCompat tuning = fragment(tuningScreen.get());
        ScrubberView dhuhr = scrubbers(openDialog(tuning, "preference_dhuhr_adjustment")).get(0);
        assertTrue(dhuhr.isChecked());
        // The Dhuhr tuning starts checked; seven one-minute increments give 7, as the summary then
        // shows.
        click(dhuhr, ViewIdResources.btnIncrement, 7);
        ok(tuning);
        assertEquals("7 minutes", tuning.findPreference("preference_dhuhr_adjustment").getSummary());

        // Back through the options and the hub to the day view.
        tuningScreen.pause().stop().destroy();
        // Tuning closes first, then the options screen, as backing out of them would.
        optionsScreen.resume().pause().stop().destroy();
        PrayersFragment day = dayView();
        // The day view must mark a refresh as pending before home returns, so the restart
        // recomputes the times.
        waitFor(() -> day.refreshPending);
        home.restart().resume();
        waitFor(() -> true);

        PrayerTime[] after = PrayerTimes.getInstance(app).getTodayTimes();
        assertShown(after);
        // In minutes of the day, Shurooq and Maghrib move only by the daylight-saving hour, and
        // Dhuhr by that hour plus the 7-minute tuning. Asr, Fajr and Isha get only lower bounds,
        // since their own rules changed as well.
        assertEquals(minutes(before[1]) + 60, minutes(after[1]));
        assertEquals(minutes(before[2]) + 60 + 7, minutes(after[2]));
        assertEquals(minutes(before[5]) + 60, minutes(after[5]));
        // Hanafi Asr must come more than 90 minutes later: the hour plus over half an hour.
        assertTrue("a longer shadow: a later Asr", minutes(after[3]) > minutes(before[3]) + 60 + 30);
        assertTrue("a smaller Fajr angle: a later dawn", minutes(after[0]) > minutes(before[0]) + 60);
        assertTrue("a larger Isha angle: a later Isha", minutes(after[6]) > minutes(before[6]) + 60);
    }

    @Test
    public void aReminderLeadChosenInItsDialogIsStoredAndTheRemindersSwitchReschedulesWithIt() throws Exception {
        start(13, 30); // after Dhuhr, before Asr: Asr's reminders are booked
        // At 13:30 the next prayer is Asr, method 3, the same index it has in TIMES.
        PrayerTime asr = PrayerTimes.getInstance(app).getNextPrayer();
        assertEquals(3, asr.getMethod());
        assertEquals(CalendarHelper.ceilToMinute(asr.getTimestamp()), Alarms.reminderAlarm().getTriggerAtMs()); // no reminder before the azan yet

        PreferenceFragmentCompat hub = openFromMenu(ViewIdResources.id_menu_properties, SettingsScreen.class);
        PreferenceFragmentCompat reminders = fragment(open(hub, "preference_reminders", RemindersScreen.class).get());
        // The Asr entry's dialog holds the before-Asr lead, 5 by default and off until ticked.
        ScrubberView before = scrubbers(openDialog(reminders, "preference_asr_time")).get(0);
        assertEquals("preference_before_asr_reminder", before.getKey());
        assertEquals(5f, before.getValue(), 0);
        check(before);
        // One-minute steps: 5 + 15 = 20.
        click(before, ViewIdResources.btnIncrement, 15);
        ok(reminders);
        // Stored as the check state and the minutes joined by ";".
        assertEquals("true;20", Settings2.getInstance(app).getStringValue("preference_before_asr_reminder", "", true));

        TwoStatePreference enabled = reminders.findPreference("preference_enable_reminders");
        enabled.performClick();
        assertFalse(enabled.isChecked());
        assertFalse(MiniSettings.getInstance(app).isRemindersEnabled());
        // Switching reminders off and on again reschedules with the new lead: the alarm becomes
        // Asr's timestamp minus 20 * 60000 ms, passed through ceilToMinute.
        enabled.performClick();
        assertTrue(MiniSettings.getInstance(app).isRemindersEnabled());
        assertEquals(CalendarHelper.ceilToMinute(asr.getTimestamp() - 20 * 60000), Alarms.reminderAlarm().getTriggerAtMs());
    }

    /**
     * Pauses home, clicks the menu item, checks which screen it started, stops home and returns
     * that screen's preference fragment; the pause and stop bracket the click as a real launch
     * would.
     */
    private PreferenceFragmentCompat openFromMenu(int item, Class<? extends AppCompatActivity> screen) {
        home.pause();
        assertTrue(shadowOf(home.get()).clickMenuItem(item));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        home.stop();
        return fragment(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /**
     * Clicks a preference, checks the screen it started and returns that screen's set-up
     * controller, so the caller can later close it.
     */
    private <T extends Activity> ActivityController<T> open(PreferenceFragmentCompat from, String key, Class<T> screen) {
        from.findPreference(key).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static PreferenceFragmentCompat fragment(Activity screen) {
        return (PreferenceFragmentCompat) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** What the list preference does with the user's pick: asks its listener, then stores it. */
    private static void choose(ListPreference list, String value) {
        // If the listener refuses the value, nothing is stored.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    /** The scrubber dialog's scrubbers, in layout order. */
    private static List<ScrubberView> scrubbers(DialogFragment dialog) {
        // The search starts at the root of the dialog's decor view.
        return scrubbers(dialog.requireDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    private static DialogFragment openDialog(PreferenceFragmentCompat screen, String key) throws Exception {
        screen.findPreference(key).performClick();
        waitFor(() -> true);
        return dialog(screen);
    }

    private static DialogFragment dialog(PreferenceFragmentCompat screen) {
        // PreferenceFragmentCompat shows its preference dialogs under this tag in its parent
        // fragment manager; the result is null when no dialog is open.
        return (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("androidx.PreferenceFragment.DIALOG");
    }

    /**
     * Depth first: a ScrubberView is added without searching inside it, and other groups are
     * searched child by child, so the list follows layout order.
     */
    private static List<ScrubberView> scrubbers(View view, List<ScrubberView> found) {
        if (view instanceof ScrubberView) {
            found.add((ScrubberView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                scrubbers(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Ticks the scrubber's box, as the user does to switch its value on. */
    private static void check(ScrubberView scrubber) {
        // A disabled scrubber fails here before any click.
        assertTrue(scrubber.isEnabled());
        scrubber.findViewById(ViewIdResources.lytCheckable).performClick();
        assertTrue(scrubber.isChecked());
    }

    private static void click(ScrubberView scrubber, int button, int times) {
        // The button is checked as enabled once, before the clicks.
        assertTrue(scrubber.findViewById(button).isEnabled());
        for (int i = 0; i < times; i++) {
            scrubber.findViewById(button).performClick();
        }
    }

    /** The open scrubber dialog's OK button. */
    private static void ok(PreferenceFragmentCompat screen) throws Exception {
        ((AlertDialog) dialog(screen).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Returns the first PrayersFragment among home's fragments, or throws an AssertionError when
     * there is none.
     */
    private PrayersFragment dayView() {
        for (androidx.fragment.app.Fragment f : home.get().getSupportFragmentManager().getFragments())
            if (f instanceof PrayersFragment)
                return (PrayersFragment) f;
        throw new AssertionError("no day view");
    }

    /**
     * Index 4 is skipped since TIMES has no row there; the rows are read from the home screen kept
     * by start.
     */
    private void assertShown(PrayerTime[] times) {
        int style = MiniSettings.getInstance(app).getTimeFormatStyle();
        for (int i = 0; i < TIMES.length; i++)
            if (i != 4)
                assertEquals("row " + i, times[i].format(style),
                        ((TextView) home.get().findViewById(TIMES[i])).getText().toString());
    }

    /**
     * Minutes since midnight: 13:05 gives 13 * 60 + 5 = 785.
     */
    private static int minutes(PrayerTime time) {
        return time.getHour() * 60 + time.getMinute();
    }
}
