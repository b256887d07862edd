/*
 * Opens the launcher screen at 10:00 with the city of id 30 stored, turns its pager to the month
 * page and checks the table against the calculator. The header must read the current month and
 * year in English. The list must hold one row per day of the month plus one, and each row must
 * show its day number and the times PrayerTimes.timesForWeek gives for that day. The @After method
 * puts the machine clock back after each test.
 */
package app.home.prayers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solroren.prayers.TimesOptions;
import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.data.LocationsDataProvider;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.Settings2;
import app.util2.CalendarHelper;
import host.Clock;
import host.Host;

/** The month table, the second page of the launcher screen, for a stored city. */
@RunWith(RobolectricTestRunner.class)
public class MonthFragmentTest {
    /**
     * Indexed by PrayerTime method. Slot 4 has no row, holds 0 and is skipped in the loop.
     */
    private static final int[] TIMES = {ViewIdResources.fajr_prayer_time, ViewIdResources.shurooq_prayer_time,
            ViewIdResources.dhuhr_prayer_time, ViewIdResources.asr_prayer_time, 0,
            ViewIdResources.maghrib_prayer_time, ViewIdResources.isha_prayer_time};
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void machineClock() {
        Clock.restore();
    }

    @Test
    public void monthTableHasARowPerDayOfTheMonthWithThatDaysTimes() {
        Host.install();
        Clock.at(10, 0);
        Settings2.getInstance(context).saveLocation(LocationsDataProvider.getInstance(context).getLocation(30, false));
        // Clock and city are set before the screen is built, so the table is laid out for them.
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        ((ViewPager) screen.findViewById(ViewIdResources.pager)).setCurrentItem(1);
        // Switching pages only queues work; idling the main looper lets the month page build its
        // list before it is read.
        ShadowLooper.idleMainLooper();

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(day.getTime()),
                ((TextView) screen.findViewById(ViewIdResources.txtMonthDate)).getText().toString());
        ListView table = screen.findViewById(ViewIdResources.month_week_list);
        ListAdapter rows = table.getAdapter();
        assertEquals(days + 1, rows.getCount()); // the last row is the next month's first day
        TimesOptions o = Settings2.getInstance(context).getCalcTimesOptions();
        int style = MiniSettings.getInstance(context).getTimeFormat();
        // The loop runs days + 1 times, advancing day after each row. For a 30-day month, rows 0
        // to 29 are the 1st to the 30th, and row 30 is the 1st of the next month, whose shown
        // number is 1.
        for (int row = 0; row <= days; row++) {
            View shown = rows.getView(row, null, table);
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(shown, ViewIdResources.day_number));
            // timesForWeek gives the times of the whole week containing the day, and
            // getWeekDayIndex picks that day's array out of it.
            PrayerTime[] times = PrayerTimes.timesForWeek(day.getTimeInMillis(), o.getLatitude(), o.getLongitude(),
                    o.getElevation(), o.getTimezone(), o, context)[CalendarHelper.getWeekDayIndex(day)];
            for (int i = 0; i < TIMES.length; i++)
                if (i != 4)
                    assertEquals("day " + day.getTime() + " row " + i, times[i].format(style), text(shown, TIMES[i]));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
