/*
 * Keeps one SQLite helper over a prepackaged database of calculation methods, per-city monthly
 * shifts and per-day yearly prayer times, copied from a raw resource into the app's database
 * directory. getInstance creates the helper once and runs the copy before any handle is opened,
 * and the SQLiteOpenHelper version callbacks run it again, forcing a fresh copy when the stored
 * version differs. Every query or write first calls initReadableDBase or initWritableDBase, which
 * share one static handle. A read after a write reuses the writable handle, while a write after a
 * read closes and reopens it. The column lists in MethodTimes give names for ContentValues and
 * WHERE clauses, and positions for reading SELECT * rows.
 */
package com.solroren.prayers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PrayerTimesProvider extends SQLiteOpenHelper {

    /**
     * Shared by every query and write; it may hold a readable or a writable handle, as tracked by
     * ms_bWritable, and it is null after freeDBase or after a failed writable open.
     */
    private static SQLiteDatabase ms_Db;

    /**
     * We keep a reference to the following instance to ensure that there is
     * only a single PrayerTimesProvider instance at any point in time.
     */
    private static PrayerTimesProvider ms_Instance;
    private static boolean ms_bWritable = false;// keep reference to the writable/readable db status
    /**
     * Column lists for the three tables. Each entry's ordinal must match the column's position in
     * its table, because the readers fetch SELECT * values by position rather than by name.
     */
    public static class MethodTimes{


        /**
         * Columns of calculation_method: one row per method, with its country, its English and
         * Arabic names and the version number that getLatestVersion takes the maximum of.
         */
        public static class CalculationMethod {

            public final int m_nOrdinal;
            public final String m_sName;
            /**
             * Table-qualified name, e.g. calculation_method.country_id, used in query WHERE
             * clauses; m_sName alone is used for ContentValues keys and for update and delete
             * clauses.
             */
            public final String m_sFullname;

            public static final String TABLE_NAME = "calculation_method";
            public static final String DROP = "DROP TABLE " + TABLE_NAME + String.valueOf(';');

            public static final CalculationMethod  _ID = new CalculationMethod("_id", 0);
            public static final CalculationMethod  COUNTRY_ID = new CalculationMethod("country_id", 1);
            public static final CalculationMethod  NAME_EN = new CalculationMethod("name_en", 2);
            public static final CalculationMethod  NAME_AR = new CalculationMethod("name_ar", 3);
            public static final CalculationMethod  VERSION_ID = new CalculationMethod("version_id", 4);

            private CalculationMethod(String name,int p_nOrd) {
                m_nOrdinal=p_nOrd;
                m_sName=name;
                m_sFullname = TABLE_NAME + String.valueOf('.') + m_sName;
            }

        }
        /**
         * Columns of city_shifts: for each city, calculation method and month, seven integer
         * values from fajr to ishaa at ordinals 4 to 10.
         */
        public static class CityShifts {

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public static final String TABLE_NAME = "city_shifts";
            public static final String DROP = "DROP TABLE " + TABLE_NAME + String.valueOf(';');

            public static final CityShifts _ID = new CityShifts("_id", 0);
            public static final CityShifts CALC_ID = new CityShifts("calc_id", 1);
            public static final CityShifts CITY_ID = new CityShifts("city_id", 2);
            public static final CityShifts MONTH = new CityShifts("month", 3);
            public static final CityShifts FAJR = new CityShifts("fajr", 4);
            public static final CityShifts SUNRISE = new CityShifts("sunrise", 5);
            public static final CityShifts DHUHR = new CityShifts("dhuhr", 6);
            public static final CityShifts ASR = new CityShifts("asr", 7);
            public static final CityShifts SUNSET = new CityShifts("sunset", 8);
            public static final CityShifts MAGHRIB = new CityShifts("maghrib", 9);
            public static final CityShifts ISHAA = new CityShifts("ishaa", 10);

            private CityShifts(String name,int p_nOrd) {
                m_nOrdinal=p_nOrd;
                m_sName=name;
                m_sFullname = TABLE_NAME + String.valueOf('.') + m_sName;
            }

        }
        /**
         * Columns of method_year_times: for each calculation method, month and day, the same seven
         * values at ordinals 4 to 10, so both array readers can use FAJR's ordinal plus an offset.
         */
        public static class MethodYearTimes {

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public static final String TABLE_NAME = "method_year_times";
            public static final String DROP = "DROP TABLE " + TABLE_NAME + String.valueOf(';');

            public static final MethodYearTimes _ID = new MethodYearTimes("_id", 0);
            public static final MethodYearTimes CALC_ID = new MethodYearTimes("calc_id", 1);
            public static final MethodYearTimes MONTH = new MethodYearTimes("month", 2);
            public static final MethodYearTimes DAY = new MethodYearTimes("day", 3);
            public static final MethodYearTimes FAJR = new MethodYearTimes("fajr", 4);
            public static final MethodYearTimes SUNRISE = new MethodYearTimes("sunrise", 5);
            public static final MethodYearTimes DHUHR = new MethodYearTimes("dhuhr", 6);
            public static final MethodYearTimes ASR = new MethodYearTimes("asr", 7);
            public static final MethodYearTimes SUNSET = new MethodYearTimes("sunset", 8);
            public static final MethodYearTimes MAGHRIB = new MethodYearTimes("maghrib", 9);
            public static final MethodYearTimes ISHAA = new MethodYearTimes("ishaa", 10);

            private MethodYearTimes(String name,int p_nOrd) {
                m_nOrdinal=p_nOrd;
                m_sName=name;
                m_sFullname = TABLE_NAME + String.valueOf('.') + m_sName;
            }

        }
    }

    /**
     * The copy writes to this exact path and SQLiteOpenHelper opens the same name, so the two must
     * stay equal.
     */
    private static final String DATABASE_NAME = "z1_prayerstimesmes.db";

    /**
     * Earlier file name; any file left under it is deleted on each copy check.
     */
    private static final String DATABASE_NAME_OLD = "prayerstimesmes.db";

    /**
     * When this differs from the version stored in the file, onUpgrade or onDowngrade runs and
     * forces a fresh copy.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context m_Context;

    /**
     * Guards opening, switching and closing of the shared static handle.
     */
    private final Object lock = new Object();

    private PrayerTimesProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_Context = context;
    }

    /**
     * Installs the packaged database before any handle is opened, so the first open finds the
     * bundled file already in place.
     */
    private static void init(Context context){
        Logger.v("PrayerTimesProvider: init(),");
        if (ms_Instance != null) {
            Logger.v("PrayerTimesProvider: init(), already initialized.");
        }
        ms_Instance = new PrayerTimesProvider(context);
        ms_Instance.copyDataIfRequired(context, false);
    }

    /**
     * Later calls return the same helper, so the Context passed on the first call is the one kept
     * for resources and locale checks.
     */
    public static PrayerTimesProvider getInstance(Context context) throws IllegalStateException {
        if (ms_Instance == null) {
            init(context);
        }
        return ms_Instance;
    }

    /**
     * SQLiteOpenHelper calls this when the file reports version 0. The copy is not forced here, so
     * a file that is already large enough is left in place.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        copyDataIfRequired(m_Context, false);

    }
    /**
     * A version mismatch means the bundled data should replace the file, so the copy is forced
     * whatever the file's size.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        copyDataIfRequired(m_Context, true);

    }
    /**
     * Same forced copy as onUpgrade, so moving to a lower version also reinstalls the bundled
     * file.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        copyDataIfRequired(m_Context, true);
    }

    /**
     * Decides whether to install the bundled database and streams it in 1 KB chunks. A copy
     * happens when the file is absent, smaller than 5000 bytes, or bForce is set. For example, a
     * 3000-byte file makes bAccessVailed true and is replaced, while a 2 MB file is kept unless
     * the copy is forced. Errors are logged and swallowed, so callers continue with whatever file
     * exists.
     */
    private void copyDataIfRequired(Context context,boolean bForce) {
        try {
            //access to old database file
            final File databaseFileOld = context.getDatabasePath(DATABASE_NAME_OLD);
            if(databaseFileOld.exists()) {
                databaseFileOld.delete();
                Logger.v("PrayerTimesProvider: copyDataIfRequired(), deleted old dbase file: " +
                        DATABASE_NAME_OLD);
            }
            //access to database
            final File databaseFile = context.getDatabasePath(DATABASE_NAME);
            boolean bExists = databaseFile.exists();
            boolean bAccessVailed = (bExists) && (databaseFile.length() < 5000);
            boolean bProceed = !bExists || bAccessVailed;
            Logger.v("PrayerTimesProvider: copyDataIfRequired(), should copy:" +
                    bProceed + ",force:" + bForce);
            if (bProceed || bForce) {
                databaseFile.delete();
                // FileOutputStream does not create parent directories, so on a first run the
                // databases directory has to be made here.
                Objects.requireNonNull(databaseFile.getParentFile()).mkdirs();
                // Try-with-resources closes both streams before the catch block runs, so the
                // partial file is already released when it is deleted.
                try (final OutputStream outputStream = new FileOutputStream(databaseFile);
                     final InputStream inputStream =
                        context.getResources().openRawResource(R.raw.z1_prayerstimes)) {

                // Create a byte array for reading the data from
                // the database file.
                byte[] buffer = new byte[1024];

                // ..and the number of bytes that were read.
                int bytesRead;

                // Read from the database file and write to the output stream
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                } catch (IOException ex) {
                    // A failed copy must not leave a truncated database behind for the helper to
                    // open; the rethrown error ends up in the outer IOException handler.
                    databaseFile.delete();
                    throw ex;
                }
                Logger.v("PrayerTimesProvider: copyDataIfRequired(), End copy database File");
            }
        } catch (Resources.NotFoundException ex) {
            Logger.e("PrayerTimesProvider: copyDataIfRequired(), NotFoundException");
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            Logger.e("PrayerTimesProvider: copyDataIfRequired(), FileNotFoundException");
            ex.printStackTrace();
        } catch (IOException ex) {
            Logger.e("PrayerTimesProvider: copyDataIfRequired(), IOException");
            ex.printStackTrace();
        }
   }


    /**
     * Closes the shared handle; the next query or write reopens it through the two init methods.
     */
    public void freeDBase() {
        Logger.v("PrayerTimesProvider: freeDBase(), close the read/write dbase, count=");
        synchronized (lock) {
            if (ms_Db != null) {
                ms_Db.close();
                ms_Db = null;
            }
        }
    }

    /**
     * Opens a readable handle only when none exists. An open writable handle is reused as it is,
     * and ms_bWritable then stays true.
     */
    private void initReadableDBase() {
        synchronized (lock) {
            if (ms_Db == null) {
                ms_Db = getReadableDatabase();
                ms_bWritable = false;
            }
        }
    }

    /**
     * Makes sure the shared handle is writable: a readable one is closed and replaced, and a
     * writable one is reused. On failure the handle is cleared, so the next call tries to open it
     * again instead of using a stale reference.
     */
    private void initWritableDBase() {
        synchronized (lock) {
            try {
                if ((ms_Db == null) || (ms_bWritable == false)) {
                    if (ms_Db != null)
                        ms_Db.close();
                    ms_Db = getWritableDatabase();
                    ms_bWritable = true;
                }
            } catch (Exception all) {
                // Open failures are logged, the handle is cleared and the error is rethrown to
                // the caller.
                Logger.e("PrayerTimesProvider: initWritableDBase(), " + all.getMessage());
                ms_Db = null;
                ms_bWritable = false;
                throw all;
            }
        }
    }

    /**
     * Returns the highest version_id among the country's methods. Because max() is an aggregate,
     * the cursor holds one row even when no method matches, and the value is then NULL. nVersion
     * stays 0 only when the cursor is null or empty.
     */
    public int getLatestVersion(int countryIdParam) {

        initReadableDBase();
        StringBuilder selectQry = new StringBuilder("SELECT max("
                + MethodTimes.CalculationMethod.VERSION_ID.m_sName
                + ") FROM "
                + MethodTimes.CalculationMethod.TABLE_NAME
                + " WHERE "
                + MethodTimes.CalculationMethod.COUNTRY_ID.m_sFullname
                + " = ?");
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                new String[] { String.valueOf(countryIdParam) });
        int nVersion = 0;
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            nVersion = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nVersion;
    }

    /**
     * Upserts a calculation method keyed by idParam: an existing row is updated with all five
     * columns, otherwise a new row is inserted. Both paths use the writable handle, so calling
     * this after reads closes the readable handle.
     */
    public void addMethodTimesRecord(int idParam,
                                      int countryIdParam,
                                      String nameEnParam,
                                      String nameArParam,
                                      int versionIdParam) {

        ContentValues values = new ContentValues();

        values.put(MethodTimes.CalculationMethod._ID.m_sName, idParam);
        values.put(MethodTimes.CalculationMethod.COUNTRY_ID.m_sName, countryIdParam);
        values.put(MethodTimes.CalculationMethod.NAME_EN.m_sName, nameEnParam);
        values.put(MethodTimes.CalculationMethod.NAME_AR.m_sName, nameArParam);
        values.put(MethodTimes.CalculationMethod.VERSION_ID.m_sName, versionIdParam);

        if(isMethodTimesRecordExist(idParam))
        {
            updateMethodTimesRecord(idParam, values);
        }
        else {
            values.put(MethodTimes.CalculationMethod._ID.m_sName, idParam);
            insertMethodTimesRecord(values);
        }

    }

    /**
     * Opens the writable handle here, so the update or insert that follows finds it already open.
     */
    private boolean isMethodTimesRecordExist(int idParam) {
        StringBuilder selectQry = new StringBuilder(
                "SELECT * " +
                        "FROM " + MethodTimes.CalculationMethod.TABLE_NAME + " " +
                        "WHERE " + MethodTimes.CalculationMethod._ID.m_sName + " = ?");
        initWritableDBase();
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                new String[]{String.valueOf(idParam)});
        // moveToFirst is false on an empty result, so any matching row counts as existing.
        boolean bExist = ((cursor != null) && (cursor.moveToFirst()));
        if (cursor != null) {
            cursor.close();
        }
        return bExist;
    }

    private void updateMethodTimesRecord(int idParam, ContentValues valuesParam) {
        initWritableDBase();
        // update returns the number of rows changed; any count other than 1 is only logged, not
        // thrown.
        long lRetVal = ms_Db.update(
                MethodTimes.CalculationMethod.TABLE_NAME,
                valuesParam,
                MethodTimes.CalculationMethod._ID.m_sName
                        + "=?",
                new String[]{String.valueOf(idParam)});
        if(lRetVal != 1) {
            Logger.w("PrayerTimesProvider: updateMethodTimesRecord(), update record returned="+lRetVal);
        }
    }

    private void insertMethodTimesRecord(ContentValues valuesParam) {
        initWritableDBase();
        // insert returns the new row id, or -1 on failure. A failure is only logged as a warning,
        // so the caller is not told the row was skipped.
        long lRetVal = ms_Db.insert(MethodTimes.CalculationMethod.TABLE_NAME, null, valuesParam);
        if(lRetVal < 1) {
            Logger.w("PrayerTimesProvider: insertMethodTimesRecord(), insert record returned="+lRetVal);
        }
    }

    /**
     * Takes the first method listed for the country and names it in Arabic when the current locale
     * is Arabic, otherwise in English. Returns null when the country has none, and rejects
     * negative ids. Values are read by position, e.g. NAME_AR at index 3, so the table must keep
     * the catalogue's column order.
     */
    public LocationInfo.CalcMethod getCountrySpecificCalcMethods(int countryIdParam) {
        initReadableDBase();
        if(countryIdParam < 0)
            throw new IllegalArgumentException("Invalid id='"+countryIdParam+"'");

        // Checked on each call, so the returned name follows the locale at query time.
        boolean bIsLocalArabic = LanguageUtils.isCurrentLocaleArabic(m_Context);
        String str;
        LocationInfo.CalcMethod retVal = null;

        StringBuilder selectQry = new StringBuilder(
                "SELECT * FROM "
                        + MethodTimes.CalculationMethod.TABLE_NAME
                        + " WHERE "
                        + MethodTimes.CalculationMethod.COUNTRY_ID.m_sFullname + " = ?");
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                                        new String[] { String.valueOf(countryIdParam) });
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            final String sNameEn = cursor.
                    getString(MethodTimes.CalculationMethod.NAME_EN.m_nOrdinal);
            str = bIsLocalArabic ?
                    cursor.getString(MethodTimes.CalculationMethod.NAME_AR.m_nOrdinal) :
                    sNameEn;
            int id = cursor.getInt(MethodTimes.CalculationMethod._ID.m_nOrdinal);
            retVal = new LocationInfo.CalcMethod(id, str);
        }
        if (cursor != null) {
            cursor.close();
        }
        return retVal;
    }

    /**
     * Takes the first city_shifts row for the city and returns only its calc_id, with the name
     * left null. Returns null when the city has no rows, and rejects negative ids.
     */
    public LocationInfo.CalcMethod getCitySpecificCalcMethods(int cityIdParam) {
        initReadableDBase();
        if(cityIdParam < 0)
            throw new IllegalArgumentException("Invalid id='"+cityIdParam+"'");

        LocationInfo.CalcMethod retVal = null;

        StringBuilder selectQry = new StringBuilder(
                "SELECT * FROM "
                        + MethodTimes.CityShifts.TABLE_NAME
                        + " WHERE "
                        + MethodTimes.CityShifts.CITY_ID.m_sFullname + " = ?");
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                                        new String[] { String.valueOf(cityIdParam) });
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            int iCalcId = cursor.getInt(MethodTimes.CityShifts.CALC_ID.m_nOrdinal);
            retVal = new LocationInfo.CalcMethod(iCalcId, null);
        }
        if (cursor != null) {
            cursor.close();
        }
        return retVal;

    }

    /**
     * Deletes all city_shifts rows for one calculation method and leaves other methods' rows
     * untouched.
     */
    public void emptyMethodShifts(int idParam) {
        initWritableDBase();
        ms_Db.delete(MethodTimes.CityShifts.TABLE_NAME,
                MethodTimes.CityShifts.CALC_ID.m_sName + "=?",
                new String[]{String.valueOf(idParam)});
    }

    /**
     * Builds one city_shifts row from the eleven arguments and inserts it. It never updates an
     * existing row, and a failed insert is only logged by insertMethodShiftsRecord.
     */
    public void addCityShiftRecord(int idParam,
                                    int calcIdParam,
                                    int cityIdParam,
                                    int monthParam,
                                    int fajrParam,
                                    int sunRiseParam,
                                    int dhuhrParam,
                                    int asrParam,
                                    int sunSetParam,
                                    int maghribParam,
                                    int ishaaParam) {

        ContentValues values = new ContentValues();
        values.put(MethodTimes.CityShifts._ID.m_sName, idParam);
        values.put(MethodTimes.CityShifts.CALC_ID.m_sName, calcIdParam);
        values.put(MethodTimes.CityShifts.CITY_ID.m_sName, cityIdParam);
        values.put(MethodTimes.CityShifts.MONTH.m_sName, monthParam);
        values.put(MethodTimes.CityShifts.FAJR.m_sName, fajrParam);
        values.put(MethodTimes.CityShifts.SUNRISE.m_sName, sunRiseParam);
        values.put(MethodTimes.CityShifts.DHUHR.m_sName, dhuhrParam);
        values.put(MethodTimes.CityShifts.ASR.m_sName, asrParam);
        values.put(MethodTimes.CityShifts.SUNSET.m_sName, sunSetParam);
        values.put(MethodTimes.CityShifts.MAGHRIB.m_sName, maghribParam);
        values.put(MethodTimes.CityShifts.ISHAA.m_sName, ishaaParam);

        insertMethodShiftsRecord(values);

    }
    private void insertMethodShiftsRecord(ContentValues valuesParam) {
        initWritableDBase();
        long lRetVal = ms_Db.insert(MethodTimes.CityShifts.TABLE_NAME, null, valuesParam);
        if(lRetVal < 1) {
            Logger.w("PrayerTimesProvider: insertMethodShiftsRecord(), insert record returned="+lRetVal);
        }
    }
    /**
     * Returns eight ints for a city, method and month. Indexes 0 to 6 hold fajr to ishaa, read
     * from columns FAJR.m_nOrdinal + i, i.e. 4 to 10. Index 7 is set to 77 when a row is found.
     * With no row the array is all zeros, so index 7 is the only way to tell found from not found.
     */
    public int[] getCitySpecificCalcMethodShifts(int cityIdParam, int calcIdParam, int monthParam) {
        initReadableDBase();
        if(cityIdParam < 0)
            throw new IllegalArgumentException("Invalid id='"+cityIdParam+"'");
        int [] ret = null;
        StringBuilder selectQry = new StringBuilder(
                "SELECT * FROM "
                        + MethodTimes.CityShifts.TABLE_NAME
                        + " WHERE "
                        + MethodTimes.CityShifts.CITY_ID.m_sFullname + " = ?"
                        + " AND " + MethodTimes.CityShifts.CALC_ID.m_sFullname + " = ?"
                        + " AND " + MethodTimes.CityShifts.MONTH.m_sFullname + " = ?");
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                                        new String[] { String.valueOf(cityIdParam),
                                                       String.valueOf(calcIdParam),
                                                       String.valueOf(monthParam)
                                                     });
        // Allocated before the lookup so the method never returns null, even when the cursor is
        // null or empty.
        ret = new int[8];
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            final int n = 7;
            // marks that shifts were found for this city
            ret[7] = 77;
            // With i from 0 to 6 this reads columns 4, 5, up to 10, matching the order of the
            // CityShifts entries.
            for(int i=0; i<n; i++)
                ret[i] = cursor.getInt(MethodTimes.CityShifts.FAJR.m_nOrdinal + i);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;

    }


    /**
     * Deletes all method_year_times rows for one calculation method and leaves other methods' days
     * untouched.
     */
    public void emptyYearTimes(int idParam) {
        initWritableDBase();
        ms_Db.delete(MethodTimes.MethodYearTimes.TABLE_NAME,
                MethodTimes.MethodYearTimes.CALC_ID.m_sName + "=?",
                new String[]{String.valueOf(idParam)});
    }

    /**
     * Inserts one day of times for a method. Like the shift rows it only inserts, and a failure is
     * only logged by insertMethodYearTimesRecord.
     */
    public void addYearTimesRecord(int idParam,
                                    int calcIdParam,
                                    int monthParam,
                                    int dayParam,
                                    int fajrParam,
                                    int sunRiseParam,
                                    int dhuhrParam,
                                    int asrParam,
                                    int sunSetParam,
                                    int maghribParam,
                                    int ishaaParam) {

        ContentValues values = new ContentValues();
        values.put(MethodTimes.MethodYearTimes._ID.m_sName, idParam);
        values.put(MethodTimes.MethodYearTimes.CALC_ID.m_sName, calcIdParam);
        values.put(MethodTimes.MethodYearTimes.MONTH.m_sName, monthParam);
        values.put(MethodTimes.MethodYearTimes.DAY.m_sName, dayParam);
        values.put(MethodTimes.MethodYearTimes.FAJR.m_sName, fajrParam);
        values.put(MethodTimes.MethodYearTimes.SUNRISE.m_sName, sunRiseParam);
        values.put(MethodTimes.MethodYearTimes.DHUHR.m_sName, dhuhrParam);
        values.put(MethodTimes.MethodYearTimes.ASR.m_sName, asrParam);
        values.put(MethodTimes.MethodYearTimes.SUNSET.m_sName, sunSetParam);
        values.put(MethodTimes.MethodYearTimes.MAGHRIB.m_sName, maghribParam);
        values.put(MethodTimes.MethodYearTimes.ISHAA.m_sName, ishaaParam);

        insertMethodYearTimesRecord(values);

    }

    private void insertMethodYearTimesRecord(ContentValues valuesParam) {
        initWritableDBase();
        long lRetVal = ms_Db.insert(MethodTimes.MethodYearTimes.TABLE_NAME, null, valuesParam);
        if(lRetVal < 1) {
            Logger.w("PrayerTimesProvider: insertMethodYearTimesRecord(), insert record returned="+lRetVal);
        }
    }
    /**
     * Returns the seven values for a method on a given month and day in indexes 0 to 6, read from
     * columns 4 to 10, and rejects negative method ids. Unlike getCitySpecificCalcMethodShifts it
     * never sets index 7, so a missing day comes back as all zeros and cannot be told apart, from
     * the array alone, from a row whose values are all zero.
     */
    public int[] getCityPrayerTimes(int calcIdParam, int monthParam, int dayParam) {
        initReadableDBase();
        if (calcIdParam < 0) {
            throw new IllegalArgumentException("Invalid id='" + calcIdParam + "'");
        }
        int [] ret = null;
        StringBuilder selectQry = new StringBuilder(
                "SELECT * FROM "
                        + MethodTimes.MethodYearTimes.TABLE_NAME
                        + " WHERE "
                        + MethodTimes.MethodYearTimes.CALC_ID.m_sFullname + " = ?"
                        + " AND " + MethodTimes.MethodYearTimes.MONTH.m_sFullname + " = ?"
                        + " AND " + MethodTimes.MethodYearTimes.DAY.m_sFullname + " = ?");
        Cursor cursor = ms_Db.rawQuery(selectQry.toString(),
                                        new String[] { String.valueOf(calcIdParam),
                                                       String.valueOf(monthParam),
                                                       String.valueOf(dayParam)
                                                     });
        // Eight slots are kept so the array has the same shape as the shifts array, but only seven
        // are filled here.
        ret = new int[8];
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            final int n = 7;
            for(int i=0; i<n; i++) {
                ret[i] = cursor.getInt(MethodTimes.MethodYearTimes.FAJR.m_nOrdinal + i);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }
}
