/*
 * Builds a cancelable date-picker dialog from three odometer-style spinners for day, month and
 * year. The spinners start from the given Calendar. The getters read each spinner's current value
 * at the time they are called. A neutral button opens a store search for the calendar app's
 * package name.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.calendar.view.odometer.OdometerSpinner;
import com.solroren.calendar.view.odometer.TextMeterSpinner;

import java.util.Calendar;

import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

public class DatePickerBuilder extends AlertDialog.Builder {
    private final OdometerSpinner daySpinner;
    private final TextMeterSpinner monthSpinner;
    private final OdometerSpinner yearSpinner;

    public DatePickerBuilder(final Context context, final Calendar calendar) {
        super(context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(LayoutResources.date_picker, null);
        daySpinner = view.findViewById(ViewIdResources.odometer_spinner_day);
        monthSpinner = view.findViewById(ViewIdResources.odometer_spinner_month);
        yearSpinner = view.findViewById(ViewIdResources.odometer_spinner_year);
        // The spinners have to be looked up first, because setCalendar writes their ranges and
        // values.
        setCalendar(calendar);

        setView(view);
        setCancelable(true);
        setTitle(StringResources.title_datepicker);

        // The store URI is the market search link string with the package name appended.
        setNeutralButton(StringResources.txt_download_calendar, (innerDialog, id) -> {
            final String appPackageName = context.getString(StringResources.solroren_calendar_package);
            Uri uri = Uri.parse(context.getString(StringResources.market_search_link) + appPackageName);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the store in its own task entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setData(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the store link; nothing else to do.
            }
        });
    }

    private void setCalendar(final Calendar calendar) {
        // The day range follows the calendar's current month. For example, February 2024 gives 1
        // to 29.
        daySpinner.setMinDigit(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        daySpinner.setMaxDigit(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        daySpinner.setCurrentDigit(calendar.get(Calendar.DAY_OF_MONTH));

        // Calendar.MONTH is zero-based, so January sets index 0 and getMonthIndex returns the same
        // zero-based value.
        monthSpinner.setCurrentIndex(calendar.get(Calendar.MONTH));

        // The year limits come from the calendar's actual maximum and minimum year, and the
        // current year is set last.
        yearSpinner.setMaxDigit(calendar.getActualMaximum(Calendar.YEAR));
        yearSpinner.setMinDigit(calendar.getActualMinimum(Calendar.YEAR));
        yearSpinner.setCurrentDigit(calendar.get(Calendar.YEAR));
    }

    public int getDay() {
        return daySpinner.getCurrentDigit();
    }

    public int getMonthIndex() {
        return monthSpinner.getCurrentIndex();
    }

    public String getMonthText() {
        return monthSpinner.getCurrentText();
    }

    public int getYear() {
        return yearSpinner.getCurrentDigit();
    }
}
