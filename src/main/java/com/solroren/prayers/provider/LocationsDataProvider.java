/*
 * Stores countries and cities for prayer-time lookups in an SQLite file that is seeded by copying
 * a raw resource into the app's database path and then opened through SQLiteOpenHelper, whose
 * version callbacks add search, ISO code and altitude columns. One static instance and one static
 * SQLiteDatabase handle are shared, and code that uses the handle first calls initReadableDBase or
 * initWritableDBase, which open it lazily under a lock. Shipped tables (country, city) and user
 * tables (user_country, user_city) share column layouts, so UNION queries read rows from either
 * through the same ordinals. Arabic names get a normalized copy for searching, and results come
 * back as cursors or as Country, City and LocationInfo objects.
 */
package com.solroren.prayers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.LocationInfo.City;
import com.solroren.prayers.provider.LocationInfo.Country;
import com.solroren.update.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;

/**
 * Class to store and retrieve application data used for creation of prayer
 * times. The database is copied initially from the raw resource prayersdata.
 * 
 */
public class LocationsDataProvider extends SQLiteOpenHelper {
    /**
     * Database structure data for prayers application.
     */
    public static class PrayerLocationsData {

        /**
         * Internal class used for COUNTRY table constants.
         */
        public static class Country {
            /**
             * Name for the table.
             */
            public static final String TABLE_NAME = "country";

            /**
             * Each column constant pairs a name with a position. m_sName goes into DDL,
             * ContentValues and single-table SQL, m_nOrdinal indexes rows from SELECT * queries,
             * and m_sFullname, such as country._id, qualifies the column in joins and unions.
             */
            public static final Country _ID = new Country("_id", 0);

            /**
             * Alias table column name used to display values in user interface,
             * it would be one of the EN/AR base on preference.
             */
            public static final Country ALIAS_NAME = new Country("country_name",
                    1);
            /**
             * The column names.
             */
            public static final Country NAME_EN = new Country("name_en", 1);
            /**
             * NAME_AR at 2 and CALC_ID at 3 are the positions getCountry reads from SELECT * rows.
             * They hold only while the physical column order of country and user_country stays
             * _id, name_en, name_ar, calc_id.
             */
            public static final Country NAME_AR = new Country("name_ar", 2);
            public static final Country CALC_ID = new Country("calc_id", 3);
            /**
             * These two columns are added by UpgradeTableStructureToV2 through ALTER TABLE, which
             * appends columns at the end of the table, matching ordinals 4 and 5 after the
             * original four columns.
             */
            public static final Country NAME_AR_SRCH = new Country(
                    "name_ar_srch", 4);
            public static final Country COUNTRY_ISO_CODE = new Country(
                    "country_iso_code", 5);

            /**
             * Ordinals are valid only for cursors that return every column in table order. Queries
             * that select specific columns, such as searchForCountries and searchForCities, are
             * read by their own select-list positions instead.
             */
            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            /**
             * Builds the qualified name from this class's table, so for example NAME_AR becomes
             * country.name_ar.
             */
            public Country(String sName, int nOrdinal) {
                super();
                this.m_nOrdinal = nOrdinal;
                this.m_sName = sName;
                this.m_sFullname = TABLE_NAME + "." + m_sName;
            }
        }

        /**
         * Internal class used for USER COUNTRY table constants.
         */
        public static class UserCountry {
            /**
             * Name for the table.
             */
            public static final String TABLE_NAME = "user_country";

            /**
             * UserCountry repeats Country's names and ordinals, so the UNION SELECT * in
             * getCountry can read a row from either table with Country's ordinals.
             */
            public static final UserCountry _ID = new UserCountry("_id", 0);

            /**
             * Alias table column name used to display values in user interface,
             * it would be one of the EN/AR base on preference.
             */
            public static final UserCountry ALIAS_NAME = new UserCountry(
                    "country_name", 1);
            /**
             * The column names.
             */
            public static final UserCountry NAME_EN = new UserCountry("name_en",
                    1);
            public static final UserCountry NAME_AR = new UserCountry("name_ar",
                    2);
            public static final UserCountry CALC_ID = new UserCountry("calc_id",
                    3);
            public static final UserCountry NAME_AR_SRCH = new UserCountry(
                    "name_ar_srch", 4);
            public static final UserCountry COUNTRY_ISO_CODE = new UserCountry(
                    "country_iso_code", 5);

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public UserCountry(String sName, int nOrdinal) {
                super();
                this.m_nOrdinal = nOrdinal;
                this.m_sName = sName;
                this.m_sFullname = TABLE_NAME + "." + m_sName;
            }
        }

        /**
         * Internal class used for CITY table constants.
         */
        public static class City {
            /**
             * Name for the table.
             */
            public static final String TABLE_NAME = "city";

            /**
             * City ordinals run _id 0, country_id 1, name_en 2, name_ar 3, longitude 4, latitude 5
             * and time_zone 6, then name_ar_srch 7 and altitude_meters 8, which the V2 and V3
             * upgrades append in that order. getCity and getCandidateLocation index SELECT * rows
             * with them.
             */
            public static final City _ID = new City("_id", 0);

            /**
             * Alias table column name used to display values in user interface,
             * it would be one of the EN/AR base on preference.
             */
            public static final City ALIAS_NAME = new City("city_name", 2);
            /**
             * The column names.
             */
            public static final City COUNTRY_ID = new City("country_id", 1);
            public static final City NAME_EN = new City("name_en", 2);
            public static final City NAME_AR = new City("name_ar", 3);
            /**
             * Longitude and latitude are read back with getFloat in getCity and
             * getCandidateLocation, so callers receive them at float precision even though writers
             * put doubles.
             */
            public static final City LONGITUDE = new City("longitude", 4);
            public static final City LATITUDE = new City("latitude", 5);
            public static final City TIME_ZONE = new City("time_zone", 6);
            public static final City NAME_AR_SRCH = new City("name_ar_srch", 7);
            public static final City ALTITUDE_METERS = new City(
                    "altitude_meters", 8);

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public City(String sName, int nOrdinal) {
                super();
                this.m_nOrdinal = nOrdinal;
                this.m_sName = sName;
                this.m_sFullname = TABLE_NAME + "." + m_sName;
            }
        }

        /**
         * Internal class used for USER CITY table constants.
         */
        public static class UserCity {
            /**
             * Name for the table.
             */
            public static final String TABLE_NAME = "user_city";

            /**
             * UserCity mirrors City column for column, which lets getCity,
             * getRawCandidatesLocationList and searchForCities combine both tables with UNION.
             */
            public static final UserCity _ID = new UserCity("_id", 0);

            /**
             * Alias table column name used to display values in user interface,
             * it would be one of the EN/AR base on preference.
             */
            public static final UserCity ALIAS_NAME = new UserCity("city_name",
                    2);
            /**
             * The column names.
             */
            public static final UserCity COUNTRY_ID = new UserCity(
                    "country_id", 1);
            public static final UserCity NAME_EN = new UserCity("name_en", 2);
            public static final UserCity NAME_AR = new UserCity("name_ar", 3);
            public static final UserCity LONGITUDE = new UserCity("longitude",
                    4);
            public static final UserCity LATITUDE = new UserCity("latitude", 5);
            public static final UserCity TIME_ZONE = new UserCity("time_zone",
                    6);
            public static final UserCity NAME_AR_SRCH = new UserCity(
                    "name_ar_srch", 7);
            public static final UserCity ALTITUDE_METERS = new UserCity(
                    "altitude_meters", 8);

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public UserCity(String sName, int nOrdinal) {
                super();
                this.m_nOrdinal = nOrdinal;
                this.m_sName = sName;
                this.m_sFullname = TABLE_NAME + "." + m_sName;
            }
        }

        /**
         * Tble structure for CITY/COUNTRY update version.
         */
        public static class CityCountryUpdateVersion {
            /**
             * Holds one cities-data version per country. onUpgrade creates it with CREATE below
             * when coming from version 1.
             */
            public static final String TABLE_NAME = "city_country_update_version";

            public static final CityCountryUpdateVersion COUNTRY_ID = new CityCountryUpdateVersion(
                    "country_id", 0);

            public static final CityCountryUpdateVersion VERSION_ID = new CityCountryUpdateVersion(
                    "version_id", 1);

            /**
             * country_id is INTEGER PRIMARY KEY, so each country has at most one row.
             * updateCitiesVersion therefore updates an existing row and inserts only when none
             * exists, which keeps the insert from hitting the key constraint.
             */
            public static final String CREATE = "CREATE TABLE "
                            + CityCountryUpdateVersion.TABLE_NAME + " ("
                            + CityCountryUpdateVersion.COUNTRY_ID.m_sName
                            + " INTEGER PRIMARY KEY, "
                            + CityCountryUpdateVersion.VERSION_ID.m_sName
                            + " INTEGER );";

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public CityCountryUpdateVersion(String sName, int nOrdinal) {
                super();
                this.m_nOrdinal = nOrdinal;
                this.m_sName = sName;
                this.m_sFullname = TABLE_NAME + "." + m_sName;
            }
        }

    }

    /**
     * The private Database Name and Version.
     */
    private static final String DATABASE_NAME = "prayersdata.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the opened file. A stored version
     * of 0 runs onCreate, a lower one runs onUpgrade, and a higher one runs onDowngrade.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * The only the instance of LocationsDataProvider.
     */
    private static LocationsDataProvider ms_Instance = null;

    /**
     * The shared database instance and whether it was opened writable.
     */
    private static SQLiteDatabase ms_Db = null;
    /**
     * True only while ms_Db was obtained from getWritableDatabase. initWritableDBase reopens the
     * handle when this is false, and initReadableDBase sets it to false only when it opens a fresh
     * handle.
     */
    private static boolean ms_bWritable = false;

    final String sAlefsCodes = "[\u0622\u0623\u0625]";
    /**
     * The variant alef characters that cleanNameForSearch rewrites into cAlef, one variant at a
     * time.
     */
    final String sAlefs = "\u0623\u0625\u0622";
    /**
     * String.matches tests the whole string, so the leading and trailing .* make this true when
     * any one of the variant alefs occurs anywhere in the name.
     */
    final String sAlefsPattern = ".*[" + sAlefs + "].*";
    /**
     * The plain alef written in place of each variant alef. The swap is one character for one, so
     * names keep their length.
     */
    final char cAlef = (char) 0x627;

    /**
     * Kept because onCreate and onDowngrade receive only the database, yet they must reach the raw
     * resource through a Context to copy the file.
     */
    private final Context m_Context;

    /**
     * Serializes the open, reopen and close of the static ms_Db, and updates of the ms_bWritable
     * flag, in initReadableDBase, initWritableDBase and freeDBase.
     */
    private final Object lock = new Object();

    /**
     * Initializes the database provider.
     * 
     * @param ctx
     *            application context.
     */
    private static void init(Context ctx) {
        Logger.v("LocationsDataProvider: init(),");

        if (null != ms_Instance) {
            Logger.v("LocationsDataProvider: init(), already initialized.");
        }

        // Preparation runs in a fixed order. The raw copy first puts a populated file at the
        // database path. Opening it writable then runs the helper's version callbacks. Closing it
        // leaves ms_Db null, so later calls reopen it on demand.
        ms_Instance = new LocationsDataProvider(ctx);
        // bForce false copies only when the file is missing or shorter than 10000 bytes, so an
        // existing database that holds user rows is kept.
        ms_Instance.copyDataIfRequired(ctx, false);
        // getWritableDatabase is where onCreate, onUpgrade or onDowngrade run, so schema changes
        // are applied here during setup rather than inside the first query.
        ms_Instance.initWritableDBase();
        ms_Instance.freeDBase();
    }

    /**
     * Returns the singleton instance of LocationsDataProvider.
     * 
     * @param context
     *            the application context.
     * @return the singleton of LocationsDataProvider.
     * @throws IllegalStateException
     */
    public static LocationsDataProvider getInstance(Context context)
                    throws IllegalStateException {

        // The first call builds and prepares the provider with the given context. Later calls
        // return the same instance and ignore their context argument.
        if (ms_Instance == null) {
            init(context);
        }
        return ms_Instance;
    }

    /**
     * Constructs a LocationsDataProvider associated with the passed context and
     * keeps a reference to it.
     * 
     * @param context
     *            the Android application context.
     */
    private LocationsDataProvider(Context context) {
        // Passes a null cursor factory, so default cursors are used, and version 3 as the target
        // the helper checks on open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.m_Context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate is called with the database already open. The copy uses the stored context, and
        // the null check skips it when no context is set.
        if (m_Context != null) {
            copyDataIfRequired(m_Context, false);
        }

        // Fills name_ar_srch in all four tables through the db handle the helper passes in, not
        // through ms_Db. The static handle is not yet assigned while the helper is still opening.
        fixArabicNamesForSearching(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Coming from version 1, this adds the version table, the search and ISO columns, and
        // fills the search columns.
        if (oldVersion == 1) {
            addCountriesCitiesVersionTable(db);

            UpgradeTableStructureToV2(db);

            // The search columns must exist before fixArabicNamesForSearching writes them, so it
            // runs after UpgradeTableStructureToV2. A version 1 file thus gets the version table,
            // then the search and ISO columns, then the search fill, then the altitude step below.
            fixArabicNamesForSearching(db);
        }

        // Coming from version 1 or 2, the altitude columns are added.
        if (oldVersion <= 2) {
            // For oldVersion 2 only this altitude step runs. A file already at version 3 never
            // reaches onUpgrade.
            UpgradeTableStructureToV3(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the helper's default downgrade, which throws. Here the file is overwritten from
        // the raw resource with bForce true, whatever its size.
        copyDataIfRequired(m_Context, true);
    }

    private void addCountriesCitiesVersionTable(SQLiteDatabase db) {
        db.execSQL(PrayerLocationsData.CityCountryUpdateVersion.CREATE);
    }

    /**
     * Each group of ALTER TABLE statements is guarded by a check on one table only, city for the
     * search column and country for the ISO column, and then applies the change to that table and
     * its companions. Any SQLiteException stops the remaining statements and is logged, not
     * rethrown, so onUpgrade carries on.
     */
    private void UpgradeTableStructureToV2(SQLiteDatabase db) {
        try {
            if (isColumnMissingFromTable(db,
                    PrayerLocationsData.City.TABLE_NAME,
                    PrayerLocationsData.City.NAME_AR_SRCH.m_sName)) {
                // In SQLite, VARCHAR(50) gives the column TEXT affinity, and the length is not
                // enforced.
                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.City.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.City.NAME_AR_SRCH.m_sName
                        + " VARCHAR(50)");

                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.Country.NAME_AR_SRCH.m_sName
                        + " VARCHAR(50)");

                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.UserCity.NAME_AR_SRCH.m_sName
                        + " VARCHAR(50)");

                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.UserCountry.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.UserCountry.NAME_AR_SRCH.m_sName
                        + " VARCHAR(50)");
                Logger.v(this, "Added search column to tables.");
            }

            if (isColumnMissingFromTable(db,
                    PrayerLocationsData.Country.TABLE_NAME,
                    PrayerLocationsData.Country.COUNTRY_ISO_CODE.m_sName)) {

                // ISO codes go to country and user_country only; the city tables have no such
                // column.
                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.Country.COUNTRY_ISO_CODE.m_sName
                        + " VARCHAR(4)");

                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.UserCountry.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.UserCountry.COUNTRY_ISO_CODE.m_sName
                        + " VARCHAR(4)");

                Logger.v(this, "Added ISO code column to tables.");
            }
        } catch (SQLiteException e) {
            Logger.e(this, "SQLiteException: " + e.getMessage());
        }

    }

    /**
     * Adds altitude_meters to city and user_city, guarded by a check on city alone. On failure the
     * exception is logged and onUpgrade goes on.
     */
    private void UpgradeTableStructureToV3(SQLiteDatabase db) {
        try {
            if (isColumnMissingFromTable(db,
                    PrayerLocationsData.City.TABLE_NAME,
                    PrayerLocationsData.City.ALTITUDE_METERS.m_sName)) {
                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.City.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.City.ALTITUDE_METERS.m_sName
                        + " VARCHAR(50)");

                db.execSQL("ALTER TABLE "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " ADD COLUMN "
                        + PrayerLocationsData.UserCity.ALTITUDE_METERS.m_sName
                        + " VARCHAR(50)");

                Logger.v(this, "Added search column to tables.");
            }
        } catch (SQLiteException e) {
            Logger.e(this, "SQLiteException: " + e.getMessage());
        }
    }

    /**
     * Each table is given its own id column name. The name and search columns have the same names
     * in all four tables, so one fillSrchColumn serves them all. An SQLiteException in one table
     * skips the tables after it.
     */
    private void fixArabicNamesForSearching(SQLiteDatabase db) {
        try {
            fillSrchColumn(db, PrayerLocationsData.City.TABLE_NAME,
                    PrayerLocationsData.City._ID.m_sName);

            fillSrchColumn(db, PrayerLocationsData.Country.TABLE_NAME,
                    PrayerLocationsData.Country._ID.m_sName);

            fillSrchColumn(db, PrayerLocationsData.UserCity.TABLE_NAME,
                    PrayerLocationsData.UserCity._ID.m_sName);

            fillSrchColumn(db, PrayerLocationsData.UserCountry.TABLE_NAME,
                    PrayerLocationsData.UserCountry._ID.m_sName);
        } catch (SQLiteException e) {
            Logger.e("LocationsDataProvider: fixArabicNamesForSearching(), SQLiteException: "
                    + e.getMessage());
        }
    }

    /**
     * Reads the column list with SELECT * ... LIMIT 0, which returns no rows but still reports the
     * table's columns. sCol is then looked up with getColumnIndex, where -1 means the column is
     * absent, and the result is inverted so that true means missing.
     */
    private boolean isColumnMissingFromTable(SQLiteDatabase db,
                    String sTableName, String sCol) {
        Cursor cursor = null;

        boolean bCols = false;

        try {
            String sSql = "SELECT * FROM " + sTableName + " LIMIT 0";

            cursor = db.rawQuery(sSql, null);

            bCols = (cursor != null && cursor.getColumnIndex(sCol) != -1);

            if (bCols) {
                Logger.d("LocationsDataProvider: columnExistsInTable(), Col: "
                                + sCol + " was found in table: " + sTableName);
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            return !bCols;
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            Logger.e("LocationsDataProvider: columnExistsInTable(), SQLiteException: "
                    + e.getMessage());

            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Selects the id, name_ar and name_ar_srch of every row in the table. It then writes the
     * normalized name_ar back into name_ar_srch one row at a time, keyed by id. A name with no
     * variant alef is copied unchanged. The City column constants are used for all four tables
     * because the column names are identical.
     */
    private void fillSrchColumn(SQLiteDatabase db, String sTableName,
                    String sIDCol) {
        String sQuery = "SELECT " + sIDCol + " , "
                        + PrayerLocationsData.City.NAME_AR.m_sName + " , "
                        + PrayerLocationsData.City.NAME_AR_SRCH.m_sName
                        + " FROM " + sTableName;

        Cursor cursor = db.rawQuery(sQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // One ContentValues is reused. Each pass, put replaces its single name_ar_srch entry,
            // so no value from a previous row leaks into the next update.
            ContentValues values = new ContentValues();

            do {
                // Columns are read by select-list position: 0 is the id and 1 is name_ar.
                int nID = cursor.getInt(0);
                String sNameAr = cursor.getString(1);

                StringBuilder srch = cleanNameForSearch(sNameAr);
                if (srch != null) {
                    sNameAr = srch.toString();
                }

                values.put(PrayerLocationsData.City.NAME_AR_SRCH.m_sName,
                                sNameAr);
                int nResult = db.update(sTableName, values, sIDCol + "=?",
                                new String[] { String.valueOf(nID) });
                // Any count other than exactly one updated row is logged, for instance 0 if the
                // row vanished or more than 1 if the id repeats. The loop still continues.
                if (nResult != 1) {
                    Logger.w("LocationsDataProvider: (), update record returned="
                                    + nResult);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns null when the name has no variant alef, so callers keep the original string.
     * Otherwise it returns a copy with each variant replaced by cAlef at the same index. Positions
     * found in sNameAr stay valid in srch because every swap is one char for one char. For
     * example, a five-letter name with variants at indexes 0 and 3 comes back five letters long,
     * with plain alefs at 0 and 3.
     */
    private StringBuilder cleanNameForSearch(String sNameAr) {
        if (sNameAr.matches(sAlefsPattern)) {
            StringBuilder srch = new StringBuilder(sNameAr);

            // Each variant is scanned separately over the original string. Replacements happen
            // only in srch, so an earlier pass cannot hide or add matches for a later one.
            for (char alef : sAlefs.toCharArray()) {
                int i = 0;

                while (true) {
                    // The search resumes one past the last hit, so every occurrence is found. The
                    // loop ends when indexOf returns -1.
                    i = sNameAr.indexOf(alef, i);

                    if (i == -1) {
                        break;
                    }
                    srch.setCharAt(i, cAlef);
                    i++;
                }
            }
            return srch;
        }
        return null;
    }

    /**
     * Copies the data files from raw folder once to this application
     * individually.
     * 
     * @param context
     *            Application context.
     * @param bForce
     *            copy even if a valid database file exists.
     */
    private void copyDataIfRequired(Context context, boolean bForce) {

        InputStream in = null;
        OutputStream out = null;

        try {
            File file = context.getDatabasePath(DATABASE_NAME);
            // A copy is due when the file is missing or shorter than 10000 bytes. For example, a
            // zero-length file at the path is replaced just as a missing one would be.
            boolean bCopy = (!file.exists() || file.length() < 10000);

            Logger.d("LocationsDataProvider: copyDataIfRequired(), should copy="
                            + bCopy + ",force=" + bForce);

            if (bCopy || bForce) {
                // The old file is deleted first and then the parent directory is created, since
                // the database directory may not exist yet on a fresh install.
                file.delete();
                Objects.requireNonNull(file.getParentFile()).mkdirs();
                out = new FileOutputStream(file);

                // Copies in 1024-byte chunks until read reports the end of the resource.
                byte[] buf = new byte[1024];
                int len;

                in = context.getResources().openRawResource(
                                R.raw.prayersdata);
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Logger.v("LocationsDataProvider: copyDataIfRequired(), End copy database File");
            }

        } catch (Resources.NotFoundException e) {
            // Failures are logged and swallowed, so the caller goes on to open whatever file is at
            // the path.
            Logger.e("LocationsDataProvider: copyDataIfRequired(), NotFoundException");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Logger.e("LocationsDataProvider: copyDataIfRequired(), FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.e("LocationsDataProvider: copyDataIfRequired(), IOException");
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared database instance if it is open.
     */
    private void freeDBase() {
        // Called at the end of init, so the handle opened to run the upgrades is closed and ms_Db
        // is reset to null. ms_Bwritable is left as it is, but initReadableDBase and
        // initWritableDBase both reopen when ms_Db is null.
        Logger.v("LocationsDataProvider: freeDBase(), close the read/write dbase, count=");

        synchronized (lock) {
            if (ms_Db != null) {
                ms_Db.close();
                ms_Db = null;
            }
        }
    }

    /**
     * load database instances but only if needed.
     */
    private void initReadableDBase() {
        // An open handle of either kind is reused, since a writable handle also serves reads. Only
        // a fresh open marks the handle read-only.
        synchronized (lock) {

            if (ms_Db == null) {
                ms_Db = getReadableDatabase();
                ms_bWritable = false;

            }

        }
    }

    private void initWritableDBase() {
        synchronized (lock) {

            try {
                // close a read-only database to reopen it writable.
                if (ms_Db == null || !ms_bWritable) {
                    if (ms_Db != null) {
                        ms_Db.close();
                    }

                    // getWritableDatabase may run the version callbacks. If it throws, the
                    // exception is logged and ms_bWritable keeps its earlier value.
                    ms_Db = this.getWritableDatabase();
                    ms_bWritable = true;

                }
            } catch (Exception e) {
                Logger.e("LocationsDataProvider: initWritableDBase(), "
                                + e.getMessage());

            }
        }
    }

    /**
     * The private helper, for inserting raw country record.
     * 
     * @param bIsCustom
     *            insert into the user country table with a generated id.
     * @param nCountryId
     *            the Country id.
     * @param sName_En
     *            the English name.
     * @param sName_Ar
     *            the Arabic name.
     * @param nCalcId
     *            Calculation id.
     * @return the id of new inserted record.
     */
    private int rawAddCountry(boolean bIsCustom, int nCountryId,
                    String sName_En, String sName_Ar, int nCalcId) {

        // Custom countries go to user_country with an id from generateUserId, which replaces
        // nCountryId. Otherwise the given id is inserted into country.
        String sTable = PrayerLocationsData.Country.TABLE_NAME;

        if (bIsCustom) {
            sTable = PrayerLocationsData.UserCountry.TABLE_NAME;
            nCountryId = generateUserId(sTable);
        }

        ContentValues values = new ContentValues();
        values.put(PrayerLocationsData.Country._ID.m_sName, nCountryId);
        values.put(PrayerLocationsData.Country.NAME_EN.m_sName, sName_En);
        values.put(PrayerLocationsData.Country.NAME_AR.m_sName, sName_Ar);
        values.put(PrayerLocationsData.Country.CALC_ID.m_sName, nCalcId);

        initWritableDBase();
        long nId = ms_Db.insert(sTable, null, values);

        // insert returns the new rowid, or -1 on failure, which is narrowed to int here.
        return (int) nId;
    }

    /**
     * Return the city's latest update version from local database.
     * 
     * @param countryId
     * @return the latest version, or 0 if none.
     */
    public int getCitiesLatestVersion(int countryId) {
        // max() is an aggregate, so the query returns exactly one row even when the country has no
        // version record.
        initReadableDBase();

        // Define the columns to be returned as a result set
        final String sQuery = "SELECT "
                        + "max("
                        + PrayerLocationsData.CityCountryUpdateVersion.VERSION_ID.m_sName
                        + ") FROM "
                        + PrayerLocationsData.CityCountryUpdateVersion.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.CityCountryUpdateVersion.COUNTRY_ID.m_sName
                        + " = ?";

        Cursor cursor = null;
        int nVersion = 0;
        try {
            cursor = ms_Db.rawQuery(sQuery,
                            new String[] { String.valueOf(countryId) });
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                nVersion = cursor.getInt(0);
            }
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getCitiesLatestVersion(), IllegalStateException: "
                    + e.getMessage());
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return nVersion;
    }

    /**
     * Add/update a city local database version.
     * 
     * @param countryId
     * @param version
     */
    public void updateCitiesVersion(int countryId, int version) {
        // The write is a two-step upsert: an existence check, then either an update matched on
        // country_id or an insert that also carries country_id.
        initWritableDBase();

        ContentValues values = new ContentValues();
        values.put(
                        PrayerLocationsData.CityCountryUpdateVersion.VERSION_ID.m_sName,
                        version);

        boolean bExist = isCountryVersionRecordExist(countryId);

        if (bExist) {
            updateCityVersionRecord(countryId, values);
        } else {
            // country_id is added only for the insert path, because the update selects its row by
            // country_id in the WHERE clause.
            values.put(
                            PrayerLocationsData.CityCountryUpdateVersion.COUNTRY_ID.m_sName,
                            countryId);
            insertCityVersionRecord(values);
        }
    }

    /**
     * Check if a record for this country's cities exist.
     * 
     * @param countryId
     * @return true if city version for country's id exist.
     */
    private boolean isCountryVersionRecordExist(int countryId) {
        final String sQuery = "SELECT * FROM "
                        + PrayerLocationsData.CityCountryUpdateVersion.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.CityCountryUpdateVersion.COUNTRY_ID.m_sName
                        + " = ?";

        initWritableDBase();

        Cursor cursor = null;

        try {
            cursor = ms_Db.rawQuery(sQuery, new String[] { String
                            .valueOf(countryId) });
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: isCountryVersionRecordExist(), IllegalStateException: "
                    + e.getMessage());
        }
        // cursor stays null when the query threw, which reads as no record.
        boolean bExist = (cursor != null && cursor.moveToFirst());

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return bExist;
    }

    /**
     * Perform update to the database record for this country.
     * 
     * @param countryId
     * @param values
     */
    private void updateCityVersionRecord(int countryId, ContentValues values) {
        initWritableDBase();

        int nResult = ms_Db
                        .update(PrayerLocationsData.CityCountryUpdateVersion.TABLE_NAME,
                                        values,
                                        PrayerLocationsData.CityCountryUpdateVersion.COUNTRY_ID.m_sName
                                                        + "=?",
                                        new String[] { String
                                                        .valueOf(countryId) });
        // Zero or several updated rows are logged, and the caller is not told.
        if (nResult != 1) {
            Logger.w("LocationsDataProvider: updateCityVersionRecord(), update record returned="
                            + nResult);
        }
    }

    /**
     * Add a new database record for this country in cities version.
     * 
     * @param values
     */
    private void insertCityVersionRecord(ContentValues values) {
        initWritableDBase();

        int result = (int) ms_Db.insert(
                        PrayerLocationsData.CityCountryUpdateVersion.TABLE_NAME,
                        null, values);

        // insert returns -1 on failure, which is logged; callers get no result.
        if (result < 0) {
            Logger.w("LocationsDataProvider: insertCityVersionRecord(), insert record returned="
                            + result);
        }
    }

    /**
     * Add or update city data received from server.
     * 
     * @param cityId
     * @param countryId
     * @param name_en
     * @param name_ar
     * @param longitude
     * @param latitude
     * @param altitude
     * @param timeZone
     */
    public void addCityFromServer(int cityId, int countryId, String name_en,
                    String name_ar, double longitude, double latitude,
                    int altitude, int timeZone) {

        // Server data is upserted into the shipped city table, matched on the server's city id.
        // The id is put into the values only on the insert path.
        ContentValues values = new ContentValues();

        values.put(PrayerLocationsData.City.COUNTRY_ID.m_sName, countryId);
        values.put(PrayerLocationsData.City.NAME_EN.m_sName, name_en);
        // name_ar is stored as received before the variable is reassigned below. So name_ar keeps
        // the original spelling and name_ar_srch gets the normalized one.
        values.put(PrayerLocationsData.City.NAME_AR.m_sName, name_ar);

        // name_ar_srch is always written: the name with each variant alef made plain, or the name
        // as it is when it has none.
        StringBuilder srch = cleanNameForSearch(name_ar);
        if (srch != null) {
            name_ar = srch.toString();
        }
        values.put(PrayerLocationsData.City.NAME_AR_SRCH.m_sName, name_ar);

        // Coordinates go in as doubles; altitude and time zone go in as ints.
        values.put(PrayerLocationsData.City.LONGITUDE.m_sName, longitude);
        values.put(PrayerLocationsData.City.LATITUDE.m_sName, latitude);
        values.put(PrayerLocationsData.City.ALTITUDE_METERS.m_sName, altitude);
        values.put(PrayerLocationsData.City.TIME_ZONE.m_sName, timeZone);

        // Existence is checked against the city table alone, so a user_city row with the same id
        // has no effect here.
        boolean bExist = isCityRecordExist(cityId);

        if (bExist) {
            updateCityRecord(cityId, values);
        } else {
            values.put(PrayerLocationsData.City._ID.m_sName, cityId);
            insertCityRecord(values);
        }
    }

    /**
     * Check if a record for this city exist.
     * 
     * @param cityId
     * @return true if the city exists.
     */
    private boolean isCityRecordExist(int cityId) {
        final String sQuery = "SELECT * FROM "
                        + PrayerLocationsData.City.TABLE_NAME + " WHERE "
                        + PrayerLocationsData.City._ID.m_sName + " = ?";

        Cursor cursor = null;
        boolean bExist = false;

        try {
            initWritableDBase();
            cursor = ms_Db.rawQuery(sQuery,
                            new String[] { String.valueOf(cityId) });

            // moveToFirst returns false for an empty result, so any matching row makes this true.
            bExist = (cursor != null && cursor.moveToFirst());

        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: isCityRecordExist(), IllegalStateException: "
                    + e.getMessage());
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return bExist;
    }

    /**
     * Perform update to the database record for this city.
     * 
     * @param cityId
     * @param values
     */
    private void updateCityRecord(int cityId, ContentValues values) {
        initWritableDBase();

        int nResult = 0;
        try {
            nResult = ms_Db.update(PrayerLocationsData.City.TABLE_NAME,
                            values, PrayerLocationsData.City._ID.m_sName
                                            + "=?",
                            new String[] { String.valueOf(cityId) });

        } catch (SQLiteException e) {
            Logger.e("LocationsDataProvider: updateCityRecord(), SQLiteException: "
                    + e.getMessage());
        }
        // An update that threw leaves nResult at 0, so it is logged here as well.
        if (nResult != 1) {
            Logger.w("LocationsDataProvider: updateCityRecord(), update record returned="
                            + nResult);
        }
    }

    /**
     * Add a new database record for this city.
     * 
     * @param values
     */
    private void insertCityRecord(ContentValues values) {
        initWritableDBase();

        int result = 0;

        try {
            result = (int) ms_Db.insert(PrayerLocationsData.City.TABLE_NAME,
                            null, values);
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: insertCityRecord(), IllegalStateException: "
                    + e.getMessage());
        }

        // result stays 0 when insert threw IllegalStateException, and insert returns -1 on
        // failure. Both are below 1 and are logged.
        if (result < 1) {
            Logger.w("LocationsDataProvider: insertCityRecord(), insert record returned="
                            + result);
        }
    }

    /**
     * Add or update country data received from server.
     * 
     * @param nCountryId
     *            the Country id.
     * @param sName_En
     *            the English name.
     * @param sName_Ar
     *            the Arabic name.
     * @param nCalcId
     *            Calculation id.
     * @param sCountryISOCode
     *            Country's codenames.
     */
    public void addCountryFromServer(int nCountryId, String sName_En,
                    String sName_Ar, int nCalcId, String sCountryISOCode) {

        // Country data from the server is upserted into the shipped country table, matched on
        // nCountryId, with the ISO code included.
        ContentValues values = new ContentValues();

        values.put(PrayerLocationsData.Country._ID.m_sName, nCountryId);
        values.put(PrayerLocationsData.Country.NAME_EN.m_sName, sName_En);
        // As with cities, name_ar is stored before sName_Ar is normalized, so only name_ar_srch
        // carries the plain-alef spelling.
        values.put(PrayerLocationsData.Country.NAME_AR.m_sName, sName_Ar);

        StringBuilder srch = cleanNameForSearch(sName_Ar);
        if (srch != null) {
            sName_Ar = srch.toString();
        }
        values.put(PrayerLocationsData.Country.NAME_AR_SRCH.m_sName,
                        sName_Ar);

        values.put(PrayerLocationsData.Country.CALC_ID.m_sName, nCalcId);
        values.put(PrayerLocationsData.Country.COUNTRY_ISO_CODE.m_sName,
                        sCountryISOCode);

        // Only the country table is checked; user_country rows are not considered.
        boolean bExist = isCountryRecordExist(nCountryId);

        if (bExist) {
            updateCountryRecord(nCountryId, values);
        } else {
            values.put(PrayerLocationsData.Country._ID.m_sName, nCountryId);
            insertCountryRecord(values);
        }
    }

    /**
     * Check if a record for this country exist.
     * 
     * @param nCountryId
     * @return true if country exist.
     */
    private boolean isCountryRecordExist(int nCountryId) {
        final String sQuery = "SELECT * FROM "
                        + PrayerLocationsData.Country.TABLE_NAME + " WHERE "
                        + PrayerLocationsData.Country._ID.m_sName + " = ?";

        initWritableDBase();

        Cursor cursor = null;
        try {
            cursor = ms_Db.rawQuery(sQuery,
                            new String[] { String.valueOf(nCountryId) });
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: isCountryRecordExist(), IllegalStateException: "
                    + e.getMessage());
        }

        boolean bExist = (cursor != null && cursor.moveToFirst());

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return bExist;
    }

    /**
     * Perform update to the database record for this country.
     * 
     * @param nCountryId
     * @param values
     */
    private void updateCountryRecord(int nCountryId, ContentValues values) {
        initWritableDBase();

        int nResult = ms_Db
                        .update(PrayerLocationsData.Country.TABLE_NAME,
                                        values,
                                        PrayerLocationsData.Country._ID.m_sName
                                                        + "=?",
                                        new String[] { String
                                                        .valueOf(nCountryId) });
        if (nResult != 1) {
            Logger.w("LocationsDataProvider: (updateCountryRecord), update record returned="
                            + nResult);
        }
    }

    /**
     * Add a new database record for this country.
     * 
     * @param values
     */
    private void insertCountryRecord(ContentValues values) {
        initWritableDBase();

        int result = (int) ms_Db.insert(PrayerLocationsData.Country.TABLE_NAME,
                        null, values);

        if (result < 1) {
            Logger.w("LocationsDataProvider: insertCountryRecord(), insert record returned="
                            + result);
        }
    }

    /**
     * Add a city to the city table, or to the user_city table with a
     * generated id when custom.
     * 
     * @param bIsCustom
     *            insert into the user_city table.
     * @param nCityId
     *            the city id, ignored when custom.
     * @param nCountryId
     *            the Country id.
     * @param name_en
     *            the English name.
     * @param name_ar
     *            the Arabic name.
     * @param longitude
     *            the longitude value.
     * @param latitude
     *            the latitude value.
     * @param altitude
     *            the altitude in meters.
     * @param timezone
     *            the timezone value.
     * @return true if the record was inserted.
     */
    public boolean addCustomCity(boolean bIsCustom, int nCityId, int nCountryId,
                    String name_en, String name_ar, double longitude,
                    double latitude, int altitude, int timezone) {

        // Non-custom cities keep the caller's id in the city table. Custom ones go to user_city
        // with a generated id that replaces nCityId.
        String sTable = PrayerLocationsData.City.TABLE_NAME;

        if (bIsCustom) {
            sTable = PrayerLocationsData.UserCity.TABLE_NAME;
            nCityId = generateUserId(sTable);
        }
        ContentValues values = new ContentValues();

        values.put(PrayerLocationsData.City._ID.m_sName, nCityId);
        values.put(PrayerLocationsData.City.COUNTRY_ID.m_sName, nCountryId);
        values.put(PrayerLocationsData.City.NAME_EN.m_sName, name_en);
        values.put(PrayerLocationsData.City.NAME_AR.m_sName, name_ar);

        StringBuilder srch = cleanNameForSearch(name_ar);
        if (srch != null) {
            name_ar = srch.toString();
        }
        // The search column gets the normalized Arabic name, or the name unchanged when it has no
        // variant alef.
        values.put(PrayerLocationsData.City.NAME_AR_SRCH.m_sName, name_ar);

        values.put(PrayerLocationsData.City.LONGITUDE.m_sName, longitude);
        values.put(PrayerLocationsData.City.LATITUDE.m_sName, latitude);
        values.put(PrayerLocationsData.City.ALTITUDE_METERS.m_sName, altitude);
        values.put(PrayerLocationsData.City.TIME_ZONE.m_sName, timezone);

        initWritableDBase();

        int result = (int) ms_Db.insert(sTable, null, values);

        // insert gives -1 on failure, so any non-negative rowid counts as success.
        return result > -1;
    }

    /**
     * Generate a new id for the table, one above the current max id.
     * 
     * @param sTable
     * @return unique id to be used.
     */
    private int generateUserId(String sTable) {
        // One above the user table's max id and the scaled max id of its shipped table, so a first
        // user row does not take a shipped id. A deleted top id can be issued again.
        int nMax = Math.max(getMaxId(sTable), getMaxId(PrayerLocationsData.UserCity.TABLE_NAME.equals(sTable)
                        ? PrayerLocationsData.City.TABLE_NAME : PrayerLocationsData.Country.TABLE_NAME));
        // Worked sequence: with a shipped city max of 4500, getMaxId(city) reports 450000. If
        // getMaxId(user_city) reports 0, the first user city gets 450001. The next one gets
        // 450002, because the user max then exceeds the scaled value. For user_country, the
        // shipped table compared is country.
        return nMax + 1;
    }

    /**
     * Return the max id available in city/country user tables.
     * 
     * @param sTable
     * 
     * @return nMax the max id available.
     */
    private int getMaxId(String sTable) {
        // Each of the four known table names picks its own MAX(_id) query. User tables are flagged
        // so that their value is returned unscaled.
        initReadableDBase();

        Cursor cursor = null;

        String sQuery = null;
        boolean bUserTable = false;
        int nID = 0;

        if (PrayerLocationsData.City.TABLE_NAME.equals(sTable)) {
            sQuery = "SELECT MAX(" + PrayerLocationsData.City._ID.m_sName
                            + ") FROM "
                            + PrayerLocationsData.City.TABLE_NAME;

        } else if (PrayerLocationsData.Country.TABLE_NAME.equals(sTable)) {
            sQuery = "SELECT MAX(" + PrayerLocationsData.Country._ID.m_sName
                            + ") FROM "
                            + PrayerLocationsData.Country.TABLE_NAME;

        } else if (PrayerLocationsData.UserCity.TABLE_NAME.equals(sTable)) {
            sQuery = "SELECT MAX(" + PrayerLocationsData.UserCity._ID.m_sName
                            + ") FROM "
                            + PrayerLocationsData.UserCity.TABLE_NAME;
            bUserTable = true;

        } else if (PrayerLocationsData.UserCountry.TABLE_NAME.equals(sTable)) {
            sQuery = "SELECT MAX(" + PrayerLocationsData.UserCountry._ID.m_sName
                            + ") FROM "
                            + PrayerLocationsData.UserCountry.TABLE_NAME;
            bUserTable = true;

        }

        try {
            cursor = ms_Db.rawQuery(sQuery, null);
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getMaxId(), IllegalStateException: "
                    + e.getMessage());
        }

        // MAX yields a single row, so this branch is taken whenever the query ran.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            nID = cursor.getInt(0);
            // scale the max of city/country tables to leave ranges for users.
            if (!bUserTable) {
                // The city and country maxima are scaled by 100 so those calls report a value well
                // above the highest shipped id. For example, a city max of 4500 gives 450000. User
                // tables return their raw max.
                nID *= 100;
            }
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return nID;
    }

    /**
     * Divides the scaled shipped-city max by 100 to recover the highest shipped city id, and
     * treats any larger id as a user city. With a shipped max of 4500, id 450001 gives true and id
     * 120 gives false.
     */
    public boolean isUserLocation(int nCityId) {
        int nMax = getMaxId(PrayerLocationsData.City.TABLE_NAME);

        return (nCityId > nMax / 100);
    }

    /**
     * Update information for a specific custom city.
     * 
     * @param dbId
     *            the unique custom city id.
     * @param countryId
     *            the Country id.
     * @param name
     *            the location name (same name for EN/Ar)
     * @param longitude
     *            the longitude value.
     * @param latitude
     *            the latitude value.
     * @param nAltitude
     *            the altitude in meters.
     * @param timezone
     *            the timezone value.
     */
    public boolean updateCustomCity(int dbId, int countryId, String name,
                    double longitude, double latitude, int nAltitude,
                    int timezone) {

        // Only user_city is updated, matched on dbId. A null name leaves the three name columns
        // untouched. Otherwise the same text goes to name_en and name_ar, and its normalized form
        // to name_ar_srch.
        initWritableDBase();

        ContentValues values = new ContentValues();
        values.put(PrayerLocationsData.UserCity.COUNTRY_ID.m_sName, countryId);

        if (name != null) {
            values.put(PrayerLocationsData.UserCity.NAME_EN.m_sName, name);
            values.put(PrayerLocationsData.UserCity.NAME_AR.m_sName, name);

            StringBuilder srch = cleanNameForSearch(name);
            if (srch != null) {
                name = srch.toString();
            }
            values.put(PrayerLocationsData.UserCity.NAME_AR_SRCH.m_sName,
                            name);

        }

        values.put(PrayerLocationsData.UserCity.LONGITUDE.m_sName, longitude);
        values.put(PrayerLocationsData.UserCity.LATITUDE.m_sName, latitude);
        values.put(PrayerLocationsData.UserCity.ALTITUDE_METERS.m_sName,
                        nAltitude);
        values.put(PrayerLocationsData.UserCity.TIME_ZONE.m_sName, timezone);

        int nResult = 0;

        try {
            nResult = ms_Db.update(PrayerLocationsData.UserCity.TABLE_NAME,
                            values, PrayerLocationsData.UserCity._ID.m_sName
                                            + " = ?",
                            new String[] { String.valueOf(dbId) });
        } catch (SQLiteException e) {
            Logger.e("LocationsDataProvider: updateCustomCity(), SQLiteException: "
                    + e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: updateCustomCity(), IllegalStateException: "
                    + e.getMessage());
        }

        // Both caught exceptions leave nResult at 0, so failed updates and updates that matched no
        // row are logged alike.
        if (nResult != 1) {
            Logger.w("LocationsDataProvider: updateCustomCity(), update record returned="
                            + nResult);
        }

        return nResult > -1;
    }

    /**
     * Delete a specific custom city from the user_city table for unique id.
     * 
     * @param bIsCustom
     *            unused, the user_city table is always used.
     * @param id
     *            the custom city id.
     */
    public boolean deleteCity(boolean bIsCustom, int id) {
        initWritableDBase();
        // The int id is written straight into the WHERE clause. The result is true when at least
        // one user_city row was removed.
        return (0 < ms_Db.delete(PrayerLocationsData.UserCity.TABLE_NAME,
                        PrayerLocationsData.UserCity._ID.m_sName + "=" + id,
                        null));
    }

    /**
     * A simple search used to avoid adding city again.
     * 
     * @param name
     *            the City Name.
     * @param countryId
     *            the country Id
     * @return true if city with the same name is already registered for this
     *         country.
     */
    public boolean isCityExists(String name, int countryId) {
        // The name is lowercased and each single quote is doubled so it can sit inside a SQL
        // string literal; for example, Bay's End becomes 'bay''s end'. The query compares it with
        // LOWER of both stored names in user_city, limited to the given country.
        name = "'" + name.toLowerCase().replace("'", "''") + "'";
        final String sQuery = "SELECT "
                        + PrayerLocationsData.City._ID.m_sName
                        + " FROM "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " WHERE (LOWER("
                        + PrayerLocationsData.City.NAME_EN.m_sName
                        + ") = "
                        + name
                        + " OR LOWER("
                        + PrayerLocationsData.City.NAME_AR.m_sName
                        + ") = "
                        + name
                        + ") AND "
                        + PrayerLocationsData.City.COUNTRY_ID.m_sName
                        + " = "
                        + countryId;

        initReadableDBase();

        Cursor cursor = null;
        try {
            cursor = ms_Db.rawQuery(sQuery, null);
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: isCityExists(), IllegalStateException: "
                    + e.getMessage());
        }
        // exists becomes true only when the query returned at least one row. A failed query leaves
        // it false.
        boolean exists = false;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            exists = (cursor.getCount() > 0);
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return exists;
    }

    /**
     * 
     * @param id
     *            country id, looked up in both the country and user_country
     *            tables.
     * @param bArabic
     *            flag for Arabic, set to false to return English name.
     * @return the Country object.
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    private Country getCountry(int id, boolean bArabic)
                    throws IllegalStateException, IllegalArgumentException {
        // Looks the id up in both country and user_country with one UNION and reads the row with
        // Country's ordinals, since both tables share the layout. UNION drops identical rows, so
        // more than one row means the id sits in both tables with different data; that case
        // throws, and so does finding no row.
        initReadableDBase();

        // Negative ids are rejected before any query is built.
        if (id < 0) {
            Logger.e("LocationsDataProvider: getCountry(), Bad country id=" + id);
            throw new IllegalArgumentException("Invalid country id='" + id
                            + "'");
        }

        // check if we have this country/user id
        String sQuery = "SELECT * FROM "
                        + PrayerLocationsData.Country.TABLE_NAME + " WHERE "
                        + PrayerLocationsData.Country._ID.m_sFullname
                        + " = ? UNION SELECT * FROM "
                        + PrayerLocationsData.UserCountry.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.UserCountry._ID.m_sFullname
                        + " = ?";

        Cursor cursor = null;

        try {
            cursor = ms_Db.rawQuery(sQuery, new String[] {
                            String.valueOf(id), String.valueOf(id) });
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getCountry(), IllegalStateException: "
                    + e.getMessage());
        }

        if ((cursor != null) && (cursor.getCount() > 0)
                        && cursor.moveToFirst()) {

            // The cursor is closed before throwing, so this error path does not leave it open.
            if (cursor.getCount() > 1) {
                Logger.e("LocationsDataProvider: getCountry(), Duplicate country/user_country id ='"
                                + id + "'");
                cursor.close();
                cursor = null;

                throw new IllegalStateException(
                                "Duplicate country/user_country id ='" + id
                                                + "'");
            }

            // get the English name
            String sName_En = cursor
                            .getString(PrayerLocationsData.Country.NAME_EN.m_nOrdinal);

            // check for arabic names
            String name = sName_En;

            // bArabic picks name_ar over name_en for the returned name; the search column is never
            // returned.
            if (bArabic) {
                name = cursor
                                .getString(PrayerLocationsData.Country.NAME_AR.m_nOrdinal);
            }
            // get calulation id
            int calcId = cursor
                            .getInt(PrayerLocationsData.Country.CALC_ID.m_nOrdinal);

            Country country = new Country(id, name, calcId);

            // release the cursor.
            cursor.close();
            cursor = null;

            return country;
        }

        // release the cursor.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        Logger.e("LocationsDataProvider: getCountry(), No country found for country id="
                        + id);
        throw new IllegalStateException("No country found with id='" + id + "'");
    }

    /**
     * Returns the country assigned to this ISO Code.
     * 
     * @param code
     *            ISO country code such AU for Australia
     * @param bArabic
     *            flag set to false will return English name.
     * @return the country, or null if not found.
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public Country getCountryForIsoCode(String code, boolean bArabic)
                    throws IllegalStateException, IllegalArgumentException {
        // Matches the ISO code exactly against the country table. Codes shorter than two
        // characters, such as "A", throw. More than one match throws, and no match returns null.
        // The returned Country carries calc id 0 because calc_id is not selected.
        initReadableDBase();
        int id = -1;
        String name = null;

        // check for an invalid ISO code.
        if (code.length() < 2) {
            Logger.e("LocationsDataProvider: getCountryForIsoCode(), Invalid country iso code ="
                            + code);
            throw new IllegalArgumentException("Invalid id='" + code + "'");
        }

        // only the country table is searched.
        final String sEnName = PrayerLocationsData.Country.NAME_EN.m_sName;
        // Selects _id and one name column, which are read back by positions 0 and 1.
        final String sName = bArabic ? PrayerLocationsData.Country.NAME_AR.m_sName
                        : sEnName;

        final String sQuery = "SELECT "
                        + PrayerLocationsData.Country._ID.m_sName
                        + ","
                        + sName
                        + " FROM "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.Country.COUNTRY_ISO_CODE.m_sName
                        + " = ?";

        Cursor cursor = null;

        try {
            cursor = ms_Db.rawQuery(sQuery, new String[] { code });
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getCountryForIsoCode(), IllegalStateException: "
                    + e.getMessage());
        }
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            if (cursor.getCount() > 1) {
                Logger.e("LocationsDataProvider: getCountryForIsoCode(), Duplicate country ISO code ='"
                                + code + "'");
                cursor.close();
                cursor = null;
                throw new IllegalStateException(
                                "Duplicate country ISO code ='" + code + "'");
            }
            id = cursor.getInt(0);
            name = cursor.getString(1);

            cursor.close();
            cursor = null;

            return new Country(id, name, 0);
        }

        Logger.i("LocationsDataProvider: getCountryForIsoCode(), No country found with ISO code='"
                        + code + "'");

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return null;

    }

    /**
     * Returns the cursor for searching for country, this is used with a user
     * input text field to search for a Country say "United State", or any word
     * portion such as "united".
     * 
     * @param countryName
     *            the entered word
     * @param bArabic
     *            boolean value which is set to false for english
     * @return cursor for the search result on location name.
     * @throws IllegalStateException
     */
    public Cursor searchForCountries(String countryName, boolean bArabic)
                    throws IllegalStateException {
        // Wraps the input in % for a substring LIKE over both the shipped and user country tables.
        // SQLite's LIKE ignores ASCII case by default, so "united" matches "United States". In
        // Arabic mode the match runs against name_ar_srch while name_ar is returned. The first
        // column is aliased _id, the name an Android CursorAdapter needs. ORDER BY applies to the
        // whole UNION. The cursor is returned open for the caller to close.
        initReadableDBase();

        String sSelection = PrayerLocationsData.Country.NAME_EN.m_sName;
        String sSearch = PrayerLocationsData.Country.NAME_EN.m_sName;

        if (bArabic) {
            sSelection = PrayerLocationsData.Country.NAME_AR.m_sName;
            sSearch = PrayerLocationsData.Country.NAME_AR_SRCH.m_sName;
        }

        // wrapping %arg%.
        final String sCountry = "%" + countryName + "%";

        // @formatter:off
        final String sQuery = "SELECT "
                        + PrayerLocationsData.Country._ID.m_sFullname
                        + " AS _id, "
                        + sSelection
                        + " , "
                        + PrayerLocationsData.Country.CALC_ID.m_sFullname
                        + " FROM "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " WHERE "
                        + sSearch
                        + " LIKE ?"
                        + " UNION SELECT "
                        + PrayerLocationsData.UserCountry._ID.m_sFullname
                        + " AS _id, "
                        + sSelection
                        + " ,"
                        + PrayerLocationsData.UserCountry.CALC_ID.m_sFullname
                        + " FROM "
                        + PrayerLocationsData.UserCountry.TABLE_NAME
                        + " WHERE "
                        + sSearch
                        + " LIKE ?"
                        + " ORDER BY "
                        + sSelection
                        + " ASC";
        // @formatter:on

        Cursor curReturn = null;

        curReturn = ms_Db.rawQuery(sQuery, new String[] { sCountry, sCountry });
        return curReturn;
    }

    /**
     * Returns location info for the country at the cursor's current row, with
     * an empty city.
     * 
     * @param cursor
     *            the cursor of last known country.
     * @return the location info, or null if the cursor is null.
     */
    public LocationInfo getLocationInfoForCurrentCountry(Cursor cursor) {

        // Reads the cursor's current row without moving it, in searchForCountries column order: 0
        // id, 1 name, 2 calc id. The city is a placeholder built from id 0, an empty name and
        // zeros.
        LocationInfo info = null;
        if (cursor != null) {

            int countryId = cursor.getInt(0);

            String name = cursor.getString(1);
            int nCalcId = cursor.getInt(2);

            Country pointedCountry = new Country(countryId, name, nCalcId);

            City pointedCity = new City(0, countryId, "", 0.0, 0.0, 0, 0);

            info = new LocationInfo(pointedCountry, pointedCity);
        }
        return info;
    }

    /**
     * 
     * @param id
     *            of city.
     * @return the City object.
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public City getCity(int id, boolean bArabic) throws IllegalStateException,
                    IllegalArgumentException {
        // Looks the id up in city and user_city with one UNION and reads the row with City's
        // ordinals. As in getCountry, a negative id throws before the query, and so do more than
        // one row and no row.
        initReadableDBase();

        if (id < 0) {
            Logger.e("LocationsDataProvider: getCity(), Bad city id=" + id);
            throw new IllegalArgumentException("Invalid id='" + id + "'");
        }

        final String sQuery = "SELECT * FROM "
                        + PrayerLocationsData.City.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.City._ID.m_sFullname
                        + " = ?"
                        + " UNION SELECT * FROM "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " WHERE "
                        + PrayerLocationsData.UserCity._ID.m_sFullname
                        + " = ?";

        Cursor cursor = null;

        try {
            cursor = ms_Db.rawQuery(sQuery, new String[] {
                            String.valueOf(id), String.valueOf(id) });
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getCity(), city_id: " + id
                            + ", IllegalStateException: " + e.getMessage());
        }

        if ((cursor != null) && (cursor.getCount() > 0)
                        && cursor.moveToFirst()) {
            if (cursor.getCount() > 1) {
                Logger.e("LocationsDataProvider: getCity(), Bad city id=" + id
                                + ", count=" + cursor.getCount());
                cursor.close();
                cursor = null;

                throw new IllegalStateException(
                                "Duplicate city/user_city id ='" + id + "'");
            }

            int nRawCountryID = cursor
                            .getInt(PrayerLocationsData.City.COUNTRY_ID.m_nOrdinal);

            // fall back to country id 999 when none is set.
            if (nRawCountryID == 0) {
                nRawCountryID = 999;
            }

            final String sName_En = cursor
                            .getString(PrayerLocationsData.City.NAME_EN.m_nOrdinal);

            // get settings for EN/AR localization.
            final String name = (bArabic) ? cursor
                            .getString(PrayerLocationsData.City.NAME_AR.m_nOrdinal)
                            : sName_En;

            // getFloat narrows the stored value to float before it becomes the City's coordinate.
            final float longitude = cursor
                            .getFloat(PrayerLocationsData.City.LONGITUDE.m_nOrdinal);
            final float latitude = cursor
                            .getFloat(PrayerLocationsData.City.LATITUDE.m_nOrdinal);

            int nAltitude = 0;

            // new addition might be void if table did not get upgraded like
            // user with auto update.
            try {
                nAltitude = cursor
                                .getInt(PrayerLocationsData.City.ALTITUDE_METERS.m_nOrdinal);
            } catch (IllegalStateException e) {
                Logger.e(this, "IllegalStateException: " + e.getMessage());
            }

            final int nTimeZone = cursor
                            .getInt(PrayerLocationsData.City.TIME_ZONE.m_nOrdinal);

            City city = new City(id, nRawCountryID, name, longitude, latitude,
                            nAltitude, nTimeZone);

            cursor.close();
            cursor = null;

            return city;
        }
        // release the cursor.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        Logger.e("LocationsDataProvider: getCity(), No city found with id='"
                        + id + "'");
        throw new IllegalStateException("No city found with id='" + id + "'");
    }

    /**
     * Builds the LocationInfo for a stored city id by calling getCity and then getCountry on that
     * city's country id. IllegalStateException, NullPointerException and SQLiteException are
     * logged and leave city or country null, which leads to the fixed default pair below.
     * IllegalArgumentException from a negative id is not caught here and reaches the caller.
     */
    public LocationInfo getLocation(int nLastCityId, boolean bArabic) {
        City city = null;
        Country country = null;

        try {
            city = getCity(nLastCityId, bArabic);
            country = getCountry(city.getCountryId(), bArabic);
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: getLocation(), IllegalStateException for cityId="
                    + nLastCityId);

        } catch (NullPointerException e) {
            Logger.e("LocationsDataProvider: getLocation(), Null pointer on calling to getCountry for cityId="
                            + nLastCityId);
        } catch (SQLiteException e) {
            Logger.e("LocationsDataProvider: getLocation(), for cityId="
                            + nLastCityId + ", SQLiteException: "
                            + e.getMessage());
        }

        // No data in the database, or city was deleted.
        if (city == null || country == null) {
            city = new City(62, 3, "Mecca", 39.8167, 21.433, 316, 300);
            country = new Country(3, "Saudi Arabia", 0);
        }

        return new LocationInfo(country, city);
    }

    /**
     * Returns the cursor for the passed text for the search in city name, this
     * is used with a user input text field to search for a city say "Syd", or
     * "new", "york".
     * 
     * @param locationName
     *            the entered location name
     * @param bArabic
     *            boolean value which is set to false for english
     * @return cursor for the search result on location name.
     */
    public Cursor searchForCities(String locationName, boolean bArabic) {
        // Searches cities in both the shipped and user tables, each joined to the shipped country
        // table. Each half returns nine columns in the order getPointedLocationFromCities reads
        // them: id, country id, city name, country name, calc id, longitude, latitude, time zone,
        // altitude. Results are ordered by city_name, ignoring ASCII case.
        initReadableDBase();

        String sCity_En = PrayerLocationsData.City.NAME_EN.m_sName;
        String sCountry_En = PrayerLocationsData.Country.NAME_EN.m_sName;

        String sCity_EnFull = PrayerLocationsData.City.NAME_EN.m_sFullname;
        String sCountry_EnFull = PrayerLocationsData.Country.NAME_EN.m_sFullname;

        String sCityUser_EnFull = PrayerLocationsData.UserCity.NAME_EN.m_sFullname;
        String sCountryUser_EnFull = PrayerLocationsData.UserCountry.NAME_EN.m_sFullname;

        // Arabic mode switches the displayed names to name_ar and the extra match columns to
        // name_ar_srch. A search can then hit either the stored spelling, through the city_name
        // and country_name aliases, or the normalized one.
        if (bArabic) {

            sCity_En = PrayerLocationsData.City.NAME_AR.m_sName;
            sCountry_En = PrayerLocationsData.Country.NAME_AR.m_sName;

            sCity_EnFull = PrayerLocationsData.City.NAME_AR_SRCH.m_sFullname;
            sCountry_EnFull = PrayerLocationsData.Country.NAME_AR_SRCH.m_sFullname;

            sCityUser_EnFull = PrayerLocationsData.UserCity.NAME_AR_SRCH.m_sFullname;
        }

        // @formatter:off
        final String sQuery = "SELECT "
                        + PrayerLocationsData.City._ID.m_sFullname
                        + " AS _id, "
                        + PrayerLocationsData.City.COUNTRY_ID.m_sFullname
                        + ", city."
                        + sCity_En
                        + " AS "
                        + PrayerLocationsData.City.ALIAS_NAME.m_sName
                        + ", country."
                        + sCountry_En
                        + " AS "
                        + PrayerLocationsData.Country.ALIAS_NAME.m_sName
                        + ", "
                        + PrayerLocationsData.Country.CALC_ID.m_sFullname
                        + ", "
                        + PrayerLocationsData.City.LONGITUDE.m_sFullname
                        + ", "
                        + PrayerLocationsData.City.LATITUDE.m_sFullname
                        + ", "
                        + PrayerLocationsData.City.TIME_ZONE.m_sFullname
                        + ", "
                        + PrayerLocationsData.City.ALTITUDE_METERS.m_sFullname
                        + " FROM "
                        + PrayerLocationsData.City.TABLE_NAME
                        + " INNER JOIN "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " ON "
                        + PrayerLocationsData.City.COUNTRY_ID.m_sFullname
                        + " = "
                        + PrayerLocationsData.Country._ID.m_sFullname
                        + " WHERE "
                        + PrayerLocationsData.City.ALIAS_NAME.m_sName
                        + " LIKE ? OR "
                        + PrayerLocationsData.Country.ALIAS_NAME.m_sName
                        + " LIKE ? OR "
                        + sCity_EnFull
                        + " LIKE ? OR "
                        + sCountry_EnFull
                        + " LIKE ?"
                        // @formatter:on

                        + " UNION "

                        // @formatter:off
                        + "SELECT "
                        + PrayerLocationsData.UserCity._ID.m_sFullname
                        + ", "
                        + PrayerLocationsData.UserCity.COUNTRY_ID.m_sFullname
                        + ", user_city."
                        + sCity_En
                        + " AS "
                        + PrayerLocationsData.UserCity.ALIAS_NAME.m_sName
                        + ", country."
                        + sCountry_En
                        + " AS "
                        + PrayerLocationsData.Country.ALIAS_NAME.m_sName
                        + ", "
                        + PrayerLocationsData.Country.CALC_ID.m_sFullname
                        + ", "
                        + PrayerLocationsData.UserCity.LONGITUDE.m_sFullname
                        + ", "
                        + PrayerLocationsData.UserCity.LATITUDE.m_sFullname
                        + ", "
                        + PrayerLocationsData.UserCity.TIME_ZONE.m_sFullname
                        + ", "
                        + PrayerLocationsData.UserCity.ALTITUDE_METERS.m_sFullname
                        + " FROM "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " INNER JOIN "
                        + PrayerLocationsData.Country.TABLE_NAME
                        + " ON "
                        + PrayerLocationsData.UserCity.COUNTRY_ID.m_sFullname
                        + " = "
                        + PrayerLocationsData.Country._ID.m_sFullname
                        + " WHERE "
                        + PrayerLocationsData.UserCity.ALIAS_NAME.m_sName
                        + " LIKE ? OR "
                        + PrayerLocationsData.Country.ALIAS_NAME.m_sName
                        + " LIKE ? OR "
                        + sCityUser_EnFull
                        + " LIKE ? OR "
                        + sCountry_EnFull
                        + " LIKE ?"
                        + " ORDER BY "
                        + PrayerLocationsData.City.ALIAS_NAME.m_sName
                        + " COLLATE NOCASE";

        // @formatter:on

        // wrapping %arg%.
        final String sLocation = "%" + locationName + "%";

        Cursor curReturn = null;

        try {
            // Each SELECT in the UNION has four LIKE placeholders, so the same %text% is bound
            // eight times, in order.
            curReturn = ms_Db.rawQuery(sQuery, new String[] { sLocation,
                            sLocation, sLocation, sLocation, sLocation,
                            sLocation, sLocation, sLocation });

            // Moving to the first row lets a caller read the top match at once, for example with
            // getPointedLocationFromCities.
            if (curReturn != null && curReturn.getCount() > 0) {
                curReturn.moveToFirst();
            }
        } catch (SQLiteException e) {
            Logger.e("LocationsDataProvider: searchForCities(), SQLiteException: "
                            + e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e("LocationsDataProvider: searchForCities(), IllegalStateException: "
                            + e.getMessage());
        }

        // Null when either exception was thrown; otherwise an open cursor that the caller must
        // close.
        return curReturn;
    }

    /**
     * Builds location info from the current row of a city search cursor.
     * 
     * @param cursor
     *            cursor returned by searchForCities.
     * @return the location info, or null if the cursor is null.
     */
    public LocationInfo getPointedLocationFromCities(Cursor cursor) {
        // Reads the current row by searchForCities' column positions. Longitude and latitude come
        // through getFloat and are widened back to double.
        LocationInfo info = null;
        if (cursor != null) {
            int id = cursor.getInt(0);

            int countryId = cursor.getInt(1);
            String city = cursor.getString(2);
            String country = cursor.getString(3);
            int nCalculationId = cursor.getInt(4);

            double dLong = cursor.getFloat(5);
            int nTimeZone = cursor.getInt(7);

            int nAltitude = cursor.getInt(8);

            double dLat = cursor.getFloat(6);

            City pointedCity = new City(id, countryId, city, dLong, dLat,
                            nAltitude, nTimeZone);

            Country pointedCountry = new Country(countryId, country,
                            nCalculationId);

            info = new LocationInfo(pointedCountry, pointedCity);
        }
        return info;
    }

    /**
     * Return cursor of the cities and user cities within 2 degrees of the
     * point defined via longitude and latitude.
     * 
     * @param dLongitude
     *            The Longitude of the point.
     * @param dLatitude
     *            The Latitude of the point.
     * @return cursor for the data.
     */
    private Cursor getRawCandidatesLocationList(double dLongitude,
                    double dLatitude) {
        // Keeps rows from city and user_city whose latitude and longitude each differ from the
        // point by strictly less than 2.0, a square measured in degrees. The numbers go into the
        // SQL text inside parentheses, so a negative value stays valid. For latitude 21.4 and
        // longitude -3.7 the tests become ABS(latitude - (21.4)) < 2.0 and ABS(longitude - (-3.7))
        // < 2.0, which keeps latitudes between 19.4 and 23.4.
        initReadableDBase();

        // @formatter:off
        final String sQuery = "SELECT * "
                        + " FROM "
                        + PrayerLocationsData.City.TABLE_NAME
                        + " WHERE ABS("
                        + PrayerLocationsData.City.LATITUDE.m_sName
                        + " - ("
                        + dLatitude
                        + ")) < 2.0 AND ABS("
                        + PrayerLocationsData.City.LONGITUDE.m_sName
                        + " - ("
                        + dLongitude
                        + ")) < 2.0"
                        + " UNION "
                        + "SELECT * "
                        + " FROM "
                        + PrayerLocationsData.UserCity.TABLE_NAME
                        + " WHERE ABS("
                        + PrayerLocationsData.UserCity.LATITUDE.m_sName
                        + " - ("
                        + dLatitude
                        + ")) < 2.0 AND ABS("
                        + PrayerLocationsData.UserCity.LONGITUDE.m_sName
                        + " - ("
                        + dLongitude
                        + ")) < 2.0";

        // @formatter:on
        Cursor res = ms_Db.rawQuery(sQuery, null);

        // The cursor is returned open; getCandidateLocation closes it.
        return res;
    }

    /**
     * Returns information of candidate location on the passed location object.
     * 
     * @param dLongitude
     *            the longitude of the point to be used to compare distances
     *            with this candidates in meters.
     * @param dLatitude
     *            the latitude of the point to be used to compare distances with
     *            this candidates.
     * @param bArabic
     * @return candidate location for the passed point.
     */
    public LocationInfo getCandidateLocation(double dLongitude,
                    double dLatitude, boolean bArabic) {

        if (Logger.isLoggable()) {
            Logger.v("LocationsDataProvider: getCandidateLocation(), Search for candidates locations for (lat,lon) = "
                            + String.format(Locale.US, "%.4f", dLatitude)
                            + ","
                            + String.format(Locale.US, "%.4f", dLongitude));
        }

        // Candidate rows come from SELECT * over city and user_city, so City ordinals apply to
        // every row.
        Cursor locationListCursor = getRawCandidatesLocationList(dLongitude,
                        dLatitude);

        // only candidates closer than this distance in meters are taken.
        final float fDistanceRange = 80000F;

        final double dInitialValue = 0.0000D;
        double dLatLongitude = dInitialValue;
        double dLatLatitude = dInitialValue;
        double dMinLongitude = dInitialValue;
        double dMinLatitude = dInitialValue;

        // minDis starts at the range limit, so only a candidate strictly nearer than 80000 meters
        // can be chosen, and each chosen one lowers the bar. With candidates at 50000 m and then
        // 30000 m, both pass in turn and the second wins. In the opposite order, 30000 m wins
        // first and 50000 m then fails, so the result is the same.
        float minDis = fDistanceRange;
        int minCityID = 0;
        int minCountryID = 0;
        int minTimeZone = 0;

        int nAltitude = 0;
        int minAltitude = 0;

        String minCity = "";

        Location locResultsPoint = new Location("");
        Location locTarget = new Location("");

        locTarget.setLongitude(dLongitude);
        locTarget.setLatitude(dLatitude);

        City city = null;
        Country country = null;

        if (locationListCursor != null && locationListCursor.getCount() > 0
                        && locationListCursor.moveToFirst()) {

            Logger.v("LocationsDataProvider: getCandidateLocation(), "
                    + locationListCursor.getCount()
                    + " candidates locations are found");

            int nLoopsCount = 0;

            do {

                // Rows whose id is 99999 are skipped entirely.
                boolean bUserLoc = (locationListCursor
                                .getInt(PrayerLocationsData.City._ID.m_nOrdinal) == 99999);
                if (!bUserLoc) {
                    dLatLongitude = locationListCursor
                                    .getFloat(PrayerLocationsData.City.LONGITUDE.m_nOrdinal);
                    dLatLatitude = locationListCursor
                                    .getFloat(PrayerLocationsData.City.LATITUDE.m_nOrdinal);
                    try {
                        nAltitude = locationListCursor
                                        .getInt(PrayerLocationsData.City.ALTITUDE_METERS.m_nOrdinal);

                    } catch (IllegalStateException e) {
                        Logger.e("LocationsDataProvider: getCandidateLocation(), IllegalStateException: "
                                + e.getMessage());
                    }
                    locResultsPoint.setLongitude(dLatLongitude);
                    locResultsPoint.setLatitude(dLatLatitude);
                    locResultsPoint.setAltitude(nAltitude);

                    // distanceTo gives the distance in meters between the target and this
                    // candidate.
                    float fDis = locTarget.distanceTo(locResultsPoint);

                    if (fDis > 0.0f && fDis < minDis) {

                        // A candidate's id, country, time zone and localized name are read only
                        // when it becomes the nearest. Its coordinates and altitude are then
                        // copied into the min fields below.
                        minCityID = locationListCursor
                                        .getInt(PrayerLocationsData.City._ID.m_nOrdinal);

                        minCountryID = locationListCursor
                                        .getInt(PrayerLocationsData.City.COUNTRY_ID.m_nOrdinal);

                        minTimeZone = locationListCursor
                                        .getInt(PrayerLocationsData.City.TIME_ZONE.m_nOrdinal);

                        minCity = (bArabic) ? locationListCursor
                                        .getString(PrayerLocationsData.City.NAME_AR.m_nOrdinal)
                                        : locationListCursor
                                                        .getString(PrayerLocationsData.City.NAME_EN.m_nOrdinal);
                        minDis = fDis;

                        // nLoopsCount counts improvements to the nearest candidate, not rows
                        // scanned, and is used only in the log line.
                        nLoopsCount++;
                        Logger.v("LocationsDataProvider: getCandidateLocation(), location ("
                                        + nLoopsCount
                                        + "): , "
                                        + "Close City (id="
                                        + minCityID
                                        + ", name="
                                        + minCity
                                        + ")"
                                        + String.format(Locale.US,
                                                        "(lat,lon) = (%.4f,%.4f)",
                                                        dLatLatitude, dLatLongitude)
                                        + String.format(
                                                        Locale.US,
                                                        ", distanceInMeters to target = %d",
                                                        (int) minDis));

                        dMinLongitude = dLatLongitude;
                        dMinLatitude = dLatLatitude;
                        minAltitude = nAltitude;
                    }
                }
            } while (locationListCursor.moveToNext());

            // Both ids must be positive. minCityID stays 0 when no candidate was within range, and
            // the method then returns null.
            if (minCityID > 0 && minCountryID > 0) {
                city = new City(minCityID, minCountryID, minCity, dMinLongitude,
                                dMinLatitude, minAltitude, minTimeZone);

                // The country comes from getCountry, which searches country and user_country and
                // picks the name by bArabic.
                country = getCountry(minCountryID, bArabic);
            }
        } else {
            Logger.v("LocationsDataProvider: getCandidateLocation(), No candidates are found");
        }
        if (locationListCursor != null) {
            locationListCursor.close();
            locationListCursor = null;
        }

        LocationInfo info = null;

        // info stays null unless both a nearest city and its country were found.
        if (city != null && country != null) {
            info = new LocationInfo(country, city);
        }

        return info;
    }
}
