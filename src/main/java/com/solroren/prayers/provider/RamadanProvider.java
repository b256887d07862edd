/*
 * Ships a prebuilt SQLite table of Ramadan start and end times keyed by Gregorian year, and
 * answers whether a given moment falls inside one of those ranges. getInstance creates the
 * instance on first use, and creating it copies the database file out of a raw resource when the
 * file is missing or smaller than 5000 bytes. onCreate repeats that same check. isInRamadan reads
 * the rows for the moment's year and tests the moment against each row's start and end.
 */
package com.solroren.prayers.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Objects;

/**
 * Database for storing the following elements:
 * <p>
 * Gregorian year, the first day of Ramadan (start), the last day of Ramadan (end)
 * <p>
 *
 * {@link SQLiteOpenHelper}
 */
public class RamadanProvider extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper and copyDataIfRequired (through getDatabasePath) both use this name, so the
     * copied file is the one the helper opens.
     */
    private static final String DATABASE_NAME = "ramadandata.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept for onCreate, which receives no context of its own.
     */
    private final Context m_Context;

    /**
     * Describes one table column by its bare name, its "ramadan.column" form and its position, and
     * m_nOrdinal must match the column order in CREATE because isInRamadan uses SELECT * and reads
     * values by index.
     */
    public static class Ramadan {

        private Ramadan(final String sName, final int nOrdinal) {
            m_nOrdinal = nOrdinal;
            mName = sName;
            mFullname = TABLE_NAME + '.' + sName;
        }

        public static final String TABLE_NAME = "ramadan";
        public static final Ramadan _ID = new Ramadan("_id", 0);
        public static final Ramadan GREGORIAN_YEAR = new Ramadan("gregyear", 1);
        public static final Ramadan START = new Ramadan("start", 2);
        public static final Ramadan END = new Ramadan("end", 3);
        public static final String ORDER_BY = _ID.mName + " ASC";
        public static final String CREATE = new StringBuilder().append("CREATE TABLE ").append(Ramadan.TABLE_NAME).append(" (")
                .append(_ID.mName).append(" INTEGER PRIMARY KEY, ").append(GREGORIAN_YEAR.mName).append(" LONG, ").append(START.mName).append(" LONG, ")
                .append(END.mName).append(" LONG").append(");").toString();
        public static final String DROP = "DROP TABLE " + TABLE_NAME;
        public final int m_nOrdinal;
        public final String mName;
        public final String mFullname;
    }

    /**
     * Set only by init, and getInstance calls init only while this is null.
     */
    private static RamadanProvider ms_Instance;

    /**
     * Create the Ramadan provider.
     *
     * @param context
     *            the context to load resources from
     */
    private RamadanProvider(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_Context = context;
    }

    /**
     * Initialize the provider.
     *
     * @param context
     *            the context
     */
    private static void init(final Context context) {
        Logger.v("RamadanProvider: init(),");

        // Only logs here; a call that gets this far still replaces the existing instance below.
        if (ms_Instance != null) {
            Logger.d("RamadanProvider: init(), already initialized.");
        }

        ms_Instance = new RamadanProvider(context);
        // The copy runs right after construction and before any database is opened, so the helper
        // opens the copied file instead of creating an empty one.
        ms_Instance.copyDataIfRequired(context);
    }

    /**
     * Gets an instance for this provider.
     *
     * @param context
     *            the context
     */
    public static RamadanProvider getInstance(final Context context) {
        // The context is used only on the first call; later calls return the stored instance.
        if (ms_Instance == null)
            init(context);

        return ms_Instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase dbObj) {
        // When the file already passed the size check, this does nothing.
        copyDataIfRequired(m_Context);
    }

    /**
     * Check if database file is available. If it is NOT available, copy data from raw
     *
     * @param context The context where to load the raw file
     */
    private void copyDataIfRequired(final Context context) {
        try {
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            // A missing file or one of 4096 bytes gives true; a file of 5000 bytes or more gives
            // false and is left untouched.
            boolean bShouldCopyData = !(dbFile.exists() && dbFile.length() >= 5000);
            Logger.v("RamadanProvider: copyDataIfRequired(), should copy:" + bShouldCopyData);

            if (bShouldCopyData) {
                dbFile.delete();
                // The databases directory may not exist yet on a fresh install.
                Objects.requireNonNull(dbFile.getParentFile()).mkdirs();
                try (InputStream myInput = context.getResources().openRawResource(R.raw.ramadandata);
                     OutputStream myOutput = new FileOutputStream(dbFile)) {
                    // Copies in 1 KB chunks until read returns -1 at the end of the resource.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                } catch (IOException | RuntimeException e) {
                    // Removes an incomplete file so it is not taken for valid data.
                    dbFile.delete();
                    // Rethrowing hands an IOException to the outer catches, where it is logged; a
                    // RuntimeException other than Resources.NotFoundException leaves this method.
                    throw e;
                }
                Logger.v("RamadanProvider: copyDataIfRequired(), End copy database File");
            }

        } catch (Resources.NotFoundException e1) {
            // Reached when the raw resource cannot be opened; no file is written in that case.
            Logger.e("RamadanProvider: copyDataIfRequired(), NotFoundException");
            e1.printStackTrace();
        } catch (FileNotFoundException e2) {
            // Caught before the general IOException because it is a subclass; it comes from
            // opening the output file.
            Logger.e("RamadanProvider: copyDataIfRequired(), FileNotFoundException");
            e2.printStackTrace();
        } catch (IOException e) {
            Logger.e("RamadanProvider: copyDataIfRequired(), IOException");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase dbObj, final int nOldVersion, final int nNewVersion) {
    }

    /**
     * Checks if a date is during Ramadan.
     *
     * @param when
     *            date to check, in seconds
     * @return <code>true</code> if when is during Ramadan
     * @throws IllegalStateException
     *             if invalid Gregorian year for Ramadan database
     */
    private boolean isInRamadan(final long when) throws IllegalStateException {
        boolean result = false;
        final Calendar calendar = Calendar.getInstance();
        // The argument is in seconds, while Calendar works in milliseconds; for example
        // 1,700,000,000 s becomes 1,700,000,000,000 ms. The year is taken in the default time
        // zone.
        final long whenMillis = when * 1000L;
        calendar.setTimeInMillis(whenMillis);
        final long selectedTimeInMillis = calendar.getTimeInMillis();

        // Only years from 1970 on are supported.
        final int nGregorianYear = calendar.get(Calendar.YEAR);
        // Years before 1970 return false without touching the database.
        if (!(nGregorianYear >= 1970))
            return false;

        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + Ramadan.TABLE_NAME + " WHERE " + Ramadan.GREGORIAN_YEAR.mFullname + " = "
                + nGregorianYear, null);

        // One year may have more than one row; the loop stops at the first row whose range
        // contains the moment.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                final long start = cursor.getLong(Ramadan.START.m_nOrdinal);
                final long end = cursor.getLong(Ramadan.END.m_nOrdinal);
                // The raw seconds value is compared, so start and end are read in seconds too; the
                // range is half-open, so a moment equal to end is outside it.
                if (when >= start && when < end) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        } else {
            // The cursor and database are closed before throwing, so no handles stay open for the
            // caller.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            throw new IllegalStateException("Invalid gregroian year, Ramadan database may be empty year = '" + nGregorianYear + "'");
        }

        if (cursor != null) {
            cursor.close();
        }

        // The database is closed after every call, so each call opens it again.
        db.close();
        return result;
    }
}
