/*
 * Drives a home-screen widget showing the current and next prayer. The names and times are drawn
 * as bitmaps whose size and opacity shift as the current prayer period elapses, next to a
 * remaining-time counter and two progress bars. Updates arrive as broadcasts from a repeating
 * alarm, a minute-tick receiver, and new-prayer or refresh actions; onReceive filters them, and
 * checkNeededMinuteUpdate limits redraws to one per minute before onUpdate draws. Static fields
 * hold prayer times in epoch minutes, styles and trigger timestamps across calls, and
 * updateWidgetVars must fill them before onUpdate can draw.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.solroren.prayers.service.reminder.ReminderReceiver;
import com.solroren.prayers.ui.activity.PrayersScreen;

import app.reminder.ReminderData;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import com.solroren.prayers.FeatureNew;
import app.settings.MiniSettings;
import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.UsageHelper;
import app.res2.DimenResources;
import app.res2.LayoutResources;
import app.res2.ViewIdResources;
import com.solroren.utils.LanguageUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayersWidgetProvider extends AppWidgetProvider 
{
	/**
	 * Size, ARGB color and bold typeface for one prayer label; the red, green and blue parts are
	 * fixed, so only alpha changes the color.
	 */
	public static class TextStyle
	{
		public int textSize;
		public int color;
		public final Typeface typeface;
		final int red = 13;
		final int green = 40;
		final int blue = 14;
		int alpha = 255;
		
		/**
		 * Starts with the large text size and full opacity; onUpdate overwrites textSize and alpha
		 * before every redraw.
		 */
		public TextStyle ( final Context context )
		{
			color = Color.argb(alpha, red, green, blue );
	        try
	        {
	            textSize = (int)context.getResources().getDimension ( DimenResources.widget_text_size_large );
	        }
	        catch ( NullPointerException e )
	        {
	            // Fallback size in pixels, used when resources are unavailable; getDimension
	            // otherwise returns pixels as a float, truncated here.
	            textSize = 32;
	            LogFileManager.logError ( "PrayersWidgetProvider: Properties(), NullPointerException(" + e.getMessage() + ")" );
	        }
			typeface = Typeface.DEFAULT_BOLD;
		}
		
		/**
		 * The color must be rebuilt here because it is derived from alpha. onUpdate passes 177
		 * plus or minus progress times (78 / progressMax), and since that integer division rounds
		 * down, the product never exceeds 78, keeping alpha within 99..255.
		 */
		public void setAlpha ( final int newAlpha )
		{
			alpha = newAlpha;
			color = Color.argb(alpha, red, green, blue );
		}
	}
	
	/**
	 * Placeholder labels, shown only until updateWidgetVars replaces them with a prayer name and a
	 * formatted time.
	 */
	private static String prevPrayerText = "Prev 00:00 --";
	/**
	 * Prayer boundaries are stored as whole minutes since the epoch (timestamp / 60000), so they
	 * compare directly with the nowMinutes values computed elsewhere.
	 */
	private static int prevPrayerMinutes = 0;
	private static String nextPrayerText = "next 00:00 --";
	private static int nextPrayerMinutes = 0;
	private static int prayerSpanMinutes = 0;
	/**
	 * Divisor that maps elapsed minutes onto 0..progressMax; set in updateWidgetVars.
	 */
	private static int progressScale;
	/**
	 * Half the gap between the large and small text sizes, which is the most a label may grow or
	 * shrink from their midpoint.
	 */
	private static int progressMax;
	private static int textSizeLarge;
	private static int textSizeSmall;
	private static TextStyle prevStyle;
	private static TextStyle nextStyle;
	private static PendingIntent launchIntent;
	private static boolean initialized = false;
	/**
	 * A value of 0 in these minute fields means no such event has happened yet in this process.
	 */
	private static int lastCheckMinute = 0;
	private static int lastUpdateMinute = 0;
	private static int lastRepeatMinute = 0;	// last trigger by repeating alarm
	private static int lastTickMinute = 0;		// last trigger by time tick
	/**
	 * Interval wanted by computeAlarmInterval; scheduledIntervalMinutes is what the alarm actually
	 * runs with, and 0 means none was scheduled.
	 */
	private static int repeatIntervalMinutes = 0;
	private static int scheduledIntervalMinutes = 0;
	/**
	 * Held statically so that one receiver instance is registered per process and can later be
	 * unregistered by any provider instance.
	 */
	private static BroadcastReceiver timeTickReceiver = null;

	/**
	 * Both arrays are indexed by prayer id 0..6, in the same order that getPrayerName switches on.
	 */
	private static final String[] prayerNamesArabic =
	{ "الفجر", "الشروق", "الظهر", "العصر", "الغروب", "المغرب", "العشاء"};

	private static final String[] prayerNamesEnglish =
	{ "Fajr", "Shurooq", "Dhuhr", "Asr", "Sunset", "Maghrib", "Ishaa" };

	/**
	 * Draws the text centered into a fresh bitmap sized from its measured bounds and font metrics,
	 * then returns a copy and recycles the drawing bitmap.
	 */
	private static Bitmap renderTextBitmap(final String text, final TextStyle style)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		if (null != style.typeface)
		{
			paint.setTypeface(style.typeface);
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(style.textSize);
		paint.setColor(style.color);
		paint.setTextAlign(Paint.Align.CENTER);

		int textWidth;
		int textHeight;
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);

		// The width gets 30% of slack beyond the measured glyph bounds, so text 100 px wide gets a
		// 130 px bitmap and the centered glyphs are not clipped at either edge.
		textWidth = (int) (textBounds.width() * 1.3);
		float up, below;

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    	up = fontMetrics.top;
    	below = fontMetrics.bottom;
		// The height spans the font's full top-to-bottom extent plus the stroke width, rounded to
		// the nearest pixel.
		textHeight = (int) ((below - up + paint.getStrokeWidth()) + .5f);

		Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888 );
		if (null == bitmap)
		{
		    return null;
		}

		Canvas canvas = new Canvas(bitmap);

			// The vertical position is recomputed from the font metrics.
			float baseline = Math.abs(paint.getFontMetrics().top);
			float center = textWidth / 2.0f;
			// Because top is negative, |bottom| + |top| equals bottom - top, so this adds half of
			// the difference between that extent and textHeight. With Paint's default stroke width
			// of zero, this only absorbs the rounding.
			baseline += Math.abs(Math.abs(paint.getFontMetrics().bottom) + Math.abs(paint.getFontMetrics().top) - textHeight) / 2.0f;
			canvas.drawText(text, center, baseline, paint);

			// The rendered pixels are copied into a separate bitmap before the drawing bitmap is
			// recycled, and only the copy is handed to RemoteViews.
			Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
        System.gc ( );
		return tmpBitmap;
    }

    /**
     * Only records the wanted interval; a later setRepeatingAlarm call is needed to apply it to
     * the alarm.
     */
    private void computeAlarmInterval ( int nowMinute )
    {
        int minTillNextPrayer = nextPrayerMinutes - nowMinute;
        int minFromPreviousPrayer = nowMinute - prevPrayerMinutes;

        // In high-frequency mode, only the last 5 minutes before the next prayer give 1-minute
        // updates. Otherwise, the 30 minutes on either side of a boundary do: with the next prayer
        // 20 minutes away the result is 1, and with it 45 minutes away and the previous one 40
        // minutes ago the result is 10.
        if ( ((AppConfig.highFrequency && minTillNextPrayer <= 5) ||
                (!AppConfig.highFrequency && minTillNextPrayer <= 30)) ||
                (!AppConfig.highFrequency && minFromPreviousPrayer <= 30) )
        {
            repeatIntervalMinutes = 1;
        }
        else
        {
            repeatIntervalMinutes = 10;
        }
        LogFileManager.logDebug ( "PrayersWidgetProvider: SetRepeatingAlarmInterval(), " +
                String.format( Locale.US, "MinutesTillNextPrayer=%d, MinutesFromPreviousPrayer=%d (set %d min repeat (minimum))",
                        minTillNextPrayer, minFromPreviousPrayer,repeatIntervalMinutes));
    }

	/**
	 * Counterpart of the start sequence in onEnabled; it cancels the alarm and drops the tick
	 * receiver.
	 */
	private void stopUpdates ( final Context context )
	{
        setRepeatingAlarm ( context, false );
        registerTimeTickReceiver ( context, false );
    }

	/**
	 * Picks the Arabic or English name for the current locale.
	 */
	private String getPrayerName(Context context, int prayerId)
    {
		switch (prayerId)
		{
		case 0:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[0] : prayerNamesEnglish[0];
		case 1:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[1] : prayerNamesEnglish[1];
		case 2:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[2] : prayerNamesEnglish[2];
		case 3:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[3] : prayerNamesEnglish[3];
		case 4:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[4] : prayerNamesEnglish[4];
		case 5:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[5] : prayerNamesEnglish[5];
		case 6:
			return LanguageUtils.isCurrentLocaleArabic(context) ? prayerNamesArabic[6] : prayerNamesEnglish[6];
		// An unknown id yields an empty name, so the label becomes just a space followed by the
		// time.
		default:
			LogFileManager.logError("Settings: getPrayerNameId(), Invalid prayerId:" + prayerId);
			return "";
		}
	}

	/**
	 * True when at least one instance of the given provider class from this package is placed on a
	 * home screen.
	 */
	private static boolean isWidgetEnabled ( final Context context, final String widgetClassName )
    {
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName( packageName, widgetClassName );
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(componentName);
        return ( ids.length > 0 );
    }

    /**
     * Registers on the application context, because a receiver registered from a broadcast's
     * context is refused. TIME_TICK can only be received by a receiver registered at runtime like
     * this one, not by one declared in the manifest.
     */
    private void registerTimeTickReceiver (final Context context, final boolean enable )
    {
        if ( enable )
        {
            try 
            {
        		// A receiver already held is not registered again, so repeated calls from
        		// checkNeededMinuteUpdate do not stack duplicate tick handlers.
        		if ( timeTickReceiver == null )
        		{
        			timeTickReceiver = new TimeTickReceiver();
        			// From Android 13, runtime registration needs an export flag; this receiver is
        			// registered as not exported.
        			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
					/** Note that the TimeTickReceiver class needs to be static! */
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
						context.getApplicationContext().registerReceiver( timeTickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
					else
						context.getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
        			LogFileManager.logDebug ( "PrayersWidgetProvider: registerTimeTickReceiver(), registered TIME_TICK" );
        		}
        		else
        		{
        			LogFileManager.logDebug ( "PrayersWidgetProvider: registerTimeTickReceiver(), TIME_TICK was already registered!!" );
        		}
            }
            catch (IllegalStateException e)
            {
                LogFileManager.logErrorFrom ( this, "IllegalStateException:" + e.getMessage());
            } 
            catch (ReceiverCallNotAllowedException e) 
            {
                LogFileManager.logErrorFrom ( this, "ReceiverCallNotAllowedException:" + e.getMessage());
            }
        }
        else
        {
        	if ( timeTickReceiver != null )
        	{
        		try
        		{
        			// The field is cleared only after a successful unregister; if the system
        			// reports the receiver as unknown, the reference is kept and the event is
        			// logged.
        			context.getApplicationContext().unregisterReceiver( timeTickReceiver );
        			timeTickReceiver = null;
        			LogFileManager.logDebug ( "PrayersWidgetProvider: registerTimeTickReceiver(), unregistered TIME_TICK" );
        		}
        		catch (IllegalArgumentException e)
        		{
        			LogFileManager.logDebugFrom ( this, "IllegalArgException" + e.getMessage());
        		}
        	}
        	else
        	{
        		LogFileManager.logDebug ( "PrayersWidgetProvider: registerTimeTickReceiver(), TIME_TICK was not registered before!!" );
        	}
        }
	}

	/**********************************
	 * Cancels any pending repeating update alarm and, if enabled, schedules one at the current repeat interval.
	 */
	private void setRepeatingAlarm ( final Context context, final boolean enable )
	{
		// Skipping an identical interval keeps the existing alarm's phase, instead of pushing its
		// first trigger two minutes further out on every call.
		if ( enable && (scheduledIntervalMinutes == repeatIntervalMinutes ))
		{
			LogFileManager.logDebug ( "PrayersWidgetProvider: setRepeatingAlarm(), same interval, return" );
			return;
		}

		Intent intent = new Intent ( context, PrayersWidgetProvider.class );
		intent.setAction( "com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE" );

		// The action, target class and request code 707 together identify this alarm, so every
		// lookup, cancel and creation here must use all three unchanged.
		int requestCode = 707;
		// FLAG_NO_CREATE returns the existing PendingIntent or null, which tells whether an alarm
		// is currently scheduled without creating one.
		PendingIntent pendingIntent =
			PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE  );
		
		AlarmManager alMgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

		// The alarm and the PendingIntent are both cancelled so that the next NO_CREATE lookup
		// finds nothing; scheduledIntervalMinutes goes back to 0 to match.
		boolean existingAlarm = (pendingIntent != null);
		if (existingAlarm)
		{
			LogFileManager.logDebug ( "PrayersWidgetProvider: setRepeatingAlarm(), will cancel existing alarm" );
	    	alMgr.cancel(pendingIntent);
	    	pendingIntent.cancel();
			scheduledIntervalMinutes = 0;

			// Repeats the lookup to confirm the cancel took effect; a non-null result is only
			// logged.
			PendingIntent tmpPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE  );
			if ( tmpPendingIntent != null )
			{
				LogFileManager.logWarning ( "PrayersWidgetProvider: setRepeatingAlarm(), failed to cancel pending intent" );
			}
	    }

		if (enable)
		{
			PendingIntent creationIntent =
				PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE );
			// The first trigger is two minutes ahead at second 5, so at 10:14:37 it fires at
			// 10:16:05, just after a minute boundary.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 5);
			cal.add(Calendar.MINUTE, 2);
			LogFileManager.logDebug ( "PrayersWidgetProvider: setRepeatingAlarm(), At:" + cal.getTime() + ", Freq.:" + repeatIntervalMinutes + " min" );

			try
			{
				// RTC alarms do not wake the device; the interval is converted to milliseconds, so
				// 10 minutes becomes 600000.
				alMgr.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), repeatIntervalMinutes * 60000L, creationIntent);
				// Recorded only after setRepeating succeeds, so a failure leaves the next call
				// free to try scheduling again.
				scheduledIntervalMinutes = repeatIntervalMinutes;
			}
			catch (SecurityException e)
			{
	            LogFileManager.logError ( "PrayersWidgetProvider: setRepeatingAlarm(), SecurityException:" + e.getMessage() );
			}
			catch (IllegalStateException e)
			{
	            LogFileManager.logError ( "PrayersWidgetProvider: setRepeatingAlarm(), IllegalStateException:" + e.getMessage() );
			}
		}
	}

	/**
	 * Loads everything onUpdate relies on: labels, boundary minutes, text sizes, progress scaling,
	 * styles and the tap intent. It sets initialized when done.
	 */
	private void updateWidgetVars( final Context context)
    {
        LogFileManager.logDebugFrom ( this, "" );
		PrayerTimes praytimes = PrayerTimes.getInstance ( context );
		PrayerTime currentPrayer = praytimes.getCurrentPrayer();
		MiniSettings settings = MiniSettings.getInstanceWith ( context, "PrayersWidgetProvider:updateWidgetVars()", false );
		Locale locale = LanguageUtils.getUserSelectedLocale(context);
		prevPrayerText = getPrayerName(context, currentPrayer.getMethod()) + " " + currentPrayer.formatIn ( settings.getTimeFormatStyle(), locale );
		// Dividing by 60000 truncates to whole epoch minutes, the same unit used for nowMinutes in
		// every caller.
		prevPrayerMinutes = (int) (currentPrayer.getTimestamp() / 60000);
		PrayerTime nextPrayer = praytimes.getNextPrayer();
		nextPrayerText = getPrayerName(context, nextPrayer.getMethod()) + " " + nextPrayer.formatIn ( settings.getTimeFormatStyle(), locale );
		nextPrayerMinutes = (int) (nextPrayer.getTimestamp() / 60000);
		prayerSpanMinutes = nextPrayerMinutes - prevPrayerMinutes;

		// Zero means not loaded yet, so the dimension lookup happens once per process.
		if (textSizeLarge == 0)
		{
			try
			{
				textSizeLarge = (int)context.getResources().getDimension ( DimenResources.widget_text_size_large );
				textSizeSmall = (int)context.getResources().getDimension ( DimenResources.widget_text_size_small );
			}
			catch ( NullPointerException e )
			{
				textSizeLarge = 32;
				textSizeSmall = 16;
                LogFileManager.logError ( "PrayersWidgetProvider: updateWidgetVars(), NullPointerException(" + e.getMessage() + ")" );
			}
		}
		// With a large size of 32 and a small size of 16, progressMax is 8, meaning each label can
		// move up to 8 px away from the midpoint size of 24.
		progressMax = (textSizeLarge - textSizeSmall) / 2;
		if ( prayerSpanMinutes < progressMax)
		{
			progressScale = prayerSpanMinutes * 100;
		}
		else
		{
			// Chosen so that elapsed * 100 / progressScale goes from 0 to progressMax over the
			// period: a span of 180 gives 2250, so 90 minutes in, the result is 4. A span shorter
			// than progressMax uses span * 100, capping progress at 1.
			progressScale = prayerSpanMinutes * 100 / ( progressMax );
		}
	
		// Both styles are created together, so checking one is enough.
		if (prevStyle == null)
		{
			prevStyle = new TextStyle ( context );
			nextStyle = new TextStyle ( context );
		}

		Intent launchIntentObj = new Intent(context, PrayersScreen.class );
		launchIntentObj.setAction( Intent.ACTION_MAIN );
		launchIntentObj.addCategory( Intent.CATEGORY_LAUNCHER );
		int launchRequestCode = 0;
		// FLAG_UPDATE_CURRENT keeps one launcher PendingIntent for request code 0 and refreshes
		// its extras on every call.
		launchIntent =
			PendingIntent.getActivity( context, launchRequestCode, launchIntentObj, 
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		initialized = true;
	}

	/**********************************
	 * returns false if prayer time had already passed
	 */
	private boolean checkTimeValidity(final Context context, final int curMinutes)
	{
		// Returns true while now lies inside the saved prayer interval, resending a missed
		// reminder if one is found. Otherwise, it reloads the interval, resends the current
		// prayer's reminder and returns false.
		MiniSettings settings = MiniSettings.getInstance ( context );
		LogFileManager.logDebug ( "PrayersWidgetProvider: checkTimeValidity(), PrevTime:" + prevPrayerMinutes + ",curTime:" + curMinutes + ",NextTime:" + nextPrayerMinutes );

		// The upper bound allows one extra minute: with boundaries 1000 and 1100, minute 1101 is
		// still valid but 1102 is not.
		boolean isValid = !( curMinutes < prevPrayerMinutes || curMinutes > (nextPrayerMinutes + 1));
		/*the current time is still within the saved prayer interval*/
		if ( isValid )
		{
			// send a reminder event that was missed
			if ( settings.isRemindersEnabled() )
			{
				int nextEventMinutes = (int) (settings.getNextEventTime()/60000);
				int prayerId = settings.getCurrentPrayerId();
				// A reminder counts as missed only when its stored time lies strictly between the
				// two boundaries and now is more than one minute past it; the next-event time and
				// the current prayer id must also be set.
				if ( nextEventMinutes > 0 && prayerId >= 0 &&
						nextPrayerMinutes != nextEventMinutes && prevPrayerMinutes != nextEventMinutes &&
						curMinutes > (nextEventMinutes + 1))
				{
					PrayerTime thisEvent;
					PrayerTimes todaysPrayerTimes = PrayerTimes.getInstance ( context );
					PrayerTime [] todaysPrayers = todaysPrayerTimes.getTodayTimes();

					if (LogFileManager.isLoggingEnabled())
					{
						LogFileManager.logVerbose("PrayersWidgetProvider: checkTimeValidity(), current time passed the next event!!" +
								"(" + PrayerTime.formatTime( nextEventMinutes*60000L, 53 ) + ")");
					}

					try
					{
						thisEvent = todaysPrayers[ prayerId ];
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						thisEvent = null;
                        LogFileManager.logError ( "PrayersWidgetProvider: checkTimeValidity(), ArrayIndexOutOfBoundsException: for PrayerID=" + prayerId + "(" + e.getMessage() + ")" );
					}
					catch (NullPointerException e)
					{
						thisEvent = null;
                        LogFileManager.logError ( "PrayersWidgetProvider: checkTimeValidity(), NullPointerException: " + e.getMessage());
					}

					if (thisEvent != null)
					{
						// The cast happens before multiplying because epoch minutes times 60000
						// exceeds the int range.
						long nextEventTime = (long) nextEventMinutes * 60 * 1000;
						sendMissingEventAlarm( context, thisEvent, nextEventTime);
					}
				}
			}

			return true;
		}
		else
		{
	        // The interval is stale, so the variables are reloaded; the caller still gets false
	        // and skips drawing until the next trigger.
	        LogFileManager.logDebug ( "PrayersWidgetProvider: checkTimeValidity(), current time passed the saved Prayer Time!!" );
            updateWidgetVars(context);
			/*set the reminder alarm to be sure it is synchronized with the widget*/
			if ( settings.isRemindersEnabled() )
			{
				PrayerTimes times = PrayerTimes.getInstance ( context );
				PrayerTime prayer = times.getCurrentPrayer();
				long currentPrayerTime = prayer.getTimestamp();
				/*to re-launch the missed prayer time immediately*/
				sendMissingEventAlarm( context, prayer, currentPrayerTime);
			}
			return false;
		}
	}

	/**
	 * Returns false only when this minute was already drawn. Otherwise, it reloads the variables,
	 * may reschedule the alarm depending on the action, and returns true, including for an action
	 * it does not recognise.
	 */
	private boolean checkNeededMinuteUpdate (final Context context, final String action)
	{
		Date now = new Date();
		int nowMinutes = (int)(now.getTime()/60000);
		// lastUpdateMinute is set by onUpdate only after a successful draw, so an invalid-interval
		// pass does not block another attempt in the same minute.
		if (	nowMinutes == lastUpdateMinute )
		{
			LogFileManager.logDebug ( "PrayersWidgetProvider: checkNeededMinuteUpdateMethods(), too soon" );
			return false;
		}
		else
	    {
			// Reloaded on every accepted trigger, so names, times and locale stay current even
			// within one prayer period.
			updateWidgetVars ( context );
			int timeDiffRepeat = 0;
			int timeDiffTick = 0;
			// First time since starting, so ensure that its TIME_TICK receiver was registered
			if (lastTickMinute == 0)
			{
				// Until a first tick has arrived, every accepted trigger asks for registration;
				// registerTimeTickReceiver ignores the request if a receiver is already held.
				registerTimeTickReceiver( context, true );
			}

			if (lastTickMinute != 0)
			{
				timeDiffTick = nowMinutes - lastTickMinute;
			}
			if (lastRepeatMinute != 0)
			{
				timeDiffRepeat = nowMinutes - lastRepeatMinute; 
			}
			lastCheckMinute = nowMinutes;
			
			if ( ("com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE").equals( action ))
			{
				LogFileManager.logDebug ( "PrayersWidgetProvider: checkNeededMinuteUpdateMethods(), TimeDiffTick=" + (timeDiffTick!=0 ? (timeDiffTick + " min") : "(No previous)" ));
				// A tick gap larger than the interval plus one minute triggers a reschedule; with
				// a 10-minute interval, a 12-minute gap does and a 1-minute gap does not.
				if ( timeDiffTick > repeatIntervalMinutes + 1 )
				{
					computeAlarmInterval ( nowMinutes );
					setRepeatingAlarm( context, true );
				}
				lastTickMinute = nowMinutes;
			}
			else if ( ("com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE").equals( action ))
			{
				LogFileManager.logDebug ( "PrayersWidgetProvider: checkNeededMinuteUpdateMethods(), TimeDiffRepeat=" + (timeDiffRepeat!=0 ? (timeDiffRepeat + " min") : "(No previous)" ));
				// An alarm trigger reschedules only when both gaps are too large. Since the tick
				// gap stays 0 until a first tick arrives, this branch cannot reschedule before
				// then.
				if ( timeDiffRepeat > repeatIntervalMinutes + 1 && timeDiffTick > repeatIntervalMinutes + 1)
				{
					computeAlarmInterval ( nowMinutes );
					setRepeatingAlarm( context, true );
				}
				lastRepeatMinute = nowMinutes;
			}
            else if ( ("com.solroren.prayers.WIDGET_NEW_PRAYER").equals( action ) ||
                    ("com.solroren.prayers.MY_WIDGET_REFRESH").equals( action ))
            {
                // New-prayer and refresh actions always reapply the interval and make sure the
                // tick receiver is registered.
                computeAlarmInterval ( nowMinutes );
                setRepeatingAlarm( context, true );
                registerTimeTickReceiver( context, true );
            }
		}	
		return true;
	}


    /**
     * Sends ReminderReceiver an immediate GENERIC_ALARM broadcast for the given prayer. The
     * reminder details travel in a bundle, displayed as "(id) time".
     */
    private void sendMissingEventAlarm( final Context context, final PrayerTime prayer, final long alarmTimeMillis)
	{
    	MiniSettings settings = MiniSettings.getInstance( context );
		long currentPrayerStartTime = settings.getCurrentPrayerStartTime();
		// Events earlier than the stored start of the current prayer are dropped, so reminders
		// from a finished period are not sent again.
		if ( alarmTimeMillis < currentPrayerStartTime )
		{
			return;
		}

        Locale locale = LanguageUtils.getUserSelectedLocale ( context );
        int id = prayer.getMethod();
        String displayText =
                "(" + id + ") " + prayer.formatIn(settings.getTimeFormatStyle(), locale);

        final int genericReminderType = 10;
        ReminderData reminderInfo = new ReminderData( displayText, "com.solroren.prayers.action.GENERIC_ALARM", prayer.getMethod(), alarmTimeMillis, prayer.getTimestamp(), genericReminderType );

        Bundle data = new Bundle();
        data.putString("extra_action_type", "ACTION_TYPE_KICK_OFF_REMINDER");
        data.putBundle("extra_reminder_info", reminderInfo.toBundle());
        Intent alarm = new Intent( context, ReminderReceiver.class );

        alarm.setAction( "com.solroren.prayers.action.GENERIC_ALARM" );
        alarm.putExtras(data);

        LogFileManager.logDebug ( "PrayersWidgetProvider: sendAlarmIntent(), calling sendBroadcast() for missing event" );
        // Sent immediately rather than scheduled, so the reminder is handled as soon as the
        // receiver runs.
        context.sendBroadcast ( alarm );
    }


	/**
	 * Called when the last instance is removed; clearing initialized forces a full reload the next
	 * time onUpdate runs.
	 */
	@Override
	public void onDisabled(Context context)
	{
		LogFileManager.logVerbose ( "PrayersWidgetProvider: onDisabled(), ");
		initialized = false;

		stopUpdates ( context );
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) 
	{
		LogFileManager.logVerbose ( "PrayersWidgetProvider: onEnabled(), ");
			// The interval must be set before scheduling, because setRepeatingAlarm returns early
			// when it already equals the scheduled one.
			repeatIntervalMinutes = 10;
			
        setRepeatingAlarm ( context, true );
        registerTimeTickReceiver ( context, true );
	    super.onEnabled(context);
	    UsageHelper.reportUsage(FeatureNew.PRAYERS_WIDGET.mId, context);
	}

	/**
	 * The superclass dispatches the standard widget broadcasts, such as updates reaching onUpdate.
	 * The four custom actions are handled here, through the once-per-minute filter.
	 */
	@Override
	public void onReceive(Context contextModLocal, Intent intent) 
    {
		// Runs first, so standard widget actions are dispatched before the context check below.
		super.onReceive(contextModLocal, intent);

		/* handle the case where the receiver is called without context */
		if( contextModLocal == null )
			return;
		
		Context context = LanguageUtils.setContextLocaleIfNeeded(contextModLocal);
		
    	Date now = new Date();
		int nowMinutes = (int)(now.getTime()/60000);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context.getPackageName(), PrayersWidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		// If there are no widgets present in the home screen
		if (appWidgetIds.length == 0)
		{
            LogFileManager.logDebug ( "PrayersWidgetProvider: onReceive(), NO widgets" );
			// Without any old widget either, still check time validity to start a valid prayer time event
			if ( !isWidgetEnabled( context, PrayersWidgetProviderOld.class.getName()))
			{
                LogFileManager.logDebug ( "PrayersWidgetProvider: onReceive(), PrayersWidgetProviderOld not enabled" );
				// With no widget of either kind placed, only the validity check runs, which can
				// still resend reminders.
				checkTimeValidity( context, nowMinutes );
			}
		}
		else
		{
			String action = intent.getAction();
			LogFileManager.logDebug ( "PrayersWidgetProvider: onReceive(), action: " + action.substring(action.lastIndexOf('.')));	// dump subpackages of action name
			// Other actions get no extra handling here beyond what the superclass already did.
			if ( (("com.solroren.prayers.PRAYERS_WIDGET_MINUTES_UPDATE").equals( action )||
                ("com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE").equals( action )) ||
                    (("com.solroren.prayers.WIDGET_NEW_PRAYER").equals( intent.getAction() )) ||
                    (("com.solroren.prayers.MY_WIDGET_REFRESH").equals( action ))
					   )
			{
				/* the update methods could be called more than once per minute so this test will avoid this.
				 */
				if (checkNeededMinuteUpdate( context, action ))
					onUpdate(context, appWidgetManager, appWidgetIds);
			}
		}
	}

	/**
	 * Draws all instances at once from the static state. Nothing is drawn if the saved interval
	 * has expired, because checkTimeValidity reloads the variables and returns false in that case.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{
		if (appWidgetIds.length == 0)
		{
            LogFileManager.logDebug ( "PrayersWidgetProvider: onUpdate(), NO widgets" );
			return;
		}

        LogFileManager.logVerbose ( "PrayersWidgetProvider: onUpdate(), initialized:" + initialized);
		// Covers system-initiated updates that arrive before any custom trigger has loaded the
		// variables.
		if (	!initialized )
		{
			updateWidgetVars( context );
		}
		
    	Date now = new Date();
    	int nowMinutes = (int)(now.getTime()/60000);
    	boolean validPrayTime = checkTimeValidity( context, nowMinutes );
   		if ( !validPrayTime )
   		{
   			return;
   		}

    	// Marks this minute as drawn, which is what checkNeededMinuteUpdate compares against.
    	lastUpdateMinute = nowMinutes;
    	int currPrayElapsedMinutes = nowMinutes - prevPrayerMinutes;
		// With a span of 125 and 50 minutes elapsed, 75 remain, and the counter below shows 1:15.
		int remainingMinutes = prayerSpanMinutes - currPrayElapsedMinutes;		
        int minutes_hour = remainingMinutes / 60;
        int minutes = remainingMinutes % 60;
        String nextPrayRemainingText = "-:-";
        // A negative remainder, reached in the extra minute after the next prayer, gives a
        // negative modulo, so the counter shows "-:-".
        if (minutes >= 0)
        {
			nextPrayRemainingText = minutes_hour + ":" + ((minutes < 10) ? "0" : "") + minutes;

        }
		nextPrayRemainingText = LanguageUtils.fixNumbersToArOrHindi( context, nextPrayRemainingText );
        LogFileManager.logVerbose ( "PrayersWidgetProvider: onUpdate(), Remaining minutes: " + nextPrayRemainingText );

       	// Grows from 0 toward progressMax as the period passes and is clamped there; see
       	// progressScale.
       	int progress = (currPrayElapsedMinutes * 100) / progressScale;
    	if ( progress > progressMax )
    	{
			progress = progressMax;
		}
    	// The current label shrinks and the next one grows around the midpoint: with sizes 32 and
    	// 16 and progress 4, they become 20 and 28.
    	prevStyle.textSize = (textSizeLarge + textSizeSmall) / 2 - progress;
    	nextStyle.textSize = (textSizeLarge + textSizeSmall) / 2 + progress;
    	// Alpha moves in the opposite directions, so the current label fades while the next one
    	// darkens.
    	int colorScale = 78 / progressMax;		//progressMax=The darkest color intensity among the two
    	prevStyle.setAlpha( 177 - progress * colorScale );
    	nextStyle.setAlpha( 177 + progress * colorScale );

		RemoteViews views = new RemoteViews( context.getPackageName(), LayoutResources.prayers_widget );
		views.setOnClickPendingIntent ( ViewIdResources.widgetParentlayout, launchIntent );
		// Both bars share the period length as their maximum; one shows the minutes remaining and
		// the other the minutes elapsed.
		views.setProgressBar(ViewIdResources.vertical_progressbar_prev, prayerSpanMinutes, remainingMinutes, false);
		views.setProgressBar(ViewIdResources.vertical_progressbar_next, prayerSpanMinutes, currPrayElapsedMinutes, false);
		views.setTextViewText(ViewIdResources.next_prayer_counter, nextPrayRemainingText);

    	Bitmap outBitmap = renderTextBitmap ( prevPrayerText, prevStyle );	
		Bitmap inBitmap = renderTextBitmap ( nextPrayerText, nextStyle );	
		// The label images are replaced only when both rendered, so the two labels are never
		// updated out of step.
		if (null != outBitmap && null != inBitmap)
		{
			views.setImageViewBitmap(ViewIdResources.imgCurrentPrayer, outBitmap);
			views.setViewVisibility(ViewIdResources.imgCurrentPrayer, View.VISIBLE);

			views.setImageViewBitmap(ViewIdResources.imgNextPrayer, inBitmap);
			views.setViewVisibility(ViewIdResources.imgNextPrayer, View.VISIBLE);
		}
		
		/*any exception thrown by updateAppWidget will crash the application so we enclose it by try*/
	    try
	    {
	    	// Failures are logged so that a failed widget update does not end the process.
	    	appWidgetManager.updateAppWidget(appWidgetIds, views);
	    }
	    catch ( RuntimeException e ) 
	    {
            LogFileManager.logError ( "PrayersWidgetProvider: onUpdate(), Runtime ERROR: " + e.getMessage() );
	    }
	}


	/**
	 * Turns each system minute tick into the provider's own TIME_TICK_UPDATE broadcast, so ticks
	 * pass through onReceive's once-per-minute filter like other triggers.
	 */
	private static class TimeTickReceiver extends BroadcastReceiver
	{
		/*called by the system on every minute tick*/
		@Override
		public void onReceive(Context context, Intent intent) 
    	{
    		String action = intent.getAction();
            LogFileManager.logDebug ( "PrayersWidgetProvider:TimeTickReceiver: onReceive(), action: " + action.substring(action.lastIndexOf('.')));	// dump subpackages of action name
    		/*
    		 * forward the tick to the widget provider
    		 */
   			Intent startwidgetIntent = new Intent( context.getApplicationContext(), PrayersWidgetProvider.class );
    		// An explicit intent addressed to the provider class, sent through the application
    		// context.
    		startwidgetIntent.setAction( "com.solroren.prayers.PRAYERS_WIDGET_TIME_TICK_UPDATE" );
		    context.getApplicationContext().sendBroadcast( startwidgetIntent );
	    }
	}
}
