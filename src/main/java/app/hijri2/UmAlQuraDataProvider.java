/*
 * Keeps one shared SQLite handle for year-based correction tables that map Hijri years to
 * Gregorian ones and back, and exposes them through a single process-wide instance. Construction
 * prepares the database through the helper and opens a readable handle. Later calls reuse that
 * handle. Reads and writes each first go through an init method, which returns false only when
 * opening threw, so callers then skip the work.
 */
package app.hijri2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.util2.Logger3;

public class UmAlQuraDataProvider {

    /**
     * Created by the first getInstance call and kept for the life of the class.
     */
    private static UmAlQuraDataProvider instance = null;
    private final UmAlQuraDatabaseHelper dbHelper;
    private boolean overwrite;

    private SQLiteDatabase database = null;
    /**
     * Set by initWritableDatabase and cleared by initReadableDatabase.
     */
    private boolean writableOpened = false;
    private int[] hijriCache = null;
    private int[] gregCache = null;

    private UmAlQuraDataProvider(Context context, boolean overwrite) {

        this.overwrite = overwrite;

        dbHelper = new UmAlQuraDatabaseHelper(context);
        dbHelper.prepareDatabase();
        initReadableDatabase();
    }

    /**
     * Only the first call's context is used; later calls just replace the overwrite flag on the
     * existing instance.
     */
    public static UmAlQuraDataProvider getInstance(Context context, boolean overwrite) {
        if (instance == null) {
            instance = new UmAlQuraDataProvider(context, overwrite);
        } else {
            instance.overwrite = overwrite;
        }
        return instance;
    }

    private boolean initReadableDatabase() {

        try {
            // Opens only once; an already held handle is kept as is.
            if (database == null) {
                database = dbHelper.getReadableDatabase();
            }
            writableOpened = false;

            // A null handle is logged but still reports success, so callers go on to use it.
            if (database == null) {
                Logger3.logError("UmAlQuraDataProvider: initReadableDBase(), getWritableDatabase failed!!!");
            }

            return true;
        } catch (SQLiteException ignored) {
            Logger3.logError("UmAlQuraDataProvider: initReadableDBase(), getWritableDatabase failed: " + ignored.getMessage());
            return false;
        } catch (NullPointerException ex1) {
            Logger3.logError("UmAlQuraDataProvider: initReadableDBase(), NullPointerException: " + ex1.getMessage());
            return false;
        } catch (Exception ignored) {
            Logger3.logError("UmAlQuraDataProvider: initReadableDBase(), " + ignored.getMessage());
            return false;
        }
    }

    private boolean initWritableDatabase() {

        try {
            // Because the constructor already opened a readable handle, this normally reuses that
            // same handle rather than opening a new one.
            if (database == null && !writableOpened) {
                database = dbHelper.getWritableDatabase();
            }
            if (database == null) {
                Logger3.logError("UmAlQuraDataProvider: initWritableDBase(), getWritableDatabase failed!!!");
            }
            writableOpened = true;

            return true;
        } catch (SQLiteException ignored) {
            Logger3.logError("UmAlQuraDataProvider: initWritableDBase(), getWritableDatabase failed: " + ignored.getMessage());
            return false;
        } catch (NullPointerException ex1) {
            Logger3.logError("UmAlQuraDataProvider: initWritableDBase(), NullPointerException: " + ex1.getMessage());
            return false;
        } catch (Exception ignored) {
            Logger3.logError("UmAlQuraDataProvider: initWritableDBase(), " + ignored.getMessage());
            return false;
        }
    }

    // Adds a row for the year if it is missing, then sets the given column of that row.
    public void upsertEntry(String key, String year, String month, String offset) {

        if (!initWritableDatabase()) {
            return;
        }

        // Key "h", in any case, selects the Hijri-to-Gregorian table keyed by HijriYear; any other
        // key selects the Gregorian-to-Hijri table keyed by GregYear.
        String table = (key.equalsIgnoreCase("h")) ? "hijritogregfix" : "gregtohijrifix";
        String keyColumn = (key.equalsIgnoreCase("h")) ? "HijriYear" : "GregYear";

        String sql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + keyColumn + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{year});

        // Insert first so the following UPDATE always has a row to change.
        if (cursor == null || !cursor.moveToFirst()) {
            sql = "INSERT INTO " + table + " (" + keyColumn + ") VALUES(?)";
            database.execSQL(sql, new Object[]{year});
        }

        if (cursor != null) {
            cursor.close();
        }


        // The month is a column name, so it cannot be a bound parameter and is quoted instead.
        sql = "UPDATE " + table + " SET " + quoteIdentifier(month) + "=? WHERE " + keyColumn + " = ?";
        database.execSQL(sql, new Object[]{offset, year});
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public int getVersion() {

        if (!initReadableDatabase()) {
            return 0;
        }
        // Reads the largest version across all rows of the Hijri-to-Gregorian table.
        String sql = "SELECT max(version) FROM hijritogregfix";
        Cursor cursor = database.rawQuery(sql, null);
        int version = 0;

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            version = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return version;
    }

    public void setVersion(String version) {

        if (!initWritableDatabase()) {
            return;
        }
        // With no WHERE clause, every row of the table gets this version.
        String sql = "UPDATE hijritogregfix SET version=?";
        database.execSQL(sql, new Object[]{version});
    }
}
