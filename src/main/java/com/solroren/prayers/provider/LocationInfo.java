/*
 * Holds one location record as a Country part and a City part, and exposes flat getters and
 * setters that delegate to whichever part owns each field. Records come from three sources: the
 * two public constructors, an Android Location through valueOf, or a Parcel through CREATOR, which
 * reads fields back in the same order writeToParcel writes them. The class also defines the intent
 * actions and extras for location events. intentToData and dataToIntent pass those events through
 * WorkManager Data and rebuild an intent addressed to LocationChangeReceiver.
 */
package com.solroren.prayers.provider;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Data;

import com.solroren.prayers.service.location.LocationChangeReceiver;
import com.solroren.update.utils.Logger;

import java.util.Calendar;
import java.util.Map;

/**
 * Utility class for holding one record from the application's database.
 */
public class LocationInfo implements Parcelable {

    /** Tag for logger */
    public static final String TAG = "Location";

    /** Intent action to check for Timezone changes of the current location */
    public static final String ACTION_CHECK_TIMEZONE = "com.solroren.prayers.action.CHECK_TIMEZONE";

    /** Intent action used to send a notification that the location provider is now available */
    public static final String ACTION_LOCATION_PROVIDER_CHANGED = "com.solroren.prayers.action.LOCATION_PROVIDER_CHANGED";

    /** Intent action to start a new location update sequence */
    public static final String ACTION_GET_NEW_LOCATION_UPDATE = "com.solroren.prayers.action.GET_NEW_LOCATION_UPDATE";

    /** Intent action used to send a notification that a new manual location has been selected */
    public static final String ACTION_MANUAL_LOCATION_SELECTED = "com.solroren.prayers.action.MANUAL_LOCATION_SELECTED";

    /** Intent action to start the Follow-My-Location behaviour */
    public static final String ACTION_START_FOLLOW_MY_LOCATION = "com.solroren.prayers.action.START_FOLLOW_MY_LOCATION";

    /** Intent action to stop the Follow-My-Location behaviour */
    public static final String ACTION_STOP_FOLLOW_MY_LOCATION = "com.solroren.prayers.action.STOP_FOLLOW_MY_LOCATION";

    /** Intent extra holding the location id */
    public static final String EXTRA_LOCATION_ID = "extra_location_id";

    /** Intent extra holding the location info */
    public static final String EXTRA_LOCATION_INFO = "extra_location_info";

    /** The location provider associated with the intent */
    public static final String EXTRA_LOCATION_PROVIDER = "extra_location_provider";

    public static final float LOCATION_THRESHOLD_LATITUDE = 2.0f;
    public static final float LOCATION_THRESHOLD_LONGITUDE = 2.0f;

    public static final float LOCATION_THRESHOLD_DISTANCE_IN_METERS = 80000f;

    /**
     * Placed in the record by valueOf for locations that come from the platform provider rather
     * than from a country/city entry.
     */
    public static final int UNKOWN_COUNTRY_ID = 999;

    public static final int UNKOWN_CITY_ID = 99999;

    private Country mCountry;
    private City mCity;

    /**
     * Keeps the given objects as they are, so later setters on this record also change them; a
     * null part makes every delegating accessor for that part throw NullPointerException.
     */
    public LocationInfo(Country country, City city) {
        this.mCountry = country;
        this.mCity = city;
    }

    /**
     * Builds both parts from flat values; the country id goes into the City as well as the
     * Country, so City.getCountryId matches at construction time.
     */
    public LocationInfo(int countryId, int cityId, int calculationMethodId, String countryName,
            String cityName, double longitude, double latitude, int altitudeMeters, int timezone) {
        this.mCity = new City(cityId, countryId, cityName, longitude, latitude, altitudeMeters,
                timezone);
        this.mCountry = new Country(countryId, countryName, calculationMethodId);
    }

    /**
     * Empty parts must exist before readFromParcel, because it fills them only through their
     * setters.
     */
    private LocationInfo(Parcel parcel) {
        this.mCountry = new Country();
        this.mCity = new City();
        readFromParcel(parcel);
    }

    /**
     * Updates only the Country part; the City keeps the country id it was constructed with.
     */
    public void setCountryId(int countryId) {
        mCountry.setCountryId(countryId);
    }

    public int getCountryId() {
        return mCountry.getCountryId();
    }

    public void setCountryName(String countryName) {
        mCountry.setCountryName(countryName);
    }

    public String getCountryName() {
        return mCountry.getCountryName();
    }

    public void setCalculationMethodId(int calculationMethodId) {
        mCountry.setCalculationMethodId(calculationMethodId);
    }

    public int getCalculationMethodId() {
        return mCountry.getCalculationMethodId();
    }

    public void setCityId(int cityId) {
        mCity.setCityId(cityId);
    }

    public int getCityId() {
        return mCity.getCityId();
    }

    public void setCityName(String cityName) {
        mCity.setCityName(cityName);
    }

    public String getCityName() {
        return mCity.getCityName();
    }

    public void setLongitude(double longitude) {
        mCity.setLongitude(longitude);
    }

    public double getLongitude() {
        return mCity.getLongitude();
    }

    public void setLatitude(double latitude) {
        mCity.setLatitude(latitude);
    }

    public double getLatitude() {
        return mCity.getLatitude();
    }

    public void setAltitudeMeters(int altitude) {
        mCity.setAltitudeMeters(altitude);
    }

    public int getAltitudeMeters() {
        return mCity.getmAltitudeMeters();
    }

    public void setTimezone(int timezone) {
        mCity.setTimezone(timezone);
    }

    public int getTimezone() {
        return mCity.getTimezone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with readFromParcel: country id, name and method id, then city
     * id, name, longitude, latitude and timezone. Reordering one side without the other silently
     * shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCountry.getCountryId());
        dest.writeString(mCountry.getCountryName());
        dest.writeInt(mCountry.getCalculationMethodId());

        dest.writeInt(mCity.getCityId());
        dest.writeString(mCity.getCityName());
        dest.writeDouble(mCity.getLongitude());
        dest.writeDouble(mCity.getLatitude());
        dest.writeInt(mCity.getTimezone());
    }

    /**
     * Reads in exactly the order writeToParcel wrote; fields not written here keep the defaults of
     * the freshly created City and Country.
     */
    private void readFromParcel(Parcel parcel) {
        mCountry.setCountryId(parcel.readInt());
        mCountry.setCountryName(parcel.readString());
        mCountry.setCalculationMethodId(parcel.readInt());

        mCity.setCityId(parcel.readInt());
        mCity.setCityName(parcel.readString());
        mCity.setLongitude(parcel.readDouble());
        mCity.setLatitude(parcel.readDouble());
        mCity.setTimezone(parcel.readInt());
    }

    /**
     * Creates parcelable from the incoming parcel
     */
    public static final Parcelable.Creator<LocationInfo> CREATOR =
            new Parcelable.Creator<LocationInfo>() {

                @Override
                public LocationInfo createFromParcel(Parcel source) {
                    return new LocationInfo(source);
                }

                @Override
                public LocationInfo[] newArray(int size) {
                    return new LocationInfo[size];
                }
            };

    /**
     * Turns a provider fix into a record with the unknown country and city ids and empty names.
     * Coordinates are rounded to six decimals: 12.3456789 becomes 12345678.9, which rounds to
     * 12345679 and is divided back to 12.345679.
     */
    public static LocationInfo valueOf(Location location) {
        double longitude = Math.round(location.getLongitude() * 1E06) / 1E06;
        double latitude = Math.round(location.getLatitude() * 1E06) / 1E06;
        int altitude = (int)location.getAltitude();
        // -99999 marks a missing altitude, since getAltitude would otherwise be taken as a real
        // height of 0 metres.
        if (!location.hasAltitude()) {
            altitude = -99999;
        }
        int timezone = 0;

        // Calendar.getInstance uses the device's default time zone, so the offset reflects the
        // device setting at the fix time, not the coordinates of the fix.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(location.getTime());
        cal.getTimeInMillis();

        // Get the timezone offset in hundredths of an hour
        int offset = cal.get(Calendar.ZONE_OFFSET);

        // ZONE_OFFSET is in milliseconds and excludes daylight saving; dividing by 36000 gives
        // hundredths of an hour. For example, +3h is 10800000 ms / 36000 = 300, and +5:30 is
        // 19800000 ms / 36000 = 550.
        timezone = offset / (3600000 / 100);

        // Calculation method id 4 is used for locations from the location provider
        LocationInfo info =
                new LocationInfo(LocationInfo.UNKOWN_COUNTRY_ID, LocationInfo.UNKOWN_CITY_ID,
                        4, "", "", longitude, latitude,
                        altitude, timezone);
        return info;
    }

    /**
     * Converts information from intent into data for worker
     */
    public static Data intentToData(Intent intent) {
        // The intent action is stored under "action_type" so dataToIntent can restore it.
        Data.Builder builder = new Data.Builder();
        String action = intent.getAction();
        builder.putString("action_type", action);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only EXTRA_LOCATION_ID is copied into the Data. The system time-zone and
            // airplane-mode extras are just logged, and any other key is logged as a warning and
            // dropped.
            for (String k : extras.keySet()) {
                switch (k) {
                    case EXTRA_LOCATION_ID:
                        int locationId = extras.getInt(k);
                        Logger.d("LocationInfo: intentToData(), EXTRA_LOCATION_ID: " + locationId);
                        builder.putInt(k, locationId);
                        break;

                    case "time-zone":
                        String timezone = extras.getString(k);
                        Logger.d("LocationInfo: intentToData(), TIMEZONE_CHANGED: " + timezone);
                        break;

                    case "state":
                        String state = extras.getString(k);
                        Logger.d("LocationInfo: intentToData(), AIRPLANE_MODE: " + state);
                        break;

                    default:
                        Logger.w("LocationInfo: intentToData(), Invalid extra: " + k + ": "
                                + extras.getString(k));
                        break;
                }
            }
        }

        Data data = builder.build();
        return data;
    }

    /**
     * Converts information from Worker Data into intent
     */
    public static Intent dataToIntent(Data data, Context context) {
        // The rebuilt intent is explicit, so it reaches LocationChangeReceiver directly whatever
        // its action.
        Intent intent = new Intent(context, LocationChangeReceiver.class);

        String strAction = data.getString("action_type");
        intent.setAction(strAction);

        Bundle extras = new Bundle();
        Map<String, Object> values = data.getKeyValueMap();
        // Reverses intentToData: the location id goes back as an int extra, "action_type" is
        // skipped because it is already the action, and other keys are logged as errors and not
        // copied.
        for (String k : values.keySet()) {
            switch (k) {
                case LocationInfo.EXTRA_LOCATION_ID:
                    // The -1 default applies only when the stored value is not an int, since the
                    // key is known to be present here.
                    int value = data.getInt(k, -1);
                    Logger.d("LocationInfo: dataToIntent(), : value(" + k + ":" + value + ")");
                    extras.putInt(k, value);
                    break;

                case "action_type":
                    break;

                default:
                    Logger.e("LocationInfo: dataToIntent(), Invalid extra: " + k + ": "
                            + values.get(k));
                    break;
            }
        }

        intent.putExtras(extras);
        return intent;
    }

    /**
     * Country data for a record. Setters are package-private, so code outside this package changes
     * it only through LocationInfo's public setters.
     */
    public static class Country {
        private int mCountryId;
        private String mCountryName;
        /**
         * Selects the calculation method; valueOf sets it to 4 for provider locations.
         */
        private int mCalcMethodId;

        Country() {}

        Country(int countryId, String countryName, int calcMethodId) {
            this.mCountryId = countryId;
            this.mCountryName = countryName;
            this.mCalcMethodId = calcMethodId;
        }

        void setCountryId(int countryId) {
            this.mCountryId = countryId;
        }

        void setCountryName(String countryName) {
            this.mCountryName = countryName;
        }

        void setCalculationMethodId(int calculationMethodId) {
            this.mCalcMethodId = calculationMethodId;
        }

        public int getCountryId() {
            return mCountryId;
        }

        public String getCountryName() {
            return mCountryName;
        }

        public int getCalculationMethodId() {
            return mCalcMethodId;
        }
    }


    /**
     * City data for a record, with its own country id set only through its constructor or
     * setCountryId; LocationInfo's country setters do not touch it.
     */
    public static class City {

        private int mCityId;
        private int mCountryId;
        private String mCityName;
        private double mLongitude;
        private double mLatitude;
        /**
         * Whole metres, or -99999 when valueOf got a fix without altitude.
         */
        private int mAltitudeMeters;
        /**
         * Offset from GMT in hundredths of an hour, as computed in valueOf, for example 300 for
         * +3h.
         */
        private int mTimezone;

        City() {}
 
        City(int cityId, int countryId, String cityName, double longitude, double latitude,
                int altitudeMeters, int timeZone) {
            this.mCityId = cityId;
            this.mCountryId = countryId;
            this.mCityName = cityName;
            this.mLongitude = longitude;
            this.mLatitude = latitude;
            this.mAltitudeMeters = altitudeMeters;
            this.mTimezone = timeZone;
        }

        void setCityId(int cityId) {
            this.mCityId = cityId;
        }

        void setCountryId(int countryId) {
            this.mCountryId = countryId;
        }

        void setCityName(String cityName) {
            this.mCityName = cityName;
        }

        void setLongitude(double longitude) {
            this.mLongitude = longitude;
        }

        void setLatitude(double latitude) {
            this.mLatitude = latitude;
        }

        void setAltitudeMeters(int altitudeMeters) {
            this.mAltitudeMeters = altitudeMeters;
        }

        void setTimezone(int timezone) {
            this.mTimezone = timezone;
        }

        public int getCityId() {
            return mCityId;
        }

        public int getCountryId() {
            return mCountryId;
        }

        public String getCityName() {
            return mCityName;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public int getmAltitudeMeters() {
            return mAltitudeMeters;
        }

        public int getTimezone() {
            return mTimezone;
        }

    }

    /**
     * Immutable pair of a calculation method id and its display name; the constructor is
     * package-private, so instances are created only inside this package.
     */
    public static class CalcMethod {

        private final int m_nCalcMethodId;
        private final String m_sCalcMethodName;

        CalcMethod(int calcId, String calcName) {
            this.m_nCalcMethodId = calcId;
            this.m_sCalcMethodName = calcName;
        }

        public int getCalcMethodId() {
            return m_nCalcMethodId;
        }

        public String getCalcMethodName() {
            return m_sCalcMethodName;
        }
    }
}
