/*
 * Tracks the device position through a fused location service, using Google Play services when
 * available and Huawei services otherwise, and turns significant moves into a new prayer location.
 * Intents reach handleIntent, which either acts at once (manual selection, timezone check) or
 * queues numbered commands to a worker; handleMessage turns those into starting, resetting or
 * stopping updates, gated by the follow-me setting. init builds the client, callback, request and
 * settings request, and startLocationUpdates checks settings before requesting. Each fix passes
 * through updateAppWithLocation, which filters by accuracy and by movement against lastLocation.
 * updateLocationForPrayers then resolves a city, informs PrayersManager and posts a notification.
 */
package app.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.preference.LocationScreen;

import app.util2.LogFileManager;
import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import app.res2.StringResources;
import com.solroren.prayers.FeatureNew;
import app.settings.Settings2;
import com.solroren.prayers.WorkerThread;
import app.util2.NotificationHelper;
import app.util2.UsageHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import helper.ActivityFinder;
import com.solroren.utils.LanguageUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

@SuppressWarnings({"UnusedDeclaration","UnusedParameters"})
public class FusedLocator {
	// The single shared locator, created lazily by getInstance through initialize. Nothing in this
	// class clears it, so the context passed on the first call is the one used afterwards.
	private static FusedLocator instance = null;
	// Used for every system service, setting, resource and data lookup here; assigned once, in the
	// constructor.
	private Context context;
	// Queue for the numbered commands posted by handleIntent; its onHandleMessage forwards each
	// message to handleMessage.
	private final WorkerThread handler;

	// Google Mobile Services (Android Play)
	private FusedLocationProviderClient gmsLocationClient;
	// Built by createLocationRequest and embedded in gmsSettingsRequest, so the settings check and
	// the real request describe the same priority and intervals.
	private LocationRequest gmsLocationRequest;
	// Replaced on every init, including from inside a removal completion listener during a reset,
	// and read by the start and stop paths.
	private volatile LocationCallback gmsLocationCallback;
	private LocationSettingsRequest gmsSettingsRequest;
	private SettingsClient gmsSettingsClient;

	// Huawei Mobile Services (AppGallery)
	private com.huawei.hms.location.FusedLocationProviderClient hmsLocationClient;
	// The Huawei fields are filled only when Google Play services are unavailable and Huawei
	// services are; every method tests Google first, so on a device with both these stay null.
	private com.huawei.hms.location.LocationRequest hmsLocationRequest;
	private volatile com.huawei.hms.location.LocationCallback hmsLocationCallback;
	private com.huawei.hms.location.LocationSettingsRequest hmsSettingsRequest;
	private com.huawei.hms.location.SettingsClient hmsSettingsClient;

	// Set when a start is requested and cleared only once a removal completes or the settings
	// check reports an unfixable state. enableLocationUpdates(false) uses it to avoid stacking a
	// second request, and stopLocationUpdates uses it to skip a pointless removal. Volatile
	// because task listeners write it.
	private volatile boolean updatesRequested;
	// Activity for the settings resolution dialog, held weakly so it can be collected once gone.
	private WeakReference<Activity> resolutionActivity = new WeakReference<>(null);
	// Last accepted fix: the baseline for both movement checks and the value getBestKnownLocation
	// returns. It is null until the first fix, which hasMovedConsiderably then always reports as a
	// move.
	private Location lastLocation;

	// Only initialize calls this, and it calls init right after, because the constructor itself
	// builds no client.
	private FusedLocator(Context appContext) {
		this.context = appContext;
		handler = new WorkerThread("Locator_WorkerThread", Process.THREAD_PRIORITY_BACKGROUND) {
			@Override
			public void onHandleMessage(Message msg) {
				FusedLocator.this.handleMessage(msg);
			}
		};
	}

	// With reset, removes the current updates, and only in the completion listener, which fires on
	// success or failure, rebuilds everything through init and starts again. Because init rereads
	// the altitude setting, a reset also picks up a changed priority. Without reset, a start
	// happens only when no request is outstanding, so repeated start commands do not stack
	// requests. When neither service is available, nothing happens.
	private void enableLocationUpdates(boolean reset) {
		LogFileManager.logVerbose("FusedLocator: enableLocationUpdates(), ");
		if(isGmsAvailable()) {
			if(reset) {
				LogFileManager.logDebug("FusedLocator: enableLocationUpdates(), disable then enable to follow provider change");
				gmsLocationClient.removeLocationUpdates(gmsLocationCallback).addOnCompleteListener(task -> {
					updatesRequested = false;
					init();
					// Set before startLocationUpdates so an enable without reset arriving
					// meanwhile sees updates as requested and does not start a second one.
					updatesRequested = true;
					startLocationUpdates();
				});
			} else if(!updatesRequested) {
				updatesRequested = true;
				startLocationUpdates();
			}
		} else if(isHmsAvailable()) {
			if(reset) {
				LogFileManager.logDebug("FusedLocator: enableLocationUpdates(), HWEI disable then enable to follow provider change");
				hmsLocationClient.removeLocationUpdates(hmsLocationCallback).addOnCompleteListener(task -> {
					updatesRequested = false;
					init();
					updatesRequested = true;
					startLocationUpdates();
				});
			} else if(!updatesRequested) {
				updatesRequested = true;
				startLocationUpdates();
			}
		}
	}

	@NonNull
	public static FusedLocator getInstance(Context context) {
		if(FusedLocator.instance == null) {
			FusedLocator.initialize(context);
		} else if(ActivityFinder.findActivity(context) != null) {
			// An Activity found from a later context is held weakly for the settings resolution
			// dialog; the first context is kept whatever it is.
			FusedLocator.instance.resolutionActivity = new WeakReference<>(ActivityFinder.findActivity(context));
		}
		return FusedLocator.instance;
	}

	private NotificationHelper getNotifier() {
		return NotificationHelper.getInstance(context);
	}

	// Command codes: 0 starts without reset, 1 stops, and 2 and 3 both remove and restart. Codes
	// 0, 2 and 3 act only when follow-me is on; code 1 stops regardless. Other codes are ignored.
	// The setting is read afresh for each message, so toggling it takes effect from the next
	// command.
	private void handleMessage(Message msg) {
		boolean followMyLocation = Settings2.getInstanceWithLocale(context, "FusedLocator: handleMessage()", false).isFollowMe();
		switch(msg.what) {
		case 0:
			LogFileManager.logDebug("FusedLocator: handleMessage(), " + "Enable location updates from listeners"+", FollowMe:" + followMyLocation);
			if(followMyLocation) {
				enableLocationUpdates(false);
			}
			break;
		case 1 :
			LogFileManager.logDebug("FusedLocator: handleMessage(), " + "Disable location updates from listeners");
			stopLocationUpdates();
			break;
		case 2 :
			LogFileManager.logDebug("FusedLocator: handleMessage(), " + "Refresh location listeners to get new location"+", FollowMe:" + followMyLocation);
			if(followMyLocation) {
				enableLocationUpdates(true);
			}
			break;
		case 3:
			LogFileManager.logDebug("FusedLocator: handleMessage(), " + "Enable location updates from listeners"+", FollowMe:"+followMyLocation);
			if(followMyLocation) {
				enableLocationUpdates(true);
			}
			break;
		default:
			break;
		}
	}

	// Static form of the same 7 km rule as hasMovedConsiderably, but on raw coordinates.
	// distanceBetween writes the distance in meters into res[0]. Example: two points 0.1 degree of
	// latitude apart are about 11.1 km apart, so the result is true.
	public static boolean hasMovedFar(double latitude1, double longitude1, double latitude2, double longitude2) {
		float[] res = new float[1];
		Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, res);
		return res[0] >= 7000; // 7km are enough to trigger location change
	}
	
	// Returns false for a missing current fix and true when there is no previous one. It returns
	// false when the current fix has an older timestamp, so an out-of-order fix never moves the
	// baseline backwards. Otherwise it returns true at 7000 m or more: a 6.5 km step logs
	// "distance: 6.5 km (false)" and does not count.
	private boolean hasMovedConsiderably(Location current, Location previous) {
		boolean hasMoved = false;
		if (current == null) {
			return false;
		} else if(previous == null) {
			hasMoved = true;
		} else if (current.getTime() < previous.getTime()) { // current is older than previous!!
			return false;
		} else {
			float delta = previous.distanceTo(current);
			hasMoved = delta >= 7000; // 7km are enough to trigger location change
			String msg = String.format(Locale.US, "distance: %.1f km (%b)",delta/1000.0 , hasMoved);
			LogFileManager.logDebug("FusedLocator: hasMovedConsiderably(), " + " " + msg);
		}
		return hasMoved;
	}
	
	// Altitudes are truncated to whole meters and negatives clamped to 0. The difference counts
	// only when both fixes report altitude; otherwise it is 0 and the result is false. Example:
	// previous 120.7 becomes 120 and current 45.2 becomes 45, a delta of 75, so true. Previous -10
	// becomes 0 and current 60 gives a delta of -60, under 70, so false.
	private boolean hasMovedVerticallyConsiderably(Location current, Location previous) {
		boolean hasMoved = false;
		if (current == null) {
			return false;
		} else if(previous == null) {
			hasMoved = true;
		} else if (current.getTime() < previous.getTime()) { // current is older than previous!!
			return false;
		} else {
			int altPrev = (previous.getAltitude()>0.0)?((int)previous.getAltitude()):0;
			int altCurr = (current.getAltitude()>0.0)?((int)current.getAltitude()):0;
			int delta = (previous.hasAltitude() && current.hasAltitude()) ? altPrev - altCurr : 0;
			hasMoved = Math.abs(delta) >= 70;
			String msg = String.format(Locale.US, "height diff: %d(%b)", delta , hasMoved);
			LogFileManager.logDebug("FusedLocator: hasMovedVerticallyConsiderably(), " + " " + msg);
		}
		return hasMoved;
	}

	// The order matters: the callback first, then the request, then the settings request, because
	// buildLocationSettingsRequest embeds the request just created. With neither service, only a
	// log line results, and each create step builds nothing because it tests availability itself.
	private void init() {
		if(isGmsAvailable()) {
			gmsLocationClient = LocationServices.getFusedLocationProviderClient(context);
			gmsSettingsClient = LocationServices.getSettingsClient(context);
		} else if(isHmsAvailable()) {
			LogFileManager.logDebug("FusedLocator: init(), HMS: "+String.format(Locale.ENGLISH,"Man:%s, Dev:%s, Model:%s",Build.MANUFACTURER,Build.DEVICE,Build.MODEL));
			hmsLocationClient = com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(context);
			hmsSettingsClient = com.huawei.hms.location.LocationServices.getSettingsClient(context);
		} else {
			LogFileManager.logInfo("FusedLocator: init(), "+"Neither GMS, nor HMS!!"+String.format(Locale.ENGLISH,"Man:%s, Dev:%s, Model:%s",Build.MANUFACTURER,Build.DEVICE,Build.MODEL));
		}
		createLocationCallback();

		// High accuracy when altitude tracking is on, balanced power otherwise.
		int priority = Settings2.getInstanceWithLocale(context, "FusedLocator: handleMessage()", false).isUseAltitude() ?
				(LocationRequest.PRIORITY_HIGH_ACCURACY) : (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		LogFileManager.logDebug("FusedLocator: init(), "+"Priority:" + ((priority == LocationRequest.PRIORITY_HIGH_ACCURACY) ? "PRIORITY_HIGH_ACCURACY" : "PRIORITY_BALANCED_POWER_ACCURACY"));
		createLocationRequest(priority);
		buildLocationSettingsRequest();
	}

	// Replaces the instance unconditionally; an existing one only causes a log line. getInstance
	// calls this only while the instance is null.
	private static void initialize(Context context) {
		if (FusedLocator.instance != null) {
			LogFileManager.logDebug("FusedLocator: init(), "+"already initialized.");
		}
		FusedLocator.instance = new FusedLocator(context);
		FusedLocator.instance.init();
	}
	
	// A NullPointerException from the helper is swallowed, so callers continue to the following
	// step, such as showing a replacement notification.
	private void cancelNotification(int notificationId) {
		NotificationHelper notifier = getNotifier();
		try {
			notifier.cancel(context, notificationId);
		} catch (NullPointerException e) {
		}
	}
	
	// Does nothing without a context. Tapping the notification opens cls, or PrayersScreen when
	// cls is null. FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an instance already on top
	// instead of stacking a new one. The notification is built first and then shown in a second
	// helper call.
	private void showNotification(int notificationId, String title, String tickerText, String text, Class<?> cls) {
		if (context == null) return;
		
		Intent intent = new Intent();
		if(cls != null) {
			intent.setClass(context, cls);
		} else {
			intent.setClass(context, PrayersScreen.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationHelper notifier = getNotifier();
		notifier.createNotificationWithSound(context, notificationId,
			tickerText, title, text, intent, 2,
			true, true, true,
			0, "Al-Moazin_Location_TZ", 0);
		notifier.showNotification(context, notificationId);
	}

	// On Google, updates are requested only after the settings check succeeds. A check failure
	// leads to one of three outcomes: a resolution dialog, a toast with the flag cleared, or a
	// fallback to the last GPS fix. On Huawei, updates are requested on the main looper whether
	// the settings check succeeds or fails; the outcomes are only logged.
	@SuppressLint("MissingPermission")
	private void startLocationUpdates() {
		LogFileManager.logDebug("FusedLocator: startLocationUpdates(), "+"Starting location updates.");
		// The client is null when Google services were not available at the last init, so a later
		// change in availability cannot reach a client that was never built.
		if(isGmsAvailable() && (gmsSettingsClient != null)) {
			gmsSettingsClient.checkLocationSettings(gmsSettingsRequest)
					.addOnSuccessListener(locationSettingsResponse -> {
						final String fnName = "FusedLocator: startLocationUpdates()" ;
						LogFileManager.logVerbose(fnName + ", " + "All location settings are satisfied, usable:"+locationSettingsResponse.getLocationSettingsStates().isLocationUsable());
						try {
							// Task listeners added without an executor run on the main thread, so
							// Looper.myLooper() here is the main looper, and callbacks arrive
							// there.
							gmsLocationClient.requestLocationUpdates(gmsLocationRequest, gmsLocationCallback, Looper.myLooper());
						} catch(SecurityException exp) {
							LogFileManager.logVerbose(fnName + ", " + "requestLocationUpdates exception: "+exp.getMessage());
						}
					})
					.addOnFailureListener(e -> {
						final String fnName = "FusedLocator: startLocationUpdates().onFailureListener()" ;
						int statusCode = ((ApiException)e).getStatusCode();
						switch(statusCode) {
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								LogFileManager.logVerbose(fnName + ", " + "Location settings are not satisfied. Attempting to upgrade location settings ");
								try {
									// The weakly held Activity from getInstance is tried first,
									// then one found from the stored context. With neither, no
									// dialog appears and updatesRequested stays true.
									Activity activity = resolutionActivity.get();
									if(activity == null) {
										activity = ActivityFinder.findActivity(context);
									}
									if(activity != null) {
										ResolvableApiException rae = (ResolvableApiException) e;
										// The user's choice comes back to that Activity's result
										// handling with this request code; this class does not
										// receive it.
										rae.startResolutionForResult(activity, REQUEST_CHECK_LOCATION_SETTINGS);
									}
								} catch (IntentSender.SendIntentException sie) {
									LogFileManager.logInfo(fnName + ", " + "PendingIntent unable to execute request."+sie.getMessage());
								}
								break;
							case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
									String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
									LogFileManager.logVerbose(fnName + ", " + "Error SETTINGS_CHANGE_UNAVAILABLE, " + errorMessage);
									// Cleared so a later start command is not skipped by the guard
									// in enableLocationUpdates.
									updatesRequested = false;
									Settings2.getInstanceWithLocale(context, "FusedLocator: onFailureListener()", false).setDeclineBackgroundPermission(false);
									// Posted to the main looper because a Toast needs a thread
									// with a looper, and the main thread always has one.
									new Handler(Looper.getMainLooper()).post(() -> {
										Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
									});
								break;
							default:
								LogFileManager.logVerbose(fnName + ", " + "Unhandled status code:"+statusCode);
								// With neither location permission granted, the failure is only
								// logged. With either one, the last GPS fix known to
								// LocationManager is used if it exists.
								if((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
										PackageManager.PERMISSION_GRANTED) &&
										(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
												PackageManager.PERMISSION_GRANTED)) {
									LogFileManager.logVerbose(fnName + ", " + "Unhandled status code, does not have any of " + "[" + Manifest.permission.ACCESS_FINE_LOCATION + ", " + Manifest.permission.ACCESS_COARSE_LOCATION + "]");
								} else {
									LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
									Location locationGPS = null;
									try {
										locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
									} catch(SecurityException exp) {
										LogFileManager.logVerbose("FusedLocator: startLocationUpdates(), " + "getLastKnownLocation exception: "+exp.getMessage());
									}
									if(locationGPS != null) {
										logLocation(locationGPS, fnName + ", ");
										// The fallback fix goes through the same accuracy and
										// movement filter as callback fixes.
										updateAppWithLocation(locationGPS);
									}
								}
						}
					});
		} else if(isHmsAvailable() && hmsSettingsClient != null) {
			try {
				hmsSettingsClient.checkLocationSettings(hmsSettingsRequest)
						.addOnSuccessListener(new OnSuccessListener<com.huawei.hms.location.LocationSettingsResponse>() {
							@Override
							public void onSuccess(com.huawei.hms.location.LocationSettingsResponse locationSettingsResponse) {
								hmsLocationClient.requestLocationUpdates(hmsLocationRequest, hmsLocationCallback, Looper.getMainLooper())
										.addOnSuccessListener(new OnSuccessListener<Void>() {
											@Override
											public void onSuccess(Void aVoid) {
												LogFileManager.logInfo("FusedLocator: startLocationUpdates()" + "." + "requestLocationUpdates(), " + "HWEI: onSuccess");
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											public void onFailure(Exception e) {
												LogFileManager.logError("FusedLocator: startLocationUpdates()" + "." + "requestLocationUpdates().onFailure(), " + "HWEI: " + e.getMessage());
											}
										});
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							public void onFailure(Exception e) {
								final String fnName = "FusedLocator: startLocationUpdates()" ;
								LogFileManager.logWarning(fnName + "." + "checkLocationSettings().onFailure(), " + "HWEI: " + e.getMessage());
								// A failed settings check on Huawei still requests updates, unlike
								// the Google path, which tries a resolution instead.
								hmsLocationClient.requestLocationUpdates(hmsLocationRequest, hmsLocationCallback, Looper.getMainLooper())
										.addOnSuccessListener(new OnSuccessListener<Void>() {
											@Override
											public void onSuccess(Void aVoid) {
												LogFileManager.logInfo("FusedLocator: startLocationUpdates()" + "." + "requestLocationUpdates(), " + "HWEI: onSuccess");
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											public void onFailure(Exception e) {
												LogFileManager.logWarning("FusedLocator: startLocationUpdates()" + "." + "requestLocationUpdates().onFailure(), " + "HWEI: " + e.getMessage());
											}
										});
							}
						});
			} catch(Exception exp) {
				LogFileManager.logError("FusedLocator: startLocationUpdates()" + ", " + "HWEI: " + exp.getMessage());
			}
		}
	}
	
	// Removal is asynchronous, and the flag clears only when it completes, whatever the outcome.
	// Until then, enableLocationUpdates(false) still sees updates as requested and will not
	// restart them.
	private void stopLocationUpdates() {
		if (!updatesRequested) {
			final String msg = "FusedLocator: stopLocationUpdates(), " + "updates never requested, no-op.";
			LogFileManager.logDebug(msg);
			return;
		}
		
		LogFileManager.logVerbose("FusedLocator: stopLocationUpdates(), ");
		if(isGmsAvailable()) {
			gmsLocationClient.removeLocationUpdates(gmsLocationCallback).addOnCompleteListener(task -> updatesRequested = false);
		} else if(isHmsAvailable()) {
			hmsLocationClient.removeLocationUpdates(hmsLocationCallback).addOnCompleteListener(task -> updatesRequested = false);
		}
	}
	
	// A fix needs a reported accuracy under 5000 m. Without any accuracy it is dropped silently;
	// with a poorer one it is only logged. A horizontal move is tested first. A vertical move is
	// tested only when altitude tracking is on and the horizontal test failed. lastLocation
	// changes only when one of them passes, so slow drift accumulates against the old baseline
	// until it reaches 7 km. Example: accuracy 30 m and 8 km from the baseline gives an update
	// with altitudeChangesOnly false.
	private void updateAppWithLocation(Location location) {
		if(location.hasAccuracy() && (location.getAccuracy() < 5000)) {
			if(hasMovedConsiderably(location, lastLocation)) {
				lastLocation = location;
				LocationInfo locationInfo = LocationInfo.fromLocation(location);
				updateLocationForPrayers(locationInfo, false);
				return;
			} else if(Settings2.getInstanceWithLocale(context, "FusedLocator: updateAppWithLocation()", false).isUseAltitude() &&
					hasMovedVerticallyConsiderably(location, lastLocation)) {
				lastLocation = location;
				LocationInfo locationInfo = LocationInfo.fromLocation(location);
				updateLocationForPrayers(locationInfo, true);
				return;
			}
		} else if(location.hasAccuracy()) {
			LogFileManager.logVerbose("FusedLocator: updateAppWithLocation(), " + "location accuracy: "+location.getAccuracy());
		}
	}

	// Resolves the fix to a city, either a database candidate or a custom entry built from
	// telephony and geocoder data. It then saves or reports the result, hands it to PrayersManager
	// and posts a notification when the city or altitude changed.
	private void updateLocationForPrayers(@NonNull final LocationInfo locationInfo, boolean altitudeChangesOnly) {
		if(LogFileManager.isLoggingEnabled()) {
			final String loggerMsg = "City name = " + locationInfo.getName() + ", City id = " + locationInfo.getCode() + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", locationInfo.getLongitude(), locationInfo.getLatitude(), locationInfo.getAltitude());
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + loggerMsg);
		}
		LocationsDataProvider dprov = LocationsDataProvider.getInstance(context);
		// The data provider takes longitude before latitude; the Arabic flag picks the language of
		// the returned names.
		LocationInfo locationInfo2 = dprov.getCandidateLocation(locationInfo.getLongitude(), locationInfo.getLatitude(), LanguageUtils.isCurrentLocaleArabic(context));
		// 99999 is the same id written back by updateCustomCity below, so a candidate that is
		// already that custom entry is rebuilt from the new coordinates.
		if(locationInfo2 == null || locationInfo2.getCode() == 99999) {
			// Ends up as a country name from the telephony or geocoder lookup, or null when both
			// fail.
			String tfCode = null;
			// Get country ISO, Get address of approximate location, then update selected city name
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + "No candidates are found, use longitude and latitude as 'My LocationInfo'");
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryIso = telephonyManager.getNetworkCountryIso();
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + "Telephony country code: " + countryIso);
			Resources res = context.getResources();
			// These defaults survive when there is no usable country ISO or the lookups fail.
			int cid = 999;
			String cityName = res.getString(StringResources.unknown_city);
			// All geocoding happens inside this block, so without a network country ISO of at
			// least two characters the name stays the plain unknown-city text and the country id
			// stays 999.
			if(countryIso != null && countryIso.length() > 1) { // get country name, then use it for city name if failed to get geocoding address
				LocationInfo.LocationHeader lh = dprov.getCountryForIsoCode(countryIso.toUpperCase(), LanguageUtils.isCurrentLocaleArabic(context));
				if(lh != null) {
					cid = lh.getId();
					tfCode = lh.getCountryName();
					cityName = res.getString(StringResources.unknown_city_in_country, tfCode);
				}
				// Use Geocoder
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				List<Address> addressList = null;
				Address address = null;
				try {
					// Asks for at most one address. An IOException is logged and leaves the list
					// null, so the country-based name from above remains.
					addressList = geocoder.getFromLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), 1);
				} catch(IOException exp) {
					final String msg = "Geocoder: failed: " + exp.getMessage();
					LogFileManager.logVerbose("FusedLocator: updateLocationForPrayers(), " + msg);
				}
				if (addressList != null && addressList.size() > 0) {
					address = addressList.get(0);
					StringBuilder addrInfo = new StringBuilder();
					addrInfo.append("Geocoder:(").append(addressList.size()).append(")");
					addrInfo.append("Co:").append(address.getCountryName()).append("(").append(address.getCountryCode()).append(")");
					addrInfo.append(",AdA:").append(address.getAdminArea()).append(",sAdA:").append(address.getSubAdminArea());
					addrInfo.append(",Lo:").append(address.getLocality()).append(",sLo:").append(address.getSubLocality());
					addrInfo.append(",TF:").append(address.getThoroughfare()).append(",sTF:").append(address.getSubThoroughfare());
					addrInfo.append(",").append(String.format(Locale.US, "(lat,lon):(%.4f,%.4f)",address.getLatitude(),address.getLongitude()));
					String msg = addrInfo.toString();
					LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + msg);

					String locality = address.getLocality() == null ? "" : address.getLocality();
					String adminArea = address.getAdminArea() == null ? "" : address.getAdminArea();
					String adminArea2 = address.getSubAdminArea() == null ? "" : address.getSubAdminArea();
					// A locality of at least 3 characters comes first, followed by the sub-admin
					// and admin areas; the sub-admin area is dropped when it equals the admin
					// area. Failing that, a sub-admin area of at least 3 characters is used, and
					// failing that the admin area. Every geocoded name starts with '*'. Example:
					// "Northfield", "" and "Western Province" give "*Northfield-Western Province".
					if (!locality.isEmpty() && (locality.length() >= 3)) {
						if (!adminArea2.isEmpty() && adminArea2.equals(adminArea))
							cityName = "*" + locality + "-" + adminArea;
						else
							cityName = "*" + locality + (adminArea2.isEmpty() ? "" : "-" + adminArea2) + (adminArea.isEmpty() ? "" : "-" + adminArea);
					} else if (!adminArea2.isEmpty() && (adminArea2.length() >= 3)) {
						if (adminArea2.equals(adminArea))
							cityName = "*" + adminArea;
						else
							cityName = "*" + adminArea2 + (adminArea.isEmpty() ? "" : "-" + adminArea);
					} else if (!adminArea.isEmpty()) {
						cityName = "*" + adminArea;
					}
					// Whole trailing segments are cut at the last '-' until the name fits in 30
					// characters. Example: "*Northfield-Central District-Western Province" (45
					// characters) becomes "*Northfield-Central District" (28). A name with no '-'
					// left stays over 30 and is only logged.
					while(cityName.length() > 30) {
						int dpos = cityName.lastIndexOf('-');
						if(dpos >= 0) {
							cityName = cityName.substring(0, dpos);
						} else {
							LogFileManager.logWarning("FusedLocator: updateLocationForPrayers(), " + "Geocoder: cityName TOO BIG (" + cityName + ")");
							break;
						}
					}
				}
				// The address's own country code overrides the telephony country for the id and
				// country name. The city name built earlier is not rebuilt.
				if (address != null && address.getCountryCode() != null) {
					LocationInfo.LocationHeader lh2 = dprov.getCountryForIsoCode(address.getCountryCode(), LanguageUtils.isCurrentLocaleArabic(context));
					if (lh2 != null) {
						cid = lh2.getId();
						tfCode = lh2.getCountryName();
					}
				}
			}
			locationInfo.setName(cityName);
			locationInfo.setCountryName(tfCode);
			// The custom city is always stored under id 99999, tied to country id cid.
			dprov.updateCustomCity(99999, cid, cityName,
					locationInfo.getLongitude(), locationInfo.getLatitude(), locationInfo.getAltitude(),
					locationInfo.getTimeZone());
			// The measured fix, now carrying the chosen name and country, becomes the location
			// used below.
			locationInfo2 = locationInfo;
			LogFileManager.logVerbose("FusedLocator: updateLocationForPrayers(), " + "called updateCustomCity");
		} else {
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + "DBase Candidate: City name = " + locationInfo2.getName() + ", City id = " + locationInfo2.getCode() + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", locationInfo2.getLongitude(), locationInfo2.getLatitude(), locationInfo2.getAltitude()));
			// keep the database city but use the coordinates actually measured
			locationInfo2.setLatitude(locationInfo.getLatitude());
			locationInfo2.setLongitude(locationInfo.getLongitude());
			locationInfo2.setAltitude(locationInfo.getAltitude());
		}
		
		boolean locationIsSame = false;
		Settings2 appPrefs = Settings2.getInstanceWithLocale(context, "FusedLocator: updateLocationForPrayers()", false);
		// Counts as the same location only when both the id and the name match the stored
		// settings. The fresh coordinates are then saved. Otherwise a usage record like
		// "12.3456|45.6789|CountryName|*Northfield" is reported, with four decimals and longitude
		// first. A custom city whose geocoded name changes therefore counts as a change even
		// though its id is still 99999.
		if(locationInfo2.getCode() == appPrefs.getLocationId() && locationInfo2.getName().equals(appPrefs.getCityName())) {
			locationIsSame = true;
			String locationDesc = locationInfo2.getName() + "(" + locationInfo2.getCode() + ")" +
					String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", locationInfo2.getLongitude(), locationInfo2.getLatitude(), locationInfo2.getAltitude());
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + "No locationInfo update is required for this location: " + locationDesc);
			appPrefs.saveLocation(locationInfo2);
		} else {
			String locationDesc = locationInfo2.getName() + "(" + locationInfo2.getCode() + ")" +
					String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", locationInfo2.getLongitude(), locationInfo2.getLatitude(), locationInfo2.getAltitude());
			LogFileManager.logDebug("FusedLocator: updateLocationForPrayers(), " + "LocationInfo update to " + locationDesc);
			String data = String.format(Locale.US, "%.4f|%.4f|%s|%s", locationInfo2.getLongitude(), locationInfo2.getLatitude(), locationInfo2.getCountryName(), locationInfo2.getName());
			UsageHelper.reportUsageText(FeatureNew.LOCATION_AUTOMATIC_SELECTION_NEW.mId, data, context);
		}
		
		PrayersManager prayersManager = PrayersManager.getInstance(context);
		if(prayersManager != null) {
			// Without a PrayersManager instance the change is only logged; the notification below
			// is still shown.
			prayersManager.onLocationChanged(locationInfo2, locationIsSame, context);
		} else {
			LogFileManager.logWarning("FusedLocator: updateLocationForPrayers(), " + "Not able to get instance of PrayersManager to set/store the location!!");
		}

		// A notification appears for a new city, or for an altitude-only update even within the
		// same city. A same-city update without an altitude change shows none. The text says the
		// location is unknown when the name is empty. Otherwise the altitude message takes
		// priority, then the same-city message, then the city-change message.
		if(!locationIsSame || altitudeChangesOnly) {
			String cityName = locationInfo2.getName();
			Resources res = context.getResources();
			String tickerText, verdictTitle, verdictDescription;
			if(TextUtils.isEmpty(cityName)) {
				tickerText = res.getString(StringResources.ticker_unknown_location_changes);
				verdictTitle = res.getString(StringResources.title_unknown_location_changes);
				verdictDescription = res.getString(StringResources.message_unknown_location_changes);
			} else {
				tickerText = res.getString(StringResources.ticker_location_changes, cityName);
				verdictTitle = res.getString(StringResources.title_location_changes);
				verdictDescription = altitudeChangesOnly ? res.getString(StringResources.message_location_altitude_changes, locationInfo2.getAltitude()) :
						locationIsSame ? res.getString(StringResources.message_location_changes_same_city) :
								res.getString(StringResources.message_location_changes, cityName);
			}
			int notificationId = NotificationHelper.locationChangesNotificationId;
			// The earlier location notification is cancelled first, so the new one replaces it
			// instead of stacking beside it.
			cancelNotification(notificationId);
			showNotification(notificationId, verdictTitle, tickerText, verdictDescription, PrayersScreen.class);
		}
	}

	private void logLocation(@NonNull Location location, String prefix) {
		// Logs '-' when the fix carries no altitude, so a missing value is not mistaken for 0 m.
		String alt = location.hasAltitude() ? String.valueOf((int)location.getAltitude()) : "-";
		String msg = "Provider = " + location.getProvider() + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%s)", location.getLatitude(), location.getLongitude(), alt) + ", Accuracy = "+location.getAccuracy()+", Time = "+location.getTime();
		LogFileManager.logDebug(prefix + msg);
	}

	// Must run after createLocationRequest, which init calls just before, because the request
	// built there is embedded here. startLocationUpdates checks the result.
	private void buildLocationSettingsRequest() {
		if(isGmsAvailable()) {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(gmsLocationRequest);
			builder.setAlwaysShow(true);
			gmsSettingsRequest = builder.build();
		} else if(isHmsAvailable()) {
			com.huawei.hms.location.LocationSettingsRequest.Builder builder = new com.huawei.hms.location.LocationSettingsRequest.Builder();
			builder.addLocationRequest(hmsLocationRequest);
			builder.setAlwaysShow(true); // to prevent dismiss option and make dialog shown always for turning on GPS
			hmsSettingsRequest = builder.build();
		}
	}

	// Queried fresh on each call, so the service chosen can differ between calls. Because Google
	// is always tested first, it wins when both services are present.
	private boolean isGmsAvailable() {
		return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}

	private boolean isHmsAvailable() {
		return (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS);
	}

	// Any earlier timezone notification is cancelled first, so a stale one disappears even when
	// the zones now agree. A mismatch that daylight saving does not explain shows a notification
	// that opens LocationScreen.
	private void checkTimezone() {
		Resources res = context.getResources();
		String tickerText = res.getString(StringResources.ticker_timezone_changes);
		String verdictTitle = res.getString(StringResources.title_timezone_changes);
		String verdictDescription = res.getString(StringResources.message_timezone_changes);
		int notificationId = NotificationHelper.timezoneChangesNotificationId;
		cancelNotification(notificationId);
		Settings2 appPrefs = Settings2.getInstanceWithLocale(context, "FusedLocator: checkTimezone()", false);
		Calendar calendar = Calendar.getInstance();
		// ZONE_OFFSET is the raw offset in milliseconds, excluding daylight saving, so dividing by
		// 36000 gives hundredths of an hour. Example: +3 h is 10800000 / 36000 = 300, and +5:30 is
		// 19800000 / 36000 = 550. The stored timezone is compared on that same scale.
		int sysTimeZone = (calendar.get(Calendar.ZONE_OFFSET) / 36000);
		int locationTimeZone = appPrefs.getTimeZone();
		int dlsAutomatic = appPrefs.getDaylightSavingOffset(Settings2.DaylightSavingState.AUTOMATIC);
		int dlsCurrent = appPrefs.getDaylightSavingOffset(Settings2.DaylightSavingState.Invalid);
		if(sysTimeZone != locationTimeZone) {
			final String msg = String.format(Locale.US, "sysTimeZone: %d, locationTimeZone: %d, dlsAutomatic: %d, dlsCurrent: %d", sysTimeZone, locationTimeZone, dlsAutomatic, dlsCurrent);
			LogFileManager.logDebug("FusedLocator: checkTimezone(), " + msg);
			// The mismatch is ignored when the current daylight-saving offset differs from the
			// automatic one and explains the gap. Example: stored 200, dlsCurrent 1, dlsAutomatic
			// 0 and system 300 give 200 + 100 = 300, so the method returns without a notification.
			if (dlsAutomatic != dlsCurrent && (locationTimeZone + (dlsCurrent * 100)) == sysTimeZone) return; // considering DLS not to signal notification

			String msg2 = "There is mismatch between current location timezone and system timezone";
			LogFileManager.logDebug("FusedLocator: checkTimezone(), " + msg2);

			notificationId = NotificationHelper.timezoneChangesNotificationId;
			cancelNotification(notificationId);
			showNotification(notificationId, verdictTitle, tickerText, verdictDescription, LocationScreen.class);
		}
	}

	// The Google callback handles only the newest location of each batch. The Huawei callback
	// feeds every location in the batch, in order, through the same filter, so an older entry may
	// set the baseline before a newer one is compared with it. Every fix is logged before
	// filtering.
	private void createLocationCallback() {
		if(isGmsAvailable()) {
			gmsLocationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					super.onLocationResult(locationResult);
					Location location = locationResult.getLastLocation();
					if(location != null) {
						logLocation(location, "FusedLocator: createLocationCallback().onLocationResult(), ");
						updateAppWithLocation(location);
					}
				}
			};
		} else if(isHmsAvailable()) {
			hmsLocationCallback = new com.huawei.hms.location.LocationCallback() {
				@Override
				public void onLocationAvailability(com.huawei.hms.location.LocationAvailability locationAvailability) {
					if(locationAvailability != null) {
						LogFileManager.logInfo("FusedLocator: createLocationCallback().onLocationAvailability(), " + "HWEI: " + locationAvailability.isLocationAvailable());
					}
				}
				@Override
				public void onLocationResult(com.huawei.hms.location.LocationResult locationResult) {
					if(locationResult != null) {
						List<Location> locations = locationResult.getLocations();
						if(!locations.isEmpty()) {
							for(Location location : locations) {
								logLocation(location, "FusedLocator: createLocationCallback().onLocationResult(), " + "HWEI: ");
								updateAppWithLocation(location);
							}
						}
					}
				}
			};
		}
	}

	// Both services get the same priority and intervals. Updates are wanted hourly, and none are
	// delivered more often than every 45 minutes, even when other requests produce fixes sooner.
	private void createLocationRequest(int priority) {
		if(isGmsAvailable()) {
			gmsLocationRequest = new LocationRequest.Builder(3600000L) //60 * 60 * 1000 = 1 Hour
					.setPriority(priority)
					.setMinUpdateIntervalMillis(2700000L) //45 * 60 * 1000 = 45 Minutes
					.build();
		} else if(isHmsAvailable()) {
			hmsLocationRequest = new com.huawei.hms.location.LocationRequest();
			hmsLocationRequest.setInterval(3600000L); //60 * 60 * 1000 = 1 Hour
			hmsLocationRequest.setPriority(priority);
			hmsLocationRequest.setFastestInterval(2700000L); //45 * 60 * 1000 = 45 Minutes
		}
	}

	// The listeners run when the last-location task completes, so the value returned is whatever
	// lastLocation held at call time, possibly from an earlier fix. A fresh location, once it
	// arrives, replaces lastLocation. With updateApp it goes straight to updateLocationForPrayers,
	// skipping the accuracy and movement checks. A failure resets the background-permission
	// decline flag and shows a toast on the main thread. A SecurityException raised while starting
	// the call is logged.
	@SuppressLint("MissingPermission")
	@SuppressWarnings("SameParameterValue")
	public Location getBestKnownLocation(boolean updateApp) {
		try {
			if(isGmsAvailable()) {
				gmsLocationClient.getLastLocation()
						.addOnSuccessListener(location -> {
							if(location != null) {
								lastLocation = location;
								logLocation(lastLocation, "FusedLocator: getBestKnownLocation(), " + "(fresh location) ");
								if(updateApp) {
									LocationInfo locationInfo = LocationInfo.fromLocation(location);
									updateLocationForPrayers(locationInfo, false);
								}
							}
						})
						.addOnFailureListener(e -> {
							LogFileManager.logVerbose("FusedLocator: getBestKnownLocation(), getLastLocation exception: "+ String.format(Locale.ENGLISH, "Dev:%s, %s", Build.MANUFACTURER, e.getMessage()));
							Settings2.getInstanceWithLocale(context, "FusedLocator: getBestKnownLocation()", false).setDeclineBackgroundPermission(false);
							new Handler(Looper.getMainLooper()).post(() -> {
								Toast.makeText(context, "Location settings are inadequate!!", Toast.LENGTH_LONG).show();
							});
						});
			} else if(isHmsAvailable()) {
				hmsLocationClient.getLastLocation()
						.addOnSuccessListener(result -> {
							Location location = result;
							if(location != null) {
								lastLocation = location;
								logLocation(lastLocation, "FusedLocator: getBestKnownLocation(), " + "(fresh location) HWEI");
								if(updateApp) {
									LocationInfo locationInfo = LocationInfo.fromLocation(location);
									updateLocationForPrayers(locationInfo, false);
								}
							}
						})
						.addOnFailureListener(e -> {
							LogFileManager.logWarning("FusedLocator: getBestKnownLocation(), getLastLocation HWEI exception: "+ String.format(Locale.ENGLISH, "Dev:%s, %s", Build.MANUFACTURER, e.getMessage()));
							Settings2.getInstanceWithLocale(context, "FusedLocator: getBestKnownLocation()", false).setDeclineBackgroundPermission(false);
							new Handler(Looper.getMainLooper()).post(() -> {
								Toast.makeText(context, "Location settings are inadequate!!", Toast.LENGTH_LONG).show();
							});
						});
			}
			// Logs the stored value, which may still predate this call.
			if (lastLocation != null)
				logLocation(lastLocation, "FusedLocator: getBestKnownLocation(), " + "(stored location)");
		} catch(SecurityException exp) {
			LogFileManager.logVerbose("FusedLocator: getBestKnownLocation(), getLastLocation exception: "+exp.getMessage());
		}
		return lastLocation;
	}



	// Manual selection is handled on the calling thread. Start, stop, provider change, refresh and
	// airplane-mode intents become worker commands 0, 1, 3 and 2. Timezone actions run
	// checkTimezone directly.
	public void handleIntent(@Nullable Intent intent) {
		if (intent == null) {
			LogFileManager.logWarning("FusedLocator: handleIntent(), " + "Invalid argument while call FusedLocator.handleIntent() intent is null");
			return;
		}

		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if ("com.solroren.prayers.action.MANUAL_LOCATION_SELECTED".equals(action)) {
			LogFileManager.logDebug("FusedLocator: handleIntent()," + action);
			LocationInfo manualLocationInfo = null;
			// A parcelled LocationInfo is preferred over an id looked up in the database. When
			// neither extra is present, nothing changes.
			if (extras.containsKey("extra_location_info")) {
				manualLocationInfo = (LocationInfo) extras.getParcelable("extra_location_info");
			} else if (extras.containsKey("extra_location_id")) {
				int locationId = extras.getInt("extra_location_id");
				LogFileManager.logDebug("FusedLocator: handleIntent(), " + "Calling DataProvider getInstance()");
				LocationsDataProvider dprov = LocationsDataProvider.getInstance(context);
				manualLocationInfo = dprov.getLocation(locationId, LanguageUtils.isCurrentLocaleArabic(context));
			}

			if (manualLocationInfo != null) {
				final String msg = "LocationInfo is changed manually to "
						+ manualLocationInfo.getName() + " , id="
						+ manualLocationInfo.getCode();
				LogFileManager.logDebug("FusedLocator: handleIntent(), " + msg);

				// Both notifications are cleared because the user picked the location explicitly;
				// the change goes to PrayersManager as not the same location, and no new
				// notification is shown.
				cancelNotification(NotificationHelper
						.timezoneChangesNotificationId);
				cancelNotification(NotificationHelper
						.locationChangesNotificationId);

				PrayersManager prayersManager = PrayersManager.getInstance(context);
				if(prayersManager != null) {
					prayersManager.onLocationChanged(manualLocationInfo, false, context);
				}
			}
		} else if("com.solroren.prayers.action.START_FOLLOW_MY_LOCATION".equals(action)) {
			// Pending copies of the same command are removed before queuing, so a burst of
			// identical intents leaves a single command waiting.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		} else if("com.solroren.prayers.action.STOP_FOLLOW_MY_LOCATION".equals(action)) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		} else if("com.solroren.prayers.action.LOCATION_PROVIDER_CHANGED".equals(action)) {
			handler.removeMessages(3);
			handler.sendEmptyMessage(3);
		} else if ("com.solroren.prayers.action.GET_NEW_LOCATION_UPDATE".equals(action)
				|| Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
			handler.removeMessages(2);
			handler.sendEmptyMessage(2);
		} else if("com.solroren.prayers.action.CHECK_TIMEZONE".equals(action)) {
			LogFileManager.logDebug("FusedLocator: handleIntent(), " + "Check timezone for current location and system");
			checkTimezone();
		} else if(Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// With updates running, a timezone change triggers a refresh. Otherwise a stop and
			// then a start are queued: the stop is a no-op while nothing is requested, and the
			// start acts only with follow-me on. checkTimezone then runs here, without waiting for
			// the worker.
			if(isUpdatesRequested()) {
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			} else {
				handler.removeMessages(1);
				handler.removeMessages(0);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(0);
			}
			LogFileManager.logDebug("FusedLocator: handleIntent(), " + "Check timezone after change system change with current location");
			checkTimezone();
		} else {
			LogFileManager.logErrorFrom(this, "Unhandled action: " + action);
		}
	}

	// The flag can lag behind reality, because a stop clears it only when the removal completes.
	public boolean isUpdatesRequested() {
		return updatesRequested;
	}

	// Passed with the settings resolution dialog, so the Activity that receives the user's answer
	// can recognise it.
	private static final int REQUEST_CHECK_LOCATION_SETTINGS = 990099;

}
