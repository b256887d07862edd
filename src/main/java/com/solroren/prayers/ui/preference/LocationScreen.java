/*
 * Lets the user choose how their location is set. There are three options: pick a location by hand
 * from a list, turn follow-me tracking on or off, and grant background location permission. The
 * activity applies the user-selected locale and draws edge-to-edge, padding its content by the
 * system bar insets. It hosts LocationPrefsFragment and sets the title back to the manifest label.
 * The fragment opens LocationsListScreen through an activity-result launcher and shows the chosen
 * location's summary when the result comes back. The follow-me and permission preferences pass
 * their work to LocationChangeReceiver, FusedLocator and the system permission dialog.
 */
package com.solroren.prayers.ui.preference;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.ui.AdManager;
import app.prayers.calc.PrayerTimes;
import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import com.solroren.utils.LanguageUtils;
import app.location.FusedLocator;
import app.res2.DrawableResources;
import app.res2.StringResources;
import app.res2.XmlResources;
import com.solroren.prayers.FeatureNew;
import app.settings.Settings2;
import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.UsageHelper;

import com.solroren.prayers.service.location.LocationChangeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Show location selection options
 *
 */

public class LocationScreen extends AppCompatActivity {

    /**
     * Kept so resetTitle can reach the activity; it is assigned in onCreate before resetTitle
     * runs.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super makes every resource lookup in this activity use
        // the locale from LanguageUtils rather than the system locale.
        Context newContext = LanguageUtils.setContextLocaleIfNeeded(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added to the window, so this
        // runs ahead of super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        {// To make the activity to be Edge-to-Edge
            // With the decor no longer fitting system windows, content draws under the status and
            // navigation bars. The light-bar flags make the bar icons dark so they stay visible on
            // the white bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().setNavigationBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Only low-density screens are locked to portrait. On every other density the orientation
        // is left to the system.
        if (DisplayMetrics.DENSITY_LOW == getResources().getDisplayMetrics().densityDpi) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The framework action bar is null-checked because a window requested with
        // FEATURE_NO_TITLE under an AppCompat activity may not have one.
        ActionBar mActionBar = this.getActionBar();
        if (mActionBar != null) {
            Drawable background = ContextCompat.getDrawable(this, DrawableResources.header);
            mActionBar.setBackgroundDrawable(background);
        }
        // This must be set before resetTitle runs at the end of onCreate, because resetTitle reads
        // the field rather than using this.
        activity = this;

        LocationPrefsFragment prefs = new LocationPrefsFragment();

        // The fragment replaces the whole content view, so no layout is inflated for the activity
        // itself.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, prefs).commit();

        View contentView = findViewById(android.R.id.content);
        {
            // The decor no longer fits system windows, so this padding keeps the preferences out
            // from under the bars. The insets are returned unconsumed so child views still receive
            // them.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
                Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top,
                        systemBarsInsets.right, systemBarsInsets.bottom);
                return windowInsets;
            });
        }

        resetTitle();
    }

    //This method resets title of the activity to keep the original label that comes from the manifest
    private void resetTitle() {
        // Reads labelRes from this activity's manifest entry. A value of 0 means no label resource
        // is declared, and the current title is then left as it is.
        try {
            int label = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(),
                            PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                activity.setTitle(label);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only logged, so the activity keeps whatever title it already
            // has.
            LogFileManager.logError("LocationScreen: resetTitle(), " +
                    " exception:" + e.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only when the shared PrayersScreen AdManager holds a location banner is that banner
        // dropped and initBannerAdMobAd2 called. With no manager or no banner, nothing happens.
        AdManager adManager = AdManager
                .getInstance(this, AdManager.AdScreenType.PrayersScreen);
        if (adManager != null && adManager.locBannerAd != null) {
            adManager.locBannerAd = null;
            adManager.initBannerAdMobAd2();
        }
    }


    /**
     * This is the prefs fragment showing the location preferences defined in XML.
     */
    public static class LocationPrefsFragment extends PreferenceFragmentCompat {

        //request code used when requesting permissions
        final int permissionRequestCode = 10;
        //App settings
        private Settings2 settings;
        /**
         * Assigned from requireActivity in onCreatePreferences. Every listener below uses it as
         * the context.
         */
        Activity activity;
        //A reference to the preference manual_location used for different functionality
        private PreferenceScreen preferenceScreen;
        /**
         * Registered in onCreatePreferences after setupPreferences has run. The manual-location
         * click listener only reads it when clicked, and by then it has been assigned.
         */
        ActivityResultLauncher<Intent> locationPickerLauncher;

        /**
         * Requires settings and activity to be assigned already, which onCreatePreferences does
         * before calling this. Inflates the XML, then adjusts each preference only if its key is
         * found.
         */
        private void setupPreferences() {
            addPreferencesFromResource(XmlResources.location_preference);

            // Fetch reference to ad banner
            AdPreference adPreference = (AdPreference) getPreferenceManager().findPreference("adPref");
            if (adPreference != null) {

                AdManager adManager = AdManager
                        .getInstance(activity,
                                AdManager.AdScreenType.PrayersScreen);

                // Remove the ad preference when there is no banner ad
                if (adManager == null || adManager.locBannerAd == null) {
                    // The ad slot is shown only when a banner already exists, so the screen has no
                    // empty placeholder.
                    getPreferenceScreen().removePreference(adPreference);
                }
            }

            //handle the manual location PreferenceScreen separately from other preferences
            preferenceScreen = (PreferenceScreen)
                    getPreferenceManager().findPreference(getString(StringResources.preference_manual_location));
            if (preferenceScreen != null) {
                // The orders 0, 1 and 3 fix the manual location, follow-me and background location
                // entries in that sequence, whatever their order in the XML.
                preferenceScreen.setOrder(0);
                preferenceScreen.setOnPreferenceClickListener(preference -> {

                    Intent intent = new Intent(this.activity, LocationsListScreen.class);
                    locationPickerLauncher.launch(intent);

                    return true;
                });
                //show the saved location for the first time
                LocationInfo savedLocation = settings.getCalcSettings();

                // Shows the stored calculation location straight away. A null value from settings
                // produces the " - " summary.
                showLocationSummary(savedLocation);
            }

            Preference followMePreference = (CheckBoxPreference) findPreference(getString(StringResources.preference_follow_me));
            if (followMePreference != null) {
                followMePreference.setOrder(1);
                followMePreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
                    LogFileManager.logDebug("LocationScreen: onFollowMeStateChange(),");
                    // newValue is turned into a string and compared with AppConfig.ENABLED_VALUE.
                    // The new state counts as enabled only when the two match exactly.
                    boolean isEnableMyLocationChecked = newValue.toString().equals(AppConfig.ENABLED_VALUE);
                    String action;
                    if (isEnableMyLocationChecked) {
                        action = "com.solroren.prayers.action.START_FOLLOW_MY_LOCATION";
                    } else {
                        action = "com.solroren.prayers.action.STOP_FOLLOW_MY_LOCATION";
                    }
                    // Both numeric arguments are 0 here. The start or stop action alone tells the
                    // worker what to do.
                    Intent intent = LocationChangeReceiver.getIntent(this.activity, action, 0, 0);
                    try {
                        // A failure to hand the intent to the worker is logged and does not stop
                        // the listener, so the checkbox still changes and the usage flag is still
                        // reported.
                        LocationChangeReceiver.callWorker(intent, this.activity);
                    } catch (IllegalStateException e) {
                        LogFileManager.logError("LocationScreen: "
                                + "onFollowMeStateChange(), "
                                + "IllegalStateException(" + e.getMessage() + ")");
                    }
                    if (isEnableMyLocationChecked) {
                        LogFileManager.logDebug("LocationScreen: "
                                + "onFollowMeStateChange(), "
                                + "use last known location as current location until listeners get an accurate one");
                        // Only when follow-me is being turned on is a best-known location fetched,
                        // so prayer times have a position before the listeners report one.
                        FusedLocator.getInstance(this.activity).getBestKnownLocation(true);
                    }
                    UsageHelper
                            .reportUsageFlag(FeatureNew.FOLLOW_ME.mId
                                    , isEnableMyLocationChecked
                                    , this.activity);

                    // Returning true lets the CheckBoxPreference save the new checked state.
                    return true;
                });
            }
            Preference backGroundLocationPref = findPreference("preference_background_location");
            if (backGroundLocationPref != null) {
                backGroundLocationPref.setOrder(3);
                // Android Q is API 29, the first level with a separate ACCESS_BACKGROUND_LOCATION
                // permission. Below that the preference is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The click listener is attached only if the permission is missing when the
                    // screen is built. If it is already granted, only the summary changes.
                    if (ContextCompat.checkSelfPermission(this.activity, "android"
                            + ".permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        backGroundLocationPref.setOnPreferenceClickListener((Preference preference) -> {
                            // The permission is checked again at click time because it may have
                            // been granted since setup. If it has, the click does nothing and
                            // still counts as handled.
                            if (ContextCompat.checkSelfPermission(this.activity, "android"
                                    + ".permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                                LogFileManager.logDebug("LocationScreen: onRequestPermissionsResult(), ACCESS_BACKGROUND_LOCATION");

                                // Show a prominent disclosure dialog to explain the need for background location
                                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                                builder.setMessage(getString(StringResources
                                        .back_ground_location_prominent_disclosure));
                                builder.setTitle(StringResources
                                        .back_ground_location_prominent_disclosure_title);
                                builder.setPositiveButton(StringResources
                                        .accept, (dialogInterface, i) -> {
                                    // On accept, fine, coarse and background location are
                                    // requested under permissionRequestCode. From API 30,
                                    // background location is requested alone once foreground
                                    // location has been granted.
                                    boolean foregroundGranted = ContextCompat.checkSelfPermission(this.activity,
                                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                            || ContextCompat.checkSelfPermission(this.activity,
                                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                    // An example of the lists this builds: below API 30, all three
                                    // permissions are requested. On API 30 or higher with
                                    // foreground access already granted, only background location
                                    // is requested. On API 30 or higher without foreground access,
                                    // only fine and coarse are requested.
                                    boolean beforeR = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
                                    List<String> permissionsRequired = new ArrayList<>();
                                    if (beforeR || !foregroundGranted) {
                                        permissionsRequired
                                                .add(Manifest.permission.ACCESS_FINE_LOCATION);
                                        permissionsRequired
                                                .add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                    }
                                    if (beforeR || foregroundGranted) {
                                        permissionsRequired
                                                .add("android.permission.ACCESS_BACKGROUND_LOCATION");
                                    }

                                    LogFileManager
                                            .logDebug("LocationScreen: "
                                                    + "onRequestPermissionsResult(), "
                                                    + ": #of permissions required: "
                                                    + permissionsRequired.size());

                                    // The result arrives at the activity under
                                    // permissionRequestCode. The background preference's summary
                                    // is updated only when the screen is next built.
                                    ActivityCompat.requestPermissions(this.activity,
                                            permissionsRequired
                                                    .toArray(new String[permissionsRequired.size()]),
                                            permissionRequestCode);

                                });
                                builder.setNegativeButton(StringResources
                                        .decline, (dialogInterface, i) -> {

                                    // Declining the disclosure still requests foreground location,
                                    // but never background location.
                                    List<String> permissionsRequired = new ArrayList<>();
                                    permissionsRequired
                                            .add(Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissionsRequired
                                            .add(Manifest.permission.ACCESS_COARSE_LOCATION);

                                    LogFileManager
                                            .logDebug("LocationScreen: "
                                                    + "onRequestPermissionsResult(), "
                                                    + ": #of permissions required: "
                                                    + permissionsRequired.size());

                                    ActivityCompat.requestPermissions(this.activity,
                                            permissionsRequired
                                                    .toArray(new String[permissionsRequired.size()]),
                                            permissionRequestCode);
                                });
                                builder.create().show();
                            }
                            return true;
                        });
                    } else {
                        backGroundLocationPref.setSummary(StringResources.summary_background_location_done);
                    }
                } else {
                    //Below API 29 there is no separate background location permission, so hide the preference
                    backGroundLocationPref.setVisible(false);

                }

            }
        }

        /**
         * Builds the summary as "City - Country" followed by a newline and the
         * summary_location_info string. A null location shows " - ". It writes into
         * preferenceScreen, so it relies on setupPreferences having found that preference.
         */
        public void showLocationSummary(LocationInfo location) {

            String locationSummary = " - ";
            if (location != null) {
                //country is saved in the countryName field
                String locationCity = location.getName()
                        , locationCountry = location.getCountryName();
                Locale l = LanguageUtils.getUserSelectedLocale(activity);

                // Coordinates are formatted to three decimals in the user-selected locale. For
                // example, 21.4225 becomes "21.423", or "21,423" in a locale that uses a decimal
                // comma.
                String longitude = String.format(l, "%.3f", location.getLongitude());
                String latitude = String.format(l, "%.3f", location.getLatitude());
                String altitude = "-";

                // An altitude equal to -99999 is left as "-". Any other value is printed
                // unformatted through String.valueOf.
                if (location.getAltitude() != -99999) {
                    altitude = String.valueOf(location.getAltitude());
                }
                Resources r = this.getResources();

                String intervalCalculationInfo = "-";
                // The shift comes from a static field on PrayerTimes, not from the location. A
                // value of 0 is shown as "-", and any other value as a plain number of minutes,
                // such as "90".
                int intervalCalculationMin = PrayerTimes.ishaaShiftMinutes;
                if (intervalCalculationMin != 0) {
                    intervalCalculationInfo = String.valueOf(intervalCalculationMin);
                }
                String ishaaInfo = r.getString(StringResources.summary_location_info,
                        longitude, latitude, altitude, intervalCalculationInfo);

                locationSummary = locationCity + " - " + locationCountry + "\n" + ishaaInfo;

            }
            // preferenceScreen is the manual-location entry, so the summary appears under that
            // item only.
            preferenceScreen.setSummary(locationSummary);


        }


        /*
         * Invoked during init to give the Fragment an opportunity to set up its
         * PreferenceScreen.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // activity is assigned from requireActivity() in this same expression, before setupPreferences,
            // which needs it.
            this.settings = Settings2.getInstance(activity = requireActivity());
            // Must run before registerForActivityResult below. The launcher is still registered
            // during fragment creation, which registerForActivityResult requires.
            setupPreferences();

            //Handle the result sent back from the locations list screen
            locationPickerLauncher
                    = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A cancelled picker, or a result with no data or no extras, leaves the
                        // current summary unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            if (data != null) {
                                Bundle extras = data.getExtras();
                                if (extras != null) {
                                    // -1 is the default when the extra is missing, and that case
                                    // is ignored.
                                    int locationId = extras
                                            .getInt("extra_location_id", -1);
                                    if (locationId != -1) {
                                        LogFileManager.logVerbose("LocationScreen: "
                                                + "onActivityResult(), "
                                                + "Calling DataProvider getInstance()");
                                        try {
                                            // The location is read back by id in Arabic or
                                            // non-Arabic form to match the current locale, so the
                                            // summary uses the same language as the rest of the
                                            // screen.
                                            LocationInfo location
                                                    = LocationsDataProvider
                                                    .getInstance(this.activity).getLocation(
                                                            locationId,
                                                            LanguageUtils.isCurrentLocaleArabic(this.activity));

                                            showLocationSummary(location);

                                        } catch (IllegalStateException e) {
                                            // If the provider cannot be used, the summary falls
                                            // back to " - " instead of keeping stale text.
                                            showLocationSummary(null);
                                            LogFileManager.logError("LocationScreen: "
                                                    + "onActivityResult(), "
                                                    + "IllegalStateException: "
                                                    + e.getMessage());
                                        }
                                    }
                                }

                            }
                        }
                    }
            );
        }
    }

}
