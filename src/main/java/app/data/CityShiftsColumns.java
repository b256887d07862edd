/*
 * Lists the columns of the city_shifts table as constants holding the bare column name, the name
 * prefixed with the table, and the cursor index used when rows are read with SELECT *.
 */
package app.data;

public class CityShiftsColumns {

    // city_shifts (_id,calc_id,city_id, month, fajr, sunrise, dhuhr, asr, sunset, maghrib,ishaa)

    public static final CityShiftsColumns ID      = new CityShiftsColumns("_id", 0);
    public static final CityShiftsColumns CALC_ID = new CityShiftsColumns("calc_id", 1);
    public static final CityShiftsColumns CITY_ID = new CityShiftsColumns("city_id", 2);
    public static final CityShiftsColumns MONTH   = new CityShiftsColumns("month", 3);
    /**
     * The seven time columns, fajr through ishaa, sit at consecutive indexes 4 to 10, which lets
     * readers loop over them starting from this index.
     */
    public static final CityShiftsColumns FAJR    = new CityShiftsColumns("fajr", 4);
    public static final CityShiftsColumns SUNRISE = new CityShiftsColumns("sunrise", 5);
    public static final CityShiftsColumns DHUHR   = new CityShiftsColumns("dhuhr", 6);
    public static final CityShiftsColumns ASR     = new CityShiftsColumns("asr", 7);
    public static final CityShiftsColumns SUNSET  = new CityShiftsColumns("sunset", 8);
    public static final CityShiftsColumns MAGHRIB = new CityShiftsColumns("maghrib", 9);
    public static final CityShiftsColumns ISHAA   = new CityShiftsColumns("ishaa", 10);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    /**
     * Private, so the set of columns is fixed to the constants above.
     */
    private CityShiftsColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "city_shifts." + columnName;
    }
}
