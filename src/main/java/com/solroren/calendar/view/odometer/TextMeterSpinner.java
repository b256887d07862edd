package com.solroren.calendar.view.odometer;

import android.content.Context;
import android.util.AttributeSet;

import app.calendar.CalendarFactory;
import app.calendar.DateFormatter;

/**
 * A wheel of month names: the number is the 0-based month index of the chosen calendar type
 * (CalendarFactory codes; Gregorian unless set).
 */
public class TextMeterSpinner extends OdometerSpinner {

    private String[] texts;

    public TextMeterSpinner(Context context) {
        this(context, null);
    }

    public TextMeterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpinnerSize(12);
    }

    public void setCalendarType(int calendarType) {
        texts = new DateFormatter(getContext(), CalendarFactory.createCalendar(calendarType, getContext())).getMonthNames(DateFormatter.DateStyle.LONG);
        showDigit();
    }

    public void setSpinnerSize(int size) {
        setMinDigit(0);
        setMaxDigit(size - 1);
    }

    public void setCurrentIndex(int index) {
        setCurrentDigit(index);
    }

    public int getCurrentIndex() {
        return getCurrentDigit();
    }

    public String getCurrentText() {
        return textOf(getCurrentDigit());
    }

    @Override
    protected String textOf(int index) {
        if (texts == null) texts = DateFormatter.getGregorianMonthNames(getContext(), DateFormatter.DateStyle.LONG);
        return texts[index];
    }
}
