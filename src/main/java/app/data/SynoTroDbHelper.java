/*
 * Stores an audio gallery in three SQLite tables keyed by item _id: audiogallerymain for item
 * metadata, audiogalleryaudiodata for download and like counters, and audiogalleryuser for the
 * user's downloaded flag and like state. A single helper from getInstance keeps one static handle.
 * Each query and write goes through openWritable, which opens the handle lazily under a lock, and
 * closeDatabase drops it so the next call reopens it. Writes to main and user rows decide between
 * update and insert with a prior existence query, and queryItems left-joins all three tables.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.LogFileManager;
import synotro.SynoTroFile;

public class SynoTroDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "synotro.db";
    /**
     * Any increase triggers onUpgrade on the next open, which drops and recreates all three tables
     * empty.
     */
    private static final int DB_VERSION = 23;
    private static SynoTroDbHelper instance;
    /**
     * Static and shared by all callers; null means not open, which both open methods test.
     */
    private static SQLiteDatabase database;

    /**
     * Guards opening and closing of the shared handle; queries and writes themselves run outside
     * the lock.
     */
    private final Object lock = new Object();

    private SynoTroDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Updates the main row whose _id matches; the values passed must not contain _id, which
     * saveItem adds only for inserts.
     */
    private void updateMainRow(int id, ContentValues mainValues) {
        openWritable();
        database.update("audiogallerymain", mainValues, "_id=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Each CREATE has its own try, so one failing table is logged and the others are still
     * created.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            final String CREATE_TABLE_SQL = "CREATE TABLE audiogallerymain ("
                    + "_id INTEGER PRIMARY KEY ,"
                    + "title VARCHAR ,"
                    + "description VARCHAR ,"
                    + "artist VARCHAR ,"
                    + "ext VARCHAR ,"
                    + "size INT ,"
                    + "type INT ,"
                    + "has_fajr INT ,"
                    + "version INT);";
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("SynoTroDataProvider: createTable(), Couldn't init " + "main table");
        }
        try {
            final String CREATE_TABLE_SQL = "CREATE TABLE audiogalleryaudiodata ("
                    + "_id INTEGER PRIMARY KEY ,"
                    + "downloads INT ,"
                    + "likes INT ,"
                    + "dislikes INT);";
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("SynoTroDataProvider: createTable(), Couldn't init " + "audio data table");
        }
        try {
            final String CREATE_TABLE_SQL = "CREATE TABLE audiogalleryuser ("
                    + "_id INTEGER PRIMARY KEY ,"
                    + "downloaded INT ,"
                    + "user_likes INT);";
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            LogFileManager.logError("SynoTroDataProvider: createTable(), Couldn't init " + "user table");
        }
    }

    /**
     * All three drops share one try block; an absent table is skipped. Other errors are only
     * logged.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS audiogallerymain;");
            db.execSQL("DROP TABLE IF EXISTS audiogalleryaudiodata;");
            db.execSQL("DROP TABLE IF EXISTS audiogalleryuser;");
        } catch (SQLException e) {
            LogFileManager.logError("SynoTroDataProvider: dropTable(), Couldn't drop tables");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }

    /**
     * Lazy singleton: the first call builds the helper, and later calls return it and ignore the
     * context.
     */
    public static SynoTroDbHelper getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static void createInstance(Context context) {
        LogFileManager.logVerbose("SynoTroDataProvider: init(),");

        if (instance != null) {
            LogFileManager.logDebug("SynoTroDataProvider: init(), already initialized.");
        }

        instance = new SynoTroDbHelper(context);
    }

    /**
     * Opens the shared handle only when none is open; an open handle, writable or not, is reused.
     */
    private void openReadable() {
        synchronized (lock) {
            if (database == null) {
                database = getReadableDatabase();
            }
        }
    }

    /**
     * Opens the shared handle, and retries the writable open while only a read-only handle is
     * held. Exceptions from the writable open are logged and
     * swallowed, then the read-only open is tried. An exception from that fallback is not caught
     * here.
     */
    private void openWritable() {
        synchronized (lock) {
            try {
                if (database == null || database.isReadOnly()) {
                    database = getWritableDatabase();
                }
            } catch (SQLiteException e) {
                LogFileManager.logError("SynoTroDataProvider: initWritableDBase(), " + "SQLiteException: " + e.getMessage());
            } catch (NullPointerException e) {
                LogFileManager.logError("SynoTroDataProvider: initWritableDBase(), " + "NullPointerException: " + e.getMessage());
            } catch (Exception e) {
                LogFileManager.logError("SynoTroDataProvider: initWritableDBase(), " + e.getMessage());
            }
        }
        // Fall back to a read-only handle when the writable one could not be opened
        if (database == null) {
            openReadable();
        }
    }

    /**
     * Empties only the counter table; items and user rows stay, and queryItems returns NULL
     * downloads, likes and dislikes until counters are inserted again.
     */
    public void clearAudioData() {
        openWritable();
        database.execSQL("DELETE FROM audiogalleryaudiodata;");
    }

    private void insertMainRow(ContentValues values) {
        openWritable();
        database.insert("audiogallerymain", null, values);
    }

    /**
     * True only when a user row exists and its downloaded value is 1; a missing row or any other
     * value gives false.
     */
    private boolean hasDownloaded(int id) {
        boolean hasDownloaded = false;
        openWritable();
        final String sql = "SELECT * FROM audiogalleryuser WHERE _id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            final int idx = cursor.getColumnIndexOrThrow("downloaded");
            final int hasDown = cursor.getInt(idx);
            hasDownloaded = hasDown == 1;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasDownloaded;
    }

    /**
     * moveToFirst succeeds only if at least one row matched, so this is an existence test on _id;
     * hasUserRow below does the same for the user table.
     */
    private boolean hasMainRow(int id) {
        openWritable();
        final String sql = "SELECT * FROM audiogallerymain WHERE _id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private boolean hasUserRow(int id) {
        openWritable();
        final String sql = "SELECT * FROM audiogalleryuser WHERE _id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Turns likes of 1 into 2 and -1 into -2, so queryUserLikes, which matches only 1 and -1,
     * stops returning them; the two updates touch disjoint rows.
     */
    public void resetUserLikes() {
        openWritable();
        ContentValues cv;
        cv = new ContentValues();
        cv.put("user_likes", 2);
        database.update("audiogalleryuser", cv, "user_likes=1", null);
        cv = new ContentValues();
        cv.put("user_likes", -2);
        database.update("audiogalleryuser", cv, "user_likes=-1", null);
    }

    /**
     * Returns 0 when already downloaded. Otherwise it returns the number of rows updated, or for a
     * new row the id from insert, e.g. 42 for id 42 since _id is the INTEGER PRIMARY KEY and so
     * the row id, or -1 if the insert fails.
     */
    public long markDownloaded(int id) {
        long result;
        if (hasDownloaded(id)) {
            return 0;
        } else {
            openWritable();
            final ContentValues values = new ContentValues();
            values.put("downloaded", 1);
            if (hasUserRow(id)) {
                result = database.update("audiogalleryuser", values, "_id=?", new String[]{String.valueOf(id)});
            } else {
                values.put("_id", id);
                result = database.insert("audiogalleryuser", null, values);
            }
        }
        return result;
    }

    /**
     * Updates an existing row without touching _id, or adds _id and inserts; ext is not written,
     * so a new row leaves it NULL and an update keeps its old value.
     */
    public void saveItem(SynoTroFile agf) {
        final ContentValues cv = new ContentValues();
        cv.put("title", agf.getTitle());
        cv.put("description", agf.getDescription());
        cv.put("artist", agf.getArtist());
        cv.put("size", agf.getSize());
        cv.put("type", agf.getType());
        cv.put("has_fajr", agf.getHasFajr());
        cv.put("version", agf.getVersionId());
        if (hasMainRow(agf.getId())) {
            updateMainRow(agf.getId(), cv);
        } else {
            cv.put("_id", agf.getId());
            insertMainRow(cv);
        }
    }

    /**
     * Updates or inserts the like state for one id; a newly inserted row gets only _id and
     * user_likes, leaving downloaded NULL.
     */
    public void setUserLikes(int id, int userLikes) {
        openWritable();
        final ContentValues values = new ContentValues();
        values.put("user_likes", userLikes);
        if (hasUserRow(id)) {
            database.update("audiogalleryuser", values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            values.put("_id", id);
            database.insert("audiogalleryuser", null, values);
        }
    }

    /**
     * Counters go in with a plain insert, so an id already present fails the primary key and keeps
     * its old counts; clearAudioData has to run first to refresh them.
     */
    public void insertAudioData(int id, int likes, int dislikes, int downloads) {
        openWritable();
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("likes", likes);
        values.put("dislikes", dislikes);
        values.put("downloads", downloads);
        database.insert("audiogalleryaudiodata", null, values);
        // Ensures every counted item has a user row, with downloaded and user_likes starting at 0.
        if (!hasUserRow(id)) {
            final ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("downloaded", 0);
            cv.put("user_likes", 0);
            database.insert("audiogalleryuser", null, cv);
        }
    }

    /**
     * Matches only user_likes of exactly 1 or -1, so rows moved to 2 or -2 by resetUserLikes are
     * left out. The cursor is moved to its first row when not empty, and the caller must close it.
     */
    public Cursor queryUserLikes() {
        openWritable();
        final String SELECT = "SELECT _id,user_likes FROM audiogalleryuser" +
                " WHERE user_likes = 1" +
                " OR user_likes = -1";
        Cursor result = database.rawQuery(SELECT, null);
        if (result != null && result.getCount() > 0) {
            result.moveToFirst();
        }
        return result;
    }

    /**
     * Closes only the shared handle and sets it to null under the lock, so the next data call
     * reopens it through openWritable.
     */
    public void closeDatabase() {
        LogFileManager.logVerbose("SynoTroDataProvider: freeDBase(), close the read/write dbase, count=");
        synchronized (lock) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * Order 0 sorts by downloads, 1 by likes and 2 by version, each with tie-breakers; any other
     * value adds no ORDER BY, so row order is left to SQLite.
     */
    public Cursor queryItems(int order) {
        openWritable();
        Cursor result;
        // LEFT JOINs keep items that have no counter or user row and fill those columns with NULL;
        // the main _id is aliased so the result has one unambiguous _id column.
        String SELECT = "SELECT audiogallerymain._id AS _id , "
                + "title , "
                + "artist , "
                + "size , "
                + "downloads , "
                + "likes , "
                + "dislikes , "
                + "downloaded , "
                + "user_likes FROM audiogallerymain"
                + " LEFT JOIN audiogalleryaudiodata ON audiogallerymain._id"
                + "=audiogalleryaudiodata._id"
                + " LEFT JOIN audiogalleryuser ON audiogallerymain._id"
                + "=audiogalleryuser._id";
        switch (order) {
            case 0:  //Order by Downloads
                SELECT = SELECT + " ORDER BY downloads DESC, likes DESC, dislikes ASC";
                break;
            case 1:  //Order by Likes
                SELECT = SELECT + " ORDER BY likes DESC, dislikes ASC, downloads DESC";
                break;
            case 2://Order by Version
                // version is not in the select list but can still be sorted on; SQLite sorts NULL
                // lowest, so DESC keys put NULLs last.
                SELECT = SELECT + " ORDER BY version DESC, dislikes ASC, downloads DESC";
                break;
            default:
                break;
        }
        result = database.rawQuery(SELECT, null);
        // The cursor is returned open and placed on its first row when there is one; closing it is
        // the caller's job.
        if (result != null && result.getCount() > 0) {
            result.moveToFirst();
        }
        return result;
    }

    public int getMaxVersion() {
        openWritable();
        int result = 0;
        // An aggregate without GROUP BY yields one row, which holds NULL when the table has no
        // items.
        Cursor cursor = database.rawQuery("SELECT max(version) FROM audiogallerymain", null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
