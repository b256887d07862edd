/*
 * Fills a list of seven rows, one Prayer[] per weekday, with a localized day name starting from
 * Saturday and six prayer times taken from indices 0 to 3, 5 and 6. Each getView call inflates a
 * fresh row. The row is tinted green when its position equals today's weekday index from
 * CalendarHelper and the adapter's month index equals the month of the calendar type held in
 * PrayersScreen.m_nCalendarType.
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
import com.solroren.prayers.util.CalendarHelper;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.Locale;

public class WeekLayoutAdapter extends ArrayAdapter<Prayer[]> {

	final Context m_Context;

	/**
	 * Names are stored Saturday first, from position 0 (Saturday) to position 6 (Friday). getView
	 * reads this array by row position, so the list must have at most seven rows.
	 */
	final String[] m_sWeekDayNames = new String[7];

	/**
	 * Compared with Calendar.MONTH, so it uses zero-based months.
	 */
	final int m_nMonthIndex;

	public WeekLayoutAdapter(Prayer[][] myData, Context context,
			int nMonthIndex) {
		super(context, R.layout.week_row_layout, myData);
		m_Context = context;
		m_nMonthIndex = nMonthIndex;
		m_sWeekDayNames[0] = context.getResources().getString(R.string.sat);
		m_sWeekDayNames[1] = context.getResources().getString(R.string.sun);
		m_sWeekDayNames[2] = context.getResources().getString(R.string.mon);
		m_sWeekDayNames[3] = context.getResources().getString(R.string.tue);
		m_sWeekDayNames[4] = context.getResources().getString(R.string.wed);
		m_sWeekDayNames[5] = context.getResources().getString(R.string.thr);
		m_sWeekDayNames[6] = context.getResources().getString(R.string.fri);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Prayer[] object = getItem(position);
		MiniSettings settings = MiniSettings.getInstance(getContext(),
				"WeekLayoutAdapter:getView()", false);
		Locale currentLocale = LanguageUtils.getLocaleForNumbers(m_Context);

		// The holder is never stored as a view tag, and convertView is always replaced, so every
		// row is inflated anew.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		convertView = inflater.inflate(R.layout.week_row_layout, parent,
				false);
		holder.day_name = (TextView) convertView.findViewById(R.id.day);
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

		// Today's weekday comes from the calendar of type 0. Its day, month and year go to
		// CalendarHelper.getDayWeekIndex, and the result is compared with the row position. It
		// must therefore follow the same Saturday-first order as m_sWeekDayNames.
		Calendar today = UICalendar.getCalendar(0, getContext());
		int nTodayWeekDayIndex = CalendarHelper.getDayWeekIndex(
				today.get(Calendar.DAY_OF_MONTH),
				today.get(Calendar.MONTH),
				today.get(Calendar.YEAR));
		// The month check uses the calendar type selected in PrayersScreen, not type 0 as the
		// weekday does.
		Calendar currentSelectedDay = UICalendar.getCalendar(
				PrayersScreen.m_nCalendarType, getContext());
		if ((position == nTodayWeekDayIndex)
				&& (m_nMonthIndex == currentSelectedDay.get(Calendar.MONTH))) {
			convertView.setBackgroundColor(m_Context.getResources().getColor(
					R.color.almoazin_light_green));
		}

		// Indices are read directly up to 6, so each day's array needs at least seven entries.
		// Index 4 has no column in this row.
		holder.fajr_prayer_time.setText(object[0].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		holder.shurooq_prayer_time.setText(object[1].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		holder.dhuhr_prayer_time.setText(object[2].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		holder.asr_prayer_time.setText(object[3].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		holder.maghrib_prayer_time.setText(object[5].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		holder.ishaa_prayer_time.setText(object[6].timeToString(
				settings.getTimeFormat(),
				currentLocale));
		// Picks the day name by row position, so row 0 always shows Saturday's name.
		holder.day_name.setText(m_sWeekDayNames[position]);
		return convertView;
	}

	private static class ViewHolder {
		TextView day_name;
		TextView fajr_prayer_time;
		TextView shurooq_prayer_time;
		TextView dhuhr_prayer_time;
		TextView asr_prayer_time;
		TextView maghrib_prayer_time;
		TextView ishaa_prayer_time;
	}
}
