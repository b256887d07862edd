/*
 * A GregorianCalendar that reports fixed bounds for YEAR and MONTH from getActualMaximum and
 * getActualMinimum, and defers every other field to the superclass.
 */
package com.solroren.calendar.gre;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GCalendar extends GregorianCalendar {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	@Override
	public int getActualMaximum(int nField) {

		if (nField == Calendar.YEAR) {
			return 2562;
		}
		else if (nField == Calendar.MONTH) {
			return 11;
		}
		return super.getActualMaximum(nField);
	}

	@Override
	public int getActualMinimum(int nField) {

		if (nField == Calendar.YEAR) {
			return 623;
		}
		else if (nField == Calendar.MONTH) {
			return Calendar.JANUARY;
		}

		return super.getActualMinimum(nField);
	}
}
