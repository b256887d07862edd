/*
 * Holds one place for prayer-time use as two nested records: a Country with id, name and
 * calculation method id, and a City with id, country id, name, longitude, latitude and timezone.
 * The outer class's getters and setters forward to these two objects, so both must be non-null
 * before any of them is called. Instances travel between Android components as a Parcelable, where
 * writeToParcel and readFromParcel must keep the same field order. valueOf builds one from a
 * platform location fix, using the unknown-id markers and empty names.
 */
package com.solroren.prayers.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Location implements Parcelable {

    public static final String EXTRA_LOCATION_INFO = "extra_location_info";
    public static final String EXTRA_LOCATION_PROVIDER = "extra_location_provider";
    public static final String EXTRA_LOCATION_ID = "extra_location_id";
    public static String ACTION_START_FOLLOW_MY_LOCATION = "com.solroren.prayers"
            + ".action.START_FOLLOW_MY_LOCATION";
    public static String ACTION_STOP_FOLLOW_MY_LOCATION = "com.solroren.prayers"
            + ".action.STOP_FOLLOW_MY_LOCATION";
    public static String ACTION_GET_NEW_LOCATION_UPDATE = "com.solroren.prayers"
            + ".action.GET_NEW_LOCATION_UPDATE";
    public static String ACTION_MANUAL_LOCATION_SELECTED = "com.solroren.prayers"
            + ".action.MANUAL_LOCATION_SELECTED";
    public static String ACTION_CHECK_TIMEZONE = "com.solroren.prayers"
            + ".action.CHECK_TIMEZONE";

    public static float LOCATION_THRESHOLD_LONGITUDE = 0.5f;
    public static float LOCATION_THRESHOLD_LATITUDE = 1.0f;
    public static float LOCATION_THRESHOLD_DISTANC = 999999;
    
    private Country mCountry;
    private City mCity;
    /**
     * Marker ids that valueOf assigns to every location it builds from a platform location fix.
     */
    public static final int UNKOWN_CITY_ID = 99999;
    public static final int UNKOWN_COUNTRY_ID = 999;
    
    /**
     * Country information' Identifier, name and calculation method ID.
     */
    public static class Country{
        
        /**
         * The no-argument form leaves the name null and both ids 0; the Parcel constructor uses it
         * and then fills the fields through readFromParcel.
         */
        Country(){
            
        }
        
        Country(int countryId, String countryName,int calcId){
            this.mCountryId = countryId;
            this.mCountryName = countryName;
            this.mCalcMethodId = calcId;
        }
        
        /**
         * Setters are package-private, so only code in this package can change a Country after it
         * is built.
         */
        void setCountryId(int countryId){
            this.mCountryId = countryId;
        }
        void setCountryName(String countryName){
            this.mCountryName = countryName;
        }
        
        void setCalculationMethodId(int calcMethodId){
            this.mCalcMethodId = calcMethodId;
        }
        
        public int getCountryId(){
            return mCountryId;
        }
        
        
        public String getCountryName(){
            return mCountryName;
        }
        
        public int getCalculationMethodId(){
            return mCalcMethodId;    
        }
        private String mCountryName;
        private int mCountryId;
        private int mCalcMethodId;
    }
    
    /**
     * City information' Longitude, Latitude, name & identifier.
     */
    public static class City{

        
        /**
         * Empty City for the Parcel constructor, whose readFromParcel call then sets every
         * parceled field.
         */
        City(){
            
        }
        
        /**
         * City id comes before country id and longitude before latitude; the second Location
         * constructor passes its arguments in this order.
         */
        City(int cityId, int countryId, String cityName,double longitude, double latitude,int timezone){
            this.mCityId = cityId;
            this.mCountryId = countryId;
            this.mCityName = cityName;
            this.mLongitude = longitude;
            this.mLatitude = latitude;
            this.mTimezone = timezone;
        }
        
        void setCityId(int cityId){
            this.mCityId = cityId;
        }
        
        void setCountryId(int countryId){
            this.mCountryId = countryId;
        }
        
        void setCityName(String cityName){
            this.mCityName = cityName;
        }
        
        void setLongitude(double longi){
            this.mLongitude = longi;
        }
        
        void setLatitude(double lat){
            this.mLatitude = lat;
        }

        void setTimezone(int timezone){
            this.mTimezone = timezone;
        }
        
        public int getCityId(){
            return mCityId;
        }

        public int getCountryId(){
            return mCountryId;
        }
        
        public String getCityName(){
            return mCityName;
        }
        
        public double getLongitude(){
            return mLongitude;
        }
        
        public double getLatitude(){
            return mLatitude;
        }

        public int getTimezone(){
            return mTimezone;
        }
        
        private int mCityId;
        private int mCountryId;
        private int mTimezone;
        private String mCityName;
        private double mLongitude;
        private double mLatitude;
    }
    
    /**
     * Keeps the given objects without copying, so later setter calls on this Location change the
     * same Country and City instances the caller holds.
     */
    public Location(Country country, City city) {
        this.mCountry=country;
        this.mCity = city;
    }

    /**
     * Arguments run country id, city id, calc id, then both names, then longitude before latitude;
     * the body reorders them for the City constructor, which takes the city id first.
     */
    public Location(int countryId, int cityId,int calcId, String countryName,String cityName,double lon,double lat,int timezone) {
        mCity = new City(cityId,countryId, cityName, lon, lat,timezone);
        mCountry = new Country(countryId, countryName, calcId);
    }
    
    /**
     * Country and City must exist before readFromParcel, because it writes into them through their
     * setters and null fields would throw.
     */
    public Location(Parcel in) {
        mCountry = new Country();
        mCity = new City();
        readFromParcel(in);
    }
    
    public void setCountryId(int countryId) {
        this.mCountry.setCountryId(countryId);
    }
    
    public int getCountryId() {
        return mCountry.getCountryId();
    }
    
    public void setCountryName(String countryNameEn) {
        this.mCountry.setCountryName(countryNameEn);
    }
    
    public String getCountryName() {
        return mCountry.getCountryName();
    }
    
    public void setCalculationMethodId(int calcMethodId) {
        this.mCountry.setCalculationMethodId(calcMethodId);
    }
    
    public int getCalculationMethodId() {
        return mCountry.getCalculationMethodId();
    }
    /**
     * 
     * @param cityId Set the City Identifier.
     */
    public void setCityId(int cityId) {
        this.mCity.setCityId(cityId);
    }
    
    /**
     * 
     * @return City identifier.
     */
    public int getCityId() {
        return mCity.getCityId();
    }
    
    public void setCityName(String cityName) {
        this.mCity.setCityName(cityName);
    }
    
    public String getCityName() {
        return mCity.getCityName();
    }
    
    public void setLongitude(double longitude) {
        this.mCity.setLongitude(longitude);
    }
    
    public double getLongitude() {
        return mCity.getLongitude();
    }
    
    public void setLatitude(double latitude) {
        this.mCity.setLatitude(latitude);
    }

    public double getLatitude() {
        return mCity.getLatitude();
    }
    
    public void setTimezone(int timezone) {
        this.mCity.setTimezone(timezone);
    }

    public int getTimezone() {
        return mCity.getTimezone();
    }
    
    @Override
    public int describeContents() {
        // No special content flags, since the parcel holds only numbers and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: readFromParcel reads the same eight values in the same
        // order, so a field added or moved here must change there too.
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
     * Public so an existing instance can be refilled; it overwrites every parceled field of the
     * current Country and City.
     */
    public void readFromParcel(Parcel in) {
        mCountry.setCountryId(in.readInt());
        mCountry.setCountryName(in.readString());
        mCountry.setCalculationMethodId(in.readInt());
        mCity.setCityId(in.readInt());
        mCity.setCityName(in.readString());
        mCity.setLongitude(in.readDouble());
        mCity.setLatitude(in.readDouble());
        mCity.setTimezone(in.readInt());
    }

    /**
     * Builds a Location with coordinates rounded to six decimals and a timezone from the default
     * zone's raw offset at the fix time.
     */
    public static Location valueOf(android.location.Location location) {
        int countryId = Location.UNKOWN_COUNTRY_ID;
        int cityId = Location.UNKOWN_CITY_ID;

        double longitude = location.getLongitude();
        // Six-decimal rounding, e.g. 21.42254178 becomes 21422541.78, rounds to 21422542, then
        // divides back to 21.422542.
        longitude = (double) (Math.round(longitude * 1e6) / 1e6);
        
        double latitude = location.getLatitude();
        latitude = (double) (Math.round(latitude * 1e6) / 1e6);

        int rawOffset = 0; 

        // Calendar uses the default time zone; ZONE_OFFSET is its raw offset in milliseconds
        // without daylight saving, so a zone three hours ahead gives 10800000 / 3600 / 10 = 300.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(location.getTime());
        calendar.getTimeInMillis();
        rawOffset = calendar.get(Calendar.ZONE_OFFSET) / 3600 / 10;

        // Calculation method id is fixed at 4 and both names are empty, since the fix carries no
        // country or city.
        Location loc = new Location(countryId, cityId, 4, "", "", longitude, latitude, rawOffset);

        return loc;
    }

    /**
     * Android rebuilds Location objects from a Parcel through this field; createFromParcel defers
     * to the Parcel constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
