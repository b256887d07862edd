/*
 * Fills one list row per day of a month from an array of Prayer arrays, showing the day number and
 * six prayer times. Each getView call inflates a fresh row and tints it green when the row's
 * position and the adapter's month index match today's day and month, taken from the calendar type
 * held in PrayersScreen.m_nCalendarType. It then formats each time with the time format from
 * MiniSettings and the locale from LanguageUtils.getLocaleForNumbers, skipping index 4 of each
 * day's array.
 */
package com.solroren.prayers.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.calendar.consts.UICalendar;
import com.solroren.prayers.MiniSettings;
import com.solroren.prayers.calc.Prayer;
import com.solroren.prayers.lite.R;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.Locale;

public class MonthLayoutAdapter extends ArrayAdapter<Prayer[]> {

	final Context m_Context;

	/**
	 * Compared with Calendar.MONTH, so it uses the same zero-based month numbering as
	 * java.util.Calendar.
	 */
	final int m_nMonthIndex;

	/**
	 * myData holds one Prayer[] per day, and position 0 is day 1 of the month.
	 */
	public MonthLayoutAdapter(Prayer[][] myData, Context context,
			int nMonthIndex) {
		super(context, R.layout.month_row_layout, myData);
		m_Context = context;
		m_nMonthIndex = nMonthIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Prayer[] object = getItem(position);
		MiniSettings settings = MiniSettings.getInstance(getContext());
		Locale currentLocale = LanguageUtils.getLocaleForNumbers(m_Context);

		// The holder is not kept as a view tag, and convertView is always replaced by a newly
		// inflated row, so rows are never recycled.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		convertView = inflater.inflate(R.layout.month_row_layout, parent,
				false);
		holder.day_number = (TextView) convertView
				.findViewById(R.id.day_number);
		holder.shurooq_prayer_time = (TextView) convertView
				.findViewById(R.id.shurooq_prayer_time);
		holder.fajr_prayer_time = (TextView) convertView
				.findViewById(R.id.fajr_prayer_time);
		holder.dhuhr_prayer_time = (TextView) convertView
				.findViewById(R.id.dhuhr_prayer_time);
		holder.asr_prayer_time = (TextView) convertView
				.findViewById(R.id.asr_prayer_time);
		holder.maghrib_prayer_time = (TextView) convertView
				.findViewById(R.id.maghrib_prayer_time);
		holder.ishaa_prayer_time = (TextView) convertView
				.findViewById(R.id.isha_prayer_time);

		Calendar today = UICalendar.getCalendar(
				PrayersScreen.m_nCalendarType, m_Context);
		// The position is zero-based while DAY_OF_MONTH starts at 1, so the 15th matches position
		// 14. The month check stops the same day number in another month from being highlighted.
		if ((position == today.get(Calendar.DAY_OF_MONTH) - 1)
				&& (m_nMonthIndex == today.get(Calendar.MONTH))) {
			convertView.setBackgroundColor(m_Context.getResources().getColor(
					R.color.almoazin_light_green));
		}

		// In an Arabic locale the digits go through fixNumbersToArOrHindi. Otherwise
		// Locale.ENGLISH keeps Western digits whatever the device locale is.
		if (LanguageUtils.isCurrentLocaleArabic(m_Context)) {
			holder.day_number.setText(LanguageUtils.fixNumbersToArOrHindi(
					m_Context,
					Integer.toString(position + 1)));
		} else {
			holder.day_number.setText(String.format(Locale.ENGLISH, "%d",
					(position + 1)));
		}

		// Array indices map to columns as 0 fajr, 1 shurooq, 2 dhuhr, 3 asr, 5 maghrib and 6 isha.
		// Indices above 6 match no branch and are ignored. A shorter array leaves the later
		// columns with the layout's own text.
		for (int nPrayerIndex = 0, nPrayerTimesSize = object.length; nPrayerIndex < nPrayerTimesSize; nPrayerIndex++) {
			// index 4 has no column in this row
			if (4 != nPrayerIndex) {
				if (nPrayerIndex == 0) {
					holder.fajr_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				} else if (1 == nPrayerIndex) {
					holder.shurooq_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				} else if (2 == nPrayerIndex) {
					holder.dhuhr_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				} else if (3 == nPrayerIndex) {
					holder.asr_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				} else if (5 == nPrayerIndex) {
					holder.maghrib_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				} else if (6 == nPrayerIndex) {
					holder.ishaa_prayer_time.setText(object[nPrayerIndex]
							.timeToString(settings.getTimeFormat(),
									currentLocale));
				}
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView day_number;
		TextView fajr_prayer_time;
		TextView shurooq_prayer_time;
		TextView dhuhr_prayer_time;
		TextView asr_prayer_time;
		TextView maghrib_prayer_time;
		TextView ishaa_prayer_time;
	}
}
