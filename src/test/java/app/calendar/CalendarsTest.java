package app.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solroren.calendar.gre.GCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import persian.PersianCalendar;

/**
 * Tabular Hijri (values from the 30-year cycle worked by hand), Um al-Qura through the shipped
 * table (1 Ramadan 1445 = 11 March 2024, 1 Shawwal = 10 April, 1 Muharram 1446 = 7 July) and the
 * calendars CalendarFactory makes for the MonthView slots.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarsTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host.Fresh.calendars();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    private static long noon(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    @Test
    public void tabularHijriAppliesTheCorrection() {
        // Tabular 1 Ramadan 1445 is 11 March 2024; a correction of +1 moves it to 10 March.
        prefs.edit().putString("key_hijri_correction", "1").commit();
        app.hijri.HijriCalendar hijri = new app.hijri.HijriCalendar(context);
        hijri.setTimeInMillis(noon(2024, Calendar.MARCH, 10));
        assertArrayEquals(new int[]{1445, 8, 1}, fields(hijri));

        // 1445 is a leap year of the cycle, so Dhu al-Hijjah has 30 days.
        hijri.setHijriDate(1445, 11, 30);
        assertEquals(30, hijri.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(new GregorianCalendar(2024, Calendar.JULY, 6).getTimeInMillis(), hijri.getTimeInMillis());
        hijri.add(Calendar.DAY_OF_MONTH, 1);
        assertArrayEquals(new int[]{1446, 0, 1}, fields(hijri));
    }

    @Test
    public void oneFormatterNamesEachHijriMonthItFormats() {
        app.hijri.HijriCalendar hijri = new app.hijri.HijriCalendar(context);
        hijri.setHijriDate(1445, 11, 30);
        DateFormatter formatter = new DateFormatter(context, hijri);
        assertEquals("30 Dhul-H 1445", formatter.formatDate(hijri));
        hijri.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("1 Muh 1446", formatter.formatDate(hijri));
    }

    @Test
    public void umAlQuraReadsTheShippedTable() {
        prefs.edit().putBoolean("key_pref_key_um_alqura_calc", true).commit();
        app.hijri2.HijriCalendar hijri = (app.hijri2.HijriCalendar) CalendarFactory.createCalendar(1, context);
        hijri.setTimeInMillis(noon(2024, Calendar.APRIL, 10));
        assertArrayEquals(new int[]{1445, 9, 1}, fields(hijri));
        // Gregorian days past the end of the Hijri month of day 1 roll into the next month or year.
        hijri.setTimeInMillis(noon(2024, Calendar.MARCH, 31));
        assertArrayEquals(new int[]{1445, 8, 21}, fields(hijri));
        hijri.setTimeInMillis(noon(2024, Calendar.JULY, 31));
        assertArrayEquals(new int[]{1446, 0, 25}, fields(hijri));

        hijri.setDate(1445, 8, 1);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 11).getTimeInMillis(), hijri.getTimeInMillis());
        assertEquals(30, hijri.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void factoryFollowsTheMonthViewSlots() {
        prefs.edit().putString("key_pref_calendar_primary", "1").putBoolean("key_pref_active_first", true)
                .putBoolean("key_pref_active_third", true).commit();
        UserSettings settings = UserSettings.getInstance(context);
        Calendar[] calendars = CalendarFactory.createCalendars(context);
        assertEquals(3, calendars.length);
        assertEquals(app.hijri.HijriCalendar.class, calendars[0].getClass());
        assertEquals(GCalendar.class, calendars[1].getClass());
        assertEquals(PersianCalendar.class, calendars[2].getClass());

        // Turning the Gregorian calendar off empties its slot; the Persian one moves up.
        settings.setFirstActive(false);
        assertArrayEquals(new int[]{2}, CalendarFactory.getExtraCalendarTypes(context));

        // Persian first: the Hijri slot follows, and is Um al-Qura when that setting is on.
        prefs.edit().putBoolean("key_pref_key_um_alqura_calc", true).commit();
        settings.applyCalendarType("2");
        calendars = CalendarFactory.createCalendars(context);
        assertEquals(2, calendars.length);
        assertEquals(PersianCalendar.class, calendars[0].getClass());
        assertEquals(app.hijri2.HijriCalendar.class, calendars[1].getClass());
    }
}
