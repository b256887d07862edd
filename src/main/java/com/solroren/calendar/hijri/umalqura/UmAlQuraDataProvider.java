package com.solroren.calendar.hijri.umalqura;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.solroren.update.utils.Logger;

/**
 * Singleton for month-level lookups in the Um al-Qura tables. It caches the last Gregorian lookup
 * and the last Hijri lookup separately, so asking for the same month again skips the query.
 */
public class UmAlQuraDataProvider {
    private static UmAlQuraDataProvider ms_Instance = null;
    private final UmAlQuraSQLiteHelper m_databaseHelper;
    private SQLiteDatabase m_Database = null;
    private boolean m_bIsWritable = false;
    private int[] m_dateGArray = null;
    private int[] m_dateHArray = null;
    private boolean m_bIsFixBasedOnSight;
    private int m_greMonth, m_greYear;
    private int m_hijriMonth, m_hijriYear;
    private String m_sGTable, m_sHTable;

    /**
     * The bundled file must be copied before the first open. The helper's onCreate is empty, so
     * opening first would leave an empty database file, and the copy would then skip because the
     * file exists.
     */
    private UmAlQuraDataProvider(Context context, boolean isFixBasedOnSight) {
        m_bIsFixBasedOnSight = isFixBasedOnSight;
        m_databaseHelper = new UmAlQuraSQLiteHelper(context);
        m_databaseHelper.copyDataIfNotFound();
        initReadableDBase();
    }

    /**
     * Only the first call's Context is used. Later calls only change the sight-correction flag,
     * and that change reaches every holder of the shared instance.
     */
    public static UmAlQuraDataProvider getInstance(Context context, boolean isFixBasedOnSight)
    {
        if (ms_Instance == null) {
            ms_Instance = new UmAlQuraDataProvider(context, isFixBasedOnSight);
        }
        else{
            ms_Instance.m_bIsFixBasedOnSight = isFixBasedOnSight;
        }
        return ms_Instance;
    }

    /**
     * The handle is opened once and then reused. Returns false only when opening threw.
     */
    private boolean initReadableDBase() throws SQLException {
        try {
            if (m_Database == null) {
                m_Database = m_databaseHelper.getReadableDatabase();
            }
            m_bIsWritable = false;
            if (m_Database == null) {
                Logger.e("UmAlQuraDataProvider: initReadableDBase(), getWritableDatabase failed!!!");
            }
            return true;
        } catch (SQLiteException exception) {
            Logger.e("UmAlQuraDataProvider: initReadableDBase(), getWritableDatabase failed: " + exception.getMessage());
        } catch (NullPointerException exception) {
            Logger.e("UmAlQuraDataProvider: initReadableDBase(), NullPointerException: " + exception.getMessage());
        } catch (Exception exception) {
            Logger.e("UmAlQuraDataProvider: initReadableDBase(), " + exception.getMessage());
        }
        return false;
    }

    /**
     * Opens a writable handle only when no handle is open. An already-open handle is reused as it
     * is.
     */
    private boolean initWritableDBase() throws SQLException {
        try {
            if (m_Database == null && m_bIsWritable == false) {
                m_Database = m_databaseHelper.getWritableDatabase();
            }
            if (m_Database == null) {
                Logger.e("UmAlQuraDataProvider: initWritableDBase(), getWritableDatabase failed!!!");
            }
            m_bIsWritable = true;
            return true;
        } catch (SQLiteException exception) {
            Logger.e("UmAlQuraDataProvider: initWritableDBase(), getWritableDatabase failed: " + exception.getMessage());
        } catch (NullPointerException exception) {
            Logger.e("UmAlQuraDataProvider: initWritableDBase(), NullPointerException: " + exception.getMessage());
        } catch (Exception exception) {
            Logger.e("UmAlQuraDataProvider: initWritableDBase(), " + exception.getMessage());
        }
        return false;
    }

    /// Converts Gregorian Year and Month to Um al-Qura
    /// Stored value YYYY-MM-DD = HijriYYYY, HijriMM, HijriDD
    /// @param gYear = Gregorian year
    /// @param gMonth = Gregorian month, one based
    /// @return integer array or null on errors. it also may throw an exception.
    /// if year and month are valid, but no record, it returns 0,0,0
    public int[] createFromGregorianNew(int gYear, int gMonth) throws Exception {
        if (gMonth == 0) Logger.e("UmAlQuraDataProvider: createFromGregorianNew(), Month ZERO BASED!!");
        // With sight correction off, only the regular table is read. With it on, the fix table is
        // tried first. The regular table is used when the fix lookup returns null (open or
        // query failure) or a 0,0,0 no-record result, as on the Hijri path.
        if (!m_bIsFixBasedOnSight) return createFromGregorianRegular(gYear, gMonth);
        int[] result = createFromGregorianFixed(gYear, gMonth);
        if (result != null && result[0] != 0) return result;
        result = createFromGregorianRegular(gYear, gMonth);
		if (result == null) Logger.e("UmAlQuraDataProvider: createFromGregorianNew(), NULL returned!!" + "[Y:" + gYear +",M:" + gMonth + "]");
        return result;
    }

    private int[] createFromGregorianRegular(int gYear, int gMonth) throws Exception {
        if (gMonth == 0) Logger.e("UmAlQuraDataProvider: createFromGregorianRegular(), Month ZERO BASED!!");
        int[] result = createFromGregorianTable(UmAlQuraSQLiteHelper.TABLE_GRE_TO_HIJRI, gYear, gMonth);
		if (result == null) Logger.e("UmAlQuraDataProvider: createFromGregorianRegular(), NULL returned!!" + "[Y:" + gYear +",M:" + gMonth + "]");
        return result;
    }

    private int[] createFromGregorianFixed(int gYear, int gMonth) throws Exception {
        if (gMonth == 0) Logger.e("UmAlQuraDataProvider: createFromGregorianFixed(), Month ZERO BASED!!");
        return createFromGregorianTable(UmAlQuraSQLiteHelper.TABLE_GRE_TO_HIJRI_FIX, gYear, gMonth);
    }

    private int[] createFromGregorianTable(String sTable, int gYear, int gMonth) throws Exception
    {
        if (gMonth == 0) Logger.e("UmAlQuraDataProvider: createFromGregorianTable(), Month ZERO BASED!!");
        // A cache hit needs the same table, year and month. The cached array itself is returned,
        // so a caller that changes it also changes later results.
        if (sTable.equals(m_sGTable) && m_greMonth == gMonth && m_greYear == gYear) return m_dateHArray;
        int[] result = null;
        String gDate = null;
        if (initReadableDBase() == false) return result;
        // Month columns are m1 to m12, so gMonth must be one based. Any other value names a column
        // the table lacks, and the query's SQLiteException is caught and turned into null.
        String month = "m" + gMonth;
        String[] resultColumns = new String[]{
                month,
        };
        Cursor cursor = null;
        try {
            cursor = m_Database.query(
                    sTable, resultColumns,
                    UmAlQuraSQLiteHelper.GRE_YEAR + " = ?",
                    new String[]{String.valueOf(gYear)},
                    null, null, null);
        } catch (SQLiteException exception) {
            Logger.e("UmAlQuraDataProvider: createFromGregorianTable(), query failed: " + exception.getMessage());
            return result;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // If more than one row matches the year, the last row's value wins.
            while (!cursor.isAfterLast()) {
                gDate = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        // No row, or a NULL cell, gives 0,0,0 and caches nothing.
        if (gDate == null) return new int[]{0,0,0};
        // Stored as "YYYY-MM-DD", for example "1445-09-01" gives {1445, 9, 1}.
        String[] gDates = gDate.split("-");
        // A non-empty value with no dash is treated as outside the supported range and throws.
        if (TextUtils.isEmpty(gDate) == false && gDates.length > 1) {
            m_sGTable = sTable;
            m_greYear = gYear; m_greMonth = gMonth;
            result = new int[3];
            result[0] = Integer.parseInt(gDates[0]);
            result[1] = Integer.parseInt(gDates[1]);
            result[2] = Integer.parseInt(gDates[2]);
            m_dateHArray = result;
        } else {
            throw new Exception("Out Of Supported Date");
        }
        return result;
    }

    /// Converts Hijri Year and Month to Gregorian
    /// @param hYear = Hijri year
    /// @param hMonth = Hijri month, one based
    /// @return integer array or null on errors. it also may throw an exception.
    /// if year and month are valid, but no record, it returns 0,0,0,0
    public int[] createFromHijriNew(int hYear, int hMonth) throws Exception
    {
        if (hMonth == 0) Logger.e("UmAlQuraDataProvider: createFromHijriNew(), Month ZERO BASED!!");
        if (!m_bIsFixBasedOnSight) return createFromHijriRegular(hYear, hMonth);
        int[] result = createFromHijriFixed(hYear, hMonth);
        // Unlike the Gregorian path, a 0,0,0,0 no-record result from the fix table also falls back
        // to the regular table.
        if (result != null && result[0]!=0) return result;
        result = createFromHijriRegular(hYear, hMonth);
        return result;
    }

    private int[] createFromHijriRegular(int hYear, int hMonth) throws Exception
    {
        if (hMonth == 0) Logger.e("UmAlQuraDataProvider: createFromHijriRegular(), Month ZERO BASED!!");
        return createFromHijriTable(UmAlQuraSQLiteHelper.TABLE_HIJRI_TO_GRE, hYear, hMonth);
    }

    private int[] createFromHijriFixed(int hYear, int hMonth) throws Exception
    {
        if (hMonth == 0) Logger.e("UmAlQuraDataProvider: createFromHijriFixed(), Month ZERO BASED!!");
        return createFromHijriTable(UmAlQuraSQLiteHelper.TABLE_HIJRI_TO_GRE_FIX, hYear, hMonth);
    }

    private  int[] createFromHijriTable(String sTable, int hYear, int hMonth) throws Exception
    {
        if (hMonth == 0) Logger.e("UmAlQuraDataProvider: createFromHijriTable(), Month ZERO BASED!!");
        if (sTable.equals(m_sHTable) && m_hijriMonth == hMonth && m_hijriYear == hYear) return m_dateGArray;
        int[] result = null;
        String gDate = null;
        if (initReadableDBase() == false) return result;
        String month = "m" + hMonth;
        String[] resultColumns = new String[]{
                month,
        };
        Cursor cursor = null;
        try {
            cursor = m_Database.query(
                    sTable, resultColumns,
                    UmAlQuraSQLiteHelper.HIJRI_YEAR + " = ?",
                    new String[]{String.valueOf(hYear)},
                    null, null, null);
        } catch (SQLiteException exception) {
            Logger.e("UmAlQuraDataProvider: createFromHijriTable(), query failed: " + exception.getMessage());
            return result;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                gDate = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        // The result has four elements: Gregorian year, month, day, and the Hijri month's day
        // count. A missing row or NULL cell gives all zeros, with nothing cached.
        if (gDate == null) return new int[] {0,0,0,0};
        String[] gDates = gDate.split("-");
        if (TextUtils.isEmpty(gDate) == false && gDates.length > 1) {
            m_sHTable = sTable;
            m_hijriYear = hYear; m_hijriMonth = hMonth;
            // A stored "2024-03-11-30" gives {2024, 3, 11, 30}. Without the fourth part, the day
            // count is 0.
            if (gDates.length > 3) {
                m_dateGArray = new int[]{Integer.parseInt(gDates[0]), Integer.parseInt(gDates[1]),
                        Integer.parseInt(gDates[2]), Integer.parseInt(gDates[3])};
            } else {
                m_dateGArray = new int[]{Integer.parseInt(gDates[0]), Integer.parseInt(gDates[1]),
                        Integer.parseInt(gDates[2]), 0};
            }
        } else {
            throw new Exception("Out Of Supported Date");
        }
        return m_dateGArray;
    }

    /// Returns the maximum possible DAY OF MONTH value for a given Hijri year and month
    /// @param hYear = Hijri year
    /// @param hMonth = Hijri month
    /// @return the number of days stored in database, ZERO if the record has no day count,
    /// or 29 if there is no record or on errors
    public int  getHijriActualMax(int hYear, int hMonth) throws Exception
    {
        if (hMonth == 0) Logger.e("UmAlQuraDataProvider: getHijriActualMax(), Month ZERO BASED!!");
        int[] hdates = createFromHijriNew(hYear, hMonth);
        // Returns 29 when there is no record or the lookup gave null. Returns 0 when the record
        // has no day-count part.
        if (hdates == null || hdates[0] == 0) return 29;
        return (hdates.length > 3 && hdates[3] > 0) ? hdates[3] : 0;
    }

    /// Returns the latest version of data in database
    /// @return LatestVersion or Zero if data error
    public int getLatestVersion(){
        int result = 0;
        if (initReadableDBase() == false) return result;
        // The correction version is read only from the Hijri fix table, the same table
        // updateCorrectionVersion writes. A NULL max reads as 0.
        Cursor cursor = m_Database.rawQuery("SELECT max(version) FROM hijritogregfix",null);
        if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) result = cursor.getInt(0);
        if (cursor != null) cursor.close();
        return result;
    }

    /// Add Record to Database
    /// @param idType = type of record h for hijri or g for gregorian
    /// @param idValue = value of record year on hijri or gregorian
    /// @param idMonthColumn = name of column Ex:- m1 or m2
    /// @param idText = text to be saved
    public void addCorrectionRecord(String idType, String idValue, String idMonthColumn, String idText){
        // Upsert of one cell: a row for the year is inserted if missing, then the named month
        // column is set. idMonthColumn is joined into the SQL text, so it must be an existing
        // column name such as m1. Any idType other than "h" (in any case) selects the Gregorian
        // fix table.
        if (initWritableDBase() == false) return;
        String tableName = idType.equalsIgnoreCase("h") ? UmAlQuraSQLiteHelper.TABLE_HIJRI_TO_GRE_FIX : UmAlQuraSQLiteHelper.TABLE_GRE_TO_HIJRI_FIX;
        String idColumn = idType.equalsIgnoreCase("h") ? UmAlQuraSQLiteHelper.HIJRI_YEAR : UmAlQuraSQLiteHelper.GRE_YEAR;
        String query = "SELECT " + idColumn + " FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = m_Database.rawQuery(query, new String[]{idValue});
        if (cursor == null || cursor.moveToFirst() == false) {
            query = "INSERT INTO " + tableName + " (" + idColumn + ") VALUES(?)";
            m_Database.execSQL(query, new Object[]{idValue});
        }
        if (cursor != null) {
            cursor.close();
        }
        query = "UPDATE " + tableName + " SET " + idMonthColumn + "=? WHERE " + idColumn + " = ?";
        m_Database.execSQL(query, new Object[]{idText, idValue});
        m_sGTable = null; m_sHTable = null;
    }

    /// Update version for the fix table
    /// @param idVersion = version of the DB to be saved
    public void updateCorrectionVersion(String idVersion){
        if (initWritableDBase() == false) return;
        // There is no WHERE clause, so every row of the Hijri fix table gets the same version.
        String query = "UPDATE " + UmAlQuraSQLiteHelper.TABLE_HIJRI_TO_GRE_FIX + " SET version=?";
        m_Database.execSQL(query, new Object[]{idVersion});
    }
}
