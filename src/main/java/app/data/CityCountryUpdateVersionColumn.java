/*
 * Names the two columns of a table that keeps one version number per country id, and assembles
 * that table's CREATE statement from those names.
 */
package app.data;

public class CityCountryUpdateVersionColumn {

    public final String name;
    public final int index;
    public final String qualifiedName;

    public static final CityCountryUpdateVersionColumn COUNTRY_ID = new CityCountryUpdateVersionColumn("country_id", 0);
    public static final CityCountryUpdateVersionColumn VERSION_ID = new CityCountryUpdateVersionColumn("version_id", 1);

    /**
     * Reads the constants declared above, which are initialized first; country_id as INTEGER
     * PRIMARY KEY allows one row per country.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE city_country_update_version ("
            + COUNTRY_ID.name + " INTEGER PRIMARY KEY, "
            + VERSION_ID.name + " INTEGER );";

    public CityCountryUpdateVersionColumn(String name, int index) {
        this.index = index;
        this.name = name;
        qualifiedName = "city_country_update_version." + name;
    }
}
