/*
 * Static date and time helpers built on java.util.Calendar in the default time zone. They round
 * times, read yyyyMMdd strings, convert milliseconds to larger units, format offsets and
 * countdowns, and map weekdays to a Saturday-first index. isInRamadan checks the Hijri month
 * through UmAlQuraDateConverter. buildWeek combines the Saturday-first index with formatDate, the
 * only user of the instance pattern, to fill a seven-day DateInfo.
 */
package app.util2;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;

import app.calendar.DateFormatter;
import app.calendar.UserSettings;
import com.solroren.calendar.hijri.umalqura.UmAlQuraDateConverter;
import com.solroren.utils.LanguageUtils;
import com.solroren.integration.DateInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CalendarHelper {
    /**
     * Fixed to "d MMM yyyy" by the constructor; formatDate may widen its month part for Arabic.
     */
    private final String datePattern;

    public CalendarHelper() {

        datePattern = "d MMM yyyy";
        Calendar.getInstance();
    }

    /**
     * Only the seconds field decides whether to round up: 10:15:30.250 becomes 10:16:00.000, while
     * 10:15:00.500 is truncated to 10:15:00.000.
     */
    public static long ceilToMinute(long timeInMillis) {
        // Get new time
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);

        // Round up to minute
        if (c.get(Calendar.SECOND) > 0) {
            c.add(Calendar.MINUTE, 1);
        }
        c.set(Calendar.MILLISECOND, 0);     // Round off millisecond
        c.set(Calendar.SECOND, 0);          // Round off seconds to .00

        return c.getTimeInMillis();
    }

    /**
     * Expects yyyyMMdd text. The month stays 1-based, anything after index 6 is read as the day, a
     * shorter string throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static int[] splitDate(String date) {
        return new int[]{
                Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6)) };
    }

    /**
     * Calendar months are zero-based, hence the minus one. set keeps the current time of day, so
     * for today's date the result depends on whether a millisecond passes between the two clock
     * reads.
     */
    public static boolean isPastDate(String date) {
        // Convert yyyyMMdd date to milliseconds
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(4, 6))-1,
                Integer.parseInt(date.substring(6, 8)));
        long dateMillis = c.getTimeInMillis();

        long nowMillis = Calendar.getInstance().getTimeInMillis();

        // Return result
        return (nowMillis > dateMillis);
    }

    public static long millisToDays(long millis) {
        // One hour is added before dividing, which moves each day boundary an hour earlier:
        // 82,800,000 ms (23:00 UTC) gives (82,800,000 + 3,600,000) / 86,400,000 = 1.
        return (millis + 1000l * 60 * 60) / (1000l * 60 * 60 * 24);
    }
    public static long millisToMinutes(long millis) {
        return millis / (1000l * 60);
    }

    public static long millisToSeconds(long millis) {
        return millis / (1000l);
    }
    /**
     * The symbols come from DateFormatter, so SimpleDateFormat prints the app's own weekday and
     * month names. For Arabic, "MM" is inserted before "MMM", turning "d MMM yyyy" into "d MMMMM
     * yyyy" for the full month name, unless the pattern already holds MMMMM.
     */
    private String formatDate(Context context, long timeInMillis) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        dfs.setWeekdays(DateFormatter.getDayOfWeekNames(context, DateFormatter.DateStyle.LONG));
        dfs.setShortWeekdays(DateFormatter.getDayOfWeekNames(context, DateFormatter.DateStyle.SHORT));

        dfs.setMonths(DateFormatter.getGregorianMonthNames(context, DateFormatter.DateStyle.LONG));
        dfs.setShortMonths(DateFormatter.getGregorianMonthNames(context, DateFormatter.DateStyle.SHORT));

        String DatePattern = datePattern;
        if(LanguageUtils.isCurrentLocaleArabic(context)){
            StringBuilder builder = new StringBuilder(datePattern);

            //Use full month name
            int indexOfMMM = builder.indexOf("MMM");
            if(builder.indexOf("MMMMM") == -1 && indexOfMMM != -1 && indexOfMMM < builder.length()){
                builder.insert(indexOfMMM, "MM");
                DatePattern = builder.toString();
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DatePattern, dfs);
        return sdf.format(timeInMillis);
    }
    /**
     * Produces a two-digit year in the form yy-MM-dd, using Android's DateFormat in the default
     * zone.
     */
    public static String formatDateYyMmDd(long dateTimeInMillis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTimeInMillis);

        dateTimeInMillis = cal.getTimeInMillis();
        return formatCalendar(cal);

    }
    private static String formatCalendar(Calendar cal) {
        CharSequence s = DateFormat.format("yy-MM-dd", cal);
        return String.valueOf(s);
    }

    /**
     * Wall-clock time minus time since boot gives the wall-clock time of boot. Adding an
     * elapsedRealtime reading to it turns that reading into wall-clock time, and the result shifts
     * whenever the device clock is changed.
     */
    public static long getBootTimeOffset() {
        long realTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();
        return systemTime - realTime;
    }

    //0 is saturday, 6 is friday
    public static int getDayOfWeekIndex(int day, int month, int year){
        // month is zero-based as in Calendar. An index outside 0..6 is logged but still returned.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        c.getTimeInMillis();
        int weekDayIndex =  getWeekDayIndex(c);
        if(weekDayIndex < 0 || weekDayIndex >= 7){
            //TODO find reason
            LogFileManager.logError("CalendarHelper: getDayWeekIndex(), weekDayIndex: "+weekDayIndex+" for :"+year+"-"+month+"-"+day);
        }
        return weekDayIndex;
    }


    public static String getDefaultPattern() {
        return "d MMM yyyy";
    }
    /**
     * Magnitudes under 60 are printed as plain minutes, and the rest as hours:minutes without
     * padding. For example, -90 gives "-1:30", 125 gives "2:5" and 45 gives "45".
     */
    public static String formatMinutesOffset(int minutes){
        String timezone = minutes+"";
        if(Math.abs(minutes)>59) {
            String sign = "";
            if (minutes<0) {
                sign = "-";
                minutes = -minutes;
            }
            timezone = sign +minutes/60 + ":" + minutes%60;

        }
        return timezone;
    }
    /**
     * The month becomes a letter ('A' for January through 'L' for December) followed by a
     * two-digit day, so the 7th of March gives "C07".
     */
    public static String formatMonthDayCode(int offset) {
        Calendar cal = Calendar.getInstance();
        if(offset!=0){
            cal.add(Calendar.DAY_OF_MONTH, offset);
        }
        return String.format(Locale.US, "%c%02d", cal.get(Calendar.MONTH) + 'A', cal.get(Calendar.DAY_OF_MONTH));
    }

    public static long getCurrentDayNumber() {
        return millisToDays(Calendar.getInstance().getTimeInMillis());
    }

    public static long getCurrentMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static long getCurrentMinutes() {
        return millisToMinutes(Calendar.getInstance().getTimeInMillis());
    }

    public static long getCurrentSeconds() {
        return millisToSeconds(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Remainder of epoch milliseconds, so this counts from UTC midnight, not local midnight.
     */
    public static int getMillisOfDay() {
        return (int) (Calendar.getInstance().getTimeInMillis() % (1000 * 60 * 60 * 24));
    }

    /**
     * Before the start, it shows "<" and the time until the start; after the end, ">" and the time
     * since the end; otherwise the time left until the end. Hours appear only when nonzero, and
     * minutes and seconds are not padded, so 3725 s left gives "1:2:5".
     */
    public static String formatCountdown(long CurrentTimeInMillis, long startTimeInMills, long timeInMillis) {
        long secsLeft = 0;

        StringBuilder sb = new StringBuilder();
        if (CurrentTimeInMillis < startTimeInMills) {
            long msLeft = startTimeInMills - CurrentTimeInMillis;
            secsLeft = (int) (msLeft / 1000);

            sb.append("<");
        } else if (CurrentTimeInMillis > timeInMillis) {
            long msLeft = CurrentTimeInMillis - timeInMillis;
            secsLeft = (int) (msLeft / 1000);

            sb.append(">");
        } else {
            long msLeft = timeInMillis - CurrentTimeInMillis;
            secsLeft = (int) (msLeft / 1000);
        }

        TimeUnit time = TimeUnit.SECONDS;
        int hours = (int) time.toHours(secsLeft);
        secsLeft -= TimeUnit.HOURS.toSeconds(hours);
        int mins = (int) time.toMinutes(secsLeft);
        secsLeft -= TimeUnit.MINUTES.toSeconds(mins);
        int secs = (int) (secsLeft);

        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }

        sb.append(mins);
        sb.append(":");
        sb.append(secs);
        return sb.toString();
    }

    /**
     * ZONE_OFFSET excludes daylight saving, and integer division drops half hours, so +5:30 gives
     * 5.
     */
    public static int getTimeZoneOffsetHours() {
        return (int) (Calendar.getInstance().get(Calendar.ZONE_OFFSET) / (1000l * 60 * 60));
    }

    public static String[] getWeekLabels(Context context) {
        // Weekday names shifted by one, with the last name at both ends
        String[] dayNames = DateFormatter.getDayOfWeekNames(context, DateFormatter.DateStyle.LONG);
        // Needs at least seven day names, otherwise arraycopy or index 6 throws.
        String[] labels = new String[8];
        System.arraycopy(dayNames, 0, labels, 1, 6);
        labels[0] = labels[7] = dayNames[6];
        return labels;
    }

    /**
     * Maps Calendar's Sunday=1..Saturday=7 to a Saturday-first 0..6. Saturday 7 exceeds SATURDAY
     * after adding one, giving 7-6=1 and then 0; Sunday 1 gives 2-1=1; Friday 6 gives 7-1=6.
     */
    public static int getWeekDayIndex(Calendar cal) {
        int index;
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if(day + 1 > Calendar.SATURDAY) {
            index = day - 6;
        } else {
            index = day + 1;
        }
        return (index-Calendar.SUNDAY);
    }

    /**
     * month is used exactly as given, unlike Calendar's zero-based months, and %4d pads a short
     * year with spaces.
     */
    public static String formatYyyyMmDd(int year, int month, int day) {
        return String.format(Locale.ENGLISH, "%4d%02d%02d", year, month, day);
    }

    /**
     * Whole UTC days since the epoch, without the one-hour shift used by millisToDays.
     */
    public static int getTodayEpochDay() {
        return (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
    }


    /**
     * Converts beginTime to a Hijri date using the user's observation setting and treats index 1
     * as the month, where 9 means Ramadan. Any exception, including a failed GregorianCalendar
     * cast, is logged and yields false.
     */
    public static boolean isInRamadan(Context context, long beginTime){
        UserSettings userSettings = UserSettings.getInstance(context);
        boolean withObservation = userSettings.isAlquraWithObservation();
        UmAlQuraDateConverter cc = new UmAlQuraDateConverter(context, withObservation);
        try {

            GregorianCalendar gregorianCalendar = (GregorianCalendar) Calendar.getInstance();
            gregorianCalendar.setTimeInMillis(beginTime);
            int hijriDate[] = cc.fromGregorian(gregorianCalendar);
            if(hijriDate != null && hijriDate.length >1) {
                int hMonth = hijriDate[1];
                return hMonth == 9;
            }
        } catch (Exception e) {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            LogFileManager.logError("CalendarHelper: isInRamadanUmAlQura(), exception in "+stackTrace);
        }
        return false;
    }

    public static boolean isFriday(int prayerId) {
        // True only when prayerId is 2 and today is Friday in local time.
        int dhuhr = 2;
        if(dhuhr != prayerId){
            return false;
        }

        int dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return Calendar.FRIDAY == dayIndex;
    }

    /**
     * To build DateInfo object which contains all labels, full details for specific gregorian date
     *
     * @param day
     * @param month
     * @param year
     * @return The object with array of 7 days starting Sat as a first day.
     */
    public DateInfo buildWeek(int day, int month, int year, Context context) {

        DateInfo weekInfo = new DateInfo();

        // month is zero-based; getTimeInMillis makes the calendar recompute its fields before the
        // step back to Saturday.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        cal.getTimeInMillis();

        // move back to first day of week (Saturday)
        cal.add(Calendar.DAY_OF_MONTH, -getDayOfWeekIndex(day, month, year));

        // Parallel arrays, where index 0 is Saturday and index 6 is Friday; month numbers stay
        // zero-based.
        int dayNum[] = new int[7];
        String dayName[] = new String[7];
        int monthNum[] = new int[7];
        String monthName[] = new String[7];
        int yearNum[] = new int[7];
        String ar_dateTrim[] = new String[7];

        // formatDate is an instance method that needs datePattern, hence a fresh helper.
        CalendarHelper calenderHelper = new CalendarHelper();

        DateFormatter dateFormatter = new DateFormatter(context, cal);

        for (int i = 0; i < 7; i++) {
            dayNum[i] = cal.get(Calendar.DAY_OF_MONTH);
            dayName[i] = dateFormatter.getLongWeekday(cal.get(Calendar.DAY_OF_WEEK));

            monthNum[i] = cal.get(Calendar.MONTH);
            monthName[i] = dateFormatter.getShortMonthName(monthNum[i]);

            yearNum[i] = cal.get(Calendar.YEAR);
            ar_dateTrim[i] = calenderHelper.formatDate(context, cal.getTimeInMillis());

            // add rolls over month and year ends, so a week may span two months or years.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        weekInfo.setCalendarType(0);
        weekInfo.setDay(dayNum);
        weekInfo.setDaysNames(dayName);
        weekInfo.setMonths(monthNum);
        weekInfo.setMonthsNames(monthName);
        weekInfo.setYears(yearNum);
        weekInfo.setDates(ar_dateTrim);

        return weekInfo;
    }
}
