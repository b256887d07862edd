/*
 * Holds a Hijri date as its own year, zero-based month and day fields plus a cached millisecond
 * time, and does every conversion through one static UmAlQuraDateConverter built by the first
 * constructor call, so only that first call's sight-correction flag reaches it. setTimeInMillis
 * turns Gregorian milliseconds into the three fields. setDate, set and add change the fields and
 * clear the cached time, so getTimeInMillis then rebuilds it through the converter. The base
 * Calendar field machinery is bypassed, and get, set and add handle only a few fields.
 */
package com.solroren.calendar.hijri.umalqura;

import android.content.Context;

import com.solroren.calendar.consts.Constants;
import com.solroren.update.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UmAlQuraHijriCalendar extends Calendar {
    private static final long serialVersionUID = 1L;
    private static UmAlQuraDateConverter ms_HijriDateConverter = null;
    private long m_lTime;
	/**
	 * The month is zero-based as in java.util.Calendar, while the converter takes and returns
	 * one-based months, hence the +1 and -1 at each call.
	 */
	private int m_nYear, m_nMonthZB, m_nDay;
	/**
	 * Set while setTimeInMillis retries with the current time, so a failing retry cannot recurse
	 * again.
	 */
	private boolean m_bFallingBack;

	public UmAlQuraHijriCalendar(Context context, boolean isFixBasedOnSight){
        if (ms_HijriDateConverter == null)
		    ms_HijriDateConverter = new UmAlQuraDateConverter(context, isFixBasedOnSight);
		setTimeInMillis(new Date().getTime());
	}

    /**
     * Left empty because get and set read and write the fields of this class directly, so the base
     * Calendar fields array is not used.
     */
    @Override protected void computeFields()
    {
    }

    @Override protected void computeTime()
    {
    }

    public void setDate(int year, int month, int date)
    {
        m_nYear = year; m_nMonthZB = month; m_nDay = date;
        // A cached time of 0 means "not known"; the next getTimeInMillis converts the new fields.
        m_lTime = 0;
    }

    @Override public long getTimeInMillis()
    {
        if (m_lTime != 0) return m_lTime;
        try
        {
            // If the conversion throws, the stack trace is printed and 0 is returned.
            return ms_HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB+1, m_nDay).getTimeInMillis();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override public void setTimeInMillis(long milliseconds)
    {
        // The time is cached before converting, so getTimeInMillis returns it even when the
        // conversion fails and the three fields keep their old values.
        m_lTime = milliseconds;
        int[] iDate = null;
        try
        {
            GregorianCalendar gC = (GregorianCalendar)GregorianCalendar.getInstance();
            gC.setTimeInMillis(milliseconds);
            iDate = ms_HijriDateConverter.convertFromGregorian(gC);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        // A zero year is taken as "no result", like a null array.
        if (iDate != null && iDate[0] != 0)
        {
            m_nYear = iDate[0]; m_nMonthZB = iDate[1]-1; m_nDay = iDate[2];
        }
        else if (!m_bFallingBack) {
            // Falls back once to the current time; the finally block clears the flag even if the
            // retry throws, and the retry leaves m_lTime at the current time.
            m_bFallingBack = true;
            try { setTimeInMillis(new Date().getTime()); } finally { m_bFallingBack = false; }
        }
    }

    @Override public int get(int field)
    {
        switch(field)
        {
            case YEAR:
                return m_nYear;
            case MONTH:
                return m_nMonthZB;
            case DAY_OF_MONTH:
                return m_nDay;
            case DAY_OF_WEEK:
                // The day of the week has no field here, so it is read from the Gregorian date
                // that the converter returns for the current fields.
                GregorianCalendar gC = (GregorianCalendar)GregorianCalendar.getInstance();
                try {
                    gC = ms_HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB+1, m_nDay);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
                return gC.get(DAY_OF_WEEK);
                    
            case Calendar.DAY_OF_WEEK_IN_MONTH:
                gC = (GregorianCalendar)GregorianCalendar.getInstance();
                try {
                    gC = ms_HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB+1, m_nDay);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return gC.get(DAY_OF_WEEK_IN_MONTH);
        }
        Logger.e("UmAlQuraHijriCalendar: get(), invalid field" + field);
        return 0;
    }

    /**
     * Fields other than YEAR, MONTH and DAY_OF_MONTH are only logged, but the cached time is still
     * cleared.
     */
    @Override public void set(int field, int value)
    {
        switch(field)
        {
            case YEAR:
                m_nYear = value;
                break;
            case MONTH:
                m_nMonthZB = value;
                break;
            case Calendar.DAY_OF_MONTH:
                m_nDay = value;
                break;
            default:
                Logger.e("UmAlQuraHijriCalendar: set(int, int), invalid field" + field);
                break;
        }
        m_lTime = 0;
    }

    @Override public void add(int field, int amount)
    {
        switch(field)
        {
            case YEAR:
                m_nYear += amount;
                m_lTime = 0;
                break;
            case MONTH:
                int nTotalMonths = m_nMonthZB + amount;
                int nYears = nTotalMonths / 12;
                // round the year change down for negative month totals
                if (nTotalMonths < 0 && nTotalMonths % 12 != 0) nYears -= 1;
                m_nYear += nYears;
                m_nMonthZB = Constants.mod(nTotalMonths,12);
                // Clamps the day to the new month's length, e.g. day 30 moved into a 29-day month
                // becomes 29; a result of 0 or -1 (converter failure) skips the clamp.
                int nMax = getActualMaximum(DAY_OF_MONTH);
                if (nMax > 0 && m_nDay > nMax) m_nDay = nMax;
                m_lTime = 0;
                break;
            case Calendar.DAY_OF_MONTH:
				int nDay = m_nDay + amount;
                // A result from 1 to 29 fits in every Hijri month, which always has 29 or 30 days,
                // so only the day changes; any other result goes through the Gregorian calendar so
                // month and year carry correctly.
                if (nDay < 30 && nDay > 0)
                    m_nDay = nDay;
                else
                {
                    try
                    {
                        // Converts to Gregorian, adds the days there and converts back; on failure
                        // the fields stay unchanged.
                        GregorianCalendar gC = ms_HijriDateConverter.convertToGregorianCal(m_nYear, m_nMonthZB+1, m_nDay);
                        gC.add(Calendar.DAY_OF_MONTH, amount);
                        int[] iDate = null;
                        iDate = ms_HijriDateConverter.convertFromGregorian(gC);
                        if (iDate != null && iDate.length >= 3)
                        {
                            m_nYear = iDate[0]; m_nMonthZB = iDate[1]-1; m_nDay = iDate[2];
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }                    
                m_lTime = 0;
                break;
            default:
                Logger.e("UmAlQuraHijriCalendar: add(), invalid field" + field);
                break;
        }
    }

    @Override public void roll(int field, boolean up)
    {
        // not implemented
    }

    @Override public int getMaximum(int field)
    {
        // not implemented
        return 0;
    }
    
    @Override public int getMinimum(int field)
    {
        // not implemented
        return 0;
    }

    @Override public int getLeastMaximum(int field)
    {
        // not implemented
        return 0;
    }
    
    @Override public int getGreatestMinimum(int field)
    {
        // not implemented
        return 0;
    }

    @Override public int getActualMaximum(int field)
    {
        switch(field)
        {
            case YEAR:
                // Fixed upper year rather than a value read from the data.
                return 1500;
            case MONTH:
                // The last zero-based month, matching the 0 returned by getActualMinimum.
                return 11;
            case DAY_OF_MONTH:
                int result = -1;
                try
                {
                    // Returns -1 when the converter throws.
                    result = ms_HijriDateConverter.lastDayOfMonth(m_nYear, m_nMonthZB+1);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return result;
        }
        Logger.e("UmAlQuraHijriCalendar: getActualMaximum(), invalid field" + field);
        return -1;
    }
    
    @Override public int getActualMinimum(int field)
    {
        switch(field)
        {
            case YEAR:
                // Fixed lowest year, paired with the 1500 returned by getActualMaximum.
                return 1319;
            case MONTH:
                return 0;
            case DAY_OF_MONTH:
                return 1;
        }
        Logger.e("UmAlQuraHijriCalendar: getActualMinimum(), invalid field" + field);
        return -1;
    }
}
