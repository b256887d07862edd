package app.prayers.calc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solroren.prayers.TimesOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.data.LocationsDataProvider;
import app.settings.Settings2;

/**
 * Prayer times for a city stored through the settings, against times worked out separately with
 * the standard solar formulas (sun position at each event, refraction 0.833 degrees, the
 * method's angles; standard time).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    private static final int CAIRO = 1, EDINBURGH = 32;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Settings2 settings = Settings2.getInstance(context);

    @Test
    public void theStoredCitysTimesMatchTimesWorkedOutSeparately() {
        // Cairo, 20 March 2024, Egyptian method (Fajr 19.5, Isha 17.5 degrees), Asr shadow 1.
        assertTimes(day(CAIRO, 2024, Calendar.MARCH, 20), "4:32", "5:59", "12:02", "15:30", "18:07", "19:24");
    }

    @Test
    public void aChangedOptionChangesTheTimesAsTheRulesSay() {
        PrayerTime[] egyptian = day(CAIRO, 2024, Calendar.MARCH, 20);

        settings.putStringValue("preference_methods", "4", true);
        settings.applyCalcMethod(4);
        // Muslim World League: Fajr 18 and Isha 17 degrees.
        assertTimes(day(CAIRO, 2024, Calendar.MARCH, 20), "4:39", "5:59", "12:02", "15:30", "18:07", "19:22");

        settings.putStringValue("preference_asr_method", "2", true);
        assertClose("16:24", day(CAIRO, 2024, Calendar.MARCH, 20)[3]);

        settings.putStringValue("preference_dhuhr_adjustment", "true;5", true);
        assertEquals(minutes(egyptian[2]) + 5, minutes(day(CAIRO, 2024, Calendar.MARCH, 20)[2]));
        settings.putStringValue("preference_dhuhr_adjustment", "true;0", true);

        // Edinburgh on 21 June: the sun never sinks 18 degrees, so the angle-based rule (the
        // default) takes 18/60 and 17/60 of the night before sunrise and after sunset.
        PrayerTime[] edinburgh = day(EDINBURGH, 2024, Calendar.JUNE, 21);
        assertClose("1:31", edinburgh[0]);
        assertClose("22:51", edinburgh[6]);
    }

    @Test
    public void ummAlQuraIshaIsTwoHoursAfterMaghribInRamadan() {
        // Storing the city takes its own method, so Umm al-Qura is chosen after.
        settings.saveLocation(LocationsDataProvider.getInstance(context).getLocation(CAIRO, false));
        settings.putStringValue("preference_methods", "0", true);
        settings.applyCalcMethod(0);
        // 20 March 2024 is 10 Ramadan 1445.
        PrayerTime[] ramadan = day(CAIRO, 2024, Calendar.MARCH, 20);
        assertEquals(120, minutes(ramadan[6]) - minutes(ramadan[5]));
    }

    private PrayerTime[] day(int city, int year, int month, int day) {
        settings.saveLocation(LocationsDataProvider.getInstance(context).getLocation(city, false));
        TimesOptions options = settings.getCalcTimesOptions();
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day, 12, 0);
        return PrayerTimes.timesForMonth(context, date.getTimeInMillis(), options.getLatitude(),
                options.getLongitude(), options.getElevation(), options.getTimezone(), options, 0)[0];
    }

    /** Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha, each to within a minute. */
    private static void assertTimes(PrayerTime[] times, String... expected) {
        int[] shown = {0, 1, 2, 3, 5, 6};
        for (int i = 0; i < shown.length; i++) {
            assertClose(expected[i], times[shown[i]]);
        }
    }

    private static void assertClose(String expected, PrayerTime time) {
        String[] hm = expected.split(":");
        int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        assertEquals(time.format(55) + " vs " + expected, minutes, minutes(time), 1);
    }

    private static int minutes(PrayerTime time) {
        return time.getHour() * 60 + time.getMinute();
    }
}
