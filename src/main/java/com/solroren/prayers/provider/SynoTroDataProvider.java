package com.solroren.prayers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.prayers.audio.SynoTroFile;
import com.solroren.update.utils.Logger;

/**
 * Class responsible of creating and handling the app audio gallery
 */
public class SynoTroDataProvider extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper singleton. All methods share one static SQLiteDatabase, ms_Db, which is
     * opened lazily and kept open until freeDBase.
     */
    private static final String DATABASE_NAME = "synotro.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates every table. All rows are
     * lost, including the user's likes and downloaded flags.
     */
    private static final int DATABASE_VERSION = 23;

    private static SynoTroDataProvider ms_Instance;
    /**
     * Static and shared by all callers. Once opened, it is reused as is, whether it came from the
     * writable or the readable open.
     */
    private static SQLiteDatabase ms_Db = null;
    /**
     * Serializes opening and closing of ms_Db.
     */
    private final Object lock = new Object();

    /**
     * Default constructor.
     *
     * @param context The context.
     */
    private SynoTroDataProvider(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Class initialization.
     *
     * @param context The context.
     */
    private static void init(final Context context) {
        Logger.v("SynoTroDataProvider: init(),");
        if (ms_Instance != null) {
            Logger.d("SynoTroDataProvider: init(), already initialized.");
        }

        // Replaces any existing instance. The "already initialized" check only logs.
        ms_Instance = new SynoTroDataProvider(context);
    }

    /**
     * Get a singleton instance of this class.
     *
     * @param context The context.
     * @return Return an instance of the audio gallery data provider.
     */
    public static SynoTroDataProvider getInstance(final Context context) {
        if (ms_Instance == null) {
            init(context);
        }
        return ms_Instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        // Drops must come first: CREATE TABLE has no IF NOT EXISTS, so creating over existing
        // tables would fail.
        dropTables(db);
        createTables(db);
    }

    /**
     * Create all database tables.
     *
     * @param db The database where tables will be created.
     */
    private void createTables(final SQLiteDatabase db) {
        // Create the main table.
        try {
            // Each CREATE has its own try, so a failure on one table does not stop the others from
            // being created.
            db.execSQL(SynoTro.MainTable.CREATE);
        } catch (SQLException exception) {
            Logger.e("SynoTroDataProvider: createTable(), Couldn't init main table");
        }
        // Create the social info table.
        try {
            db.execSQL(SynoTro.SocialInfoTable.CREATE);
        } catch (SQLException exception) {
            Logger.e("SynoTroDataProvider: createTable(), Couldn't init audio data table");
        }
        // Create the user's extra info table.
        try {
            db.execSQL(SynoTro.UserTable.CREATE);
        } catch (SQLException exception) {
            Logger.e("SynoTroDataProvider: createTable(), Couldn't init user table");
        }
    }

    /**
     * Drop all database tables.
     *
     * @param db The database that tables will be dropped from.
     */
    private void dropTables(final SQLiteDatabase db) {
        // The three drops share one try. If one table is missing, the drops after it are skipped.
        // createTables then logs a failure for any table that still exists, and that table keeps
        // its old schema.
        try {
            db.execSQL(SynoTro.MainTable.DROP);
            db.execSQL(SynoTro.SocialInfoTable.DROP);
            db.execSQL(SynoTro.UserTable.DROP);
        } catch (SQLException exception) {
            Logger.e("SynoTroDataProvider: dropTable(), Couldn't drop tables");
        }
    }

    /**
     * Close the shared database connection, if open.
     */
    public void freeDBase() {
        // The next data call reopens the database lazily through initWritableDBase. Cursors
        // already returned came from the connection closed here.
        Logger.v("SynoTroDataProvider: freeDBase(), close the read/write dbase, count=");
        synchronized (lock) {
            if (ms_Db != null) {
                ms_Db.close();
                ms_Db = null;
            }
        }
    }

    /**
     * Init the database using getReadableDatabase in synchronization lock.
     */
    private void initReadableDBase() {
        synchronized (lock) {
            if (ms_Db == null) {
                // Only opens when nothing is open yet. An existing handle is never swapped.
                ms_Db = getReadableDatabase();
            }
        }
    }

    /**
     * Init the database using getWritableDatabase in synchronization lock.
     */
    private void initWritableDBase() {
        synchronized (lock) {
            // Open failures are logged and swallowed. The code after the lock then falls back to
            // getReadableDatabase, which is not guarded against exceptions.
            try {
                if (ms_Db == null || ms_Db.isReadOnly()) {
                    ms_Db = getWritableDatabase();
                }
            } catch (SQLiteException ex) {
                Logger.e("SynoTroDataProvider: initWritableDBase(), SQLiteException: " + ex.getMessage());
            } catch (NullPointerException ex) {
                Logger.e("SynoTroDataProvider: initWritableDBase(), NullPointerException: " + ex.getMessage());
            } catch (Exception ex) {
                Logger.e("SynoTroDataProvider: initWritableDBase(), " + ex.getMessage());
            }
        }
        if (ms_Db == null) {
            initReadableDBase();
        }
    }

    /**
     * Add a new audio info to the database.
     *
     * @param oRecord the audio to be save.
     */
    public void addOrUpdateFileInfoRecord(final SynoTroFile oRecord) {
        // prepare the values for the file info.
        ContentValues values = new ContentValues();
        values.put(SynoTro.MainTable.TITLE, oRecord.getTitle());
        values.put(SynoTro.MainTable.DESCRIPTION, oRecord.getDescription());
        values.put(SynoTro.MainTable.ARTIST, oRecord.getArtist());
        values.put(SynoTro.MainTable.SIZE, oRecord.getSize());
        values.put(SynoTro.MainTable.TYPE, oRecord.getType());
        values.put(SynoTro.MainTable.HAS_FAJR, oRecord.getHasFajr());
        values.put(SynoTro.MainTable.VERSION, oRecord.getVersion());

        // Check then write. _ID is added only for the insert, because the update already targets
        // the row by id in its WHERE clause.
        if (isAudioFileRecExist(oRecord.getId())) {
            updateFileInfoRecord(oRecord.getId(), values);
        } else {
            // The record's own id becomes the primary key. Rows in the three tables are therefore
            // joined by that same id.
            values.put(SynoTro.MainTable._ID, oRecord.getId());
            insertFileInfoRecord(values);
        }
    }


    /**
     * Remove the downloads information added to the social info.
     */
    public void truncateSocialInfo() {
        initWritableDBase();
        // Deletes every social row, but the user table is untouched. Likes and downloaded flags
        // therefore survive a refresh of social counts.
        ms_Db.execSQL(SynoTro.SocialInfoTable.TRUNCATE);
    }

    /**
     * Add the social info of an audio to the database.
     *
     * @param nID        the audio ID.
     * @param nLikes     the number of likes to be saved.
     * @param nDislikes  the number of dislikes to be saved.
     * @param nDownloads the number of downloads to be saved.
     */
    public void addSocialInfo(final int nID, int nLikes, int nDislikes, int nDownloads) {
        initWritableDBase();
        ContentValues values = new ContentValues();

        values.put(SynoTro.SocialInfoTable._ID, nID);
        values.put(SynoTro.SocialInfoTable.LIKES, nLikes);
        values.put(SynoTro.SocialInfoTable.DISLIKES, nDislikes);
        values.put(SynoTro.SocialInfoTable.DOWNLOADS, nDownloads);
        // A plain insert, not a replace. If a row with this id already exists, the primary key
        // conflict makes insert return -1 and leaves the old counts in place. The social table
        // must therefore be truncated before it is refilled.
        ms_Db.insert(SynoTro.SocialInfoTable.TABLE_NAME, null, values);
        // Creates the user row only when missing, with DOWNLOADED 0 and USER_LIKES 0. Existing
        // flags are never reset here.
        if (!isAudioFileUserRecExist(nID)) {
            ContentValues values2 = new ContentValues();

            values2.put(SynoTro.UserTable._ID, nID);
            values2.put(SynoTro.UserTable.DOWNLOADED, 0);
            values2.put(SynoTro.UserTable.USER_LIKES, 0);
            ms_Db.insert(SynoTro.UserTable.TABLE_NAME, null, values2);
        }
    }

    /**
     * Insert the main audio info to the database.
     *
     * @param oValues the audio info to be saved.
     */
    private void insertFileInfoRecord(final ContentValues oValues) {
        initWritableDBase();
        ms_Db.insert(SynoTro.MainTable.TABLE_NAME, null, oValues);
    }

    /**
     * Update an audio main record in the database.
     *
     * @param nID     audio id.
     * @param oValues audio info values.
     */
    private void updateFileInfoRecord(final int nID, final ContentValues oValues) {
        initWritableDBase();
        ms_Db.update(SynoTro.MainTable.TABLE_NAME, oValues, SynoTro.MainTable._ID
                + "=?", new String[]{String.valueOf(nID)});
    }


    /**
     * Add or update the downloaded flag of the audio.
     *
     * @param nID the audio ID.
     * @return the number of updated rows, or the inserted row id.
     */
    public long addOrUpdateDownloaded(final int nID) {
        // Returns 0 when nothing changes. Otherwise the result is an updated-row count or, for a
        // new row, the inserted row id, so callers cannot compare the two.
        if (isAudioFileDownloaded(nID)) {
            return 0; // it is already set before, no update needed.
        }
        initWritableDBase();
        ContentValues values = new ContentValues();

        values.put(SynoTro.UserTable.DOWNLOADED, 1);
        if (isAudioFileUserRecExist(nID)) {
            return ms_Db.update(SynoTro.UserTable.TABLE_NAME, values, SynoTro.UserTable._ID
                    + "=?", new String[]{String.valueOf(nID)});
        } else {
            // Only DOWNLOADED is set on a new row, so USER_LIKES stays NULL there.
            values.put(SynoTro.UserTable._ID, nID);
            return ms_Db.insert(SynoTro.UserTable.TABLE_NAME, null, values);
        }
    }

    /**
     * Add or update the likeable state of the audio.
     *
     * @param nID         the audio ID.
     * @param nLikeStatus the like status needed to be db saved.
     */
    public void addOrUpdateLikeState(final int nID, final int nLikeStatus) {
        initWritableDBase();
        ContentValues values = new ContentValues();

        // USER_LIKES 1 or -1 marks a like or dislike not yet sent. updateLikeStateAfterSubmitting
        // turns these into 2 or -2.
        values.put(SynoTro.UserTable.USER_LIKES, nLikeStatus);
        if (isAudioFileUserRecExist(nID)) {
            ms_Db.update(SynoTro.UserTable.TABLE_NAME, values, SynoTro.UserTable._ID
                    + "=?", new String[]{String.valueOf(nID)});
        } else {
            // A new row here leaves DOWNLOADED NULL. isAudioFileDownloaded reads NULL as 0,
            // meaning not downloaded.
            values.put(SynoTro.UserTable._ID, nID);
            ms_Db.insert(SynoTro.UserTable.TABLE_NAME, null, values);
        }
    }

    /**
     * Update the likeable audio user status after at least one audio status sent to server.
     */
    public void updateLikeStateAfterSubmitting() {
        // Two separate updates with no transaction. Every pending row is promoted, including any
        // marked after checkUserLikesRequireSubmitting was read.
        initWritableDBase();
        ContentValues likeValues = new ContentValues();
        likeValues.put(SynoTro.UserTable.USER_LIKES, 2);
        ms_Db.update(SynoTro.UserTable.TABLE_NAME, likeValues, SynoTro.UserTable.USER_LIKES
                + "=1", null);
        ContentValues dislikeValues = new ContentValues();
        dislikeValues.put(SynoTro.UserTable.USER_LIKES, -2);
        ms_Db.update(SynoTro.UserTable.TABLE_NAME, dislikeValues, SynoTro.UserTable.USER_LIKES
                + "=-1", null);
    }

    /**
     * Get all audios sorted by a specific criteria.
     *
     * @param nSortOrder audios sorting criteria.
     * @return a records cursor of all audios.
     */
    public Cursor getAllAudios(final int nSortOrder) {
        initWritableDBase();
        String sQuery = "";
        if (nSortOrder == SynoTro.SocialInfoTable.SORT_DOWNLOAD) {
            // LEFT JOINs keep audios that have no social or user row; their counts come back NULL.
            // MainTable._id is qualified and aliased because all three tables have an _id column,
            // and Android cursor adapters look for "_id".
            sQuery =
                    "SELECT " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + " AS " + SynoTro.MainTable._ID
                            + " , " + SynoTro.MainTable.TITLE
                            + " , " + SynoTro.MainTable.ARTIST
                            + " , " + SynoTro.MainTable.SIZE
                            + " , " + SynoTro.SocialInfoTable.DOWNLOADS
                            + " , " + SynoTro.SocialInfoTable.LIKES
                            + " , " + SynoTro.SocialInfoTable.DISLIKES
                            + " , " + SynoTro.UserTable.DOWNLOADED
                            + " , " + SynoTro.UserTable.USER_LIKES
                            + " FROM " + SynoTro.MainTable.TABLE_NAME
                            + " LEFT JOIN " + SynoTro.SocialInfoTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.SocialInfoTable.TABLE_NAME + "." + SynoTro.SocialInfoTable._ID
                            + " LEFT JOIN " + SynoTro.UserTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.UserTable.TABLE_NAME + "." + SynoTro.UserTable._ID
                            + " ORDER BY " + SynoTro.SocialInfoTable.DOWNLOADS + " DESC, " + SynoTro.SocialInfoTable.LIKES + " DESC, " + SynoTro.SocialInfoTable.DISLIKES + " ASC";
        } else if (nSortOrder == SynoTro.SocialInfoTable.SORT_LIKES) {
            sQuery =
                    "SELECT " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + " AS " + SynoTro.MainTable._ID
                            + " , " + SynoTro.MainTable.TITLE
                            + " , " + SynoTro.MainTable.ARTIST
                            + " , " + SynoTro.MainTable.SIZE
                            + " , " + SynoTro.SocialInfoTable.DOWNLOADS
                            + " , " + SynoTro.SocialInfoTable.LIKES
                            + " , " + SynoTro.SocialInfoTable.DISLIKES
                            + " , " + SynoTro.UserTable.DOWNLOADED
                            + " , " + SynoTro.UserTable.USER_LIKES
                            + " FROM " + SynoTro.MainTable.TABLE_NAME
                            + " LEFT JOIN " + SynoTro.SocialInfoTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.SocialInfoTable.TABLE_NAME + "." + SynoTro.SocialInfoTable._ID
                            + " LEFT JOIN " + SynoTro.UserTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.UserTable.TABLE_NAME + "." + SynoTro.UserTable._ID
                            + " ORDER BY " + SynoTro.SocialInfoTable.LIKES + " DESC, " + SynoTro.SocialInfoTable.DISLIKES + " ASC, " + SynoTro.SocialInfoTable.DOWNLOADS + " DESC";
        } else if (nSortOrder == SynoTro.MainTable.SORT_RECENT) {
            sQuery =
                    "SELECT " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + " AS " + SynoTro.MainTable._ID
                            + " , " + SynoTro.MainTable.TITLE
                            + " , " + SynoTro.MainTable.ARTIST
                            + " , " + SynoTro.MainTable.SIZE
                            + " , " + SynoTro.SocialInfoTable.DOWNLOADS
                            + " , " + SynoTro.SocialInfoTable.LIKES
                            + " , " + SynoTro.SocialInfoTable.DISLIKES
                            + " , " + SynoTro.UserTable.DOWNLOADED
                            + " , " + SynoTro.UserTable.USER_LIKES
                            + " FROM " + SynoTro.MainTable.TABLE_NAME
                            + " LEFT JOIN " + SynoTro.SocialInfoTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.SocialInfoTable.TABLE_NAME + "." + SynoTro.SocialInfoTable._ID
                            + " LEFT JOIN " + SynoTro.UserTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.UserTable.TABLE_NAME + "." + SynoTro.UserTable._ID
                            + " ORDER BY " + SynoTro.MainTable.VERSION + " DESC, " + SynoTro.SocialInfoTable.DISLIKES + " ASC, "
                            + SynoTro.SocialInfoTable.DOWNLOADS + " DESC";
        } else {
            // Any unrecognized sort value gets no ORDER BY, so row order is unspecified.
            sQuery =
                    "SELECT " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + " AS " + SynoTro.MainTable._ID
                            + " , " + SynoTro.MainTable.TITLE
                            + " , " + SynoTro.MainTable.ARTIST
                            + " , " + SynoTro.MainTable.SIZE
                            + " , " + SynoTro.SocialInfoTable.DOWNLOADS
                            + " , " + SynoTro.SocialInfoTable.LIKES
                            + " , " + SynoTro.SocialInfoTable.DISLIKES
                            + " , " + SynoTro.UserTable.DOWNLOADED
                            + " , " + SynoTro.UserTable.USER_LIKES
                            + " FROM " + SynoTro.MainTable.TABLE_NAME
                            + " LEFT JOIN " + SynoTro.SocialInfoTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.SocialInfoTable.TABLE_NAME + "." + SynoTro.SocialInfoTable._ID
                            + " LEFT JOIN " + SynoTro.UserTable.TABLE_NAME
                            + " ON " + SynoTro.MainTable.TABLE_NAME + '.' + SynoTro.MainTable._ID + "=" + SynoTro.UserTable.TABLE_NAME + "." + SynoTro.UserTable._ID;
        }
        Cursor oResult = ms_Db.rawQuery(sQuery, null);
        // A non-empty cursor is returned already on its first row, while an empty one stays before
        // the first row. The caller owns the cursor and must close it.
        if (null != oResult && oResult.getCount() > 0) {
            oResult.moveToFirst();
        }
        return oResult;
    }

    /**
     * Check if an audio exists in the database using its ID.
     *
     * @param nID audio ID.
     * @return true if exists.
     */
    private boolean isAudioFileRecExist(final int nID) {
        initWritableDBase();
        Cursor cursor = ms_Db.rawQuery("SELECT * FROM " + SynoTro.MainTable.TABLE_NAME + " WHERE "
                + SynoTro.MainTable._ID
                + " = ?", new String[]{String.valueOf(nID)});
        // moveToFirst is false on an empty result, so a missing row yields false.
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Check if an audio has a user record in the database using its ID.
     *
     * @param nID audio ID.
     * @return true if exists.
     */
    private boolean isAudioFileUserRecExist(final int nID) {
        initWritableDBase();
        Cursor cursor = ms_Db.rawQuery("SELECT * FROM " + SynoTro.UserTable.TABLE_NAME + " WHERE "
                + SynoTro.UserTable._ID
                + " = ?", new String[]{String.valueOf(nID)});
        boolean result = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Check if an audio is flagged as downloaded by the user.
     *
     * @param nID audio ID.
     * @return true if downloaded.
     */
    private boolean isAudioFileDownloaded(final int nID) {
        initWritableDBase();
        Cursor cursor = ms_Db.rawQuery("SELECT * FROM " + SynoTro.UserTable.TABLE_NAME + " WHERE "
                + SynoTro.UserTable._ID
                + " = ?", new String[]{String.valueOf(nID)});
        // Cursor.getInt reads a NULL DOWNLOADED as 0, so rows created by addOrUpdateLikeState
        // count as not downloaded.
        boolean result = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndexOrThrow(SynoTro.UserTable.DOWNLOADED)) == 1;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Get the latest version of the audio that exists in database.
     * @return version number
     */
    public int getLatestVersion() {
        initWritableDBase();
        // max() over an empty table still returns one row holding NULL. getInt turns that NULL
        // into 0, so an empty gallery reports version 0.
        Cursor oResult = ms_Db.rawQuery("SELECT max(" + SynoTro.MainTable.VERSION + ") FROM " + SynoTro.MainTable.TABLE_NAME, null);
        int nVersion = 0;
        if (null != oResult && oResult.getCount() > 0 && oResult.moveToFirst()) {
            nVersion = oResult.getInt(0);
        }
        if (oResult != null) {
            oResult.close();
        }
        return nVersion;
    }

    /**
     * Check which audio required to submit a rating action.
     * @return a cursor of the user records with a like state not yet submitted.
     */
    public Cursor checkUserLikesRequireSubmitting() {
        initWritableDBase();
        // Returns only _id and USER_LIKES, for rows in the pending states 1 and -1. Cursor
        // positioning and ownership work as in getAllAudios.
        Cursor oResult = ms_Db.rawQuery("SELECT " + SynoTro.UserTable._ID + "," + SynoTro.UserTable.USER_LIKES + " FROM " + SynoTro.UserTable.TABLE_NAME + " WHERE "
                + SynoTro.UserTable.USER_LIKES + " = 1" + " OR " + SynoTro.UserTable.USER_LIKES + " = -1", null);
        if (null != oResult && oResult.getCount() > 0) {
            oResult.moveToFirst();
        }
        return oResult;
    }

    /**
     * Class representing audio gallery entity table.
     */
    public static class SynoTro {

        /**
         * Class representing the audio main table and contains audio static data.
         */
        public static class MainTable {
            /**
             * Table name.
             */
            public static final String TABLE_NAME = "audiogallerymain";
            /**
             * Create table statement.
             */
            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" + MainTable._ID + " INTEGER PRIMARY KEY "
                            + ',' + MainTable.TITLE + " VARCHAR"
                            + " ," + MainTable.DESCRIPTION + " VARCHAR"
                            + " ," + MainTable.ARTIST + " VARCHAR"
                            + " ," + MainTable.EXT + " VARCHAR"
                            + " ," + MainTable.SIZE + " INT"
                            + " ," + MainTable.TYPE + " INT"
                            + " ," + MainTable.HAS_FAJR + " INT"
                            + " ," + MainTable.VERSION + " INT"
                            + ");";
            /**
             * Drop table statement.
             */
            public static final String DROP =
                    "DROP TABLE IF EXISTS " + TABLE_NAME + ';';
            /**
             * Column names.
             */
            public static final String _ID = "_id";
            public static final String TITLE = "title";
            public static final String DESCRIPTION = "description";
            public static final String ARTIST = "artist";
            public static final String EXT = "ext";
            public static final String SIZE = "size";
            public static final String TYPE = "type";
            public static final String HAS_FAJR = "has_fajr";
            /**
             * Used both for the recent sort and for getLatestVersion's max().
             */
            public static final String VERSION = "version";

            /**
             * Sort order criteria.
             */
            public static final int SORT_RECENT = 2;
        }


        /**
         * This class is responsible for saving audio social info.
         */
        public static class SocialInfoTable {
            /**
             * Table name.
             */
            public static final String TABLE_NAME = "audiogalleryaudiodata";
            /**
             * Create table statement.
             */
            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" + SocialInfoTable._ID + " INTEGER PRIMARY KEY "
                            + ',' + SocialInfoTable.DOWNLOADS + " INT"
                            + " ," + SocialInfoTable.LIKES + " INT"
                            + " ," + SocialInfoTable.DISLIKES + " INT"
                            + ");";
            /**
             * Drop table statement.
             */
            public static final String DROP =
                    "DROP TABLE IF EXISTS " + TABLE_NAME + ';';
            /**
             * Truncate table statement.
             */
            public static final String TRUNCATE =
                    "DELETE FROM " + TABLE_NAME + ';';
            /**
             * Column names.
             */
            public static final String _ID = "_id";
            public static final String DOWNLOADS = "downloads";
            public static final String LIKES = "likes";
            public static final String DISLIKES = "dislikes";

            /**
             * Sort order criteria.
             */
            public static final int SORT_DOWNLOAD = 0;
            /**
             * All three sort constants share one value space across the two table classes.
             * getAllAudios compares against each of them, so 0, 1 and 2 must stay distinct.
             */
            public static final int SORT_LIKES = 1;
        }

        /**
         * This class is responsible for check if an audio has been seen/downloaded by the user before or not.
         * This table fields related to the user actions so the user will not be notified when new audios added to the gallery.
         */
        public static class UserTable {
            /**
             * Table name.
             */
            public static final String TABLE_NAME = "audiogalleryuser";

            /**
             * Create table statement.
             */
            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" + UserTable._ID + " INTEGER PRIMARY KEY "
                            + ',' + UserTable.DOWNLOADED + " INT"
                            + " ," + UserTable.USER_LIKES + " INT"
                            + ");";
            /**
             * Drop table statement.
             */
            public static final String DROP =
                    "DROP TABLE IF EXISTS " + TABLE_NAME + ';';
            /**
             * Column names.
             */
            public static final String _ID = "_id";
            /**
             * 1 means downloaded; 0 or NULL means not.
             */
            public static final String DOWNLOADED = "downloaded";
            /**
             * 0 for none, 1 or -1 for a pending like or dislike, 2 or -2 once submitted. Rows
             * inserted by addOrUpdateDownloaded leave it NULL.
             */
            public static final String USER_LIKES = "user_likes";
        }

    }
}
