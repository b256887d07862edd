package com.solroren.prayers.calc;

import java.util.TimeZone;

public class Utils
{
   /**
    * January and February count as months 13 and 14 of the previous year. B is the Gregorian
    * correction. Example: 2000-01-01 gives 2451544.5, which is 0h UT.
    */
   public static double toJulianDate(int year, int month, int day)
   {
      if (month <= 2)
      {
         month += 12;
         year -= 1;
      }
      double A = Math.floor(year / 100.0);
      double B = 2 - A + Math.floor(A / 4.0);
      double julianDate = Math.floor((year + 4716) * 365.25)
                          + Math.floor(30.6001 * (1 + month))
                          + day + B - 1524.5;
      return julianDate;
   }

   public static double fixangle(double a)
   {
      // Values already in [0, 360) are returned untouched.
      if (a >= 0 && a < 360)
      {
         return a;
      }
      // Example: -30 gives 330, and 725 gives 5.
      a = a - 360 * Math.floor(a / 360.0);
      a = a < 0 ? a + 360 : a;
      return a;
   }

   public static double fixhour(double a)
   {
      // Wraps into [0, 24): 25.5 gives 1.5, -1 gives 23. NaN stays NaN.
      a = a - 24.0 * Math.floor(a / 24.0);
      a = a < 0 ? a + 24 : a;
      return a;
   }

   public static double sin(double d)
   {
      return Math.sin(Math.toRadians(d));
   }

   public static double cos(double d)
   {
      return Math.cos(Math.toRadians(d));
   }

   public static double tan(double d)
   {
      return Math.tan(Math.toRadians(d));
   }

   public static double arcsin(double d)
   {
      return Math.toDegrees(Math.asin(d));
   }

   public static double arccos(double d)
   {
      return Math.toDegrees(Math.acos(d));
   }

   public static double arctan(double d)
   {
      return Math.toDegrees(Math.atan(d));
   }

   public static double arctan2(double y, double x)
   {
      return Math.toDegrees(Math.atan2(y, x));
   }

   public static double arccot(double x)
   {
      return Math.toDegrees(Math.atan2(1.0, x));
   }

   /**
    * Gets time zone in Hrs. For example, ThisTimeZone = +2 for South Africa
    * @return raw offset of the default time zone from GMT in hours
    */
   public static double getTimeZone1()
   {
      TimeZone tz = TimeZone.getDefault();
      // The raw offset leaves out daylight saving, so +5:30 gives 5.5 all year.
      double hoursDiffGMT = tz.getRawOffset() / 1000.0 / 3600.0;
      return hoursDiffGMT;
   }

   /**
    * Gets time zone in Hrs. For example, ThisTimeZone = +2 for South Africa
    * @return raw offset of the default time zone from GMT in hours
    */
   public static double getBaseTimeZone()
   {
      TimeZone tz = TimeZone.getDefault();
      double hoursDiffGMT = tz.getRawOffset() / 1000.0 / 3600.0;
      return hoursDiffGMT;
   }

   /**
    * Gets the daylight saving amount of the default time zone in milliseconds.
    */
   public static double detectDaylightSaving()
   {
      // In milliseconds, not hours: for example 3600000, or 0 where there is no daylight saving.
      return TimeZone.getDefault().getDSTSavings();
   }
   
   public static double timeDifference(double gmt1, double gmt2)
   {
      // Always in [0, 24): gmt1 = 3 and gmt2 = -5 give -8, which wraps to 16.
      double time_diff = fixhour(gmt2 - gmt1);
      return time_diff;
   }
}
