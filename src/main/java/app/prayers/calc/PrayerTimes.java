/*
 * Computes prayer times for a location and a set of options, either from the sun's position or
 * from a per-city table of method times, and tracks which prayer is the previous and which the
 * next relative to the current moment. A singleton instance holds today's times, an options
 * snapshot and the date they were made for, and its getters recompute when the day or the stored
 * options change. Static helpers for a day, a week, a month and a whole year share one
 * DayCalculator under calculatorLock, re-dating it for each day. At latitude 48.6 and above with
 * high-latitude method 4, a yearly scan records where Fajr and Ishaa stop being computable and the
 * average night fraction of the valid days; those statistics (lastStats) are saved to settings and
 * then drive how invalid days are adjusted.
 */
package app.prayers.calc;

import app.location.FusedLocator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util2.AppConfig;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.solroren.prayers.TimesOptions;
import com.solroren.prayers.calc.MWLHighLatitudeInfo;
import app.settings.RemindersMiniSettings;
import app.settings.Settings2;

import app.data.PrayerTimesDatabase;

import app.calendar.CalendarFactory;

import com.solroren.utils.LanguageUtils;

public class PrayerTimes {

	// fields
	private long calcTime;
    /**
     * Calendar date that todayTimes belongs to, set by resetDate from the current clock;
     * isRecalcNeeded compares it with today's date.
     */
    private int day, month, year;
	/**
	 * Options snapshot taken in resetDate; isRecalcNeeded compares it with the currently stored
	 * options, and clear sets it to null, which forces a recalculation.
	 */
	private TimesOptions settings;
	private Context context;
	/**
	 * Seven entries indexed like the calculator output (0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 4
	 * sunset, 5 Maghrib, 6 Ishaa); stays null until getTodayTimes or update fills it.
	 */
	private PrayerTime[] todayTimes;
	/**
	 * Cached pair around the current moment; getCurrentPrayer and getNextPrayer reuse it while the
	 * clock is still between the two timestamps.
	 */
	private PrayerTime previousPrayer, nextPrayer;
	/**
	 * Yearly high-latitude statistics; null means not yet loaded, so timesForDay loads them from
	 * settings or rebuilds them. Read by applyAdjustments and adjustFajrIshaa to mark and move
	 * invalid days.
	 */
	private static MWLHighLatitudeInfo lastStats;
	/**
	 * Result of the most recent computeTimes call.
	 */
	static PrayerTime[] lastTimes;
	/**
	 * Shared by every static helper and only touched while holding calculatorLock. Batch methods
	 * create it, re-date it per day and null it at the end; computeTimes creates one on demand if
	 * it is null.
	 */
	private static DayCalculator dayCalculator;
	/**
	 * Guards dayCalculator, which the static helpers share. The class lock would deadlock: getInstance
	 * holds it while it waits for the instance, whose methods compute under their own lock.
	 */
	private static final Object calculatorLock = new Object();
	/**
	 * Written by DayCalculator.computeTimes as the whole minutes that elevation correction moves
	 * sunrise, then read back through DayCalculator.ishaaShift.
	 */
	public static int ishaaShiftMinutes;

	// single instance
	private static PrayerTimes instance;

	/**
	 * resetDate reads the options and today's date; todayTimes stays null, so the instance reports
	 * that a recalculation is needed until times are computed.
	 */
	private PrayerTimes(Context context) {
		this.context = context;
		resetDate();
	}

	/**
	 * Drops the singleton without calling clear, so the shared calculator and statistics survive;
	 * the next getInstance builds a new instance.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * Builds the singleton when none exists or when its day or options are out of date. The
	 * returned instance always gets the locale-adjusted form of a non-null context; a null context
	 * is only logged, and the existing context is kept.
	 */
	public static synchronized PrayerTimes getInstance(Context ctx) {
		if (ctx == null) {
			LogFileManager.logError("PrayerTimes: getInstance(), context is null!! Caller:"+ LanguageUtils.getCallerMethodsTrace("PrayerTimes"));
		}

		// init clears the old instance first, which also drops the shared calculator and
		// high-latitude statistics.
		if (instance == null || instance.isRecalcNeeded()) {
			init(ctx);
		}

		if (ctx != null) {
			// Replacing the context on every call makes later settings and string work follow the
			// locale the helper chose for this context.
			Context localizedContext = LanguageUtils.setContextLocaleIfNeeded(ctx);
			instance.context = localizedContext;
		}

		return instance;
	}

	/**
	 * Scans every day of the current year with times shown as calculated. For each valid day whose
	 * Fajr or Ishaa moved less than 12 minutes from the previous day, it adds that day's shift
	 * percentage (the night fraction times 10000) to a running sum. It also records the first and
	 * last day of the stretch where the value is missing or jumps. The averages, edges, location
	 * and options string become the new lastStats and are saved to settings.
	 */
	public static void computeFajrIshaaAverage(Context context, double latitude,
                                               double longitude, int elevation, int timezone, TimesOptions options) {
		// Same lock as the other static helpers, because the loop replaces and re-dates the shared
		// dayCalculator.
		synchronized (calculatorLock) {
			// Starts from the current moment and moves it to January 1 of the same year; the time
			// of day is kept.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);

			// 365 or 366 days; a negative answer is logged and replaced by 366.
			int daysOfYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

			if (daysOfYear < 0) {
				LogFileManager.logError("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), getActualMaximum:" + daysOfYear);
				daysOfYear = 366;
			}

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// one day calculator for the whole year
			if (options.getMethod() <= 100) {
				// computeTimes re-dates this calculator instead of creating a new one, so every
				// day of the loop shares this location and these options.
				dayCalculator = new DayCalculator(year, month, day, latitude, longitude, elevation, timezone, options, context);
			}

			// Index 0 of each two-element array below is for Fajr and index 1 for Ishaa; the day
			// arrays hold month in [0] and day in [1] as written by storeDayBefore.
			PrayerTime[] times;
			PrayerTime[] timesDayBefore = null;

			int[] runningAverage = new int[2];

			int[] firstNonInvalidDay = new int[2];
			int[] firstNonInvalidNight = new int[2];
			int[] lastInvalidDay = new int[2];
			int[] lastInvalidNight = new int[2];
			int[] firstNonInvalidDayPrevNight = new int[2];
			int[] firstNonInvalidNightPrevDay = new int[2];
			int[] lastInvalidDayPrevNight = new int[2];
			int[] lastInvalidNightPrevDay = new int[2];
			int[] countDays = new int[2];
			// phases: 1 = before the first invalid day, 2 = inside the invalid period, 3 = after it
			int[] fajrIshaPhase = new int[2];
			// Each prayer starts before any invalid day. Phase 1 changes to 2 once and 2 to 3
			// once, so only the first invalid stretch of the year is recorded; later invalid days
			// are only left out of the average.
			fajrIshaPhase[1] = fajrIshaPhase[0] = 1;

			// Millis of the previous day's midnight, used as the start of an invalid stretch. It
			// is 0 on the first pass, so a year that begins invalid records a start of 0.
			long currMillis = 0;
			MWLHighLatitudeInfo tmpPrayerStats = new MWLHighLatitudeInfo();

			for (int i = 0; i < daysOfYear; i++) {
				// Passing true keeps timesForDay from loading or rebuilding statistics, which
				// would call back into this method.
				times = timesForDay(year, month, day, latitude, longitude, elevation, timezone, options, context, true);
				// Set by applyAdjustments only when latitude is at least 48.6 and at least one of
				// Fajr or Ishaa is valid; otherwise it stays null from setDate, which sends the
				// day to the both-invalid branch below.
				int[] p = dayCalculator.shiftPercentages;

				if (p != null) {
					// Formatted only for the debug lines below.
					String ishaaDurationDT = CalendarHelper.formatMinutesOffset(times[5].minutesFrom(times[1]));

					// Minute-of-day difference between yesterday's and today's Fajr, e.g. 3:40
					// yesterday and 3:52 today give 220 - 232 = -12, which counts as a jump.
					int fajrDurationDiff = 0;
					if (timesDayBefore != null) {
						fajrDurationDiff = 60 * timesDayBefore[0].getHour() + timesDayBefore[0].getMinute() -
								(times[0].getHour() * 60 + times[0].getMinute());
					}

					// log only for long differences
					if (Math.abs(fajrDurationDiff) >= 12) {
						int ishaaDurationDiff = 60 * times[1].getHour() + times[1].getMinute() - (times[0].getHour() * 60 + times[0].getMinute());
						String fajrDurationDiffDT = CalendarHelper.formatMinutesOffset(fajrDurationDiff);
						String ishaaDurationDiffDT = CalendarHelper.formatMinutesOffset(ishaaDurationDiff);

						double avgFajr = runningAverage[0] / countDays[0]/10000.0;
						LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+String.format(Locale.ENGLISH,
								"Fajr,%d-%d,%s,%s,%.3f,%.3f,%s,%s,%s", month, day,
								times[0].format(50), fajrDurationDiffDT, ((double) p[0])/10000.0,
								avgFajr, times[1].format(50), ishaaDurationDiffDT,
								ishaaDurationDT));
					}

					// A day counts toward the Fajr average only if its percentage is nonzero
					// (applyAdjustments zeroes it for invalid Fajr) and Fajr moved less than 12
					// minutes since yesterday.
					if (p[0] != 0 && Math.abs(fajrDurationDiff) < 12) {
						runningAverage[0] += p[0];
						countDays[0]++;
						if (fajrIshaPhase[0] == 2) {
							// The first counted day after the invalid stretch closes it.
							fajrIshaPhase[0] = 3;

							// save current month and day
							storeDayBefore(cal, month, day, lastInvalidDay, lastInvalidDayPrevNight);

							// record current day stats
							tmpPrayerStats.setLastFajrOrgValue(times[0].getHour() + (double) times[0].getMinute() / 60.0);
							// Midnight of this first valid day; applyAdjustments treats dates
							// strictly before it as inside the stretch.
							tmpPrayerStats.setLastFajrEnd(dayCalculator.dateMillis);

							LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
									String.format(Locale.ENGLISH, "After last invalid Fajr (@%s): %d-%d",
											times[0].format(50),
											lastInvalidDay[1], lastInvalidDay[0]));

						}
					} else {
						if (fajrIshaPhase[0] == 1) {
							// The first uncounted day opens the invalid stretch and records the
							// day and the day before it.
							fajrIshaPhase[0] = 2;

							storeDayBefore(cal, month, day, firstNonInvalidDay, firstNonInvalidDayPrevNight);

							// record previous day stats
							if (timesDayBefore != null) {
								// Yesterday's Fajr as decimal hours, e.g. 2:30 gives 2.5;
								// adjustFajrIshaa steps away from this value by at most 5 minutes
								// a day.
								tmpPrayerStats.setFirstFajrOrgValue(timesDayBefore[0].getHour() + (double) timesDayBefore[0].getMinute() / 60.0);
							}
							// Yesterday's midnight, so the strict comparison in applyAdjustments
							// includes today in the stretch.
							tmpPrayerStats.setFirstFajrStart(currMillis);

							if (timesDayBefore != null) {
								LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
										String.format(Locale.ENGLISH, "Before first invalid Fajr (@%s): %d-%d",
												timesDayBefore[0].format(50),
												firstNonInvalidDayPrevNight[1], firstNonInvalidDayPrevNight[0]));
							}
						}
					}

					// Same day-to-day test for Ishaa, using entry 6.
					int ishaaDurationDiff = 0;
					int ishaNight = 0;
					if (timesDayBefore != null) {
						// Hours of 12 or less are moved past midnight, so 23:50 and 00:05 become
						// 1430 and 1445 minutes and differ by -15 instead of about a whole day.
						int ishaDayCurr = (timesDayBefore[6].getHour() > 12) ? timesDayBefore[6].getHour() : 24 + timesDayBefore[6].getHour();
						ishaNight = (times[6].getHour() > 12) ? times[6].getHour() : 24 + times[6].getHour();
						ishaaDurationDiff = 60 * ishaDayCurr + timesDayBefore[6].getMinute() - (ishaNight * 60 + times[6].getMinute());
					}

					// log only for long differences
					if (Math.abs(ishaaDurationDiff) >= 12) {
						// Used only for the debug line.
						int motherDuratin = 60 * ishaNight + times[6].getMinute() -
								(times[5].getHour() * 60 + times[5].getMinute());
						String ishaaDurationDiffDT = CalendarHelper.formatMinutesOffset(ishaaDurationDiff);
						String motherDurationDiffDT = CalendarHelper.formatMinutesOffset(motherDuratin);

						double avgFajr = runningAverage[0] / countDays[0]/10000.0;
						LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+String.format(Locale.ENGLISH,
								"Ishaa,%d-%d,%s,%s,%.3f,%.3f,%s,%s,%s", month, day,
								times[1].format(50), ishaaDurationDiffDT, ((double) p[1])/10000.0,
								avgFajr, times[5].format(50), motherDurationDiffDT,
								ishaaDurationDT));
					}

					// An Ishaa day counts only when its percentage is nonzero and Ishaa moved less
					// than 12 minutes.
					if (p[1] != 0 && Math.abs(ishaaDurationDiff) < 12) {

						runningAverage[1] += p[1];
						countDays[1]++;
						if (fajrIshaPhase[1] == 2) {
							fajrIshaPhase[1] = 3;

							// save current month and day
							storeDayBefore(cal, month, day, lastInvalidNight, lastInvalidNightPrevDay);

							// record current night stats
							tmpPrayerStats.setLastIshaOrgValue((times[6].getHour() > 12 ? times[6].getHour() : 24 + times[6].getHour()) + (double) times[6].getMinute() / 60.0);
							// Midnight of the first valid Ishaa day after the stretch; days
							// strictly before it are marked invalid.
							tmpPrayerStats.setLastIshaEnd(dayCalculator.dateMillis);

							LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
									String.format(Locale.ENGLISH, "After last invalid Ishaa (@%s): %d-%d",
											times[6].format(50),
											lastInvalidNight[1], lastInvalidNight[0]));

						}
					} else {
						if (fajrIshaPhase[1] == 1) {
							// First uncounted Ishaa day opens the Ishaa stretch.
							fajrIshaPhase[1] = 2;

							// save current month and day
							storeDayBefore(cal, month, day, firstNonInvalidNight, firstNonInvalidNightPrevDay);

							// record previous night stats
							if (timesDayBefore != null) {
								// Yesterday's Ishaa in decimal hours, with after-midnight hours
								// raised by 24 so the value stays comparable to the evening side.
								tmpPrayerStats.setFirstIshaOrgValue((timesDayBefore[6].getHour() > 12 ? timesDayBefore[6].getHour() : 24 + timesDayBefore[6].getHour()) + (double) timesDayBefore[6].getMinute() / 60.0);
							}
							// Yesterday's midnight marks the start, as for Fajr.
							tmpPrayerStats.setFirstIshaStart(currMillis);

							if (timesDayBefore != null) {
								LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
										String.format(Locale.ENGLISH, "Before first invalid Ishaa (@%s): %d-%d",
												timesDayBefore[6].format(50),
												firstNonInvalidNightPrevDay[1], firstNonInvalidNightPrevDay[0]));
							}
						}
					}
				} else {
					// no percentages for this day: both Fajr and Ishaa are invalid
					if (fajrIshaPhase[0] == 1) {
						// Opens the Fajr stretch exactly as the uncounted-day branch above does.
						fajrIshaPhase[0] = 2;

						storeDayBefore(cal, month, day, firstNonInvalidDay, firstNonInvalidDayPrevNight);

						if (timesDayBefore != null) {
							// Yesterday's Fajr in decimal hours.
							tmpPrayerStats.setFirstFajrOrgValue(timesDayBefore[0].getHour() + timesDayBefore[0].getMinute() / 60.0);
						}
						tmpPrayerStats.setFirstFajrStart(currMillis);

						if (timesDayBefore != null) {
							LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
									String.format(Locale.ENGLISH, "Before first invalid Fajr (@%s): %d-%d",
											timesDayBefore[0].format(50),
											firstNonInvalidDayPrevNight[1], firstNonInvalidDayPrevNight[0]));
						}
					}
					if (fajrIshaPhase[1] == 1) {
						// Opens the Ishaa stretch on the same day.
						fajrIshaPhase[1] = 2;

						storeDayBefore(cal, month, day, firstNonInvalidNight, firstNonInvalidNightPrevDay);

						if (timesDayBefore != null) {
							// Yesterday's Ishaa in decimal hours, with hours of 12 or less raised
							// by 24.
							tmpPrayerStats.setFirstIshaOrgValue((timesDayBefore[6].getHour() > 12 ? timesDayBefore[6].getHour() : 24 + timesDayBefore[6].getHour()) + timesDayBefore[6].getMinute() / 60.0);
						}
						tmpPrayerStats.setFirstIshaStart(currMillis);

						if (timesDayBefore != null) {
							LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
									String.format(Locale.ENGLISH, "Before first invalid Ishaa (@%s): %d-%d",
											timesDayBefore[6].format(50),
											firstNonInvalidNightPrevDay[1], firstNonInvalidNightPrevDay[0]));
						}
					}
				}

				// Becomes the previous day's midnight for the next pass.
				currMillis = dayCalculator.dateMillis;

				// The calendar is not advanced after the last day, so it stays on the final day of
				// the year.
				if (i < daysOfYear-1) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH) + 1;
					day = cal.get(Calendar.DAY_OF_MONTH);
					// Moves the shared calculator to the next date before the next pass.
					dayCalculator.setDate(year, month, day);
				}

				// Today's times become yesterday's for the next day-to-day comparison.
				timesDayBefore = times;
			}

			// Cleared so that later single-day calls build a calculator for their own location and
			// options.
			dayCalculator = null;

			// Without at least one counted Fajr day and one counted Ishaa day no average shift is
			// stored; the edges and identity fields below are still saved.
			if (countDays[0] == 0 || countDays[1] == 0) {
				; // ignore
			} else {
				double[] runningAvg = new double[2];

				// Mean percentage back to a fraction of the night, e.g. a sum of 450000 over 300
				// days gives 1500 and then 0.15.
				double d = (double) runningAverage[0] / (double) countDays[0];
				runningAvg[0] = d / 10000.0;
				d = (double) runningAverage[1] / (double) countDays[1];
				runningAvg[1] = d / 10000.0;

				tmpPrayerStats.setFajrIshaaAverageShift(runningAvg);

				LogFileManager.logDebug("PrayerTimes: getPrayerTimesFajrIshaaPercentageAverage(), "+
						String.format(Locale.ENGLISH, "available days:(%d,%d): %.3f,%.3f", countDays[0], countDays[1],
				         runningAvg[0], runningAvg[1]));

			}

			// store stats for next time
			String optionsString = options.buildOptionsString(true).toString();
			// Location, options string and the "1.0" version are what timesForDay compares before
			// reusing saved statistics.
			tmpPrayerStats.setLatitude(latitude);
			tmpPrayerStats.setLongitude(longitude);
			tmpPrayerStats.setOptionStr(optionsString);
			tmpPrayerStats.setVersion("1.0");

			// store changed
			Settings2.getInstance(context).saveHighLatitudeData(tmpPrayerStats);
			// Published after saving; applyAdjustments in this process reads it from now on.
			lastStats = tmpPrayerStats;
		}
	}

	/**
	 * Times for one day; at high latitudes the stored yearly Fajr/Ishaa averages are loaded
	 * or recomputed first, unless the times are shown as calculated.
	 */
	private static PrayerTime[] timesForDay(int year, int month, int day, double latitude, double longitude,
                                    int elevation, int timezoneOffset, TimesOptions options, Context context, boolean showTimesAsCalculated) {

		// Only used on the city-table path.
		int todayCityID;

		// Statistics are loaded at most once per process, only for calculated methods with
		// high-latitude method 4 at latitude 48.6 or more, and never while the yearly scan itself
		// is running.
		if (!showTimesAsCalculated && options.getMethod() <= 100 && options.getHighLatitudeMethod() == 4 && latitude >= 48.6
				&& lastStats == null) {

			MWLHighLatitudeInfo storedStats = Settings2.getInstance(context).loadHighLatitudeData();
			if (storedStats != null) {
				// Saved data is rejected if the options string differs, the location moved far, or
				// the version is not "1.0".
				if (!storedStats.getOptionStr().equalsIgnoreCase(options.buildOptionsString(true).toString()) ||
						FusedLocator.hasMovedFar(latitude, longitude, storedStats.getLatitude(), storedStats.getLongitude()) ||
						!storedStats.getVersion().equalsIgnoreCase("1.0")) {
					storedStats = null;
				} else {
					lastStats = storedStats;
				}
			}
			if (storedStats == null) {
				// Rebuilds the statistics and sets lastStats. It replaces the shared dayCalculator
				// and finally nulls it, so computeTimes below creates a fresh one for this day.
				computeFajrIshaaAverage(context, latitude, longitude, elevation, timezoneOffset, options);
			}
		}

		// Method numbers up to 100 are calculated from the sun; higher ones come from the city
		// database.
		if (options.getMethod() <= 100) {
			return computeTimes(year, month, day,
					latitude, longitude, elevation, timezoneOffset,	options, context);
		}

		LogFileManager.logDebug("PrayerTimes: getPrayerTimesForDay(), Using method times: " + options.getMethod());

		// by city
		PrayerTimesDatabase db;
		db = PrayerTimesDatabase.getInstance(context);
		todayCityID = (int) options.getCityId();
		// Per-city minute shifts for this method and month, one per prayer.
		int[] monthAdjustments = db.getCityShifts(todayCityID,
				options.getMethod(), month);
		// Unless entry 7 of the shift table equals 77, the astronomical calculation is used even
		// for a table method.
		if (monthAdjustments[7] != 77) {

			return computeTimes(year, month, day,
					latitude, longitude, elevation,	timezoneOffset, options, context);

		}

		// use method times shifted by the city adjustments
		int[] todayTimes = db.getMethodYearTimes(
				options.getMethod(), month, day);
		// Times are HHMM integers. Shifted minutes carry into the hour: 0455 + 7 gives m = 62, so
		// 5:02 and 502; 0500 - 10 gives m = -10, so 4:50 and 450.
		for (int i = 0; i < 7; i++) {
			int h = todayTimes[i] / 100;
			int m = (todayTimes[i] % 100) + monthAdjustments[i];
			if (m > 59) {
				h++;
				m = m - 60;
			} else {
				if (m < 0) {
					h--;
					m = m + 60;
				}
			}
			todayTimes[i] = h * 100 + m;
		}

		// The last entry is dropped before conversion.
		int[] timesExceptLast = Arrays.copyOf(todayTimes, todayTimes.length - 1);
		return timesFromCalculator(year, month, day, timesExceptLast);
	}

	/**
	 * Computes one day with the shared calculator. If a calculator already exists, only its date
	 * changes, so the location and options passed here apply only when a new one is created.
	 */
	private static PrayerTime[] computeTimes(int year, int month, int day, double latitude,
                                             double longitude, int elevation, int timezoneOffset,
                                             TimesOptions options, Context context) {
		synchronized (calculatorLock) {
			// use dayCalculator
			if (dayCalculator == null) {
				dayCalculator = new DayCalculator(year, month, day, latitude,
						longitude, elevation, timezoneOffset, options, context);
			} else {
				dayCalculator.setDate(year, month, day);
			}

			dayCalculator.isValid(0);
			dayCalculator.isValid(6);
			// Makes each prayer use the declination and noon that initSun computed once for the
			// date, instead of recomputing the sun for each prayer's time of day.
			dayCalculator.useCachedSun = true;
			lastTimes = dayCalculator.calculate();
			// The calculation just updated the static shift, so this reads the value for this
			// date.
			ishaaShiftMinutes = dayCalculator.ishaaShift();

			return lastTimes;
		}
	}

	/**
	 * Builds PrayerTime objects from HHMM table values; the date-only calculator supplies just the
	 * day's midnight millis, and every status is 0.
	 */
	private static PrayerTime[] timesFromCalculator(int year, int month, int day,
                                                    int[] timesExceptLastMethod) {
		DayCalculator dayCalculator = new DayCalculator(year, month, day);
		return dayCalculator.getPrayerTimesForDayForMonth(timesExceptLastMethod);
	}

	/**
	 * Returns one row per day for a month of the chosen calendar type, plus one extra row for the
	 * day after it. The walk starts at the given date itself, not at the first day of its month,
	 * and advances through Gregorian days.
	 */
	public static PrayerTime[][] timesForMonth(Context context, long date,
                                        double latitude, double longitude, int elevation,
                                        int timezoneOffset, TimesOptions options, int calendarType) {

		int year, month, day;
		Calendar gregorianCal = Calendar.getInstance();
		gregorianCal.setTimeInMillis(date);
		// Round-trips the millis through the calendar; the value is reassigned again after the
		// alternate calendar reads it.
		date = gregorianCal.getTimeInMillis(); // set getTimeInMillis to new date
		Calendar cal = CalendarFactory.createCalendar(calendarType, context);
		cal.setTimeInMillis(date);
		date = cal.getTimeInMillis(); // set getTimeInMillis to new date
		PrayerTime[] day_times = null;

		year = gregorianCal.get(Calendar.YEAR);
		month = gregorianCal.get(Calendar.MONTH) + 1;
		day = gregorianCal.get(Calendar.DAY_OF_MONTH);

		// Month length comes from the chosen calendar type, so it can differ from the Gregorian
		// month being walked; a negative answer is logged and replaced by 30.
		int daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (daysOfMonth < 0) {
			LogFileManager.logError("PrayerTimes: getPrayerTimesForMonth(), getActualMaximum:" + daysOfMonth + ", type: " + calendarType);
			daysOfMonth = 30;
		}

		PrayerTime[][] month_times;
		// One extra slot for the day after the month.
		month_times = new PrayerTime[daysOfMonth + 1][];

		synchronized (calculatorLock) {
			// calculated methods share one day calculator
			if (options.getMethod() <= 100) {
				// Calculated methods get one calculator for the whole walk; for table methods it
				// is left as it is.
				dayCalculator = new DayCalculator(year, month, day, latitude,
						longitude, elevation, timezoneOffset, options, context);
			}

			// false lets the first day load or rebuild the high-latitude statistics.
			boolean showTimesAsCalculated = false;
			for (int i = 0; i < daysOfMonth; i++) {
				day_times = timesForDay(year, month, day, latitude,
						longitude, elevation, timezoneOffset, options, context, showTimesAsCalculated);

				month_times[i] = day_times;

				// Advances the Gregorian calendar to the next day.
				if (i < daysOfMonth) {
					gregorianCal.add(Calendar.DAY_OF_MONTH, 1);
					year = gregorianCal.get(Calendar.YEAR);
					month = gregorianCal.get(Calendar.MONTH) + 1;
					day = gregorianCal.get(Calendar.DAY_OF_MONTH);

					// The null check is for table methods and for a calculator the yearly scan has
					// just dropped; computeTimes creates one in that case.
					if (dayCalculator != null) {
						dayCalculator.setDate(year, month, day);
					}
				}
			}

			// one extra day after the month
			month_times[daysOfMonth] = timesForDay(year, month, day, latitude, longitude, elevation, timezoneOffset, options, context, showTimesAsCalculated);

			// Dropped so that later calls do not reuse this location's calculator.
			dayCalculator = null;
		}

		return month_times;
	}

	/**
	 * Returns eight rows: the seven days from the start of the week that contains the date, and
	 * the day after.
	 */
	public static PrayerTime[][] timesForWeek(long date, double latitude,
                                       double longitude, int elevation, int timezoneOffset,
                                       TimesOptions options, Context context) {

		int year, month, day;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		date = cal.getTimeInMillis(); // refresh the date

		// Steps back by the week-day index so the walk starts on the first day of that week.
		int weekDay = CalendarHelper.getWeekDayIndex(cal);
		cal.add(Calendar.DAY_OF_MONTH, -weekDay);

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);

		// Seven days plus the day after.
		PrayerTime[][] week_times = new PrayerTime[8][];

		synchronized (calculatorLock) {
			// calculated methods share one day calculator
			if (options.getMethod() <= 100) {
				dayCalculator = new DayCalculator(year, month, day, latitude,
						longitude, elevation, timezoneOffset, options, context);
			}

			// Statistics may be loaded or rebuilt on the first day.
			boolean showTimesAsCalculated = false;
			for (int i = 0; i < 8; i++) {
				PrayerTime[] day_times = timesForDay(year, month, day, latitude,
						longitude, elevation, timezoneOffset, options, context, showTimesAsCalculated);

				week_times[i] = day_times;

				// The calendar advances only after the first seven rows, so the eighth row is the
				// day after the week.
				if (i < 7) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH) + 1;
					day = cal.get(Calendar.DAY_OF_MONTH);

					if (dayCalculator != null) {
						dayCalculator.setDate(year, month, day);
					}
				}
			}

			// Not kept after the batch, as in timesForMonth.
			dayCalculator = null;
		}

		return week_times;
	}

	/**
	 * Scans today's times for the first entry not yet reached, skipping index 4 and entries with
	 * status -1, and takes the entry before it as previous if that entry has status 0. For
	 * example, at 13:10 with Dhuhr 12:30 and Asr 15:45, Asr is next and Dhuhr previous. Falls back
	 * to tomorrow's first usable entry and to the last usable entry of the day before the
	 * calendar's date.
	 */
	private synchronized PrayerTime[] previousAndNext() {

		PrayerTime[] neighborPrayers = new PrayerTime[2];

		// May recompute today's times if the day or options changed.
		PrayerTime[] prayers = getTodayTimes();

		Calendar cal;
		cal = Calendar.getInstance();

		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);

		for (int i = 0; i < prayers.length; i++) {
			// skip the prayer Bitmap
			if (i == 4) {
				continue;
			}

			if (prayers[i].getStatus() == -1) {
				continue;
			}

			// Entries whose hour and minute are at or before now are already past.
			if (currentHour > prayers[i].getHour()
					|| (currentHour == prayers[i].getHour() && currentMinute >= prayers[i]
							.getMinute())) {
				continue;
			}

			// Before index 5, the entry at 4 is skipped and index 3 becomes the previous prayer.
			if (i > 0 && prayers[i - 1].getStatus() == 0) {
				if (i - 1 == 4) {
					neighborPrayers[0] = prayers[i - 2]; // return a
															// prayer before
															// the prayer map
				} else {
					neighborPrayers[0] = prayers[i - 1];
				}
			}
			else
			{
				// When the entry before has a nonzero status, no previous is taken and the scan
				// continues, so a later upcoming entry can replace the next slot.
				neighborPrayers[0] = null;
			}

			neighborPrayers[1] = prayers[i];

			// Stops at the first upcoming entry when it is Fajr or when both neighbors are set.
			if (i == 0 || ((neighborPrayers[0] != null) && (neighborPrayers[1] != null))) {
				break;
			}
		}

		// Every entry today has passed.
		if (neighborPrayers[1] == null) { // no next prayer today,
											// compute tomorrow prayers

			cal.add(Calendar.DATE, 1); // add one day

			// get prayer times
			PrayerTime[] tomorrowPrayers = timesForDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), settings.getLatitude(),
					settings.getLongitude(), settings.getElevation(), settings.getTimezone(),
					settings, context, false);

			// First entry of tomorrow that is neither method 4 nor status -1.
			for (PrayerTime prayer : tomorrowPrayers) {
				if (prayer.getMethod() == 4 || prayer.getStatus() == -1) {
					continue;
				}

				neighborPrayers[1] = prayer;
				break;
			}
		}

		// No usable previous entry was found in today's list.
		if (neighborPrayers[0] == null) { // Fajr not yet there
											// compute yesterday prayers
			cal.add(Calendar.DATE, -1); // subtract one day

			// get prayer times
			PrayerTime[] prayers2 = timesForDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), settings.getLatitude(), settings.getLongitude(), settings.getElevation(), settings.getTimezone(),
					settings, context, false);

			// Searches backwards for the last entry that is neither method 4 nor status -1.
			for (int i = prayers2.length - 1; i >= 0; i--) {
				if (prayers2[i].getMethod() == 4
						|| prayers2[i].getStatus() == -1) {
					continue;
				}

				neighborPrayers[0] = prayers2[i];
				break;
			}
		}

		// Cached so later calls can skip the scan while now stays between them.
		previousPrayer = neighborPrayers[0];
		nextPrayer = neighborPrayers[1];

		LogFileManager.logDebug("PrayerTimes: getPreviousAndNextPrayers(), current: " + previousPrayer.getMethod());

		return neighborPrayers;
	}

	/**
	 * Clearing the old instance before replacing it also resets the shared static calculator and
	 * statistics.
	 */
	private static void init(Context context) {
		LogFileManager.logVerbose("PrayerTimes: init(),");
		if (instance != null) {
			instance.clear();
		}
		instance = new PrayerTimes(context);
	}

	/**
	 * Throws if no settings object is available. Otherwise it takes a new options snapshot and
	 * today's date, which recomputeToday then uses.
	 */
	private synchronized void resetDate() {
        final Settings2 settings2 = Settings2.getInstance(context);
		if (settings2 == null) {
			throw new IllegalStateException("Initialization failed while init Prayer Times instance .. !!");
		}
		settings = settings2.getCalcTimesOptions();
		calcTime = new Date().getTime();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(calcTime);
		calcTime = cal.getTimeInMillis(); // refresh date

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns true when the cached pair must be refreshed: either neighbor is unset, or now lies
	 * outside the range from previous (inclusive) to next (exclusive). With previous 12:30, next
	 * 15:45 and now 14:00 it returns false, so the cached pair is used.
	 */
	private synchronized boolean isBetweenPrevAndNext(long now) {
		if (previousPrayer == null || nextPrayer == null) {
			LogFileManager.logDebug("PrayerTimes: isBetweenPreviousAndNextPrayers(), Prayers not set yet!");
			return true;
		}

		boolean inRange = now >= previousPrayer.getTimestamp()
				&& now < nextPrayer.getTimestamp();
		LogFileManager.logDebug("PrayerTimes: isBetweenPreviousAndNextPrayers(), " + inRange);

		return !inRange;
	}

	/**
	 * Uses the stored date, not the clock, so resetDate has to run first after midnight, as
	 * getTodayTimes does.
	 */
	private synchronized void recomputeToday() {

		todayTimes = timesForDay(year, month, day,
				settings.getLatitude(), settings.getLongitude(), settings.getElevation(),
				settings.getTimezone(), settings, context, false);
	}

	/**
	 * Writes month and day into currentDay and the day before into previousDay, e.g. March 1 in a
	 * leap year gives 3/1 and 2/29. The shared loop calendar is stepped back and then forward
	 * again, so its position is unchanged.
	 */
	private static void storeDayBefore(Calendar cal, int month, int day, int[] currentDay, int[] previousDay) {
		// save current and previous month and day
		cal.add(Calendar.DAY_OF_MONTH, -1);
		int m2 = cal.get(Calendar.MONTH) + 1;
		int d2 = cal.get(Calendar.DAY_OF_MONTH);

		currentDay[0] = month;
		currentDay[1] = day;
		previousDay[0] = m2;
		previousDay[1] = d2;

		cal.add(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Returns the options string with today's date and the app build stamped in at fixed
	 * positions, cut to 77 characters; "-" when no options are loaded.
	 */
	public synchronized String getOptionsString(Context context) {
		if(settings == null){
			return "-";
		}

		StringBuilder sb = new StringBuilder(settings.buildOptionsString(false));

		// A short string is only logged; the replacements below still run.
		if (sb.length() < 77) {
					LogFileManager.logError("PrayerTimes: GetPrayerOptionsString(), "
					+ "Options String Length="+sb.length());
		}

		// Each replace swaps three characters for two, so the builder shrinks by one each time.
		// The year goes to 66-67, the month to 68-69, the day to 70-71, and '|' then lands at 72.
		sb.replace(66,  69, String.format(Locale.US, "%02d", year - 2000));
		sb.replace(68, 71, String.format(Locale.US, "%02d", month));
		sb.replace(70, 73, String.format(Locale.US, "%02d", day));
		sb.setCharAt(72, '|');

		PackageInfo pInfo;
		String version = "";
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
			// Keeps only the part after the last dot of the version name, e.g. "1.2.345" gives
			// "345", written as "0345" at 73-76.
			version = version.substring(version.lastIndexOf(".") + 1);
		} catch (PackageManager.NameNotFoundException e) {
			LogFileManager.logError("PrayerTimes: GetPrayerOptionsString(), getPackageName() caused an exception: " + e.getMessage());
		}

		try {
			// If that part is not a number, the error is logged and positions 73-76 keep their
			// earlier contents.
			sb.replace(73, 77, String.format(Locale.US, "%04d", Integer.parseInt(version)));
		} catch (NumberFormatException e) {
			LogFileManager.logError("PrayerTimes: GetPrayerOptionsString(), buildNumber exception:" + e.getMessage());
		}

		sb.setLength(77);

		return sb.toString();
	}


	/**
	 * First 65 characters of the unstamped options string, i.e. without the date and build fields.
	 */
	public synchronized String getOptionsPrefix(Context context) {
		StringBuilder sb = settings.buildOptionsString(false);
		sb.setLength(65);
		return sb.toString();
	}

	/**
	 * Releases this instance's times and options, and under calculatorLock the shared calculator
	 * and statistics too, so the next timesForDay call reloads the statistics from settings.
	 */
	public synchronized void clear() {
		if (todayTimes != null) {
			java.util.Arrays.fill(todayTimes, null);
		}

		todayTimes = null;
		settings = null;
		synchronized (calculatorLock) {
			dayCalculator = null;
			lastStats = null;
		}

		previousPrayer = null;
		nextPrayer = null;

		calcTime = 0;

		System.gc();
	}

	/**
	 * Uses the cached previous prayer while now is still inside the cached range; otherwise it
	 * rescans. Throws NullPointerException when no previous prayer can be found.
	 */
	public synchronized PrayerTime getCurrentPrayer() {

		PrayerTime prayer;

		// recalculate if needed
		if (isBetweenPrevAndNext(new Date().getTime())) {
			// The real current prayer time
			prayer = previousAndNext()[0];
			LogFileManager.logDebug("PrayerTimes: getCurrPrayer(), : " + prayer.getMethod());
		} else
			prayer = previousPrayer;

		if (prayer == null) {
			throw new NullPointerException("Failed to get current prayer time.");
		}

		previousPrayer = prayer;

		return prayer;
	}

	/**
	 * Same pattern for the next prayer; throws when none is found.
	 */
	public synchronized PrayerTime getNextPrayer() {

		PrayerTime prayer;

		// recalc if needed
		if (isBetweenPrevAndNext(new Date().getTime())) {
			// the real next prayer time
			prayer = previousAndNext()[1];
			LogFileManager.logDebugFrom(this, prayer.getMethod() + "");
		} else
			prayer = nextPrayer;

		if (prayer == null) {
			throw new NullPointerException("Failed to get next prayer time.");
		}

		nextPrayer = prayer;

		return prayer;
	}

	/**
	 * After midnight or an options change, refreshes the stored date and options, then recomputes.
	 */
	public synchronized PrayerTime[] getTodayTimes() {
		if (isRecalcNeeded()) {
			resetDate(); // refresh the date
			recomputeToday();
		}

		return todayTimes;
	}

	/**
	 * Uses the clock's tomorrow, not the stored date, with the stored options and location.
	 */
	public synchronized PrayerTime[] getTomorrowTimes() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);

		int yy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DATE);

		return timesForDay(yy, mm, dd, settings.getLatitude(),settings.getLongitude(),
				settings.getElevation(), settings.getTimezone(), settings, context, false);
	}

	/**
	 * When a recalculation is due, it recomputes the times and rescans the previous and next
	 * prayers; the stored date and options snapshot are not refreshed here.
	 */
	public synchronized void update() {
		// recalc if needed
		if (isRecalcNeeded()) {
			recomputeToday();
			getCurrentPrayer();
			getNextPrayer();
		}
	}

	/**
	 * True when there are no times or options yet, when the date has changed, when settings cannot
	 * be read, or when the stored options are no longer equal to the current ones.
	 */
	public synchronized boolean isRecalcNeeded() {
		if(settings==null || todayTimes==null || todayTimes.length==0){
			return true;
		}

		// recalculate if the day or the settings have changed

		boolean b;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());

		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDay = c.get(Calendar.DAY_OF_MONTH);

		b = year != curYear ||
			month != curMonth ||
			day != curDay;

		if(b){
			return b;
		}

		final Settings2 settingsInstance = Settings2.getInstance(context);
		if(settingsInstance==null){
			LogFileManager.logWarning("PrayerTimes: isTodayPrayersRequireRecalc(), Initialization failed to get a settings instance .. !!");
			return true;
		}
		final TimesOptions settings2 = settingsInstance.getCalcTimesOptions();
		b = !settings.equals(settings2) || b;
		return b;
	}

	/**
	 * Per-location calculator that holds the options and the sun values for one date. setDate must
	 * run before calculate (both full constructors do so), and a new date resets the Fajr/Ishaa
	 * statuses and percentages.
	 */
	static class DayCalculator {
		private double longitude;
		private double latitude;
		/**
		 * Julian day of the date, shifted by the longitude's fraction of a day in initSun.
		 */
		private double julianDate;
		/**
		 * Sun declination and solar noon at the start of the date, used when useCachedSun is set.
		 */
		private double declination, noon;
		private int elevation;
		private int timezoneOffset;
		private TimesOptions options;
		/**
		 * 0 = normal, 1 = no solution or inside the stored invalid stretch, 2 = moved by the
		 * 5-minutes-a-day limit; copied into the PrayerTime status of entries 0 and 6.
		 */
		private int fajrStatus;
		private int ishaStatus;
		/**
		 * Fajr and Ishaa night fractions times 10000 for the current date, or null when
		 * applyAdjustments did not record them.
		 */
		private int[] shiftPercentages;
		private boolean isRamadan;
		/**
		 * Local midnight of the date in the default time zone.
		 */
		private long dateMillis;
		private int year, month, day;
		private boolean useCachedSun;
		private Context context;

		/**
		 * Date-only form: options stay null, so setDate skips the Ramadan check. It is used here
		 * only for converting table times.
		 */
		public DayCalculator(int year, int month, int day) {
			setDate(year, month, day);
		}

		/**
		 * setDate runs after initSettings so that the sun values and the Ramadan flag reflect the
		 * given date.
		 */
		public DayCalculator(int year, int month, int day, double latitude,
				double longitude, int elevation, int timezoneOffset, TimesOptions options, Context context) {
			initSettings(latitude, longitude, elevation, timezoneOffset,
					options, context);
			setDate(year, month, day);
		}

		/**
		 * Adds the whole-hour offset from the options to every time, e.g. 1 moves 5.2 to 6.2; zero
		 * or negative offsets leave the times unchanged.
		 */
		private double[] applyOffset(double[] m) {
			int offset = options.getHourOffset(); // get offset
			// modify prayer times array
			if (offset > 0) {
				for (int i = 0; i < m.length; i++) {
					m[i] += (float) offset;
				}
			}

			return m;
		}

		/**
		 * Apply the time zone, fixed Maghrib/Ishaa durations and the high latitude adjustments
		 *
		 * @param m Fajr, sunrise, ..., Maghrib, Ishaa
		 */
		private double[] applyAdjustments(double[] m) {
			// Shifts every time by timezoneOffset / 100 hours minus longitude / 15, e.g. 300 at
			// longitude 30 gives 3 - 2 = +1 hour.
			for (int i = 0; i < m.length; i++) {
				m[i] += timezoneOffset / 100.0 - longitude / 15.0;
			}

			// Fixed-minute Maghrib: sunset plus the configured minutes, e.g. 3 gives m[4] + 0.05.
			if (options.getMaghribType() == 1.0F) {
				m[5] = m[4] + options.getMaghribValue() / 60.0f;
			}

			// Fixed-interval Ishaa counts from Maghrib: 2 hours during Ramadan, otherwise the
			// configured minutes, e.g. 90 adds 1.5 hours.
			if (options.getIshaaType() == 1.0F) {
				if (isRamadan) {
					m[6] = m[5] + 2.0;
				} else {
					m[6] = m[5] + options.getIshaaValue() / 60.0f;
				}
			}

			// A NaN time means no solution for the angle. A date strictly between the stored first
			// start and last end of the stretch is marked as well, so neighboring days switch to
			// the adjusted time consistently.
			if (Double.isNaN(m[0])) {
				fajrStatus = 1;
			} else if (lastStats != null && dateMillis > lastStats.getFirstFajrStart() && dateMillis < lastStats.getLastFajrEnd()) {
					fajrStatus = 1;
			}

			if (Double.isNaN(m[6])) {
				ishaStatus = 1;
			} else if (lastStats != null && dateMillis > lastStats.getFirstIshaStart() && dateMillis < lastStats.getLastIshaEnd()) {
				ishaStatus = 1;
			}

			// Either flag recomputes the affected times from the night length; Maghrib is also
			// capped there.
			boolean fajrAdjust = fajrStatus != 0;
			boolean ishaaAdjust = ishaStatus != 0;
			if (fajrAdjust | ishaaAdjust) {
				m = adjustFajrIshaa(m, fajrAdjust, ishaaAdjust);
			}

			// record percentages if in high latitude location
			if (latitude >= 48.6 && (fajrStatus == 0 || ishaStatus == 0)) {
				shiftPercentages = new int[2];

				// compute percentage for adjustment
				computeShiftPercentages(m, shiftPercentages);

				if (fajrStatus != 0) {
					shiftPercentages[0] = 0;
				}

				if (ishaStatus != 0) {
					shiftPercentages[1] = 0;
				}
			}

			return m;
		}

		/**
		 * Apply tuned minutes to prayers
		 */
		private double[] applyTuning(double[] m) {
			// Adds per-prayer tuning minutes, e.g. 2 adds 0.0333 hours. Offsets beyond the seven
			// times are ignored, and times without an offset stay as they are.
			int[] offsets = options.getTuning();
			for (int i = 0; i < m.length; i++)
				if (i < offsets.length) {
					m[i] = m[i] + (float) offsets[i] / 60.0F;
				}

			return m;
		}

		/**
		 * Asr altitude from the shadow factor: angle = -arccot(factor + tan|latitude -
		 * declination|), solved as an afternoon time by timeAtAltitude.
		 */
		private double asrTime(double factor, double time) {
			double decl = useCachedSun ? declination : declination(time);
			double angle = -AstroMath.arccotDegrees(factor
					+ AstroMath.tanDegrees(Math.abs(latitude - decl)));
			return timeAtAltitude(angle, time);
		}

		/**
		 * Hour-angle solution for the sun at the given angle, in hours from noon. Angles above 90
		 * mean the morning side, so Fajr passes 180 - fajrAngle and sunrise 179.167, and the arc
		 * is subtracted from noon. isValid reports false for the same out-of-range ratio.
		 */
		private double timeAtAltitude(double angle, double time) {
			double decl, noon;

			if (useCachedSun) {
				decl = declination;
				noon = this.noon;
			} else {
				decl = declination(time);
				noon = midday(time);
			}

			double arc = AstroMath.acosDegrees((-AstroMath
					.sinDegrees(angle) - AstroMath.sinDegrees(decl)
					* AstroMath.sinDegrees(latitude))
					/ (AstroMath.cosDegrees(decl) * AstroMath
					.cosDegrees(latitude))) / 15.0;

			return noon + (angle > 90.0 ? -arc : arc);
		}

		/**
		 * Returns the seven raw times in hours (Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib,
		 * Ishaa), either from the sun's position or, in simple-times mode, as a synthetic schedule
		 * starting shortly after the current minute.
		 */
		private double[] computeTimes(double[] times) {
			double[] t = times;
			double fajr, sunrise, dhuhr, asr, sunset, maghrib, isha;

			// Simple-times mode reads settings through the singleton's context, so the instance
			// must already exist.
			if (AppConfig.useSimpleTimes) {
                long dateMillis = new Date().getTime();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                int mod = options.getHourOffset();
                if (mod > 0) {
                    // The hour offset is taken away here because applyOffset adds it back later;
                    // e.g. offset 1 at hour 0 gives -1, which wraps to 23.
                    hour = hour - mod;
                    if (hour < 0) {
                        hour += 24;
                    }
                }

                int minute = calendar.get(Calendar.MINUTE);

                final Settings2 settings2 = Settings2.getInstance(PrayerTimes.instance.context);
                final RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(PrayerTimes.instance.context);
                long simpleTime = settings2.getTestFajrTime();

                // One minute ahead, plus the Fajr before-reminder minutes when both reminder
                // switches are on.
                int testMinute = minute + 1; // next minute
                if (remindersMiniSettings.isVisualReminderEnabled(0) && remindersMiniSettings.isBeforeReminderEnabled(0)) {
                    testMinute += remindersMiniSettings.getBeforeReminderMinutes(0);
                }
                if (testMinute >= 60) {
                    testMinute -= 60;
                    hour++;
                }

                // The start is stored as hours times one million. At 10:20 with no reminder, 10 +
                // 21/60 + 0.08333 gives about 10.4333, stored as about 10433330.
                fajr = hour + (testMinute) / 60.0 + 0.08333;
                long currHour = (long) (fajr * 1000000);

                // keep the stored start time while it is still within the hour
                if (simpleTime < 0 || simpleTime + 1000000 <= currHour || currHour < simpleTime) {
                    settings2.saveTestFajrTime(currHour);
                    final int disableState = -2;
                    remindersMiniSettings.setCurrentPrayerId(disableState);
                    remindersMiniSettings.setSavedPrayerEventType(disableState);
                    remindersMiniSettings.setNextEventToServe(disableState);
                    remindersMiniSettings.setSavedNextTime(disableState);
                } else {
                    // Otherwise the stored start is reused, so repeated calls within the hour give
                    // the same schedule.
                    fajr = simpleTime / 1000000.0;
                }

                // Each later time is ten minutes after the one before; Maghrib equals sunset.
                final double mwInc = 10 / 60.0f; // ten minute increments
                sunrise = fajr + mwInc;
                dhuhr = sunrise + mwInc;
                asr = dhuhr + mwInc;
                sunset = asr + mwInc;
                isha = sunset + mwInc;
                maghrib = sunset;
            } else {
            // plain
                double[] dayPortion = toDays(t);
                fajr = timeAtAltitude(180.0F - options.getFajrAngle(),
                        dayPortion[0]);

                // Elevation counts only when correction is enabled; -99999 and negative values
                // count as 0.
                double usedElevation = !options.isElevationCorrected() || elevation == -99999 || elevation < 0 ? 0 : elevation;
                // Horizon dip in degrees, 2.076 * sqrt(h) / 60, e.g. 100 m gives 10 * 2.076 / 60,
                // about 0.346.
                double sunriseCorrection = Math.sqrt(usedElevation) * 2.076 / 60.0;

                double sunrise_0 = timeAtAltitude(179.167, dayPortion[1]);
                double sunrise_1 = timeAtAltitude(179.167 - sunriseCorrection, dayPortion[1]);

                // measure shift due to elevation correction
                ishaaShiftMinutes = (int) (( sunrise_0 * 1000 - sunrise_1 * 1000)*60/1000);

                sunrise = sunrise_1;

                dhuhr = useCachedSun ? noon : midday(dayPortion[2]);
                asr = asrTime(options.getAsrFactor(), dayPortion[3]);

                // 0.833 degrees below the horizon plus the elevation dip.
                double sunsetCorrection = Math.sqrt(usedElevation) * 2.076 / 60.0 + 0.833;

                sunrise_0 = timeAtAltitude(0.833, dayPortion[4]);
                sunrise_1 = timeAtAltitude(sunsetCorrection, dayPortion[4]);

                sunset = sunrise_1;
                // Maghrib by angle; applyAdjustments replaces it when the Maghrib type is fixed
                // minutes.
                maghrib = timeAtAltitude(options.getMaghribValue(), dayPortion[5]);
                // Only angle-based Ishaa is computed here. For fixed-interval Ishaa,
                // applyAdjustments fills in the time before it checks for NaN.
                isha = (options.getIshaaType() == 0.0F) ? timeAtAltitude(options.getIshaaValue(), dayPortion[6])
                        : Double.NaN;
            }
            return new double[]{fajr, sunrise, dhuhr, asr, sunset, maghrib,
					isha};
		}

		/**
		 * Solar noon is 12 hours minus the equation of time, brought into the hour range by
		 * fixHour.
		 */
		private double midday(double time) {
			double eqt = equationOfTime(julianDate + time);

			return AstroMath.fixHour(12 - eqt);
		}

		private double[] toDays(double[] prayerTimes) {
			for (int i = 0; i < 7; i++) {
				prayerTimes[i] /= 24;
			}

			return prayerTimes;
		}

		private double equationOfTime(double date) {
			// equation of time
			return sunPosition(date)[1];
		}

		/**
		 * Longitude divided by 360 shifts the Julian day, e.g. 90 degrees is 0.25 day; noon and
		 * declination are then taken at the start of that day.
		 */
		private void initSun() {
			// calculate current Julian date
			double lw = longitude / 360;
			julianDate = AstroMath.julianDay(year, month, day) - lw;
			noon = midday(0);
			declination = declination(0);
		}

		/**
		 * Only entries 0 and 6 can carry a nonzero status.
		 */
		private PrayerTime[] getPrayerTimesForDay(double[] p) {
			PrayerTime[] ptList = new PrayerTime[p.length];
			for (int i = 0; i < p.length; i++) {
				int status = 0;
				if (i == 0 && fajrStatus != 0) {
					status = fajrStatus;
				} else if (i == 6 && ishaStatus != 0) {
					status = ishaStatus;
				}

				ptList[i] = new PrayerTime(dateMillis, p[i], i, status);
			}

			return ptList;
		}

		private PrayerTime[] getPrayerTimesForDayForMonth(int[] p) {
			PrayerTime[] ptList = new PrayerTime[p.length];
			for (int i = 0; i < p.length; i++) {
				ptList[i] = new PrayerTime(dateMillis, p[i], i, 0);
			}

			return ptList;
		}

		/**
		 * Time fields are cleared before the date is set, so the result is local midnight of that
		 * date in the default time zone.
		 */
		private long dateToMillis(int year, int month, int day) {
			Calendar cal = Calendar.getInstance();

			// reset hours and lower attributes
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// set date
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1); // month value in Calendar is from 0 to 11
			cal.set(Calendar.DAY_OF_MONTH, day);

			return cal.getTimeInMillis();
		}

		// Compute declination angle of sun
		private double declination(double time) {
			return sunPosition(julianDate + time)[0];
		}

		/**
		 * Low-precision solar coordinates from days since the J2000 epoch: mean anomaly g, mean
		 * longitude q, ecliptic longitude l and obliquity e give the declination in degrees and
		 * the equation of time in hours.
		 */
		private double[] sunPosition(double jd) {
			double d = jd - 2451545.0;
			double g = 357.529 + 0.98560028 * d;
			g = AstroMath.fixAngle(g);
			double q = 280.459 + 0.98564736 * d;
			q = AstroMath.fixAngle(q);
			double l = q + 1.915 * AstroMath.sinDegrees(g) + 0.020
					* AstroMath.sinDegrees(2 * g);
			l = AstroMath.fixAngle(l);

			double e = 23.439 - 0.00000036 * d;

			double d2  = AstroMath.asinDegrees(AstroMath.sinDegrees(e)
					* AstroMath.sinDegrees(l));
			double ra = AstroMath.atan2Degrees(AstroMath.cosDegrees(e)
					* AstroMath.sinDegrees(l), AstroMath.cosDegrees(l)) / 15.0;
			ra = AstroMath.fixHour(ra);

			double eqt = q / 15.0 - ra;

			return new double[] { d2, eqt };
		}

		/**
		 * Stores the location and options, checks Ramadan only for calculation method 0 when
		 * Ramadan is not ignored, and recomputes the sun values for the current date fields.
		 */
		public void initSettings(double latitude, double longitude,
                                 int elevation, int timezone, TimesOptions options,
                                 Context context) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.elevation = elevation;
			this.timezoneOffset = timezone;
			this.options = options;
			this.context = context;

			// check if Ramadan
			if (options.getCalcMethod() == 0 && !this.options.isRamadanIgnored()) {
				isRamadan = CalendarHelper
						.isInRamadan(context, dateMillis);
			}

			// init sun calculation
			initSun();
		}

		/**
		 * Set the day and reinitialize the sun parameters
		 */
		public void setDate(int year, int month, int day) {
			dateMillis = dateToMillis(year, month, day);
			this.year = year;
			this.month = month;
			this.day = day;
			// options is null for the date-only constructor, which skips the Ramadan check.
			if (options != null && options.getCalcMethod() == 0 && !options.isRamadanIgnored()) {
				isRamadan = CalendarHelper.isInRamadan(context, dateMillis);
			}

			initSun();
			// Resets the statuses and percentages so that a calculator reused for the next day
			// carries none of the previous day's flags.
			fajrStatus = 0;
			ishaStatus = 0;
			shiftPercentages = null;
		}

		/**
		 * Moves Fajr and Ishaa as fractions of the night (sunset to sunrise). With method 4 and
		 * statistics, the yearly average is used, limited so the time moves at most 5 minutes a
		 * day from the value at each edge of the stretch. For example, 3 days after a first valid
		 * Fajr of 2.0, an average of 1.5 is 30 minutes away, more than 15, so Fajr becomes 2.25
		 * and its status 2. Otherwise the options' night fraction for the angle is used.
		 */
		private double[] adjustFajrIshaa(double[] m, boolean adjustedFajr, boolean adjustedIshaa) {
			double nightPortion = AstroMath.hoursBetween(m[4], m[1]); // m[1] is sunrise, m[4] is sunset

			if (adjustedFajr) {
				double fajrPortion;

				if (options.getHighLatitudeMethod() == 4 && lastStats != null) {
					// use the yearly average, limited to 5 minutes a day from the first and last valid Fajr
					int daysSinceFajrStart = (int) CalendarHelper.millisToDays(dateMillis - lastStats.getFirstFajrStart());
					int daysToFajrEnd = (int) CalendarHelper.millisToDays(lastStats.getLastFajrEnd() - dateMillis);

					fajrPortion = lastStats.getFajrIshaaAverageShift()[0] * nightPortion;
					double averageFajr = m[1] - fajrPortion;
					int firstDiffMinutes = (int) (Math.abs(averageFajr - lastStats.getFirstFajrOrgValue()) * 60.0);
					int lastDiffMinutes = (int) (Math.abs(averageFajr - lastStats.getLastFajrOrgValue()) * 60.0);

					if (firstDiffMinutes > daysSinceFajrStart * 5) {
						fajrPortion = m[1] - (lastStats.getFirstFajrOrgValue() + daysSinceFajrStart * 5.0 / 60.0);
						fajrStatus = 2;
					} else if (lastDiffMinutes > daysToFajrEnd * 5) {
						fajrPortion = m[1] - (lastStats.getLastFajrOrgValue() + daysToFajrEnd * 5.0 / 60.0);
						fajrStatus = 2;
					}
				} else {
					fajrPortion = options.getNightFraction(options.getFajrAngle()) * nightPortion;
				}

				m[0] = m[1] - fajrPortion;
			}

			//	adjust Ishaa
			if (adjustedIshaa) {
				double ishaPortion;

				if (options.getHighLatitudeMethod() == 4 && lastStats != null) {
					// use the yearly average, limited to 5 minutes a day from the first and last valid Ishaa
					int daysSinceIshaStart = (int) CalendarHelper.millisToDays(dateMillis - lastStats.getFirstIshaStart());
					int daysToIshaEnd = (int) CalendarHelper.millisToDays(lastStats.getLastIshaEnd() - dateMillis);

					ishaPortion = lastStats.getFajrIshaaAverageShift()[1] * nightPortion;
					double averageIsha = m[4] + ishaPortion;
					int firstDiffMinutes = (int) (Math.abs(averageIsha - lastStats.getFirstIshaOrgValue()) * 60.0);
					int lastDiffMinutes = (int) (Math.abs(averageIsha - lastStats.getLastIshaOrgValue()) * 60.0);

					if (firstDiffMinutes > daysSinceIshaStart * 5) {
						ishaPortion = lastStats.getFirstIshaOrgValue() - daysSinceIshaStart * 5.0 / 60.0 - m[4];
						ishaStatus = 2;
						LogFileManager.logDebugFrom(this, String.format(Locale.ENGLISH, "Use Ishaa start 5 min to @(%d:%d): %.3f", day, month, ishaPortion));
					} else if (lastDiffMinutes > daysToIshaEnd * 5) {
						ishaPortion = lastStats.getLastIshaOrgValue() - daysToIshaEnd * 5.0 / 60.0 - m[4];
						ishaStatus = 2;
						LogFileManager.logDebugFrom(this, String.format(Locale.ENGLISH, "Use Ishaa last 5 min to @(%d:%d): %.3f", day, month, ishaPortion));
					} else {
						LogFileManager.logDebugFrom(this, String.format(Locale.ENGLISH, "Use Ishaa night average shift percentage@(%d:%d): %.3f", day, month, ishaPortion));
					}
				} else {
					// Fixed-interval Ishaa uses an 18 degree angle for its night fraction.
					double ishaAngle = options.getIshaaType() == 0.0F ? options.getIshaaValue() : 18.0;
					ishaPortion = options.getNightFraction(ishaAngle) * nightPortion;
				}

				m[6] = m[4] + ishaPortion;
			}

			// fix Maghrib m[5]
			double maghribAngle = options.getMaghribType() == 0.0F ? options.getMaghribValue() : 4.0;
			double mm = options.getNightFraction(maghribAngle) * nightPortion;
			if (Double.isNaN(m[5]) || (AstroMath.hoursBetween(m[4], m[5]) > mm)) { // m[4] is sunset
				if (Double.isNaN(m[5])) {
					LogFileManager.logDebugFrom(this, "Fixing Maghrib, NAN");
				} else {
					LogFileManager.logDebugFrom(this, String.format("Fixing Maghrib, diffs: %f -> %f",
							AstroMath.hoursBetween(m[4], m[5]), mm));
				}

				m[5] = m[4] + mm;
			}

			return m;
		}

		/**
		 * check if times are valid for the degree
		 *
		 * @param period the timeframe, 0 = Fajr, 6 = Ishaa
		 */
		public boolean isValid(int period) {
			// Applies the same ratio test as timeAtAltitude, using the cached declination. Ishaa
			// is checked only when it is angle-based, and any other period counts as valid.
			double angleFajr2, y2;
			if (period == 0) {
				angleFajr2 = 180.0F - options.getFajrAngle();
			} else {
				if (period == 6 && options.getIshaaType() == 0.0F) {
					angleFajr2 = options.getIshaaValue();
				} else {
					return true;
				}
			}

			double x = -AstroMath.sinDegrees(angleFajr2) - AstroMath.sinDegrees(declination) * AstroMath.sinDegrees(latitude);
			y2 = AstroMath.cosDegrees(declination) * AstroMath.cosDegrees(latitude);

			if ((Math.abs(x) > Math.abs(y2))) {
				return false;
			}

			return true;
		}

		/**
		 * Returns the static value set by the last computeTimes, not a value kept per calculator.
		 */
		public int ishaaShift() {
			return ishaaShiftMinutes;
		}

		/**
		 * Night fractions times 10000, e.g. an 8-hour night with Fajr 1.2 hours before sunrise
		 * gives 1500.
		 */
		public void computeShiftPercentages(double[] m, int[] percentages) {
			// Fajr and Ishaa portions of the night, scaled by 10000
			double nightPortion = AstroMath.hoursBetween(m[4], m[1]); // m[1] is sunrise, m[4] is sunset
			double fajrPortion = AstroMath.hoursBetween(m[0], m[1]);
			double ishaPortion = AstroMath.hoursBetween(m[4], m[6]);

			percentages[0] = (int) (fajrPortion / nightPortion * 10000.0);
			percentages[1] = (int) (ishaPortion / nightPortion * 10000.0);
		}

		/**
		 * Calculate times for the current date
		 */
		public PrayerTime[] calculate() {
			// Seeds in hours for each prayer. The second pass feeds the first pass's results back
			// as seeds, which changes the result only when useCachedSun is false.
			double[] times = new double[] { 5, 6, 12, 13, 18, 18, 18 }; // Prayer times

			for (int i = 1; i <= 2; i++)
				times = computeTimes(times);

			// The order matters: the offset first, then the time-zone conversion and high-latitude
			// adjustments, then tuning, which simple-times mode skips.
			times = applyOffset(times);
			times = applyAdjustments(times);
			if (!AppConfig.useSimpleTimes) {
				times = applyTuning(times);
			}

			return getPrayerTimesForDay(times);
		}
	}

}
