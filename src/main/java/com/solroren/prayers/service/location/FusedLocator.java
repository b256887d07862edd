/*
 * Tracks the device position through whichever fused location service is present, Google Play
 * services first and Huawei Mobile Services otherwise, and turns accepted fixes into the city used
 * for prayer calculations. Intents arrive in handleIntent, which either applies a manually chosen
 * city at once or posts a de-duplicated message to one worker handler, and handleMessage then
 * starts, stops or restarts updates according to the follow-me setting. Each fix goes through
 * updateAppWithLocation, which keeps it only when it is accurate enough and far enough from
 * m_CurrentLocation, horizontally or in altitude. updateLocationForPrayers resolves the kept fix
 * to a database city or builds a custom one, hands it to PrayersManager and posts a notification.
 * The m_bRequestingLocationUpdates flag, shared by all these paths, decides whether a start is
 * repeated or skipped.
 */
package com.solroren.prayers.service.location;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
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
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationSettingsResponse;
import com.solroren.prayers.FeatureNew;
import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.Settings;
import com.solroren.prayers.WorkerThread;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.LocationInfo;
import com.solroren.prayers.provider.LocationsDataProvider;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.preference.LocationScreen;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.NotificationHelper;
import com.solroren.prayers.util.UsageHelper;
import com.solroren.utils.ContextHelper;
import com.solroren.utils.LanguageUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fused Locator, it helps to provide a track of user locations
 * through the Google (GMS) or Huawei (HMS) fused location provider.
 * This class can be used to request and start location updates,
 * and then it resolves the location for prayers.
 * This updated location is checked against the last valid one to know if the location
 * is changed or not, when it changed there are actions required:
 *  - Notify PrayersManager about the new location
 *  - Notify the user about the location change.
 * */

public class FusedLocator {
    /* Constants */
    private static final long UPDATE_INTERVAL_IN_MS = 3600000;
    /**
     * The interval above asks for a fix every 60 minutes (3600000 ms), and this one is the lower
     * bound on the spacing between delivered fixes, 45 minutes (2700000 ms). Both values go into
     * the GMS and the HMS request built in createLocationRequest.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MS = 2700000;
    /**
     * Message codes for m_Handler. handleIntent removes pending copies of a code before sending
     * it, so at most one message of each code waits in the queue at a time.
     */
    private static final int MSG_ENABLE_LOCATION_UPDATES = 0;
    private static final int MSG_DISABLE_LOCATION_UPDATE = 1;
    private static final int MSG_GET_NEW_LOCATION_UPDATE = 2;
    private static final int MSG_LOCATION_PROVIDER_CHANGED = 3;

    /* Instance */
    private static FusedLocator ms_Instance = null;
    // Updated location
    private Location m_CurrentLocation;

    /**
     * Replaced by getInstance whenever a caller passes a context that resolves to an Activity, so
     * the resolution dialog in startLocationUpdates has an activity to start from.
     */
    private Context m_Context;
    /**
     * Receives every message code posted by handleIntent and forwards it to handleMessage, so
     * starts, stops and restarts are handled one message at a time.
     */
    private final WorkerThread m_Handler;

    /**
     * GMS objects, assigned only when checkGMS succeeds, and replaced each time init runs again.
     */
    private LocationRequest m_LocationRequest;
    private FusedLocationProviderClient m_FusedLocationClient;
    private LocationCallback m_LocationCallback;
    private SettingsClient m_SettingsClient;
    private LocationSettingsRequest m_LocationSettingsRequest;
    /**
     * Set to true as soon as a start is requested, not when the provider confirms it. Cleared only
     * after a removal completes, or when the settings check reports that settings cannot be
     * changed.
     */
    private boolean m_bRequestingLocationUpdates;

    /**
     * HMS counterparts of the fields above. They are filled only when the GMS branch is not taken
     * and checkHMS succeeds, so one init call never fills both sets.
     */
    private com.huawei.hms.location.LocationRequest m_LocationRequestHWEI;
    private com.huawei.hms.location.FusedLocationProviderClient m_FusedLocationClientHWEI;
    private com.huawei.hms.location.LocationCallback m_LocationCallbackHWEI;
    private com.huawei.hms.location.SettingsClient m_SettingsClientHWEI;
    private com.huawei.hms.location.LocationSettingsRequest m_LocationSettingsRequestHWEI;


    /**
     * Private, so instances come only from getInstance. The worker is created with priority
     * Thread.NORM_PRIORITY + 5, which equals Thread.MAX_PRIORITY (10).
     */
    private FusedLocator(Context context) {
        m_Context = context;
        m_Handler = new WorkerThread("Locator_WorkerThread", Thread.NORM_PRIORITY + 5) {
            @Override
            public void onHandleMessage(Message msg) {
                FusedLocator.this.handleMessage(msg);
            }
        };
    }

    /**
     * Builds the singleton and runs its instance init, which picks the location service and
     * creates the request objects. getInstance calls it only while ms_Instance is null.
     */
    static private void init(Context context) {
        if (ms_Instance != null) {
            Logger.d("FusedLocator: init(), already initialized.");
        }
        ms_Instance = new FusedLocator(context);
        ms_Instance.init();
    }

    /**
     * Returns the shared locator and creates it on the first call with the given context. On later
     * calls the stored context is swapped only for one that resolves to an Activity. Any other
     * context leaves the stored one in place.
     */
    static public FusedLocator getInstance(Context context) {
        if (ms_Instance == null) {
            init(context);
        } else {
            // During Config changes, we should update it!
            if (ContextHelper.getActivity(context) != null) {
                ms_Instance.m_Context = context;
            }
        }
        return ms_Instance;
    }

    /**
     * Runs when the locator is created and again from enableLocationUpdates when updates restart
     * after a provider change. It must therefore be safe to repeat: each run replaces the clients,
     * callback, request and settings request. GMS is tested first, so a device with both services
     * uses GMS.
     */
    private void init() {
        if (checkGMS()) {
            m_FusedLocationClient = LocationServices.getFusedLocationProviderClient(m_Context);
            m_SettingsClient = LocationServices.getSettingsClient(m_Context);
        } else if (checkHMS()) {
            Logger.d("FusedLocator: init(), HMS: " + String.format(Locale.ENGLISH, "Man:%s, Dev:%s, Model:%s", Build.MANUFACTURER, Build.DEVICE, Build.MODEL));
            m_FusedLocationClientHWEI = com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(m_Context);
            m_SettingsClientHWEI = com.huawei.hms.location.LocationServices.getSettingsClient(m_Context);
        } else {
            Logger.i("FusedLocator: init(), Neither GMS, nor HMS!!" +String.format(Locale.ENGLISH, "Man:%s, Dev:%s, Model:%s", Build.MANUFACTURER, Build.DEVICE, Build.MODEL));
        }

        // createLocationRequest must run before buildLocationSettingsRequest, which adds the
        // request just built. The altitude setting is read on every run, so a restart picks up a
        // changed preference as a new priority.
        createLocationCallback();
        int priority;
        Settings settings = Settings.getInstance(m_Context, "FusedLocator: handleMessage()", false);
        // Use high accuracy when the user wants the altitude to be used.
        if (settings.isUseAltitude()) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
        Logger.d("FusedLocator: init(), Priority:" + (priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? "PRIORITY_HIGH_ACCURACY" : "PRIORITY_BALANCED_POWER_ACCURACY"));
        createLocationRequest(priority);
        buildLocationSettingsRequest();
    }

    /**
     * Dispatches an intent by its action. A manual city choice is applied on the calling thread.
     * Follow, stop, provider, refresh and airplane-mode actions only queue a message for
     * m_Handler, and timezone checks run inline. Unknown actions are logged and dropped.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.w("FusedLocator: handleIntent(), Invalid argument while call FusedLocator.handleIntent() intent is null");
            return;
        }

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        // This branch reads extras without a null check, so the intent must carry either the
        // parcelable LocationInfo or the city id. The parcel is used when both are present.
        if ("com.solroren.prayers.action.MANUAL_LOCATION_SELECTED".equals(action)) {
            Logger.d("FusedLocator: handleIntent()," + action);
            final int locationId;
            // There are two approaches to get the locationInfo:
            // 1- From the parcel data.
            // 2- From the intent arguments which only include the location id,
            //    which is then resolved from the database.
            LocationInfo locationInfo = null;
            if (extras.containsKey("extra_location_info")) {
                locationInfo = extras.getParcelable("extra_location_info");
            } else if (extras.containsKey("extra_location_id")) {
                locationId = extras.getInt("extra_location_id");
                // Resolve it to get LocationInfo
                Logger.d("FusedLocator: handleIntent(), Calling DataProvider getInstance()");
                // The lookup language follows the current locale, Arabic or not, so the returned
                // names match the interface language.
                locationInfo = LocationsDataProvider.getInstance(m_Context).getLocation(locationId, LanguageUtils.isCurrentLocaleArabic(m_Context));

            }

            // When neither extra yields a city, nothing changes and existing notifications stay.
            // Otherwise both the location and timezone notifications are cleared and
            // PrayersManager receives the chosen city with false as its second argument.
            if (locationInfo != null) {
                Logger.d("FusedLocator: handleIntent(), LocationInfo is changed manually to " + locationInfo.getCityName() + " , id=" + locationInfo.getCityId());
                removeNotification(NotificationHelper.TIMEZONE_CHANGES_NOTIFICATION);
                removeNotification(NotificationHelper.LOCATION_CHANGES_NOTIFICATION);
                PrayersManager prayersManager = PrayersManager.getInstance(m_Context);
                if (prayersManager != null) {
                    prayersManager.onLocationChanged(locationInfo, false, m_Context);
                }
            }
        }
        // If we are allowed to follow the location (Settings.isFollowMe())
        // we should follow that by enable/disable the location updates.
        else if ("com.solroren.prayers.action.START_FOLLOW_MY_LOCATION".equals(action)) {
            // Be sure we have only one stop/start pending msg.
            m_Handler.removeMessages(MSG_ENABLE_LOCATION_UPDATES);
            // Post message to handler to enable location updates.
            m_Handler.sendEmptyMessage(MSG_ENABLE_LOCATION_UPDATES);
        } else if ("com.solroren.prayers.action.STOP_FOLLOW_MY_LOCATION".equals(action)) {
            // Be sure we have only one stop/start pending msg.
            m_Handler.removeMessages(MSG_DISABLE_LOCATION_UPDATE);
            // Post message to handler to disable location updates.
            m_Handler.sendEmptyMessage(MSG_DISABLE_LOCATION_UPDATE);
        } else if ("com.solroren.prayers.action.LOCATION_PROVIDER_CHANGED".equals(action)) {
            // Be sure we have only one msg.
            m_Handler.removeMessages(MSG_LOCATION_PROVIDER_CHANGED);
            // Post message.
            m_Handler.sendEmptyMessage(MSG_LOCATION_PROVIDER_CHANGED);
        } else if (("com.solroren.prayers.action.GET_NEW_LOCATION_UPDATE".equals(action))
                || (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action))) {
            // Be sure we have only one stop/start pending msg.
            m_Handler.removeMessages(MSG_GET_NEW_LOCATION_UPDATE);
            // Post message to handler to refresh location listeners.
            m_Handler.sendEmptyMessage(MSG_GET_NEW_LOCATION_UPDATE);
        } else if ("com.solroren.prayers.action.CHECK_TIMEZONE".equals(action)) {
            Logger.d("FusedLocator: handleIntent(), Check timezone for current location and system");
            checkTimezone();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // With updates running, a timezone change restarts them through
            // MSG_GET_NEW_LOCATION_UPDATE. Otherwise a stop and then a start are queued. The stop
            // is a no-op because the flag is false, and the start still depends on follow-me.
            if (m_bRequestingLocationUpdates) {
                // Be sure we have only one stop/start pending msg.
                m_Handler.removeMessages(MSG_GET_NEW_LOCATION_UPDATE);
                m_Handler.sendEmptyMessage(MSG_GET_NEW_LOCATION_UPDATE);
            } else {
                // Be sure we have only one stop/start pending msg.
                m_Handler.removeMessages(MSG_DISABLE_LOCATION_UPDATE);
                m_Handler.removeMessages(MSG_ENABLE_LOCATION_UPDATES);
                m_Handler.sendEmptyMessage(MSG_DISABLE_LOCATION_UPDATE);
                m_Handler.sendEmptyMessage(MSG_ENABLE_LOCATION_UPDATES);
            }
            Logger.d("FusedLocator: handleIntent(), Check timezone after change system change with current location");
            checkTimezone();
        } else {
            Logger.e(this, "Unhandled action: " + action);
        }
    }

    /**
     * The follow-me setting is read fresh for each message. Turning it off makes later enable,
     * provider and refresh messages do nothing, while a disable message still stops updates.
     */
    private void handleMessage(Message message) {
        boolean bFollowMe = Settings.getInstance(m_Context, "FusedLocator: handleMessage()", false).isFollowMe();
        switch (message.what) {
            case MSG_ENABLE_LOCATION_UPDATES:
                Logger.d("FusedLocator: handleMessage(), Enable location updates from listeners, FollowMe:" + bFollowMe);
                if (bFollowMe) {
                    // it is not forced to follow the provider changes
                    enableLocationUpdates(false);
                }
                break;
            case MSG_DISABLE_LOCATION_UPDATE:
                Logger.d("FusedLocator: handleMessage(), Disable location updates from listeners");
                stopLocationUpdates();
                break;
            // A provider change forces a full restart: the updates are removed, every object is
            // rebuilt through init, and the updates start again.
            case MSG_LOCATION_PROVIDER_CHANGED:
                Logger.d("FusedLocator: handleMessage(), Enable location updates from listeners, FollowMe:" + bFollowMe);
                if (bFollowMe) {
                    enableLocationUpdates(true);
                }
                break;
            case MSG_GET_NEW_LOCATION_UPDATE:
                Logger.d("FusedLocator: handleMessage(), Refresh location listeners to get new location, FollowMe:" + bFollowMe);
                if (bFollowMe) {
                    // Running updates are removed and restarted in order; otherwise they just start.
                    enableLocationUpdates(m_bRequestingLocationUpdates);
                }
                break;
            default:
        }
    }

    /**
     * Accepts a fix only if it reports an accuracy under 5000 m, and drops a fix without accuracy
     * without logging it. Horizontal movement is tested first, so a fix both 7 km away and 70 m
     * higher counts as a new place with bAltitude false. Example with the altitude setting on: a
     * fix 3 km from the baseline and 80 m above it takes the second branch with bAltitude true.
     * m_CurrentLocation changes only when a fix is accepted, so small drifts keep being compared
     * against the same baseline.
     */
    private void updateAppWithLocation(Location location) {
        if (location.hasAccuracy() && (location.getAccuracy() < 5000)) {
            if (hasMovedConsiderably(location, m_CurrentLocation)) {
                // It is moved, update all views to reflect this new aspect.
                m_CurrentLocation = location;
                updateLocationForPrayers(LocationInfo.valueOf(location), false);
            } else if (Settings.getInstance(m_Context, "FusedLocator: updateAppWithLocation()", false).isUseAltitude()
                    && hasMovedVerticallyConsiderably(location, m_CurrentLocation)) {
                // Only the altitude has changed considerably.
                m_CurrentLocation = location;
                updateLocationForPrayers(LocationInfo.valueOf(location), true);
            }
        } else if (location.hasAccuracy()) {
            Logger.w("FusedLocator: updateAppWithLocation(), location accuracy: " + location.getAccuracy());
        }
    }

    /**
     * On GMS a batch is delivered but only its last location is used. On HMS every location in the
     * batch is processed in order, so each one can move the baseline in turn. HMS availability
     * changes are only logged.
     */
    private void createLocationCallback() {
        if (checkGMS()) {
            m_LocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    Location location = locationResult.getLastLocation();
                    if (location!= null) {
                        LogLocation(location, "FusedLocator: createLocationCallback().onLocationResult(), ");
                        updateAppWithLocation(location);
                    }
                }
            };
        } else if (checkHMS()) {
            m_LocationCallbackHWEI = new com.huawei.hms.location.LocationCallback() {
                @Override
                public void onLocationResult(com.huawei.hms.location.LocationResult locationResult) {
                    if (locationResult!= null) {
                        List<Location> locations = locationResult.getLocations();
                        if (!locations.isEmpty()) {
                            for (Location location : locations) {
                                LogLocation(location, "FusedLocator: createLocationCallback().onLocationResult(), HWEI: ");
                                updateAppWithLocation(location);
                            }
                        }
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    if (locationAvailability != null) {
                        Logger.i("FusedLocator: createLocationCallback().onLocationAvailability(), HWEI: "+ locationAvailability.isLocationAvailable());
                    }
                }
            };
        }
    }

    /**
     * Builds the request for whichever service is present, with the 60-minute interval, the
     * 45-minute fastest interval and the priority chosen in init.
     */
    private void createLocationRequest(int priority) {
        if (checkGMS()) {
            m_LocationRequest = new LocationRequest.Builder(UPDATE_INTERVAL_IN_MS).
                 setPriority(priority).setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_IN_MS).build();
        } else if (checkHMS()) {
            m_LocationRequestHWEI = new com.huawei.hms.location.LocationRequest();
            m_LocationRequestHWEI.setInterval(UPDATE_INTERVAL_IN_MS);
            m_LocationRequestHWEI.setPriority(priority);
            m_LocationRequestHWEI.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MS);
        }
    }

    /**
     * Wraps the current request so startLocationUpdates can check the device settings against it.
     * setAlwaysShow(true) marks location as required for the resolution dialog.
     */
    private void buildLocationSettingsRequest() {
        if (checkGMS()) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(m_LocationRequest);
            builder.setAlwaysShow(true);
            m_LocationSettingsRequest = builder.build();
        } else if (checkHMS()) {
            com.huawei.hms.location.LocationSettingsRequest.Builder builder = new com.huawei.hms.location.LocationSettingsRequest.Builder();
            builder.addLocationRequest(m_LocationRequestHWEI);
            builder.setAlwaysShow(true);
            m_LocationSettingsRequestHWEI = builder.build();
        }
    }

    /**
     * Compares the raw system offset, in hundredths of an hour, with the stored location timezone.
     * It notifies only on a mismatch that a manual daylight-saving shift does not explain.
     * Calendar.ZONE_OFFSET excludes daylight saving, so for UTC+3 it gives 10800000 / 36000 = 300.
     */
    private void checkTimezone() {
        // Any earlier timezone warning is cleared first, so the stale warning disappears once the
        // zones agree.
        removeNotification(NotificationHelper.TIMEZONE_CHANGES_NOTIFICATION);

        Settings settings = Settings.getInstance(m_Context, "FusedLocator: checkTimezone()", false);
        // Calendar.ZONE_OFFSET is in milliseconds, dividing by 36000 gives hundredths of an hour
        int nCurrentTimeZoneInhrs = ((Calendar.getInstance().get(Calendar.ZONE_OFFSET))/36000);
        // This value is compared directly with the system value, so it must be in the same
        // hundredths unit, for example 300 for UTC+3.
        int nCurrentLocationTimeZone = settings.getTimezone();
        int nAutomaticDaylightSaving = settings.getDaylightSavingShiftInHours(Settings.DLSState.AUTOMATIC);
        int nCurrentDaylightSaving = settings.getDaylightSavingShiftInHours(Settings.DLSState.Invalid);
        if (nCurrentTimeZoneInhrs != nCurrentLocationTimeZone) {
            Logger.d("FusedLocator: checkTimezone(), "+ String.format(Locale.US, "sysTimeZone: %d, locationTimeZone: %d, dlsAutomatic: %d, dlsCurrent: %d",
                    nCurrentTimeZoneInhrs, nCurrentLocationTimeZone, nAutomaticDaylightSaving, nCurrentDaylightSaving));
            // Example: system 300, stored timezone 200, automatic shift 0 and current shift 1 give
            // 1*100 + 200 = 300, so no notification is shown. With a current shift of 0 the two
            // shifts match, the first test fails and the notification is shown.
            if ((nAutomaticDaylightSaving != nCurrentDaylightSaving)
                    && (((nCurrentDaylightSaving*100) + nCurrentLocationTimeZone) == nCurrentTimeZoneInhrs)) {
                // Valid use case, where automatic daylight is not applied. The user applies it!
                // No need at all to complain!
            } else {
                Logger.d("FusedLocator: checkTimezone(), There is mismatch between current location timezone and system timezone");
                Resources resources = m_Context.getResources();
                String tickerText = resources
                        .getString(R.string.ticker_timezone_changes);
                String title = resources.getString(R.string.title_timezone_changes);
                String message = resources.getString(R.string.message_timezone_changes);
                removeNotification(NotificationHelper.TIMEZONE_CHANGES_NOTIFICATION);

                // Tapping this notification opens LocationScreen through showNotificationInfo.
                showNotificationInfo(NotificationHelper.TIMEZONE_CHANGES_NOTIFICATION, title,
                        tickerText, message, LocationScreen.class);
            }
        }
    }

    /**
     * Starts an asynchronous last-location request and returns m_CurrentLocation as it stands. The
     * returned value can be null on a first call, or older than the fix the listener stores later.
     * When the request fails, the listener resets the home-screen permission-declined setting to
     * false and shows a toast through a main-looper Handler.
     */
    public Location getBestKnownLocation(boolean isUpdatePrayersWithThis) {
        // Request the last known location asynchronously and return the stored one.
        try {
            if (checkGMS()) {
                m_FusedLocationClient.getLastLocation().
                        addOnSuccessListener(location -> {
                            if (location != null) {
                                // The last-known fix becomes the baseline directly, without the
                                // 5000 m accuracy and 7 km distance checks of
                                // updateAppWithLocation. It is resolved for prayers only when
                                // isUpdatePrayersWithThis is true. A null last location changes
                                // nothing.
                                m_CurrentLocation = location;
                                if (location != null) {
                                    LogLocation(location, "FusedLocator: getBestKnownLocation(), (fresh location) ");
                                    // now with fresh location we can update prayers calculation
                                    if (isUpdatePrayersWithThis) // when ever we need
                                        updateLocationForPrayers(LocationInfo.valueOf(location), false);
                                }
                            }
                        }).addOnFailureListener(fail -> {
                            Logger.w("FusedLocator: getBestKnownLocation(), getLastLocation exception: " + String.format(Locale.ENGLISH, "Dev:%s, %s", Build.MANUFACTURER, fail.getMessage()));
                            Settings.getInstance(m_Context, "FusedLocator: getBestKnownLocation()", false).setHomeScreenPermissionRequestDeclined(false);
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(m_Context, "Location settings are inadequate!!", Toast.LENGTH_LONG).show());
                        });
            } else if (checkHMS()) {
                m_FusedLocationClientHWEI.getLastLocation().
                        addOnSuccessListener(location -> {
                            if (location != null) {
                                m_CurrentLocation = location;
                                if (location != null) {
                                    LogLocation(location, "FusedLocator: getBestKnownLocation(), (fresh location) HWEI");
                                    // now with fresh location we can update prayers calculation
                                    if (isUpdatePrayersWithThis) // when ever we need
                                        updateLocationForPrayers(LocationInfo.valueOf(location), false);
                                }
                            }
                        }).addOnFailureListener(fail -> {
                            Logger.w("FusedLocator: getBestKnownLocation(), getLastLocation HWEI exception: " + String.format(Locale.ENGLISH, "Dev:%s, %s", Build.MANUFACTURER, fail.getMessage()));
                            Settings.getInstance(m_Context, "FusedLocator: getBestKnownLocation()", false).setHomeScreenPermissionRequestDeclined(false);
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(m_Context, "Location settings are inadequate!!", Toast.LENGTH_LONG).show());
                        });
            }
            if (m_CurrentLocation != null)
                LogLocation(m_CurrentLocation, "FusedLocator: getBestKnownLocation(), (stored location)");
        } catch (SecurityException e) {
            Logger.v("FusedLocator: getBestKnownLocation(), getLastLocation exception: " + e.getMessage());
        }
        return m_CurrentLocation;
    }

    /**
     * Static form of the movement test on raw coordinates, with the same 7 km threshold as the
     * instance method. Location.distanceBetween writes the distance in meters into results[0].
     * Example: two points 0.07 degrees of latitude apart are about 7.8 km apart and count as
     * moved.
     */
    static public boolean hasMovedConsiderably(double oldLat, double oldLng, double newLat, double newLng) {
        float results[] = new float[1];
        // return distance in meters.
        Location.distanceBetween(oldLat, oldLng, newLat, newLng, results);
        boolean bMoved = results[0] >= 7000.0F;
        return bMoved;
    }

    /**
     * A null current fix never counts as movement, while a missing baseline always does, so the
     * first fix with good accuracy is always reported. A fix older than the baseline is ignored,
     * which stops out-of-order batch entries from moving the baseline back.
     */
    private boolean hasMovedConsiderably(Location currentLocation, Location previousLocation) {
        // Do we have a previous fix?
        if (currentLocation == null) return false;
        if (previousLocation == null) return true;
        // Consider latest fix only
        if (currentLocation.getTime() < previousLocation.getTime()) return false;
        float diff = previousLocation.distanceTo(currentLocation);
        // Distance in meters, when we consider it is moved to new place (7 km).
        boolean bMoved = (diff >= 7000.0F);
        Logger.d("FusedLocator: hasMovedConsiderably(),  " + String.format(Locale.US, "distance: %.1f km (%b)", (diff / 1000.0), bMoved));
        return bMoved;
    }

    /**
     * Negative altitudes are clamped to 0 and fractional meters are truncated before the
     * comparison. The difference stays 0 unless both fixes report altitude. Example: 120.7 m then
     * 40.2 m gives 120 - 40 = 80, which is at least 70, so the fix counts as moved. -30 m then 50
     * m gives 0 - 50, absolute value 50, so it does not.
     */
    private boolean hasMovedVerticallyConsiderably(Location currentLocation, Location previousLocation) {
        // Do we have a previous fix?
        if (currentLocation == null) return false;
        if (previousLocation == null) return true;
        // Consider latest fix only
        if (currentLocation.getTime() < previousLocation.getTime()) return false;

        int nAlt1, nAlt2;
        nAlt1 = 0;
        nAlt2 = 0;
        if (previousLocation.getAltitude() > 0)
            nAlt1 = (int) previousLocation.getAltitude();
        if (currentLocation.getAltitude() > 0)
            nAlt2 = (int) currentLocation.getAltitude();

        int diff = 0;
        if (previousLocation.hasAltitude()
                && currentLocation.hasAltitude()) {
            diff = nAlt1 - nAlt2;
        }

        // Height difference in meters to re-select the location
        boolean bMoved = (Math.abs(diff) >= 70);
        Logger.d("FusedLocator: hasMovedVerticallyConsiderably(),  " + String.format(Locale.US, "height diff: %d(%b)", diff, bMoved));
        return bMoved;
    }

    /**
     * With followProvider false, updates start only when none are flagged as running, so repeated
     * enable messages do not stack requests. With followProvider true, the current callback is
     * removed first. Only after that removal completes is the flag cleared, init rerun and the
     * updates started again. The flag is set before the start, so isListenersEnabled reports true
     * while the settings check is still pending.
     */
    private void enableLocationUpdates(boolean followProvider) {
        Logger.v("FusedLocator: enableLocationUpdates(), ");
        if (checkGMS()) {
            if (followProvider) {
                Logger.d("FusedLocator: enableLocationUpdates(), disable then enable to follow provider change");
                // The completion listener runs whether the removal succeeded or failed, so the
                // rebuild and restart happen in both cases.
                m_FusedLocationClient.removeLocationUpdates(m_LocationCallback).
                        addOnCompleteListener(task -> {
                            m_bRequestingLocationUpdates = false;
                            // Recreate Client (Providers) and all other objects
                            // to be sure there are no issues from bad config
                            init();
                            // now start listening again
                            m_bRequestingLocationUpdates = true;
                            startLocationUpdates();
                        });
            } else if (!m_bRequestingLocationUpdates) {
                m_bRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        } else if (checkHMS()) {
            if (followProvider) {
                Logger.d("FusedLocator: enableLocationUpdates(), HWEI disable then enable to follow provider change");
                m_FusedLocationClientHWEI.removeLocationUpdates(m_LocationCallbackHWEI).
                        addOnCompleteListener(task -> {
                            m_bRequestingLocationUpdates = false;
                            // Recreate Client (Providers) and all other objects
                            // to be sure there are no issues from bad config
                            init();
                            // now start listening again
                            m_bRequestingLocationUpdates = true;
                            startLocationUpdates();
                        });
            } else if (!m_bRequestingLocationUpdates) {
                m_bRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        }
    }

    /**
     * Does nothing unless the flag is set. The flag is cleared only once removal completes,
     * whatever its outcome. An enable handled in between therefore still sees updates as running
     * and starts none.
     */
    private void stopLocationUpdates() {
        if (!m_bRequestingLocationUpdates) {
            Logger.d("FusedLocator: stopLocationUpdates(), updates never requested, no-op.");
            return;
        }
        Logger.v("FusedLocator: stopLocationUpdates(), ");

        if (checkGMS()) {
            m_FusedLocationClient.removeLocationUpdates(m_LocationCallback).
                    addOnCompleteListener(task -> m_bRequestingLocationUpdates = false);
        } else if (checkHMS()) {
            m_FusedLocationClientHWEI.removeLocationUpdates(m_LocationCallbackHWEI).
                    addOnCompleteListener(task -> m_bRequestingLocationUpdates = false);
        }

    }
    /**
     * Availability is queried on every call rather than cached, so each method picks its service
     * from the state at that moment. Only SUCCESS counts as available.
     */
    private boolean checkGMS() {
        int api = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_Context);
        return (api == ConnectionResult.SUCCESS);
    }

    /**
     * Consulted only where the GMS branch is not taken, so HMS is the fallback service throughout
     * the class.
     */
    private boolean checkHMS() {
        int api = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(m_Context);
        return (api == ConnectionResult.SUCCESS);
    }

    /**
     * Checks the device location settings against the prepared settings request before asking for
     * updates. On GMS, updates are requested only after the check succeeds, and the failure paths
     * try to resolve the settings, report them, or fall back to the last GPS fix. On HMS, updates
     * are requested whether the check succeeds or fails.
     */
    private void startLocationUpdates() {
        Logger.d("FusedLocator: startLocationUpdates(), Starting location updates.");
        if (checkGMS() && (m_SettingsClient != null)) {
            m_SettingsClient.checkLocationSettings(m_LocationSettingsRequest).
                    addOnSuccessListener(settingsResponse -> {
                        Logger.v("FusedLocator: startLocationUpdates(), All location settings are satisfied, usable:" + settingsResponse.getLocationSettingsStates().isLocationUsable());
                        try {
                            // Looper.myLooper() is the looper of the thread running this success
                            // listener. GMS task listeners registered without an executor run on
                            // the main thread, so location callbacks arrive there.
                            m_FusedLocationClient.requestLocationUpdates(m_LocationRequest, m_LocationCallback, Looper.myLooper());
                        } catch (SecurityException e) {
                            Logger.v("FusedLocator: startLocationUpdates(), requestLocationUpdates exception: " + e.getMessage());
                        }

                    }).addOnFailureListener(settingsException -> {
                        // Failures from checkLocationSettings are ApiException instances, which
                        // this cast relies on. The status code chooses the handling.
                        int statusCode = ((ApiException) settingsException).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Logger.v("FusedLocator: startLocationUpdates().onFailureListener(), Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    Activity activity = ContextHelper.getActivity(m_Context);
                                    if (activity != null) {
                                        ResolvableApiException rae = (ResolvableApiException) settingsException;
                                        rae.startResolutionForResult(activity, 990099);
                                    }
                                } catch (IntentSender.SendIntentException sendEx) {
                                    // Ignore the error.
                                    Logger.i("FusedLocator: startLocationUpdates().onFailureListener(), PendingIntent unable to execute request." + sendEx.getMessage());
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Logger.v("FusedLocator: startLocationUpdates().onFailureListener(), Error " +
                                        "SETTINGS_CHANGE_UNAVAILABLE, Location settings are inadequate, and " +
                                        "cannot be fixed here. Fix in Settings.");
                                // Clears the flag so a later enable can try again, and resets the
                                // home-screen permission-declined setting to false. The toast is
                                // posted through a main-looper Handler so it shows on the main
                                // thread.
                                m_bRequestingLocationUpdates = false;
                                Settings.getInstance(m_Context, "FusedLocator: onFailureListener()", false).setHomeScreenPermissionRequestDeclined(false);
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(m_Context, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show());
                                break;
                            default:
                                Logger.v("FusedLocator: startLocationUpdates().onFailureListener(), Unhandled status code:" + statusCode);
                                // Any other status falls back to the platform LocationManager's
                                // last GPS fix, and only when fine or coarse permission is
                                // granted. That fix passes through the same accuracy and distance
                                // checks as live updates. Updates themselves are not requested on
                                // this path.
                                Location location;
                                if (((ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) ||
                                        ((ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {

                                    LocationManager locationManager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
                                    try {
                                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    } catch (SecurityException e) {
                                        Logger.v("FusedLocator: startLocationUpdates(), getLastKnownLocation exception: " + e.getMessage());
                                        location = null;
                                    }
                                    if (location != null) {
                                        LogLocation(location, "FusedLocator: startLocationUpdates().onFailureListener(), ");
                                        updateAppWithLocation(location);
                                    }
                                } else {
                                    Logger.v("FusedLocator: startLocationUpdates().onFailureListener(), Unhandled status code, does not have any of [android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION]");
                                }

                        }
                    });
        } else if (checkHMS() && (m_SettingsClientHWEI != null)) {

            try {
                // The whole HMS sequence is wrapped, so an exception thrown while building the
                // tasks is logged instead of reaching the caller.
                Task<LocationSettingsResponse> task = m_SettingsClientHWEI.checkLocationSettings(m_LocationSettingsRequestHWEI);
                task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Updates are delivered on the main looper whatever thread runs this
                        // listener.
                        Task<Void> requestLocationUpdatesTask = m_FusedLocationClientHWEI.requestLocationUpdates(m_LocationRequestHWEI,
                                m_LocationCallbackHWEI, Looper.getMainLooper());

                        requestLocationUpdatesTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Logger.i("FusedLocator: startLocationUpdates().requestLocationUpdates(), HWEI: onSuccess");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.e("FusedLocator: startLocationUpdates().requestLocationUpdates().onFailure(), HWEI: " + e.getMessage());
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed settings check on HMS is only logged, and the same request for
                        // updates is made anyway.
                        Logger.w("FusedLocator: startLocationUpdates().checkLocationSettings().onFailure(), HWEI: " + e.getMessage());
                        Task<Void> requestLocationUpdatesTask = m_FusedLocationClientHWEI.requestLocationUpdates(m_LocationRequestHWEI,
                                m_LocationCallbackHWEI, Looper.getMainLooper());
                        requestLocationUpdatesTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Logger.i("FusedLocator: startLocationUpdates().requestLocationUpdates(), HWEI: onSuccess");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.w("FusedLocator: startLocationUpdates().requestLocationUpdates().onFailure(), HWEI: " + e.getMessage());
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Logger.e("FusedLocator: startLocationUpdates(), HWEI: " + e.getMessage());
            }
        }
    }

    /**
     * Turns coordinates into the city used for prayers. A database city near the point is used if
     * one exists. Otherwise a custom city is built from the telephony country, the geocoder
     * address and the coordinates. The result is compared with the stored city, usage is recorded
     * on a change, the city is passed to PrayersManager, and a notification is posted on a city
     * change or when bAltitude is true.
     */
    private void updateLocationForPrayers(LocationInfo locationInfo, boolean bAltitude) {
        if (Logger.isLoggable()) {
            Logger.d("FusedLocator: updateLocationForPrayers(), City name = " + locationInfo.getCityName() + ", City id = " + locationInfo.getCityId() + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getAltitudeMeters()));
        }
        // Resolve the city from the database using the coordinates.
        LocationsDataProvider db = LocationsDataProvider.getInstance(m_Context);
        LocationInfo pCandidate;
        // Candidate obtained by position (lat, lon); 99999 is the unknown (custom) city id.
        pCandidate = db.getCandidateLocation(locationInfo.getLongitude(), locationInfo.getLatitude(), LanguageUtils.isCurrentLocaleArabic(m_Context));
        // A candidate with id 99999 is treated like no candidate, so the custom-city entry is
        // rebuilt from the fresh coordinates.
        if ((pCandidate != null) && (pCandidate.getCityId() != 99999)) {
            Logger.d("FusedLocator: updateLocationForPrayers(), DBase Candidate: City name = " + pCandidate.getCityName() + ", City id = " + pCandidate.getCityId() + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", pCandidate.getLatitude(), pCandidate.getLongitude(), pCandidate.getAltitudeMeters()));
            // Only override the physical location ,with new candidate parameters.
            pCandidate.setLongitude(locationInfo.getLongitude());
            pCandidate.setLatitude(locationInfo.getLatitude());
            pCandidate.setAltitudeMeters(locationInfo.getAltitudeMeters());
        } else {
            // No database candidate: build a custom city entry from the coordinates,
            // named from the telephony country and the geocoder address where possible.
            Logger.d("FusedLocator: updateLocationForPrayers(), No candidates are found, use longitude and latitude as 'My LocationInfo'");

            String cityName, iso;
            LocationInfo.Country country;
            int countryId;
            String countryName;
            Address pbestAddress;

            boolean bArabic = LanguageUtils.isCurrentLocaleArabic(m_Context);


            // ********************************************************
            //  1- Find the iso country by telephony services.
            TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
            // May return "us"
            iso = tm.getNetworkCountryIso();

            Logger.d("FusedLocator: updateLocationForPrayers(), Telephony country code: " + iso);
            // ********************************************************
            // 2- Resolve the country from the database.
            countryName = null;
            pbestAddress = null;
            Resources resources = m_Context.getResources();
            // Give it some decent name as default
            cityName = resources.getString(R.string.unknown_city);

            // A null or single-character code counts as unknown. In that case the geocoder is
            // skipped entirely, leaving the plain unknown-city name and country id 999.
            if ((iso == null) || (iso.length() <= 1)) {
                // The country is unknown, keep the default name.
                countryId = 999;
            } else {
                // Codes are upper-cased before the lookup, so a network code "de" is looked up as
                // "DE".
                country = db.getCountryForIsoCode(iso.toUpperCase(), bArabic);
                if (country != null) {
                    countryId = country.getCountryId();
                    countryName = country.getCountryName();
                    // The default name now includes the country and stays that way if the geocoder
                    // gives nothing usable.
                    cityName = resources.getString(R.string.unknown_city_in_country, countryName);
                } else {
                    // Still unknown
                    countryId = 999;
                    countryName = null;
                }

                // ********************************************************
                // 3- Use the geocoder to get a nice address name where possible.
                Geocoder geocoder = new Geocoder(m_Context, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // At most one address is requested. An IOException, for example with no
                    // network, leaves addresses null, and the telephony-based name and country
                    // stand.
                    addresses = geocoder.getFromLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), 1);
                } catch (IOException e) {
                    Logger.v("FusedLocator: updateLocationForPrayers(), Geocoder: failed: " + e.getMessage());
                }
                if ((addresses != null) && (addresses.size() > 0)) {
                    Address pAddress = addresses.get(0);
                    pbestAddress = pAddress;

                    Logger.d("FusedLocator: updateLocationForPrayers(), Geocoder:("
                            + addresses.size() + ")" +
                            "Co:" + pAddress.getCountryName() + "(" + pAddress.getCountryCode() + "),"
                            + "AdA:" + pAddress.getAdminArea() + ","
                            + "sAdA:" + pAddress.getSubAdminArea() + ","
                            + "Lo:" + pAddress.getLocality() + ","
                            + "sLo:" + pAddress.getSubLocality() + ","
                            + "TF:" + pAddress.getThoroughfare() + ","
                            + "sTF:" + pAddress.getSubThoroughfare() + ","
                            + String.format(Locale.US, "(lat,lon):(%.4f,%.4f)",
                            pAddress.getLatitude(), pAddress.getLongitude()));

                    // 3-1 Continue building nice city name from the given and parsed info.
                    String locality = "";
                    String adminArea = "";
                    String subAdminArea = "";
                    if (pAddress.getLocality() != null) locality = pAddress.getLocality();
                    if (pAddress.getAdminArea() != null) adminArea = pAddress.getAdminArea();
                    if (pAddress.getSubAdminArea() != null) subAdminArea = pAddress.getSubAdminArea();

                    // Every geocoder-built name starts with '*'. Locality wins when it has at
                    // least three characters, then the sub-admin area, then the admin area, and
                    // equal sub-admin and admin areas are written once. Example: locality
                    // Springfield, sub-admin Greene County and admin Missouri give
                    // "*Springfield-Greene County-Missouri".
                    if (!locality.isEmpty() && (locality.length() >= 3)) {
                        // City is more suitable for naming.
                        if ((!subAdminArea.isEmpty()) && (subAdminArea.equals(adminArea))) {
                            // Duplicates should be avoided
                            cityName = "*" + locality + "-" + adminArea;
                        } else {
                            cityName = "*" + locality + (subAdminArea.isEmpty() ? "" : "-" + subAdminArea) + (adminArea.isEmpty() ? "" : "-" + adminArea);
                        }
                    }
                    // subAdminArea is County, Municipality...
                    else if ((!subAdminArea.isEmpty()) && (subAdminArea.length() >= 3)) {
                        if (subAdminArea.equals(adminArea)) {
                            // Duplicates should be avoided
                            cityName = "*" + adminArea;
                        } else {
                            cityName = "*" + subAdminArea + (adminArea.isEmpty() ? "" : "-" + adminArea);
                        }
                    } else if (!adminArea.isEmpty()) {
                        // Give it to name, but it is so big, province, etc.
                        cityName = "*" + adminArea;
                    }

                    // Keep the city name short (at most 30 chars)
                    while (cityName.length() > 30) {
                        // Drop the last '-' separated part
                        int pos = cityName.lastIndexOf('-');
                        if (pos >= 0) {
                            cityName = cityName.substring(0, pos);
                        } else {
                            // Log message
                            Logger.w("FusedLocator: updateLocationForPrayers(), Geocoder: cityName TOO BIG (" + cityName + ")");
                            break;
                        }
                    }

                    // ********************************************************
                    // 4- Use geocoder country coding if found, otherwise keep the
                    //    telephony country.
                    if ((pbestAddress != null) && (pbestAddress.getCountryCode() != null)) {
                        country = db.getCountryForIsoCode(pbestAddress.getCountryCode(), bArabic);
                    } else {
                        country = null;
                    }
                    if (country != null) {
                        countryId = country.getCountryId();
                        countryName = country.getCountryName();
                    }
                }
            }
            // ********************************************************
            // 5- Now we have all what we need to build custom-city.

            // Update the locationInfo and its dbase with the chosen values.
            locationInfo.setCityName(cityName);
            locationInfo.setCountryName(countryName);
            db.updateCustomCity(99999,
                    countryId, cityName, locationInfo.getLongitude(), locationInfo.getLatitude(), locationInfo.getAltitudeMeters(),
                    locationInfo.getTimezone());

            Logger.v("FusedLocator: updateLocationForPrayers(), called updateCustomCity");
            // Make this new locationInfo our candidate!
            pCandidate = locationInfo;

        }
        Settings settings = Settings.getInstance(m_Context, "FusedLocator: updateLocationForPrayers()", false);
        boolean bLocationChanged;


        // A city counts as unchanged only when both its id and its name match the stored ones.
        // Every custom city shares id 99999, so the name is what tells two custom places apart.
        if (pCandidate.getCityId() == settings.getCityId() &&
                pCandidate.getCityName().equals(settings.getCityName())) {
            Logger.d("FusedLocator: updateLocationForPrayers(), No locationInfo update is required for this location: " + pCandidate.getCityName() + "(" + pCandidate.getCityId() + ")" + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", pCandidate.getLatitude(), pCandidate.getLongitude(), pCandidate.getAltitudeMeters()));
            // Same city: store the location anyway to keep the coordinates up to date.
            settings.setLocation(pCandidate);
            bLocationChanged = false;
        } else {
            Logger.d("FusedLocator: updateLocationForPrayers(), LocationInfo update to " + pCandidate.getCityName() + "(" + pCandidate.getCityId() + ")" + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%d)", pCandidate.getLatitude(), pCandidate.getLongitude(), pCandidate.getAltitudeMeters()));
            // Hit usage of the automatic location selection.
            UsageHelper.hitUsage(
                    // Which feature is used to change location
                    FeatureNew.LOCATION_AUTOMATIC_SELECTION_NEW.mId,
                    // Location parameters: Lat|lng|countryName, cityName
                    String.format(Locale.US, "%.4f|%.4f|%s|%s",
                            pCandidate.getLatitude(), pCandidate.getLongitude(),
                            pCandidate.getCountryName(), pCandidate.getCityName()),
                    // Context
                    m_Context
            );
            bLocationChanged = true;
        }
        PrayersManager prayersManager = PrayersManager.getInstance(m_Context);
        if (prayersManager != null) {
            // The second argument is true when the city stayed the same, the opposite of
            // bLocationChanged. The manual selection in handleIntent always passes false.
            prayersManager.onLocationChanged(pCandidate, !bLocationChanged, m_Context);
        } else {
            Logger.w("FusedLocator: updateLocationForPrayers(), Not able to get instance of PrayersManager to set/store the location!!");
        }

        // Notify the user about a new city or an altitude change.
        if ((bLocationChanged) || (bAltitude)) {
            String locationName = pCandidate.getCityName();
            // Show a notification balloon.
            String tickerText;
            String title;
            String message;
            final Resources resources = m_Context.getResources();
            // An empty city name selects the unknown-location texts. Otherwise an altitude change
            // takes precedence over the city-changed message.
            if (TextUtils.isEmpty(locationName)) {
                tickerText = resources
                        .getString(R.string.ticker_unknown_location_changes);
                title = resources.getString(R.string.title_unknown_location_changes);
                message = resources.getString(R.string.message_unknown_location_changes);
            } else {
                tickerText = resources
                        .getString(R.string.ticker_location_changes, locationName);
                title = resources.getString(R.string.title_location_changes);
                if (bAltitude) {
                    message = resources.getString(R.string.message_location_altitude_changes, pCandidate.getAltitudeMeters());
                } else if (!bLocationChanged) {
                    // Same City - Status update for altitude for example...
                    message = resources.getString(R.string.message_location_changes_same_city);
                } else {
                    message = resources.getString(R.string.message_location_changes, locationName);
                }
            }
            // The previous location notification is cancelled before posting. Tapping the new one
            // opens PrayersScreen.
            removeNotification(NotificationHelper.LOCATION_CHANGES_NOTIFICATION);

            showNotificationInfo(NotificationHelper.LOCATION_CHANGES_NOTIFICATION, title, tickerText,
                    message, PrayersScreen.class);
        }
    }

    private NotificationHelper getNotificationHelper() {
        return NotificationHelper.getInstance(m_Context);
    }

    /**
     * Cancelling is best effort: a NullPointerException from the helper is caught and dropped, so
     * a failed cancel does not stop the caller.
     */
    private void removeNotification(int nNotifyID) {
        NotificationHelper notificationHelper = getNotificationHelper();
        try {
            notificationHelper.cancel(m_Context, nNotifyID);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Does nothing without a context. The tap intent targets cls, or PrayersScreen when cls is
     * null. FLAG_ACTIVITY_SINGLE_TOP reuses that screen when it is already on top instead of
     * stacking a new one. The notification is created at low importance with a fixed channel id
     * and then posted under nNotifyID.
     */
    private void showNotificationInfo(int nNotifyID, String title, String tickerText, String message, Class<?> cls) {
        if (m_Context == null) {

        } else {
            Intent notificationIntent = new Intent();
            if (cls != null) {
                notificationIntent.setClass(m_Context, cls);
            } else {
                notificationIntent.setClass(m_Context, PrayersScreen.class);
            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationHelper notificationHelper = getNotificationHelper();
            notificationHelper.create(m_Context, nNotifyID, tickerText, title, message, notificationIntent, NotificationManager.IMPORTANCE_LOW, true,
                    true, true, 0, "Al-Moazin_Location_TZ",
                    Notification.PRIORITY_DEFAULT);
            notificationHelper.notify(m_Context, nNotifyID);
        }
    }

    /**
     * Reflects the flag, which turns true as soon as a start is requested and false only after a
     * removal completes. It can therefore differ briefly from the provider's actual state.
     */
    public boolean isListenersEnabled() {
        return m_bRequestingLocationUpdates;
    }

    /**
     * Logs the provider, the coordinates to four decimals, the altitude in whole meters or "-",
     * the accuracy and the fix time in milliseconds since the epoch.
     */
    private void LogLocation(Location location, String BaseMsg) {
        // Some devices have no altitude
        String alt;
        alt = location.hasAltitude() ? String.valueOf((int) location.getAltitude()) : "-";
        Logger.d(BaseMsg + "Provider = " + location.getProvider()
                + String.format(Locale.US, ", (lat,lon,alt):(%.4f,%.4f,%s)", location.getLatitude(),
                location.getLongitude(), alt)
                + ", Accuracy = " + location.getAccuracy()
                + ", Time = " + location.getTime());
    }
}
