/*
 * Builds an Android month view that shows one primary calendar with up to two other calendar
 * systems kept at the same instant, each cell listing that day's date in every calendar. The
 * constructor sets up the calendars and the day template, restores the month saved in the static
 * time field and moves the primary calendar to day 1. nextMonth, previousMonth, goToDate and
 * currentMonth move the primary calendar, save its instant in that static field and recompute the
 * first-row offset. applyView must then be called to inflate fresh layouts and build the month
 * header, weekday names and the 6×7 grid. Views from getView and getHeadrs are null until
 * applyView runs.
 */
package com.solroren.calendar.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.calendar.consts.DateFormatter;
import com.solroren.calendar.consts.UICalendar;
import com.solroren.calendar.gre.GCalendar;
import com.solroren.calendar.hijri.HijriCalendar;
import com.solroren.calendar.hijri.umalqura.UmAlQuraHijriCalendar;
import com.solroren.calendar.persian.PersianCalendar;
import com.solroren.calendar.ui.activity.MonthView;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.CompatHelper;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;

public class MonthAdapter {
	private final Context m_Context;// View context
	/**
	 * Index 0 is the primary calendar. refreshOtherCalendars gives the other slots the same
	 * instant, so each slot's DATE is the matching day in its own system.
	 */
	private final Calendar[] m_Calendars; // Primary and other calendars
	private final int m_nResourceId; // Resource id to be used in creating view
	private final int m_nHeaderId;
	/**
	 * Copied for every grid cell in createMonthView, so per-cell changes (dimmed, today, colours)
	 * never reach this template.
	 */
	private final DayData m_DayData; // Day template
	/**
	 * A Calendar.DAY_OF_WEEK value from 1 to 7 for the leftmost column; calcShift and
	 * createDaysView both count from it.
	 */
	private final int m_nFirstDayOfWeekInView;
	private final int m_nScreenWidth;
	/**
	 * Number of grid cells before day 1 of the month in the first row, from 0 to 6.
	 */
	private int m_nShift;
	/**
	 * Static, so every instance shares it and a new adapter opens on the last shown month; -1
	 * means no month has been stored.
	 */
	private static long ms_lTimeMillis = -1;

	private View m_View;
	private View m_MonthHdr;
	private LinearLayout m_CellsViewLayout;

	private static Bitmap TODAY_BITMAP;
	/**
	 * Decoded on the first construction only and reused by later instances.
	 */
	private static Bitmap DIMMED_BITMAP;

	private Calendar m_calToday;
	/**
	 * Month field of the shown primary month; grid cells whose month differs are dimmed.
	 */
	private int m_nCurrentMonthZB;// Current active month. Zero Based
	/**
	 * Ids of the seven weekday-name TextViews in the header, in column order.
	 */
	private static final int[] m_nnDaysIds = new int[] { R.id.day1, R.id.day2,
			R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7 };

	LinearLayout week_names_view;

	/**
	 * fd is the DAY_OF_WEEK of the first column; resourceId and hdrId are the grid and header
	 * layouts that applyView inflates.
	 */
	public MonthAdapter(Context context, int fd, int resourceId, int hdrId) {

		if (LanguageUtils.isContextLangNeedFix(context)) {
			// The fixed context is only reported, the adapter keeps the given one
			Context fixedContext = LanguageUtils.setContextLocaleIfNeeded(context);
			Logger.w("MonthAdapter: MonthAdapter(), "
					+ String.format("getContext() wrong context language: %s, fixed: %s",
					LanguageUtils.getLocaleOfContext(context), LanguageUtils.getLocaleOfContext(fixedContext)));
		}

		m_Context = context;
		m_Calendars = UICalendar.createCalendars(context);
		m_nResourceId = resourceId;
		m_nHeaderId = hdrId;
		m_DayData = new DayData(context, m_Calendars.length);
		m_DayData.setPrimaryType(MonthView.g_nPrimaryCalType);
		m_DayData.setOtherTypes(UICalendar.getOtherCalendarTypes(context));

		m_DayData.setTextColors(Color.BLACK, Color.BLACK,
				Color.BLACK);
		m_DayData.setBackColor(
				CompatHelper.getResColor(context, R.color.cellColorGreg),
				CompatHelper.getResColor(context, R.color.cellColorHijri),
				CompatHelper.getResColor(context, R.color.cellColorPersian)

		);
		
		// Decode once per process; the null check leaves later adapters with the same bitmap.
		if (DIMMED_BITMAP == null) {
			DIMMED_BITMAP = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.calendar_dimmed);
		}
		
		m_DayData.setDimmedBitmap(DIMMED_BITMAP);

		m_nFirstDayOfWeekInView = fd;
		// Read once here; createDaysView divides this width among the seven weekday labels.
		m_nScreenWidth = getscreenWidth();

		if (m_calToday == null) {
			m_calToday = UICalendar.createCalendars(context)[0];
		}

		// Restore the shared month when one is stored, else record this calendar's instant as the
		// shared time.
		if (ms_lTimeMillis != -1) {
			m_Calendars[0].setTimeInMillis(ms_lTimeMillis);
			refreshOtherCalendars(m_Calendars);
		} else {
			ms_lTimeMillis = m_Calendars[0].getTimeInMillis();
		}

		// Moving to day 1 lets calcShift measure the weekday of the month's first day; calcShift
		// has to run after this.
		m_Calendars[0].set(Calendar.DATE, 1);
		m_nCurrentMonthZB = m_Calendars[0].get(Calendar.MONTH);
		refreshOtherCalendars(m_Calendars);
		m_nShift = calcShift();
	}

	/**
	 * Both layouts are inflated with no parent. The header is then replaced by its inner monthHdr
	 * view and given LinearLayout params for the container that receives it.
	 */
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(m_nResourceId, null);
		m_CellsViewLayout = (LinearLayout) m_View.findViewById(R.id.allDays);

		week_names_view = (LinearLayout) m_View
				.findViewById(R.id.week_names);

		LayoutInflater inflaterHdr = (LayoutInflater) m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_MonthHdr = inflaterHdr.inflate(m_nHeaderId, null);
		m_MonthHdr = m_MonthHdr.findViewById(R.id.monthHdr);
		m_MonthHdr.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns null until applyView has run.
	 */
	public View getHeadrs() {
		return m_MonthHdr;
	}
	
	/**
	 * Adding a month from day 1 always lands on day 1 (Jan 1 becomes Feb 1); setting DATE again
	 * keeps that rule. calcShift reads only a copy of the primary slot, so it can run before the
	 * other calendars are refreshed.
	 */
	public void nextMonth() 
	{
		m_Calendars[0].add(Calendar.MONTH, 1);
		m_Calendars[0].set(Calendar.DATE, 1);
		m_nCurrentMonthZB = m_Calendars[0].get(Calendar.MONTH);
		ms_lTimeMillis = m_Calendars[0].getTimeInMillis();
		m_nShift = calcShift();
		refreshOtherCalendars(m_Calendars);

		Logger.d("MonthAdapter: nextMonth(), "
				+ "navigate to next month");
		Logger.d("MonthAdapter: nextMonth(), "
				+ "current month: "
				+ m_Calendars[0].get(Calendar.MONTH));
	}

	/**
	 * Same steps as nextMonth, going one month back.
	 */
	public void previousMonth() {
		m_Calendars[0].add(Calendar.MONTH, -1);
		m_Calendars[0].set(Calendar.DATE, 1);
		m_nCurrentMonthZB = m_Calendars[0].get(Calendar.MONTH);
		ms_lTimeMillis = m_Calendars[0].getTimeInMillis();
		m_nShift = calcShift();

		refreshOtherCalendars(m_Calendars);// updates other calendars

		Logger.d("MonthAdapter: previousMonth(), "
				+ "navigate to previous month");

		Logger.d("MonthAdapter: previousMonth(), "
				+ "current month: "
				+ m_Calendars[0].get(Calendar.MONTH));
	}

	/**
	 * The chosen calendar type is set to the given date in its own system. It is then moved to its
	 * own day 1 and the primary calendar takes that instant before moving to its own day 1. For
	 * example, with Hijri as secondary, the 15th of a Hijri month becomes that month's 1st, and
	 * the primary view opens on the month that contains that instant.
	 */
	public void goToDate(int year, int month, int day, int sourceCalType) {
		/* @param month is 1-based, i.e. January is 1, December is 12 */

		Calendar sourceCal = UICalendar.getCalendar(sourceCalType, m_Context);

		// GCalendar takes Calendar.set with a zero-based month; the other types use their own
		// setDate. A type matching none of these keeps the time createCalendar gave it.
		if (sourceCal instanceof GCalendar)
			sourceCal.set(year, month-1, day);
		else if (sourceCal instanceof HijriCalendar) {
			((HijriCalendar)sourceCal).setDate(year, month-1, day);
		}

		else if (sourceCal instanceof PersianCalendar) {
			((PersianCalendar) sourceCal).setDate(year, month - 1, day);
		}

		else if (sourceCal instanceof UmAlQuraHijriCalendar) {
			((UmAlQuraHijriCalendar) sourceCal).setDate(year, month - 1, day);
		}

		// Slot of the tertiary calendar: 1 when no secondary calendar is active, otherwise 2.
		int idx = -1;

		if (MonthView.g_nSecondaryActiveCalType == -1)
			idx = 1;
		else
			idx = 2;

		// Primary source: its day 1 is taken directly and the others follow it.
		if (sourceCalType == MonthView.g_nPrimaryCalType) {
			m_Calendars[0] = sourceCal;

			m_Calendars[0].set(Calendar.DATE, 1);
			refreshOtherCalendars(m_Calendars);
		} 
		else if (sourceCalType == MonthView.g_nSecondaryActiveCalType) {
			// The secondary calendar always sits in slot 1.
			m_Calendars[1 ] = sourceCal;

			m_Calendars[1].set(Calendar.DATE, 1);

			m_Calendars[0].setTimeInMillis(m_Calendars[1].getTimeInMillis());
			if (MonthView.g_nTertiaryActiveCalType != -1)
				m_Calendars[2].setTimeInMillis(m_Calendars[1].getTimeInMillis());
		}
		else if (sourceCalType == MonthView.g_nTertiaryActiveCalType) {
			// The tertiary source goes to slot idx and is snapped to its own day 1 before the
			// primary copies its instant.
			m_Calendars[idx] = sourceCal;

			m_Calendars[idx].set(Calendar.DATE, 1);

			m_Calendars[0].setTimeInMillis(m_Calendars[idx].getTimeInMillis());
			if (MonthView.g_nSecondaryActiveCalType != -1)
				m_Calendars[1].setTimeInMillis(m_Calendars[2].getTimeInMillis());
		}

		// Every branch ends here, so the primary calendar always finishes on its own day 1 with
		// all slots at that instant.
		m_Calendars[0].set(Calendar.DATE, 1);
		refreshOtherCalendars(m_Calendars);
		m_nCurrentMonthZB = m_Calendars[0].get(Calendar.MONTH);
		ms_lTimeMillis = m_Calendars[0].getTimeInMillis();
		m_nShift = calcShift();

		Logger.d("MonthAdapter: goToDate(), "
				+ "current month: "
				+ m_Calendars[0].get(Calendar.MONTH));
	}

	/**
	 * m_calToday is a primary-type calendar, so its fields go in with the primary type; MONTH is
	 * zero-based and goToDate expects 1-based, hence +1.
	 */
	public void currentMonth() {
		goToDate(m_calToday.get(Calendar.YEAR),
				m_calToday.get(Calendar.MONTH) + 1,
				m_calToday.get(Calendar.DAY_OF_MONTH),
				MonthView.g_nPrimaryCalType);
	}

	/**
	 * Copies slot 0's instant into every later slot; slot 0 itself is not changed.
	 */
	private void refreshOtherCalendars(Calendar[] calendars) {
		for (int i = 1; i < calendars.length; ++i) {
			calendars[i].setTimeInMillis(calendars[0].getTimeInMillis());
		}
	}

	/**
	 * Re-inflates on every call, so views fetched before earlier navigation are not updated; fetch
	 * them again afterwards.
	 */
	public void applyView() {
		inflateLayout();
		createView();
	}

	/**
	 * Example: the month starts on Wednesday (4) and the week starts on Saturday (7). That gives
	 * 4-7=-3, +8=5, which stays at 5, then -1=4, so Sat, Sun, Mon and Tue come before the 1st.
	 */
	private int calcShift() {
		Logger.d("MonthAdapter: calcShift(), "
				+ "calculate shift value");
		Calendar currentCal = getCalendarsInstance()[0];

		int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);

		// we don't work on (1..7) range but of (0..6) range
		int shift = dayOfWeek - m_nFirstDayOfWeekInView;

		// bring the difference into the (1..7) range
		shift = shift + Calendar.SATURDAY + 1;
		if (shift > Calendar.SATURDAY) { // 7
			shift = shift
					- Calendar.SATURDAY;
		}

		shift--; // Base Zero

		Logger.d("MonthAdapter: calcShift(), "
				+ "shift value: " + shift + " OF Month "
				+ currentCal.get(Calendar.MONTH));
		return shift;
	}

	/**
	 * Depends on inflateLayout having run; the new grid replaces whatever allDays held before.
	 */
	private void createView() {
		Logger.d("MonthAdapter: createView(), "
				+ "creating views");
		createDaysView();
		createMonthHdrs();
		m_CellsViewLayout.removeAllViews();
		m_CellsViewLayout.addView(createMonthView());
	}

	@SuppressWarnings("deprecation")
	private int getscreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}
	/**
	 * Types 0, 1 and 2 each pick a pair of drawables; any other value leaves both images
	 * unchanged.
	 */
	private void setMonthHeaderBackground(int calType, ImageView nextImg, ImageView preImg)
	{
		switch (calType)
		{
			case 0: // Gregorian
				nextImg.setBackgroundResource(R.drawable.calendar_top_next);
				preImg.setBackgroundResource(R.drawable.calendar_top_cfixed);
				break;

			case 1: // Hijri
				nextImg.setBackgroundResource(R.drawable.calendar_left_next);
				preImg.setBackgroundResource(R.drawable.calendar_left_cfixed);
				break;

			case 2: // Persian
				nextImg.setBackgroundResource(R.drawable.calendar_right_next);
				preImg.setBackgroundResource(R.drawable.calendar_right_cfixed);
				break;
		}
	}

	/**
	 * Hides the mid and bottom rows and puts the primary month and year in the top centre. In
	 * portrait only, it then fills the mid row for the secondary calendar and the bottom row for
	 * the tertiary one, so landscape shows just the top line.
	 */
	public void createMonthHdrs() {
		TextView midLeftTxt = null, midRightTxt = null;
		TextView bottomLeftTxt = null, bottomRightTxt = null;
		TextView topCenterTxt = null;

		View mid = m_MonthHdr.findViewById(R.id.mid);
		View bottom = m_MonthHdr.findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		mid.setVisibility(View.GONE);
		// ---------- Top center Textview ---------------------
		topCenterTxt = (TextView) m_MonthHdr.findViewById(R.id.topCenterTxt);

		// For the primary type getMonths returns a one-element array holding the month name and
		// year.
		String[] dates = getMonths(MonthView.g_nPrimaryCalType);
		topCenterTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates[0]));
		topCenterTxt.setVisibility(View.VISIBLE);
		// ---------- Top center Textview END ---------------------
		
		
		FrameLayout.LayoutParams topCenterParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		topCenterParams.gravity = Gravity.CENTER;
		topCenterTxt.setLayoutParams(topCenterParams);


		int[] restOfCalTypes = UICalendar.getOtherCalendarTypes(m_Context);


		if (this.m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Each other type fills the row of the slot it matches; a type matching neither active
			// slot gets no row.
			for (int type : restOfCalTypes) {

				if (type == MonthView.g_nSecondaryActiveCalType)
				{
					mid.setVisibility(View.VISIBLE);
					setMonthHeaderBackground(MonthView.g_nSecondaryActiveCalType,
							(ImageView) mid.findViewById(R.id.midRightImg),
							(ImageView)mid.findViewById(R.id.midLeftImg));

					midLeftTxt = (TextView)m_MonthHdr.findViewById(R.id.midLeftTxt);
					midRightTxt = (TextView)m_MonthHdr.findViewById(R.id.midRightTxt);

					String[] dates_second = getMonths(MonthView.g_nSecondaryActiveCalType);

					midLeftTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_second[0]));
					midLeftTxt.setVisibility(View.VISIBLE);
					midRightTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_second[1]));
					midRightTxt.setVisibility(View.VISIBLE);

					// The variable is reused to hold the mid row's centre TextView.
					topCenterTxt = (TextView)m_MonthHdr.findViewById(R.id.midCenterTxt);

					// getMonths puts " " (length 1) here when the calendar spans only two months;
					// anything longer names a middle month, which gets shown.
					if (dates_second[2].length() > 1)
					{
						topCenterTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_second[2]));
						mid.findViewById(R.id.midCenterLyt).setVisibility(View.VISIBLE);

						topCenterTxt.setVisibility(View.VISIBLE);
						mid.findViewById(R.id.midCenterImg).setVisibility(View.VISIBLE);

					}
					else
					{
						mid.findViewById(R.id.midCenterLyt).setVisibility(View.GONE);
					}
				}
				else if (type == MonthView.g_nTertiaryActiveCalType)
				{
					bottom.setVisibility(View.VISIBLE);
					setMonthHeaderBackground(MonthView.g_nTertiaryActiveCalType,
							(ImageView) bottom.findViewById(R.id.bottomRightImg),
							(ImageView) bottom.findViewById(R.id.bottomLeftImg));

					bottomLeftTxt = (TextView)m_MonthHdr.findViewById(R.id.bottomLeftTxt);
					bottomRightTxt = (TextView)m_MonthHdr.findViewById(R.id.bottomRightTxt);

					String[] dates_third = getMonths(MonthView.g_nTertiaryActiveCalType);

					bottomLeftTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_third[0]));
					bottomLeftTxt.setVisibility(View.VISIBLE);
					bottomRightTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_third[1]));
					bottomRightTxt.setVisibility(View.VISIBLE);

					topCenterTxt = (TextView)m_MonthHdr.findViewById(R.id.bottomCenterTxt);

					// Same two-or-three-month rule as in the mid row.
					if (dates_third[2].length() > 1)
					{
						topCenterTxt.setText(LanguageUtils.fixNumbersToArOrHindi(m_Context, dates_third[2]));
						bottom.findViewById(R.id.bottomCenterLyt).setVisibility(View.VISIBLE);

						topCenterTxt.setVisibility(View.VISIBLE);
						bottom.findViewById(R.id.bottomCenterImg).setVisibility(View.VISIBLE);

					}
					else
					{
						bottom.findViewById(R.id.bottomCenterLyt).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Labels the header columns starting at the first-day setting and wrapping past 7. With
	 * Saturday (7) first, the columns read 7, 1, 2 through 6. Names come from a DateFormatter on a
	 * copy of the primary calendar.
	 */
	private void createDaysView() {
		TextView[] views = new TextView[7];// Each day will have its own views

		Calendar cal = getCalendarsInstance()[0];
		DateFormatter df = new DateFormatter(m_Context, cal);

		int width = m_nScreenWidth / 7;

		int i = 0;
		int index = 0;
		for (i = 0; i <= 6; i++) {
			index = m_nFirstDayOfWeekInView + i;
			if (index > 7)
				index = index - 7;

			views[i] = (TextView) m_MonthHdr.findViewById(m_nnDaysIds[i]);
			views[i].setText(df.getDayOfWeekShortName(index));// Primary
																// calendar
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width+2, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			views[i].setLayoutParams(params);
		}
	}

	/**
	 * Builds 6 rows of 7 cells, starting m_nShift days before day 1. Each cell copies a template,
	 * dims days outside the month, marks today, reads every calendar's DATE and then moves all of
	 * them one day on. When another calendar reaches its day 1, its colour switches to the Next
	 * shade and that cell becomes the template, so later cells keep the new colour.
	 */
	private LinearLayout createMonthView() {

		Calendar[] calendars = getShiftedCalendars(); // index 0 is the primary
														// calendar but it is
														// shifted to start cell
														// from 1st
		final int[] otherCalTypes = UICalendar.getOtherCalendarTypes(m_Context);
		final int[] texts = new int[calendars.length];
		int i = 0, j = 0;

		final LinearLayout parentLayout = new LinearLayout(m_Context);
		LinearLayout rowLayout;
		LinearLayout.LayoutParams layoutParams;
		DayData dayData = null; // Day template carrying the colors after a month start in another calendar
		DayData currDayData;

		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		parentLayout.setOrientation(LinearLayout.VERTICAL);

		boolean firstDay = false;
		boolean today = false;

		// Running cell colours, changed when another calendar starts a new month inside the grid.
		int g_cell_color = CompatHelper.getResColor(m_Context, R.color.cellColorGreg);
		int h_cell_color = CompatHelper.getResColor(m_Context, R.color.cellColorHijri);
		int p_cell_color = CompatHelper.getResColor(m_Context, R.color.cellColorPersian);

		// Six rows suffice, because the largest shift (6) plus 31 days is 37, which fits within 42
		// cells.
		for (i = 0; i < 6; i++) { // 6 rows for 2 different month, rows here
									// equals weeks
			rowLayout = new LinearLayout(m_Context);
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			rowLayout.setLayoutParams(layoutParams);
			today = false;
			// firstDay resets only per row; once set, the remaining cells of that row also take
			// the running colours and become the template.
			firstDay = false;

			for (j = 0; j < 7; j++) { // j=7 columns each row cells in each week
				// Until some other calendar starts a month, cells copy the constructor's template.
				if (dayData == null) {
					currDayData = new DayData(m_DayData, m_Context);
				} else {
					currDayData = new DayData(dayData, m_Context);
				}

				// Only the month is compared; the 42-cell span never reaches the same month of
				// another year.
				if (m_nCurrentMonthZB != calendars[0].get(Calendar.MONTH)) {
					currDayData.setDimmed(true);// make day transparent if the
					today = false;
												// month not active
				} else {
					// Today needs year, month and day of the primary copy to all match m_calToday.
					if ((calendars[0].get(Calendar.YEAR) == m_calToday
							.get(Calendar.YEAR))
							&& (calendars[0].get(Calendar.MONTH) == m_calToday
									.get(Calendar.MONTH))
							&& (calendars[0].get(Calendar.DAY_OF_MONTH) == m_calToday
									.get(Calendar.DAY_OF_MONTH))) {
						currDayData.setToday(true);
						today = true;
					} else {
						today = false;
					}
				}
				// The code reads slot k as type otherCalTypes[k-1], with slot 0 being the primary
				// calendar. Every non-null slot moves one day per cell, so all stay at the same
				// instant.
				for (int k = 0; k < calendars.length; ++k) {
					Calendar cal = calendars[k];
					if (cal != null) {
						texts[k] = cal.get(Calendar.DATE);
						// A primary day 1 (k == 0) never changes the colours; only other calendars
						// do.
						if (texts[k] == 1 && k != 0) {
							firstDay = true;

							switch (otherCalTypes[k - 1]) {
								case 0: // Gregorian
									g_cell_color = (CompatHelper.getResColor(m_Context, R.color.cellColorGregNext));
									break;

								case 1: // Hijri
									h_cell_color =
											(CompatHelper.getResColor(m_Context, R.color.cellColorHijriNext));
									break;

								case 2: // Persian
									p_cell_color =
											(CompatHelper.getResColor(m_Context, R.color.cellColorPersianNext));
									break;
							}

						}
						cal.add(Calendar.DATE, 1);
					}
				}
				// Today's cell briefly swaps the primary type's colour for the highlight and then
				// restores it, so following cells keep the running colours; today's cell is never
				// made the template.
				if (today) {

					int tmp = g_cell_color, tmp1 = h_cell_color, tmp2 = p_cell_color;

					// highlight today's cell in the primary calendar's color
					switch (MonthView.g_nPrimaryCalType)
					{
						case 0: // Gregorian
							g_cell_color = CompatHelper.getResColor(m_Context, R.color.monthDaysHdrLiteColor);
							break;
						case 1: // Hijri
							h_cell_color = CompatHelper.getResColor(m_Context, R.color.monthDaysHdrLiteColor);
							break;

						case 2: // Persian
							p_cell_color = CompatHelper.getResColor(m_Context, R.color.monthDaysHdrLiteColor);
							break;

					}
					currDayData.setBackColorDeep(g_cell_color, h_cell_color, p_cell_color);

					g_cell_color = tmp;
					h_cell_color = tmp1;
					p_cell_color = tmp2;
				} 
				else if (firstDay) {
					currDayData.setBackColorDeep(g_cell_color, h_cell_color, p_cell_color);
					dayData = currDayData;
				}
				currDayData.setDaysText(texts);
				rowLayout.addView(new DayView(m_Context, currDayData),
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			parentLayout.addView(rowLayout);
		}
		return parentLayout;
	}

	// ------------------------------------ For Setting Headers-----------------
	private String[] getMonths(int sourceCalenderType) {
		// primary calendar: its month and year; other calendars: the months
		// they span over the current primary month
		boolean isSinglePage = false;
		int otherCalCo = 0;

		// The primary type takes slot 0 and returns a single string. The secondary type, or any
		// type when no secondary is active, takes slot 1; otherwise slot 2.
		if (sourceCalenderType == MonthView.g_nPrimaryCalType) {
			otherCalCo = 0;
			isSinglePage = true;
		}
		else if (sourceCalenderType == MonthView.g_nSecondaryActiveCalType || MonthView.g_nSecondaryActiveCalType == -1) {
			otherCalCo = 1;
		}
		else {
			otherCalCo = 2;
		}

		// ---------- Source Calendar ------
		String templateStr;
		Calendar curTime;
		String[] lastTwoStrs;
		curTime = getCalendarsInstance()[0];
		// The primary copy is on day 1, so adding daysCo-1 days to the other calendar reaches the
		// primary month's last day.
		int daysCo = curTime.getActualMaximum(Calendar.DATE);
		DateFormatter df;
		df = new DateFormatter(m_Context, curTime);
		templateStr = "";
		templateStr += df.getMonthName(curTime.get(Calendar.MONTH)) + " "
				+ curTime.get(Calendar.YEAR);

		// A copy of the other calendar at the primary month's day 1; lastTwoStrs[0] is the month
		// it starts in.
		curTime = getCalendarsInstance()[otherCalCo];
		df = new DateFormatter(m_Context, curTime);
		lastTwoStrs = new String[3];

		lastTwoStrs[0] = df.getMonthName(curTime.get(Calendar.MONTH));
		lastTwoStrs[0] += " " + curTime.get(Calendar.YEAR);
		int month1 = curTime.get(Calendar.MONTH);

		// Example: in a 31-day primary month the other calendar moves 30 days, landing in its
		// first month or one or two months later.
		curTime.add(Calendar.DATE, daysCo - 1);
		lastTwoStrs[1] = df.getMonthName(curTime.get(Calendar.MONTH));
		lastTwoStrs[1] += " " + curTime.get(Calendar.YEAR);
		int month2 = curTime.get(Calendar.MONTH);
		// Wraps across the year end, e.g. from month 11 to 0, so 0 becomes 12 and the gap reads as
		// one month.
		if (month2 < month1)
			month2 += 12;// make it from 12 to 13 as example
		// A gap of two or more months (e.g. 0 to 2) means a whole month lies between, so month 1
		// is named from a fresh copy, because curTime has already been moved.
		if (month2 > month1 + 1) {
			curTime = getCalendarsInstance()[otherCalCo];
			curTime.add(Calendar.MONTH, 1);
			lastTwoStrs[2] = df.getMonthName(curTime.get(Calendar.MONTH))
					+ " " + curTime.get(Calendar.YEAR);
		} else
			lastTwoStrs[2] = " "; // empty month name and year joined by a space

		// Three entries for other calendars; the primary case replaces the array with one entry.
		String[] strs = new String[3];
		if (isSinglePage) {
			strs = new String[1];
			strs[0] = templateStr;
		} else {
			strs[0] = lastTwoStrs[0];
			strs[1] = lastTwoStrs[1];
			strs[2] = lastTwoStrs[2];
		}
		return strs;
	}

	/**
	 * Returns null until applyView has run.
	 */
	public View getView() {
		return m_View;
	}

	// Get instance of calendars, it will make copy of calendar array of this
	// monthadapter
	// To protect/isolate the current calendars of the adapter
	private Calendar[] getCalendarsInstance() {
		// Each copy takes only the instant of the same slot, so changes to the copies never move
		// the adapter's calendars; slots returned as null stay null.
		Calendar[] calendars = UICalendar.createCalendars(m_Context);
		for (int i = 0; i < calendars.length; ++i) {
			Calendar cal = calendars[i];
			if (cal != null) {
				cal.setTimeInMillis(m_Calendars[i].getTimeInMillis());
			}
		}
		return calendars;
	}

	/**
	 * Example: with shift 4 and the 1st on a Wednesday, the primary copy moves back to the
	 * Saturday that opens the grid, and the other calendars follow.
	 */
	private Calendar[] getShiftedCalendars() {
		Calendar[] calendars = getCalendarsInstance();
		calendars[0].add(Calendar.DATE, -1 * m_nShift);
		refreshOtherCalendars(calendars);
		return calendars;
	}
	
	/**
	 * Clearing the shared time makes the next new adapter start from its fresh calendar's instant;
	 * this instance's calendars are not moved.
	 */
	public void reset() {
		m_nShift = 0;
		m_nCurrentMonthZB = -1;
		ms_lTimeMillis = -1;
	}

	/**
	 * The instant saved by the constructor or the last navigation, or -1 after reset.
	 */
	public static long getCurrentTime() {
		return ms_lTimeMillis;
	}

	/**
	 * Set before constructing an adapter to make it open on the month containing this instant.
	 */
	public static void setCurrentTime(long time)
	{
		ms_lTimeMillis = time;
	}
}
