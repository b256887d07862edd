/*
 * Turns a computed prayer time, given as fractional hours or as an hhmm integer, into an hour, a
 * minute and an epoch-millisecond timestamp on the calendar day of a base time, and formats it as
 * text. The value constructors call initialize, which sets the status and runs computeTimestamp;
 * that method fills the hour and minute fields as well as the timestamp. formatIn builds text
 * through formatTimeWith and caches unmarked results. minutesFrom compares two instances by their
 * hour and minute fields.
 */
package app.prayers.calc;

import android.text.TextUtils;

import app.util2.LogFileManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayerTime {
  
  private int method;
  private int minute;
  private int hour;
  
  private long timestamp;
  /**
   * Holds whole minutes since the epoch, derived from the timestamp by integer division.
   */
  private int epochMinutes;
  
  // -1 invalid, 0 clear, 1 and 2 mark the time with "#" or "*"
  private int status;
  
  /**
   * Holds the two-digit format code followed by the text, for example "48" then "13:05". It is set
   * only for unmarked times and is read back by formatIn.
   */
  private String cachedText;
  private Locale cachedLocale;
  
  public PrayerTime(long timeBase, double time, int method, int hasAlerts) {
    initialize(timeBase, time, method, hasAlerts, true);
  }
  
  public PrayerTime(long timeBase, int time, int method, int hasAlerts) {
    double convertedTime=time / 100 + time % 100.0 / 60.0;// hhmm, e.g. 1305 -> 13:05
    initialize(timeBase, convertedTime, method, hasAlerts, false);
  }
  
  public PrayerTime(long timeBase, int method) {
    // This constructor uses timeBase as the exact timestamp and leaves hour and minute at the
    // -99999 sentinel. As a result, formatting reads the hour from the timestamp, and getHour logs
    // an error.
    this.timestamp=timeBase;
    this.epochMinutes=(int) (timeBase / 60000);
    this.method=method;
    this.status=0;
    this.minute=-99999;
    this.hour=-99999;
  }
  
  private void initialize(long timeBase, double time, int method, int hasAlerts, boolean normalizeTime) {
    this.method=method;
    if (Double.isNaN(time))
      status=-1;
    else
      status=0;
    // An alert mark replaces any earlier status, including -1 for a NaN time.
    if (hasAlerts == 1) {
      status=1;
    } else if (hasAlerts == 2) {
      status=2;
    }
    // A NaN time still yields a timestamp: fixHour keeps NaN, and the int casts and Math.round
    // turn it into 0, so the result lands at 00:00 of the base day.
    this.timestamp=computeTimestamp(timeBase, time, normalizeTime);
    this.epochMinutes=(int) (this.timestamp / 60000);
  }
  
  public static String formatTime(long timeStamp, int timeFormat) {
    return formatTimeWith(timeStamp, -99999, timeFormat, Locale.ENGLISH);
  }
  
  // format codes 48-55; the 12-hour variants take 12 off afternoon hours
  public static String formatTimeWith(long timeStamp, int hour, int timeFormat, Locale loc) {
    // Code 48 keeps this default pattern and code 49 switches to SimpleDateFormat. Code 51, or any
    // other unlisted code, leaves both text and pattern null, so the result is empty.
    String text="%1$02d:%2$02d";
    boolean _12h=false;
    String pattern=null;
    switch (timeFormat) {
      case 48:
        break;
      case 49:
        text=null;
        _12h=true;
        pattern="hh:mm a";
        break;
      case 50:
        _12h=true;
        break;
      case 52:
        text="%1$02d:%2$02d:%3$02d";
        break;
      case 53:
        text="%1$02d:%2$02d:%3$02d";
        _12h=true;
        break;
      case 54:
        text="%1$d:%2$02d";
        _12h=true;
        break;
      case 55:
        text="%1$d:%2$02d";
        break;
      default:
        text=null;
        _12h=true;
        break;
    }
    if (!TextUtils.isEmpty(text)) {
      Calendar c=Calendar.getInstance();
      c.setTimeInMillis(timeStamp);
      // -99999 means no hour was supplied, so the hour is read from the timestamp in the default
      // time zone.
      if (-99999 == hour) {
        hour=c.get(Calendar.HOUR_OF_DAY);
      }
      int minute=c.get(Calendar.MINUTE);
      int second=c.get(Calendar.SECOND);
      // Only hours above 12 are reduced: hour 13 with code 50 gives "01:05", while 0 stays "00"
      // and 12 stays "12". String.format ignores arguments the pattern does not use.
      return String.format(loc, text, (_12h && hour > 12) ? hour - 12 : hour, minute, second);
    }
    if (!TextUtils.isEmpty(pattern)) {
      Date date=new Date(timeStamp);
      return new SimpleDateFormat(pattern, loc).format(date);
    }
    return "";
  }
  
  private long computeTimestamp(long timeBase, double prayTime, boolean convertTime) {
    double convertedTime;
    // Adding half a minute before the minute part is truncated rounds to the nearest minute:
    // 5:15:30, as 5.2583 h, becomes 5.2667 h and so 5:16.
    if (convertTime)
      convertedTime=AstroMath.fixHour(prayTime + 0.5 / 60);
    else
      convertedTime=AstroMath.fixHour(prayTime);
    // fixHour returns a value in [0, 24), and in that range the int cast and floor agree.
    int hour=(int) convertedTime;
    int hour2=(int) Math.floor(convertedTime);
    if (hour != hour2) {
      LogFileManager.logErrorFrom(this, "Should use floor()");
      hour=hour2;
    }
    double minutes=(convertedTime - hour) * 60;
    // Rounding to five decimals before truncating keeps float error from dropping a minute:
    // 14.9999999 becomes 15.0 and so 15, not 14.
    int prayMinute=(int) (Math.round(100000 * minutes) / 100000.0);
    this.hour=hour;
    this.minute=prayMinute;
    
    Calendar cal=Calendar.getInstance();
    cal.setTimeInMillis(timeBase);
    // The base time's date is kept and only the time of day is replaced, with seconds and
    // milliseconds cleared, in the default time zone.
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, prayMinute);
    
    return cal.getTimeInMillis();
  }
  
  public int getHour() {
    if (-99999 == hour)
      LogFileManager.logErrorFrom(this, "Should set hour:minute");
    return hour;
  }
  
  public int getMinute() {
    return minute;
  }
  
  public int getMethod() {
    return method;
  }
  
  // minutes from this time to the given time on the next day
  public int minutesFrom(PrayerTime pt) {
    // Only a method-5 time followed by a method-1 time on the next day is handled. For example,
    // 20:30 to 05:15 gives (29 * 60 + 15) - (20 * 60 + 30) = 525. Every other pair logs an error
    // and returns 0.
    if ((pt.getMethod() == 1) && (method == 5)) {
      int startMins=(hour * 60) + minute;
      int endMins=((pt.hour + 24) * 60) + pt.minute;
      int minutes=endMins - startMins;
      return minutes;
    }
    LogFileManager.logErrorFrom(this, "Case not handled");
    return 0;
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  public int getEpochMinutes() {
    return epochMinutes;
  }
  
  public int getStatus() {
    return status;
  }
  
  public String format(int timeFormat) {
    return formatIn(timeFormat, Locale.ENGLISH);
  }
  
  public String formatIn(int timeFormat, Locale loc) {
    // A cache hit needs the same two-digit code prefix and the same locale language. The country
    // part of the locale is not compared.
    if ((!TextUtils.isEmpty(cachedText)) && cachedText.substring(0, 2).equals(String.valueOf(timeFormat)) && this.cachedLocale.getLanguage().equals(loc.getLanguage())) {
      return cachedText.substring(2);
    } else if (this.status == -1) {
      LogFileManager.logWarningFrom(this, "NaN or Invalid!!");
      return "-----";
    }
    String time=String.valueOf(timeFormat);
    switch (timeFormat) {
      case 48:
      case 49:
      case 50:
      case 52:
      case 53:
      case 54:
      case 55:
        String ft=formatTimeWith(timestamp, hour, timeFormat, loc);
        time+=ft;
        break;
      default:
        // An unknown code leaves only the code in time, so the text left after the prefix is cut
        // is empty. For status 0, that empty result is cached as well.
        LogFileManager.logErrorFrom(this, "Missing valid format");
        break;
    }
    // Marked times get their suffix before the two-character prefix is cut. They are rebuilt on
    // every call, since only status 0 results are stored.
    if (status == 1) {
      time=(time + "#").substring(2);
    } else if (status == 2) {
      time=(time + "*").substring(2);
    } else {
      cachedText=time;
      this.cachedLocale=loc;
      time=time.substring(2);
    }
    return time;
  }
}
