package com.solroren.usage;

import com.solroren.prayers.util.CalendarHelper;
import com.solroren.update.utils.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Recency is a count of whole days since 1 January 2012, using the default time zone.
 */
public class RecencyCalc {
	private static RecencyCalc sInstance;
	
	/**
	 * 24 * 60 * 60 * 1000.
	 */
	private static final int DAY_IN_MILLISECONDS = 86400000;
	
	/**
	 * This holds the day number of the base date, counted in days since the epoch.
	 */
	private final long RECENCY_REFERENCE;
	
	/**
	 * If the recency should have a minimal value then this field should be set with the appropriate number
	 * of days that it should be larger than.
	 */
	private int mMinRecency;
	
	public static void init() {
		if (sInstance != null) {
			Logger.d(": init(), already initialized.");
		}
		// The instance is always replaced, even when one already exists; the check above only
		// logs.
		sInstance = new RecencyCalc();
	}
	
	public static RecencyCalc getInstance() throws IllegalStateException {
		if (null == sInstance) {
			throw new IllegalStateException("RecencyCalc is uninitialized.");
		}
		return sInstance;
	}
	
	private RecencyCalc() {
		Calendar recencyBaseCal = GregorianCalendar.getInstance();
		recencyBaseCal.clear();
		// Calendar months are 0-based, so 0 is January.
		recencyBaseCal.set(2012, 0, 1); //base is 1st of January 2012
		RECENCY_REFERENCE = (int)(recencyBaseCal.getTimeInMillis() / DAY_IN_MILLISECONDS);		
	}
	
	public int getRecency() {
		// CalendarHelper.getNowInDays() must count days from the same epoch as RECENCY_REFERENCE
		// for the difference to be a day count.
		return (int) (CalendarHelper.getNowInDays() - RECENCY_REFERENCE);
	}
	
	public void setMinimumRecency(final int year, final int month, final int day) {
		final Calendar minRecencyCal = Calendar.getInstance();
		minRecencyCal.clear();
		minRecencyCal.set(year, month, day);
		// The month is 0-based. For example, (2012, 1, 1) is 1 February 2012, which gives 31.
		mMinRecency = (int)(minRecencyCal.getTimeInMillis() / DAY_IN_MILLISECONDS - RECENCY_REFERENCE);
	}
	
	public int getMinimumRecency() {
		return mMinRecency;
	}
	
	public int getInitRecency() {
		final Calendar nowFixedCal = Calendar.getInstance();
		nowFixedCal.clear();
		// Month 9 is October. With 2012 a leap year, this returns 282.
		nowFixedCal.set(2012, 9, 9); //9th of October 2012
		return (int) (nowFixedCal.getTimeInMillis() / DAY_IN_MILLISECONDS - RECENCY_REFERENCE);
	}
}
