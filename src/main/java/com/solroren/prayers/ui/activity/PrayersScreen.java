package com.solroren.prayers.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solroren.calendar.ui.activity.MonthView;
import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.TimesOptions;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.ui.DayInfo;
import com.solroren.prayers.ui.preference.SettingsScreen;

import java.util.Calendar;

import app.calendar.CalendarFactory;
import app.home.prayers.MonthFragment;
import app.home.prayers.PrayersFragment;
import app.home.prayers.RefreshableFragment;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.LayoutResources;
import app.res2.MenuResources;
import app.res2.ViewIdResources;
import app.settings.Protection;
import app.settings.Settings2;
import app.ui.AdManager;
import app.ui.SendUsageDialog;
import app.usage.UsageManager;
import app.util2.CalendarHelper;
import ui.UpdatableActivity;

/**
 * The launcher screen: a pager with today's times and compass (PrayersFragment) and the month's
 * table (MonthFragment), under the city name.
 */
public class PrayersScreen extends UpdatableActivity {
    /** Calendar the dates are shown in (CalendarFactory type, from the preference_date setting). */
    public static int calendarType;
    /** Today's index in the week, Saturday = 0. */
    public static int weekDayIndex;
    /** This week's days, Saturday to Friday. */
    public static long[] weekDates;
    /** This month's days in calendarType, first to last. */
    public static long[] monthDates;
    public static boolean sdkInitialized;

    public static int getCalendarMode() {
        return calendarType;
    }

    /**
     * Sets calendarType, weekDayIndex, weekDates and monthDates for today (every caller asks with
     * force true).
     */
    public static void requestCalendarUpdate(Context context, boolean force) {
        calendarType = Settings2.getInstance(context).getDateCalendarType();
        Calendar day = Calendar.getInstance();
        weekDayIndex = CalendarHelper.getWeekDayIndex(day);
        day.add(Calendar.DAY_OF_MONTH, -weekDayIndex);
        long[] week = new long[7];
        for (int i = 0; i < 7; i++) {
            week[i] = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar cal = CalendarFactory.createCalendar(calendarType, context);
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_MONTH));
        long[] month = new long[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < month.length; i++) {
            month[i] = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        weekDates = week;
        monthDates = month;
    }

    /** Eight days of times, from the Saturday of cal's week to the next Saturday. */
    public static PrayerTime[][] getWeekGrid(Calendar cal, Context context) {
        TimesOptions o = Settings2.getInstance(context).getCalcTimesOptions();
        return PrayerTimes.timesForWeek(cal.getTimeInMillis(), o.getLatitude(), o.getLongitude(),
                o.getElevation(), o.getTimezone(), o, context);
    }

    public static DayInfo[] getWeekInfo(Context context, String[] weekLabels, PrayerTime[][] weekGrid) {
        DayInfo[] days = new DayInfo[weekGrid.length];
        for (int i = 0; i < days.length; i++) {
            days[i] = new DayInfo(weekLabels[i], weekGrid[i]);
        }
        return days;
    }

    /** The times of cal's month in calendarType, one row a day, plus the day after. */
    public static PrayerTime[][] getMonthGrid(Context context, Calendar cal) {
        TimesOptions o = Settings2.getInstance(context).getCalcTimesOptions();
        return PrayerTimes.timesForMonth(context, cal.getTimeInMillis(), o.getLatitude(),
                o.getLongitude(), o.getElevation(), o.getTimezone(), o, calendarType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.new_prayer_screen);
        ViewPager pager = findViewById(ViewIdResources.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new PrayersFragment() : new MonthFragment();
            }
        });
        if (savedInstanceState == null) {
            PrayersManager.getInstance(this).onStartup(this);
        }
        // The lite run (licence state "not bought") loads the settings banners and the
        // interstitial that About shows.
        if (!Protection.getInstance(this).isAdsOrUnlicensed()) {
            AdManager ads = AdManager.getInstance(this, AdManager.AdScreenType.PrayersScreen);
            ads.initBannerAdMobAd2();
            ads.loadInterstitialAd();
        }
        showUsageDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showUsageDialog(intent);
    }

    /** The "send usage?" notice (PrayersUsageService) opens the consent dialog. */
    private void showUsageDialog(Intent intent) {
        if ("com.solroren.prayers.action.USAGE_INFO".equals(intent.getAction())) {
            // The dialog reads its texts through UsageManager, which a fresh process has not set up.
            UsageManager.getInstance(this);
            new SendUsageDialog(this).showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCityName();
    }

    private void showCityName() {
        ((TextView) findViewById(ViewIdResources.txtCityName))
                .setText(Settings2.getInstance(this).getCityName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.prayers_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIdResources.id_menu_properties) {
            startActivity(new Intent(this, SettingsScreen.class));
        } else if (item.getItemId() == ViewIdResources.id_menu_calendar) {
            startActivity(new Intent(this, MonthView.class));
        } else if (item.getItemId() == ViewIdResources.id_menu_about) {
            startActivity(new Intent(this, AboutScreen.class));
        } else if (item.getItemId() == R.id.id_menu_faq) {
            startActivity(new Intent(this, FaqListScreen.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The shown page reloads its times now, the other one when it is next resumed.
     */
    @Override
    protected void onScreenUpdate(Intent intent) {
        showCityName();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrayersFragment && fragment.isResumed()) {
                ((PrayersFragment) fragment).refreshPrayerTimes();
            } else if (fragment instanceof MonthFragment && fragment.isResumed()) {
                ((MonthFragment) fragment).refreshPrayerTimes();
            } else if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).refreshPending = true;
            }
        }
    }
}
