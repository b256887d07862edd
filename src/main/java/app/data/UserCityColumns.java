/*
 * Lists the user_city table's columns, including coordinates, time zone and altitude, as constants
 * with a bare name, a table-qualified name and a cursor index for positional reads. The
 * constructor is public, so further instances can be made outside these constants.
 */
package app.data;

public class UserCityColumns {

    public static final UserCityColumns ID            = new UserCityColumns("_id", 0);
    public static final UserCityColumns COUNTRY_ID    = new UserCityColumns("country_id", 1);
    /**
     * CITY_NAME and NAME_EN share index 2, so reading either by position returns the same cursor
     * column; the remaining indexes run on from 3 to 8.
     */
    public static final UserCityColumns CITY_NAME     = new UserCityColumns("city_name", 2);
    public static final UserCityColumns NAME_EN       = new UserCityColumns("name_en", 2);
    public static final UserCityColumns NAME_AR       = new UserCityColumns("name_ar", 3);
    public static final UserCityColumns LONGITUDE     = new UserCityColumns("longitude", 4);
    public static final UserCityColumns LATITUDE      = new UserCityColumns("latitude", 5);
    public static final UserCityColumns TIME_ZONE     = new UserCityColumns("time_zone", 6);
    public static final UserCityColumns NAME_AR_SRCH  = new UserCityColumns("name_ar_srch", 7);
    public static final UserCityColumns ALTITUDE_METERS  = new UserCityColumns("altitude_meters", 8);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    public UserCityColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "user_city." + columnName;
    }
}
