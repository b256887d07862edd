/*
 * Opens and versions the local FAQ database: questions, sections, rating aggregates and the user's
 * own ratings, in four tables whose schemas come from the table classes. One helper and one open
 * handle live in static fields. getInstance creates the helper on first use, openReadable opens
 * the handle once under a lock, and getMaxVersion reads through it. Raising DB_VERSION drops and
 * recreates every table, so all stored rows are lost.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.LogFileManager;

public class FaqDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "faq.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which rebuilds
     * every table empty.
     */
    private static final int DB_VERSION = 9;
    private static FaqDbHelper instance;
    /**
     * Static, so the handle is shared beyond any one helper object; nothing in this class closes
     * or resets it once opened.
     */
    private static SQLiteDatabase database;

    private final Object lock = new Object();

    private FaqDbHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Each CREATE runs in its own try, so a failure on one table is logged and the remaining
     * tables are still created.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.execSQL(FaqMainTable.CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("FaqDataProvider: createTable(), Couldn't init " + "main table:" + FaqMainTable.CREATE_TABLE_SQL);
        }
        try {
            db.execSQL(FaqSectionsTable.CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("FaqDataProvider: createTable(), Couldn't init " + "section table");
        }
        try {
            db.execSQL(FaqSocDataTable.CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("FaqDataProvider: createTable(), Couldn't init " + "faq data table");
        }
        try {
            db.execSQL(FaqUserTable.CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("FaqDataProvider: createTable(), Couldn't init " + "user table");
        }
    }

    /**
     * One try covers all four drops, so an error on one skips the drops after it; IF EXISTS keeps
     * absent tables from raising errors.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + FaqMainTable.TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FaqSectionsTable.TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FaqSocDataTable.TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FaqUserTable.TABLE_NAME + ";");
        } catch (SQLException e) {
            LogFileManager.logError("FaqDataProvider: dropTable(), Couldn't drop tables");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }

    /**
     * Creates the helper on the first call only; later calls return the same object and ignore the
     * context passed.
     */
    public static FaqDbHelper getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static void createInstance(Context context) {
        LogFileManager.logVerbose("FaqDataProvider: init(),");

        if (instance != null) {
            LogFileManager.logDebug("FaqDataProvider: init(), already initialized.");
        }

        instance = new FaqDbHelper(context);
    }

    /**
     * Opens the shared handle only if none is open yet; the lock keeps concurrent first calls from
     * opening it twice.
     */
    private void openReadable() {
        synchronized (lock) {
            if (database == null) {
                database = getReadableDatabase();
            }
        }
    }

    // Highest version id found in either the main or the sections table
    public int getMaxVersion() {
        openReadable();
        int result = 0;
        // An aggregate without GROUP BY always yields one row, which holds NULL when the table is
        // empty.
        String query = "SELECT max(" + FaqMainTable.VERSION_ID.name + ") FROM " + FaqMainTable.TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        query = "SELECT max(" + FaqSectionsTable.VERSION_ID.name + ") FROM " + FaqSectionsTable.TABLE_NAME;
        cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            int sectionMax = cursor.getInt(0);
            // Worked case: main table max 12 and sections max 15 give 15; a sections max of 9
            // keeps 12.
            if (sectionMax > result) {
                result = sectionMax;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
