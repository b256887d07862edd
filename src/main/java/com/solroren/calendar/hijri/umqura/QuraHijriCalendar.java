package com.solroren.calendar.hijri.umqura;

import android.content.Context;

import com.solroren.calendar.consts.Constants;

import java.util.Calendar;
import java.util.Date;

/**
 * Hijri Date implementation based on Um Al-Qura calendar
 * 
 * to support Hijri date from year 1319 to year 1449 H
 * 
 * all hijri data is based on a local database that converts
 * between Hijri dates and Gregorian dates
 * 
 * this class uses a Java Calendar to perform the Hijri to Gregorian 
 * conversion and returns a time value (milliseconds offset from January 1970 G)
 */
public class QuraHijriCalendar extends Calendar {

	private static final long serialVersionUID = 1L;

	// Private member variables
	private int mYear;
	/**
	 * mMonth is zero-based like Calendar.MONTH and mDay is 1-based. These three fields hold the
	 * whole state, because computeFields and computeTime do nothing.
	 */
	private int mMonth;
	private int mDay;

	private final QuraDateConverter hijriDateConverter;

	/**
	 * If the conversion fails, the fields stay 0.
	 */
	public QuraHijriCalendar(Date GDate, Context context) {
		this.hijriDateConverter = new QuraDateConverter(context);
		this.setTimeInMillis(GDate.getTime());
	}

	public QuraHijriCalendar(Context context) {
		this.hijriDateConverter = new QuraDateConverter(context);
		this.setTimeInMillis(new Date().getTime());
	}

	/**
	 * Sets the date by specifying the year, month and day fields.
	 * 
	 * @param year
	 *            from 1319 to 1450 (Hijri)
	 * @param month
	 *            from 0 to 11
	 * @param day
	 *            from 1 to 30
	 */
	public void setDate(int year, int month, int day) {
		// Nothing is checked here; the date is only converted when time or weekday is read.
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
	}

	@Override
	public long getTimeInMillis() {
        Date gDate = new Date();
        try {
            // The converter takes a 1-based month. On failure the current time is returned,
            // because gDate starts as now.
            gDate = this.hijriDateConverter.convertFromHijri(this.mYear, this.mMonth + 1, this.mDay);
        } catch (Exception e) {
            e.printStackTrace();
        }

		return gDate.getTime();
	}

	@Override
	public void setTimeInMillis(long milliseconds) {
        int[] date = null;
        try {
            date = this.hijriDateConverter.convertFromGregorian(new Date(milliseconds));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the previous Hijri fields are kept.
            return;
        }

		this.mYear = date[0];
		this.mMonth = date[1] - 1;
		this.mDay = date[2];
	}

	@Override
	public void set(int field, int value) {
		// Only YEAR, MONTH and DAY_OF_MONTH are stored; every other field is ignored.
		switch (field) {
		case Calendar.YEAR:
			this.mYear = value;
			break;
		case Calendar.MONTH:
			this.mMonth = value;
			break;
		case Calendar.DAY_OF_MONTH:
			this.mDay = value;
			break;
		case Calendar.DAY_OF_YEAR:
			break;
		case Calendar.DAY_OF_WEEK:
			break;
		}
	}

	@Override
	public int get(int field) {
        int result = 0;
	    switch (field) {
		case Calendar.YEAR:
			result = this.mYear;
			break;
		case Calendar.MONTH:
			result = this.mMonth;
			break;
		case Calendar.DAY_OF_MONTH:
			result = this.mDay;
			break;
		// The weekday comes from the Gregorian equivalent in the default time zone. Fields not
		// listed return 0.
		case Calendar.DAY_OF_WEEK_IN_MONTH:
			result = (this.mDay - 1) / 7 + 1;
			break;
		case Calendar.DAY_OF_WEEK:
		    {
	            Date gDate = new Date();
	            try {
	                gDate = this.hijriDateConverter.convertFromHijri(this.mYear, this.mMonth + 1, this.mDay);
	            } catch (Exception e) {
	                e.printStackTrace();
	                throw new IllegalStateException(e);
	            }
	            
	            Calendar c = Calendar.getInstance();
	            c.setTime(gDate);
	            result = c.get(field);
		    }
			break;
		}
		return result;
	}

	@Override
	protected void computeFields() {
		// for temp solution let it blank.
	}

	@Override
	protected void computeTime() {
		// for temp solution let it blank.
	}

	@Override
	public int getGreatestMinimum(int field) {
		return 0;
	}

	@Override
	public int getLeastMaximum(int field) {
		return 0;
	}

	@Override
	public int getMaximum(int field) {
		return 0;
	}

	@Override
	public int getMinimum(int field) {
		return 0;
	}

	@Override
	public void roll(int field, boolean increment) {

	}

	@Override
	public void add(int field, int value) {
		int newMonthValue, y_amount, newDay, day_value;

		// TODO: need to fully support other fields 

		switch (field) {
		case Calendar.YEAR:
			this.mYear += value;
			break;
		case Calendar.MONTH:
			newMonthValue = this.mMonth + value;
			// e.g. month 10 plus 3 gives 13, which adds one year.
			y_amount = (newMonthValue) / 12; // number of complete years
			if (newMonthValue < 0 && newMonthValue % 12 != 0) {
				// for negative months that are not a whole number of years
				y_amount--;
			}
			this.mYear += y_amount;
			this.mMonth = Constants.mod(newMonthValue, 12);
			int max = getActualMaximum(Calendar.DAY_OF_MONTH);
			if (max > 0 && this.mDay > max) this.mDay = max;
			break;
		case Calendar.DAY_OF_MONTH:
			newDay = this.mDay + value;

			// TODO: the Hijri month reach 30 day length, which 
			// I have to check and get the calendar month length
			if (newDay < 29 && newDay > 0) {
				this.mDay = newDay;
			} else {

				Date gDate = new Date();
				try {
					gDate = this.hijriDateConverter.convertFromHijri(this.mYear,
							this.mMonth + 1, this.mDay);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

				// Date.setDate rolls an out-of-range day into the neighbouring month or year.
				day_value = gDate.getDate() + value;
				gDate.setDate(day_value);

				try {
					int hijriDate[] = this.hijriDateConverter
							.convertFromGregorian(gDate);
					this.mYear = hijriDate[0];
					this.mMonth = hijriDate[1] - 1;
					this.mDay = hijriDate[2];

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
			break;
		}
	}

	@Override
	public int getActualMaximum(int field) {
		int result = -1;
		switch (field) {
		case Calendar.YEAR:
			// Supported range is 1319 to 1449, as in the class comment.
			result = 1449;
			break;
		case Calendar.DAY_OF_MONTH:
			try {
				result = this.hijriDateConverter.lastDayOfMonth(this.mYear,
						this.mMonth + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Calendar.MONTH: // 0 to 11
			break;
		case Calendar.DAY_OF_YEAR:
			break;
		case Calendar.DAY_OF_WEEK:
			break;
		case Calendar.WEEK_OF_YEAR:
			break;
		}
		return result;
	}

	@Override
	public int getActualMinimum(int field) {
		int result = -1;
		switch (field) {
		case Calendar.YEAR:
			result = 1319;
			break;
		case Calendar.MONTH:
			break;
		case Calendar.DAY_OF_MONTH:
			result = 1;
			break;
		case Calendar.DAY_OF_YEAR:
			break;
		case Calendar.DAY_OF_WEEK:
			break;
		case Calendar.WEEK_OF_YEAR:
			break;
		}
		return result;
	}

	/**
	 * True until month 11 of year 1450.
	 */
	public boolean hasNext() {
		if (this.mYear < 1450)
			return true;
		else {
			if (this.mMonth < 11)
				return true;
			else
				return false;
		}
	}

	/**
	 * True until month 0 of year 1319.
	 */
	public boolean hasPrevious() {
		if (this.mYear > 1319)
			return true;
		else {
			if (this.mMonth > 0)
				return true;
			else
				return false;
		}
	}
}
