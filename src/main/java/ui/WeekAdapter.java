/*
 * Builds one list row per weekday from a PrayerTime array. Each row gets a localized day name and
 * six prayer times formatted with the user's time format and locale. Each getView call inflates a
 * new row. A row is highlighted when its position equals today's weekday index, computed from a
 * calendar of type 0, and the adapter's month matches the month in the prayers screen's calendar
 * type.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.calendar.CalendarFactory;

import com.solroren.prayers.ui.activity.PrayersScreen;

import app.util2.CalendarHelper;

import java.util.Calendar;
import java.util.Locale;

import localization.LocaleHelper;

import app.prayers.calc.PrayerTime;

import app.res2.ColorResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

import app.settings.MiniSettings;
import app.settings.SettingsBase;

public class WeekAdapter extends ArrayAdapter<PrayerTime[]> {
    final Context context;
    /**
     * Eight labels indexed by row position, with Saturday at both 0 and 7.
     */
    final String[] dayNames;
    final int month;

    private static class WeekViewHolder {
        TextView asrView;
        TextView dayView;
        TextView dhuhrView;
        TextView fajrView;
        TextView ishaView;
        TextView maghribView;
        TextView shurooqView;
    }

    public WeekAdapter(PrayerTime[][] prayerTimes, Context context, int month) {
        super(context, LayoutResources.week_row_layout, prayerTimes);
        // Eight slots label positions 0 through 7; a later row has no label.
        this.dayNames = new String[8];
        this.context = context;
        this.month = month;
        // rows run from Saturday to the following Saturday
        this.dayNames[0] = context.getResources().getString(StringResources.sat);
        this.dayNames[1] = context.getResources().getString(StringResources.sun);
        this.dayNames[2] = context.getResources().getString(StringResources.mon);
        this.dayNames[3] = context.getResources().getString(StringResources.tue);
        this.dayNames[4] = context.getResources().getString(StringResources.wed);
        this.dayNames[5] = context.getResources().getString(StringResources.thr);
        this.dayNames[6] = context.getResources().getString(StringResources.fri);
        this.dayNames[7] = context.getResources().getString(StringResources.sat);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        PrayerTime[] prayerTimes = getItem(position);
        // Fetched on each call; supplies the time format for all six cells.
        SettingsBase settings = MiniSettings.getInstanceWith(getContext(), "WeekLayoutAdapter:getView()", false);
        Locale locale = LocaleHelper.getLocale(this.context);
        WeekViewHolder viewHolder = new WeekViewHolder();
        View weekRow = LayoutInflater.from(getContext()).inflate(LayoutResources.week_row_layout, parent, false);
        viewHolder.dayView = (TextView) weekRow.findViewById(ViewIdResources.day);
        viewHolder.shurooqView = (TextView) weekRow.findViewById(ViewIdResources.shurooq_prayer_time);
        viewHolder.fajrView = (TextView) weekRow.findViewById(ViewIdResources.fajr_prayer_time);
        viewHolder.dhuhrView = (TextView) weekRow.findViewById(ViewIdResources.dhuhr_prayer_time);
        viewHolder.asrView = (TextView) weekRow.findViewById(ViewIdResources.asr_prayer_time);
        viewHolder.maghribView = (TextView) weekRow.findViewById(ViewIdResources.maghrib_prayer_time);
        viewHolder.ishaView = (TextView) weekRow.findViewById(ViewIdResources.isha_prayer_time);
        // The row position doubles as the weekday index that is matched against today.
        int dayOfWeek = position;
        // Today's weekday comes from a calendar of type 0, while the month check below uses the
        // screen's selected calendar type.
        Calendar now = CalendarFactory.createCalendar(0, getContext());
        // get(5), get(2) and get(1) are the day of month, the month and the year.
        int todayDayIndex = CalendarHelper.getDayOfWeekIndex(now.get(5), now.get(2), now.get(1));
        Calendar today = CalendarFactory.createCalendar(PrayersScreen.calendarType, getContext());
        // Both the weekday and the month must match for the highlight.
        if (dayOfWeek == todayDayIndex && this.month == today.get(2)) {
            weekRow.setBackgroundColor(ContextCompat.getColor(this.context, ColorResources.almoazin_light_green));
        }
        // Each times array needs at least seven entries, since index 6 is read. Index 4 is not
        // displayed.
        viewHolder.fajrView.setText(prayerTimes[0].formatIn(settings.getTimeFormat(), locale));
        viewHolder.shurooqView.setText(prayerTimes[1].formatIn(settings.getTimeFormat(), locale));
        viewHolder.dhuhrView.setText(prayerTimes[2].formatIn(settings.getTimeFormat(), locale));
        viewHolder.asrView.setText(prayerTimes[3].formatIn(settings.getTimeFormat(), locale));
        viewHolder.maghribView.setText(prayerTimes[5].formatIn(settings.getTimeFormat(), locale));
        viewHolder.ishaView.setText(prayerTimes[6].formatIn(settings.getTimeFormat(), locale));
        // position must stay within 0 to 7 to index dayNames.
        viewHolder.dayView.setText(this.dayNames[dayOfWeek]);
        return weekRow;
    }
}
