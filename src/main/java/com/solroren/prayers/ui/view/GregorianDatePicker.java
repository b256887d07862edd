/*
 * Builds an alert dialog holding day, month and year spinner meters preset from a Calendar, with a
 * neutral button that opens a store search link. The constructor inflates the layout, calls seekTo
 * to set ranges and current values, then sets the view, title and button. The caller creates and
 * shows the dialog and reads the choice through the getPicked methods.
 */
package com.solroren.prayers.ui.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.calendar.view.odometer.OdometerSpinner;
import com.solroren.calendar.view.odometer.TextMeterSpinner;
import com.solroren.prayers.lite.R;

import java.util.Calendar;

/**
 *
 *  A dialog with three spinner meters to pick the date in
 *  the gregorian calendar.
 */

public class GregorianDatePicker extends AlertDialog.Builder {

    private final OdometerSpinner m_DaySpinner, m_YearSpinner;
    private final TextMeterSpinner m_MonthSpinner;

    /**
     * hiCalendar only supplies the starting values; it is not kept or changed.
     */
    public GregorianDatePicker(Context context, final Calendar hiCalendar) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.date_picker,null);
        m_DaySpinner = v.findViewById(R.id.odometer_spinner_day);
        m_MonthSpinner =  v.findViewById(R.id.odometer_spinner_month);
        m_YearSpinner = v.findViewById(R.id.odometer_spinner_year);
        seekTo(hiCalendar);
        this.setView(v);
        this.setCancelable(true);
        this.setTitle(R.string.title_datepicker);
        // The link joins the market search prefix and the calendar package name, both from string
        // resources, and is opened with ACTION_VIEW.
        this.setNeutralButton(R.string.txt_download_calendar, (dialog, id) -> {
            Uri solrorenUri = Uri.parse(context.getString(
                    R.string.market_search_link) +
                    context.getString(R.string.solroren_calendar_package));
            Intent solrorenIntent = new Intent(Intent.ACTION_VIEW);
            solrorenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            solrorenIntent.setData(solrorenUri);
            // Without this catch, a tap on a device with no app for the link would throw
            // ActivityNotFoundException.
            try {
                context.startActivity(solrorenIntent);
            } catch (ActivityNotFoundException e) {
                // No app can open the store link; nothing else to do.
            }

        });
    }

    /**
     * The day range follows the given month: a February 2024 date gives 1 to 29, a March date 1 to
     * 31. The month index comes from Calendar.MONTH, so January is 0. Year bounds are the
     * Calendar's own actual minimum and maximum year.
     */
    private void seekTo(final Calendar date) {
        m_DaySpinner.setMinDigit(date.getActualMinimum(
                Calendar.DAY_OF_MONTH));
        m_DaySpinner.setMaxDigit(date.getActualMaximum(
                Calendar.DAY_OF_MONTH));
        m_DaySpinner.setCurrentDigit(date.get(Calendar.DAY_OF_MONTH));
        m_MonthSpinner.setCurrentIndex(date.get(Calendar.MONTH));
        m_YearSpinner.setMaxDigit(date.getActualMaximum(Calendar.YEAR));
        m_YearSpinner.setMinDigit(date.getActualMinimum(Calendar.YEAR));
        m_YearSpinner.setCurrentDigit(date.get(Calendar.YEAR));
    }

    /**
     * The day range stays as set for the starting month; nothing here changes it when another
     * month or year is picked.
     */
    public int getPickedDay() {
        return m_DaySpinner.getCurrentDigit();
    }

    /**
     * Uses the index numbering set in seekTo from Calendar.MONTH, where January is 0.
     */
    public int getPickedMonth() {
        return m_MonthSpinner.getCurrentIndex();
    }

    public String getPickedMonthName() {
        return m_MonthSpinner.getCurrentText();
    }

    public int getPickedYear() {
        return m_YearSpinner.getCurrentDigit();
    }
}
