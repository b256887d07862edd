/*
 * Builds the labels and values for choosing a Hijri day correction. getEntries removes the stored
 * correction from today's Hijri date and steps back 2 days. It then formats 5 consecutive days, so
 * each label lines up with the value at the same index in getEntryValues, from -2 to 2.
 */
package com.solroren.calendar.hijri;

import android.content.Context;

import com.solroren.calendar.consts.DateFormatter;
import com.solroren.calendar.consts.UserSettings;

import java.util.Calendar;

public class HijriDateCorrection {
	private final UserSettings m_CldrSettings;
	private final DateFormatter m_DateFormatter;
	private final Calendar m_HijriCalendar;

	public HijriDateCorrection (Context context) {
		m_CldrSettings = UserSettings.getInstance(context);
		m_HijriCalendar = new HijriCalendar(context);
		m_DateFormatter = new DateFormatter(context, m_HijriCalendar);
	}
	
	
	public String[] getEntries() {
		int nCorrection = 0, nIdx;
		String strHijri[] = new String[5];
		
		try {
			// Negated so that adding it undoes the correction applied when the calendar was built.
			// An unparsable stored value leaves the shift at 0.
			nCorrection = -1 * Integer.parseInt(m_CldrSettings.getHijriDateCorrection_From_Pref_Screen());
		} catch (NumberFormatException e) {}
		
		m_HijriCalendar.add(Calendar.DAY_OF_MONTH, nCorrection);
		// For example, with a stored correction of 1, the calendar moves back 3 days in total, and
		// entry 0 shows the date the correction -2 would give.
		m_HijriCalendar.add(Calendar.DAY_OF_MONTH, -2);

		for (nIdx = 0; nIdx < 5; nIdx++) {
			strHijri[nIdx] = m_DateFormatter.getDateForCorrection(m_HijriCalendar);
			m_HijriCalendar.add(Calendar.DAY_OF_MONTH, 1);		// Get next day phase.
		}
		return strHijri;
	}
	
	public String[] getEntryValues() {
		String strHijriVals[] = { "-2", "-1", "0", "1", "2" };
		
		return strHijriVals;
	}
}
