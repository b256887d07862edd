/*
 * Keeps per-feature usage counts in a single SQLite table, usage2, behind a process-wide
 * singleton. Reads open the shared connection on demand, and writes upgrade it to a writable one.
 * hitUsage inserts a row if needed and then stamps it with the current recency and an incremented
 * frequency. getFeaturesUsage returns the rows with a nonzero frequency as one comma-separated
 * string. Public methods synchronize on the instance, and opening the connection also takes the
 * lock object.
 */
package usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import app.usage.RecencyCalc;
import app.util2.LogFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsageDatabase extends SQLiteOpenHelper {

    private static UsageDatabase instance;
    private final Object lock = new Object();

    /**
     * Static, so the connection and its writability flag outlive any single helper instance. Once
     * a writable connection is open, ensureReadableDatabase leaves it in place.
     */
    private static SQLiteDatabase database;
    private static boolean databaseWritable;

    private UsageDatabase(Context context) {
        // The schema version is 1; raising it triggers onUpgrade, which drops all stored usage.
        super(context, "usage2.db", null, 1);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE usage2 " +
                    "(_id INTEGER PRIMARY KEY, " +
                    "value VARCHAR, " +
                    "recency VARCHAR, " +
                    "frequency VARCHAR);");
        } catch (SQLException e) {
            LogFileManager.logError("Usage.DataProvider: createTable(), Couldn't init table in usage database");
            throw e;
        }
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS usage2");
            //Also drops the older usage table
            db.execSQL("DROP TABLE IF EXISTS usage");
        } catch (SQLException e) {
            LogFileManager.logError("Usage.DataProvider: dropTable(), Couldn't drop table in usage database");
            throw e;
        }
    }

    private synchronized String queryFeaturesUsage(final boolean onlyIfSet) {
        // With onlyIfSet, rows whose frequency is not above 0 are skipped.
        final String SQL = onlyIfSet ? "SELECT * FROM " +"usage2" + " WHERE " + UsageColumn.FREQUENCY.columnName + " > 0" : "SELECT * FROM " + "usage2";
        ensureReadableDatabase();
        final Cursor cursor = database.rawQuery(SQL, null);
        final StringBuilder result = new StringBuilder(500);
        // Each row becomes id_value_frequency_recency, with rows joined by commas. Commas in value
        // become ';' before URL encoding, so they cannot clash with the row separator; id 3, value
        // "a,b", frequency 2, recency 10 gives "3_a%3Bb_2_10".
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(UsageColumn.ID.index);
                final String value = cursor.getString(UsageColumn.VALUE.index);
                final int recency = cursor.getInt(UsageColumn.RECENCY.index);
                final int frequency = cursor.getInt(UsageColumn.FREQUENCY.index);
                result.append(id);
                result.append("_");
                String escapedKey = value.replace(',', ';');
                try {
                    escapedKey = URLEncoder.encode(escapedKey, "UTF-8");
                } catch (final UnsupportedEncodingException ignored) {
                    // If UTF-8 encoding fails, the key is appended with only the comma
                    // replacement.
                    LogFileManager.logError("Usage.DataProvider: getFeaturesUsage(), unsupported encode for: " + escapedKey);
                }
                result.append(escapedKey);
                result.append("_");
                result.append(frequency);
                result.append("_");
                result.append(recency);
                result.append(",");
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        result.trimToSize();
        // Drops the trailing comma; with no rows the result is the empty string.
        return result.length() > 0 ?  result.substring(0, result.length() - 1) : "";
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one helper; the context
     * passed later is ignored.
     */
    public static synchronized UsageDatabase getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    private static void init(Context context) {
        LogFileManager.logVerbose("Usage.DataProvider: init(),");
        if (instance != null) {
            LogFileManager.logDebug("Usage.DataProvider: init(), already initialized.");
        }
        instance = new UsageDatabase(context);
    }

    private void ensureReadableDatabase() {
        synchronized (lock) {
            if(database == null) {
                database = getReadableDatabase();
                databaseWritable = false;
            }
        }
    }

    /**
     * getWritableDatabase reopens the read connection for writes in place. Failures are logged,
     * not thrown.
     */
    private void ensureWritableDatabase() {
        synchronized (lock) {
            // On failure, databaseWritable stays false and database keeps its previous value, so
            // the next write attempt tries again.
            if(database == null || !databaseWritable) {
                try {
                    database = getWritableDatabase();
                    databaseWritable = true;
                } catch (final SQLiteReadOnlyDatabaseException e) {
                    LogFileManager.logError("Usage.DataProvider: initWritableDBase(), SQLiteReadOnlyDatabaseException: " + e.getMessage());
                } catch (final SQLiteException e) {
                    LogFileManager.logError("Usage.DataProvider: initWritableDBase(), SQLiteException: " + e.getMessage());
                } catch (final NullPointerException e) {
                    LogFileManager.logError("Usage.DataProvider: initWritableDBase(), NullPointerException: " + e.getMessage());
                } catch (final Exception e) {
                    LogFileManager.logError("Usage.DataProvider: initWritableDBase(), " + e.getMessage());
                }
            }
        }
    }

    private boolean isFeatureExist(int id) {
        final String SQL = "SELECT * FROM " + "usage2" + " WHERE " + UsageColumn.ID.columnName + " = ?";
        ensureReadableDatabase();
        final Cursor cursor = database.rawQuery(SQL, new String[]{String.valueOf(id)});
        boolean result = false;
        if (cursor != null) {
            try {
                // True when at least one row matches the id.
                result = cursor.moveToFirst();
            } catch (Exception e) {
                LogFileManager.logError("Usage.DataProvider: isFeatureExist(), " + e.getMessage());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private long rawAddFeature(int id) {
        final ContentValues values = new ContentValues();
        values.put(UsageColumn.ID.columnName, id);
        // A new row starts with every value at zero, so getFeaturesUsage leaves it out until it is
        // hit.
        values.put(UsageColumn.VALUE.columnName, 0);
        values.put(UsageColumn.RECENCY.columnName, 0);
        values.put(UsageColumn.FREQUENCY.columnName, 0);
        ensureWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        final long result = database.insert("usage2", null, values);

        if (result < 1) {
            LogFileManager.logVerbose("Usage.DataProvider: rawAddFeature(), insert record returned=" + result);
        }
        return result;
    }

    public synchronized boolean addFeature(int id) {
        ensureWritableDatabase();
        // An existing row counts as success, and the insert runs only for a new id.
        if (isFeatureExist(id)) {
            return true;
        }
        return rawAddFeature(id) > -1;
    }

    public synchronized void adjustInvalidRecencies(int newRecency,  int threshold) {
        final ContentValues values = new ContentValues();
        values.put(UsageColumn.RECENCY.columnName, newRecency);
        // Recency is stored as VARCHAR, so the CAST makes the comparison numeric: "99" is less
        // than 100 here, whereas as text it would sort after "100".
        final String where = "CAST(" + UsageColumn.RECENCY.columnName + " AS INTEGER) < ?";
        final String[] selection = {String.valueOf(threshold)};
        ensureWritableDatabase();
        LogFileManager.logVerbose("Usage.DataProvider: adjustInvalidRecencies(), adjusting invalid recencies ... updated rows count="
                + database.update("usage2", values, where, selection));
    }

    public synchronized String getFeaturesUsage() {
        return queryFeaturesUsage(true);
    }

    public synchronized boolean hitUsage(int id, String key) {
        ensureWritableDatabase();
        final int recency = RecencyCalc.getInstance().daysSinceBase();
        final String SQL = "SELECT * FROM " + "usage2" + " WHERE " + UsageColumn.ID.columnName + " = ?";
        final Cursor cursor = database.rawQuery(SQL, new String[]{String.valueOf(id)});
        int frequency = 0;
        // A missing row is inserted with zeros first, so the update below always has a row to
        // target, and frequency starts from 0.
        if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            rawAddFeature(id);
        } else {
            // Column 3 is the frequency column, matching FREQUENCY.index.
            frequency = cursor.getInt(3);
        }
        if(cursor != null) {
            cursor.close();
        }
        // This check runs after any insert, so a new zeroed row may stay behind when it throws.
        if (recency < 0 || frequency < 0) {
            throw new IllegalStateException("Invalid feature values recency = " + recency + " , frequency=" + frequency);
        }
        final ContentValues values = new ContentValues();
        values.put(UsageColumn.VALUE.columnName, key);
        values.put(UsageColumn.RECENCY.columnName, recency);
        values.put(UsageColumn.FREQUENCY.columnName, frequency + 1);
        final String where = UsageColumn.ID.columnName + " = ?";
        final String[] selection = {String.valueOf(id)};
        final long result = database.update("usage2", values, where, selection);
        // Anything but exactly one updated row is logged as a warning, but does not make the
        // method fail.
        if (result != 1) {
            LogFileManager.logWarning("Usage.DataProvider: hitUsage(), update record returned=" + result);
        }
        return result > -1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops usage2 and the older usage table, then recreates an empty usage2, so stored usage
        // is lost on any version change.
        dropTable(db);
        createTable(db);
    }
}
