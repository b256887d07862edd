/*
 * Holds a Hijri date as three int fields and converts it to and from Gregorian time through one
 * static UmAlQuraDateConverter, which the first constructed instance creates. setTimeInMillis
 * turns epoch milliseconds into the fields and caches those milliseconds. set, add and setDate
 * change the fields and reset the cache to 0, so getTimeInMillis then recomputes the time through
 * the converter. The weekday fields are read from the Gregorian date for the same day. When the
 * converter throws, the error is printed and the method returns 0 or -1, or leaves the fields as
 * they were.
 */
package app.hijri2;

import android.content.Context;

import com.solroren.calendar.hijri.umalqura.UmAlQuraDateConverter;

import app.util2.LogFileManager;

import app.calendar.IntMath;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stores the Hijri year, a zero-based month and the day of month as plain fields. UmAlQuraDateConverter
 * takes and returns one-based months, so every call adds 1 to month and every result subtracts 1.
 */
public class HijriCalendar extends Calendar {

    /**
     * Shared by every instance and built only once, so the Context and fromZone passed to later
     * constructors have no effect on it.
     */
    private static UmAlQuraDateConverter converter;

    /**
     * Holds the milliseconds last passed to setTimeInMillis; 0 means not known, so a real instant
     * of 0 is treated as uncached.
     */
    private long cachedMillis;
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Set only while setTimeInMillis retries with the current time, so that retry cannot start
     * another one.
     */
    private boolean fallingBack;

    public HijriCalendar(Context context, boolean fromZone) {
        if (converter == null) {
            converter = new UmAlQuraDateConverter(context, fromZone);
        }
        // Runs after the converter exists, because setTimeInMillis needs it to fill the fields
        // with today's Hijri date.
        setTimeInMillis(new Date().getTime());
    }

    /**
     * get, set and add read and write the three own fields, so Calendar's field array is never
     * filled or read here.
     */
    @Override
    protected void computeFields() {
    }

    @Override
    protected void computeTime() {

    }

    @Override
    public void roll(int i, boolean b) {
    }

    @Override
    public int get(int field) {
        switch (field) {
            case Calendar.YEAR:
                return year;
            case Calendar.MONTH:
                return month;
            case Calendar.DAY_OF_MONTH:
                return dayOfMonth;
            // Converts the held date to Gregorian and reads the field from that result; the
            // GregorianCalendar created first is replaced on success, and 0 is returned if
            // conversion throws.
            case Calendar.DAY_OF_WEEK_IN_MONTH: {
                Calendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                try {
                    cal = converter.toGregorian(year, month + 1, dayOfMonth);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            }
            case Calendar.DAY_OF_WEEK: {
                Calendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                try {
                    cal = converter.toGregorian(year, month + 1, dayOfMonth);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return cal.get(Calendar.DAY_OF_WEEK);
            }
            // Any other field is logged and falls through to return 0.
            default:
                LogFileManager.logError("UmAlQuraHijriCalendar: get(), invalid field" + field);
        }
        return 0;
    }

    @Override
    public void set(int field, int value) {
        switch (field) {
            case Calendar.YEAR:
                year = value;
                break;
            case Calendar.MONTH:
                month = value;
                break;
            case Calendar.DAY_OF_MONTH:
                dayOfMonth = value;
                break;
            default:
                LogFileManager.logError("UmAlQuraHijriCalendar: set(int, int), invalid field" + field);
        }
        // The cache is cleared even when the field was rejected.
        cachedMillis = 0;
    }

    @Override
    public void add(int field, int value) {
        switch (field) {
            case Calendar.DAY_OF_MONTH:
                // A result from 1 to 29 stays inside the month, since no Hijri month is shorter,
                // so no converter call is needed: day 20 plus 5 gives 25. Day 28 plus 3 gives 31
                // and goes through Gregorian instead: the date is converted, 3 days are added
                // there and the result is converted back, so month and year roll over. If that
                // result is null or too short, the fields stay unchanged.
                int dom = this.dayOfMonth + value;
                if (dom < 30 && dom > 0) {
                    dayOfMonth = dom;
                } else {
                    try {
                        GregorianCalendar greg = converter.toGregorian(this.year, this.month + 1, this.dayOfMonth);
                        greg.add(Calendar.DAY_OF_MONTH, value);
                        int[] factors = converter.fromGregorian(greg);
                        if (factors != null && factors.length >= 3) {
                            this.year = factors[0];
                            this.month = factors[1] - 1;
                            this.dayOfMonth = factors[2];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }}
                cachedMillis = 0;
                break;
            case Calendar.MONTH:
                // Java division truncates toward zero, so a negative total needs a correction.
                // Month 2 plus -5 gives -3, and -3 / 12 is 0 with a remainder, so the year drops
                // by 1. A total of -12 gives -1 with no remainder, so the year drops by exactly 1.
                int month = this.month + value;
                int yearNeedIncrement = month / 12;
                // Round the year change down for negative month totals
                if (month < 0) {
                    if (month % 12 != 0) {
                        yearNeedIncrement = yearNeedIncrement - 1;
                    }
                }
                this.year += yearNeedIncrement;
                this.month = IntMath.positiveMod(month, 12);
                try {
                    // Clamps the day to the new month's length, so day 30 moved into a 29-day
                    // month becomes 29; a length of 0 or less leaves the day as it is.
                    int length = converter.monthLength(this.year, this.month + 1);
                    if (length > 0 && this.dayOfMonth > length) {
                        this.dayOfMonth = length;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cachedMillis = 0;
                break;
            case Calendar.YEAR:
                // Only the year changes; the day is not checked against the new year's month
                // length.
                this.year += value;
                cachedMillis = 0;
                break;
            default:
                LogFileManager.logError("UmAlQuraHijriCalendar: add(), invalid field" + field);
        }
    }

    @Override
    public int getMinimum(int field) {
        return 0;
    }

    @Override
    public int getMaximum(int field) {
        return 0;
    }

    @Override
    public int getGreatestMinimum(int field) {
        return 0;
    }

    @Override
    public int getLeastMaximum(int field) {
        return 0;
    }

    /**
     * Reports a year range of 1319 to 1500 with a zero-based month; any other field gives -1.
     */
    @Override
    public int getActualMinimum(int field) {
        switch (field) {
            case Calendar.YEAR:
                return 1319;
            case Calendar.MONTH:
                return 0;
            case Calendar.DAY_OF_MONTH:
                return 1;
            default:
                LogFileManager.logError("UmAlQuraHijriCalendar: getActualMinimum(), invalid field" + field);
        }
        return -1;
    }

    @Override
    public int getActualMaximum(int field) {
        switch (field) {
            case Calendar.YEAR:
                return 1500;
            case Calendar.MONTH:
                return 11;
            case Calendar.DAY_OF_MONTH:
                try {
                    // The day maximum is the converter's length for the held year and month, so it
                    // changes with the date; -1 if the lookup throws.
                    return converter.monthLength(this.year, this.month + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            default:
                LogFileManager.logError("UmAlQuraHijriCalendar: getActualMaximum(), invalid field" + field);
        }
        return -1;
    }

    @Override
    public long getTimeInMillis() {
        // A nonzero cache wins; otherwise the fields are converted each time and the result is not
        // stored, and 0 is returned on failure.
        if (cachedMillis != 0) return cachedMillis;
        try {
            Calendar cal = converter.toGregorian(this.year, this.month + 1, this.dayOfMonth);
            return cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setTimeInMillis(long time) {
        // The cache is stored before conversion, so if conversion throws, getTimeInMillis still
        // returns this time while the fields keep their old values.
        cachedMillis = time;
        int[] parts;
        try {
            GregorianCalendar greg = (GregorianCalendar)GregorianCalendar.getInstance();
            greg.setTimeInMillis(time);
            parts = converter.fromGregorian(greg);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A year of 0 counts as no result, the same as null, and leads to the fallback below.
        if (parts != null && parts[0] != 0) {
            this.year = parts[0];
            this.month = parts[1] - 1;
            this.dayOfMonth = parts[2];
            return;
        }
        // Retries once with the current time. The nested call overwrites cachedMillis with that
        // time, and finally clears the flag even if the retry throws.
        if (!fallingBack) {
            fallingBack = true;
            try {
                setTimeInMillis(new Date().getTime());
            } finally {
                fallingBack = false;
            }
        }
    }

    /**
     * Takes the month zero-based like set(MONTH, ...), stores the values without checking them and
     * drops the cached time.
     */
    public void setDate(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.dayOfMonth = d;
        cachedMillis = 0;
    }
}
