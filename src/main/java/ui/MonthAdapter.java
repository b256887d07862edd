/*
 * Builds one list row per day of a month, taking one PrayerTime array per day. Each getView call
 * inflates a new row layout and fills in its day number and six prayer times. Today's row is
 * highlighted when the adapter's month matches the current month in the calendar type the prayers
 * screen selects. Times use the user's time-format setting and chosen locale. The day number is
 * shown in Hindi digits when the locale uses them.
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

import java.util.Calendar;
import java.util.Locale;

import com.solroren.utils.LanguageUtils;

import app.prayers.calc.PrayerTime;

import app.res2.ColorResources;
import app.res2.LayoutResources;
import app.res2.ViewIdResources;

import app.settings.MiniSettings;
import app.settings.SettingsBase;

public class MonthAdapter extends ArrayAdapter<PrayerTime[]> {
    final Context context;
    /**
     * Number of day rows, used to detect the last row.
     */
    final int itemCount;
    /**
     * Compared with Calendar.MONTH, so it follows Calendar's zero-based months.
     */
    final int month;

    /**
     * Holds the row's views only while getView fills them; it is not attached to the row.
     */
    private static class MonthViewHolder {
        TextView asrView;
        TextView dayNumberView;
        TextView dhuhrView;
        TextView fajrView;
        TextView ishaView;
        TextView maghribView;
        TextView shurooqView;
    }

    public MonthAdapter(PrayerTime[][] prayerTimes, Context context, int month) {
        super(context, LayoutResources.month_row_layout, prayerTimes);
        this.itemCount = prayerTimes.length;
        this.context = context;
        this.month = month;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        PrayerTime[] prayerTimes = getItem(position);
        // Fetched on each call; supplies the time format for every prayer cell.
        SettingsBase settings = MiniSettings.getInstance(getContext());
        Locale locale = LanguageUtils.getUserSelectedLocale(this.context);
        MonthViewHolder viewHolder = new MonthViewHolder();
        View monthRow = LayoutInflater.from(getContext()).inflate(LayoutResources.month_row_layout, parent, false);
        viewHolder.dayNumberView = (TextView) monthRow.findViewById(ViewIdResources.day_number);
        viewHolder.shurooqView = (TextView) monthRow.findViewById(ViewIdResources.shurooq_prayer_time);
        viewHolder.fajrView = (TextView) monthRow.findViewById(ViewIdResources.fajr_prayer_time);
        viewHolder.dhuhrView = (TextView) monthRow.findViewById(ViewIdResources.dhuhr_prayer_time);
        viewHolder.asrView = (TextView) monthRow.findViewById(ViewIdResources.asr_prayer_time);
        viewHolder.maghribView = (TextView) monthRow.findViewById(ViewIdResources.maghrib_prayer_time);
        viewHolder.ishaView = (TextView) monthRow.findViewById(ViewIdResources.isha_prayer_time);
        // Positions are zero-based, so row 0 is day 1.
        int dayNumber = position + 1;
        Calendar currentCalendar = CalendarFactory.createCalendar(PrayersScreen.calendarType, this.context);
        // get(5) is Calendar.DAY_OF_MONTH and get(2) is Calendar.MONTH, and both must match for
        // the highlight.
        if (dayNumber == currentCalendar.get(5) && this.month == currentCalendar.get(2)) {
            monthRow.setBackgroundColor(ContextCompat.getColor(this.context, ColorResources.almoazin_light_green));
        }
        // The final row is labelled 1; for example, with 31 rows, position 30 shows 1. The
        // highlight check above used the unchanged number.
        if (dayNumber == this.itemCount) {
            dayNumber = 1;
        }
        if (LanguageUtils.isCurrentLocaleNumbersHindi(this.context)) {
            viewHolder.dayNumberView.setText(LanguageUtils.fixNumbersToArOrHindi(this.context, Integer.toString(dayNumber)));
        } else {
            // Locale.ENGLISH keeps Western digits whatever the default locale is.
            viewHolder.dayNumberView.setText(String.format(Locale.ENGLISH, "%d", Integer.valueOf(dayNumber)));
        }
        // Index 4 has no view in this row and is skipped. Indexes 0 to 3, 5 and 6 fill fajr,
        // shurooq, dhuhr, asr, maghrib and isha, and a shorter array just leaves cells empty.
        for (int i = 0; i < prayerTimes.length; i++) {
            if (4 != i) {
                if (i == 0) {
                    viewHolder.fajrView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                } else if (1 == i) {
                    viewHolder.shurooqView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                } else if (2 == i) {
                    viewHolder.dhuhrView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                } else if (3 == i) {
                    viewHolder.asrView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                } else if (5 == i) {
                    viewHolder.maghribView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                } else if (6 == i) {
                    viewHolder.ishaView.setText(prayerTimes[i].formatIn(settings.getTimeFormat(), locale));
                }
            }
        }
        return monthRow;
    }
}
