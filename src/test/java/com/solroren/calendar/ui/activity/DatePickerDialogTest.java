/*
 * Opens DatePickerDialog through its action intent on a Gregorian 2024 date, then moves its wheels
 * or switches calendars. It presses OK and checks the result extras. setUp calls
 * host.Fresh.calendars before each test. The Hijri test checks the static
 * MonthView.selectedCalendarType, which the arrow changes. The month index on the wheel is
 * zero-based, while extra_request_month is one-based: the wheel's 8 (Ramadan) comes back as 9, and
 * February comes back as 2.
 */
package com.solroren.calendar.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.solroren.calendar.view.odometer.OdometerSpinner;
import com.solroren.calendar.view.odometer.TextMeterSpinner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.res2.ViewIdResources;

/**
 * The date picker opened on Friday 15 March 2024 (5 Ramadan 1445 in the tabular Hijri calendar).
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the application context is taken, so each test begins from the same calendar
        // state.
        host.Fresh.calendars();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens the picker on the Gregorian calendar at noon of the given 2024 day. */
    private static DatePickerDialog gregorianPickerOn(int month, int day) {
        // A value of 0 for extra_request_to_calendar opens the Gregorian side. The start time is
        // passed in milliseconds.
        Intent request = new Intent("com.solroren.calendar.action.DATE_PICKER")
                .putExtra("extra_request_to_calendar", 0)
                .putExtra("extra_request_time_now", new GregorianCalendar(2024, month, day, 12, 0).getTimeInMillis());
        return Robolectric.buildActivity(DatePickerDialog.class, request).setup().get();
    }

    /**
     * Returns the year, the zero-based month and the day of the month, the form the assertions
     * compare.
     */
    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    @Test
    public void thePickedDateComesBackInTheCalendarItWasPickedIn() {
        DatePickerDialog picker = gregorianPickerOn(Calendar.MARCH, 15);
        OdometerSpinner day = picker.findViewById(ViewIdResources.odometer_spinner_day);
        TextMeterSpinner month = picker.findViewById(ViewIdResources.odometer_spinner_month);
        OdometerSpinner year = picker.findViewById(ViewIdResources.odometer_spinner_year);
        // The month wheel is zero-based: March is 2.
        assertArrayEquals(new int[]{2024, 2, 15}, new int[]{year.getCurrentDigit(), month.getCurrentIndex(), day.getCurrentDigit()});

        // The arrow moves to the Hijri calendar at the same day.
        picker.findViewById(ViewIdResources.arrowLeft).performClick();
        assertEquals(1, ((ViewFlipper) picker.findViewById(ViewIdResources.datePickerFlipper)).getDisplayedChild());
        // Hijri month index 8 is the ninth month, Ramadan, so 15 March 2024 shows as day 5.
        assertArrayEquals(new int[]{1445, 8, 5}, new int[]{year.getCurrentDigit(), month.getCurrentIndex(), day.getCurrentDigit()});
        assertEquals("Ramadan", month.getCurrentText());
        assertEquals(1, MonthView.selectedCalendarType);

        picker.findViewById(ViewIdResources.dialogOK).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Type 1 is the Hijri calendar the picker was on at OK. The day of the month is 5, and
        // extra_request_month holds 9, one above the wheel's index 8.
        assertEquals(1, result.getIntExtra("extra_picked_date_type", -1));
        assertEquals(5, result.getIntExtra("extra_picked_month_date_index", -1));
        assertEquals(9, result.getIntExtra("extra_request_month", -1));
        assertEquals(1445, result.getIntExtra("extra_request_year", -1));
        // Friday is 6 when Saturday is 0; its week starts on Saturday 9 March, its month on 11 March.
        assertEquals(6, result.getIntExtra("extra_picked_date_index", -1));
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTimeInMillis(result.getLongExtra("extra_request_first_weekday", 0));
        assertArrayEquals(new int[]{2024, Calendar.MARCH, 9}, fields(gregorian));
        gregorian.setTimeInMillis(result.getLongExtra("extra_request_first_monthday", 0));
        // Day 5 of Ramadan falls on 15 March, so day 1 falls four days earlier, on 11 March.
        assertArrayEquals(new int[]{2024, Calendar.MARCH, 11}, fields(gregorian));
    }

    @Test
    public void rollingTheMonthToAShorterOneKeepsTheDayInsideIt() {
        DatePickerDialog picker = gregorianPickerOn(Calendar.MARCH, 31);
        OdometerSpinner day = picker.findViewById(ViewIdResources.odometer_spinner_day);
        TextMeterSpinner month = picker.findViewById(ViewIdResources.odometer_spinner_month);

        // A tap on the lower half of the month wheel rolls March back to February.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, month.getHeight(), 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, month.getHeight(), 0));
        assertEquals(Calendar.FEBRUARY, month.getCurrentIndex());
        // February 2024 has 29 days, so day 31 is clamped to 29.
        assertEquals(29, day.getCurrentDigit());

        picker.findViewById(ViewIdResources.dialogOK).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(29, result.getIntExtra("extra_picked_month_date_index", -1));
        // February comes back as 2, the one-based month.
        assertEquals(2, result.getIntExtra("extra_request_month", -1));
        // Thursday 29 February 2024 is 5 when Saturday is 0; its week starts on Saturday 24 February.
        assertEquals(5, result.getIntExtra("extra_picked_date_index", -1));
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTimeInMillis(result.getLongExtra("extra_request_first_weekday", 0));
        assertArrayEquals(new int[]{2024, Calendar.FEBRUARY, 24}, fields(gregorian));
    }
}
