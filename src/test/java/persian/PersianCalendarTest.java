/*
 * Checks PersianCalendar against fixed Gregorian days in both directions. setDate results are
 * compared with a GregorianCalendar's millis, and setTimeInMillis results are read back as year,
 * zero-based month and day. It then checks month lengths through getActualMaximum, and adding a
 * day past the end of a leap Esfand.
 */
package persian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Persian dates against well-known days: Nowruz, Yalda (1 Dey) and 22 Bahman 1357. */
public class PersianCalendarTest {
    /**
     * The month is zero-based, so 1 Farvardin 1404 reads as {1404, 0, 1}.
     */
    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)};
    }

    @Test
    public void convertsBothWays() {
        PersianCalendar persian = new PersianCalendar();
        persian.setDate(1403, 0, 1);
        // GregorianCalendar(y, m, d) is local midnight, so this holds only if setDate zeroes the
        // time of day.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 20).getTimeInMillis(), persian.getTimeInMillis());
        persian.setDate(1402, 9, 1);
        assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 22).getTimeInMillis(), persian.getTimeInMillis());

        persian.setTimeInMillis(new GregorianCalendar(2025, Calendar.MARCH, 21, 12, 0).getTimeInMillis());
        assertArrayEquals(new int[]{1404, 0, 1}, fields(persian));
        // A morning time still gives that day's fields, 22 Bahman (month 10).
        persian.setTimeInMillis(new GregorianCalendar(1979, Calendar.FEBRUARY, 11, 9, 30).getTimeInMillis());
        assertArrayEquals(new int[]{1357, 10, 22}, fields(persian));
        assertEquals(Calendar.SUNDAY, persian.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void monthLengthsFollowTheLeapYears() {
        PersianCalendar persian = new PersianCalendar();
        persian.setDate(1403, 5, 1);
        // Months 0 to 5 have 31 days and months 6 to 10 have 30; Esfand (11) has 30 in leap 1403
        // and 29 in 1404.
        assertEquals(31, persian.getActualMaximum(Calendar.DATE));
        persian.setDate(1403, 6, 1);
        assertEquals(30, persian.getActualMaximum(Calendar.DATE));
        persian.setDate(1403, 10, 1);
        assertEquals(30, persian.getActualMaximum(Calendar.DATE));
        persian.setDate(1403, 11, 1);
        assertEquals(30, persian.getActualMaximum(Calendar.DATE));
        persian.setDate(1404, 11, 1);
        assertEquals(29, persian.getActualMaximum(Calendar.DATE));

        // 30 Esfand 1403 (leap) is 20 March 2025; the next day is Nowruz 1404.
        persian.setDate(1403, 11, 30);
        persian.add(Calendar.DATE, 1);
        assertArrayEquals(new int[]{1404, 0, 1}, fields(persian));
    }
}
