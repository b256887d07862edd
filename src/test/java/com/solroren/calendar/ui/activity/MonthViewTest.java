/*
 * Drives the MonthView activity under Robolectric and reads back what it draws. setUp resets
 * process and calendar state and writes the calendar preferences. It also pins MonthAdapter's
 * selected time to mid-March 2024, so every screen built afterwards opens on March with the
 * Gregorian, Hijri and Persian calendars shown. grid pulls each cell's three labels out of its
 * renderer by reflection. The tests compare those labels with the day of month that GCalendar,
 * HijriCalendar and PersianCalendar give for the same instant. A preference changed later reaches
 * an open screen only through pause and resume, or through building a new activity.
 */
package com.solroren.calendar.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.solroren.calendar.gre.GCalendar;
import com.solroren.calendar.ui.prefs.CalendarPreferences;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.preference.SettingsScreen;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calendar.ui.CalendarRenderer;
import app.calendar.ui.CalendarView;
import app.calendar.ui.MonthAdapter;
import app.res2.ViewIdResources;
import app.util2.LogFileManager;
import host.Host;
import persian.PersianCalendar;

/**
 * The month screen for March 2024 (1 March is a Friday) with Gregorian first and the Hijri and
 * Persian calendars beside it: each of the 42 cells against the converters, the first day of the
 * week, the Hijri correction and Um al-Qura, and moving between months.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host.Fresh.process(); // the screen asks Protection, whose settings write their defaults once
        host.Fresh.calendars();
        context = RuntimeEnvironment.getApplication();
        // This is the package's default preferences file (package name plus "_preferences",
        // private mode), so the screens read what the tests write here. commit is synchronous, so
        // the values are in place before any activity is built.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        prefs.edit().putString("key_pref_calendar_primary", "0").putBoolean("key_pref_active_second", true)
                .putBoolean("key_pref_active_third", true).putBoolean("key_is_help_shown", true)
                .putBoolean("key_pref_key_um_alqura_calc", false).commit(); // the app's default is Um al-Qura
        // Noon keeps the selected day on 15 March even if the default time zone moves the instant
        // a few hours either way.
        MonthAdapter.setSelectedTime(noon(2024, Calendar.MARCH, 15));
    }

    private static long noon(int year, int month, int day) {
        // month is zero-based, as the Calendar constants are.
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    /** The labels of the 42 cells, each {primary, second, third} as the renderer draws them. */
    private static int[][] grid(Activity activity) throws Exception {
        // The first child of allDays holds six rows of seven cells. Cell i sits in row i / 7,
        // column i % 7, so index 16 is row 2, column 2.
        ViewGroup allDays = activity.findViewById(ViewIdResources.calendarLayout).findViewById(ViewIdResources.allDays);
        ViewGroup rows = (ViewGroup) allDays.getChildAt(0);
        // Both fields are private, hence setAccessible. Every cell must be a CalendarView, or
        // reading renderer from it throws.
        Field rendererField = CalendarView.class.getDeclaredField("renderer");
        Field labelsField = CalendarRenderer.class.getDeclaredField("labels");
        rendererField.setAccessible(true);
        labelsField.setAccessible(true);
        int[][] cells = new int[42][3];
        for (int i = 0; i < 42; i++) {
            View cell = ((ViewGroup) rows.getChildAt(i / 7)).getChildAt(i % 7);
            CalendarView.LabelInfo[] labels = (CalendarView.LabelInfo[]) labelsField.get(rendererField.get(cell));
            for (int k = 0; k < 3; k++) {
                // Index 0 is the primary calendar's label, 1 the second and 2 the third. A label
                // that isn't an integer throws NumberFormatException and fails the test.
                cells[i][k] = Integer.parseInt(labels[k].text);
            }
        }
        return cells;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(ViewIdResources.topCenterTxt)).getText().toString();
    }

    /**
     * The calendar passed in is reused as given: the time is set on it and the day of month is
     * read in its own system.
     */
    private static int dayOf(Calendar calendar, long time) {
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void eachDayShowsInEachActiveCalendarFromTheChosenFirstDayOfTheWeek() throws Exception {
        // Weeks start on Saturday by default: the grid opens on Saturday 24 February.
        ActivityController<MonthView> controller = Robolectric.buildActivity(MonthView.class).setup();
        MonthView screen = controller.get();
        int[][] cells = grid(screen);
        // With 24 to 29 February in cells 0 to 5, 1 March is cell 6 and day d of March is cell 5 +
        // d, so 11 March is cell 16 and 20 March is cell 25.
        assertArrayEquals(new int[]{24, 14, 5}, cells[0]);       // 14 Shaban 1445, 5 Esfand 1402
        assertArrayEquals(new int[]{11, 1, 21}, cells[6 + 10]);   // 1 Ramadan
        assertArrayEquals(new int[]{20, 10, 1}, cells[6 + 19]);   // Nowruz 1403
        // Walks all 42 cells a day at a time from noon on 24 February, so the last day checked is
        // 5 April.
        GregorianCalendar day = new GregorianCalendar(2024, Calendar.FEBRUARY, 24, 12, 0);
        for (int[] cell : cells) {
            long time = day.getTimeInMillis();
            assertArrayEquals(new int[]{dayOf(new GCalendar(), time),
                    dayOf(new app.hijri.HijriCalendar(context), time), dayOf(new PersianCalendar(), time)}, cell);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // day1 is the header of the first column.
        assertEquals("Sat", ((TextView) screen.findViewById(ViewIdResources.day1)).getText().toString());

        // Monday first: back on the screen, the grid opens on Monday 26 February.
        prefs.edit().putString("key_pref_key_start_day_in_week", "2").commit();
        // Pause and resume make the open screen redraw from the changed preference.
        controller.pause().resume();
        // The grid now starts two days later, so every label is two more: 26, 16, 7 against 24,
        // 14, 5.
        assertArrayEquals(new int[]{26, 16, 7}, grid(screen)[0]);
        assertEquals("Mon", ((TextView) screen.findViewById(ViewIdResources.day1)).getText().toString());
    }

    @Test
    public void theHijriCorrectionShiftsTheHijriDaysAndUmAlQuraTakesItsTable() throws Exception {
        // Written before the screen is built, so the first drawing already takes the correction.
        prefs.edit().putString("key_hijri_correction", "1").commit();
        MonthView screen = Robolectric.buildActivity(MonthView.class).setup().get();
        int[][] cells = grid(screen);
        // Each Gregorian day shows the tabular Hijri day of the day after: 1 Ramadan on 10 March.
        assertArrayEquals(new int[]{10, 1, 20}, cells[6 + 9]);
        // With the correction back at zero, the HijriCalendar converters below give the
        // uncorrected day. Each cell is therefore checked against the day after its own date,
        // starting at 25 February.
        prefs.edit().putString("key_hijri_correction", "0").commit();
        GregorianCalendar dayAfter = new GregorianCalendar(2024, Calendar.FEBRUARY, 25, 12, 0);
        for (int[] cell : cells) {
            assertEquals(dayOf(new app.hijri.HijriCalendar(context), dayAfter.getTimeInMillis()), cell[1]);
            dayAfter.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Um al-Qura reads its table and takes no correction: 1 Ramadan 1445 is 11 March there.
        prefs.edit().putString("key_hijri_correction", "1").putBoolean("key_pref_key_um_alqura_calc", true).commit();
        // A new activity rather than pause and resume, so the grid is drawn from scratch with both
        // settings.
        screen = Robolectric.buildActivity(MonthView.class).setup().get();
        cells = grid(screen);
        // The correction is still 1, yet 10 March shows Hijri day 29 and 11 March shows 1, the
        // same days the uncorrected grid of the first test shows. Cell 35 is 30 March.
        assertArrayEquals(new int[]{10, 29, 20}, cells[6 + 9]);
        assertArrayEquals(new int[]{11, 1, 21}, cells[6 + 10]);
        assertArrayEquals(new int[]{30, 20, 11}, cells[6 + 29]);
    }

    /**
     * One down and one up event 100 ms apart at the same height, with no move between. Starting
     * right of where it ends makes a swipe to the left.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipesTheDatePickersDateAndTodayMoveTheMonth() throws Exception {
        ActivityController<MonthView> controller = Robolectric.buildActivity(MonthView.class).setup();
        MonthView screen = controller.get();
        assertEquals("March 2024", title(screen));
        // A swipe to the left is the next month, to the right the previous one.
        swipe(screen.findViewById(ViewIdResources.calendarLayout), 300, 100);
        assertEquals("April 2024", title(screen));
        // April 2024 begins on a Monday, so the Saturday-first grid opens on 30 March.
        assertEquals(30, grid(screen)[0][0]);
        swipe(screen.findViewById(ViewIdResources.calendarLayout), 100, 300);
        // Two swipes to the right from April: March, then February.
        swipe(screen.findViewById(ViewIdResources.calendarLayout), 100, 300);
        assertEquals("February 2024", title(screen));

        // Go to a date: the picker opens on the shown month; its answer (here 1 Mehr 1403 in the
        // Persian calendar, which is on) brings that month.
        shadowOf(screen).clickMenuItem(1);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.solroren.calendar.action.DATE_PICKER", request.getAction());
        // The request carries noon on the first day of the shown month, not the day selected in
        // setUp.
        assertEquals(noon(2024, Calendar.FEBRUARY, 1), request.getLongExtra("extra_request_time_now", 0));
        // Picked date type 2 with year 1403, month 7 and index 1, which the comment above reads as
        // 1 Mehr.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("extra_picked_date_type", 2).putExtra("extra_request_year", 1403)
                .putExtra("extra_request_month", 7).putExtra("extra_picked_month_date_index", 1));
        controller.pause().resume();
        assertEquals("September 2024", title(screen));
        // September 2024 begins on a Sunday, so the grid opens on Saturday 31 August. Cell 22 is
        // therefore 22 September: Hijri day 18 and the first of the Persian month.
        assertArrayEquals(new int[]{22, 18, 1}, grid(screen)[22]);

        shadowOf(screen).clickMenuItem(2);
        // Item 2 goes to today's month, so the expected title comes from the device clock,
        // formatted in English, not from the date set in setUp.
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()), title(screen));
    }

    @Test
    public void theMenusReachTheCalendarItsSettingsHelpAndAbout() {
        Host.install();
        PrayersScreen home = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        // The launcher's calendar item starts MonthView. Its intent is kept so the screen below is
        // opened as the launcher would open it.
        shadowOf(home).clickMenuItem(ViewIdResources.id_menu_calendar);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MonthView.class.getName(), open.getComponent().getClassName());
        // The settings hub's calendar entry starts MonthView too.
        SettingsScreen hub = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        ((PreferenceFragmentCompat) hub.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("preference_calendar").performClick();
        assertEquals(MonthView.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The help shows the first time only.
        prefs.edit().putBoolean("key_is_help_shown", false).commit();
        MonthView screen = Robolectric.buildActivity(MonthView.class, open).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("key_is_help_shown", false));

        // Menu item 3 opens the calendar settings and item 5 the About screen.
        shadowOf(screen).clickMenuItem(3);
        assertEquals(CalendarPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(5);
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        // The lite edition ("L", then the licence state); opening About turns on detailed logging.
        String version = ((TextView) aboutScreen.findViewById(ViewIdResources.versionNumber)).getText().toString();
        // The message argument prints the whole version string if the check fails.
        assertTrue(version, version.startsWith("Version 1, build 0(L") && version.endsWith(")-(Dbg)"));
        assertEquals("Detailed logging is on.", ShadowToast.getTextOfLatestToast());
        LogFileManager.initLogFile(Integer.MAX_VALUE, context); // off again for the other tests
        assertEquals("Copyright © 2009-2024", ((TextView) aboutScreen.findViewById(ViewIdResources.copyrights)).getText().toString());
    }
}
