/*
 * Converts single dates between Hijri and Gregorian by taking a month's first-day mapping from the
 * shared Database and counting days forward from it.
 */
package com.solroren.calendar.hijri.umqura;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class QuraDateConverter {
	private Database mHijriData;

	public QuraDateConverter(Context context) {
		mHijriData = Database.getInstance(context);
	}

	public Date convertFromHijri(int year, int month, int day) throws Exception {
		int[] greDay = mHijriData.createFromHijri(year, month);

		Calendar dayOneG = Calendar.getInstance();
		dayOneG.set(greDay[0], greDay[1] - 1, greDay[2], 0, 0, 0);
		dayOneG.set(Calendar.MILLISECOND, 0);

		// adding the delta
		dayOneG.add(Calendar.DATE, (day - 1));

		return dayOneG.getTime();
	}

	public int[] convertFromGregorian(Date date) throws Exception {
		Calendar dateG = Calendar.getInstance();
		dateG.setTime(date);

		int[] dayOneH = mHijriData.createFromGregorian(dateG.get(Calendar.YEAR), dateG.get(Calendar.MONTH) + 1);

		int lastDay = lastDayOfMonth(dayOneH[0], dayOneH[1]);

		int dayDiff = dateG.get(Calendar.DAY_OF_MONTH) - 1;

		// Example: a Gregorian month starting on Hijri day 14 of a 29-day month gives, for
		// Gregorian day 20, 19 + 14 = 33, which exceeds 29 and becomes day 4 of the next Hijri
		// month.
		int currDayH = dayDiff + dayOneH[2];

		int[] result;
		if (currDayH <= lastDay) {
			result = new int[] { dayOneH[0], dayOneH[1], currDayH };
		} else {
			int secondMonthDay = currDayH - lastDay;

			if (dayOneH[1] < 12) {
				dayOneH[1] += 1;
			} else if (dayOneH[0] < 1450) {
				dayOneH[1] = 1;
				dayOneH[0] += 1;
			}

			result = new int[] { dayOneH[0], dayOneH[1], secondMonthDay };
		}

		return result;
	}

	public int lastDayOfMonth(int year, int month) throws Exception {
		Long longValue = new Long(mHijriData.getHijriActualMax(year, month));

		return longValue.intValue();
	}
}
