/*
 * Builds one month page for a multi-calendar view: a header with month titles and a six-row grid
 * of day cells, where each cell shows the day number in the primary calendar and in every extra
 * calendar. The calendars array holds one Calendar per calendar system, and syncCalendars() keeps
 * them all on the same instant. Slot 0 is the primary calendar, and it is kept on the first day of
 * the displayed month. From that day calcShift() works out how many days of the previous month
 * fill the start of the first row. The views are built only by init(), which inflates the layouts
 * and then fills them; goToDate(), nextMonth() and previousMonth() change only state, so the views
 * show a new month only when init() runs again. The static selectedTime carries the shown month
 * from one adapter instance to the next.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solroren.calendar.ui.activity.MonthView;

import java.util.Calendar;

import app.calendar.CalendarFactory;
import app.calendar.DateFormatter;
import com.solroren.calendar.gre.GCalendar;
import com.solroren.utils.LanguageUtils;
import com.solroren.utils.CompatHelper;
import app.res2.ColorResources;
import app.res2.DrawableResources;
import app.res2.ViewIdResources;
import app.util2.LogFileManager;

/**
 * Adapter class for month calendar views.
 * Uses CalendarFactory for calendar creation and LocaleHelper for text localization.
 */
public class MonthAdapter  {

	private final Context	context;
	/**
	 * One Calendar per calendar system, all set to the same instant. Slot 0 is the primary
	 * calendar and stays on day 1 of the displayed month.
	 */
	private final Calendar[]	calendars;
	/**
	 * Number of leading cells, from 0 to 6, that belong to the previous month. It is recomputed
	 * every time slot 0 moves.
	 */
	private int			shift;
	private final int			screenWidth;
	private View			rootView;
	private View			headerView;
    private LinearLayout daysContainer;
	LinearLayout weekNamesLayout;

	/**
	 * Static, so it is shared by every instance: a new adapter reopens on the month last shown,
	 * and -1 means nothing has been stored yet.
	 */
	private static long	selectedTime	= -1;
	final private int			rootLayoutId;

	/**
	 * Template renderer. Each grid cell gets its own copy, so per-cell settings such as locking or
	 * the dimmed bitmap never reach this one.
	 */
	final private CalendarRenderer                 renderer;


	/**
	 * Date used to mark today's cell. It is read from the factory's first calendar.
	 */
	private Calendar			today;


	private static final int[]	dayNameIds	= new int[] {
			ViewIdResources.day1, ViewIdResources.day2,
			ViewIdResources.day3, ViewIdResources.day4,
			ViewIdResources.day5, ViewIdResources.day6,
			ViewIdResources.day7                      };

	/**
	 * Uses the Calendar.DAY_OF_WEEK numbering, 1 to 7, for the weekday placed in the first column.
	 */
	private final int firstDayOfWeek;
    /**
     * Primary-calendar month being displayed. Grid cells whose primary month differs from it are
     * drawn dimmed.
     */
    private int 		currentMonth;

	/**
	 * Static cache, so the dimmed-cell bitmap is decoded once and then shared by every adapter
	 * instance.
	 */
	private static Bitmap		dimmedBitmap;
	private final int			headerLayoutId;

	/**
	 * Constructor for MonthAdapter.
	 *
	 * @param context The context.
	 * @param firstDayOfWeek The first day of the week (Calendar.SATURDAY, Calendar.SUNDAY, etc.)
	 * @param rootLayoutId The root layout resource ID.
	 * @param headerLayoutId The header layout resource ID.
	 */
	public MonthAdapter(Context context, int firstDayOfWeek, int rootLayoutId, int headerLayoutId) {
		// When the context's locale language needs fixing, only a warning is logged; the adapter
		// goes on using the context it was given.
		if (LanguageUtils.isContextLangNeedFix(context)) {
			Context fixedContext = LanguageUtils.setContextLocaleIfNeeded(context);
			LogFileManager.logWarning("MonthAdapter: MonthAdapter(), " + String.format("getContext() wrong context language: %s, fixed: %s", LanguageUtils.getCurrentLocaleLanguage(context), LanguageUtils.getCurrentLocaleLanguage(fixedContext)));
		}
		this.context = context;
		this.calendars = CalendarFactory.createCalendars(context);
        this.rootLayoutId = rootLayoutId;
		this.headerLayoutId = headerLayoutId;
        renderer = new CalendarRenderer( context, calendars.length );
        renderer.setFirstCalendar( MonthView.primaryCalendar );
        renderer.setCalendarOrder( CalendarFactory.getExtraCalendarTypes( context ) );
        renderer.setLabelColors( Color.BLACK, Color.BLACK, Color.BLACK );
        renderer.setCalendarColors( CompatHelper.getResColor( context, ColorResources.cellColorGreg ), CompatHelper.getResColor( context, ColorResources.cellColorHijri ), CompatHelper.getResColor( context, ColorResources.cellColorPersian ) );
        // The bitmap is decoded only on first construction. Later instances reuse the cached
        // static copy.
        if( dimmedBitmap == null ) {
            dimmedBitmap = BitmapFactory.decodeResource( context.getResources(), DrawableResources.calendar_dimmed );
        }
        renderer.setBitmap( dimmedBitmap );
		this.firstDayOfWeek = firstDayOfWeek;
        screenWidth = getScreenWidth();
		if (today == null) {
			// Initialize today's date from the first calendar
			today = CalendarFactory.createCalendars(context)[0];
		}
		// A time stored by an earlier adapter, or by setSelectedTime(), takes priority over the
		// current time the factory gives. Otherwise the current time is recorded for later
		// instances.
		if (selectedTime != -1) {
			calendars[0].setTimeInMillis(selectedTime);
			syncCalendars(calendars);
		} else {
			selectedTime = calendars[0].getTimeInMillis();
		}
		// The shift and the grid both assume the primary calendar is on day 1, so this must come
		// before calcShift().
		calendars[0].set(Calendar.DAY_OF_MONTH, 1);
        // Read after the move to day 1. buildGrid() compares each cell's primary month against
        // this value.
        currentMonth = calendars[0].get(Calendar.MONTH);
		// Spreads slot 0's new first-of-month instant to the other calendars, so their labels and
		// titles begin on the same day.
		syncCalendars(calendars);
		this.shift = calcShift();
	}

	/**
	 * Calculate the shift value for month view.
	 * This is the number of days from the previous month shown before the first day in the first row.
	 */
    private int calcShift() {
        // Reads slot 0 from a copy made by getCalendars(). Because that copy carries slot 0's
        // time, the result depends only on the primary calendar.
        LogFileManager.logDebug("MonthAdapter: calcShift(), calculate shift value");
        Calendar calendar = getCalendars()[0];
        // Worked example: the month starts on Monday (2) and the first column is Saturday (7).
        // Then 2 - 7 = -5, plus 8 gives 3, which is not above 7, and minus 1 gives 2. So Saturday
        // and Sunday of the previous month come before day 1.
        int result = calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
        result = result + 7 + 1;
        // Folds the raw value back into 1 to 7, so the final result lies in 0 to 6. For example, a
        // month starting Saturday with Saturday first gives 8, which folds to 1 and then becomes
        // 0.
        if( result > 7 ) {
            result = result - 7;
        }

        result = result - 1;
        LogFileManager.logDebug("MonthAdapter: calcShift(), shift value: " + result + " OF Month " + calendar.get(Calendar.MONTH));
        return result;
    }

	private void fillDayNames() {
		final TextView[] dayNames = new TextView[7];
		final Calendar calendar = getCalendars()[0];
		final DateFormatter dateFormatter = new DateFormatter(context, calendar);
		// Each weekday header gets an equal seventh of the screen's pixel width. The extra 2
		// pixels and the weight of 1 let the row stretch.
		final int width = screenWidth / 7;
		for( int i = 0; i <= 6; i++ ) {
			// Wraps into Calendar's 1 to 7 weekday numbers. With Saturday (7) first, i = 1 gives
			// 8, which becomes 1 (Sunday).
			int index = firstDayOfWeek + i;
			if( index > 7 ) {
				index -= 7;
			}
			dayNames[i] = (TextView) headerView.findViewById(dayNameIds[i]);
			dayNames[i].setText(dateFormatter.getShortWeekday(index));
			dayNames[i].setLayoutParams(new LayoutParams(width + 2, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * Builds 6 rows of 7 cells, 42 days in all, starting shift days before the primary month's
	 * first day. Six rows are enough for any month of up to 31 days at a shift of at most 6 (6 +
	 * 31 = 37 cells).
	 */
	private LinearLayout buildGrid() {
		// These are copies, so advancing them one day per cell leaves the adapter's calendars
		// untouched.
		final Calendar[] shiftedCalendars = getShiftedCalendars();
		final int[] calendarTypes = CalendarFactory.getExtraCalendarTypes(context);
		final int nCalendars = shiftedCalendars.length;
		final int[] days = new int[nCalendars];

		final LinearLayout result = new LinearLayout( context );
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
        // Current cell colours for the three calendar systems. Each switches to its "Next" shade
        // once that calendar reaches a new month in the grid, and stays switched for the rest of
        // the grid.
        int color1 = CompatHelper.getResColor( context, ColorResources.cellColorGreg );
        int color2 = CompatHelper.getResColor( context, ColorResources.cellColorHijri );
        int color3 = CompatHelper.getResColor( context, ColorResources.cellColorPersian );
        // Last cell renderer that received month-change colours. Later cells copy it instead of
        // the template, so those colours carry forward.
        CalendarRenderer renderer2 = null;
		for( int row = 0; row < 6; row++ ) {
			LinearLayout layoutRow = new LinearLayout( context );
			layoutRow.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1 ) );
            // Cleared for each cell that belongs to another month
            int isToday = 0;
            // Declared per row, so month-change colours are applied directly only in the row where
            // an extra calendar hits day 1 and to the cells after it in that row.
            boolean reset = false;

			for( int column = 0; column < 7; column++ ) {
                // Every cell gets a fresh renderer, copied from the latest month-change renderer
                // if there is one, or else from the template.
                CalendarRenderer renderer1 = renderer2 == null? new CalendarRenderer( renderer, context ) : new CalendarRenderer( renderer2, context );
				// Slot 0 still holds this cell's date here, because it is advanced only in the
				// loop below.
				if( currentMonth != shiftedCalendars[0].get( Calendar.MONTH ) ) {
                    renderer1.setUseBitmap( true );
                    isToday = 0;
                } else {
                    if( shiftedCalendars[0].get( Calendar.YEAR ) == today.get( Calendar.YEAR ) &&
                            shiftedCalendars[0].get( Calendar.MONTH ) == today.get( Calendar.MONTH ) &&
                            shiftedCalendars[0].get( Calendar.DAY_OF_MONTH ) == today.get( Calendar.DAY_OF_MONTH ) ) {
                        isToday = 1;
                        renderer1.setLocked( true );
                    } else {
                        isToday = 0;
                    }
                }
				// Records each calendar's day number for this cell and then moves every calendar
				// on one day. After the loop, the shifted calendars already point at the next
				// cell.
				for( int k = 0; k < nCalendars; k++ ) {
                    Calendar calendar = shiftedCalendars[k];
                    if( calendar == null ) {
						continue;
					}
					days[k] = calendar.get(Calendar.DAY_OF_MONTH);
					// Only extra calendars (k of 1 or more) change colour at a month start.
					// calendarTypes holds the extra calendars only, so slot k maps to
					// calendarTypes[k - 1].
					if( days[k] == 1 && k != 0 ) {
                        switch( calendarTypes[k-1] ) {
                            // 0: Gregorian, 1: Hijri, 2: Persian
                        case 0:
                            color1 = CompatHelper.getResColor( context, ColorResources.cellColorGregNext );
                            break;
                        case 1:
                            color2 = CompatHelper.getResColor( context, ColorResources.cellColorHijriNext );
                            break;
                        case 2:
                            color3 = CompatHelper.getResColor( context, ColorResources.cellColorPersianNext );
                            break;
                        }
                        reset = true;
					}
					shiftedCalendars[k].add(Calendar.DAY_OF_MONTH, 1);
				}

                if( isToday == 1 ) {
                    // Today's colors only apply to this cell
                    int todayColor1 = color1;
                    int todayColor2 = color2;
                    int todayColor3 = color3;
                    switch( MonthView.primaryCalendar ) {
                    case 0:
                        todayColor1 = CompatHelper.getResColor( context, ColorResources.monthDaysHdrLiteColor );
                        break;
                    case 1:
                        todayColor2 = CompatHelper.getResColor( context, ColorResources.monthDaysHdrLiteColor );
                        break;
                    case 2:
                        todayColor3 = CompatHelper.getResColor( context, ColorResources.monthDaysHdrLiteColor );
                        break;
                    default:
                        break;
                    }

                    // The primary calendar's colour becomes the highlight colour, chosen by
                    // MonthView.primaryCalendar (0, 1 or 2). Any other value leaves all three
                    // colours as they were.
                    renderer1.resetCalendarColors(todayColor1, todayColor2, todayColor3);
                } else if( reset == true) {
                    renderer1.resetCalendarColors(color1, color2, color3);
                    // Remembered so that the following cells, including those in later rows, are
                    // copied with the new colours.
                    renderer2 = renderer1;
                }
				// Labels are ordered by calendar slot, with slot 0 as the primary day number.
				renderer1.setLabels( days );
				layoutRow.addView( new CalendarView( context, renderer1 ), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1) );
			}
			result.addView(layoutRow);
		}
		return result;
	}

	/**
	 * Create the month view with all UI elements.
	 */
	private void createView() {
		LogFileManager.logDebug("MonthAdapter: createView(), creating views");
		// Header texts are set before the grid is rebuilt. The old grid is removed first so
		// repeated calls do not stack grids.
		fillDayNames();
		updateHeaders();
		daysContainer.removeAllViews();
		daysContainer.addView( buildGrid() );
	}

	/**
	 * Returns fresh calendars from the factory set to the same instants as the adapter's own.
	 * Callers can then add days or months without moving the displayed month. The adapter's array
	 * must have at least as many slots as the factory returns.
	 */
	private Calendar[] getCalendars() {
		final Calendar[] result = CalendarFactory.createCalendars(context);
		for (int i = 0; i < result.length; i++) {
			Calendar calendar = result[i];
			if (calendar == null) {
				continue;
			}
			calendar.setTimeInMillis(calendars[i].getTimeInMillis());
		}
		return result;
	}

	public static long getSelectedTime() {
		return selectedTime;
	}

	/**
	 * Get localized titles for the calendar header.
	 * Returns one title for the primary calendar, or the start, end and middle titles for the others.
	 */
    private String[] getTitles( int type ) {
        // Slot chosen the same way goToDate() places calendars. The primary calendar is slot 0,
        // the secondary is slot 1, and when there is no secondary (-1) the only extra calendar is
        // slot 1 as well; otherwise it is slot 2.
        int i = 0;
        boolean singleH = false;
        if( type == MonthView.primaryCalendar ) {
            singleH = true;
            i       = 0;
        } else {
            if( type == MonthView.secondaryCalendar || MonthView.secondaryCalendar == -1 ) {
                i = 1;
            } else {
                i = 2;
            }
        }

        final Calendar calendarSingle = getCalendars()[0];

        // Length of the primary month. Slot 0 is on day 1, so adding this length minus 1 reaches
        // the primary month's last day.
        int numOfDaysInSingle = calendarSingle.getActualMaximum( Calendar.DAY_OF_MONTH );
        final Calendar[] calendars = getCalendars();
        final DateFormatter dateFormatter = new DateFormatter(context, calendars[i]);
        final String startMonth = dateFormatter.getLongMonthName(calendars[i].get(Calendar.MONTH));
        final String startYear = String.valueOf(calendars[i].get(Calendar.YEAR));
        final int startMonthReference = calendars[i].get(Calendar.MONTH);

        // Calculate end date
        calendars[i].add(Calendar.DAY_OF_MONTH, numOfDaysInSingle - 1);
        final String endMonth = dateFormatter.getLongMonthName(calendars[i].get(Calendar.MONTH));
        final String endYear = String.valueOf(calendars[i].get(Calendar.YEAR));
        int endMonthReference    = calendars[i].get(Calendar.MONTH);
        // Handles the year wrap. For example, a start month of 11 and an end month of 0 becomes 11
        // and 12, so the comparisons below still work.
        if( endMonthReference < startMonthReference ) {
            endMonthReference = endMonthReference + 12;
        }
		
        String middleMonth = "";
		String middleYear = "";

		// A third, middle month exists only when the primary month spans more than two months of
		// this calendar. It is the month one after the start, taken from a fresh copy because
		// calendars[i] was already moved to the end.
		if( endMonthReference > (startMonthReference + 1) ) {
			Calendar calendar = getCalendars()[i];
			calendar.add(Calendar.MONTH, 1);
			middleMonth = dateFormatter.getLongMonthName(calendar.get(Calendar.MONTH));
			middleYear = String.valueOf(calendar.get(Calendar.YEAR));
		}

        if( singleH ) {
			final String monthName = dateFormatter.getLongMonthName(calendarSingle.get(Calendar.MONTH));
			final String year = String.valueOf(calendarSingle.get(Calendar.YEAR));
            return new String[] { monthName + " " + year };
        } else {
            // When there is no middle month, the third title is a single space, " ".
            // updateHeaders() relies on its length of 1 to hide the middle box.
            return new String[] { startMonth + " " + startYear + "", endMonth + " " + endYear + "", middleMonth + " " + middleYear + "" };
        }
    }

	private Calendar[] getShiftedCalendars() {
		final Calendar[] shiftedCalendars = getCalendars();
		// Moves the primary calendar back to the first cell of the grid. For example, a shift of 2
		// makes the grid start two days before the 1st, and the sync puts the other calendars on
		// that same day.
		shiftedCalendars[0].add(Calendar.DAY_OF_MONTH, shift * -1);
		syncCalendars(shiftedCalendars);
		return shiftedCalendars;
	}

	private int getScreenWidth() {
		final DisplayMetrics dm = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Pixel width of the default display, read once in the constructor. It is used to size the
		// weekday headers.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Inflate different views as required.
	 */
	private void inflateViews() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. The caller attaches it through getRootView().
		rootView = inflater.inflate(rootLayoutId, null);
		daysContainer = (LinearLayout) rootView.findViewById(ViewIdResources.allDays);
		weekNamesLayout = (LinearLayout) rootView.findViewById(ViewIdResources.week_names);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(headerLayoutId, null);
		// From here on, headerView points at the monthHdr child, not at the whole inflated header
		// layout. updateHeaders() and fillDayNames() look up their text views inside it.
		headerView = headerView.findViewById(ViewIdResources.monthHdr);
		headerView.setLayoutParams( new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

	}

    /**
     * Sets every other slot to slot 0's instant, so each calendar shows the same day in its own
     * system. No slot may be null.
     */
    private void syncCalendars( Calendar[] calendars ) {
        for( int i = 1; i < calendars.length; i++ ) {
            calendars[i].setTimeInMillis( calendars[0].getTimeInMillis() );
        }
    }

    public static void setSelectedTime( long selectedTime ) {
        MonthAdapter.selectedTime = selectedTime;
    }

    /**
     * Type 0, 1 or 2 picks the top, left or right image pair. Any other value leaves the
     * backgrounds unchanged.
     */
    private void setNavBackground( int type, ImageView next, ImageView fixed ) {
        switch( type ) {
        case 0:
            next.setBackgroundResource(DrawableResources.calendar_top_next);
            fixed.setBackgroundResource(DrawableResources.calendar_top_cfixed);
            break;
        case 1:
            next.setBackgroundResource(DrawableResources.calendar_left_next);
            fixed.setBackgroundResource(DrawableResources.calendar_left_cfixed);
            break;
        case 2:
            next.setBackgroundResource(DrawableResources.calendar_right_next);
            fixed.setBackgroundResource(DrawableResources.calendar_right_cfixed);
            break;
        }
    }

	public void init() {
		// The views must exist before createView() fills headerView and daysContainer.
		inflateViews();
		createView();
	}

    /**
     * Hides the secondary row (mid) and the tertiary row (bottom), then sets the primary title. In
     * portrait orientation it shows each row only if its calendar appears among the extra calendar
     * types. In landscape orientation only the primary title is shown.
     */
    public void updateHeaders() {
        TextView[] midCenter = new TextView[3];
        TextView[] bottomCenter = new TextView[3];

        View mid    = headerView.findViewById( ViewIdResources.mid );
        View bottom = headerView.findViewById( ViewIdResources.bottom );
        bottom.setVisibility( View.GONE );
        mid.setVisibility( View.GONE );

        TextView tv = (TextView) headerView.findViewById(ViewIdResources.topCenterTxt);
        String[] titles = getTitles( MonthView.primaryCalendar );
        // Digits in the title are converted to the locale's numeral style before display.
        tv.setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[0]));
        tv.setVisibility( View.VISIBLE );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams( params );


		final int[] calendarOrder = CalendarFactory.getExtraCalendarTypes(context);
        if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            for( int i = 0; i < calendarOrder.length; i++ ) {
                if( calendarOrder[i] == MonthView.secondaryCalendar ) {
                    mid.setVisibility( View.VISIBLE );
                    setNavBackground( MonthView.secondaryCalendar, (ImageView)mid.findViewById( ViewIdResources.midRightImg ), (ImageView)mid.findViewById( ViewIdResources.midLeftImg ) );
                    midCenter[0] = (TextView) headerView.findViewById(ViewIdResources.midLeftTxt);
                    midCenter[1] = (TextView) headerView.findViewById(ViewIdResources.midRightTxt);
                    titles = getTitles( MonthView.secondaryCalendar );
                    midCenter[0].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[0]));
                    midCenter[0].setVisibility( View.VISIBLE );
                    midCenter[1].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[1]));
                    midCenter[1].setVisibility( View.VISIBLE );
                    midCenter[2] = (TextView) headerView.findViewById(ViewIdResources.midCenterTxt);
                    // A middle month is present only when getTitles() returned more than its
                    // single-space placeholder.
                    if( titles[2].length() > 1 ) {
                        midCenter[2].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[2]));
                        mid.findViewById( ViewIdResources.midCenterLyt ).setVisibility( View.VISIBLE );
                        midCenter[2].setVisibility( View.VISIBLE );
                        mid.findViewById( ViewIdResources.midCenterImg ).setVisibility( View.VISIBLE );
                    } else {
                        mid.findViewById( ViewIdResources.midCenterLyt ).setVisibility( View.GONE );
                    }
                } else if( calendarOrder[i] == MonthView.tertiaryCalendar ) {
                    bottom.setVisibility( View.VISIBLE );
                    setNavBackground( MonthView.tertiaryCalendar, (ImageView)bottom.findViewById( ViewIdResources.bottomRightImg ), (ImageView)bottom.findViewById( ViewIdResources.bottomLeftImg ) );
                    bottomCenter[0] = (TextView) headerView.findViewById(ViewIdResources.bottomLeftTxt);
                    bottomCenter[1] = (TextView) headerView.findViewById(ViewIdResources.bottomRightTxt);
                    titles = getTitles( MonthView.tertiaryCalendar );
                    bottomCenter[0].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[0]));
                    bottomCenter[0].setVisibility( View.VISIBLE );
                    bottomCenter[1].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[1]));
                    bottomCenter[1].setVisibility( View.VISIBLE );
                    bottomCenter[2] = (TextView) headerView.findViewById(ViewIdResources.bottomCenterTxt);
                    if( titles[2].length() > 1 ) {
                        bottomCenter[2].setText(LanguageUtils.fixNumbersToArOrHindi(context, titles[2]));
                        bottom.findViewById( ViewIdResources.bottomCenterLyt ).setVisibility( View.VISIBLE );
                        bottomCenter[2].setVisibility( View.VISIBLE );
                        bottom.findViewById( ViewIdResources.bottomCenterImg ).setVisibility( View.VISIBLE );
                    } else {
                        bottom.findViewById( ViewIdResources.bottomCenterLyt ).setVisibility( View.GONE );
                    }
                }
            }
        }
    }

    /**
     * Navigate to today's date.
     */
    public void goToToday() {
        // Today's month is converted from Calendar's 0-based value to the 1-based month goToDate()
        // expects.
        goToDate( today.get(Calendar.YEAR), (today.get(Calendar.MONTH) + 1), today.get(Calendar.DAY_OF_MONTH), MonthView.primaryCalendar );
    }

	/**
	 * Get the header view.
	 * @return The header view.
	 */
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Get the root view.
	 * @return The root view.
	 */
	public View getRootView() {
		return rootView;
	}

    /**
     * Navigate to a specific date in any calendar type.
     * @param year The year.
     * @param month The month (1-12).
     * @param day The day of month.
     * @param type The calendar type (MonthView.primaryCalendar, MonthView.secondaryCalendar, or MonthView.tertiaryCalendar).
     */
    public void goToDate( int year, int month, int day, int type ) {
        // Use CalendarFactory to create the specific calendar type
        Calendar calendar = CalendarFactory.createCalendar(type, context);
        
        // Set the date through the setter of each calendar type
        if (calendar instanceof GCalendar) {
            ((GCalendar) calendar).set(year, month - 1, day);
        } else if (calendar instanceof app.hijri.HijriCalendar) {
            ((app.hijri.HijriCalendar) calendar).setHijriDate(year, month - 1, day);
        } else if (calendar instanceof persian.PersianCalendar) {
            ((persian.PersianCalendar) calendar).setDate(year, month - 1, day);
        } else if (calendar instanceof app.hijri2.HijriCalendar) {
            ((app.hijri2.HijriCalendar) calendar).setDate(year, month - 1, day);
        }
        
        // Slot that holds the tertiary calendar: 1 when there is no secondary calendar, otherwise
        // 2.
        int index = 0;
        if( MonthView.secondaryCalendar == -1 ) {
            index = 1;
        } else {
            index = 2;
        }

        // The new date's calendar replaces the object in its slot. Its instant is then copied into
        // the primary slot, and for the primary and secondary branches into the other slots too;
        // the closing syncCalendars() call spreads it to every slot.
        if( type == MonthView.primaryCalendar ) {
            calendars[0] = calendar;
            calendars[0].set(Calendar.DAY_OF_MONTH, 1);
            syncCalendars( calendars );
        } else if( type == MonthView.secondaryCalendar ) {
            calendars[1] = calendar;
            calendars[1].set(Calendar.DAY_OF_MONTH, 1);
            // With a secondary date, the primary slot takes the secondary's day 1. That day can
            // fall mid-month in the primary calendar, so it is moved to the primary month's own
            // day 1 below.
            calendars[0].setTimeInMillis( calendars[1].getTimeInMillis() );
            if( MonthView.tertiaryCalendar != -1 ) {
                calendars[2].setTimeInMillis( calendars[1].getTimeInMillis() );
            }
        } else if( type == MonthView.tertiaryCalendar ) {
            // When MonthView.secondaryCalendar is -1, this calendar sits in slot 1, otherwise in slot 2.
            calendars[index] = calendar;
            calendars[index].set(Calendar.DAY_OF_MONTH, 1);
            calendars[0].setTimeInMillis( calendars[index].getTimeInMillis() );
            if( MonthView.secondaryCalendar != -1 ) {
                // Only reached when there is a secondary calendar, in which case index is 2 and
                // slot 2 holds the new date.
                calendars[1].setTimeInMillis( calendars[2].getTimeInMillis() );
            }
        }
        // The grid and the shift are built from the first day of the primary month.
        calendars[0].set(Calendar.DAY_OF_MONTH, 1);
        syncCalendars( calendars );
        currentMonth = calendars[0].get( Calendar.MONTH );
        selectedTime = calendars[0].getTimeInMillis();
        // Recomputed from the new first day. Because selectedTime is updated too, later adapters
        // open on this month.
        shift = calcShift();
		LogFileManager.logDebug("MonthAdapter: goToDate(), current month: " + calendars[0].get(Calendar.MONTH));
    }

	/**
	 * Navigate to the next month.
	 */
	public void nextMonth() {
		// Slot 0 is already on day 1, so adding a month cannot be clamped into the following
		// month. Setting day 1 again keeps that rule in place regardless.
		calendars[0].add( Calendar.MONTH, 1 );
        calendars[0].set(Calendar.DAY_OF_MONTH, 1);
        currentMonth = calendars[0].get( Calendar.MONTH );
        selectedTime = calendars[0].getTimeInMillis();
		// calcShift() reads only slot 0, so running it before the sync gives the same result.
		shift = calcShift();
		syncCalendars( calendars );
		LogFileManager.logDebug("MonthAdapter: nextMonth(), navigate to next month");
		LogFileManager.logDebug("MonthAdapter: nextMonth(), current month: " + calendars[0].get(Calendar.MONTH));
	}

	/**
	 * Navigate to the previous month.
	 */
	public void previousMonth() {
		// Mirrors nextMonth() going backwards. The views change only after init() rebuilds them.
		calendars[0].add( Calendar.MONTH, -1 );
        calendars[0].set(Calendar.DAY_OF_MONTH, 1);
        currentMonth = calendars[0].get( Calendar.MONTH );
        selectedTime = calendars[0].getTimeInMillis();
		shift = calcShift();
		syncCalendars( calendars );
		LogFileManager.logDebug("MonthAdapter: previousMonth(), navigate to previous month");
		LogFileManager.logDebug("MonthAdapter: previousMonth(), current month: " + calendars[0].get(Calendar.MONTH));
	}

    /**
     * Reset the adapter state.
     */
    public void reset() {
        // A currentMonth of -1 never equals a Calendar month, so until the next navigation call
        // every grid cell would take the dimmed path. Clearing the static selectedTime makes the
        // next adapter start from the factory's current time.
        shift = 0;
        currentMonth = -1;
        selectedTime = -1;
    }
	
}
