/*
 * Opens the launcher screen for Cairo at fixed clock times and checks its day view against
 * PrayerTimes: the day name and date, each prayer row's time, and which row title carries the
 * next-prayer colour. Later in the day, rows before the current prayer switch to tomorrow's times,
 * while Ishaa keeps today's. Another day of the week is shown by calling updatePrayerTimes with
 * the screen's week grid. Its rows are compared with the first row of a month table computed from
 * that day's date. Each start reinstalls the host and rebuilds the screen, and the @After method
 * puts the machine clock back.
 */
package app.home.prayers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.LocationsDataProvider;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.ColorResources;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.Settings2;
import app.util2.CalendarHelper;
import host.Clock;
import host.Host;

/**
 * The home day view of the launcher screen for a stored city, at fixed times of day (host.Clock),
 * against the times PrayerTimes computes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayersFragmentTest {
    /**
     * Id of Cairo in the shipped locations data, passed to getLocation.
     */
    private static final int CAIRO = 1;
    /** Rows by PrayerTime method: Fajr, Shurooq, Dhuhr, Asr, (none), Maghrib, Ishaa. */
    private static final int[] TIMES = {ViewIdResources.fajr_prayer_time, ViewIdResources.shurooq_prayer_time,
            ViewIdResources.dhuhr_prayer_time, ViewIdResources.asr_prayer_time, 0,
            ViewIdResources.maghrib_prayer_time, ViewIdResources.ishaa_prayer_time};
    /**
     * Parallel to TIMES, index for index, so a prayer's title and its time sit at the same
     * position.
     */
    private static final int[] TITLES = {ViewIdResources.fajr_prayer_title, ViewIdResources.shurooq_prayer_title,
            ViewIdResources.dhuhr_prayer_title, ViewIdResources.asr_prayer_title, 0,
            ViewIdResources.maghrib_prayer_title, ViewIdResources.ishaa_prayer_title};
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void machineClock() {
        Clock.restore();
    }

    @Test
    public void dayViewShowsTheStoredCitysComputedTimesForTodayAndAnotherWeekDay() {
        Clock.at(10, 0); // after sunrise, before Dhuhr: every row shows today's time
        PrayersFragment view = start(CAIRO);
        PrayerTimes times = PrayerTimes.getInstance(context);

        assertEquals("Cairo", text(view.requireActivity().findViewById(ViewIdResources.txtCityName)));
        assertDay(view, new Date(), times.getTodayTimes());
        // At 10:00 only Dhuhr's title is coloured, and the calculator agrees that Dhuhr (method 2)
        // is next.
        assertEquals(List.of(2), marked(view));
        assertEquals(2, times.getNextPrayer().getMethod());

        // Modulo 7 keeps the index inside this week's grid: from the last index, 6, it wraps to 0.
        int day = (PrayersScreen.weekDayIndex + 1) % 7;
        show(view, day);
        assertDay(view, new Date(PrayersScreen.weekDates[day]), computedOn(PrayersScreen.weekDates[day]));
    }

    @Test
    public void passedPrayersShowTomorrowsTimesOnTodayOnlyAndTheNextPrayerIsMarked() {
        Clock.at(12, 0);
        store(CAIRO);
        // These noon times serve only to choose the test's clock time; the screen is started again
        // for that time below.
        PrayerTime[] noon = PrayerTimes.getInstance(context).getTodayTimes();

        // between Asr and Maghrib: Fajr to Dhuhr have passed
        Clock.at((noon[3].getHour() + noon[5].getHour()) / 2, 0);
        // Integer division puts the clock on a whole hour between Asr and Maghrib. For example,
        // Asr at 15 and Maghrib at 18 give (15 + 18) / 2 = 16, so the clock reads 16:00.
        PrayersFragment view = start(CAIRO);
        PrayerTimes times = PrayerTimes.getInstance(context);
        PrayerTime[] today = times.getTodayTimes();
        PrayerTime[] tomorrow = times.getTomorrowTimes();
        assertEquals(5, times.getNextPrayer().getMethod());
        assertEquals(List.of(5), marked(view));
        // Index 4 is passed as null because assertTimes never reads that slot.
        assertTimes(view, tomorrow[0], tomorrow[1], tomorrow[2], today[3], null, today[5], today[6]);

        int day = (PrayersScreen.weekDayIndex + 1) % 7;
        show(view, day);
        assertDay(view, new Date(PrayersScreen.weekDates[day]), computedOn(PrayersScreen.weekDates[day]));

        // after Ishaa every row but Ishaa shows tomorrow's time, and tomorrow's Fajr is next
        Clock.at(today[6].getHour() + 1, 0);
        // The clock goes to the hour after Ishaa's hour, on the hour, which is later than Ishaa
        // itself. For example, Ishaa at 19:40 gives 20:00.
        view = start(CAIRO);
        times = PrayerTimes.getInstance(context);
        today = times.getTodayTimes();
        tomorrow = times.getTomorrowTimes();
        assertEquals(0, times.getNextPrayer().getMethod());
        assertEquals(List.of(0), marked(view));
        // Ishaa keeps today's time even though it has passed.
        assertTimes(view, tomorrow[0], tomorrow[1], tomorrow[2], tomorrow[3], null, tomorrow[5], today[6]);
    }

    private void store(int city) {
        Settings2.getInstance(context).saveLocation(LocationsDataProvider.getInstance(context).getLocation(city, false));
    }

    private PrayersFragment start(int city) {
        Host.install();
        store(city);
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        // Idling the main looper lets queued work attach the fragments before they are searched.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof PrayersFragment)
                return (PrayersFragment) fragment;
        // Failing here, rather than returning null, gives a clear message when the screen shows no
        // day view.
        throw new AssertionError("no day view");
    }

    /** Picks a day of this week as the screen does for today: its index and its week's times. */
    private void show(PrayersFragment view, int day) {
        Calendar saturday = Calendar.getInstance();
        // weekDates[0] is the first date of the week grid, and getWeekGrid builds the grid again
        // from it.
        saturday.setTimeInMillis(PrayersScreen.weekDates[0]);
        // The static index is set before updatePrayerTimes, so code that reads
        // PrayersScreen.weekDayIndex during the update sees the chosen day.
        PrayersScreen.weekDayIndex = day;
        view.updatePrayerTimes(PrayersScreen.getWeekInfo(context, CalendarHelper.getWeekLabels(context),
                PrayersScreen.getWeekGrid(saturday, context)), day);
    }

    /** The times PrayerTimes computes for the day of date (first row of a month table from it). */
    private PrayerTime[] computedOn(long date) {
        TimesOptions o = Settings2.getInstance(context).getCalcTimesOptions();
        // The month table starts at the given date, so its row 0 holds the times of that day.
        return PrayerTimes.timesForMonth(context, date, o.getLatitude(), o.getLongitude(), o.getElevation(),
                o.getTimezone(), o, 0)[0];
    }

    private void assertDay(PrayersFragment view, Date date, PrayerTime[] times) {
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date), text(view.requireView().findViewById(ViewIdResources.txtTodayName)));
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date), text(view.requireView().findViewById(ViewIdResources.txtDate)));
        assertTimes(view, times);
    }

    private void assertTimes(PrayersFragment view, PrayerTime... times) {
        int style = MiniSettings.getInstance(context).getTimeFormatStyle();
        for (int i = 0; i < TIMES.length; i++)
            if (i != 4)
                assertEquals("row " + i, times[i].format(style), text(view.requireView().findViewById(TIMES[i])));
    }

    /** The rows whose title has the next-prayer colour. */
    private List<Integer> marked(PrayersFragment view) {
        // Colours compare as exact ARGB ints, so a title counts as marked only when its text
        // colour equals this resource colour.
        int next = context.getColor(ColorResources.light_green);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++)
            if (i != 4 && ((TextView) view.requireView().findViewById(TITLES[i])).getCurrentTextColor() == next)
                rows.add(i);
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
