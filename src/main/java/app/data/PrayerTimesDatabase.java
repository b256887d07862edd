/*
 * Keeps a single helper over a SQLite file that ships as a raw resource, copying it into the app's
 * database folder when it is missing, shorter than 5000 bytes, or due for replacement after a
 * version change. Reads and writes share one static handle that is opened lazily: lookups open it
 * readable, while saves and deletes open it writable. Both open paths check a flag set during a
 * downgrade, so the bundled file can be copied over the opened one after the open finishes. Save
 * methods turn their arguments into ContentValues keyed by the column constants, and lookups build
 * parameterized SELECT statements with qualified names and read results by column index. Callers
 * get the helper through getInstance, which creates it and runs the first copy check.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.utils.LanguageUtils;
import app.res2.RawResources;
import app.util2.LogFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PrayerTimesDatabase extends SQLiteOpenHelper {
    /**
     * Name of the copied file in the app's database folder; the legacy file without the prefix is
     * deleted on each copy check.
     */
    private static final String DATABASE_NAME    = "z1_prayerstimesmes.db";
    /**
     * Passed to the helper, which compares it with the version stored in the file to decide
     * whether onCreate, onUpgrade or onDowngrade runs.
     */
    private static final int DATABASE_VERSION    = 1;

    /**
     * True only while the shared handle came from getWritableDatabase; openWritableDatabase
     * reopens the handle when this is false.
     */
    private static boolean writableOpened        = false;
    private static PrayerTimesDatabase instance = null;
    /**
     * Static, so every caller of the singleton uses this one handle; it stays null until the first
     * open.
     */
    private static SQLiteDatabase database      = null;
    /**
     * Guards opening and replacing the shared handle; the queries and inserts themselves run
     * outside it.
     */
    private final Object lock = new Object();
    private final Context context;
    /**
     * Set by onDowngrade inside an open call and consumed by replaceAfterDowngrade once that call
     * has returned.
     */
    private boolean replaceAfterOpen = false;

    private PrayerTimesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // copy database from raw folder if it does not exist or if the file length < 5000 or if selected force=true
    private void copyDatabaseIfRequired(Context context, boolean force) {
        try {
            // delete old prayertimes dbase
            File databaseFileOld = context.getDatabasePath("prayerstimesmes.db");
            if (databaseFileOld.exists()) {
                databaseFileOld.delete();
                LogFileManager.logVerbose("PrayerTimesProvider: copyDataIfRequired(), deleted old dbase file: prayerstimesmes.db");
            }

            // query file length
            File databaseFile = context.getDatabasePath(DATABASE_NAME);
            // For example, a 4096-byte file counts as incomplete and is replaced, while a file of
            // 5000 bytes or more is kept unless force is set.
            boolean copy = !databaseFile.exists() || (databaseFile.length() < 5000L);
            LogFileManager.logVerbose("PrayerTimesProvider: copyDataIfRequired(), should copy:" + copy +
             ",force:" + force );
            if (copy || force) {

                // copy database
                databaseFile.delete();
                //noinspection ResultOfMethodCallIgnored
                Objects.requireNonNull(databaseFile.getParentFile()).mkdirs();
                try (OutputStream myOutput = new FileOutputStream(databaseFile);
                     InputStream myInput = context.getResources().openRawResource(RawResources.z1_prayerstimes)) {
                    int length;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytes actually read, at most 1024.
                    while ((length = myInput.read(buffer)) > 0)
                        myOutput.write(buffer, 0, length);
                }
                LogFileManager.logVerbose("PrayerTimesProvider: copyDataIfRequired(), End copy database File");

            }
        } catch (Resources.NotFoundException ex1) {
            LogFileManager.logError("PrayerTimesProvider: copyDataIfRequired(), NotFoundException");
            ex1.printStackTrace();
        } catch (FileNotFoundException ex2) {
            LogFileManager.logError("PrayerTimesProvider: copyDataIfRequired(), FileNotFoundException");
            ex2.printStackTrace();
        } catch (IOException ex3) {
            LogFileManager.logError("PrayerTimesProvider: copyDataIfRequired(), IOException");
            //noinspection ResultOfMethodCallIgnored
            context.getDatabasePath(DATABASE_NAME).delete();
            ex3.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is kept for the singleton's lifetime.
     */
    public static synchronized PrayerTimesDatabase getInstance(Context context) {
        if (instance == null)
            init(context);
        return instance;
    }

    /**
     * Builds the instance and runs the non-forced copy check before any handle is opened, so the
     * first open finds the bundled file in place.
     */
    private static void init(Context context) {
        LogFileManager.logVerbose("PrayerTimesProvider: init()," );
        if (instance != null)
            LogFileManager.logVerbose("PrayerTimesProvider: init(), already initialized.");
        instance = new PrayerTimesDatabase(context);
        instance.copyDatabaseIfRequired(context, false);
    }

    /**
     * Opens only when no handle exists yet; an existing writable handle is also reused for reads.
     */
    private void openReadableDatabase() {
        synchronized (lock) {
            if (database == null) {
                database = getReadableDatabase();
                writableOpened = false;
                // Runs after the open so that a downgrade detected during the open can replace the
                // file.
                replaceAfterDowngrade();
            }
        }
    }

    private void openWritableDatabase() {
        synchronized (lock) {
            try {
                // A handle that was opened read-only is reopened for writing by the helper without
                // closing it. A writable handle is reused.
                if (database == null || !writableOpened) {
                    database = getWritableDatabase();
                    writableOpened = true;
                    replaceAfterDowngrade();
                }
            } catch (Exception ex) {
                LogFileManager.logError("PrayerTimesProvider: initWritableDBase(), " + ex.getMessage());
            }
        }
    }

    /** The bundled copy replaces a downgraded file once the open that found it has finished. */
    private void replaceAfterDowngrade() {
        // Closing first releases the file before the forced copy overwrites it; the reopened
        // handle is writable, so writableOpened is set to match.
        if (replaceAfterOpen) {
            replaceAfterOpen = false;
            database.close();
            copyDatabaseIfRequired(context, true);
            database = getWritableDatabase();
            writableOpened = true;
        }
    }

    /**
     * insert returns the new row id, or -1 on failure; any value below 1 is only logged as a
     * warning and is not reported to the caller.
     */
    private void insertCityShifts(ContentValues values) {
        openWritableDatabase();
        long result = database.insert("city_shifts", null, values);
        if (result < 1)
            LogFileManager.logWarning("PrayerTimesProvider: insertMethodShiftsRecord(), insert record returned=" + result);
    }

    private void insertCalculationMethod(ContentValues values) {
        openWritableDatabase();
        long result = database.insert("calculation_method", null, values);
        if (result < 1)
            LogFileManager.logWarning("PrayerTimesProvider: insertMethodTimesRecord(), insert record returned=" + result);
    }

    private void insertMethodYearTimes(ContentValues values) {
        openWritableDatabase();
        long result = database.insert("method_year_times", null, values);
        if (result < 1)
            LogFileManager.logWarning("PrayerTimesProvider: insertMethodYearTimesRecord(), insert record returned=" + result);
    }

    /**
     * Opens the writable handle even for this read, so the update or insert that follows in
     * saveCalculationMethod reuses the same handle without reopening it.
     */
    private boolean calculationMethodExists(int id) {
        boolean result;
        String stmt = "SELECT * FROM calculation_method WHERE " +
                CalculationMethodColumns.ID.columnName + " = ?";
        openWritableDatabase();
        Cursor query = database.rawQuery(stmt, new String[]{String.valueOf(id)});
        // True when at least one row has the given _id.
        result = (query != null) && query.moveToFirst();
        if (query != null)
            query.close();
        return result;
    }

    /**
     * Expects exactly one row for the _id; any other affected-row count is only logged.
     */
    private void updateCalculationMethod(int id, ContentValues values) {
        openWritableDatabase();
        long result = database.update("calculation_method", values,
                CalculationMethodColumns.ID.columnName + "=?",
                new String[]{String.valueOf(id)});
        if (result != 1)
            LogFileManager.logWarning("PrayerTimesProvider: updateMethodTimesRecord(), update record returned=" + result);
    }

    /**
     * Always inserts, with no existence check, unlike saveCalculationMethod; deleteCityShifts is
     * the way to clear earlier rows for a calculation id.
     */
    public void saveCityShifts(int id, int calc_id, int city_id, int month, int fajr, int sunrise, int dhuhr, int asr, int sunset, int maghrib, int ishaa) {
        ContentValues values = new ContentValues();
        values.put(CityShiftsColumns.ID.columnName, id);
        values.put(CityShiftsColumns.CALC_ID.columnName, calc_id);
        values.put(CityShiftsColumns.CITY_ID.columnName, city_id);
        values.put(CityShiftsColumns.MONTH.columnName, month);
        values.put(CityShiftsColumns.FAJR.columnName, fajr);
        values.put(CityShiftsColumns.SUNRISE.columnName, sunrise);
        values.put(CityShiftsColumns.DHUHR.columnName, dhuhr);
        values.put(CityShiftsColumns.ASR.columnName, asr);
        values.put(CityShiftsColumns.SUNSET.columnName, sunset);
        values.put(CityShiftsColumns.MAGHRIB.columnName, maghrib);
        values.put(CityShiftsColumns.ISHAA.columnName, ishaa);
        insertCityShifts(values);
    }

    /**
     * Acts as an upsert by _id: calculationMethodExists chooses between updating the matching row
     * and inserting a new one.
     */
    public void saveCalculationMethod(int id, int country_id, String name_en, String name_ar,
                                      int version_id) {
        ContentValues values = new ContentValues();
        values.put(CalculationMethodColumns.ID.columnName, id);
        values.put(CalculationMethodColumns.COUNTRY_ID.columnName, country_id);
        values.put(CalculationMethodColumns.NAME_EN.columnName, name_en);
        values.put(CalculationMethodColumns.NAME_AR.columnName, name_ar);
        values.put(CalculationMethodColumns.VERSION_ID.columnName, version_id);
        if (calculationMethodExists(id))
            updateCalculationMethod(id, values);
        else {
            values.put(CalculationMethodColumns.ID.columnName, id);
            insertCalculationMethod(values);
        }
    }

    public void saveMethodYearTimes(int id, int calc_id, int month, int day, int fajr, int sunrise, int dhuhr, int asr, int sunset, int maghrib, int ishaa) {
        ContentValues values = new ContentValues();
        values.put(MethodYearTimesColumns.ID.columnName, id);
        values.put(MethodYearTimesColumns.CALC_ID.columnName, calc_id);
        values.put(MethodYearTimesColumns.MONTH.columnName, month);
        values.put(MethodYearTimesColumns.DAY.columnName, day);
        values.put(MethodYearTimesColumns.FAJR.columnName, fajr);
        values.put(MethodYearTimesColumns.SUNRISE.columnName, sunrise);
        values.put(MethodYearTimesColumns.DHUHR.columnName, dhuhr);
        values.put(MethodYearTimesColumns.ASR.columnName, asr);
        values.put(MethodYearTimesColumns.SUNSET.columnName, sunset);
        values.put(MethodYearTimesColumns.MAGHRIB.columnName, maghrib);
        values.put(MethodYearTimesColumns.ISHAA.columnName, ishaa);
        insertMethodYearTimes(values);
    }

    /**
     * Removes every shifts row for one calculation id, whatever its city or month.
     */
    public void deleteCityShifts(int calculationId) {
        openWritableDatabase();
        database.delete("city_shifts", CityShiftsColumns.CALC_ID.columnName + "=?",
                new String[]{String.valueOf(calculationId)});
    }

    public void deleteMethodYearTimes(int calculationId) {
        openWritableDatabase();
        database.delete("method_year_times", MethodYearTimesColumns.CALC_ID.columnName + "=?",
                new String[]{String.valueOf(calculationId)});
    }

    /**
     * Returns eight ints: indexes 0 to 6 hold fajr, sunrise, dhuhr, asr, sunset, maghrib and ishaa
     * from the first matching row, and index 7 stays 0. With no matching row all eight are 0. The
     * handle is opened before the id check, so a negative id opens the database and then throws.
     */
    public int[] getMethodYearTimes(int method_id, int month, int day) {
        openReadableDatabase();
        if (method_id < 0)
            throw new IllegalArgumentException("Invalid id='" + method_id + "'");
        String filterStmt = "SELECT * FROM method_year_times WHERE " +
                MethodYearTimesColumns.CALC_ID.qualifiedName + " = ? AND " +
                MethodYearTimesColumns.MONTH.qualifiedName + " = ? AND " +
                MethodYearTimesColumns.DAY.qualifiedName + " = ?";
        Cursor query = database.rawQuery(filterStmt, new String[]{String.valueOf(method_id), String.valueOf(month), String.valueOf(day)});
        int[] result = new int[8];
        //noinspection ConstantConditions
        if (query != null && query.getCount() > 0 && query.moveToFirst())
            for (int i = 0; i < 7; i++)
                result[i] = query.getInt(MethodYearTimesColumns.FAJR.position + i);
        if (query != null)
            query.close();
        return result;
    }

    /**
     * Uses the same layout as getMethodYearTimes, except that index 7 lets callers tell a missing
     * row (0) from a found one whose times may all be 0.
     */
    public int[] getCityShifts(int city_id, int method_id, int month) {
        openReadableDatabase();
        if (city_id < 0)
            throw new IllegalArgumentException("Invalid id='" + city_id + "'");
        String selection = "SELECT * FROM city_shifts WHERE " +
                CityShiftsColumns.CITY_ID.qualifiedName + " = ? AND " +
                CityShiftsColumns.CALC_ID.qualifiedName + " = ? AND " +
                CityShiftsColumns.MONTH.qualifiedName + " = ?";
        Cursor query = database.rawQuery(selection, new String[]{String.valueOf(city_id), String.valueOf(method_id), String.valueOf(month)});
        int[] result = new int[8];
        //noinspection ConstantConditions
        if (query != null && query.getCount() > 0 && query.moveToFirst()) {
            // marks that a shifts record was found
            result[7] = 77;
            for (int i = 0; i < 7; i++)
                result[i] = query.getInt(CityShiftsColumns.FAJR.position + i);
        }
        if (query != null)
            query.close();
        return result;
    }

    /**
     * Returns the id and display name of the first calculation method linked to the country, or
     * null when none is linked; the name is Arabic under an Arabic locale and English otherwise.
     */
    public LocationInfo.LocationExtra getCalculationMethod(int country_id) {
        openReadableDatabase();
        if (country_id < 0)
            throw new IllegalArgumentException("Invalid id='" + country_id + "'");
        boolean preferArabic = LanguageUtils.isCurrentLocaleArabic(context);
        String selection = "SELECT * FROM calculation_method WHERE " +
                CalculationMethodColumns.COUNTRY_ID.qualifiedName + " = ?";
        Cursor query = database.rawQuery(selection, new String[]{String.valueOf(country_id)});
        LocationInfo.LocationExtra result = null;
        //noinspection ConstantConditions
        if (query != null && query.getCount() > 0 && query.moveToFirst()) {
            String en = query.getString(CalculationMethodColumns.NAME_EN.position);
            String ar = preferArabic ? query.getString(CalculationMethodColumns.NAME_AR.position) : en;
            int id = query.getInt(CalculationMethodColumns.ID.position);
            // The ar variable holds whichever name was chosen, which is the English name when the
            // locale is not Arabic.
            result = new LocationInfo.LocationExtra(id, ar);
        }
        if (query != null)
            query.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the same conditional copy as init; when a complete file is already in place,
        // nothing is copied.
        copyDatabaseIfRequired(context, false);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A forced copy overwrites the file, losing every locally saved row. It runs once the
        // open has finished, since the file is still in use here.
        replaceAfterOpen = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Unlike the downgrade path, the forced copy here runs while the open is still in
        // progress.
        copyDatabaseIfRequired(context, true);
    }

    /**
     * Returns the highest version_id among the country's calculation methods; max() yields a
     * single row even when no method matches, and the value starts at 0 in case the cursor has no
     * row.
     */
    public int getMaxVersionId(int country_id) {
        openReadableDatabase();
        String query = "SELECT max(" + CalculationMethodColumns.VERSION_ID.columnName + ") FROM calculation_method" +
                " WHERE " + CalculationMethodColumns.COUNTRY_ID.qualifiedName + " = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(country_id)});
        int result = 0;
        //noinspection ConstantConditions
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            result = cursor.getInt(0);  // value of first column, which holds the result
        if (cursor != null)
            cursor.close();
        return result;
    }
}
