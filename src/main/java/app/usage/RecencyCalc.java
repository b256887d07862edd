/*
 * Counts whole days from a base day, midnight on 1 January 2012 in the default time zone, by
 * dividing epoch milliseconds by the length of a day. init must run before getInstance, which
 * throws until then; calling init again logs a message and replaces the instance.
 */
package app.usage;

import android.text.format.DateUtils;

import app.util2.LogFileManager;
import app.util2.CalendarHelper;

import java.util.Calendar;

public class RecencyCalc {

    private static RecencyCalc instance;
    private final long baseDay;
    private int recency;

    private RecencyCalc() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2012,0,01);
        // Day number since the epoch, truncated toward zero by the division and the int cast.
        baseDay = (int) (c.getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
    }

    public static RecencyCalc getInstance() {
        if (instance == null)
            throw new IllegalStateException("RecencyCalc is uninitialized.");
        return instance;
    }

    public static void init() {
        if (instance != null) {
            LogFileManager.logDebug(": init(), already initialized.");
        }
        instance = new RecencyCalc();
    }

//    Days from Jan 01, 2012 to Oct 09, 2012
    public int daysSinceRelease() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, so 9 is October.
        c.set(2012,9,9);
        return (int) ((c.getTimeInMillis() / DateUtils.DAY_IN_MILLIS) - baseDay);
    }

//    Total days since Jan 01, 2012
    public int daysSinceBase() {
        // Subtracts the base day from the day number that CalendarHelper reports for today.
        return (int) (CalendarHelper.getCurrentDayNumber() - baseDay);
    }

    public int getRecency() {
        return recency;
    }
}
