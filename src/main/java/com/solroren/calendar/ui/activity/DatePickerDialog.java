/*
 * Lets the user pick a day, month and year on three spinners in one of three calendar systems
 * (types 0 to 2, made by CalendarFactory) and returns the choice in the result intent. The
 * calendar field holds the current instant, and spinner listeners write the spinner values into
 * it. On each switch of system, the spinner values are copied into it; refreshCalendar then
 * rebuilds it in the new system from that instant and resets the spinner ranges and values. The
 * chosen type is shared with MonthView through its static selectedCalendarType. OK returns the
 * picked date along with derived first-weekday and first-of-month instants; back returns a cancel
 * result.
 */
package com.solroren.calendar.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.calendar.view.SafeViewFlipper;
import com.solroren.calendar.view.odometer.OdometerSpinner;
import com.solroren.calendar.view.odometer.TextMeterSpinner;

import app.calendar.CalendarFactory;

import app.res2.AnimResources;
import app.res2.ColorResources;
import app.res2.LayoutResources;
import app.res2.ViewIdResources;

import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import java.util.Calendar;
import java.util.Date;

import com.solroren.utils.CompatHelper;
import com.solroren.utils.LanguageUtils;

/**
 * Date picker supporting several calendar systems. The picked date is
 * returned to the caller in the result intent.
 */
public class DatePickerDialog extends Activity implements View.OnClickListener {

    /**
     * Index of both the calendar system and the flipper child shown; it is -1 until updateArrows
     * resolves it from MonthView.
     */
    private int calendarType = -1;
    private Calendar calendar;
    private OdometerSpinner yearSpinner;
    private TextMeterSpinner monthSpinner;
    private OdometerSpinner daySpinner;
    private SafeViewFlipper viewFlipper;
    private Button okButton;
    private Button goToTodayButton;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private String pattern;
    private boolean showToday;
    private boolean noDay;
    /**
     * Start instant given by the caller; 0 means none was given, and the current time is used
     * instead. It is not saved across recreation because the saved calendar instant takes its
     * place.
     */
    private long timeNow;

    /**
     * With an existing calendar the instant is kept and only the system changes, so switching
     * types shows the same day in the new system; without one, it starts from timeNow or the
     * current time.
     */
    private void refreshCalendar() {
	if (calendar != null) {
	    long millis = calendar.getTimeInMillis();
	    calendar = CalendarFactory.createCalendar(calendarType, this);
	    calendar.setTimeInMillis(millis);
	} else {
	    calendar = CalendarFactory.createCalendar(calendarType, this);
	    if (timeNow != 0){
		calendar.setTimeInMillis(timeNow);
	    }else{
		calendar.setTimeInMillis(new Date().getTime());	    
	    }
	}
	// The month spinner always has 12 entries; the year range comes from the calendar's actual
	// limits, and the day range from the current month's length, e.g. 1 to 30 for a 30-day month.
	monthSpinner.setCalendarType(calendarType);
	monthSpinner.setSpinnerSize(12);
	yearSpinner.setMaxDigit(calendar.getActualMaximum(Calendar.YEAR));
	yearSpinner.setMinDigit(calendar.getActualMinimum(Calendar.YEAR));
	daySpinner.setMaxDigit(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	daySpinner.setMinDigit(1);
	setSpinnerValues(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    private void setupFlipper() {
	viewFlipper.setDisplayedChild(calendarType);
	viewFlipper.setOnTouchListener(new View.OnTouchListener() {
	    private float downX;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		    // Remembers where the finger went down; the swipe direction is judged from the
		    // difference on release.
		    downX = (int) event.getX();
		    break;
		}
		case MotionEvent.ACTION_UP: {
		    float currentX = event.getX();
		    // A release more than 10 pixels right of the press moves to the next type, like the
		    // left arrow; more than 10 pixels left moves back, like the right arrow. Types stay
		    // within 0 to 2, so a swipe past either end only resyncs.
		    if (downX - currentX < -10) {
			if (calendarType < 2) {
			    calendarType++;

			    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				    AnimResources.push_right_in));
			    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				    AnimResources.push_right_out));
			    viewFlipper.setDisplayedChild(calendarType);
			}
		    } else if (downX - currentX > 10) {
			if (calendarType > 0) {
			    calendarType--;

			    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				    AnimResources.push_left_in));
			    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				    AnimResources.push_left_out));
			    viewFlipper.setDisplayedChild(calendarType);
			}
		    }
		    // The spinner values go into the calendar, which is still in the previous system,
		    // before refreshCalendar re-creates it from that instant, so the instant carried into
		    // the new system is the one shown on the spinners.
		    calendar.set(Calendar.DAY_OF_MONTH, daySpinner.getCurrentDigit());
		    calendar.set(Calendar.MONTH, monthSpinner.getCurrentIndex());
		    calendar.set(Calendar.YEAR, yearSpinner.getCurrentDigit());

		    // updateArrows also stores the new type in MonthView.selectedCalendarType.
		    updateArrows();
		    refreshCalendar();
		    break;
		}
		}
		return true;
	    }
	});
	// The left arrow steps to the next type and the right arrow to the previous one, each with the
	// same resync as a swipe.
	leftArrow.setOnClickListener((View.OnClickListener) v -> {
	    if (calendarType < 2) {
		calendarType++;

		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimResources.push_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimResources.push_right_out));
		viewFlipper.setDisplayedChild(calendarType);
		calendar.set(Calendar.DAY_OF_MONTH, daySpinner.getCurrentDigit());
		calendar.set(Calendar.MONTH, monthSpinner.getCurrentIndex());
		calendar.set(Calendar.YEAR, yearSpinner.getCurrentDigit());

		updateArrows();
		refreshCalendar();
	    }
	});

	rightArrow.setOnClickListener((View.OnClickListener) v -> {
	    if (calendarType > 0) {
		calendarType--;

		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimResources.push_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimResources.push_left_out));
		viewFlipper.setDisplayedChild(calendarType);
		calendar.set(Calendar.DAY_OF_MONTH, daySpinner.getCurrentDigit());
		calendar.set(Calendar.MONTH, monthSpinner.getCurrentIndex());
		calendar.set(Calendar.YEAR, yearSpinner.getCurrentDigit());

		updateArrows();
		refreshCalendar();
	    }
	});
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
	super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    /**
     * Builds two calendars in the current system from the spinner values. One is moved back to the
     * start of its week and the other to the first day of the month. Both instants go into the
     * result along with the picked day, the week-day index, the type, the 1-based month and the
     * year.
     */
    private void returnPickedDate() {
	Calendar requestCalendar = CalendarFactory.createCalendar(calendarType, getApplicationContext());
	Calendar defaultRequestCalendar = CalendarFactory.createCalendar(calendarType, getApplicationContext());
	int pickedMonthDay = daySpinner.getCurrentDigit();
	int pickedMonth = monthSpinner.getCurrentIndex();
	int pickedYear = yearSpinner.getCurrentDigit();

	requestCalendar.set(Calendar.DAY_OF_MONTH, pickedMonthDay);
	requestCalendar.set(Calendar.MONTH, pickedMonth);
	requestCalendar.set(Calendar.YEAR, pickedYear);
	defaultRequestCalendar.set(Calendar.DAY_OF_MONTH, pickedMonthDay);
	defaultRequestCalendar.set(Calendar.MONTH, pickedMonth);
	defaultRequestCalendar.set(Calendar.YEAR, pickedYear);

	Intent intent = new Intent();
	intent.putExtra("extra_picked_month_date_index", pickedMonthDay);

	// The weekday is read from a type-0 calendar holding the same instant.
	Calendar calGregorian = CalendarFactory.createCalendar(0, getApplicationContext());
	calGregorian.setTimeInMillis(requestCalendar.getTimeInMillis());

	// shift the java week day so that Saturday becomes the first day
	int tmpWeekIndex = calGregorian.get(Calendar.DAY_OF_WEEK) + 1;

	// Shifts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) so that Saturday gets index 0: Saturday
	// 7 becomes 8, wraps to 1, then 0; Sunday 1 becomes 2, then 1; Friday 6 becomes 7, then 6.
	if (tmpWeekIndex > Calendar.SATURDAY) {
	    tmpWeekIndex -= Calendar.SATURDAY;
	}
	// -1 to translate week day to index
	int pickedWeekDay = tmpWeekIndex - 1;

	intent.putExtra("extra_picked_date_type", calendarType);

	// An index outside 0 to 6 is only logged; the value is still returned.
	if (pickedWeekDay < 0 || pickedWeekDay >= 7) {
	    LogFileManager.logError("DatePickerDialog: onPickingDate(), weekDayIndex: " + pickedWeekDay);
	}
	intent.putExtra("extra_picked_date_index", pickedWeekDay);
	// Example: a picked Tuesday has index 3, so the first calendar goes back 3 days to the
	// Saturday before; a picked day 15 moves the second calendar back 14 days to day 1.
	requestCalendar.add(Calendar.DAY_OF_MONTH, -pickedWeekDay);
	defaultRequestCalendar.add(Calendar.DAY_OF_MONTH, -pickedMonthDay + 1);

	intent.putExtra("extra_request_first_weekday", requestCalendar.getTimeInMillis());
	intent.putExtra("extra_request_first_monthday", defaultRequestCalendar.getTimeInMillis());
	intent.putExtra("extra_request_month", pickedMonth + 1);
	intent.putExtra("extra_request_year", pickedYear);
	setResult(RESULT_OK, intent);
	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// requestWindowFeature has to run before setContentView adds the content.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(LayoutResources.calendar_all_date_picker);

	yearSpinner = (OdometerSpinner) findViewById(ViewIdResources.odometer_spinner_year);
	monthSpinner = (TextMeterSpinner) findViewById(ViewIdResources.odometer_spinner_month);
	daySpinner = (OdometerSpinner) findViewById(ViewIdResources.odometer_spinner_day);
	okButton = (Button) findViewById(ViewIdResources.dialogOK);
	goToTodayButton = (Button) findViewById(ViewIdResources.goToToday);
	leftArrow = (ImageView) findViewById(ViewIdResources.arrowLeft);
	rightArrow = (ImageView) findViewById(ViewIdResources.arrowRight);

	// On a fresh start the options come from the intent extras, with calendarType -1 when none is
	// given. On recreation, the saved type and instant rebuild the calendar, so refreshCalendar
	// keeps that instant.
	if (savedInstanceState == null) {
	    Intent intent = getIntent();
	    calendarType = intent.getIntExtra("extra_request_to_calendar", -1);
	    pattern = intent.getStringExtra("extra_request_pattern");
	    noDay = intent.getBooleanExtra("extra_request_no_day", false);
	    showToday = intent.getBooleanExtra("extra_request_show_today", false);
	    timeNow = intent.getLongExtra("extra_request_time_now", 0);
	} else {
	    calendarType = savedInstanceState.getInt("calendar");
	    calendar = CalendarFactory.createCalendar(calendarType, getApplicationContext());
	    calendar.setTimeInMillis(savedInstanceState.getLong("time"));
	    pattern = savedInstanceState.getString("pattern");
	    noDay = savedInstanceState.getBoolean("no_day");
	    showToday = savedInstanceState.getBoolean("show_today");
	}
	
	if (this.noDay){
	    LinearLayout layout = (LinearLayout) findViewById(ViewIdResources.day_group);
	    layout.setVisibility(View.GONE);
	}
	if (this.showToday){
	    goToTodayButton.setVisibility(View.VISIBLE);
	} else {
	    goToTodayButton.setVisibility(View.GONE);
	}

	// updateArrows runs first because it replaces a calendarType of -1 with MonthView's shared
	// type, which refreshCalendar needs to create the calendar.
	updateArrows();
	refreshCalendar();
	// The flipper is looked up here because setupFlipper dereferences it.
	viewFlipper = (SafeViewFlipper) findViewById(ViewIdResources.datePickerFlipper);
	setupFlipper();

	okButton.setOnClickListener(this);
	goToTodayButton.setOnClickListener(this);

	// Recolors the OK text while it is pressed and restores it on release; returning false lets
	// the button still handle the touch, so onClick is reached.
	okButton.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		    okButton.setTextColor(CompatHelper.getResColor(getApplicationContext(), android.R.color.white));
		    break;
		}
		case MotionEvent.ACTION_UP: {
		    okButton.setTextColor(CompatHelper.getResColor(getApplicationContext(), ColorResources.gotoHdr));
		    break;
		}
		case MotionEvent.ACTION_MOVE:
		    okButton.setTextColor(CompatHelper.getResColor(getApplicationContext(), android.R.color.white));
		    break;
		}
		return false;
	    }
	});

	setupDigitListeners();

	super.onCreate(savedInstanceState);
    }

    private void setupDigitListeners() {
	// Day changes only copy the spinners into calendar; year and month changes also recheck the
	// month length.
	daySpinner.setOnDigitChangeListener((spinner, currentDigit) -> {
	    calendar.set(Calendar.DAY_OF_MONTH, daySpinner.getCurrentDigit());
	    calendar.set(Calendar.MONTH, monthSpinner.getCurrentIndex());
	    calendar.set(Calendar.YEAR, yearSpinner.getCurrentDigit());
	});

	yearSpinner.setOnDigitChangeListener((spinner, currentDigit) -> {
	    syncMonthAndDayMaximum();
	});

	monthSpinner.setOnDigitChangeListener((spinner, currentDigit) -> {
	    syncMonthAndDayMaximum();
	});
    }

    /**
     * Sets the day to 1 before applying the new month and year, so the length measured is that
     * month's own and not one shifted by an old day that overflows it. The day spinner's maximum
     * is then updated and the day clamped; for example, day 31 becomes 30 when moving to a 30-day
     * month.
     */
    private void syncMonthAndDayMaximum() {
	int day = daySpinner.getCurrentDigit();
	calendar.set(Calendar.DAY_OF_MONTH, 1);
	calendar.set(Calendar.MONTH, monthSpinner.getCurrentIndex());
	calendar.set(Calendar.YEAR, yearSpinner.getCurrentDigit());
	int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	daySpinner.setMaxDigit(maxDay);
	if (day > maxDay) {
	    day = maxDay;
	    daySpinner.setCurrentDigit(day);
	}
	calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    private void setSpinnerValues(int pickedDay, int pickedMonth, int pickedYear) {
	daySpinner.setCurrentDigit(pickedDay);
	monthSpinner.setCurrentIndex(pickedMonth);
	yearSpinner.setCurrentDigit(pickedYear);
    }

    /**
     * Publishes a known type to MonthView, or adopts MonthView's type when none is set. It then
     * shows only the arrows that lead to an existing type: no left arrow at type 2 and no right
     * arrow at type 0.
     */
    private void updateArrows() {
	if (calendarType != -1) {
	    MonthView.selectedCalendarType = calendarType;
	} else{
	    calendarType = MonthView.selectedCalendarType;
	}
	
	if (calendarType == 2) {
	    leftArrow.setVisibility(View.GONE);
	    rightArrow.setVisibility(View.VISIBLE);
	} else if (calendarType == 0) {
	    leftArrow.setVisibility(View.VISIBLE);
	    rightArrow.setVisibility(View.GONE);
	} else {
	    leftArrow.setVisibility(View.VISIBLE);
	    rightArrow.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void onBackPressed() {
	// Backing out reports RESULT_CANCELED with no date.
	setResult(RESULT_CANCELED);
	super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
	int viewId = view.getId();

	if (viewId == ViewIdResources.dialogOK) {
	    returnPickedDate();
	}
	if (viewId == ViewIdResources.goToToday) {
	    // Today keeps the current system: the instant is set, and refreshCalendar, finding
	    // calendar non-null, keeps it and reloads the spinners.
	    calendar.setTimeInMillis(CalendarHelper.getCurrentMillis());
	    refreshCalendar();
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// The calendar instant is saved instead of timeNow, so onCreate can rebuild the calendar
	// directly.
	outState.putLong("time", calendar.getTimeInMillis());
	outState.putInt("calendar", calendarType);
	outState.putString("pattern", pattern);
	outState.putBoolean("no_day", this.noDay);
	outState.putBoolean("show_today", this.showToday);
	super.onSaveInstanceState(outState);
    }
}
