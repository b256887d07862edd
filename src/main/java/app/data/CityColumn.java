/*
 * Defines the columns of a city table as constants. Each one pairs a column name with its
 * zero-based position, and the constructor adds a "city."-prefixed name for qualified SQL
 * references.
 */
package app.data;

public class CityColumn {
    public final String name;
    public final int index;
    public final String qualifiedName;

    public static final CityColumn ID = new CityColumn("_id", 0);
    public static final CityColumn COUNTRY_ID = new CityColumn("country_id", 1);
    public static final CityColumn CITY_NAME = new CityColumn("city_name", 2);
    /**
     * Shares position 2 with CITY_NAME, so a lookup by index lands on the same slot for both
     * constants.
     */
    public static final CityColumn NAME_EN = new CityColumn("name_en", 2);
    public static final CityColumn NAME_AR = new CityColumn("name_ar", 3);
    public static final CityColumn LONGITUDE = new CityColumn("longitude", 4);
    public static final CityColumn LATITUDE = new CityColumn("latitude", 5);
    public static final CityColumn TIME_ZONE = new CityColumn("time_zone", 6);
    public static final CityColumn NAME_AR_SRCH = new CityColumn("name_ar_srch", 7);
    public static final CityColumn ALTITUDE_METERS = new CityColumn("altitude_meters", 8);

    public CityColumn(String name, int index) {
        this.index = index;
        this.name = name;
        qualifiedName = "city." + name;
    }
}
