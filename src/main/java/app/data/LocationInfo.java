/*
 * Holds one location split into a header and details, and moves it three ways: as a Parcelable, as
 * an object built from an Android Location fix, and, for location-change intents, as WorkManager
 * Data converted to and from an Intent by fromIntent and toIntent. writeToParcel and
 * readFromParcel must keep the same field order, and altitude and parent id lie outside that
 * order. The Data form carries only the intent action and the location-id extra.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Data;

import app.util2.LogFileManager;

import com.solroren.prayers.service.location.LocationChangeReceiver;

import java.util.Calendar;

/**
 * Parcelable pair of a header (id, countryName, type) and details (code, name, coordinates, altitude,
 * time zone).
 */
public class LocationInfo implements Parcelable {

    private LocationHeader header;
    private LocationDetails details;

    public LocationInfo(LocationHeader lh, LocationDetails ld) {
        header = lh;
        details = ld;
    }

    /**
     * The location id doubles as the details' parent id; longitude comes before latitude in this
     * parameter list.
     */
    public LocationInfo(int id, int code, int type, String countryName, String nm, double lng, double ltd, int al, int timeZn) {
        details = new LocationDetails(code, id, nm, lng, ltd, al, timeZn);
        header = new LocationHeader(id, countryName, type);
    }

    /**
     * Starts from zeroed placeholders so readFromParcel has objects to fill; altitude and parent
     * id are not in the parcel and stay 0.
     */
    private LocationInfo(Parcel in) {
        header = new LocationHeader(0, null, 0);
        details = new LocationDetails(0, 0, null, 0, 0, 0, 0);
        readFromParcel(in);
    }

    /**
     * Stores the intent action under action_type and copies only extra_location_id; airplane-mode
     * state and time-zone extras are only logged, and any other key is logged as a warning and
     * dropped.
     */
    public static Data fromIntent(Intent intent) {
        Data.Builder dataBuilder = new Data.Builder();
        String action = intent.getAction();
        //Location specific : put intent action & extras
        dataBuilder.putString("action_type", action);
        // getExtras returns null for an intent without extras, in which case only the action is
        // stored.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "extra_location_id":
                        int locationId = bundle.getInt(key);
                        LogFileManager.logDebug("LocationInfo: intentToData(), EXTRA_LOCATION_ID: " + locationId);
                        dataBuilder.putInt(key, locationId);
                        break;
                    //Neglected Extras
                    case "state":
                        LogFileManager.logDebug("LocationInfo: intentToData(), AIRPLANE_MODE: " + bundle.getString(key));
                        break;
                    case "time-zone":
                        LogFileManager.logDebug("LocationInfo: intentToData(), TIMEZONE_CHANGED: " + bundle.getString(key));
                        break;
                    default:
                        LogFileManager.logWarning("LocationInfo: intentToData(), " + "Invalid extra: " + key + ": " + bundle.getString(key));
                        break;
                }
            }
        }
        return dataBuilder.build();
    }

    /**
     * Rebuilds an explicit intent for LocationChangeReceiver from Data made by fromIntent;
     * action_type becomes the action and extra_location_id the only extra.
     */
    public static Intent toIntent(Data data, Context context) {
        Intent intent = new Intent(context, LocationChangeReceiver.class);
        String action = data.getString("action_type");
        intent.setAction(action);
        final Bundle bundle = new Bundle();
        for (String key : data.getKeyValueMap().keySet()) {
            switch (key) {
                case "action_type":
                    // already set as the intent action
                    break;
                case "extra_location_id":
                    // Falls back to -1 when the stored value is missing or not an int, and that -1
                    // is still put in the bundle.
                    int locationId = data.getInt(key, -1);
                    LogFileManager.logDebug("LocationInfo: dataToIntent(), :" + " value(" + key + ":" + locationId + ")");
                    bundle.putInt(key, locationId);
                    break;
                default:
                    LogFileManager.logError("LocationInfo: dataToIntent(), " + "Invalid extra: " + key + ": " + data.getKeyValueMap().get(key));
                    break;
            }
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, country name, type, code, name,
     * longitude, latitude, time zone.
     */
    private void readFromParcel(Parcel in) {
        header.setId(in.readInt());
        header.setCountryName(in.readString());
        header.setType(in.readInt());

        details.setCode(in.readInt());
        details.setName(in.readString());
        details.setLongitude(in.readDouble());
        details.setLatitude(in.readDouble());
        details.setTimeZone(in.readInt());
    }

    public static LocationInfo fromLocation(Location src) {
        double lng = src.getLongitude();
        // Rounds to six decimal places: 31.23456789 becomes 31234567.89, rounds to 31234568, then
        // back to 31.234568.
        lng = (double) Math.round(lng * 1000000) / 1000000;
        double ltd = src.getLatitude();
        ltd = (double) Math.round(ltd * 1000000) / 1000000;
        // Altitude is truncated to whole meters, and -99999 replaces it when the fix carries no
        // altitude.
        int al = (int) src.getAltitude();
        if (!src.hasAltitude()) {
            al = -99999;
        }
        // Calendar.getInstance uses the device's default time zone, so the offset reflects the
        // device setting at the fix time, not the fix's coordinates.
        Calendar tzGmt = Calendar.getInstance();
        tzGmt.setTimeInMillis(src.getTime());
        tzGmt.getTimeInMillis();
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving; dividing by 36000
        // gives hundredths of an hour, e.g. +3:00 is 10800000 / 36000 = 300 and +5:30 gives 550.
        int tzn = (tzGmt.get(Calendar.ZONE_OFFSET) / 36000);
        // Only coordinates, altitude and offset come from the fix; id, code and type are fixed
        // values and both names are empty.
        return new LocationInfo(999, 99999, 4, "", "", lng, ltd, al, tzn);
    }

    public int getAltitude() {
        return details.getAltitude();
    }

    public int getType() {
        return header.getType();
    }

    public int getCode() {
        return details.getCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return details.getName();
    }

    public int getId() {
        return header.getId();
    }

    public String getCountryName() {
        return header.getCountryName();
    }

    public double getLatitude() {
        return details.getLatitude();
    }

    public double getLongitude() {
        return details.getLongitude();
    }

    public int getTimeZone() {
        return details.getTimeZone();
    }

    public void setAltitude(int altitude) {
        details.setAltitude(altitude);
    }

    public void setName(String name) {
        details.setName(name);
    }

    public void setCountryName(String countryName) {
        header.setCountryName(countryName);
    }

    public void setLatitude(double latitude) {
        details.setLatitude(latitude);
    }

    public void setLongitude(double longitude) {
        details.setLongitude(longitude);
    }

    @Override
    public void writeToParcel(Parcel buf, int flags) {
        buf.writeInt(header.getId());
        buf.writeString(header.getCountryName());
        buf.writeInt(header.getType());
        buf.writeInt(details.getCode());
        buf.writeString(details.getName());
        buf.writeDouble(details.getLongitude());
        buf.writeDouble(details.getLatitude());
        buf.writeInt(details.getTimeZone());
    }

    /**
     * Required by Parcelable; each instance is rebuilt through the private Parcel constructor.
     */
    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * Setters are package-private, so code outside app.data can only read a header.
     */
    public static class LocationHeader {
        private int id;
        private String countryName;
        private int type;

        LocationHeader(int loc_id, String loc_country_name, int loc_type) {
            this.id = loc_id;
            this.countryName = loc_country_name;
            this.type = loc_type;
        }

        public int getType() {
            return this.type;
        }

        public int getId() {
            return this.id;
        }

        public String getCountryName() {
            return this.countryName;
        }

        void setType(int type) {
            this.type = type;
        }

        void setId(int id) {
            this.id = id;
        }

        void setCountryName(String countryName) {
            this.countryName = countryName;
        }

    }

    /**
     * Same pattern as the header, with public getters and package-private setters; parentId has no
     * setter and is fixed at construction.
     */
    public static class LocationDetails {
        private int code;
        private int parentId;
        private String name;
        private double latitude;
        private double longitude;
        private int altitude;
        private int timeZone;

        LocationDetails(int loc_code, int parentId, String loc_name, double loc_longitude, double loc_latitude, int loc_altitude, int loc_time_zone) {
            this.code = loc_code;
            this.parentId = parentId;
            this.name = loc_name;
            this.longitude = loc_longitude;
            this.latitude = loc_latitude;
            this.altitude = loc_altitude;
            this.timeZone = loc_time_zone;
        }

        public int getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        public int getParentId() {
            return this.parentId;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public int getTimeZone() {
            return this.timeZone;
        }

        public int getAltitude() {
            return this.altitude;
        }

        void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        void setCode(int code) {
            this.code = code;
        }

        void setName(String name) {
            this.name = name;
        }

        void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        void setTimeZone(int timeZone) {
            this.timeZone = timeZone;
        }

    }

    /**
     * Immutable id/value pair; both fields are set once by the package-private constructor.
     */
    public static class LocationExtra {
        private final int extraId;
        private final String extraValue;

        LocationExtra(int extraId, String extraValue) {
            this.extraId = extraId;
            this.extraValue = extraValue;
        }

        public int getExtraId() {
            return extraId;
        }

        public String getExtraValue() {
            return extraValue;
        }

    }
}
