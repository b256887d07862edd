/*
 * Exercises CalendarPreferences and CalendarTypeScreen as a user would. find gets a preference
 * from the PreferenceFragmentCompat in the activity's content view. choose and check run the
 * preference's change listener and store the value only when it accepts, so whatever the screens
 * do on a change happens just as it would from the dialog: enabling other entries, updating
 * MonthView's static calendar order, or what UserSettings reports. setUp writes no preferences of
 * its own, so each screen starts from the state that host.Fresh.calendars leaves.
 */
package com.solroren.calendar.ui.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.solroren.calendar.ui.activity.MonthView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.calendar.UserSettings;
import app.hijri.HijriDateLabels;

/**
 * The calendar settings and the calendar types screen, as a person changes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host.Fresh.calendars();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    /**
     * T is inferred from the variable the result is assigned to, so a preference of another type
     * fails there with ClassCastException. A key not on the screen gives null.
     */
    private static <T extends Preference> T find(FragmentActivity screen, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    /** What the list's dialog does with a choice. */
    private static void choose(ListPreference list, String value) {
        // callChangeListener returns true when no listener is set or the listener accepts. A
        // rejected value is never stored.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    private static void check(CheckBoxPreference box, boolean checked) {
        if (box.callChangeListener(checked)) {
            box.setChecked(checked);
        }
    }

    @Test
    public void thePrimaryCalendarTheUmAlQuraChoiceAndTheFirstDayOfTheWeek() {
        CalendarPreferences screen = Robolectric.buildActivity(CalendarPreferences.class).setup().get();
        ListPreference primary = find(screen, "key_pref_calendar_primary");
        ListPreference correction = find(screen, "key_hijri_correction");
        ListPreference startDay = find(screen, "key_pref_key_start_day_in_week");
        CheckBoxPreference umAlQura = find(screen, "key_pref_key_um_alqura_calc");
        CheckBoxPreference observation = find(screen, "key_pref_key_um_alqura_calc_with_observation");
        // Gregorian first with the Hijri calendar on: the correction offers the five dates.
        assertEquals("Gregorian", primary.getSummary().toString());
        // Enabled because the Hijri calendar is on, and its entries must equal HijriDateLabels'
        // list.
        assertTrue(correction.isEnabled());
        assertArrayEquals(new HijriDateLabels(context).getLabels(), correction.getEntries());
        assertFalse(observation.isEnabled());
        // The week can start on Saturday, Sunday or Monday.
        assertArrayEquals(new String[]{"Saturday", "Sunday", "Monday"}, startDay.getEntries());
        assertEquals("Saturday", startDay.getSummary().toString());
        // Value "2" is Monday, and UserSettings reports the same 2.
        choose(startDay, "2");
        assertEquals("Monday", startDay.getSummary().toString());
        assertEquals(2, UserSettings.getInstance(context).getStartDayOfWeek());

        // Persian first: the Gregorian and Hijri calendars follow it in the month view.
        choose(primary, "2");
        assertEquals("Persian", primary.getSummary().toString());
        // The slots hold calendar numbers (Persian 2, Hijri 1, Gregorian 0): the new primary
        // first, then the other two.
        assertArrayEquals(new int[]{2, 1, 0}, new int[]{MonthView.primaryCalendar, MonthView.secondaryCalendar, MonthView.tertiaryCalendar});

        // Um al-Qura has no correction; its sighting option takes the correction's place.
        check(umAlQura, true);
        assertFalse(correction.isEnabled());
        assertTrue(observation.isEnabled());
        assertTrue(UserSettings.getInstance(context).isUmAlquraCalc());

        // The second-calendar entry starts CalendarTypeScreen.
        find(screen, "key_second_calendar").performClick();
        assertEquals(CalendarTypeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalendarTypesTurnTheOtherCalendarsOnAndOff() {
        // Hijri is made first before the screen is built, so that screen locks the Hijri box.
        prefs.edit().putString("key_pref_calendar_primary", "1").commit();
        ActivityController<CalendarTypeScreen> controller = Robolectric.buildActivity(CalendarTypeScreen.class).setup();
        CheckBoxPreference gregorian = find(controller.get(), "key_pref_active_first");
        CheckBoxPreference hijri = find(controller.get(), "key_pref_active_second");
        CheckBoxPreference persian = find(controller.get(), "key_pref_active_third");
        // The first calendar (Hijri) can't be turned off here.
        assertFalse(hijri.isEnabled());
        assertTrue(gregorian.isEnabled() && persian.isEnabled());
        // From fresh state, Gregorian is on and Persian off.
        assertArrayEquals(new boolean[]{true, false}, new boolean[]{gregorian.isChecked(), persian.isChecked()});

        check(persian, true);
        check(gregorian, false);
        // With Gregorian off, the secondary slot holds -1 and Persian stays in the tertiary slot.
        assertArrayEquals(new int[]{1, -1, 2}, new int[]{MonthView.primaryCalendar, MonthView.secondaryCalendar, MonthView.tertiaryCalendar});
        // Leaving the screen saves the choice.
        controller.pause();
        // The fallback defaults are the opposite of the expected values, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean("key_pref_active_first", true));
        assertTrue(prefs.getBoolean("key_pref_active_third", false));
    }
}
