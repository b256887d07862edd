/*
 * Collects static date and time helpers: unit constants, conversions from milliseconds to days,
 * hours, minutes or seconds, compact string forms of dates, and week building. Weeks are indexed
 * from Saturday: getDayWeekIndex maps the Calendar weekday to 0 for Saturday through 6 for Friday.
 * Both week generators step back by that index and then walk forward seven days. Gregorian week
 * info formats each day with localized names taken from DateFormatter. String dates use a yyyyMMdd
 * layout with a one-based month, while the helpers taking day, month and year pass the month
 * straight to Calendar, so it is zero-based there.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;

import com.solroren.calendar.consts.DateFormatter;
import com.solroren.calendar.consts.DateFormatter.DateElementsFormatType;
import com.solroren.calendar.consts.UserSettings;
import com.solroren.calendar.hijri.umalqura.UmAlQuraDateConverter;
import com.solroren.integration.DateInfo;
import com.solroren.utils.LanguageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Calendar helper class
 */
public class CalendarHelper
{
	/**
	 * This is the pattern formatDateDefault uses; it equals SHORT_DATE_PATTERN.
	 */
	private final String m_sDatePattern = "d MMM yyyy";
	/**
	 * These are calendar type codes; generateGregorianWeekDateInfo stamps CALENDAR_TYPE_GREGORIAN
	 * on its DateInfo.
	 */
	public static final int CALENDER_TYPE_NONE = -1;
	public static final int CALENDAR_TYPE_GREGORIAN = 0;
	public static final int CALENDAR_TYPE_HIJRI = 1;
	public static final int CALENDAR_TYPE_PERSIAN = 2;

	public static final String EXTRA_TIME_NOW = "extra_request_time_now";
	public static final String EXTRA_REQUEST_TO_CALENDAR= "extra_request_to_calendar";
	public static final String EXTRA_REQUEST_INFO = "extra_request_info";
	public static final String EXTRA_REQUEST_PATTERN = "extra_request_pattern";
	public static final String EXTRA_REQUEST_SHOW_TODAY= "extra_request_show_today";
	public static final String EXTRA_REQUEST_NO_DAY= "extra_request_no_day";
	public static final String EXTRA_MONTH_ONE_BASED = "extra_request_month";	
	public static final String EXTRA_YEAR  = "extra_request_year";
	public static final String EXTRA_FIRST_WEEK_DAY_IN_MILLIS = "extra_request_first_weekday";
	public static final String EXTRA_FIRST_MONTH_DAY_IN_MILLIS = "extra_request_first_monthday";
	public static final String EXTRA_HOUR_MINUTE_FIX = "extra_request_hour_minute_fix";

	public static final String EXTRA_RESPONSE_INFO = "extra_response_info";
	public static final String EXTRA_PICKED_DAY_OF_WEEK_INDEX = "extra_picked_date_index";
	public static final String EXTRA_PICKED_MONTH_DATE_INDEX = "extra_picked_month_date_index";
	public static final String EXTRA_PICKED_CALENDAR_TYPE = "extra_picked_date_type";
	public static final String EXTRA_GREGORIAN_DATE_INFO = "extra_gregorian_date_info";
	public static final String EXTRA_HIJRI_DATE_INFO = "extra_hijri_date_info";
	public static final String EXTRA_PERSIAN_DATE_INFO = "extra_persian_date_info";

	public static final String ACTION_DATE_PICKER = "com.solroren.calendar.action.DATE_PICKER";
	public static final String CATEGORY_DATE_PICKER = "android.intent.category.DEFAULT";

	public static final String ACTION_DATE_REQUEST = "com.solroren.integration.action.DATE_REQUEST";
	public static final String ACTION_DATE_RESPONSE = "com.solroren.integration.action.DATE_RESPONSE";

	public static final String ACTION_TIME_PICKER = "com.solroren.calendar.action.TIME_PICKER";
	public static final String CATEGORY_TIME_PICKER = "android.intent.category.DEFAULT";

	public static final int DAY_IN_HOURS = 24;
	public static final int DAY_IN_MINUTES = DAY_IN_HOURS*60;
	public static final int DAY_IN_SECONDS = DAY_IN_MINUTES*60;
	/**
	 * DAY_IN_MILLIS is a long, so later products such as YEAR_IN_MILLIS (31,449,600,000) are
	 * computed in long arithmetic and do not overflow int.
	 */
	public static final long DAY_IN_MILLIS = (long)DAY_IN_SECONDS*1000;
	public static final long WEEK_IN_MILLIS = (long)DAY_IN_MILLIS*7;
	/**
	 * YEAR_IN_MILLIS counts 364 days, exactly 52 WEEK_IN_MILLIS.
	 */
	public static final long YEAR_IN_MILLIS = (long)DAY_IN_MILLIS*364;

	public static final int HOUR_IN_MINUTES = 60;
	public static final int HOUR_IN_SECONDS = HOUR_IN_MINUTES*60;
	public static final int HOUR_IN_MILLIS = HOUR_IN_SECONDS*1000;

	public static final int MINUTE_IN_SECONDS = 60;
	public static final int MINUTE_IN_MILLIS = MINUTE_IN_SECONDS*1000;

	public static final int SECOND_IN_MILLIS = 1000;

	public static final String SHORT_DATE_PATTERN = "d MMM yyyy";
	public static final String MEDIUM_DATE_PATTERN = "EE, d MMM yyyy";
	public static final String LONG_DATE_PATTERN = "EEEE, d MMM yyyy";

	public static final String TIME_12_PATTERN = "hh:mm";
	public static final String TIME_12_AMPM_PATTERN = "hh:mm a";
	public static final String TIME_24_PATTERN = "HH:mm";

	/**
	 * Builds DateFormatSymbols from DateFormatter names, so the pattern's weekday and month fields
	 * print app-localized text rather than the JVM locale's.
	 */
	private String formatDateDefault(
		final Context context,
		final long timeMillis
		)
	{
	    DateFormatSymbols symbols = new DateFormatSymbols();
	    symbols.setWeekdays(DateFormatter.
	    		getDayOfWeekNames(context, DateElementsFormatType.LONG));
	    symbols.setShortWeekdays(DateFormatter.
	    		getDayOfWeekNames(context, DateElementsFormatType.SHORT));
	    
	    symbols.setMonths(DateFormatter.
	    		getGregoreanMonthNames(context, DateElementsFormatType.LONG));
	    symbols.setShortMonths(DateFormatter.
	    		getGregoreanMonthNames(context, DateElementsFormatType.SHORT));
		String sDatePattern = m_sDatePattern;
		if( LanguageUtils.isCurrentLocaleArabic(context) )
		{
			StringBuilder datePattern = new StringBuilder(m_sDatePattern);
			
			// For Arabic, two M are inserted before MMM, turning "d MMM yyyy" into "d MMMMM yyyy".
			// With four or more M, SimpleDateFormat prints the full month name from setMonths. The
			// MMMMM check prevents a second insertion.
			int ppos1 = datePattern.indexOf("MMM");
			int ppos2 = datePattern.indexOf("MMMMM");
			if( ppos2 == -1 && ppos1 != -1 && ppos1 < datePattern.length() )
			{
				datePattern.insert(ppos1, "MM");
			}
			sDatePattern = datePattern.toString();
		}
		
		SimpleDateFormat sdfDate = 
			new SimpleDateFormat(sDatePattern, symbols);
		
		return sdfDate.format(timeMillis);
	}
	
	public static String getDefaultDatePattern()
	{
		return SHORT_DATE_PATTERN;
	}
	
	/**
	 * ZONE_OFFSET excludes daylight saving, and the int division drops partial hours, so a +5:30
	 * zone returns 5.
	 */
	public static int getTimezone()
	{
		 return (int) (Calendar.getInstance().get(Calendar.ZONE_OFFSET) / HOUR_IN_MILLIS);
	}
	
	public static int getDayWeekIndex(
		final int day, 
		final int month, 
		final int year
		)
	{
		Calendar calendar = Calendar.getInstance();
		// set changes only year, month and day, and the month is zero-based here; the following
		// getTimeInMillis forces the fields to be recomputed.
		calendar.set(year, month, day);
		calendar.getTimeInMillis();
		int nWeekIndex = getDayWeekIndex(calendar);
		
		// An out-of-range index is only logged; it is still returned.
		if( nWeekIndex < 0 || nWeekIndex >= 7)
			Logger.e("CalendarHelper: getDayWeekIndex(), weekDayIndex: " + 
				nWeekIndex + " for :" + year + "-" + month + "-" + day);
			
		return nWeekIndex;
	}
	
	public static int getDayWeekIndex(final Calendar calendar)
	{
	    // Worked values: Saturday 7 becomes 8, wraps to 1, then ends as 0. Sunday 1 ends as 1.
	    // Friday 6 ends as 6.
	    int nDay = calendar.get(Calendar.DAY_OF_WEEK);
	    nDay++; // SUN,MON..SAT = 1,2..7
	    if( nDay > 7)
	    	nDay -= 7;
	    
		nDay--;
		return nDay;
	}

	public DateInfo generateGregorianWeekDateInfo(
		final int day, 
		final int month, 
		final int year,
		final Context context
		)
	{
		DateInfo dateInfo = new DateInfo();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		calendar.getTimeInMillis();
		int nIndex = getDayWeekIndex(day, month, year);

		// Steps back to the Saturday that opens the week; a Tuesday (index 3) moves back three
		// days.
		calendar.add(Calendar.DATE, -nIndex);
		
		int[] daysOfWeek = new int[7];
		String[] daysNames = new String[7];
		int[] monthsOfWeek = new int[7];
		String[] monthsNames = new String[7];
		int[] yearsOfWeek = new int[7];
		String[] dates = new String[7];
		
		// formatDateDefault is an instance method, hence this helper instance.
		CalendarHelper			calendarHelper = new CalendarHelper();
		DateFormatter dateFormatter = new DateFormatter(context, calendar); 
		// Each slot gets the day of month, localized weekday, zero-based month and its short name,
		// year and formatted date. The calendar then advances one day, with Calendar.add carrying
		// across month and year ends.
		for( int i = 0; i < 7; ++i )
		{
			daysOfWeek[i] = calendar.get(Calendar.DAY_OF_MONTH);
			daysNames[i] = 
				dateFormatter.getDayOfWeekName(calendar.get(Calendar.DAY_OF_WEEK));
			monthsOfWeek[i] = calendar.get(Calendar.MONTH);
			monthsNames[i] = dateFormatter.getShortMonthName(monthsOfWeek[i]);
			yearsOfWeek[i] = calendar.get(Calendar.YEAR);
			dates[i] = calendarHelper.formatDateDefault(context, calendar.getTimeInMillis());
			
			calendar.add(Calendar.DATE, 1);
		}

		dateInfo.setCalendarType(CALENDAR_TYPE_GREGORIAN);
		dateInfo.setDay(daysOfWeek);
		dateInfo.setDaysNames(daysNames);
		dateInfo.setMonths(monthsOfWeek);
		dateInfo.setMonthsNames(monthsNames);
		dateInfo.setYears(yearsOfWeek);
		dateInfo.setDates(dates);
		
		return dateInfo;
	}

	/**
	 * The passed calendar is moved, and on return it sits one day past the last entry. Its time of
	 * day is kept, so the seven entries are instants one day apart at that clock time.
	 */
	public static long[] generateWeekTimeMillis(
		final Calendar calendar
		)
	{
		calendar.getTimeInMillis();
		int nIndex = getDayWeekIndex(calendar.get(Calendar.DAY_OF_MONTH),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.YEAR));

		calendar.add(Calendar.DATE, -nIndex);
		
		long[] weekMillis = new long[7];
		
		for( int i = 0; i < 7; ++i )
		{
			weekMillis[i] = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, 1);
		}

		return weekMillis;
	}
	
	/**
	 * Expects at least eight characters in yyyyMMdd form; shorter strings throw
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException. The time of day
	 * stays at the moment getInstance ran, so the compared instant is that date at roughly the
	 * current clock time.
	 */
	public static boolean checkIfDatePassed(final String date)
	{
		Calendar calendar = Calendar.getInstance();
		String sYear = date.substring(0,4);
		String sMonth = date.substring(4,6);
		String sDay = date.substring(6,8);
		calendar.set(Integer.parseInt(sYear), 
			Integer.parseInt(sMonth)-1, Integer.parseInt(sDay));
		long millisDate = calendar.getTimeInMillis();
		Calendar now = Calendar.getInstance();
		long millisNow = now.getTimeInMillis();
		if( millisNow > millisDate )
			// passed
			return true;
		// not passed
		return false;
	}
	
	public static long getNowInMillis()
	{
		return Calendar.getInstance().getTimeInMillis();
	}

	public static long getNowInDays()
	{
		return convertMillisToDays(
			Calendar.getInstance().getTimeInMillis());
	}

	public static long getNowInHours()
	{
		return convertMillisToHours(
			Calendar.getInstance().getTimeInMillis());
	}

	public static long getNowInMinutes()
	{
		return convertMillisToMinutes(
			Calendar.getInstance().getTimeInMillis());
	}

	public static long getNowInSeconds()
	{
		return convertMillisToSeconds(
			Calendar.getInstance().getTimeInMillis());
	}

	public static long convertMillisToDays(final long timeMillis)
	{
		// One hour is added before dividing, so 82,800,000 ms (23 hours after the epoch) already
		// counts as day 1.
		return (timeMillis + HOUR_IN_MILLIS)/DAY_IN_MILLIS;
	}

	public static long convertMillisToHours(final long timeMillis)
	{
		return timeMillis/HOUR_IN_MILLIS;
	}

	public static long convertMillisToMinutes(final long timeMillis)
	{
		return timeMillis/MINUTE_IN_MILLIS;
	}

	public static long convertMillisToSeconds(final long timeMillis)
	{
		return timeMillis/SECOND_IN_MILLIS;
	}

	public static String getFormattedTimeWithMillis(Locale locale)
	{
		return formattedTimeWithMillis(Calendar.getInstance(locale));
	}

	private static String formattedTimeWithMillis(Calendar c )
	{
		StringBuilder sb = new StringBuilder();
		// Milliseconds are appended without padding, so 5 ms gives ".5" and 50 ms gives ".50".
		sb.append( DateFormat.format("MM-dd kk:mm:ss", c ) );
		int millis = c.get( GregorianCalendar.MILLISECOND );
		sb.append('.').append(millis);
		
		return sb.toString();
	}
	
	public static int getNowShortSignature()
	{
		// Gives milliseconds since midnight UTC, 0 to 86,399,999, which fits in an int.
		return (int)(Calendar.getInstance().getTimeInMillis()%DAY_IN_MILLIS);
	}
	
	public static String getMonthDayNowOrShifted(final int dayShift)
	{
		// With no shift on 5 March, the month index is 2, and 2 + 65 = 67 = 'C', giving "C05"; a
		// shift past the month end rolls into the next month.
		Calendar calendar = Calendar.getInstance();

		if( dayShift != 0 )
		{
			calendar.add(Calendar.DAY_OF_MONTH, dayShift);
		}
		
		// month as a letter ('A' = January) followed by two-digit day
		return String.format(Locale.US, "%c%02d", calendar.get(Calendar.MONTH) + 65,
			calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public static String getYearMonthNowOrShifted(final int monthShift)
	{
		Calendar calendar = Calendar.getInstance();

		if( monthShift != 0 )
		{
			calendar.add(Calendar.MONTH, monthShift);
		}
		
		// Builds the year followed by the one-based month padded to two digits; a shift of -1 from
		// January rolls to December of the previous year, ending in "12".
		return "" + calendar.get(Calendar.YEAR) + 
			String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
	}

	public static String getYeaMonthForTimeAndShifted(
		final long timeMillis, 
		final int monthShift)
	{
		// Works like getYearMonthNowOrShifted, but starts from timeMillis instead of now.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		calendar.getTimeInMillis();
		if( monthShift != 0 )
		{
			calendar.add(Calendar.MONTH, monthShift);
		}
		
		return "" + calendar.get(Calendar.YEAR) + 
			String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
	}

	public static String formattedTimeDayMonth(
		final long timeMillis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		calendar.getTimeInMillis();
		return formattedTimeDayMonth(calendar);
	}
	
	private static String formattedTimeDayMonth(final Calendar c)
	{
		// Keeps only month and day, e.g. "03-07"; year and time are dropped.
		return DateFormat.format("MM-dd", c).toString();
	}

	public static boolean isInRamadanUmAlQura(
		final Context context,
		final long timeMillis
		)
	{

		// The correction preference is passed to the converter and decides how it is built.
		boolean isFixedUmAlQura = 
			UserSettings.getInstance(context).
				isUmAlQuraCorrectionEnabled_From_Pref_Screen();
		
		UmAlQuraDateConverter umAlQuraDateConverter = 
			new UmAlQuraDateConverter(context, isFixedUmAlQura);

		try
		{
			GregorianCalendar requestGC = 
				(GregorianCalendar) GregorianCalendar.getInstance();
			requestGC.setTimeInMillis(timeMillis);
			int[] idateAbs = umAlQuraDateConverter.convertFromGregorian(requestGC);

			// Index 1 of the converted array is read as the Hijri month. A null or short array and
			// any exception all fall through to false, and the stack trace is logged only when
			// Constants.ERROR is set.
			if( idateAbs != null && 
				idateAbs.length > 1 )
			{
					return (idateAbs[1] == 9); // 9th Hijri month is Ramadan
			}
		}
		catch( Exception ex)
		{
			StringWriter errStackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(errStackTrace));
			if( Constants.ERROR )
				Logger.e("CalendarHelper: " + 
					"isInRamadanUmAlQura(), exception in " + errStackTrace);
		}
		return false;
		
	}
	
	public static long roundMinuteUp(final long timeMillis)
	{
		Calendar roundedCalendar = Calendar.getInstance();
		roundedCalendar.setTimeInMillis(timeMillis);

		// Any seconds push the time to the next minute, but milliseconds alone do not:
		// 10:15:30.400 becomes 10:16:00.000, while 10:15:00.400 becomes 10:15:00.000.
		if( roundedCalendar.get(Calendar.SECOND) > 0 )
		{
			roundedCalendar.add(Calendar.MINUTE, 1);
		}
		roundedCalendar.set(Calendar.MILLISECOND, 0);
		roundedCalendar.set(Calendar.SECOND, 0);
		
		return roundedCalendar.getTimeInMillis();
	}

	public static String getFormatMinutesCountInHoursMinutes(
		final int minutes
		)
	{
		String s = "" + minutes;
		
		// Values from -59 to 59 print as plain numbers. Larger magnitudes become sign, hours and
		// unpadded minutes, so 125 gives "2:5" and -90 gives "-1:30".
		if( Math.abs(minutes) <= 59 )
		{
			return s;
		}
		else
		{
			String sSign = "";
			
			int minute = minutes;

			if( minutes < 0 )
			{
				sSign = "-";
				minute = -minute;
			}
			
			int hours = minute/HOUR_IN_MINUTES;
			minute %= HOUR_IN_MINUTES;
			s = sSign + hours + ":" + minute;
		}
		
		return s;
	}
	
	public static int getDaysCount()
	{
		// Counts whole UTC days since the epoch, without the one-hour shift that
		// convertMillisToDays applies.
		return (int)(System.currentTimeMillis()/DAY_IN_MILLIS);
	}

	public static boolean isNowJumuahPrayer(final int nPrayerIndex)
	{
		// 2 is the index of the noon prayer
		if( 2 != nPrayerIndex)
			return false;

		// Friday is checked against the device's current local time, not against any prayer time.
		Calendar calendar = Calendar.getInstance();
		int nDay = calendar.get(Calendar.DAY_OF_WEEK);
				
		return (Calendar.FRIDAY == nDay);
	}
	
	public static String[] getWeekDaysNames(final Context context)
	{
		String[] daysNames = 
			DateFormatter.getDayOfWeekNames(context, 
				DateElementsFormatType.LONG);

		String[] weekNames = new String[7];
		// Rotates the names right by one: elements 0 to 5 move to 1 to 6, and the last element
		// moves to 0.
		System.arraycopy(daysNames, 0, weekNames, 1, 6);
		weekNames[0] = daysNames[6]; // should be SUN index based on Calendar class
		
		return weekNames;
	}

	public static long getCurrentDifference()
	{
		// Wall-clock time minus time since boot approximates the wall-clock time at boot, so
		// adding an elapsedRealtime reading to it converts that reading to wall-clock millis.
		long millis = SystemClock.elapsedRealtime();
		long currentTimeMillis = System.currentTimeMillis();
		long diff = ( currentTimeMillis - millis);
		return diff;
	}
	
	public static int[] stringDateToInts(final String sdate)
	{
		int[] dateInts = new int[3];
		String sYear = sdate.substring(0,4);
		String sMonth = sdate.substring(4,6);
		// The day takes the rest of the string, and the month stays one-based as written, unlike
		// Calendar's.
		String sDay = sdate.substring(6);
		
		dateInts[0] = Integer.parseInt(sYear);
		dateInts[1] = Integer.parseInt(sMonth);
		dateInts[2] = Integer.parseInt(sDay);
		
		return dateInts;
	}
	
	public static String intsDateToString(
		final int year, 
		final int month, 
		final int day
		)
	{
		// %4d pads the year with spaces, not zeros; month and day get two zero-padded digits, so
		// month 3 and day 7 end the string in "0307".
		return String.format(Locale.ENGLISH, "%4d" + "%02d" + "%02d", year, month, day);
	}
	
	public static String getTimeDiffTwoTimes(final long now, 
		final long start, 
		final long end)
	{
		int diff;
		StringBuilder s = new StringBuilder();
		// Before start, it counts seconds to start with a "<" prefix. After end, it counts seconds
		// since end with ">". Otherwise it counts seconds left until end, with no prefix.
		if( now < start)
		{
			diff = (int) ((start - now)/1000);
			s.append("<"); // left to start
		}
		else if( now > end )
		{
			diff = (int) ((now - end)/1000);
			s.append(">"); // right to end
		}
		else
		{
			diff = (int) ((end - now)/1000);
		}
		
		int hours = (int)TimeUnit.SECONDS.toHours(diff);
		diff -= TimeUnit.HOURS.toSeconds(hours);
		int minutes = (int)TimeUnit.SECONDS.toMinutes(diff);
		diff -= TimeUnit.MINUTES.toSeconds(minutes);
		int seconds = diff;
		
		// Hours appear only when nonzero, and no field is padded, so 3725 seconds gives "1:2:5"
		// and 65 seconds gives "1:5".
		if( hours > 0)	
			s.append(hours).append(":");
		s.append(minutes).append(":").append(seconds);
		
		return s.toString();
	}
}
