/*
 * Lists the country table's columns as constants pairing each bare name with a table-qualified
 * name and a cursor index for reading rows by position.
 */
package app.data;

public class CountryColumns {

    public static final CountryColumns ID            = new CountryColumns("_id", 0);
    /**
     * COUNTRY_NAME and NAME_EN both carry index 1, so reading either by position returns the same
     * cursor column.
     */
    public static final CountryColumns COUNTRY_NAME  = new CountryColumns("country_name", 1);
    public static final CountryColumns NAME_EN       = new CountryColumns("name_en", 1);
    public static final CountryColumns NAME_AR       = new CountryColumns("name_ar", 2);
    public static final CountryColumns CALC_ID       = new CountryColumns("calc_id", 3);
    public static final CountryColumns NAME_AR_SRCH  = new CountryColumns("name_ar_srch", 4);
    public static final CountryColumns COUNTRY_ISO_CODE = new CountryColumns("country_iso_code", 5);

    public final String columnName;
    public final String qualifiedName;
    public final int position;

    public CountryColumns(String columnName, int position) {
        this.position = position;
        this.columnName = columnName;
        this.qualifiedName = "country." + columnName;
    }
}
