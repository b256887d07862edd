/*
 * Degree-based trigonometry helpers, wrap-around normalizers for angles and hours, and a Julian
 * day calculation, all static and stateless. PrayerTime uses fixHour to bring hours into one day,
 * and QiblahDirection uses fixAngle to bring a bearing into a full circle.
 */
package app.prayers.calc;

public abstract class AstroMath {
  
  public static double acosDegrees(double x) {
    return Math.toDegrees(Math.acos(x));
  }
  
  public static double arccotDegrees(double x) {
    // atan2(1, x) keeps the result in the open range 0 to 180 degrees and also handles x = 0,
    // which gives 90.
    return Math.toDegrees(Math.atan2(1, x));
  }
  
  public static double asinDegrees(double x) {
    return Math.toDegrees(Math.asin(x));
  }
  
  public static double atan2Degrees(double y, double x) {
    return Math.toDegrees(Math.atan2(y, x));
  }
  
  public static double cosDegrees(double x) {
    return Math.cos(Math.toRadians(x));
  }
  
  public static double fixAngle(double angle) {
    if (angle >= 0 && angle < 360)
      return angle;
    // Subtracting whole turns with floor also works for negative angles: -30 gives -30 - 360 *
    // (-1) = 330.
    double value=angle - 360 * (Math.floor(angle / 360));
    return value < 0 ? value + 360 : value;
  }
  
  public static double fixHour(double hour) {
    // This is the same floor wrap for hours, so 25.5 gives 1.5 and -2 gives 22.
    double value=hour - 24 * (Math.floor(hour / 24));
    return value < 0 ? value + 24 : value;
  }
  
  public static double julianDay(int year, int month, int day) {
    // January and February count as months 13 and 14 of the previous year. For 2000-01-01 this
    // gives year 1999, month 13, a = 19, b = -13, and a result of 2452653 + 428 + 1 - 13 - 1524.5
    // = 2451544.5.
    if (month <= 2) {
      year-=1;
      month+=12;
    }
    double a=Math.floor(year / 100.);
    double b=2 - a + Math.floor(a / 4);
    return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
  }
  
  public static double sinDegrees(double x) {
    return Math.sin(Math.toRadians(x));
  }
  
  public static double tanDegrees(double x) {
    return Math.tan(Math.toRadians(x));
  }
  
  public static double hoursBetween(double time1, double time2) {
    // Gives the forward distance on a 24-hour clock: from 22 to 2 is fixHour(-20) = 4.
    return fixHour(time2 - time1);
  }
}
