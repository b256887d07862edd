package dates;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Persian (Solar Hijri) dates by the 33-year arithmetic rule: year y is a leap year when
 * (25 * y + 11) mod 33 < 8. Months 1 to 6 have 31 days, 7 to 11 have 30, and Esfand (12) has 29,
 * or 30 in a leap year. Days are counted on the proleptic Gregorian day line, so the results hold
 * before 1582 too; years from 1 on.
 */
public abstract class PersianDates {
    /** Epoch day (days since 1970-01-01) of 1 Farvardin of year 1. */
    private static final long EPOCH_DAY = -492268;

    /** Epoch day of 1 Farvardin of the given year. */
    private static long yearStart(int year) {
        return EPOCH_DAY + 365L * (year - 1) + (8L * year + 21) / 33;
    }

    /** Days in the months before the given one-based month. */
    private static int daysBeforeMonth(int month) {
        return month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
    }

    /** Midnight of the given Persian date (one-based month) in the default time zone. */
    public static GregorianCalendar toGregorian(int year, int month, int day) {
        long epochDay = yearStart(year) + daysBeforeMonth(month) + day - 1;
        GregorianCalendar gregorian = new GregorianCalendar(1970, Calendar.JANUARY, 1);
        // Adding days counts whole days, across the Julian-Gregorian switch too.
        gregorian.add(Calendar.DATE, (int) epochDay);
        return gregorian;
    }

    /** {year, one-based month, day} of the calendar day the given calendar's instant falls on. */
    public static int[] fromGregorian(GregorianCalendar gregorian) {
        long millis = gregorian.getTimeInMillis();
        long localMillis = millis + gregorian.getTimeZone().getOffset(millis);
        // Days before 1970 round down, not toward zero.
        long epochDay = localMillis / 86400000L - (localMillis % 86400000L < 0 ? 1 : 0);
        int year = (int) (1 + (33 * (epochDay - EPOCH_DAY) + 3) / 12053);
        int dayOfYear = (int) (epochDay - yearStart(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        return new int[]{year, month, dayOfYear - daysBeforeMonth(month) + 1};
    }

    /** Length of a month; the month is zero-based here, as PersianCalendar's MONTH field. */
    public static int daysInMonth(int month, int year) {
        if (month < 6) return 31;
        if (month < 11) return 30;
        return yearStart(year + 1) - yearStart(year) == 366 ? 30 : 29;
    }
}
