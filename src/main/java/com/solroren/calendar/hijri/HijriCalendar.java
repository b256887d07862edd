/*
 * A Calendar that keeps its own Hijri year, zero-based month and day instead of Calendar's field
 * arrays. It converts to and from Gregorian through HijriDateConverter, reading the user's
 * correction from UserSettings on each conversion. m_lTime caches the millis passed to
 * setTimeInMillis. Every setter or add clears the cache, so getTimeInMillis then recomputes from
 * the Hijri fields.
 */
package com.solroren.calendar.hijri;

import android.content.Context;

import com.solroren.calendar.consts.Constants;
import com.solroren.calendar.consts.UserSettings;
import com.solroren.update.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HijriCalendar extends Calendar {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** According to ZERO BASED, not Calendar.DEC ,...etc */
	private int m_nMonthZB;
	private int m_nYear;
	private int m_nDay;
	/**
	 * The shared singleton, read for the day correction on every conversion.
	 */
	private final UserSettings m_cldrSettings;

	/* Hidden variables */
	private long m_lTime;

	/**
	 * Starts at the current moment, converted to a Hijri date with the stored correction.
	 */
	public HijriCalendar(Context context) {
		super();

		m_cldrSettings = UserSettings.getInstance(context);
		setTimeInMillis(new Date().getTime()); // assign to current
		// day's Hijri date
	}

	/**
	 * Expects a zero-based month. Clearing the cache makes getTimeInMillis convert again.
	 */
	public void setDate(int year, int month, int day) {
		m_nYear = year;
		m_nMonthZB = month;
		m_nDay = day;
		m_lTime = 0L;// for caching, reset as ZERO
	}

	/**
	 * Left empty because get, set and add work on the three fields directly, so Calendar's own
	 * field computation is never used.
	 */
	@Override
	protected void computeFields() {

	}

	@Override
	protected void computeTime() {

	}

	@Override
	public long getTimeInMillis() {

		// A cached value of 0 counts as "no cache", so that exact instant is always recomputed.
		if (m_lTime != 0) // cached time found
		{
			return m_lTime;
		}
		// The recomputed value is midnight of the matching Gregorian day in the default time zone,
		// and it is not stored back into m_lTime.
		return (HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB + 1, m_nDay,
				Integer.parseInt(m_cldrSettings.getHijriDateCorrection_From_Pref_Screen()))).getTimeInMillis();
	}

	@Override
	public void setTimeInMillis(long nUnixDateTime) {
		GregorianCalendar gregorianCal = (GregorianCalendar) GregorianCalendar.getInstance();
		int nHijri[];
		gregorianCal.setTimeInMillis(nUnixDateTime);

		nHijri = HijriDateConverter.convertFromGregorian(gregorianCal,
				Integer.parseInt(m_cldrSettings.getHijriDateCorrection_From_Pref_Screen()));
		// adjust the month from ZERO base

		setDate(nHijri[0], nHijri[1] - 1, nHijri[2]);

		// Caches the exact millis passed in, including the time of day, while recomputed values
		// fall at midnight.
		m_lTime = nUnixDateTime;// cache it
	}

	@Override
	public void set(int nField, int nValue) {

		// Only YEAR, MONTH and DAY_OF_MONTH are stored. Other fields are logged and dropped, but
		// the cache is still cleared.
		switch (nField) {
		case Calendar.YEAR:
			m_nYear = nValue;
			break;
		case Calendar.MONTH:
			m_nMonthZB = nValue;
			break;
		case Calendar.DAY_OF_MONTH:
			m_nDay = nValue;
			break;
		default:
			Logger.e("HijriCalendar: set(int, int), invalid field" + nField);
		}
		m_lTime = 0L;
	}

	/**
	 * Converts to Gregorian on every call, even for fields that need no conversion. The weekday
	 * fields come from that Gregorian date, and unknown fields return 0.
	 */
	@Override
	public int get(int nField) {

		// convert from ZERO based month
		GregorianCalendar gregorianCal = HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB + 1, m_nDay,
				Integer.parseInt(m_cldrSettings.getHijriDateCorrection_From_Pref_Screen()));
		switch (nField) {
		case Calendar.YEAR:
			return m_nYear;

		case Calendar.MONTH:
			// Month ZERO based
			return m_nMonthZB;

		case Calendar.DAY_OF_MONTH:
			return m_nDay;

		case Calendar.DAY_OF_WEEK:
			// Day of week/month from Gregorian calendar
			return gregorianCal.get(Calendar.DAY_OF_WEEK);

		case Calendar.DAY_OF_WEEK_IN_MONTH:
			return gregorianCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

		default:
			Logger.e("HijriCalendar: get(), invalid field" + nField);
		}
		return 0;
	}

	@Override
	public int getMinimum(int nField) {

		return 0;
	}

	@Override
	public int getMaximum(int nField) {

		return 0;
	}

	@Override
	public void roll(int nField, boolean bUp) {

	}

	@Override
	public void add(int nField, int nAmount) {
		switch (nField) {
		case Calendar.DAY_OF_MONTH:
			// Every Hijri month has at least 29 days, so a result from 1 to 29 stays in the month.
			// For example, day 25 plus 3 gives 28 directly, while day 28 plus 3 gives 31, which
			// goes through the Gregorian calendar.
			int nDayAdded = m_nDay + nAmount;

			// Outside the safe range of a Hijri month, go through the Gregorian calendar
			if (nDayAdded >= 30 || nDayAdded <= 0) {
				// convert from ZERO based month
				GregorianCalendar gregorianCal = HijriDateConverter.convertToGregorianCal(m_nYear,
						m_nMonthZB + 1, m_nDay,
						Integer.parseInt(m_cldrSettings.getHijriDateCorrection_From_Pref_Screen()));

				gregorianCal.add(Calendar.DAY_OF_MONTH, nAmount);

				int nHijri[] = HijriDateConverter.convertFromGregorian(gregorianCal,
						Integer.parseInt(m_cldrSettings.getHijriDateCorrection_From_Pref_Screen()));

				m_nYear = nHijri[0];
				// adjust the month from ZERO base
				m_nMonthZB = nHijri[1] - 1;
				m_nDay = nHijri[2];
			}
			else {
				m_nDay = nDayAdded;
			}
			// Reset time if DAY added
			m_lTime = 0L;
			break;
		case Calendar.MONTH:
			int nTempYear, nTempMonth;
			nTempMonth = m_nMonthZB + nAmount;
			// Integer division rounds toward zero, so negative totals need one more year down. For
			// example, -2 gives 0 and then -1, while -12 gives -1 with no extra step.
			nTempYear = nTempMonth / 12;

			if (nTempMonth < 0 && nTempMonth % 12 != 0) {
				nTempYear -= 1;
			}
			m_nYear += nTempYear;
			m_nMonthZB = Constants.mod(nTempMonth, 12);
			// Clamps the day to the new month's length, so day 30 moved into a 29-day month
			// becomes 29.
			m_nDay = Math.min(m_nDay, getActualMaximum(Calendar.DAY_OF_MONTH));
			// Reset time if MONTH added
			m_lTime = 0L;

			break;
		case Calendar.YEAR:
			// Changes only the year; the day is not clamped.
			m_nYear += nAmount;
			// Reset time if YEAR added
			m_lTime = 0L;
			break;
		default:
			Logger.e("HijriCalendar: add(), invalid field" + nField);
		}

	}

	@Override
	public int getGreatestMinimum(int nField) {

		return 0;
	}

	@Override
	public int getLeastMaximum(int nField) {

		return 0;
	}

	@Override
	public int getActualMaximum(int nField) {

		switch (nField) {
		case Calendar.YEAR:
			return 2000;
		case Calendar.MONTH:
			// Month IS ZERO based!!
			return 11;

		case Calendar.DAY_OF_MONTH:
			// Month IS ZERO based!! so, m_nMonthZB+1
			return HijriDateConverter.lastDayOfMonth(m_nMonthZB + 1, m_nYear, HijriDateConverter.HIJRI_DATE);

		default:
			Logger.e("HijriCalendar: getActualMaximum(), invalid field" + nField);
		}

		return -1;
	}

	@Override
	public int getActualMinimum(int nField) {

		switch (nField) {
		case Calendar.YEAR:
			return 2;
		case Calendar.MONTH:
			// Month IS ZERO based!!
			return 0;
		case Calendar.DAY_OF_MONTH:
			return 1;
		default:
			Logger.e("HijriCalendar: getActualMinimum(), invalid field" + nField);
		}

		// Fields other than the three handled above fall back to Calendar's own minimum.
		return super.getActualMinimum(nField);
	}
}
