package com.solroren.calendar.hijri;

import com.solroren.update.utils.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Converts through an absolute day count shared by both calendars. The Hijri side uses a fixed
 * arithmetic 30-year cycle.
 */
public class HijriDateConverter {

	public static final int HIJRI_DATE = 0;
	public static final int GREGORIAN_DATE = HIJRI_DATE + 1;
	private static final int ISLAMIC_EPOCH = 227014;

	/**
	 * Converts a Gregorian date to Hijri date.
	 * 
	 * @param calendar
	 * @param nCorrection
	 *            Days added to the Gregorian day before converting.
	 * @return Hijri date.
	 */
	public static int[] convertFromGregorian(GregorianCalendar calendar, int nCorrection) {
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH) + 1;// adjust
		int nDay = calendar.get(Calendar.DATE);

		return convert(nYear, nMonth, nDay, nCorrection, GREGORIAN_DATE);
	}

	public static GregorianCalendar convertToGregorianCal(int nYear, int nMonth, int nDay, int nCorrection) {
		int nDate[] = convert(nYear, nMonth, nDay, nCorrection, HIJRI_DATE);

		// The month goes back to zero-based for GregorianCalendar, and the time is midnight.
		return new GregorianCalendar(nDate[0], nDate[1] - 1, nDate[2]);
	}

	/**
	 * Returns whether a given year is a leap year in the Hijri calendar or not.
	 * 
	 * @param nYear
	 *            The year number under question.
	 * @return true if year is a leap year, false otherwise.
	 */
	private static boolean isLeapYear(int nYear) {

		// Worked example: year 2 gives (22+14)%30 = 6, a leap year. Year 1 gives 25, not leap.
		// Exactly 11 of the 30 residues count as leap.
		int nLeapNum = (nYear * 11 + 14) % 30;
		// Leap years of the 30-year cycle: 2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29
		if (nLeapNum < 11) {
			return true;
		}
		else {
			return false;
		}
	}

	private static int computeAbsoluteDate(int nDate[], int nCal) {
		int nYear = nDate[0];
		int nMonth = nDate[1];
		int nDay = nDate[2];

		int nSum;
		if (nCal == HIJRI_DATE) {
			// Months alternate 30/29 starting with 30. For month 3, 2*29 + 3/2 = 59 = 30+29.
			// (3+11*nYear)/30 counts leap days in earlier years; for year 3 it gives 36/30 = 1,
			// matching leap year 2.
			nDay += (nMonth - 1) * 29 + (nMonth / 2) + (nYear - 1) * 354 + (3 + (11 * nYear)) / 30;
			nSum = ISLAMIC_EPOCH;
		}
		else {
			for (int nIdx = nMonth - 1; nIdx > 0; nIdx--) {
				nSum = lastDayOfMonth(nIdx, nYear, GREGORIAN_DATE);
				nDay += nSum;
			}

			nYear -= 1;
			// Days in all earlier Gregorian years. For year 2001, nYear becomes 2000, giving
			// 2000*365 + 500 - 20 + 5.
			nSum = (nYear) * 365 + (nYear / 4) - (nYear / 100) + (nYear / 400);
		}
		nDay += nSum;
		return nDay;
	}

	/*
	 * Returns the last day of the given month (month is one based).
	 */
	public static int lastDayOfMonth(int nMonth, int nYear, int nCal) {
		// Month 0 is only logged. The code then continues: Hijri gives 29 (0 is even) and
		// Gregorian gives 31.
		if (nMonth == 0) {
			Logger.e("HijriDateConverter: lastDayOfMonth(), Month ZERO BASED!!");
		}

		switch (nCal) {
		case HIJRI_DATE:
			// Odd months have 30 days. Month 12 has 30 in leap years. All others have 29.
			if (nMonth % 2 == 1 || ((nMonth == 12) && isLeapYear(nYear))) {
				return 30;
			}
			else {
				return 29;
			}
		default:
			switch (nMonth) {
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;

			case 2:
				if (((nYear % 4) == 0 && (nYear % 100) != 0) || (nYear % 400) == 0) {
					return 29;
				}
				else {
					return 28;
				}

			default:
				return 31;
			}
		}
	}

	/**
	 * Converts a date from either Hijri to Gregorian calendar or Gregorian to Hijri calender.
	 * 
	 * @param nYear
	 *            Year, in the designated calendar.
	 * @param nMonth
	 *            Month, in the designated calendar.
	 * @param nDay
	 *            Day, in the designated calendar.
	 * @param nCorrection
	 *            Hijri date correction in days.
	 * @param nCal
	 *            Designated calendar.
	 * @return The results of the conversion in the form of [year, month, day].
	 */
	private static int[] convert(int nYear, int nMonth, int nDay, int nCorrection, int nCal) {

		int nConverted[];

		int nConvertedDay = 0, nConvertedMonth = 0, nConvertedYear = 0, nTemp;
		// From Hijri to Gregorian
		if (nCal == HIJRI_DATE) {
			// Apply conversion to Hijri to find its Absolute Date
			nDay -= nCorrection;
			// The correction is subtracted going to Gregorian and added going to Hijri, so a round
			// trip with the same correction returns the starting date.
			nTemp = computeAbsoluteDate(new int[] { nYear, nMonth, nDay }, HIJRI_DATE);
			// Dividing by 366, at least any year's length, guesses at or below the answer, so the
			// loop only has to count upward.
			nConvertedYear = nTemp / 366;

			// Determine the year
			while (nTemp >= computeAbsoluteDate(new int[] { nConvertedYear + 1, 1, 1 }, GREGORIAN_DATE)) {
				nConvertedYear = nConvertedYear + 1;
			}

			// Determine the month
			for (nConvertedMonth = 1; nTemp > computeAbsoluteDate(new int[] { nConvertedYear, nConvertedMonth,
					lastDayOfMonth(nConvertedMonth, nConvertedYear, GREGORIAN_DATE) }, GREGORIAN_DATE); nConvertedMonth++) {
			}

			// Calculate the day by subtraction
			nConvertedDay = nTemp - computeAbsoluteDate(new int[] { nConvertedYear, nConvertedMonth, 1 }, GREGORIAN_DATE)
					+ 1;
		}
		else {
			// Apply conversion to Gregorian to find its Absolute Date
            nDay += nCorrection;
            nTemp = computeAbsoluteDate (new int[] { nYear, nMonth, nDay }, GREGORIAN_DATE );
            // When it's less than or equal, return ZERO date
            if (nTemp > ISLAMIC_EPOCH ) {
            	// 355 is the longest Hijri year, so this guess never overshoots. At or before
            	// ISLAMIC_EPOCH, all three fields stay 0.
            	nConvertedYear = (nTemp - ISLAMIC_EPOCH ) / 355;

                // Determine the year
                while (nTemp >= computeAbsoluteDate(new int[] { nConvertedYear + 1, 1, 1 }, HIJRI_DATE)) {
                    nConvertedYear = nConvertedYear + 1;
                }

                // Determine the month
                for (nConvertedMonth = 1; nTemp > computeAbsoluteDate(new int[] { nConvertedYear, nConvertedMonth,
                		lastDayOfMonth(nConvertedMonth, nConvertedYear, HIJRI_DATE) }, HIJRI_DATE); nConvertedMonth++) {
                }

                // Calculate the day by subtraction
                nConvertedDay = nTemp - computeAbsoluteDate(new int[] { nConvertedYear, nConvertedMonth, 1 }, HIJRI_DATE)
                		+ 1;
            }
		}
		
		nConverted = new int[] { nConvertedYear, nConvertedMonth, nConvertedDay };
		return nConverted;
	}
}
