/*
 * Holds one prayer time as epoch milliseconds, whole minutes since the epoch and hour and minute
 * fields, along with an order id and a validity state. The value constructors take a day in
 * milliseconds and a clock time, either as an HHMM integer or as fractional hours. init sets the
 * validity and then calls toRealTime, which places that hour and minute on the calendar day of the
 * given millis. timeToString formats through the static overload and caches the text for valid
 * prayers, keyed by format code and locale language.
 */
package com.solroren.prayers.calc;

import android.text.TextUtils;

import com.solroren.update.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Prayer
{
   public static final int COUNT_PRAYER = 7;
   public static final int COUNT_PRAYER_NO_SUNSET = 6;
   public static final int PRAYER_FAJR = 0;
   public static final int PRAYER_SHUROOQ = 1;
   public static final int PRAYER_DHUHR = 2;
   public static final int PRAYER_ASR = 3;
   public static final int PRAYER_SUNSET = 4;
   public static final int PRAYER_MAGHRIB = 5;
   public static final int PRAYER_ISHAA = 6;
   /**
    * Every format code is a two-digit number, so String.valueOf(code) is exactly two characters
    * long, and timeToString can use it as a cache prefix and strip it with substring(2).
    */
   private static final int TIME_12 = 49;
   public static final int TIME_12_NS = 50;
   public static final int TIME_24_NS = 48;
   public static final int TIME_12_NS_NO_LEADING_ZERO = 54;
   public static final int TIME_24_NS_NO_LEADING_ZERO = 55;
   public static final int TIME_12_SEC = 53;
   public static final int TIME_24_SEC = 52;
   public static final int STATE_INVALID = -1;
   public static final int STATE_VALID = 0;
   private static final int STATE_APPROXIMATED = 1;
   private static final int STATE_APPROXIMATED_ADJUSTED = 2;
   private static final String INVALID_TIME = "-----";
   /**
    * Starts one below PRAYER_FAJR, so a Prayer built with the no-argument constructor has an order
    * that matches none of the prayer ids 0 to 6.
    */
   private int m_nOrder = Prayer.PRAYER_FAJR - 1;
   private long m_lTime;
   private int m_nTimeInMinutes;
   private int m_nMinutes;
   private int m_nHours;
   private int m_nValidState;
   private Locale m_Locale;
   private String m_sFormattedTime;
   private static final int TIME_FLOATING = 51;

   public Prayer()
   {
   }
   
   /**
    * A NaN time marks the prayer invalid, but an approximated state argument overrides that. Any
    * other state value leaves the NaN-based result in place.
    */
   private void init(long time, double prayer, int order, int state, boolean offset)
   {
      m_nOrder = order;
      if (Double.isNaN(prayer))  // this is a NaN value
      {
         m_nValidState = STATE_INVALID;
      }
      else
      {
         m_nValidState = STATE_VALID;
      }
      if (state == STATE_APPROXIMATED)
      {
         m_nValidState = STATE_APPROXIMATED;
      }
      else if (state == STATE_APPROXIMATED_ADJUSTED)
      {
         m_nValidState = STATE_APPROXIMATED_ADJUSTED;
      }
      
      m_lTime = toRealTime(time, prayer, offset);
      // This is minutes since the epoch, and it fits in an int for thousands of years of dates.
      int sec = (int) (m_lTime / (1000L * 60));
      m_nTimeInMinutes = sec;
   }
   
   /**
    * Splits an HHMM integer into fractional hours, for example 1345 gives 13 + 45/60 = 13.75. No
    * half-minute offset is added, because the minutes are already whole.
    */
   public Prayer(long time, int prayer, int order, int state)
   {
      int hours = prayer / 100;
      int minutes = prayer % 100;
      double dhours = hours + minutes / 60.0;
      init(time, dhours, order, state, false);
   }
   
   /**
    * Passing true makes toRealTime add 30 seconds before truncating, which rounds fractional hours
    * to the nearest minute.
    */
   public Prayer(long time, double prayer, int order, int state)
   {
      init(time, prayer, order, state, true);
   }
   
   /**
    * Marks the hour and minute fields with the -99999 sentinel, which getHours and the static
    * timeToString treat as "not set".
    */
   public Prayer(long time, int order)
   {
      m_lTime = time;
      int sec = (int) (m_lTime / (1000L * 60));
      m_nTimeInMinutes = sec;
      m_nOrder = order;
      m_nValidState = 0;
      m_nMinutes = -99999;
      m_nHours = -99999;
   }

   /**
    * When standardTime is true, 1/120 hour (30 seconds) is added before wrapping with fixhour into
    * [0, 24). For example, 5.4958 h becomes 5.5041 h, which gives 5:30.
    */
   private long toRealTime(long time, double prayerTime, boolean standardTime)
   {
      double dhours;
      if (standardTime)
      {
         dhours = Utils.fixhour(prayerTime + 1.0 / 120);
      }
      else
      {
         dhours = Utils.fixhour(prayerTime);
      }
      int hours = (int) dhours;
      int nHours = (int) Math.floor(dhours);
      if (hours != nHours)
      {
         Logger.e(this, "Should use floor()");
         hours = nHours;
      }
      
      // Scales the minutes by 100000 and rounds before the integer division, so floating error
      // such as 29.9999999996 minutes becomes round(2999999.99996) = 3000000, and 3000000/100000
      // gives 30 rather than 29.
      double dminutes = ((dhours - hours) * 60.0) * 100000.0;
      int minutes = (int) Math.round(dminutes)/100000;
      m_nHours = hours;
      m_nMinutes = minutes;
      // Keeps the year, month and day of time in the default time zone and replaces only the clock
      // part, with seconds and milliseconds zeroed.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.HOUR_OF_DAY, hours);
      calendar.set(Calendar.MINUTE, minutes);
      return calendar.getTimeInMillis();
   }

   public long getTimeInMillis()
   {
      return m_lTime;
   }

   public int getTimeInMinutes()
   {
      return m_nTimeInMinutes;
   }

   public void setTimeInMillis(long millis)
   {
      Calendar calendar = GregorianCalendar.getInstance();
      calendar.setTimeInMillis(millis);
      calendar.getTimeInMillis();
      int seconds = calendar.get(Calendar.SECOND);
      // round to the nearest minute
      if (seconds > 30)
      {
         calendar.add(Calendar.MINUTE, 1);
      }
      calendar.set(Calendar.SECOND, 0);
      m_nTimeInMinutes = (int) (calendar.getTimeInMillis() / (1000L * 60));
      m_lTime = calendar.getTimeInMillis();
   }

   /**
    * Handles only one case: this prayer is Maghrib and the other is Shurooq. It counts minutes to
    * the next day's Shurooq by adding 24 hours to it. For example, Maghrib at 18:30 is 1110
    * minutes and Shurooq at 5:45 is (5+24)*60+45 = 1785, so the result is 675. Every other pair
    * logs and returns 0.
    */
   public int getTimeDiff(Prayer correctTime)
   {
      if (correctTime.getPrayerId() == Prayer.PRAYER_SHUROOQ &&
          m_nOrder == Prayer.PRAYER_MAGHRIB)
      {
         int t1 = m_nHours * 60 + m_nMinutes;
         int t2 = correctTime.m_nHours + 24;
         t2 *= 60;
         t2 += correctTime.m_nMinutes;
         int diff = t2 - t1;
         return diff;
      }
      Logger.e(this, "Case not handled");
      return 0;
   }
   
   public String timeToString(int timeFormat)
   {
      return timeToString(timeFormat, Locale.ENGLISH);
   }
   
   public String timeToString(int timeFormat, Locale locale)
   {
      // the cached text starts with the two-digit format code
      if (m_nValidState == STATE_VALID && !TextUtils.isEmpty(m_sFormattedTime))
      {
         if (m_sFormattedTime.substring(0,2).equals(String.valueOf(timeFormat)))
         {
            if (m_Locale.getLanguage().equals(locale.getLanguage()))
            {
               return m_sFormattedTime.substring(2);
            }
         }
      }
      if (m_nValidState == STATE_INVALID)
      {
         Logger.w(this, "NaN or Invalid!!");
         return Prayer.INVALID_TIME;
      }
      // Unknown format codes fall through with only the two-digit prefix, so the caller gets an
      // empty string.
      String result = String.valueOf(timeFormat);
      switch (timeFormat)
      {
      case TIME_24_SEC:
      case TIME_12_SEC:
      case TIME_12:
      case TIME_12_NS:
      case TIME_24_NS:
      case TIME_12_NS_NO_LEADING_ZERO:
      case TIME_24_NS_NO_LEADING_ZERO:
         // The hour comes from the stored m_nHours, while the minutes and seconds are read from
         // m_lTime.
         result += timeToString(m_lTime, m_nHours, timeFormat, locale);
         break;
      default:
         Logger.e(this, "Missing valid format");
         break;
      }
      // Approximated times get a '#' or '*' marker and are never cached, so only plain valid
      // results fill m_sFormattedTime.
      if (m_nValidState == STATE_APPROXIMATED)
      {
         result += "#";
         return result.substring(2);
      }
      else if (m_nValidState == STATE_APPROXIMATED_ADJUSTED)
      {
         result += "*";
         return result.substring(2);
      }
      else
      {
         m_sFormattedTime = result;
         m_Locale = locale;
         return result.substring(2);
      }
   }
   
   public static String timeToString(long timeInMillis, int timeFormat)
   {
      return timeToString(timeInMillis, -99999, timeFormat, Locale.ENGLISH);
   }

   public static String timeToString(long timeInMillis, int hours, int timeFormat, Locale locale)
   {
      /**
       * Time format: should be one of the following TIME_12 TIME_12_NS
       * TIME_24_NS TIME_24_SEC TIME_12_SEC TIME_12_NS_NO_LEADING_ZERO
       * TIME_24_NS_NO_LEADING_ZERO.
       */

      boolean ns = true;
      boolean am_pm = false;
      String pattern = null;
      String datePattern = null;
      switch (timeFormat)
      {
         // TIME_12 goes through SimpleDateFormat with the locale's AM/PM marker, so the hours
         // argument is ignored on this path.
         case TIME_12:
            am_pm = true;
            ns = false;
            datePattern = "hh:mm a";
            break;
         case TIME_12_NS:
            pattern = "%1$02d:%2$02d";
            am_pm = true;
            break;
         case TIME_12_NS_NO_LEADING_ZERO:
            pattern = "%1$d:%2$02d";
            am_pm = true;
            break;
         case TIME_12_SEC:
            pattern = "%1$02d:%2$02d:%3$02d";
            am_pm = true;
            ns = false;
            break;
         case TIME_24_NS_NO_LEADING_ZERO:
            pattern = "%1$d:%2$02d";
            break;
         case TIME_24_NS:
            pattern = "%1$02d:%2$02d";
            break;
         case TIME_24_SEC:
            pattern = "%1$02d:%2$02d:%3$02d";
            ns = false;
            break;
      }
      if (!TextUtils.isEmpty(pattern))
      {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(timeInMillis);
         int mins = 0;
         // The -99999 sentinel means that no hour was supplied, so the hour is taken from the
         // calendar.
         if (hours == -99999)
         {
            hours = calendar.get(Calendar.HOUR_OF_DAY);
         }
         if (am_pm)
         {
            // Only hours above 12 are reduced, so 13 becomes 1 while 0 and 12 stay as they are.
            // The pattern formats print no AM/PM marker.
            if (hours > 12)
            {
               hours = hours - 12;
            }
         }
         mins = calendar.get(Calendar.MINUTE);
         int secs = calendar.get(Calendar.SECOND);
   
         String result = null;
         // Patterns without seconds take two arguments, and the seconds patterns take a third.
         if (ns)
         {
            result = String.format(locale, pattern, hours, mins);
         }
         else
         {
            result = String.format(locale, pattern, hours, mins, secs);
         }
         return result;
      }
      else if (!TextUtils.isEmpty(datePattern))
      {
         Date date = new Date(timeInMillis);
         SimpleDateFormat formatter = new SimpleDateFormat(datePattern, locale);
         return formatter.format(date);
      }
      return "";
   }

   public int getPrayerId()
   {
      return m_nOrder;
   }

   public void setPrayerOrder(int order)
   {
      m_nOrder = order;
   }

   public int getValidState()
   {
      return m_nValidState;
   }

   public void setValidState(int validState)
   {
      m_nValidState = validState;
   }

   public int getHours()
   {
      // The sentinel is logged but still returned to the caller.
      if (m_nHours == -99999)
      {
         Logger.e(this, "Should set hour:minute");
      }
      return m_nHours;
   }
   
   public int getMinutes()
   {
      return m_nMinutes;
   }

   /**
    * Compares the year, month and day of month of both instants in the default time zone, so times
    * on the same local date match whatever their hour.
    */
   public boolean isInDay(long day)
   {
      Calendar currDateCalendar = Calendar.getInstance();
      currDateCalendar.setTimeInMillis(day);
      currDateCalendar.getTimeInMillis();
      
      int year = currDateCalendar.get(Calendar.YEAR);
      int month = currDateCalendar.get(Calendar.MONTH);
      int date = currDateCalendar.get(Calendar.DATE);

      Calendar prayDateCalendar = Calendar.getInstance();
      prayDateCalendar.setTimeInMillis(m_lTime);
      prayDateCalendar.getTimeInMillis();
      
      int year2 = prayDateCalendar.get(Calendar.YEAR);
      int month2 = prayDateCalendar.get(Calendar.MONTH);
      int date2 = prayDateCalendar.get(Calendar.DATE);
      return (year2 == year && month2 == month && date2 == date);
   }
}
