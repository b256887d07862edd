/*
 * Keeps one shared coordinator that reacts to app startup, boot, location, time and network events
 * by recomputing prayer times and pushing the results out. Each event follows the same chain:
 * refresh the PrayerTimes calculation, notify wearables (for location and time events), broadcast
 * refresh intents to the screen and both widget providers, then reset reminders. Most event
 * handlers post their work to a single worker thread, while onStartup and onBootCompleted run on
 * the caller's thread. The static firstTimeLocation flag, persisted under
 * "pref_first_time_location", decides whether a location fetch is attempted even when follow-me is
 * off.
 */
package com.solroren.prayers;

import app.data.LocationInfo;
import app.location.FusedLocator;
import app.prayers.calc.PrayerTimes;
import app.reminder.ReminderManager;
import app.res2.DimenResources;
import app.settings.ErrorMessages;
import app.settings.Protection;
import app.settings.Settings2;
import app.usage.UsageManager;
import app.util2.AppConfig;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.solroren.prayers.service.location.LocationChangeReceiver;
import com.solroren.prayers.service.wearable.PrayersParWearableListenerService;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.widget.PrayersWidgetProvider;
import com.solroren.prayers.ui.widget.PrayersWidgetProviderOld;

import com.solroren.utils.LanguageUtils;

public class PrayersManager
{
	// - - - - - - - - - - Definitions - - - - - - - - - -
	private static PrayersManager instance = null;
	/**
	 * Stays true until a location has been saved or found, and is shared by every instance because
	 * it is static. The constructor reloads it from settings, using the current value as the
	 * default.
	 */
	private static boolean firstTimeLocation = true;
	/**
	 * Runs the posted location, time and feature work one task at a time, so those tasks never
	 * overlap each other.
	 */
	private final WorkerThread workerThread;
	/**
	 * Replaced on every getInstance call with a non-null context, so tasks that run later use
	 * whichever context was passed most recently.
	 */
	private Context context;

	// - - - - - - - - - - Constructor - - - - - - - - - -
	private PrayersManager(Context context)
	{
		// load value from settings
		Settings2 settings = Settings2.getInstance(context);
		// The in-memory value is passed as the default, so it is used only when the preference has
		// never been written.
		firstTimeLocation = settings.getBoolean("pref_first_time_location", firstTimeLocation);

		this.context = context;
		// Any Message that reaches handleMessage is only logged. Real work is posted as Runnables
		// by the methods below.
		workerThread = new WorkerThread("PrayersManager_WorkerThread", 10)
		{
			@Override
			public void handleMessage(Message msg)
			{
				onUnhandledMessage(msg);
			}
		};
	}

	private void addFeatures()
	{
		// Posting at the front of the queue makes the feature checks run before any work that is
		// already waiting on the worker.
		workerThread.postAtFrontOfQueue(() ->
		{
			UsageManager usageManager = UsageManager.getInstance(context);
			usageManager.setComponentName(new ComponentName(context, PrayersScreen.class));
			for (FeatureNew event : FeatureNew.values())
			{
				// A feature that is not allowed is only logged. It is not retried, and the loop
				// goes on to the next feature.
				if (!usageManager.isAllowed(event.mId))
				{
					LogFileManager.logWarning("PrayersManager: addFeatures()_run(), failed to add feature(" + event.mId + ")!!");
				}
			}
		});
	}

	/**
	 * Compares against scale-factor thresholds, and init passes metrics.density, not the dpi
	 * count. For example, a density of 2.75 passes the 2.0 check first and returns "xhdpi".
	 * Anything below 1.0 falls through to "ldpi".
	 */
	private static String getDensityBucket(float densityDpi)
	{
		if (densityDpi >= 4.0) return "xxxhdpi";
		if (densityDpi >= 3.0) return "xxhdpi";
		if (densityDpi >= 2.0) return "xhdpi";
		if (densityDpi >= 1.5) return "hdpi";
		if (densityDpi >= 1.0) return "mdpi";
		return "ldpi";
	}

	/**
	 * Turns the code read from the conf dimen into a label for the debug log. For example, 1033
	 * becomes 33 with the "Land-" prefix and returns "Land-large-hdpi". A code with no matching
	 * case leaves size empty, so the result is "" or just "Land-".
	 */
	private static String getResourceQualifier(int conf)
	{
		String size = "";
		String prf = "";

		// values of 1000 and above mark landscape
		if (conf >= 1000)
		{
			conf -= 1000;
			prf = "Land-";
		}

		switch (conf)
		{
			case 0:
				size = "default";
				break;

			case 10:
				size = "ldpi";
				break;

			case 20:
				size = "mdpi";
				break;

			case 23:
				size = "large-mdpi";
				break;

			case 30:
				size = "hdpi";
				break;

			case 32:
				size = "hdpi-960x540";
				break;

			case 33:
				size = "large-hdpi";
				break;

			case 40:
				size = "xhdpi";
				break;

			case 50:
				size = "xxhdpi";
				break;

			case 53:
				size = "xxhdpi-1920x1080";
				break;

			case 60:
				size = "xxxhdpi";
				break;

			case 63:
				size = "xxxhdpi-2390x1440";
				break;

			default:
		}//switch


		if (!prf.isEmpty()) return prf + size;
		return size;
	}

	/**
	 * Returns the pixel size of a dimen from the "android" package. It returns 0 when the name is
	 * not found, because getIdentifier returns 0 for that, and also when a RuntimeException is
	 * thrown.
	 */
	private static int getSystemDimen(Context context, String resName)
	{
		try
		{
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier(resName, "dimen", "android");
			if (resourceId > 0)
			{
				return resources.getDimensionPixelSize(resourceId);
			}
		}
		catch (RuntimeException e)
		{
			LogFileManager.logError("PrayersManager: getIdentifierHeight(), " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Returns 0 when the package lookup fails, so callers cannot tell a failure apart from a real
	 * code of 0.
	 */
	public synchronized static int getVersionCode(Context context)
	{
		int versionCode = 0;
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try
		{
			versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	// - - - - - - - - - - Handle Methods - - - - - - - - - -
	private void onUnhandledMessage(Message message)
	{
		LogFileManager.logError("PrayersManager: handleMessage(), MESSAGE NOT HANDLED!!, " + message);
	}

	private static void init(Context context)
	{
		// Stays empty if the package lookup fails, and the debug line then shows "PT:" with no
		// version.
		String versionName = "";

		try
		{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogFileManager.logError("PrayersManager: init(), NameNotFoundException(" + e.getMessage() + ")");
		}
		catch (NullPointerException e)
		{
			LogFileManager.logError("PrayersManager: init(), NullPointerException(" + e.getMessage() + ")");
		}

		// - - - - - - - - - - - display debug info - - - - - - - - - - -
		if (PrayersManager.instance != null)
		{
			// This is only a log message. The next statement still replaces any existing instance
			// with a new one.
			LogFileManager.logDebug("PrayersManager: init(), already initialized.");
		}

		// - - - - - - - - - - - create instance - - - - - - - - - - -
		instance = new PrayersManager(context);

		// Records the current boot-time offset as the reminder set time each time a new instance
		// is created.
		long reminderTime = CalendarHelper.getBootTimeOffset();
		Settings2 settings = Settings2.getInstance(context);
		settings.saveReminderSetTime(reminderTime);

		// Everything below, up to the log size change, only builds a diagnostic log line. It does
		// not affect behaviour unless debugLogging is on.
		if (AppConfig.debugLogging)
		{
			Protection protection = Protection.getInstance(context);
			StringBuilder fullVersionBuilder = new StringBuilder(8);
			fullVersionBuilder.append("(");
			// At most one of M, L or F is added, with the checks tried in that order. For example,
			// a market build that is neither unlicensed nor ad-supported and is licensed without
			// ads gives "(M.T.A)". An unlicensed market build gives "(M.U)", plus ".A" only if
			// isLicensedWithoutAds is also true.
			if (protection.isMarketVersion())
			{
				fullVersionBuilder.append("M");
			}
			else if (Protection.isLite())
			{
				fullVersionBuilder.append("L");
			}
			else if (protection.isDirectCheckout())
			{
				fullVersionBuilder.append("F");
			}
			if (protection.isUnlicensed())
			{
				fullVersionBuilder.append(".U");
			}
			else if (!protection.isAdsOrUnlicensed())
			{
				fullVersionBuilder.append(".T");
			}
			if (protection.isLicensedWithoutAds())
			{
				fullVersionBuilder.append(".A");
			}
			fullVersionBuilder.append(")");

			StringBuilder stringBuilder = new StringBuilder(256);
			stringBuilder.append("PT:").append(versionName).append(fullVersionBuilder);
			stringBuilder.append(", Android: ").append(Build.VERSION.SDK_INT);

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int densityDpi = metrics.densityDpi;
			float density = metrics.density;
			// The value is cast to int before getResourceQualifier, so any fractional part is
			// dropped.
			float conf = context.getResources().getDimension(DimenResources.conf);

			int statusBarHeight = getSystemDimen(context, "status_bar_height");
			int navigationBarHeight = getSystemDimen(context, "navigation_bar_height");

			int realHeight = 0, realWidth = 0;
			// Display real height of devie
			try
			{
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				Point realSize = new Point();
				// getRealSize is called through reflection. If the call fails, the exception is
				// logged and both sizes stay 0, which makes the braces section below be left out.
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				realHeight = realSize.y;
				realWidth = realSize.x;
			}
			catch (Exception e)
			{
				LogFileManager.logError("PrayersManager: init(), " + e.getMessage());
			}

			stringBuilder.append(", Density: ")
					.append(densityDpi).append("-").append(density)
					.append("_").append(getDensityBucket(density))
					.append("_").append(getResourceQualifier((int) conf))
					.append("(")
					.append(metrics.heightPixels).append("_")
					.append(navigationBarHeight).append("_")
					.append(statusBarHeight).append(",")
					.append(metrics.widthPixels).append(")");
			if (realHeight != 0)
			{
				stringBuilder.append("{")
						.append(realHeight).append(",")
						.append(realWidth)
						.append("}");
			}
			stringBuilder.append(", Device: ").append(Build.MANUFACTURER).append("-").append(Build.DEVICE).append("-").append(Build.MODEL);


			LogFileManager.logVerbose("PrayersManager: init(), " + stringBuilder);

			// - - - - - - - - - - - large logs - - - - - - - - - - -
			if (AppConfig.largeLogs)
			{
				// 10485760 equals 10 × 1024 × 1024. This is set only when both debugLogging and
				// largeLogs are on.
				LogFileManager.maxLogFileSize = 10485760;
			}
		}
	}

	private void updateSettingsMode(Context context)
	{
		Protection protection = Protection.getInstance(context);
		// The run version is chosen only by isAdsOrUnlicensed. It is 100 when that is true and 200
		// otherwise.
		if (protection.isAdsOrUnlicensed())
		{
			protection.setRunVersion(context, 100);
		}
		else
		{
			protection.setRunVersion(context, 200);
		}
	}

	private synchronized void refreshCalculations()
	{
		// Clears PrayerTimes first, then calls the getters for today, current and next prayer.
		// Their return values are discarded, so these calls matter only for their effect on the
		// shared PrayerTimes instance.
		LogFileManager.logDebugFrom(this, "");
		PrayerTimes calc = PrayerTimes.getInstance(context);
		calc.clear();
		calc.getTodayTimes();
		calc.getCurrentPrayer();
		calc.getNextPrayer();
	}

	private synchronized void sendRefreshBroadcasts()
	{
		// The broadcasts are sent from the main looper. The lambda reads the context field when it
		// runs, not when it is posted, so a later getInstance call can change which context is
		// used.
		new Handler(context.getMainLooper()).post(() ->
		{
			Context _context = context;
			// setPackage restricts the screen-update broadcast to this app's own package.
			Intent intent = new Intent("com.solroren.prayers.action_UPDATE_SCREEN");
			intent.setPackage(_context.getPackageName());
			_context.sendBroadcast(intent);

			//old widget
			Intent oldWidgetIntent = new Intent(_context.getApplicationContext(), PrayersWidgetProviderOld.class);
			oldWidgetIntent.setAction("com.solroren.prayers.MY_WIDGET_REFRESH");
			_context.sendBroadcast(oldWidgetIntent);

			//New widget
			Intent newWidgetIntent = new Intent(_context.getApplicationContext(), PrayersWidgetProvider.class);
			newWidgetIntent.setAction("com.solroren.prayers.MY_WIDGET_REFRESH");
			_context.sendBroadcast(newWidgetIntent);

		});


	}

	// - - - - - - - - - - Implementation - - - - - - - - - -

	/*
	 * Singleton accessor, initializes on first use
	 */
	public static PrayersManager getInstance(Context context)
	{
		// A null context is only logged, not rejected. If no instance exists yet, init still runs
		// with that null context.
		if (context == null)
		{
			LogFileManager.logError("PrayersManager: getInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("PrayersManager"));
		}
		if (instance == null)
		{
			init(context);
		}
		// apply locale to the given context
		if (context != null)
		{
			// A non-null context is replaced by its locale-adjusted version before being stored,
			// so later broadcasts and settings reads use that locale.
			context = LanguageUtils.setContextLocaleIfNeeded(context);
			instance.context = context;
		}

		return instance;
	}
	
	/*
	 * Device setup methods
	 */
	public void onStartup(Context context)
	{
		LogFileManager.logDebugFrom(this, "");

		// addFeatures only queues its work on the worker. The steps after it run on the calling
		// thread, in order.
		addFeatures();

		// Uses the context passed in as a parameter, while the reminder step below uses the stored
		// context from getInstance.
		updateSettingsMode(context);

		// - - - - - - - - - - - LOCATION - - - - - - - - - - -
		getAndUpdateLocation();


		// - - - - - - - - - - - calculation - - - - - - - - - - -
		refreshCalculations();


		// - - - - - - - - - - - send intent - - - - - - - - - - -
		sendRefreshBroadcasts();

		// - - - - - - - - - - - reminders - - - - - - - - - - -
		ReminderManager reminderManager = ReminderManager.getInstance(this.context);
		// Reminders are reset with false here. The boot, time and location handlers pass true
		// instead.
		reminderManager.resetReminders(false);
	}

	public synchronized void onBootCompleted(Context context, Intent intent)
	{
		LogFileManager.logDebug("PrayersManager: onBootCompleted(), Initializing Prayers ...");

		// Boot skips the location update and feature checks done by onStartup. It only initialises
		// the app, recalculates, broadcasts and resets reminders.
		PrayersApp.init(context);


		// - - - - - - - - - - - calculation - - - - - - - - - - -
		refreshCalculations();


		// - - - - - - - - - - - send intent - - - - - - - - - - -
		sendRefreshBroadcasts();

		// - - - - - - - - - - - reminders - - - - - - - - - - -
		ReminderManager reminderManager = ReminderManager.getInstance(this.context);
		reminderManager.resetReminders(true);
	}

	/*
	 * Device events methods
	 */
	public synchronized void onLocationChanged(LocationInfo locationInfo, boolean sameName, Context context)
	{
		// The synchronized modifier only guards the post call itself. The body runs later on the
		// worker thread.
		workerThread.post(() ->
		{
			LogFileManager.logDebug("PrayersManager: onLocationChanged(), Same location name: " + sameName);
			// The flag is cleared in memory for any location event, but it is written to settings
			// only when the name differs.
			firstTimeLocation = false;
			if (!sameName)
			{
				// update settings ...
				Settings2 settings = Settings2.getInstance(this.context);
				settings.putBoolean("pref_first_time_location", firstTimeLocation);

				LogFileManager.logDebug("PrayersManager: onLocationChanged(), WAS:" + settings.getCityName() + "(" + settings.getLocationId() + ")");

				// The WAS and NOW logs around this call record the city and id before and after
				// saving.
				settings.saveLocation(locationInfo);

				LogFileManager.logDebug("PrayersManager: onLocationChanged(), NOW:" + settings.getCityName() + "(" + settings.getLocationId() + ")");

				// check timezone
				Intent _intent = LocationChangeReceiver.getIntent(context,
						"com.solroren.prayers.action.CHECK_TIMEZONE", 0, 0);
				try
				{
					ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
					ActivityManager.getMyMemoryState(myProcess);
					// Both branches make the same callWorker call and differ only in what they
					// log. An IllegalStateException from either branch is caught and logged, and
					// the handler then carries on with the recalculation.
					if (myProcess.importance == 100 || myProcess.importance == 200)
					{
						LogFileManager.logDebug("PrayersManager: onLocationChanged(), Calling callWorker");
						LocationChangeReceiver.callWorker(_intent, context);
					}
					else
					{
						LogFileManager.logDebug("PrayersManager: onLocationChanged(), Calling callWorker importance: " + myProcess.importance);
						LocationChangeReceiver.callWorker(_intent, context);
					}
				}
				catch (IllegalStateException illegalStateException)
				{
					LogFileManager.logError("PrayersManager: onLocationChanged(), IllegalStateException: " + illegalStateException.getMessage());
				}
			}


			// - - - - - - - - - - - calculation - - - - - - - - - - -
			refreshCalculations();

			// - - - - - - - - - - - send intent - - - - - - - - - - -
			// update other devices
			PrayersParWearableListenerService wearableListenerService = new PrayersParWearableListenerService();
			// A wearable listener is created directly to push both the calc and year prayer-time
			// data after recalculating.
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-calc", this.context);
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-year", this.context);

			sendRefreshBroadcasts();

			// - - - - - - - - - - - reminders - - - - - - - - - - -
			ReminderManager reminderManager = ReminderManager.getInstance(this.context);
			// After a location change, reminders are reset only when ReminderManager reports a
			// skipped duplicate. The time handlers below always reset them.
			if (reminderManager.isSkippedDuplicate())
			{
				reminderManager.resetReminders(true);
			}

		});//run
	}

	public synchronized void onTimeChanged(Intent intent)
	{
		// Same sequence as onTimeOptionChanged: recalculate, push to wearables, broadcast, then
		// always reset reminders with true.
		workerThread.post(() ->
		{
			LogFileManager.logDebug("PrayersManager: onTimeChanged(), ");

			// - - - - - - - - - - - calculation - - - - - - - - - - -
			refreshCalculations();

			// - - - - - - - - - - - send intent - - - - - - - - - - -
			// update other devices
			PrayersParWearableListenerService wearableListenerService = new PrayersParWearableListenerService();
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-calc", context);
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-year", context);

			sendRefreshBroadcasts();

			// - - - - - - - - - - - reminders - - - - - - - - - - -
			ReminderManager reminderManager = ReminderManager.getInstance(context);
			reminderManager.resetReminders(true);

		});//run
	}

	public synchronized void onTimeOptionChanged()
	{
		workerThread.post(() ->
		{
			LogFileManager.logDebug("PrayersManager: onTimeOptionChanged(), ");

			// - - - - - - - - - - - calculation - - - - - - - - - - -
			refreshCalculations();

			// - - - - - - - - - - - send intent - - - - - - - - - - -
			// update other devices
			PrayersParWearableListenerService wearableListenerService = new PrayersParWearableListenerService();
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-calc", context);
			wearableListenerService.serveMessageReceivedFromParWearable("", "/parf_request-prayer-times-year", context);

			sendRefreshBroadcasts();

			// - - - - - - - - - - - reminders - - - - - - - - - - -
			ReminderManager reminderManager = ReminderManager.getInstance(context);
			reminderManager.resetReminders(true);

		});//run
	}


	/**
	 * A change of network state gives the location update, which needs the network for the
	 * fused location and the geocoder, another chance.
	 */
	public void onNetworkStateChanged(Intent intent)
	{
		LogFileManager.logDebug("PrayersManager: onNetworkStateChanged(), " + intent.getAction());
		// Posted to the worker so the location request runs off the caller's thread and in order
		// with other queued work.
		workerThread.post(this::getAndUpdateLocation);
	}

	private synchronized void getAndUpdateLocation()
	{
		// - - - - - - - - - - - FOLLOW_ME - - - - - - - - - - -
		int PermissionCheck_Fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int PermissionCheck_Coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Returns only when both permissions are denied, so either coarse or fine location is
		// enough to go on.
		if ((PermissionCheck_Coarse != PackageManager.PERMISSION_GRANTED)
				&& (PermissionCheck_Fine != PackageManager.PERMISSION_GRANTED))
		{
			LogFileManager.logVerbose("PrayersManager: getAndUpdateLocation(), Location permissions not set yet");
			return;
		}

		// nothing to do unless this is the first location or follow-me is on
		if (!firstTimeLocation && !Settings2.getInstance(context).isFollowMe())
		{
			return;
		}


		String action = "com.solroren.prayers.action.START_FOLLOW_MY_LOCATION";
		// If FusedLocator already has updates requested, only a fresh update is asked for instead
		// of starting follow-me again.
		if (FusedLocator.getInstance(context).isUpdatesRequested())
		{
			action = "com.solroren.prayers.action.GET_NEW_LOCATION_UPDATE";
		}
		try
		{
			Intent _intent = LocationChangeReceiver.getIntent(context, action, 0, 0);
			ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(myProcess);
			// Foreground checks aside, every path below makes the same callWorker call. The
			// branches differ only in logging and in how start-not-allowed exceptions are handled.
			if (myProcess.importance == 100 || myProcess.importance == 200)
			{
				LogFileManager.logDebug("PrayersManager: getAndUpdateLocation(), Calling callWorker");
				LocationChangeReceiver.callWorker(_intent, context);
			}
			else
			{
				LogFileManager.logDebug("PrayersManager: getAndUpdateLocation(), Calling callWorker importance: " + myProcess.importance);
				// These exception types exist from API 31 on, so they are caught only inside this
				// version check.
				if (Build.VERSION.SDK_INT >= 31)
				{
					try
					{
						LocationChangeReceiver.callWorker(_intent, context);
					}
					catch (ForegroundServiceStartNotAllowedException e)
					{
						LogFileManager.logError("PrayersManager: getAndUpdateLocation(), ForegroundServiceStartNotAllowedException: " + ErrorMessages.messageOf(e));
						try
						{
							LocationChangeReceiver.callWorker(_intent, context);
						}
						catch (BackgroundServiceStartNotAllowedException x)
						{
							LogFileManager.logError("PrayersManager: getAndUpdateLocation(), BackgroundServiceStartNotAllowedException: " + ErrorMessages.messageOf(x));
						}
					}
				}
				else
				{
					LocationChangeReceiver.callWorker(_intent, context);
				}
			}
		}
		catch (IllegalStateException illegalStateException)
		{
			LogFileManager.logErrorFrom(this, "IllegalStateException(" + illegalStateException.getMessage() + ")");
		}

		// Until listeners report a location, the best known fix stands in as the current one. The
		// flag is cleared and saved only when a location was found, so the next call tries again
		// if none was.
		if (firstTimeLocation)
		{
			LogFileManager.logDebug("PrayersManager: getAndUpdateLocation(), use last known location as current location until listeners get an accurate one");
			Location location = FusedLocator.getInstance(context).getBestKnownLocation(true);
			LocationInfo locationInfo = location == null ? null : LocationInfo.fromLocation(location);
			if (locationInfo != null)
			{
				// update settings ...
				firstTimeLocation = false;
				Settings2 settings = Settings2.getInstance(context);
				settings.putBoolean("pref_first_time_location", false);
			}
		}
	}
}
