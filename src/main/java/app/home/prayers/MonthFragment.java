/*
 * Shows one month of prayer times as a list under a month-and-year heading, reading which dates to
 * show from static state on PrayersScreen (calendarType, monthDates, weekDates, weekDayIndex).
 * onCreateView inflates the layout, matches its direction to the locale and fills it through
 * refreshPrayerTimes. That method builds a time grid from the month's first date and hands it to a
 * new MonthAdapter. After the fragment stops, the next onResume rebuilds the list so it reflects
 * state changed in the meantime.
 */
package app.home.prayers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.prayers.ui.activity.PrayersScreen;

import app.calendar.CalendarFactory;
import app.calendar.DateFormatter;
import com.solroren.utils.LanguageUtils;
import app.prayers.calc.PrayerTime;
import app.res2.ColorResources;
import app.res2.LayoutResources;
import app.res2.ViewIdResources;
import ui.MonthAdapter;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import java.util.Calendar;

public class MonthFragment extends RefreshableFragment {

    /**
     * Kept so refreshPrayerTimes can find the prayer title views after creation.
     */
    View rootView;
    TextView dateText;
    private ListView weekList;
    MonthAdapter adapter;
    /**
     * Calendar.MONTH value of the selected week day, written by updateDayDate and passed to the
     * adapter.
     */
    int month;

    /**
     * The heading shows the month and year of the selected day, the weekDates entry at
     * weekDayIndex, rather than of the grid's start date; month is set here as a side effect.
     */
    private void updateDayDate() {
        Calendar c = CalendarFactory.createCalendar(PrayersScreen.calendarType, getActivity());
        if (PrayersScreen.weekDayIndex < 0 || PrayersScreen.weekDayIndex >= 7) {
            LogFileManager.logError("month_fragment: " + "updateDayDate(), weekDayIndex: " + PrayersScreen.weekDayIndex);
        }
        long dm = PrayersScreen.weekDates[PrayersScreen.weekDayIndex];
        c.setTimeInMillis(dm);
        c.getTimeInMillis();

        DateFormatter df = new DateFormatter(getActivity(), c);
        df.formatWithPattern(c, CalendarHelper.getDefaultPattern());
        String dstr = df.getMonthAndYear();
        dateText.setText(dstr);
        month = c.get(Calendar.MONTH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.home_month_layout, container, false);
        LinearLayout mainLayout = rootView.findViewById(ViewIdResources.month_layout);
        // The locale is read from the inflater's context, and the root layout's direction follows
        // it so its children run right-to-left for such languages.
        if(LanguageUtils.isCurrentLocaleRightToLeft(inflater.getContext())) {
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        weekList = (ListView)rootView.findViewById(ViewIdResources.month_week_list);
        dateText = (TextView)rootView.findViewById(ViewIdResources.txtMonthDate);
        // Must come after the two lookups above, since refreshPrayerTimes uses weekList and
        // dateText.
        refreshPrayerTimes();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        LogFileManager.logDebug("month_fragment: onResume(), doRefresh: " + refreshPending);
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            refreshPrayerTimes();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the list as stale. The first resume after creation does not refresh again, because
        // the flag starts false and onCreateView has already filled the list.
        refreshPending = true;
    }

    public void refreshPrayerTimes() {
        Context ctx = getContext();
        // These checks only log a mismatched context language; nothing is corrected before the
        // refresh.
        if (LanguageUtils.isContextLangNeedFix(getContext())) {
            LogFileManager.logWarning("week_fragment: " + "refreshPrayersTimes(), getContext() wrong context language:: "
            + LanguageUtils.getLocaleOfContext(getContext()));
        }
        if (LanguageUtils.isContextLangNeedFix(getActivity())) {
            LogFileManager.logWarning("week_fragment: " + "refreshPrayersTimes(), getActivity() wrong context language:: " +
                    LanguageUtils.getLocaleOfContext(getActivity()));
        }
        // Runs before monthDates and weekDates are read below and in updateDayDate.
        PrayersScreen.requestCalendarUpdate(ctx, true);
        Calendar c = CalendarFactory.createCalendar(PrayersScreen.calendarType, getActivity());
        // The grid starts from the first entry of monthDates.
        c.setTimeInMillis(PrayersScreen.monthDates[0]);
        c.getTimeInMillis();

        PrayerTime[][] grid = PrayersScreen.getMonthGrid(ctx, c);
        // Must run before the adapter is built, because it sets month, which the adapter receives.
        updateDayDate();
        adapter = new MonthAdapter(grid, ctx, month);
        weekList.setAdapter(adapter);
        // In any non-zero calendar mode the shurooq and maghrib titles are tinted light green;
        // mode 0 leaves their colour as it already is.
        if (PrayersScreen.getCalendarMode() != 0) {
            ((TextView) rootView.findViewById(ViewIdResources.shurooq_prayer_title))
                    .setTextColor(androidx.core.content.ContextCompat.getColor(ctx, ColorResources.light_green));
            ((TextView) rootView.findViewById(ViewIdResources.maghrib_prayer_title))
                    .setTextColor(androidx.core.content.ContextCompat.getColor(ctx, ColorResources.light_green));
        }
    }
}
