/*
 * Stores FAQ content for an app in a local SQLite database: questions and answers, section names,
 * shared rating statistics and the user's own ratings, each kept per question id and, for content,
 * per language id. One lazily created instance owns a single static database handle that every
 * method opens on demand through initReadableDBase or initWritableDBase, guarded by a lock, until
 * freeDBase closes it. Content arrives through the add-or-update methods, which first query for
 * the composite key and then update or insert. Reads return either filled records or open cursors
 * built from the column descriptors in the nested Faq classes.
 */
package com.solroren.prayers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.prayers.service.faq.FaqQARecord;
import com.solroren.prayers.service.faq.FaqSectionRecord;
import com.solroren.update.utils.Logger;

/**
 * Extends SQLiteOpenHelper so the platform calls onCreate for a new file and onUpgrade when the
 * stored schema version is lower than DATABASE_VERSION.
 */
public class FaqDataProvider extends SQLiteOpenHelper {

    /**
     * This is the single instance of the class.
     */
    private static FaqDataProvider sInstance;

    /**
     * require to sync the database access
     */
    private final Object lock = new Object();

    /**
     * It represents database for reading and writing.
     */
    private static SQLiteDatabase mDb;

    /**
     * Database details
     */
    private static final String DATABASE_NAME = "faq.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates all four
     * tables, so every stored row is lost, the user's own ratings included.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Private so callers go through getInstance and share one helper per process.
     */
    private FaqDataProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Initializes the faq information database methods provider.
     *
     * @param context the application context.
     */
    private static void init(Context context) {
        Logger.v("FaqDataProvider: init(),");
        // Only logs a repeat call; the instance is replaced either way.
        if (sInstance != null)
            Logger.d("FaqDataProvider: init(), already initialized.");
        sInstance = new FaqDataProvider(context);
    }

    /**
     * Returns the instance of the class.
     *
     * @return the instance of the class.
     */
    public static FaqDataProvider getInstance(Context context) {
        // Creates the helper on the first call only; later calls ignore the context passed in and
        // return the existing instance.
        if (sInstance == null)
            init(context);
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate data: the old tables are removed and rebuilt empty, so content
        // must be downloaded again.
        dropTables(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // Each table is created in its own try block, so a failure on one table is logged and the
        // remaining tables are still created.
        try {
            String sql = Faq.MainTable.CREATE;
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.e("FaqDataProvider: createTable(), Couldn't init main table:" + Faq.MainTable.CREATE);
        }
        try {
            String sql = Faq.SectionTable.CREATE;
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.e("FaqDataProvider: createTable(), Couldn't init section table");
        }
        try {
            String sql = Faq.SocialInfoTable.CREATE;
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.e("FaqDataProvider: createTable(), Couldn't init faq data table");
        }
        try {
            String sql = Faq.UserTable.CREATE;
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.e("FaqDataProvider: createTable(), Couldn't init user table");
        }
    }

    private void dropTables(SQLiteDatabase db) {
        // The four drops share one try block; if one throws, the drops after it are not run. DROP
        // TABLE IF EXISTS does not fail when a table is missing.
        try {
            String sql = Faq.MainTable.DROP;
            db.execSQL(sql);
            sql = Faq.SectionTable.DROP;
            db.execSQL(sql);
            sql = Faq.SocialInfoTable.DROP;
            db.execSQL(sql);
            sql = Faq.UserTable.DROP;
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.e("FaqDataProvider: dropTable(), Couldn't drop tables");
        }
    }

    public void freeDBase() {
        Logger.v("FaqDataProvider: freeDBase(), close the read/write dbase, count=");
        // Closing and clearing under the lock makes the next init call open a fresh handle instead
        // of reusing a closed one.
        synchronized (lock) {
            if (mDb != null)
                mDb.close();
            mDb = null;
        }
    }

    /**
     * Initializes the data base for reading.
     */
    private void initReadableDBase() {
        synchronized (lock) {
            // Reuses any open handle, so a handle opened by initWritableDBase is also used for
            // reads.
            if (mDb == null) {
                mDb = getReadableDatabase();
            }
        }
    }

    /**
     * Initializes the data base for reading and writing
     */
    private void initWritableDBase() {
        synchronized (lock) {
            try {
                // An existing handle is kept as it is, even one opened for reading, so this does
                // not upgrade a readable handle to a writable one.
                if (mDb == null) {
                    mDb = getWritableDatabase();
                }
            } catch (Exception e) {
                Logger.e("FaqDataProvider: initWritableDBase(), " + e.getMessage());
            }

        }
        // Fall back to a readable database if the writable one couldn't be opened
        if (mDb == null)
            initReadableDBase();
    }

    public void addOrUpdateFaqInfoRecord(FaqQARecord rec) {
        // Only the non-key columns go into values at first; the update path must not change _id or
        // lang because they form the row's primary key.
        ContentValues values = new ContentValues();
        values.put(Faq.MainTable.TITLE.m_sName, rec.getTitle());
        values.put(Faq.MainTable.QUESTION.m_sName, rec.getQuestion());
        values.put(Faq.MainTable.ANSWER.m_sName, rec.getAnswer());
        values.put(Faq.MainTable.SECTION_ID.m_sName, rec.getSectionId());
        values.put(Faq.MainTable.VERSION_ID.m_sName, rec.getVersionId());
        // Checks for an existing (id, language) pair before writing. For example, id 12 in
        // language 2 is updated in place if that row exists; otherwise a new row with _id 12 and
        // lang 2 is inserted.
        if (isFaqQARecExist(rec.getId(), rec.getLangId()))
            updateFaqInfoRecord(rec.getId(), rec.getLangId(), values);
        else {
            values.put(Faq.MainTable.LANG_ID.m_sName, rec.getLangId());
            values.put(Faq.MainTable._ID.m_sName, rec.getId());
            insertFaqInfoRecord(values);
        }
    }

    public void addOrUpdateSectionRecord(FaqSectionRecord rec) {
        // Same pattern as addOrUpdateFaqInfoRecord, applied to the sections table with the same
        // composite key of id and language.
        ContentValues values = new ContentValues();
        values.put(Faq.SectionTable.SECTION_NAME.m_sName, rec.getFaqSectionName());
        values.put(Faq.SectionTable.VERSION_ID.m_sName, rec.getVersionId());
        if (isFaqSectionExist(rec.getId(), rec.getLangId()))
            updateSectionRecord(rec.getId(), rec.getLangId(), values);
        else {
            values.put(Faq.SectionTable.LANG_ID.m_sName, rec.getLangId());
            values.put(Faq.SectionTable._ID.m_sName, rec.getId());
            insertSectionRecord(values);
        }
    }

    public void truncateSocialInfo() {
        initWritableDBase();
        // Deletes every statistics row, so addSocialInfo can reload the full set without clashing
        // on existing qa_id keys.
        mDb.execSQL(Faq.SocialInfoTable.TRUNCATE);
    }

    /**
     * Inserts one statistics row per question. qa_id is the table's primary key, so inserting an
     * id that is already present fails through SQLiteDatabase.insert, which logs the error and
     * returns -1 instead of throwing.
     */
    public void addSocialInfo(int id, int average, int userCount) {
        initWritableDBase();
        ContentValues values = new ContentValues();
        values.put(Faq.SocialInfoTable.QA_ID.m_sName, id);
        values.put(Faq.SocialInfoTable.AVERAGE_RATE.m_sName, average);
        values.put(Faq.SocialInfoTable.USER_COUNT.m_sName, userCount);
        mDb.insert(Faq.SocialInfoTable.TABLE_NAME, null, values);
    }

    private void insertFaqInfoRecord(ContentValues values) {
        initWritableDBase();
        mDb.insert(Faq.MainTable.TABLE_NAME, null, values);

    }
    private void updateFaqInfoRecord(int id, int langId, ContentValues values) {
        initWritableDBase();
        // The id and language are bound as arguments, and the WHERE clause matches both, so only
        // the row for that language version changes.
        mDb.update(Faq.MainTable.TABLE_NAME, values, Faq.MainTable._ID.m_sName +
                "=? AND " + Faq.MainTable.LANG_ID.m_sName + "=?", new String[]{
                String.valueOf(id), String.valueOf(langId)});
    }

    private void insertSectionRecord(ContentValues values) {
        initWritableDBase();
        mDb.insert(Faq.SectionTable.TABLE_NAME, null, values);
    }
    private void updateSectionRecord(int id, int langId, ContentValues values) {
        initWritableDBase();
        mDb.update(Faq.SectionTable.TABLE_NAME, values, Faq.SectionTable._ID.m_sName +
                "=? AND " + Faq.SectionTable.LANG_ID.m_sName + "=?", new String[]{
                    String.valueOf(id), String.valueOf(langId)});
    }

    /**
     * Keeps one rating row per question id, with no language column, so a rating applies to every
     * language version of the question.
     */
    public void addOrUpdateRate(int qaId, int rated) {
        initWritableDBase();
        ContentValues values = new ContentValues();
        values.put(Faq.UserTable.USER_RATE.m_sName, rated);
        // Existing rows keep their qa_id and only the rate changes; new rows also get qa_id, which
        // is the table's primary key.
        if (isFaqUserRecExist(qaId))
            mDb.update(Faq.UserTable.TABLE_NAME, values, Faq.UserTable.QA_ID.m_sName +
                    "=?", new String[]{String.valueOf(qaId)});
        else {
            values.put(Faq.UserTable.QA_ID.m_sName, qaId);
            mDb.insert(Faq.UserTable.TABLE_NAME, null, values);
        }
    }

    public void updateRatesAfterSubmitting() {
        initWritableDBase();
        // Makes every stored rate zero or negative. For example, 4 becomes -4, -4 stays -4 and 0
        // stays 0. Since checkUserLikesRequireSubmitting returns only rates above 0, ratings
        // already marked here are not returned again until addOrUpdateRate stores a positive
        // value.
        String sql = "UPDATE " + Faq.UserTable.TABLE_NAME + " " + "SET " +
                Faq.UserTable.USER_RATE.m_sName + " = " + "-ABS(" +
                Faq.UserTable.USER_RATE.m_sName + ")";
        mDb.execSQL(sql);
    }
    public Cursor getAllSections(int langId, int locationId) {
        Logger.d("FaqDataProvider: getAllSections(), In");
        initReadableDBase();
        // Aliases the id as _id, the column name Android's CursorAdapter needs. The integer langId
        // is placed directly into the SQL text.
        String query = "SELECT " +
                Faq.SectionTable._ID          .m_sName + " AS _id , " +
                Faq.SectionTable.SECTION_NAME.m_sName +
                " FROM " + Faq.SectionTable.TABLE_NAME +
                " WHERE  " + Faq.SectionTable.LANG_ID.m_sName + " = " + langId;
        // The caller receives the open cursor, must close it, and should check getCount because an
        // empty cursor is not moved.
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getAllQuestionsOfASection(int sectionId, int langId, int locationId) {
        Logger.d("FaqDataProvider: getAllQuestionsOfASection(), In");
        initReadableDBase();

        // Returns columns in this order: _id, title, question, answer, version_id, average_rate,
        // user_count, user_rate. Full table names are used because _id, qa_id, lang and version_id
        // occur in more than one joined table.
        String query = "SELECT " +
                Faq.MainTable._ID               .m_sFullname + " AS _id , " +
                Faq.MainTable.TITLE             .m_sFullname + " , " +
                Faq.MainTable.QUESTION          .m_sFullname + " , " +
                Faq.MainTable.ANSWER            .m_sFullname + " , " +
                Faq.MainTable.VERSION_ID        .m_sFullname + " , " +
                Faq.SocialInfoTable.AVERAGE_RATE.m_sFullname + " , " +
                Faq.SocialInfoTable.USER_COUNT  .m_sFullname + " , " +
                Faq.UserTable.USER_RATE         .m_sFullname +
                " FROM " + Faq.MainTable.TABLE_NAME +
                " LEFT JOIN " + Faq.SocialInfoTable.TABLE_NAME +
                " ON " + Faq.MainTable._ID.m_sFullname + "="+ Faq.SocialInfoTable.QA_ID.m_sFullname +
                " LEFT JOIN " + Faq.UserTable.TABLE_NAME +
                " ON " + Faq.MainTable._ID.m_sFullname + "="+ Faq.UserTable.QA_ID.m_sFullname +
                " LEFT JOIN " + Faq.SectionTable.TABLE_NAME +
                " ON " + "(" + Faq.MainTable.SECTION_ID.m_sFullname +
                "=" + Faq.SectionTable._ID.m_sFullname +
                " AND " + Faq.MainTable.LANG_ID.m_sFullname +
                "=" + Faq.SectionTable.LANG_ID.m_sFullname + ")" +
                " WHERE  " + Faq.MainTable.LANG_ID.m_sFullname + "=" + langId +
                " AND " + Faq.MainTable.SECTION_ID.m_sFullname + "=" + sectionId;

        // As in getAllSections, the cursor is left open for the caller and is positioned on the
        // first row only when it has rows.
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    public FaqQARecord getFaqQARec(int id, int langId){
        Logger.d("FaqDataProvider: getFaqQARec(), In");
        // The record starts with just the id and language, so a missing row yields that bare
        // record rather than null.
        FaqQARecord faqQARecord = new FaqQARecord(id, langId);

        initReadableDBase();

        // SELECT * returns columns in CREATE order, which is why the fixed m_nOrdinal positions (4
        // for question, 5 for answer) can be used to read them.
        String query = "SELECT * " +
                " FROM " + Faq.MainTable.TABLE_NAME +
                " WHERE  " + Faq.MainTable._ID.m_sName + " = ? " +
                " AND "+ Faq.MainTable.LANG_ID.m_sName + " = ?";
        Logger.d("FaqDataProvider: getFaqQARec(), " + query);
        Cursor cursor = mDb.rawQuery(query, new String[]{
                String.valueOf(id), String.valueOf(langId)});
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()){
                // Only question and answer are copied; title, section and version are left as the
                // FaqQARecord constructor set them.
                faqQARecord.setQuestion(cursor.getString(Faq.MainTable.QUESTION.m_nOrdinal));
                faqQARecord.setAnswer(cursor.getString(Faq.MainTable.ANSWER.m_nOrdinal));
            }
        }
        if(cursor != null)
            cursor.close();
        return faqQARecord;
    }
    /**
     * Returns the stored rate for a question, or 0 when no rating row exists. After
     * updateRatesAfterSubmitting the value can be negative, for example -4 for a submitted rating
     * of 4.
     */
    public int getFaqUserRate(int id) {

        int rate = 0;
        initReadableDBase();
        String query = "SELECT * " +
                " FROM " + Faq.UserTable.TABLE_NAME +
                " WHERE  " + Faq.UserTable.QA_ID.m_sName + " = ?";
        Logger.d("FaqDataProvider: getFaqQARec(), " + query);
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()){
                // Index 1 is user_rate in the faquser table under SELECT *.
                rate = cursor.getInt(Faq.UserTable.USER_RATE.m_nOrdinal);
            }
        }
        if(cursor != null)
            cursor.close();
        return rate;
    }
    private boolean isFaqQARecExist(int id, int langId) {
        String query = "SELECT * " +
                " FROM " + Faq.MainTable.TABLE_NAME +
                " WHERE  " + Faq.MainTable._ID.m_sName + " = ? " +
                " AND "+ Faq.MainTable.LANG_ID.m_sName + " = ?";
        initReadableDBase();
        Cursor cursor = mDb.rawQuery(query, new String[]{
                String.valueOf(id), String.valueOf(langId)});
        boolean exist = false;
        // The result depends only on whether a first row exists; the row's data is never read.
        if(cursor != null && cursor.moveToFirst()){
            exist = true;
        }
        if(cursor != null)
            cursor.close();
        return exist;
    }

    private boolean isFaqSectionExist(int id, int langId) {
        String query = "SELECT * " +
                " FROM " + Faq.SectionTable.TABLE_NAME +
                " WHERE  " + Faq.SectionTable._ID.m_sName + " = ? " +
                " AND "+ Faq.SectionTable.LANG_ID.m_sName + " = ?";
        // This existence check opens the handle for writing, unlike isFaqQARecExist; either way it
        // reuses mDb if it is already open.
        initWritableDBase();
        Cursor cursor = mDb.rawQuery(query, new String[]{
                String.valueOf(id), String.valueOf(langId)});
        boolean exist = false;
        if(cursor != null && cursor.moveToFirst()){
            exist = true;
        }
        if(cursor != null)
            cursor.close();
        return exist;
    }
    private boolean isFaqUserRecExist(int id) {
        String query = "SELECT * " +
                " FROM " + Faq.UserTable.TABLE_NAME +
                " WHERE  " + Faq.UserTable.QA_ID.m_sName + " = ?";
        initWritableDBase();
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        boolean exist = false;
        if(cursor != null && cursor.moveToFirst()){
            exist = true;
        }
        if(cursor != null)
            cursor.close();
        return exist;
    }
    /**
     * Returns the highest version_id across the question and section tables. For example, a
     * question maximum of 7 and a section maximum of 9 give 9.
     */
    public int getLatestVersionId() {
        initReadableDBase();
        String query = "SELECT max(" + Faq.MainTable.VERSION_ID.m_sName +
                ") FROM " + Faq.MainTable.TABLE_NAME;
        Cursor cursor = mDb.rawQuery(query, null);
        int mainVerId = 0;
        if (cursor != null && cursor.getCount() > 0){
            // max() over an empty table still returns one row holding NULL, which getInt reads as
            // 0 here, so an empty database reports version 0.
            if(cursor.moveToFirst())
                mainVerId = cursor.getInt(0);
        }
        if(cursor != null)
            cursor.close();
        query = "SELECT max(" + Faq.SectionTable.VERSION_ID.m_sName +
                ") FROM " + Faq.SectionTable.TABLE_NAME;
        cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0){
            // The section maximum replaces the question maximum only when it is strictly larger.
            if(cursor.moveToFirst() && cursor.getInt(0) > mainVerId)
                mainVerId = cursor.getInt(0);
        }
        if(cursor != null)
            cursor.close();
        return mainVerId;
    }

    /**
     * Returns an open cursor over (qa_id, user_rate) for ratings not yet marked as submitted; the
     * caller owns and must close it.
     */
    public Cursor checkUserLikesRequireSubmitting(){
        initReadableDBase();
        String query = "SELECT " + Faq.UserTable.QA_ID.m_sName + "," +
                Faq.UserTable.USER_RATE.m_sName +
                " FROM " + Faq.UserTable.TABLE_NAME +
                " WHERE " + Faq.UserTable.USER_RATE     .m_sName + " > 0 "; // liked
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Holds the schema: table names, column descriptors, and the create, drop and clear statements
     * for each table.
     */
    public static class Faq {
        public static class MainTable{
            public static final String TABLE_NAME = "faqmain";
            /**
             * Describes one column: its bare name for single-table SQL, a table-qualified name for
             * joins, and its position in the CREATE statement for reads after SELECT *.
             */
            public static class ColumnName {
                public final String m_sName;
                public final String m_sFullname;
                public final int m_nOrdinal;
                public ColumnName(String name, int ordinal) {
                    m_nOrdinal = ordinal;
                    m_sName = name;
                    // Qualified with this table's own TABLE_NAME, so each table needs its own
                    // ColumnName class to get the right prefix.
                    m_sFullname = TABLE_NAME + "." + m_sName;
                }
            }
            /**
             * The ordinals must follow the column order in CREATE below; reordering either side
             * makes getFaqQARec read the wrong columns.
             */
            public static final ColumnName _ID         = new ColumnName("_id", 0);
            public static final ColumnName LANG_ID     = new ColumnName("lang", 1);
            public static final ColumnName SECTION_ID  = new ColumnName("section_id", 2);
            public static final ColumnName TITLE       = new ColumnName("title", 3);
            public static final ColumnName QUESTION    = new ColumnName("question", 4);
            public static final ColumnName ANSWER      = new ColumnName("answer", 5);
            public static final ColumnName VERSION_ID  = new ColumnName("version_id", 6);

            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID         .m_sName + " INT ," +
                    LANG_ID     .m_sName + " INT ," +
                    SECTION_ID  .m_sName + " INT ," +
                    TITLE       .m_sName + " VARCHAR ," +
                    QUESTION    .m_sName + " VARCHAR ," +
                    ANSWER      .m_sName + " VARCHAR ," +
                    VERSION_ID  .m_sName + " INT , " +
                    "PRIMARY KEY(" + _ID.m_sName + "," + LANG_ID.m_sName + "));";

            public static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        }
        public static class SectionTable{
            public static final String TABLE_NAME = "faqsections";
            public static class ColumnName {
                public final String m_sName;
                public final String m_sFullname;
                public final int m_nOrdinal;
                public ColumnName(String name, int ordinal) {
                    m_nOrdinal = ordinal;
                    m_sName = name;
                    m_sFullname = TABLE_NAME + "." + m_sName;
                }
            }
            public static final ColumnName _ID          = new ColumnName("_id", 0);
            public static final ColumnName LANG_ID      = new ColumnName("lang", 1);
            public static final ColumnName SECTION_NAME = new ColumnName("section_name", 2);
            public static final ColumnName VERSION_ID   = new ColumnName("version_id", 3);

            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID          .m_sName + " INT ," +
                    LANG_ID      .m_sName + " INT ," +
                    SECTION_NAME .m_sName + " VARCHAR ," +
                    VERSION_ID   .m_sName + " INT , " +
                    "PRIMARY KEY(" + _ID.m_sName + "," + LANG_ID.m_sName + "));";

            public static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
            public static final String TRUNCATE = "DELETE FROM " + TABLE_NAME + ";";
        }
        public static class SocialInfoTable {
            public static final String TABLE_NAME = "faqsocdata";
            public static class ColumnName {
                public final String m_sName;
                public final String m_sFullname;
                public final int m_nOrdinal;

                public ColumnName(String name, int ordinal) {
                    m_nOrdinal = ordinal;
                    m_sName = name;
                    m_sFullname = TABLE_NAME + "." + m_sName;
                }
            }
            public static final ColumnName QA_ID          = new ColumnName("qa_id", 0);
            public static final ColumnName AVERAGE_RATE   = new ColumnName("average_rate", 1);
            public static final ColumnName USER_COUNT   = new ColumnName("user_count", 2);

            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" +
                    QA_ID        .m_sName+ " INTEGER PRIMARY KEY ," +
                    AVERAGE_RATE .m_sName + " INT ," +
                    USER_COUNT   .m_sName + " INT);";

            public static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
            public static final String TRUNCATE = "DELETE FROM " + TABLE_NAME + ";";
        }

        public static class UserTable {
            public static final String TABLE_NAME = "faquser";
            public static class ColumnName {
                public final String m_sName;
                public final String m_sFullname;
                public final int m_nOrdinal;

                public ColumnName(String name, int ordinal) {
                    m_nOrdinal = ordinal;
                    m_sName = name;
                    m_sFullname = TABLE_NAME + "." + m_sName;
                }
            }
            public static final ColumnName QA_ID          = new ColumnName("qa_id", 0);
            public static final ColumnName USER_RATE      = new ColumnName("user_rate", 1);

            public static final String CREATE =
                    "CREATE TABLE " + TABLE_NAME + " (" +
                    QA_ID        .m_sName + " INTEGER PRIMARY KEY ," +
                    USER_RATE    .m_sName + " INT);";

            public static final String DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        }
    }
}
