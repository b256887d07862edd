package com.solroren.calendar.consts;

import android.content.Context;

import com.solroren.calendar.gre.GCalendar;
import com.solroren.calendar.hijri.HijriCalendar;
import com.solroren.calendar.hijri.umalqura.UmAlQuraHijriCalendar;
import com.solroren.calendar.persian.PersianCalendar;
import com.solroren.calendar.ui.activity.MonthView;

import java.util.Calendar;

public class UICalendar {

    /**
     * 1 selects UmAlQuraHijriCalendar when enabled in UserSettings, else HijriCalendar; 2 a
     * PersianCalendar; every other value, including -1, gives GCalendar.
     */
    public static Calendar getCalendar(int calType, Context context) {

        switch (calType) {

            case 1:

                if (UserSettings.getInstance(context).isUmAlQuraEnabled())
                    return new UmAlQuraHijriCalendar(context, UserSettings.getInstance(context).isUmAlQuraCorrectionEnabled_From_Pref_Screen());
                else
                    return new HijriCalendar(context);

            case 2:
                return new PersianCalendar();

        }
        return new GCalendar();
    }


    /**
     * Creates Calendar instances according to active calendars count, the primary and expanded one are up to calendar types in use.
     * the secondary set if g_nSecondaryActiveCalType != -1, the tertiary set if g_nTertiaryActiveCalType != -1
     *
     * @param context required for creating second, third calendars
     * @return Calendar array
     */
    public static Calendar[] createCalendars(Context context) {

        // Sized from the same -1 checks used below, so no slot is left null while the MonthView
        // fields stay unchanged.
        Calendar[] m_CalendarsArray = new Calendar[UICalendar.getActiveCalendarsCount(context)];
        m_CalendarsArray[0] = UICalendar.getCalendar(MonthView.g_nPrimaryCalType, context);

        if (MonthView.g_nSecondaryActiveCalType != -1)
            m_CalendarsArray[1] = UICalendar.getCalendar(MonthView.g_nSecondaryActiveCalType, context);

        if (MonthView.g_nTertiaryActiveCalType != -1)
            m_CalendarsArray[1 + (MonthView.g_nSecondaryActiveCalType == -1 ? 0 : 1)] = UICalendar.getCalendar(MonthView.g_nTertiaryActiveCalType, context);

        return m_CalendarsArray;
    }

    /**
     * Returns the calendar types of secondary and tertiary calendars in use (if any) as int array.
     *
     * @param context required for calling getActiveCalendarsCount()
     * @return array of int form
     */
    public static int[] getOtherCalendarTypes(Context context) {

        // Length is 0 when only the primary is active; order is secondary, then tertiary.
        int[] expandedCalendars = new int[UICalendar.getActiveCalendarsCount(context) - 1];
        int counter = 0;

        if (MonthView.g_nSecondaryActiveCalType != -1)
            expandedCalendars[counter++] = MonthView.g_nSecondaryActiveCalType;

        if (MonthView.g_nTertiaryActiveCalType != -1)
            expandedCalendars[counter] = MonthView.g_nTertiaryActiveCalType;

        return expandedCalendars;
    }

    /**
     * Gets the calendars active count.
     *
     * @return the calendars active count
     */
    public static int getActiveCalendarsCount(Context context) {

        // -1 marks an inactive calendar, so the count is 1 to 3; context is not used.
        int count = 1;
        if (MonthView.g_nSecondaryActiveCalType != -1)
            count++;

        if (MonthView.g_nTertiaryActiveCalType != -1)
            count++;
        return count;
    }

}
