/*
 * Keeps a per-feature usage table in SQLite, where each row holds a numeric id, a text value, a
 * recency and a hit count. Callers reach the one shared helper through getInstance, and each
 * public operation first opens the shared database handle in the mode it needs, then queries or
 * updates rows by id. hitUsage inserts a zeroed row when the id is missing, then overwrites value
 * and recency and adds one to the count. getFeaturesUsage turns every row whose count is above
 * zero into one comma-separated string, and freeDBase closes the static handle so that the next
 * operation reopens it.
 */
package com.solroren.usage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.solroren.update.utils.Logger;
import com.solroren.usage.RecencyCalc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataProvider extends SQLiteOpenHelper {
    /**
     * Guards the static database handle and writable flag; although it is an instance field,
     * getInstance only ever builds one helper, so all callers share this lock.
     */
    private final Object lock = new Object();
    private static DataProvider instance = null;
    /**
     * database is the single handle used by every operation, and writable records whether it came
     * from getWritableDatabase, so initWritableDBase knows when a read handle must be replaced.
     */
    private static SQLiteDatabase database = null;
    private static boolean writable = false;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "usage2.db";

    private DataProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    } // private DataProvider(Context context)

    private static void init(Context context) {
        Logger.v("Usage.DataProvider: init(),");
        if (instance != null)
            Logger.d("Usage.DataProvider: init(), already initialized.");
        instance = new DataProvider(context);
    } // private static void init(Context context)

    /**
     * Class-level synchronization stops two first callers from both building a helper.
     */
    public static synchronized DataProvider getInstance(Context context) {
        if (null == instance)
            init(context);

        return instance;
    } // public static DataProvider getInstance(Context context)

    /**
     * Nulling the handle after closing it makes the next initReadableDBase or initWritableDBase
     * call open a fresh one.
     */
    public void freeDBase() {
        Logger.v("Usage.DataProvider: freeDBase(), close the read/write dbase, count=");
        synchronized (lock) {
            if (database != null) {
                database.close();
                database = null;
            } // if (database != null)
        } // synchronized (lock)
    } // public void freeDBase()

    /**
     * Any handle already open is kept, writable or not, since a writable handle also serves reads.
     */
    private void initReadableDBase() {
        synchronized (lock) {
            if (database == null) {
                database = getReadableDatabase();
                writable = false;
            } // if (database == null)
        } // synchronized (lock)
    } // private void initReadableDBase()

    private void initWritableDBase() {
        synchronized (lock) {
            // SQLiteOpenHelper caches its database, so opened can be the very object already held;
            // it is closed only when it differs. On any failure the error is logged and the
            // previous handle and flag stay as they were.
            if ((database == null) || !writable) {
                try {
                    SQLiteDatabase opened = getWritableDatabase();
                    if ((database != null) && (database != opened))
                        database.close();
                    database = opened;
                    writable = true;
                } catch (SQLiteReadOnlyDatabaseException e) {
                    Logger.e("Usage.DataProvider: initWritableDBase(), SQLiteReadOnlyDatabaseException: "
                            + e.getMessage());
                } catch (SQLiteException e) {
                    Logger.e("Usage.DataProvider: initWritableDBase(), SQLiteException: " + e.getMessage());
                } catch (NullPointerException e) {
                    Logger.e("Usage.DataProvider: initWritableDBase(), NullPointerException: " + e.getMessage());
                } catch (Exception e) {
                    Logger.e("Usage.DataProvider: initWritableDBase(), " + e.getMessage());
                } // try/catch
            } // if ((database == null) || !writable)
        } // synchronized (lock)
    } // private void initWritableDBase()

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    } // public void onCreate(SQLiteDatabase db)

    /**
     * An upgrade discards all stored usage: both the current and the older table are dropped and
     * an empty table is created.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    } // public void onUpgrade(SQLiteDatabase db, int oldVersion, int
      // newVersion)

    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(UsageData.Usage.CREATE);
        } catch (SQLException e) {
            Logger.e("Usage.DataProvider: createTable(), Couldn't init table in usage database");
            // Rethrowing makes the helper's open fail instead of handing out a database without
            // the table.
            throw e;
        } // try/catch
    } // private void createTable(SQLiteDatabase db)

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(UsageData.Usage.DROP);
            db.execSQL(UsageData.Usage.DROP_OLD);
        } catch (SQLException e) {
            Logger.e("Usage.DataProvider: dropTable(), Couldn't drop table in usage database");
            throw e;
        } // try/catch
    } // private void dropTable(SQLiteDatabase db)

    /**
     * Returns true when the row already exists or when the insert yields a row id of 0 or more;
     * insert reports failure as -1.
     */
    public synchronized boolean addFeatureIfNeeded(int id) {
        initWritableDBase();
        if (isFeatureExist(id))
            return true;
        return rawAddFeature(id) > -1 ? true : false;
    } // public synchronized boolean addFeatureIfNeeded(int id)

    private boolean isFeatureExist(int id) {
        final String QUERY = "SELECT * FROM " + UsageData.Usage.TABLE_NAME + " WHERE " + UsageData.Usage._ID.m_sName
                + " = ?";
        initReadableDBase();
        // The id goes in as a bound argument rather than being spliced into the SQL.
        Cursor cursor = database.rawQuery(QUERY, new String[] { String.valueOf(id) });
        boolean isExists = false;
        try {
            if ((cursor != null) && cursor.moveToFirst())
                isExists = true;
        } catch (Exception e) {
            Logger.e("Usage.DataProvider: isFeatureExist(), " + e.getMessage());
        } // try/catch
        if (cursor != null)
            cursor.close();
        return isExists;
    } // private boolean isFeatureExist(int id)

    private long rawAddFeature(int id) {
        ContentValues values = new ContentValues();
        values.put(UsageData.Usage._ID.m_sName, id);
        // A new row starts with value, recency and frequency all 0, stored as text in the VARCHAR
        // columns.
        values.put(UsageData.Usage.VALUE.m_sName, 0);
        values.put(UsageData.Usage.RECENCY.m_sName, 0);
        values.put(UsageData.Usage.FREQUENCY.m_sName, 0);

        initWritableDBase();

        long result = database.insert(UsageData.Usage.TABLE_NAME, null, values);
        // Because _id is the INTEGER PRIMARY KEY, the returned row id equals the inserted id.
        if (result < 1) {
            Logger.v("Usage.DataProvider: rawAddFeature(), insert record returned=" + result);
        } // if (result < 1)
        return result;
    } // private long rawAddFeature(int id)

    public synchronized boolean hitUsage(int id) throws IllegalStateException {
        // Records a hit with the value "0".
        return hitUsage(id, "0");
    } // public synchronized boolean hitUsage(int id)

    public synchronized boolean hitUsage(int id, String value) throws IllegalStateException {
        initWritableDBase();

        int recency = RecencyCalc.getInstance().getRecency();
        int frequency = 0;

        String query = "SELECT * FROM " + UsageData.Usage.TABLE_NAME + " WHERE " + UsageData.Usage._ID.m_sName
                + " = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
        try {
            // Column ordinal 3 reads the count because SELECT * returns columns in CREATE order. A
            // missing id gets a zeroed row, so the update below has a row to change and frequency
            // stays 0.
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                frequency = cursor.getInt(UsageData.Usage.FREQUENCY.m_nOrdinal);
            } else
                rawAddFeature(id);
        } finally {
            if (cursor != null)
                cursor.close();
        } // try/finally

        // The check runs after the cursor is closed, and it stops a negative recency or count from
        // ever being written.
        if (recency < 0 || frequency < 0)
            throw new IllegalStateException("Invalid feature values recency = " + recency + " , frequency="
                    + frequency);

        ContentValues values = new ContentValues();
        values.put(UsageData.Usage.VALUE.m_sName, value);
        values.put(UsageData.Usage.RECENCY.m_sName, recency);
        // Value and recency are overwritten while the count grows by one: a stored frequency of 4
        // becomes 5, and a freshly inserted row becomes 1.
        values.put(UsageData.Usage.FREQUENCY.m_sName, (frequency + 1));

        String where = UsageData.Usage._ID.m_sName + " = ?";
        String[] whereArgs = { String.valueOf(id) };
        long result = database.update(UsageData.Usage.TABLE_NAME, values, where, whereArgs);
        // update returns the number of rows changed. A warning is logged when that is not exactly
        // 1, but any non-negative count is reported as success.
        if (result != 1)
            Logger.w("Usage.DataProvider: hitUsage(), update record returned=" + result);

        return (result > -1);
    } // public synchronized boolean hitUsage(int id, String value) throws
      // IllegalStateException

    public synchronized boolean initFeatureDefaults(int id, int frequency) throws IllegalStateException {
        // Only an existing row whose frequency is still 0 is changed, so seeded defaults never
        // overwrite real hits and an unknown id changes nothing; false is returned only when
        // update reports -1.
        ContentValues values = new ContentValues();
        values.put(UsageData.Usage.FREQUENCY.m_sName, frequency);

        String where = UsageData.Usage._ID.m_sName + " = ? AND " + UsageData.Usage.FREQUENCY.m_sName + " = 0";
        String[] whereArgs = { String.valueOf(id) };
        initWritableDBase();
        long result = database.update(UsageData.Usage.TABLE_NAME, values, where, whereArgs);
        if (result == -1)
            return false;
        return true;
    } // public synchronized boolean initFeatureDefaults(int id,int
      // frequency) throws IllegalStateException

    public synchronized String getFeaturesUsage() {
        // The public form lists only the features whose count is above 0.
        return getFeaturesUsage(true);
    } // public synchronized String getFeaturesUsage()

    /**
     * Each row becomes id_value_frequency_recency, and rows are joined by commas. For example,
     * rows (7, "a,b", freq 3, rec 12) and (9, "0", freq 1, rec 5) yield "7_a%3Bb_3_12,9_0_1_5".
     */
    private synchronized String getFeaturesUsage(boolean filtered) {
        String query = "SELECT * FROM " + UsageData.Usage.TABLE_NAME;
        if (filtered) {
            query += " WHERE " + UsageData.Usage.FREQUENCY.m_sName + " > 0";
        } // if (filtered)

        initReadableDBase();
        Cursor cursor = database.rawQuery(query, null);

        StringBuilder result = new StringBuilder(500);
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(UsageData.Usage._ID.m_nOrdinal);
                String value = cursor.getString(UsageData.Usage.VALUE.m_nOrdinal);
                int recency = cursor.getInt(UsageData.Usage.RECENCY.m_nOrdinal);
                int frequency = cursor.getInt(UsageData.Usage.FREQUENCY.m_nOrdinal);

                result.append(id);
                result.append("_");

                // Commas separate records, so they are turned into semicolons before URL encoding;
                // the encoded value can then sit in the query string that the sender builds.
                value = value.replace(',', ';');
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.e("Usage.DataProvider: getFeaturesUsage(), unsupported encode for: " + value);
                } // try/catch
                result.append(value);
                result.append("_");

                result.append(frequency);
                result.append("_");

                result.append(recency);
                result.append(",");
            } while (cursor.moveToNext());
        } // cursor moved to first

        if (cursor != null)
            cursor.close();

        result.trimToSize();
        // Drops the trailing comma, and returns an empty string when no row matched.
        return ((result.length() > 0) ? result.substring(0, result.length() - 1) : "");
    } // private synchronized String getFeaturesUsage(boolean filtered)

    public synchronized void adjustInvalidRecencies(int newValue, int maxInvalidValue) {
        ContentValues values = new ContentValues();
        values.put(UsageData.Usage.RECENCY.m_sName, newValue);

        // recency is stored as VARCHAR, so it is cast before comparing; as text "10" would sort
        // below "9". With maxInvalidValue 30, a stored "12" is rewritten and "45" is left alone.
        String where = "CAST(" + UsageData.Usage.RECENCY.m_sName + " AS INTEGER) < ?";
        String[] whereArgs = { String.valueOf(maxInvalidValue) };
        initWritableDBase();
        long result = database.update(UsageData.Usage.TABLE_NAME, values, where, whereArgs);
        Logger.v("Usage.DataProvider: adjustInvalidRecencies(), adjusting invalid recencies ... updated rows count=" + result);
    } // public synchronized void adjustInvalidRecencies(int newValue, int
      // maxInvalidValue)

    public static class UsageData {

        /**
         * Holds the table's SQL and one descriptor per column: its name, its position in a SELECT
         * * row and its table-qualified name.
         */
        public static class Usage {
            public static final String TABLE_NAME_OLD = "usage";
            public static final String TABLE_NAME = "usage2";
            public static final String ORDER_BY = "_id ASC";

            public static final String DROP_OLD = "DROP TABLE IF EXISTS " + TABLE_NAME_OLD;
            public static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

            /**
             * All three data columns are VARCHAR, so numbers come back as text unless they are
             * read with getInt or cast in SQL.
             */
            public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" + "_id INTEGER PRIMARY KEY, "
                    + "value VARCHAR, " + "recency VARCHAR, " + "frequency VARCHAR);";

            public final int m_nOrdinal;
            public final String m_sName;
            public final String m_sFullname;

            public Usage(String sName, int nOrdinal) {
                m_nOrdinal = nOrdinal;
                m_sName = sName;
                m_sFullname = Usage.TABLE_NAME + "." + m_sName;
            } // public Usage(String sName, int nOrdinal)

            /**
             * The ordinals must match the column order in CREATE, because cursors are read by
             * position.
             */
            public static final Usage _ID = new Usage("_id", 0);

            public static final Usage VALUE = new Usage("value", 1);

            public static final Usage RECENCY = new Usage("recency", 2);

            public static final Usage FREQUENCY = new Usage("frequency", 3);
        } // public static class Usage
    } // public static class UsageData
} // public class DataProvider extends SQLiteOpenHelper
