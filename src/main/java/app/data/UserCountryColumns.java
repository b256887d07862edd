/*
 * Mirrors the country column set for the user_country table: each constant holds a bare name, a
 * name qualified with user_country and a cursor index for positional reads.
 */
package app.data;

public class UserCountryColumns {

    public static final UserCountryColumns ID            = new UserCountryColumns("_id", 0);
    /**
     * COUNTRY_NAME and NAME_EN both use index 1, so a positional read of either returns the same
     * column, and the highest index is 5.
     */
    public static final UserCountryColumns COUNTRY_NAME  = new UserCountryColumns("country_name", 1);
    public static final UserCountryColumns NAME_EN       = new UserCountryColumns("name_en", 1);
    public static final UserCountryColumns NAME_AR       = new UserCountryColumns("name_ar", 2);
    public static final UserCountryColumns CALC_ID       = new UserCountryColumns("calc_id", 3);
    public static final UserCountryColumns NAME_AR_SRCH  = new UserCountryColumns("name_ar_srch", 4);
    public static final UserCountryColumns COUNTRY_ISO_CODE = new UserCountryColumns("country_iso_code", 5);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    public UserCountryColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "user_country." + columnName;
    }
}
