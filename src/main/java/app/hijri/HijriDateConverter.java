package app.hijri;

import app.util2.LogFileManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Hijri calendar implementation
 */
public abstract class HijriDateConverter {
  public static final int HIJRI_Y = 1;
  public static final int HIJRI_M = 2;
  public static final int HIJRI_D = 5;

  public static final int GREG_DAY_OF_WEEK = 7;
  public static final int GREG_DAY_OF_WEEK_IN_MONTH = 8;

  public static final int TABULAR_CALENDAR = 0;
  public static final int LUNAR_CALENDAR = 1;

  public static final int MONTH_IN_YEARS = 12;

  public static final int INDEX_Y = 0;
  public static final int INDEX_M = 1;
  public static final int INDEX_D = 2;

  private static final int DAYS_IN_A_COMMON_TABULAR_YEAR = 354;
  private static final int NUMBER_OF_NORMAL_YEARS_IN_30_YEARS = 11;
  private static final int DAYS_IN_A_LEAP_TABULAR_YEAR = 3;
  private static final int DAYS_IN_THIRTY_TABULAR_YEARS = 30;
  private static final int EVEN_MONTHS_IN_TABULAR_YEAR = 29;

  private static final int DAY_CONSTANT_IN_HMY = 14;
  private static final int THRESHOLD_IN_HMY = 11;
  private static final int NUMBER_IN_HMY = 30;

  private static final int DAYS_IN_A_COMMON_LUNAR_YEAR = 355;

  private static final int FEBRUARY = 2;

  /**
   * Calculates the days elapsed up to the given date on a day count shared by both date types.
   * Adds up days for each year up to the input year and days for each month up to the input month.
   * Then add days up until input day.
   * <p/>
   * For the tabular type the input is a tabular Hijri date, otherwise a Gregorian date.
   * @param hijriDate date specified by year, month, day
   * @param type TABULAR_CALENDAR for a Hijri date, LUNAR_CALENDAR for a Gregorian date
   * @return elapsed days
   */
  private static int toDayNumber(final int[] hijriDate, final int type) {
    int days = 0;
    final int y = hijriDate[INDEX_Y], m = hijriDate[INDEX_M], d = hijriDate[INDEX_D];

    switch (type) {
      case LUNAR_CALENDAR:
        for (int month = m - 1; month > 0; month--) {
          days += lastDayOfMonth(month, y, LUNAR_CALENDAR);
        }
        days += ((y - 1) * 365);
        days += ((y - 1) / 4);
        days -= ((y - 1) / 100);
        days += ((y - 1) / 400);
        days += d;
        break;

      case TABULAR_CALENDAR:
        // adds days for each year till input year in tabular way
        days += ((y - 1) * DAYS_IN_A_COMMON_TABULAR_YEAR);
        // adds one day every leap year
        days += ((y * NUMBER_OF_NORMAL_YEARS_IN_30_YEARS + DAYS_IN_A_LEAP_TABULAR_YEAR) / DAYS_IN_THIRTY_TABULAR_YEARS);
        // adds 29 days for each month before input month m, plus one for each 30-day month
        days += ((m - 1) * EVEN_MONTHS_IN_TABULAR_YEAR);
        days += (m / 2);
        days += d;
        // offset of the Hijri epoch in the Gregorian day count
        days += 227014;
        break;
    }

    return days;
  }


  /**
   * Converts a Gregorian date to an array of Hijri year, month and day
   */
  public static int[] toHijriFields(final GregorianCalendar gcal, final int offset) {
    return convertDate(gcal.get(Calendar.YEAR),
        gcal.get(Calendar.MONTH) + 1, gcal.get(Calendar.DATE), offset, LUNAR_CALENDAR);
  }

  public static GregorianCalendar toGregorian(final int y, final int m, final int d, final int offset) {
    final int[] date = convertDate(y, m, d, offset, TABULAR_CALENDAR);
    // GregorianCalendar uses zero-based months
    return new GregorianCalendar(date[INDEX_Y], date[INDEX_M] - 1, date[INDEX_D]);
  }

  /**
   * @param year HMY year number
   * @return whether the Hijri year is a leap year in the tabular scheme
   */
  private static boolean isLeapYear(final int year) {
    return ((DAY_CONSTANT_IN_HMY + (THRESHOLD_IN_HMY * year)) % NUMBER_IN_HMY) < THRESHOLD_IN_HMY;
  }


  private static int[] convertDate(final int y, final int m, final int d, final int offset,
      final int calenderType) {
    int calY = 0;
    int calM = 0;
    int calD = 0;
    switch (calenderType) {
      case TABULAR_CALENDAR:
        final int[] tabDate = {y, m, d - offset};

        // Convert the tabular Hijri input date to days elapsed, then search the Gregorian date.
        // The initial year guess is never above the real year.
        int days = toDayNumber(tabDate, TABULAR_CALENDAR);
        calY = days / 366;

        for (; ; ) {
          final int[] lunDate = {calY + 1, 1, 1};
          if (days < toDayNumber(lunDate, LUNAR_CALENDAR)) {
            break;
          }
          calY++;
        }

        for (calM = 1; days > toDayNumber(new int[]{calY, calM, lastDayOfMonth(
            calM, calY, LUNAR_CALENDAR)},
            LUNAR_CALENDAR); calM++) {
        }

        calD = days - toDayNumber(new int[]{calY, calM, 1}, LUNAR_CALENDAR) + 1;
        break;

      case LUNAR_CALENDAR:
        final int[] lunDate = {y, m, d + offset};

        // Convert the Gregorian input date to days elapsed, then to tabular Hijri
        days = toDayNumber(lunDate, LUNAR_CALENDAR);

        if (days > 227014) {
          // approximate year
          calY = ((days - 227014) / DAYS_IN_A_COMMON_LUNAR_YEAR);

          for (; ; ) {
            final int[] tabYearStart = {calY + 1, 1, 1};
            if (days < toDayNumber(tabYearStart, TABULAR_CALENDAR)) {
              break;
            }
            calY++;
          }

          for (calM = 1; days > toDayNumber(
              new int[]{calY, calM, lastDayOfMonth(calM, calY, TABULAR_CALENDAR)},
              TABULAR_CALENDAR); calM++) {
          }

          calD = days - toDayNumber(new int[]{calY, calM, 1}, TABULAR_CALENDAR) + 1;
        }
        break;
    }

    final int[] result = new int[3];
    result[INDEX_Y] = calY;
    result[INDEX_M] = calM;
    result[INDEX_D] = calD;
    return result;
  }


  public static int lastDayOfMonth(final int month, final int year, final int calenderType) {
    int d;
    if (month == 0) {
      /* Hijri months start with 1, not with 0! */
      LogFileManager.logError("HijriDateConverter: lastDayOfMonth(), Month ZERO BASED!!");
    }

    switch (calenderType) {
      case TABULAR_CALENDAR:
        if (month % 2 == 1 || (month == MONTH_IN_YEARS && isLeapYear(year))) {
          d = 30;
        } else {
          d = 29;
        }
        break;

      case LUNAR_CALENDAR:
      default:
        switch (month) {
          case FEBRUARY:
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
              d = 29;
            } else {
              d = 28;
            }
            break;

          case 4:
          case 6:
          case 9:
          case 11:
            d = 30;
            break;

          default:
            d = 31;
            break;
        }
        break;
    }
    return d;
  }

}
