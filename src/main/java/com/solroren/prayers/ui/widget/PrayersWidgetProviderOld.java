/*
 * Keeps a home-screen widget showing the prayer now in progress, the next prayer and a countdown
 * between them, with two progress bars and two label bitmaps whose size and opacity shift as the
 * interval passes. Custom broadcasts arrive from a repeating alarm, from a runtime TIME_TICK
 * receiver that re-sends them to this class, and from new-prayer or refresh actions. onReceive
 * sends them through checkMinuteUpdate, which throttles to one render per minute, reloads the
 * cached prayer data and re-arms the alarm when a source lags; onUpdate then draws. All state sits
 * in static fields shared across provider instances in the process, with times kept as whole
 * minutes since the epoch. When neither this provider nor PrayersWidgetProvider has widgets,
 * onReceive still runs checkTimeValidity so missed-prayer reminders go out.
 */
package com.solroren.prayers.ui.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.solroren.prayers.service.reminder.ReminderReceiver;
import com.solroren.prayers.ui.activity.PrayersScreen;

import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.UsageHelper;

import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.reminder.ReminderData;
import com.solroren.prayers.FeatureNew;
import app.settings.MiniSettings;
import app.res2.DimenResources;
import app.res2.LayoutResources;
import app.res2.ViewIdResources;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayersWidgetProviderOld extends AppWidgetProvider {

    /**
     * Label for the prayer now in progress, built by updateWidgetVars as the localized name, a
     * space and the formatted time.
     */
    private static String prevPrayerLabel = "Prev 00:00 --";
    private static String nextPrayerLabel = "next 00:00 --";
    /**
     * Minutes since the epoch (milliseconds divided by 60000) of the current prayer's start and of
     * the next prayer; onUpdate measures elapsed and remaining time against them.
     */
    private static int prevPrayerMinute = 0;
    private static int nextPrayerMinute = 0;
    private static int minutesBetweenPrayers = 0;
    /**
     * Divisor (times 100) that maps elapsed minutes to progress steps. For example, a 300-minute
     * interval with progressMax 8 gives 300*100/8 = 3750, and after 150 minutes progress is
     * 150*100/3750 = 4.
     */
    private static int progressScale = 0;
    /**
     * Largest progress step count, half the gap between the two text sizes; it also caps the size
     * and alpha shifts in onUpdate.
     */
    private static int progressMax = 0;
    /**
     * Pixel sizes read once from resources; 0 means they are not loaded yet.
     */
    private static int textSizeLarge = 0;
    private static int textSizeSmall = 0;
    /**
     * Styles are created once and then changed in place on each render.
     */
    private static WidgetTextStyle currentPrayerStyle = null;
    private static WidgetTextStyle nextPrayerStyle = null;
    private static PendingIntent clickIntent = null;
    /**
     * False until updateWidgetVars has run in this process; onDisabled clears it so the data
     * reload on next use.
     */
    private static boolean initialized = false;
    private static int lastCheckMinute = 0; // widget update check

    /**
     * Set by onUpdate only after a render with a valid time; checkMinuteUpdate refuses a second
     * render in the same minute.
     */
    private static int lastUpdateMinute = 0;
    /**
     * Minute of the last handled alarm or tick broadcast. 0 means none yet, which makes the
     * matching gap 0 so it can never trigger a reschedule.
     */
    private static int lastRepeatMinute = 0;
    private static int lastTickMinute = 0;
    private static int repeatIntervalMinutes = 0; // timer repeat interval
    /**
     * Reset to 0 whenever the alarm is cancelled, so the next setRepeatingAlarm(context, true)
     * with a nonzero interval schedules again.
     */
    private static int scheduledIntervalMinutes = 0; // interval of the currently scheduled repeating alarm
    /**
     * TIME_TICK is only delivered to receivers registered at runtime, so the receiver is kept here
     * to unregister it later.
     */
    private static BroadcastReceiver timeTickReceiver = null;
    /**
     * Both arrays are indexed by the prayer method id 0 to 6, in the same order.
     */
    private static final String arabicPrayerNames[] = {"الفجر", "الشروق", "الظهر", "العصر", "الغروب", "المغرب", "العشاء"};
    private static final String englishPrayerNames[] = {"Fajr", "Shurooq", "Dhuhr", "Asr", "Sunset", "Maghrib", "Ishaa"};

    /**
     * Picks a 1-minute interval near prayer boundaries and 10 minutes otherwise. With the faster
     * flag off, next prayer at minute 1000 and now 975, the remaining 25 is at most 30, so 1 is
     * chosen. Now 940 with the previous prayer at 900 gives 60 and 40, so 10 is chosen. With the
     * flag on, only the last 5 minutes before the next prayer choose 1.
     */
    private void updateRepeatInterval(final int curMinute) {

        int timeTillNextPrayer = nextPrayerMinute - curMinute;
        int timeFromPrevPrayer = curMinute - prevPrayerMinute;
        if ( ( AppConfig.USE_FASTER_TIMER_UPDATE && (timeTillNextPrayer <= 5) ) ||
                (!AppConfig.USE_FASTER_TIMER_UPDATE && (timeTillNextPrayer <= 30)) ||
                (!AppConfig.USE_FASTER_TIMER_UPDATE && (timeFromPrevPrayer <= 30))) {
            repeatIntervalMinutes = 1; // set a faster timer
        }
        else {
            repeatIntervalMinutes = 10;
        }

        LogFileManager.logDebug("PrayersWidgetProviderOld: SetRepeatingAlarmInterval(), " +
                String.format(Locale.US, "MinutesTillNextPrayer=%d, MinutesFromPreviousPrayer=%d (set %d min repeat (minimum))",
                        timeTillNextPrayer, timeFromPrevPrayer,repeatIntervalMinutes));
    }

    /**
     * Returns false when a render already happened this minute. Otherwise it reloads the prayer
     * data, tracks gaps between tick and alarm broadcasts, re-arms the alarm as the action needs,
     * and returns true so onReceive calls onUpdate. Unrecognized actions also return true.
     */
    private boolean checkMinuteUpdate(final Context context, String action){

        // Integer division truncates to the whole minute since the epoch.
        final int curMinute = (int) (new Date().getTime() / 60000L);

        // A tick and an alarm can both land in the same minute; only the first one that rendered
        // counts.
        if (curMinute == lastUpdateMinute) {
                LogFileManager.logDebug("PrayersWidgetProviderOld: checkNeededMinuteUpdateMethods(), too soon");
                return false;
        }

        // Reloads before any decision, so a crossed prayer boundary is picked up before rendering.
        updateWidgetVars(context);

        // No tick handled yet in this process, so the receiver is made sure of; a second
        // registration is skipped inside.
        if (lastTickMinute == 0) {
            registerTimeTickReceiver(context, true);
        }
        final int timeTickDiff = (lastTickMinute == 0) ? 0: curMinute - lastTickMinute;
        final int repeatAlarmDiff = (lastRepeatMinute == 0) ?  0: curMinute - lastRepeatMinute;

        lastCheckMinute = curMinute;

            if ("com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE".equals(action)) {
                LogFileManager.logDebug("PrayersWidgetProviderOld: checkNeededMinuteUpdateMethods(), " +
                        "TimeDiffTick=" + ((timeTickDiff == 0) ? "(No previous)" : timeTickDiff + " min"));
                // A tick gap longer than the interval plus one minute re-evaluates the interval.
                // For example, with interval 1, last tick at 500 and now 503, the gap 3 is over 2.
                // setRepeatingAlarm still returns early if the interval did not change.
                if (timeTickDiff > repeatIntervalMinutes+ 1) { // reset repeating alarm
                    updateRepeatInterval(curMinute);
                    setRepeatingAlarm(context, true);
                }
                lastTickMinute= curMinute;
            }
            else if ("com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE".equals(action)) {
                LogFileManager.logDebug("PrayersWidgetProviderOld: checkNeededMinuteUpdateMethods(), " +
                        "TimeDiffRepeat=" + ((repeatAlarmDiff == 0) ? "(No previous)" : repeatAlarmDiff + " min"));
                // The alarm path reschedules only when both the alarm and the ticks are overdue,
                // so alarm gaps are tolerated while ticks keep arriving. With no tick seen yet,
                // the tick gap is 0 and this never fires.
                if ((repeatAlarmDiff > repeatIntervalMinutes+ 1) && (timeTickDiff > repeatIntervalMinutes+ 1)) {
                    updateRepeatInterval(curMinute);
                    setRepeatingAlarm(context, true);
                }
                lastRepeatMinute = curMinute;
            }
            else if ("com.solroren.prayers.WIDGET_NEW_PRAYER".equals(action)
                     || "com.solroren.prayers.MY_WIDGET_REFRESH".equals(action))
            {
                    // New-prayer and refresh actions always recompute the interval and ensure both
                    // update sources exist.
                    updateRepeatInterval(curMinute);
                    setRepeatingAlarm(context, true);
                    registerTimeTickReceiver(context, true);
            }

        return true;
    }

    /**
     * The time is valid while the current minute lies from the previous prayer through one minute
     * past the next. When it is not, the data are reloaded, the current prayer's reminder is sent
     * if reminders are on, and false makes onUpdate skip drawing. When it is valid, a stored next
     * event that matches neither boundary and is over a minute past also gets its reminder sent.
     */
    private boolean checkTimeValidity(final Context context, final int curMinute) {
        final MiniSettings settings = MiniSettings.getInstance(context);
        LogFileManager.logDebug("PrayersWidgetProviderOld: checkTimeValidity(), PrevTime:" + prevPrayerMinute+",curTime:"+curMinute+",NextTime:"+nextPrayerMinute);

        PrayerTime prayer = null;
        // One minute of grace past the next prayer: with prev 900 and next 1000, minute 1001 is
        // valid and 1002 is not.
        boolean timeIsValid = ((curMinute >= prevPrayerMinute) && (curMinute <= (nextPrayerMinute + 1)));
        if (!timeIsValid) {
            LogFileManager.logDebug("PrayersWidgetProviderOld: checkTimeValidity(), current time passed the saved Prayer Time!!");
            // The reload happens here, but false is still returned, so drawing waits for a later
            // call.
            updateWidgetVars(context);
            if (settings.isRemindersEnabled()) {

                final PrayerTimes times = PrayerTimes.getInstance(context);
                prayer = times.getCurrentPrayer();
                sendMissedPrayerAlarm(context, prayer, prayer.getTimestamp());
            }
            return false;
        } else if (settings.isRemindersEnabled()) {
            // Stored milliseconds are turned into minutes; 0 or less means no event is stored.
            final int nextEventMinute = (int) (settings.getNextEventTime() / 60000L);
            final int currentPrayerId = settings.getCurrentPrayerId();
            // The prayer id must be non-negative because it indexes today's times below.
            if ((nextEventMinute > 0) && (currentPrayerId >= 0)) {
                if (    (nextPrayerMinute != nextEventMinute)
                        && (prevPrayerMinute != nextEventMinute)
                        && (curMinute >  nextEventMinute + 1)) {
                    final PrayerTimes times = PrayerTimes.getInstance(context);
                    final PrayerTime[] todayTimes = times.getTodayTimes();
                    if (LogFileManager.isLoggingEnabled()) {
                        final String  timeStr = PrayerTime.formatTime(nextEventMinute * 60000L, 53);
                        LogFileManager.logVerbose("PrayersWidgetProvider: checkTimeValidity()," +
                                " current time passed the next event!!(" + timeStr + ")");
                    }
                    // An id beyond the array or a null array is logged, prayer stays null and
                    // nothing is sent.
                    try {
                        prayer = todayTimes[currentPrayerId];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        LogFileManager.logError("PrayersWidgetProviderOld: " +
                                "checkTimeValidity(), ArrayIndexOutOfBoundsException: " +  "for PrayerID=" +
                                currentPrayerId + "(" + e.getMessage() + ")");
                    } catch (NullPointerException e) {
                        LogFileManager.logError("PrayersWidgetProviderOld: " +
                                "checkTimeValidity(), NullPointerException: " +  e.getMessage());
                    }

                    if (prayer != null) {
                        sendMissedPrayerAlarm(context, prayer, nextEventMinute * 60000L);
                    }
                }
            }
        }
        return timeIsValid;
    }

    /**
     * Draws the label centred into a transparent ARGB_8888 bitmap sized to the text; returns null
     * if bitmap creation gives null. It uses only its arguments, so it is static.
     */
    private static Bitmap createLabelBitmap(final String label, final WidgetTextStyle style) {

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        if (style.typeface != null) {
            paint.setTypeface(style.typeface );
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(style.textSize);
        paint.setColor(style.color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Soft black shadow of radius 3, one pixel down, so white text stays readable on light
        // backgrounds.
        paint.setShadowLayer(3f, 0, 1, 0xFF000000);

        // bounds of the text itself
        final Rect rect = new Rect();
        paint.getTextBounds(label, 0, label.length(), rect);

        // leave some horizontal room around the text
        final int width = (int) (rect.width() * 1.3);

        // use font going to font.bottom, not just the top of the letter
        // top number is negative
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics top is negative, so bottom minus top is the full line height; adding 0.5
        // rounds, e.g. top -30 and bottom 8 give 38.
        final int imageHeight = (int) (fm.bottom - fm.top + paint.getStrokeWidth() + 0.5f);

        final Bitmap src = Bitmap.createBitmap(width, imageHeight, Bitmap.Config.ARGB_8888);
        if (src == null) {
            return null;
        }

        final Canvas c = new Canvas(src);

        // baseline offset from the top of the bitmap
        float yText = Math.abs(paint.getFontMetrics().top);

        // if bitmap height greater than text height, the draw the text vertically centered
        float canvasHeight = Math.abs(paint.getFontMetrics().bottom) + yText;
        // The baseline sits at |top| below the bitmap's top edge. For example, top -30 and bottom
        // 8 give a canvas height of 38, equal to the image height, so the baseline is at 30 with
        // no extra offset.
        c.drawText(label, width / 2.0f, yText + (Math.abs(canvasHeight - imageHeight) / 2), paint);

        final Bitmap cropped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
        src.recycle();
        System.gc();

        return cropped;
    }

    /**
     * Passing false to setRepeatingAlarm skips the same-interval check, so the alarm is always
     * cancelled.
     */
    private void stopUpdates(final Context context) {
        setRepeatingAlarm(context, false);
        registerTimeTickReceiver(context, false);
    }

    /**
     * Ids 0 to 6 select from the Arabic names when the current locale is Arabic and from the
     * English ones otherwise.
     */
    private String getPrayerName(final Context context, final int methodId) {
        String prayerName;
        switch (methodId) {
            case 0:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[0]:   englishPrayerNames[0];
                break;
            case 1:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[1]:   englishPrayerNames[1];
                break;
            case 2:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[2]:   englishPrayerNames[2];
                break;
            case 3:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[3]:   englishPrayerNames[3];
                break;
            case 4:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[4]:   englishPrayerNames[4];
                break;
            case 5:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[5]:   englishPrayerNames[5];
                break;
            case 6:
                prayerName = (LanguageUtils.isCurrentLocaleArabic(context)) ?
                        arabicPrayerNames[6]:   englishPrayerNames[6];
                break;
            // An unknown id yields an empty name, so the label becomes a space and the time.
            default:
                LogFileManager.logError("Settings: " +
                        "getPrayerNameId(), Invalid prayerId:" + methodId);
                prayerName = "";
                break;
        }
        return prayerName;
    }

    /**
     * True when at least one widget of the named provider class in this package is placed.
     */
    private static boolean hasWidgetProvider(final Context context, final String providerClass) {

        final String packageName = context.getPackageName();
        final ComponentName componentName = new ComponentName(packageName, providerClass);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName).length > 0;
    }

    /**
     * Uses the application context because a context passed to a manifest receiver may not
     * register receivers. Both exceptions are logged, and the reference may then stay set without
     * a live registration.
     */
    private void registerTimeTickReceiver(final Context context, final boolean registerIt) {
        if (registerIt) {
            try {
                // A second registration is skipped while one is held. The reference is cleared
                // after unregistering, so it can be registered again in this process.
                if (timeTickReceiver == null) {
                    timeTickReceiver = new TimeTickReceiver();
                    final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
                    // From API 33 the call takes an export flag; RECEIVER_NOT_EXPORTED shuts out
                    // other apps while the system's TIME_TICK still arrives.
                    if (Build.VERSION.SDK_INT >= 33) {
                        context.getApplicationContext().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.getApplicationContext().registerReceiver(timeTickReceiver, filter);
                    }
                    LogFileManager.logDebug("PrayersWidgetProviderOld: registerTimeTickReceiver(), registered TIME_TICK");
                } else {
                    LogFileManager.logDebug("PrayersWidgetProviderOld: registerTimeTickReceiver(), TIME_TICK was already registered!!");
                }
            } catch (IllegalStateException e) {
                LogFileManager.logErrorFrom(this, "IllegalStateException:" + e.getMessage());
            } catch (ReceiverCallNotAllowedException e) {
                LogFileManager.logErrorFrom(this, "ReceiverCallNotAllowedException:" + e.getMessage());
            }
        } else {
            if (timeTickReceiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(timeTickReceiver);
                    LogFileManager.logDebug("PrayersWidgetProviderOld: registerTimeTickReceiver(), unregistered TIME_TICK");
                } catch (IllegalArgumentException e) {
                    LogFileManager.logDebugFrom(this, "IllegalArgException" + e.getMessage());
                }
                // Cleared even if unregistering threw, so a later register call makes a fresh
                // receiver.
                timeTickReceiver = null;
            } else {
                LogFileManager.logDebug("PrayersWidgetProviderOld: registerTimeTickReceiver(), TIME_TICK was not registered before!!");
            }
        }
    }

    /**
     * Sends a kick-off broadcast to ReminderReceiver for one prayer event. Events earlier than the
     * stored start time of the current prayer are dropped.
     */
    private void sendMissedPrayerAlarm(final Context context, final PrayerTime prayer, final long eventTime) {
        final MiniSettings settings = MiniSettings.getInstance(context);
        if (eventTime >= settings.getCurrentPrayerStartTime()) {
            final Locale locale = LanguageUtils.getUserSelectedLocale(context);
            final int methodId = prayer.getMethod();
            final String prayerTime =
                    prayer.formatIn(settings.getTimeFormatStyle(), locale);
            // Name example: method 2 with a formatted time of 12:30 gives "(2) 12:30".
            final String reminderName = "(" + methodId + ") " + prayerTime;
            final ReminderData reminderData = new ReminderData(reminderName, "com.solroren.prayers.action.GENERIC_ALARM",
                    prayer.getMethod(),
                    eventTime,
                    prayer.getTimestamp(),
                    10);
            // The receiver reads the action type and the nested reminder bundle from these extras.
            final Bundle reminderBundle = new Bundle();
            reminderBundle.putString("extra_action_type", "ACTION_TYPE_KICK_OFF_REMINDER");
            reminderBundle.putBundle("extra_reminder_info", reminderData.toBundle());
            final Intent reminderIntent = new Intent(context, ReminderReceiver.class);
            reminderIntent.setAction("com.solroren.prayers.action.GENERIC_ALARM");
            reminderIntent.putExtras(reminderBundle);

            LogFileManager.logDebug("PrayersWidgetProviderOld: sendAlarmIntent(), calling sendBroadcast() for missing event");
            context.sendBroadcast(reminderIntent);
        }
    }

    /**
     * Cancels any scheduled update alarm, then schedules a new repeating one when setAlarm is
     * true. Asking again for the interval already scheduled does nothing.
     */
    private void setRepeatingAlarm(final Context context, final boolean setAlarm) {

        if ((setAlarm) && (scheduledIntervalMinutes == repeatIntervalMinutes)) {
            LogFileManager.logDebug("PrayersWidgetProviderOld: setRepeatingAlarm(), same interval, return");
            return;
        }

        final Intent repeatIntent = new Intent(context, PrayersWidgetProviderOld.class);
        repeatIntent.setAction("com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE");
        // With FLAG_NO_CREATE the lookup returns the existing PendingIntent for this request code
        // and intent, or null when none exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 707, repeatIntent,
                 PendingIntent.FLAG_IMMUTABLE
                |PendingIntent.FLAG_NO_CREATE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null) {
            LogFileManager.logDebug("PrayersWidgetProviderOld: setRepeatingAlarm(), will cancel existing alarm");
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself lets the second NO_CREATE lookup show whether
            // the cancel took effect.
            pendingIntent.cancel();
            scheduledIntervalMinutes = 0;
            pendingIntent = PendingIntent.getBroadcast(context, 707, repeatIntent,
                    PendingIntent.FLAG_IMMUTABLE
                    | PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                LogFileManager.logWarning("PrayersWidgetProviderOld: setRepeatingAlarm(), failed to cancel pending intent");
            }
        }
        if (setAlarm) {
            pendingIntent = PendingIntent.getBroadcast(context, 707, repeatIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            final Calendar calendar = Calendar.getInstance();
            // First run at second 5 of the minute two minutes ahead; at 10:17:42 it is set to
            // 10:17:05 and then moved to 10:19:05.
            calendar.set(Calendar.SECOND, 5); // set the timespec here
            calendar.add(Calendar.MINUTE, 2); // add some minutes
            LogFileManager.logDebug("PrayersWidgetProviderOld: setRepeatingAlarm(), At:" +  calendar.getTime()
                    + ", Freq.:" + repeatIntervalMinutes + " min");
            try {
                // RTC alarms do not wake the device, and the system may defer setRepeating
                // deliveries.
                alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                        repeatIntervalMinutes * 60000L, pendingIntent);
                // Recorded only on success, so a failed attempt is retried on the next call.
                scheduledIntervalMinutes = repeatIntervalMinutes;
            } catch (SecurityException e) {
                LogFileManager.logError("PrayersWidgetProviderOld: setRepeatingAlarm(), SecurityException:" + e.getMessage());
            } catch (IllegalStateException e) {
                LogFileManager.logError("PrayersWidgetProviderOld: setRepeatingAlarm(), IllegalStateException:" + e.getMessage());
            }
        }
    }

    /**
     * Reloads current and next prayer from PrayerTimes, builds both labels and minute stamps,
     * derives the progress constants, creates the styles and click intent, and marks the state
     * initialized. Text sizes are read only the first time.
     */
    private void updateWidgetVars(final Context context) {

        LogFileManager.logDebugFrom(this, "");

        final PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
        PrayerTime nextPrayer;

        final PrayerTime currentPrayer = prayerTimes.getCurrentPrayer();
        final MiniSettings settings =
                MiniSettings.getInstanceWith(context, "PrayersWidgetProviderOld:updateWidgetVars()", false);
        final Locale locale = LanguageUtils.getUserSelectedLocale(context);
        prevPrayerLabel =
                getPrayerName(context, currentPrayer.getMethod()) + " " +
                        currentPrayer.formatIn(settings.getTimeFormatStyle(), locale);
        // Milliseconds to whole minutes, the same unit as the current-minute values.
        prevPrayerMinute = (int) (currentPrayer.getTimestamp() / 60000L);

        nextPrayer = prayerTimes.getNextPrayer();
        nextPrayerLabel =
                getPrayerName(context, nextPrayer.getMethod()) + " " +
                        nextPrayer.formatIn(settings.getTimeFormatStyle(), locale);
        nextPrayerMinute = (int) (nextPrayer.getTimestamp() / 60000L);

        minutesBetweenPrayers = nextPrayerMinute - prevPrayerMinute;

        // Fallback sizes 32 and 16 are used if reading resources throws a NullPointerException.
        if (textSizeLarge == 0) { // calculate constants
            try {
                textSizeLarge = (int) context.getResources().getDimension(DimenResources.widget_text_size_large);
                textSizeSmall = (int) context.getResources().getDimension(DimenResources.widget_text_size_small);
            }
            catch (NullPointerException e){
                textSizeLarge = 32;
                textSizeSmall = 16;
                LogFileManager.logError("PrayersWidgetProviderOld: updateWidgetVars(), NullPointerException(" + e.getMessage() + ")");
            }
        }
        // Sizes 48 and 32 give 8 steps; the fallback 32 and 16 also give 8.
        progressMax = (textSizeLarge - textSizeSmall) / 2;
        // An interval shorter than progressMax uses minutes*100 as the divisor, so progress moves
        // at most one step. For example, 5 minutes with max 8 gives 500, reaching 1 only at minute
        // 5.
        progressScale = (minutesBetweenPrayers < progressMax) ?
                minutesBetweenPrayers * 100 :
                (minutesBetweenPrayers * 100/ progressMax);

        if (currentPrayerStyle == null) {
            currentPrayerStyle = new WidgetTextStyle(context);
            nextPrayerStyle = new WidgetTextStyle(context);
        }
        // Tapping the widget opens PrayersScreen as a launcher start; FLAG_UPDATE_CURRENT
        // refreshes the same PendingIntent on each reload.
        final Intent clickIntentNew = new Intent(context, PrayersScreen.class);
        clickIntentNew.setAction(Intent.ACTION_MAIN);
        clickIntentNew.addCategory(Intent.CATEGORY_LAUNCHER);
        clickIntent =
                PendingIntent.getActivity(context, 0, clickIntentNew,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        initialized = true;
    }

    /**
     * Runs when the last widget of this provider is removed: it drops cached data and stops both
     * update sources.
     */
    @Override
    public void onDisabled(final Context context) {

        LogFileManager.logVerbose("PrayersWidgetProviderOld: onDisabled(), ");

        initialized = false;
        stopUpdates(context);
        super.onDisabled(context);
    }

    /**
     * Runs when the first widget is placed: it starts both update sources with a 10-minute
     * interval and reports feature usage.
     */
    @Override
    public void onEnabled(final Context context) {
        LogFileManager.logVerbose("PrayersWidgetProviderOld: onEnabled(), ");
        // Set before setRepeatingAlarm, which compares it with the scheduled interval.
        repeatIntervalMinutes = 10;
        setRepeatingAlarm(context, true);
        registerTimeTickReceiver(context, true);
        super.onEnabled(context);
        UsageHelper.reportUsage(FeatureNew.PRAYERS_WIDGET.mId, context);
    }

    /**
     * The super call dispatches the standard widget broadcasts to onUpdate, onEnabled and
     * onDisabled. Custom actions are handled here with a locale-adjusted context and this
     * provider's widget ids.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(context != null){
            // Applies the user's language so prayer names and digits follow it.
            context = LanguageUtils.setContextLocaleIfNeeded(context);
            final int curMinute = (int) (new Date().getTime() / 60000L);

            AppWidgetManager oldWidgetManager = AppWidgetManager.getInstance(context);
            int[] oldWidgetIds = oldWidgetManager.getAppWidgetIds(
                    new ComponentName(context.getPackageName(), PrayersWidgetProviderOld.class.getName())
                    );
            // Without widgets of this class, only the reminder check runs, and only when the other
            // provider has none either; otherwise nothing happens.
            if (oldWidgetIds.length == 0) {
                LogFileManager.logDebug("PrayersWidgetProviderOld: onReceive(), NO widgets");
                if (!hasWidgetProvider(context, PrayersWidgetProvider.class.getName())) {
                    LogFileManager.logDebug("PrayersWidgetProviderOld: onReceive(), PrayersWidgetProvider not enabled");
                    if (!initialized) {
                        updateWidgetVars(context);
                    }
                    checkTimeValidity(context,curMinute);
                    return;
                }
            }
            else {
                String action = intent.getAction();
                // Logs the part from the last dot, e.g. ".MY_WIDGET_REFRESH".
                LogFileManager.logDebug("PrayersWidgetProviderOld: onReceive(), action: " +
                        action.substring(action.lastIndexOf('.')));

                // Each of the four custom actions goes through the throttle and then renders every
                // widget of this class.
                if ( "com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE".equals(action)
                        || "com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE".equals(action)
                        || "com.solroren.prayers.WIDGET_NEW_PRAYER".equals(intent.getAction())
                        || "com.solroren.prayers.MY_WIDGET_REFRESH".equals(action)
                ) {
                    if (checkMinuteUpdate(context, action)) {
                        onUpdate(context, oldWidgetManager, oldWidgetIds);
                    }
                }

            }
        }
    }

    /**
     * Renders all given widgets when checkTimeValidity passes; it loads the data first if they
     * have not been loaded.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (appWidgetIds.length == 0) {
            LogFileManager.logDebug("PrayersWidgetProviderOld: onUpdate(), NO widgets");
            return;
        }
        LogFileManager.logVerbose("PrayersWidgetProviderOld: onUpdate(), initialized:" + initialized);

        if (!initialized) {
            updateWidgetVars(context);
        }

        final int curMinute = (int) (new Date().getTime() / 60000L);


        // check time validity, then update the widget
        if (checkTimeValidity(context,curMinute)) {
            // Marks this minute as rendered for checkMinuteUpdate's throttle.
            lastUpdateMinute = curMinute;
            // Example: prev 900, interval 100, now 960 gives 60 passed and 40 remaining, shown as
            // 0:40; 125 remaining shows 2:05. The one grace minute past the next prayer gives -1,
            // whose remainder is negative, so "-:-" is shown.
            final int minutesPassed = curMinute - prevPrayerMinute;
            final int minutesRemaining = minutesBetweenPrayers - minutesPassed;

            final String counter = LanguageUtils.fixNumbersToArOrHindi(context,
                    (((minutesRemaining % 60) < 0) ?  "-:-" :
                            (minutesRemaining / 60) + ":"
                                    + (((minutesRemaining % 60) < 10) ? "0" : "")
                                    + (minutesRemaining % 60)));

            LogFileManager.logVerbose("PrayersWidgetProviderOld: onUpdate(), Remaining minutes: " + counter);

            // Elapsed steps are capped at progressMax, which also keeps the sizes and alphas below
            // in range.
            int progress = minutesPassed * 100 / progressScale;
            if (progress > progressMax) {
                progress = progressMax;
            }

            // The current label shrinks and the next grows from the midpoint; with 48 and 32 at 4
            // steps they are 36 and 44, and at 8 steps 32 and 48.
            currentPrayerStyle.textSize = (textSizeLarge + textSizeSmall) / 2 - progress;
            nextPrayerStyle.textSize = (textSizeLarge + textSizeSmall) / 2 + progress;

            // 78/progressMax is integer division; with max 8 the step is 9, so at 8 steps the
            // alphas are 105 and 249. The alpha change never exceeds 78, so the values stay from
            // 99 to 255.
            final int alphaStep = (progress * (78 / progressMax)); // for alpha

            currentPrayerStyle.setAlpha(177 - alphaStep);
            nextPrayerStyle.setAlpha(177 + alphaStep);

            final RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    LayoutResources.prayers_widget_old);

            updateViews.setOnClickPendingIntent(ViewIdResources.widgetParentlayout, clickIntent);

            // The previous-prayer bar shows minutes remaining and the next-prayer bar shows
            // minutes passed, both out of the full interval.
            updateViews.setProgressBar(ViewIdResources.vertical_progressbar_prev,
                    minutesBetweenPrayers, minutesRemaining, false);

            updateViews.setProgressBar(ViewIdResources.vertical_progressbar_next,
                    minutesBetweenPrayers, minutesPassed, false);

            updateViews.setTextViewText(ViewIdResources.next_prayer_counter, counter);

            final Bitmap imgCurrentPrayer =
                    createLabelBitmap(prevPrayerLabel, currentPrayerStyle);
            final Bitmap imgNextPrayer =
                    createLabelBitmap(nextPrayerLabel, nextPrayerStyle);
            // If either bitmap is null, neither image is set in this update.
            if (imgCurrentPrayer != null && imgNextPrayer != null) {
                updateViews.setImageViewBitmap(ViewIdResources.imgCurrentPrayer, imgCurrentPrayer);
                updateViews.setViewVisibility(ViewIdResources.imgCurrentPrayer, View.VISIBLE);
                updateViews.setImageViewBitmap(ViewIdResources.imgNextPrayer, imgNextPrayer);
                updateViews.setViewVisibility(ViewIdResources.imgNextPrayer, View.VISIBLE);
            }

            try {
                // A failure pushing the views is logged and this update is dropped.
                appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
            }
            catch (RuntimeException e) {
                LogFileManager.logError("PrayersWidgetProviderOld: onUpdate(), Runtime ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * On each system TIME_TICK, sends an explicit TIME_TICK_UPDATE broadcast to the provider, so
     * ticks take the same onReceive path as the alarm. Being a static nested class, it keeps no
     * reference to a provider instance.
     */
    private static class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogFileManager.logDebug("PrayersWidgetProviderOld:TimeTickReceiver: onReceive(), action: " +
                    action.substring(action.lastIndexOf('.')));

            // The application context is used because the receiver is registered on it.
            Intent strIntent = new Intent(context.getApplicationContext(), PrayersWidgetProviderOld.class);
            strIntent.setAction("com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE");
            context.getApplicationContext().sendBroadcast(strIntent);
        }
    }

    /**
     * Mutable style for the white label text. Color is rebuilt from the fixed white RGB and the
     * current alpha; a null typeface keeps the Paint default, and textSize starts at the large
     * size, or 32 if reading it throws.
     */
    public static class WidgetTextStyle {
        public int color;
        public Typeface typeface;
        public int textSize;
        final int red = 255;
        final int green = 255;
        final int blue = 255;
        int alpha = 255; // 0xFF
        public WidgetTextStyle(Context context) {
            color = android.graphics.Color.argb(alpha, red, green, blue);
            try {
                textSize = (int) context.getResources().getDimension(DimenResources.widget_text_size_large);
            }
            catch (NullPointerException e) {
                textSize = 32;
                LogFileManager.logError("PrayersWidgetProviderOld: Properties(), NullPointerException(" + e.getMessage() + ")");
            }
        }

        /**
         * Color.argb takes 0 to 255; onUpdate passes values from 99 to 255.
         */
        public void setAlpha(int a) {
            alpha = a;
            color = android.graphics.Color.argb(alpha, red, green, blue);
        }
    }
}
