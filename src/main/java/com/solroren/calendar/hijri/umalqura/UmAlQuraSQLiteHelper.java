/*
 * Manages um_alqura.db, which is not built in onCreate but copied byte for byte from a raw
 * resource into the app's database path when no file exists there. It names four tables, a regular
 * and a "fix" table for each conversion direction, each keyed by year with month columns m1 to
 * m12. When the device holds an older database version, onUpgrade deletes the file and copies it
 * again, or, if the delete fails, adds the two fix tables to the open database. copyDataIfNotFound
 * must run before the database is first opened so the copied file is what gets opened.
 */
package com.solroren.calendar.hijri.umalqura;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UmAlQuraSQLiteHelper extends SQLiteOpenHelper {
    public static final String GRE_YEAR = "GregYear";
    public static final String HIJRI_YEAR = "HijriYear";
    public static final String TABLE_GRE_TO_HIJRI = "gregtohijri";
    public static final String TABLE_HIJRI_TO_GRE = "hijritogreg";
    public static final String TABLE_HIJRI_TO_GRE_FIX = "hijritogregfix";
    public static final String TABLE_GRE_TO_HIJRI_FIX = "gregtohijrifix";
    private static final String DATABASE_NAME = "um_alqura.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that hold a copy with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 7;
    private final Context m_Context;

    public UmAlQuraSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_Context = context;
    }

    /**
     * Left empty because the tables come from the copied resource file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Builds a path from the package name to the database file and tries to delete it so a
        // fresh copy can replace it.
        String dbFolderPath = "data" + File.separator + "data" + File.separator + m_Context.getPackageName() + File.separator + "databases";
        String dbFilePath = dbFolderPath + File.separator + "um_alqura.db";
        File f = new File(dbFilePath);
        f.delete();
        // When the old file cannot be deleted, the open database is kept and only the fix tables
        // are added.
        if (f.exists())
        {
            Logger.e("UmAlQuraSQLiteHelper: onUpgrade(), Unable to delte old DBase");
            CreateMissingTables(db);
        }
        else
        {
            copyDataIfNotFound();
        }
    }

    private void CreateMissingTables(SQLiteDatabase db) {
        try{
            // The Hijri-to-Gregorian fix table alone has a version column; the Gregorian-to-Hijri
            // one has only the year and the twelve month columns.
            String query = "CREATE TABLE " + TABLE_HIJRI_TO_GRE_FIX + " (" + HIJRI_YEAR + " TEXT PRIMARY KEY NOT NULL, m1" +
                    " TEXT, m2 TEXT, m3 TEXT, m4 TEXT, m5 TEXT, m6 TEXT, m7 TEXT, m8 TEXT, m9 TEXT, m10 TEXT, m11 TEXT" +
                    ", m12 TEXT, " + "version INT);";
            // The statements have no IF NOT EXISTS, so if the first table already exists the
            // exception is logged and the second table is not created.
            db.execSQL(query);
            query = "CREATE TABLE " + TABLE_GRE_TO_HIJRI_FIX + " (" + GRE_YEAR + " TEXT PRIMARY KEY NOT NULL, m1" +
                    " TEXT, m2 TEXT, m3 TEXT, m4 TEXT, m5 TEXT, m6 TEXT, m7 TEXT, m8 TEXT, m9 TEXT, m10 TEXT, m11 TEXT" +
                    ", m12 TEXT" + ");";
            db.execSQL(query);
        } catch (SQLException exception){
            Logger.e("UmAlQuraSQLiteHelper: CreateMissingTables(), Creating tables failed: " + exception.getMessage());
        }
    }

    public void copyDataIfNotFound() {
        try {
            OutputStream os = null;
            final File oFile = m_Context.getDatabasePath(DATABASE_NAME);
            // Copies only when no file exists, so an existing database, including any rows added
            // to it, is left in place.
            if (oFile.exists() == false) {
                // Creates the databases folder, which may not exist before the first database is
                // opened.
                oFile.getParentFile().mkdirs();
                os = new FileOutputStream(oFile);
                byte[] buffer = new byte[2048];
                InputStream is = null;
                boolean copied = false;
                try {
                    is = m_Context.getResources().openRawResource(R.raw.calendar_um_alqura);
                    while (true) {
                        int len;
                        len = is.read(buffer);
                        // read returns -1 at end of stream, so the loop stops there after writing
                        // each chunk of up to 2048 bytes.
                        if (len <= 0) break;
                        os.write(buffer, 0, len);
                    }
                    copied = true;
                } finally {
                    // The nested finally blocks close the output stream and remove a partial copy
                    // even if closing the input stream throws.
                    try {
                        if (is != null) is.close();
                    } finally {
                        try {
                            os.close();
                        } finally {
                            // An incomplete file would never be recopied, so it is removed.
                            if (!copied) oFile.delete();
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            Logger.e("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to NotFoundException:" + e.getMessage());
        } catch (FileNotFoundException e) {
            Logger.e("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to FileNotFoundException:" + e.getMessage());
        } catch (SecurityException e) {
            // The toast is posted to the main looper because this method may run on a thread that
            // has no looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(m_Context, "Please check storage permissions.", Toast.LENGTH_SHORT).show());
            Logger.e("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to SecurityException:" + e.getMessage());
        } catch (IOException e) {
            // Each failure is only logged and not rethrown, so the caller continues without
            // knowing the copy failed.
            Logger.e("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to IOException:" + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Logger.e("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to IndexOutOfBoundsException:" + e.getMessage());
        }
    }
}
