package com.solroren.calendar.hijri.umalqura;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Um al-Qura dates from the month table of UmAlQuraDataProvider: each Hijri month row gives the
 * Gregorian date of its day 1, each Gregorian month row the Hijri date of its day 1, and days
 * within a month are counted on from there. Months are one-based.
 */
public class UmAlQuraDateConverter {
    private final UmAlQuraDataProvider data;

    /** With fixBasedOnSight the sight-corrected tables are read first. */
    public UmAlQuraDateConverter(Context context, boolean fixBasedOnSight) {
        data = UmAlQuraDataProvider.getInstance(context, fixBasedOnSight);
    }

    /** Midnight of the Gregorian day of the given Hijri date; throws outside the table. */
    public GregorianCalendar toGregorian(int year, int month, int day) throws Exception {
        int[] dayOne = data.createFromHijriNew(year, month);
        if (dayOne == null || dayOne[0] == 0) throw new Exception("Out Of Supported Date");
        GregorianCalendar gregorian = new GregorianCalendar(dayOne[0], dayOne[1] - 1, dayOne[2]);
        gregorian.add(Calendar.DAY_OF_MONTH, day - 1);
        return gregorian;
    }

    /** {year, month, day} in Hijri, or {0, 0, 0} when the table has no row for that month. */
    public int[] fromGregorian(GregorianCalendar gregorian) throws Exception {
        int[] dayOne = data.createFromGregorianNew(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1);
        if (dayOne == null || dayOne[0] == 0) return new int[]{0, 0, 0};
        int year = dayOne[0], month = dayOne[1];
        int day = dayOne[2] + gregorian.get(Calendar.DAY_OF_MONTH) - 1;
        for (int length = monthLength(year, month); day > length; length = monthLength(year, month)) {
            day -= length;
            if (++month > 12) {
                month = 1;
                year++;
            }
        }
        return new int[]{year, month, day};
    }

    public int monthLength(int year, int month) throws Exception {
        return data.getHijriActualMax(year, month);
    }
}
