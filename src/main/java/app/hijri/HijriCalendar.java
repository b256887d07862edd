/*
 * Holds a Hijri date in three plain fields (year, zero-based month, day) instead of Calendar's
 * field array. It converts to and from Gregorian through HijriDateConverter, reading the user's
 * Hijri correction from UserSettings on each conversion. setTimeInMillis converts an instant to
 * Hijri fields and caches that instant; set, add and setHijriDate change the fields and clear the
 * cache, after which getTimeInMillis recomputes from the fields. The HijriDateConverter field ids
 * equal Calendar.YEAR, MONTH, DATE, DAY_OF_WEEK and DAY_OF_WEEK_IN_MONTH, so callers may pass the
 * Calendar constants. The correction setting must parse as an int, or conversions throw
 * NumberFormatException.
 */
package app.hijri;

import android.content.Context;

import app.calendar.IntMath;
import app.calendar.UserSettings;

import app.util2.LogFileManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calendar interface to provide basic operations with HIJRI calendar.
 */
public class HijriCalendar extends Calendar {

  private int year;
  private int month; // 0..11
  private int day;
  private final UserSettings preferences;

  /**
   * Cached calculated millis.
   */
  private long cachedMillis;

  public HijriCalendar(final Context context) {
    // preferences must be assigned before setTimeInMillis, which reads the correction from it.
    preferences = UserSettings.getInstance(context);
    setTimeInMillis(new Date().getTime());
  }

  /**
   * @param c The Hijri component (HIJRI_Y for years, HIJRI_M for months, or HIJRI_D for days) to be
   * added.
   * @param offset The number to add to the component
   */
  @Override
  public void add(final int c, final int offset) {
    switch (c) {
      case HijriDateConverter.HIJRI_Y:
        year += offset;
        break;

      case HijriDateConverter.HIJRI_M:
        // Floor-divides the month count into years. Month 1 with offset -3 gives rawMonth -2:
        // -2/12 is 0 but the remainder is non-zero, so yearOffset is -1. rawMonth -12 gives -1,
        // and rawMonth 13 gives 1.
        final int rawMonth = month + offset;
        final int yearOffset = rawMonth / HijriDateConverter.MONTH_IN_YEARS +
                ((rawMonth < 0 && rawMonth % HijriDateConverter.MONTH_IN_YEARS != 0) ? -1 : 0);
        year += yearOffset;
        month = IntMath.positiveMod(rawMonth, HijriDateConverter.MONTH_IN_YEARS);
        // Clamps the day to the new month's tabular length; for example, day 30 moved into a
        // 29-day month becomes 29.
        day = Math.min(day, getActualMaximum(HijriDateConverter.HIJRI_D));
        break;

      case HijriDateConverter.HIJRI_D:
        /* 29 or 30 days per month in Hijri */
        final int rawDay = day + offset;
        // Days 1 to 29 exist in every Hijri month, so these need no conversion. Day 28 plus 3
        // gives 31 and takes the Gregorian route instead.
        if (rawDay < 30 && rawDay > 0) {
          day = rawDay;
        } else {
          // Round-trips through Gregorian: HIJRI_D equals Calendar.DATE, so the offset is added as
          // Gregorian days, and converting back carries across month and year boundaries.
          final GregorianCalendar gcal = HijriDateConverter.toGregorian(year, month + 1, day,
              Integer.parseInt(preferences.getHijriCorrection()));
          gcal.add(HijriDateConverter.HIJRI_D, offset);

          final int[] date = HijriDateConverter.toHijriFields(gcal,
              Integer.parseInt(preferences.getHijriCorrection()));
          year = date[HijriDateConverter.INDEX_Y];
          // Converter months are one-based; this class keeps them zero-based.
          month = date[HijriDateConverter.INDEX_M] - 1;
          day = date[HijriDateConverter.INDEX_D];
        }

        break;

      default:
        LogFileManager.logError("HijriCalendar: add(), invalid field" + c);
        return;
    }

    // Reached only for a valid field, because the default case returns early and leaves the cache
    // intact.
    cachedMillis = 0L;
  }

  @Override
  protected void computeFields() {
    /* empty - we don't store fields, except month, year and day */
  }

  @Override
  protected void computeTime() {
    /*
    * empty - state of object changes only by setting
    * of new year, month or day when conversion to timestamp for
    * Gregorian calendar is made
    */
  }

  @Override
  public int get(final int field) {
    // Built before the switch, so every call converts, although only the day-of-week fields use
    // it.
    final GregorianCalendar gcal = HijriDateConverter.toGregorian(year, month + 1, day,
        Integer.parseInt(preferences.getHijriCorrection()));
    switch (field) {
      // Hijris start from 1
      case HijriDateConverter.HIJRI_Y:
        return year;

      // Hijris always have the same 12 months numbered 0-11
      case HijriDateConverter.HIJRI_M:
        return month;

      case HijriDateConverter.HIJRI_D:
        return day;

      // Returns the day of week from Gregory
      case HijriDateConverter.GREG_DAY_OF_WEEK:
      case HijriDateConverter.GREG_DAY_OF_WEEK_IN_MONTH:
        return gcal.get(field);

      default:
        LogFileManager.logError("HijriCalendar: get(), invalid field" + field);
        return 0;
    }

  }

  @Override
  public int getActualMaximum(final int field) {
    switch (field) {
      case HijriDateConverter.HIJRI_D:
        // Tabular length with no correction: odd months have 30 days, even months 29, and month 12
        // of a leap year 30.
        return HijriDateConverter.lastDayOfMonth(month + 1, year,
            HijriDateConverter.TABULAR_CALENDAR);

      case HijriDateConverter.HIJRI_M:
        return 11;

      case HijriDateConverter.HIJRI_Y:
        return 2000;

      default:
        LogFileManager.logError("HijriCalendar: getActualMaximum(), invalid field" + field);
        return -1;
    }
  }

  @Override
  public int getActualMinimum(final int field) {
    switch (field) {
      case HijriDateConverter.HIJRI_D:
        return 1;

      case HijriDateConverter.HIJRI_M:
        return 0;

      case HijriDateConverter.HIJRI_Y:
        return 2;

      default:
        LogFileManager.logError("HijriCalendar: getActualMinimum(), invalid field" + field);
        return super.getActualMinimum(field);
    }
  }

  /**
   * These four bounds return 0 for every field.
   */
  @Override
  public int getGreatestMinimum(final int field) {
    return 0;
  }

  @Override
  public int getLeastMaximum(final int field) {
    return 0;
  }

  @Override
  public int getMaximum(final int field) {
    return 0;
  }

  @Override
  public int getMinimum(final int field) {
    return 0;
  }

  @Override
  public long getTimeInMillis() {
    // Zero means not cached. A cached value is the exact instant given to setTimeInMillis, while a
    // recomputed one is midnight of the Gregorian date and is not stored back.
    if (cachedMillis != 0L) {
      return cachedMillis;
    }

    final GregorianCalendar gcal = HijriDateConverter.toGregorian(year, month + 1, day,
        Integer.parseInt(preferences.getHijriCorrection()));
    return gcal.getTimeInMillis();
  }

  /**
   * No-op for every field.
   */
  @Override
  public void roll(final int field, final boolean value) {
  }

  @Override
  public void set(final int c, final int value) {
    // Stores the value as given, with no range check.
    switch (c) {

      case HijriDateConverter.HIJRI_Y:
        year = value;
        break;

      case HijriDateConverter.HIJRI_M:
        month = value;
        break;

      case HijriDateConverter.HIJRI_D:
        day = value;
        break;

      default:
        LogFileManager.logError("HijriCalendar: set(int, int), invalid field" + c);
        break;
    }

    cachedMillis = 0L;
  }

  @Override
  public void setTimeInMillis(final long millis) {
    final GregorianCalendar gcal = (GregorianCalendar) GregorianCalendar.getInstance();
    gcal.setTimeInMillis(millis);

    final int[] date = HijriDateConverter.toHijriFields(gcal,
        Integer.parseInt(preferences.getHijriCorrection()));
    setHijriDate(date[HijriDateConverter.INDEX_Y], date[HijriDateConverter.INDEX_M] - 1, date[HijriDateConverter.INDEX_D]);

    // Must come after setHijriDate, which clears cachedMillis.
    cachedMillis = millis;
  }

  public void setHijriDate(final int newYear, final int newMonth, final int newDay) {
    year = newYear;
    month = newMonth;
    day = newDay;
    cachedMillis = 0L;
  }

}
