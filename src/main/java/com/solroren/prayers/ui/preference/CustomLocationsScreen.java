/*
 * Lets the user add a saved location or edit an existing one, then validates the input and
 * inserts, updates or deletes it through LocationsDataProvider. onCreate sets up the window,
 * stores the activity and calls initViews. initViews reads the intent action to choose add or
 * update mode, fills the form from the device's last known fix, the system time zone and the
 * network country, and wires the country autocomplete, the calculation-method spinner and the
 * buttons. In update mode loadLocationInfo then replaces those values with the stored record and
 * keeps the displayed strings in the original* fields, which saveLocation compares against to
 * detect unchanged input. filterCursor is shared by the country search filter and onDestroy, which
 * closes the last one.
 */
package com.solroren.prayers.ui.preference;

import app.location.FusedLocator;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import app.res2.ArrayResources;
import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

import app.data.CountryColumns;
import app.data.LocationInfo;
import app.data.LocationInfo.LocationHeader;
import app.data.LocationsDataProvider;

import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import com.solroren.utils.LanguageUtils;

/**
 * This activity is responsible for showing/editing location information, and
 * requesting location data from location providers.
 */
public class CustomLocationsScreen extends AppCompatActivity {

    /**
     * Calculation method spinner
     */
    private Spinner calcMethodSpinner;

    /**
     * Contains the name of the newly created locationInfo.
     */
    private EditText nameEdit;

    /**
     * Contains the country of the newly created locationInfo.
     */
    private AutoCompleteTextView countryEdit;

    /**
     * Contains the longitude of the newly created locationInfo.
     */
    private EditText longitudeEdit;

    /**
     * Contains the latitude of the newly created locationInfo.
     */
    private EditText latitudeEdit;

    /**
     * Contains the altitude of the newly created locationInfo.
     */
    private EditText altitudeEdit;

    /**
     * Contains the time zone of the newly created locationInfo.
     */
    private EditText timezoneEdit;


    /**
     * Contains the id of the selected country.
     */
    private int countryId;

    /**
     * Contains the id of the locationInfo being edited.
     */
    private int locationId;

    /**
     * Contains the country name found for the network country code.
     */
    private String countryCode;

    /**
     * Used for updating old entries or creating new ones.
     */
    private boolean isUpdate;

    /**
     * Handle to the data provider.
     */
    private LocationsDataProvider dataProvider;

    /**
     * Original name of the locationInfo used in updates.
     */
    private String originalName = "";

    /**
     * Original country of the locationInfo used in updates.
     */
    private String originalCountry = "";

    /**
     * Original longitude of the locationInfo used in updates.
     */
    private String originalLongitude = "";

    /**
     * Original latitude of the locationInfo used in updates.
     */
    private String originalLatitude = "";

    /**
     * Original altitude of the locationInfo used in updates.
     */
    private String originalAltitude = "";

    /**
     * Original time zone of the locationInfo used in updates.
     */
    private String originalTimezone = "";

    /**
     * Latest cursor returned by the country search filter. It is still null when the adapter is
     * built in initViews, so the country list starts empty until the user types; onDestroy closes
     * whichever cursor is left here.
     */
    private Cursor filterCursor;
    /**
     * Save button reference.
     */
    private Button acceptButton;

    /**
     * Delete button reference.
     */
    private Button shareOrDeleteButton;

    /**
     * One listener shared by the cancel, save and delete buttons, dispatching on the clicked
     * view's id; initViews attaches it to all three.
     */
    private final View.OnClickListener clickListener = v -> {
        final int id = v.getId();
        if (id == ViewIdResources.btnCancel) {
            onCancel();
        } else if (id == ViewIdResources.btnAccept) {
            saveLocation();
        } else if (id == ViewIdResources.btnShareOrDelete) {
            deleteLocation();
        }
    };

    /**
     * Set to this in onCreate before initViews runs; every view lookup and data-provider call in
     * the screen goes through it, so it must be assigned first.
     */
    private Activity activity;

    /**
     * Perform the initialization of views.
     */
    private void initViews() {
        LogFileManager.logVerbose("CustomLocationsScreen: init(), Calling DataProvider getInstance()");

        // The provider is fetched before the intent is read because update mode queries it
        // immediately.
        dataProvider = LocationsDataProvider.getInstance(activity);

        Intent intent = activity.getIntent();
        int layoutId = LayoutResources.add_location_screen;

        // With a null intent neither branch runs: isUpdate stays false, countryId stays 0 and no
        // country is preset.
        if (intent != null) {
            final String action = intent.getAction();

            // Update mode: the stored city is read here only to learn its parent country id. If
            // getCity throws IllegalStateException, finish() only schedules the close and the rest
            // of initViews keeps running.
            if ("com.solroren.prayers.action.UPDATE_LOCATION".equals(action)) {
                isUpdate = true;
                locationId = intent.getExtras().getInt("extra_location_id");

                try {
                    final LocationInfo.LocationDetails cityInfo = dataProvider.getCity(locationId, LanguageUtils.isCurrentLocaleArabic(activity));

                    countryId = cityInfo.getParentId();
                } catch (IllegalStateException e) {
                    activity.finish();
                }

            } else {
                // Add mode: the network country ISO code is upper-cased and looked up, for example
                // "de" becomes "DE". A null code or one shorter than two characters is ignored,
                // leaving countryId at 0.
                isUpdate = false; // adding a new location
                final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                final String currentCountryIsoCode = telephonyManager.getNetworkCountryIso();
                LogFileManager.logDebug("CustomLocationsScreen: init(), Country code: "
                        + currentCountryIsoCode);

                if ((null != currentCountryIsoCode) && (currentCountryIsoCode.length() > 1)) {
                    final LocationHeader cityHeader = dataProvider.getCountryForIsoCode(currentCountryIsoCode.toUpperCase(), LanguageUtils.isCurrentLocaleArabic(activity));

                    if (null != cityHeader) {
                        countryCode = cityHeader.getCountryName();
                        countryId = cityHeader.getId();
                    }
                }
            }
        }

        // The same layout serves both add and update; the two modes differ only in what is filled
        // in and enabled.
        activity.setContentView(layoutId);

        final View rootView = findViewById(android.R.id.content);
        // onCreate turns off decor fitting, so content is drawn under the system bars. This
        // padding keeps the form visible, and returning the insets unconsumed lets child views see
        // them too.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // Get status bar and nav bar insets
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pad the content so it stays clear of the system bars.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // Views can only be found after setContentView above; before that these lookups would
        // return null.
        nameEdit = (EditText) activity.findViewById(ViewIdResources.edtLocationName);
        countryEdit = (AutoCompleteTextView) activity.findViewById(ViewIdResources.edtLocationCountry);
        longitudeEdit = (EditText) activity.findViewById(ViewIdResources.edtLocationLongitude);
        latitudeEdit = (EditText) activity.findViewById(ViewIdResources.edtLocationLatitude);
        altitudeEdit = (EditText) activity.findViewById(ViewIdResources.edtLocationAltitude);
        timezoneEdit = (EditText) activity.findViewById(ViewIdResources.edtLocationTimezone);
        calcMethodSpinner = (Spinner) activity.findViewById(ViewIdResources.spnLocationCalcMethod);

        acceptButton = (Button) activity.findViewById(ViewIdResources.btnAccept);
        shareOrDeleteButton = (Button) activity.findViewById(ViewIdResources.btnShareOrDelete);
        final Button cancelButton = (Button) activity.findViewById(ViewIdResources.btnCancel);


        // Countries are searched and shown in the Arabic name column for an Arabic locale and in
        // the English one otherwise. The chosen column is bound to text1 of each list row.
        final boolean isArabic = LanguageUtils.isCurrentLocaleArabic(activity);
        final String nameEn = CountryColumns.NAME_EN.columnName;
        final String searchColumn = isArabic ? CountryColumns.NAME_AR.columnName : nameEn;


        final int[] viewsToFill = {android.R.id.text1};
        final String[] fromColumns = new String[]{searchColumn};
        CursorAdapter countryCursorAdapter = new CountryCursorAdapter(activity,
                LayoutResources.countries_list_item, filterCursor, fromColumns, viewsToFill,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // CursorAdapter filtering runs this query on a worker thread for each change in the typed
        // text. The adapter passes the result to changeCursor, where CountryCursorAdapter closes
        // the cursor it replaces. A null constraint is passed on as null.
        countryCursorAdapter.setFilterQueryProvider(str -> {
            return CustomLocationsScreen.this.filterCursor = dataProvider.searchCountries(str != null ? str.toString() : null,
                    LanguageUtils.isCurrentLocaleArabic(CustomLocationsScreen.this.activity));
        });


        countryEdit.setAdapter(countryCursorAdapter);

        // The clicked item is the adapter's cursor moved to that row. Choosing a country sets
        // countryId, replaces the typed text with the full country name, and resets the
        // calculation spinner to the country's type, which is used directly as a spinner position.
        countryEdit.setOnItemClickListener((parent, view, position, id) -> {
            Cursor countryCursor = (Cursor) parent.getItemAtPosition(position);

            // Reads only when the cursor sits on a real row; a cursor before the first or after
            // the last row has nothing to read.
            if (null != countryCursor && !countryCursor.isBeforeFirst() && !countryCursor.isAfterLast()) {
                LocationInfo countryInfo = dataProvider.readLocationSummary(countryCursor);

                if (null != countryInfo) {
                    countryId = countryInfo.getId();
                    countryEdit.setText(countryInfo.getCountryName());

                    int calcMethodId = countryInfo.getType();
                    calcMethodSpinner.setSelection(calcMethodId);
                }
            }
        });

        // Initialize the spinner.
        String[] defaultItems = getResources().getStringArray(ArrayResources.array_calculation_methods_entries);

        // Spinner positions double as method ids: both the country click and loadLocationInfo call
        // setSelection with a stored type. The order of the entries array must therefore match
        // those type values. Position 0 is the default.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                LayoutResources.countries_list_item, defaultItems);
        adapter.setDropDownViewResource(LayoutResources.countries_list_item);
        // Apply the adapter to the spinner
        calcMethodSpinner.setAdapter(adapter);
        calcMethodSpinner.setSelection(0);

        // Try to locate automatically.
        FusedLocator locationManager = FusedLocator.getInstance(activity);

        Location bestLocation = locationManager.getBestKnownLocation(false);
        // Without a known fix the coordinate and altitude fields keep whatever the layout
        // provides.
        if (bestLocation != null) {
            // Keep the screen out of screenshots while the device location is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

            double longitude = bestLocation.getLongitude();
            // Rounds to six decimal places. For example 31.2357116 becomes 31235711.6, rounds to
            // 31235712, and divides back to 31.235712.
            longitude = Math.round(longitude * 1e6) / 1e6;
            double latitude = bestLocation.getLatitude();
            latitude = Math.round(latitude * 1e6) / 1e6;

            longitudeEdit.setText(String.valueOf(longitude));
            latitudeEdit.setText(String.valueOf(latitude));

            // Altitude is truncated to whole units, and the value -99999 is shown as 0.
            int altitude = (int) bestLocation.getAltitude();
            if (altitude == -99999) {
                altitude = 0;
            }
            altitudeEdit.setText(String.valueOf(altitude));
        }

        // Try to find the time zone from system time zone
        String timezone = String.valueOf(CalendarHelper.getTimeZoneOffsetHours());
        timezoneEdit.setText(timezone);

        acceptButton.setOnClickListener(clickListener);
        shareOrDeleteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // loadLocationInfo runs after the device location and system time zone have been filled
        // in, so for updates the stored values replace them.
        if (isUpdate) {
            loadLocationInfo();
        } else {
            // A country found from the network code is shown only for new locations. Updates load
            // their own country in loadLocationInfo.
            if (countryId != 0) {
                // Despite its name, countryCode holds the country name found for the network code,
                // which is what the field should display.
                countryEdit.setText(countryCode);
            }
        }
    }

    /**
     * Loads all locationInfo related info to the screen for update operations.
     */
    private void loadLocationInfo() {
        // A negative id returns early, leaving the device-derived values in the form and all
        // original* strings empty.
        if (locationId < 0) {
            LogFileManager.logWarning("CustomLocationsScreen: loadLocationInfo(), Failure while loading locationInfo data for invalid id "
                    + locationId);
            return;
        }

        // Only user-created locations are editable. For built-in ones every field and the spinner
        // are disabled and the save button is hidden, so saveLocation cannot be reached for them.
        final boolean customCity = dataProvider.isNewCountryId(locationId);

        final LocationInfo city2 = dataProvider.getLocation(locationId, LanguageUtils.isCurrentLocaleArabic(activity));


        if (null == city2) {
            LogFileManager.logWarning("CustomLocationsScreen: loadLocationInfo(), Failure while loading locationInfo data for invalid locationInfo = null");
            return;
        }
        final String name = city2.getName();
        final String country = city2.getCountryName();
        double longitude = city2.getLongitude();
        longitude = Math.round(longitude * 1e6) / 1e6;
        double latitude = city2.getLatitude();
        latitude = Math.round(latitude * 1e6) / 1e6;

        int altitude = city2.getAltitude();

        String s_longitude = String.valueOf(longitude);
        String s_latitude = String.valueOf(latitude);
        String s_altitude = String.valueOf(altitude);
        // Time zones are stored in hundredths of an hour. The double literal forces floating
        // division: 550 gives 5.5 and -350 gives -3.5, where integer division would give 5 and -3.
        String s_timezone = String.valueOf(city2.getTimeZone() / 100.);

        int method = city2.getType();

        nameEdit.setText(name);
        originalName = name;
        nameEdit.setEnabled(customCity);

        countryEdit.setText(country);
        originalCountry = country;
        countryEdit.setEnabled(customCity);

        // Numbers are localized only for read-only built-in records. Editable custom records keep
        // plain digits so Double.parseDouble and Integer.parseInt in saveLocation can read them
        // back.
        if (!customCity) {
            s_longitude = LanguageUtils.fixNumbersToArOrHindi(activity, s_longitude);
            s_latitude = LanguageUtils.fixNumbersToArOrHindi(activity, s_latitude);
            s_altitude = LanguageUtils.fixNumbersToArOrHindi(activity, s_altitude);
            s_timezone = LanguageUtils.fixNumbersToArOrHindi(activity, s_timezone);
        }

        longitudeEdit.setText(s_longitude);
        // Each original* string is exactly the text placed in its field. saveLocation compares the
        // current text against it, ignoring case, to detect an update with no changes.
        originalLongitude = s_longitude;
        longitudeEdit.setEnabled(customCity);

        latitudeEdit.setText(s_latitude);
        originalLatitude = s_latitude;
        latitudeEdit.setEnabled(customCity);

        altitudeEdit.setText(s_altitude);
        originalAltitude = s_altitude;
        altitudeEdit.setEnabled(customCity);

        timezoneEdit.setText(s_timezone);
        originalTimezone = s_timezone;
        timezoneEdit.setEnabled(customCity);

        // Passing true animates the jump to the stored method's position.
        calcMethodSpinner.setSelection(method, true);
        calcMethodSpinner.setEnabled(customCity);

        // The delete button is shown and labelled only for custom records. For built-in records
        // its visibility stays as the layout defines it.
        acceptButton.setVisibility(customCity ? View.VISIBLE : View.GONE);
        if (customCity) {
            shareOrDeleteButton.setVisibility(View.VISIBLE);
            shareOrDeleteButton.setText(StringResources.delete);
        }
    }

    /**
     * User pressed cancel closing the add/update window.
     */
    private void onCancel() {
        activity.finish();
    }

    /**
     * User pressed the delete button. Closes the screen on success, otherwise
     * shows a "Toast" message with the failure.
     */
    private void deleteLocation() {
        final boolean deleted;
        try {
            // An exception shows the transaction-error toast and keeps the screen open. A false
            // result shows the failure toast; only true closes the screen.
            deleted = dataProvider.deleteCustomCity(true, locationId);
        } catch (Exception e) {
            String msg = getString(StringResources.msg_db_transaction_error);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        if (!deleted) {
            String msg = getString(StringResources.msg_db_transaction_failure);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            activity.finish();
        }
    }

    /**
     * User pressed the save button. Validates the input and stores the
     * location, closing the screen on success or showing a "Toast" message
     * otherwise.
     */
    private void saveLocation() {
        // The name is trimmed and its first character upper-cased, so " cairo" becomes "Cairo". An
        // empty entry becomes "Undefined".
        String name = nameEdit.getText().toString().trim();
        if (name.length() >= 1) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        } else {
            name = "Undefined";
        }

        final String country = countryEdit.getText().toString();
        final String longitude = longitudeEdit.getText().toString();
        final String latitude = latitudeEdit.getText().toString();
        final String altitude = altitudeEdit.getText().toString();
        final String timezone = timezoneEdit.getText().toString();
        // getSelectedItemPosition returns -1 when the spinner has no selection, which the check
        // below reports as empty input.
        final int method = calcMethodSpinner.getSelectedItemPosition();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(country)
                || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)
                || TextUtils.isEmpty(altitude) || TextUtils.isEmpty(timezone)
                || -1 == method) {
            Toast.makeText(activity,
                    getString(StringResources.msg_invalid_input_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Bail if they didn't make any changes.
        if (isUpdate && name.equalsIgnoreCase(originalName)
                && country.equalsIgnoreCase(originalCountry)
                && longitude.equalsIgnoreCase(originalLongitude)
                && latitude.equalsIgnoreCase(originalLatitude)
                && altitude.equalsIgnoreCase(originalAltitude)
                && timezone.equalsIgnoreCase(originalTimezone)) {
            String msg = getString(StringResources.msg_location_update_none);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The NaN starting values let the range checks below report a parse failure. Parsing stops
        // at the first bad field. For example, altitude "12.5" makes Integer.parseInt throw before
        // the time zone is read, so timezoneDouble stays NaN and the time-zone message is shown.
        double longitudeDouble = Double.NaN;
        double latitudeDouble = Double.NaN;
        int altitudeInteger = 0;
        double timezoneDouble = Double.NaN;
        String invalidInputMsg = null;
        try {
            longitudeDouble = Double.parseDouble(longitude);
            latitudeDouble = Double.parseDouble(latitude);
            altitudeInteger = Integer.parseInt(altitude);
            timezoneDouble = Double.parseDouble(timezone);
        } catch (NumberFormatException e) {
            LogFileManager.logDebugFrom(this, String.format(Locale.ENGLISH,
                    "Exception: %s, for (long:%s, lat: %s, elev:%s, tz:%s",
                    e.getMessage(), longitude, latitude, altitude, timezone));
        }

        // Checks run in order and the first failure wins. Bounds are inclusive: longitude from
        // -180 to 180, latitude from -90 to 90 and time zone from -12 to 12. A countryId of 0
        // means no country was found or picked.
        if (Double.isNaN(longitudeDouble) || longitudeDouble > 180
                || longitudeDouble < -180) {
            invalidInputMsg = getString(StringResources.msg_invalid_input_longitude_out_of_range);
        } else if (Double.isNaN(latitudeDouble) || latitudeDouble > 90
                || latitudeDouble < -90) {
            invalidInputMsg = getString(StringResources.msg_invalid_input_latitude_out_of_range);
        } else if (Double.isNaN(timezoneDouble) || timezoneDouble > 12
                || timezoneDouble < -12) {
            invalidInputMsg = getString(StringResources.msg_invalid_input_timezone_out_of_range);
        } else if (0 == countryId) {
            invalidInputMsg = getString(StringResources.msg_invalid_input_country);
        }

        if (!TextUtils.isEmpty(invalidInputMsg)) {
            Toast.makeText(activity, invalidInputMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        LogFileManager.logVerbose("CustomLocationsScreen: onSave(), city: " + name);

        // An SQLite error here is logged, and the check falls back to "does not exist", so the
        // save continues.
        boolean cityExists = false;
        try {
            cityExists = dataProvider.isCityExists(name, countryId);
        } catch (final SQLiteException e) {
            LogFileManager.logError("CustomLocationsScreen: onSave(), SQLite exception: "
                    + e.getMessage());
        }
        // A duplicate name in the same country blocks only new inserts; an update may keep its
        // name.
        if (cityExists && !isUpdate) {
            String msg = getString(StringResources.msg_location_exists);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // True for an update whose coordinates, altitude and time zone are all unchanged; only
        // then is the nearby-location check skipped.
        boolean showInvalidDistanceMessage = isUpdate && longitude.equalsIgnoreCase(originalLongitude)
                && latitude.equalsIgnoreCase(originalLatitude)
                && altitude.equalsIgnoreCase(originalAltitude)
                && timezone.equalsIgnoreCase(originalTimezone);
        // Warn if there's another nearby location less than 5000 meters away.
        if (!showInvalidDistanceMessage) {
            LocationInfo candidateLocation = dataProvider.getCandidateLocation(longitudeDouble,
                    latitudeDouble, LanguageUtils.isCurrentLocaleArabic(activity));


            if (null != candidateLocation) {
                // The two Location objects only hold coordinates for distanceTo, which returns
                // meters, so they are given no provider name.
                Location loc1 = new Location("");
                Location loc2 = new Location("");

                loc1.setLongitude(longitudeDouble);
                loc1.setLatitude(latitudeDouble);
                loc1.setAltitude(altitudeInteger);
                loc2.setLongitude(candidateLocation.getLongitude());
                loc2.setLatitude(candidateLocation.getLatitude());

                final float distance = loc1.distanceTo(loc2);
                LogFileManager
                        .logVerbose("CustomLocationsScreen: onSave(), Distance From: "
                                + candidateLocation.getName() + " is: " + (int) distance);
                // Being closer than 5000 m only shows a warning toast; the save still goes ahead
                // below.
                if (distance < 5000) {
                    String msg = getString(StringResources.msg_location_too_close_to,
                            candidateLocation.getName());
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Time zones are stored as hundredths of an hour, truncated toward zero. For example, 5.5
        // becomes 550 and -3.5 becomes -350. loadLocationInfo divides by 100 to reverse this.
        final int timezoneInteger = (int) (timezoneDouble * 100);
        boolean result;

        try {
            if (isUpdate) {
                // Both branches report success or failure as a boolean. Any exception is caught
                // below and shown as a transaction error, keeping the screen open.
                result = dataProvider.updateCustomCity(locationId, countryId,
                        name.trim(), longitudeDouble, latitudeDouble, altitudeInteger,
                        timezoneInteger);
            } else {
                result = dataProvider.insertCity(true, -1, countryId, name.trim(),
                        name.trim(), longitudeDouble, latitudeDouble, altitudeInteger,
                        timezoneInteger);
            }
        } catch (Exception e) {
            String msg = getString(StringResources.msg_db_transaction_error);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        if (!result) {
            String msg = getString(StringResources.msg_db_transaction_failure);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            activity.finish();
        }
    }

    /**
     * Sets the title from this activity's manifest label when one is defined. A lookup failure is
     * only logged, leaving the title unchanged.
     */
    private void resetTitle() {
        try {
            final int flags = PackageManager.GET_META_DATA;
            ActivityInfo actInfo = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), flags);
            if (actInfo.labelRes != 0) {
                activity.setTitle(actInfo.labelRes);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            LogFileManager
                    .logError("CustomLocationsScreen: resetTitle(),  exception:"
                            + e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so resources, getString and the
        // locale checks in this screen use that language.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before content is set, and initViews calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Content is drawn edge to edge under the system bars; the insets listener in initViews
        // pads it back into view.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        // The light-bar flags are ORed into the existing flags, which keeps any others that are
        // set and gives dark icons on the white bars.
        int currentFlags = getWindow().getDecorView().getSystemUiVisibility();
        currentFlags = currentFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        getWindow().getDecorView().setSystemUiVisibility(currentFlags);

        final int screenDensity = getResources().getDisplayMetrics().densityDpi;
        // Low-density screens of 120 dpi are locked to portrait.
        final boolean isLowResolutionScreen = DisplayMetrics.DENSITY_LOW == screenDensity || 120 == screenDensity;
        if (isLowResolutionScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The framework action bar can be absent under an AppCompat theme with no title feature,
        // hence the null check.
        ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableResources.header));
        }

        this.activity = this;
        initViews();


        resetTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last search cursor; earlier ones are closed by CountryCursorAdapter as they
        // are replaced.
        if (null != filterCursor && !filterCursor.isClosed())
            filterCursor.close();
        if (dataProvider != null) {
            dataProvider = null;
        }
    }

    /**
     * A custom cursor adapter that closes the old cursors
     */
    private static class CountryCursorAdapter extends SimpleCursorAdapter {
        /**
         * Cursor the adapter currently holds, kept so changeCursor can close it once a new one has
         * taken its place.
         */
        Cursor currentCursor;

        public CountryCursorAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.currentCursor = c;
        }

        @Override
        public void changeCursor(Cursor c) {
            // The new cursor is installed first and the old one closed afterwards, so the adapter
            // never holds a closed cursor.
            super.changeCursor(c);
            if (currentCursor != null && !currentCursor.isClosed()) {
                LogFileManager.logVerbose("CustomLocationsScreen: changeCursor(), Needed to close old cursor");
                currentCursor.close();
            }
            currentCursor = c;
        }
    }
}
