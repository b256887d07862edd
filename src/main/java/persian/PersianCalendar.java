/*
 * Keeps a Persian calendar date as its own year, zero-based month and day fields instead of using
 * the Calendar field array. Every Gregorian-dependent answer (day of week, epoch millis, day
 * arithmetic) goes through a PersianDates round trip, which takes and returns one-based months.
 * Setters clear cachedMillis so getTimeInMillis recomputes from the fields, while setTimeInMillis
 * fills the fields and the cache together.
 */
package persian;

import app.calendar.IntMath;
import app.util2.LogFileManager;
import dates.PersianDates;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersianCalendar extends Calendar {

    private int year;
    private int month;
    private int day;

    private long cachedMillis;  //Cache for performance. if year, month or day fields are changed, this should set to 0

    public PersianCalendar() {
        setTimeInMillis(new Date().getTime());
    }

    @Override
    public void add(int field, int amount) {
        switch (field) {
            case Calendar.DATE: {
                // Day arithmetic goes through a Gregorian calendar so that month and year
                // boundaries follow PersianDates rather than being worked out here; the stored
                // month is zero-based, hence the +1 going out and the -1 coming back.
                GregorianCalendar gregorian = PersianDates.toGregorian(year, month + 1, day);
                gregorian.add(Calendar.DATE, amount);
                int persian[] = PersianDates.fromGregorian(gregorian);
                year = persian[0];
                month = persian[1] - 1;
                day = persian[2];
                cachedMillis = 0;
                break;
            }
            case Calendar.MONTH: {
                int fixedDelta;
                int addition = month + amount;
                // Integer division truncates toward zero, so negative sums need one extra year
                // back: month 1 plus -3 gives addition -2, q 0, and since -2 % 12 is not 0 the
                // year drops by 1. Exact multiples such as -12 already give q -1 and need no
                // correction.
                int q = addition / 12;
                if ((addition < 0) && (addition % 12 != 0))
                    fixedDelta = q - 1;
                else fixedDelta = q;
                year += fixedDelta;
                month = IntMath.positiveMod(addition, 12);
                cachedMillis = 0;
                break;
            }
            case Calendar.YEAR: {
                year += amount;
                cachedMillis = 0;
                break;
            }
            default: {
                LogFileManager.logError("PersianCalendar: add(), invalid field" + field);
                break;
            }
        }
    }

    @Override
    protected void computeFields() {}

    @Override
    protected void computeTime() {}

    @Override
    public int get(int field) {
        switch (field) {
            case Calendar.DATE: {
                return day;
            }
            case Calendar.MONTH: {
                return month;
            }
            case Calendar.YEAR: {
                return year;
            }
            case Calendar.DAY_OF_WEEK: {
                // Day of week comes from the matching Gregorian date and so uses the Calendar
                // SUNDAY to SATURDAY constants.
                return PersianDates.toGregorian(year, month + 1, day).get(Calendar.DAY_OF_WEEK);
            }
            default: {
                LogFileManager.logError("PersianCalendar: get(), invalid field" + field);
                return 0;
            }
        }
    }

    @Override
    public int getActualMaximum(int field) {
        switch (field) {
            case Calendar.DATE: {
                // The zero-based month is passed as is, together with the year, to PersianDates.
                return PersianDates.daysInMonth(month, year);
            }
            case Calendar.MONTH: {
                return 11;
            }
            case Calendar.YEAR: {
                return 1941;
            }
            default: {
                LogFileManager.logError("PersianCalendar: getActualMaximum(), invalid field" + field);
                return -1;
            }
        }
    }

    @Override
    public int getActualMinimum(int field) {
        switch (field) {
            case Calendar.MONTH: {
                return 0;
            }
            case Calendar.YEAR: {
                return 2;
            }
        }
        // Any field other than MONTH and YEAR falls back to the Calendar default.
        return super.getActualMinimum(field);
    }

    @Override
    public int getGreatestMinimum(int field) {
        return 0;
    }

    @Override
    public int getLeastMaximum(int field) {
        return 0;
    }

    @Override
    public int getMaximum(int field) {
        return 0;
    }

    @Override
    public int getMinimum(int field) {
        return 0;
    }

    @Override
    public long getTimeInMillis() {
        // Zero means no cached value, so the millis are recomputed on every call until
        // setTimeInMillis stores them again; this recomputed value is not written back to the
        // cache.
        if (cachedMillis != 0)
            return cachedMillis;
        return PersianDates.toGregorian(year, month + 1, day).getTimeInMillis();
    }

    @Override
    public void roll(int field, boolean up) {}

    /**
     * Takes a zero-based month, as get and set do, and does not check ranges.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        cachedMillis = 0;
    }

    @Override
    public void set(int field, int value) {
        switch (field) {
            case Calendar.DATE: {
                day = value;
                break;
            }
            case Calendar.MONTH: {
                month = value;
                break;
            }
            case YEAR: {
                year = value;
                break;
            }
            default: {
                LogFileManager.logError("PersianCalendar: set(int, int), invalid field:" + field);
            }
        }
        // The cache is cleared even when the field was rejected and nothing changed.
        cachedMillis = 0;
    }

    @Override
    public void setTimeInMillis(long millis) {
        GregorianCalendar gregorian = (GregorianCalendar) GregorianCalendar.getInstance();
        gregorian.setTimeInMillis(millis);
        int persian[] = PersianDates.fromGregorian(gregorian);
        setDate(persian[0], persian[1] - 1, persian[2]);
        // Must come after setDate, which clears the cache; the exact instant is kept, because
        // recomputing from the date alone would lose the time of day.
        cachedMillis = millis;
    }

}
