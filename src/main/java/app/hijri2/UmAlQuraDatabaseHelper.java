/*
 * Opens the Um al-Qura SQLite database, whose file is copied from a raw resource into the app's
 * database path by copyDatabaseIfMissing. onCreate adds no schema, so the tables come from that
 * copied file. When an installed file has a version below DB_VERSION, onUpgrade deletes the file
 * at data/data/<package>/databases/um_alqura.db and copies the resource again; if the file is
 * still there afterwards, it creates the two correction tables instead. Failures are logged or
 * shown as a toast rather than thrown to the caller.
 */
package app.hijri2;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util2.LogFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.res2.RawResources;

public class UmAlQuraDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "um_alqura.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * replaces the file.
     */
    private static final int DB_VERSION = 7;

    private final Context context;

    public UmAlQuraDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String databaseDir = "data" +
                File.separator +
                "data" +
                File.separator +
                context.getPackageName() +
                File.separator +
                "databases";
        String pathFile = databaseDir + File.separator + DB_NAME;
        File file = new File(pathFile);
        // The result of delete is ignored; the exists check below decides which branch runs.
        file.delete();
        if (!file.exists()) {
            // The copy writes only when the file is absent, which the delete above just ensured.
            copyDatabaseIfMissing();
        } else {
            LogFileManager.logError("UmAlQuraSQLiteHelper: onUpgrade(), Unable to delte old DBase");
            // Creates the tables in the open database; if they already exist, CREATE TABLE raises
            // an SQLException that createTables logs.
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        try {
            // One row per Hijri year, keyed by the year as text, with one text column per month m1
            // to m12 and an integer version.
            String hijriSql = "CREATE TABLE hijritogregfix (" +
                    "HijriYear TEXT PRIMARY KEY NOT NULL, " +
                    "m1 TEXT, " +
                    "m2 TEXT, " +
                    "m3 TEXT, " +
                    "m4 TEXT, " +
                    "m5 TEXT, " +
                    "m6 TEXT, " +
                    "m7 TEXT, " +
                    "m8 TEXT, " +
                    "m9 TEXT, " +
                    "m10 TEXT, " +
                    "m11 TEXT, " +
                    "m12 TEXT, " +
                    "version INT" +
                ");";
            db.execSQL(hijriSql);
            // Same layout keyed by Gregorian year, without a version column.
            String gregSql = "CREATE TABLE gregtohijrifix (" +
                    "GregYear TEXT PRIMARY KEY NOT NULL, " +
                    "m1 TEXT, " +
                    "m2 TEXT, " +
                    "m3 TEXT, " +
                    "m4 TEXT, " +
                    "m5 TEXT, " +
                    "m6 TEXT, " +
                    "m7 TEXT, " +
                    "m8 TEXT, " +
                    "m9 TEXT, " +
                    "m10 TEXT, " +
                    "m11 TEXT, " +
                    "m12 TEXT" +
            ");";
            db.execSQL(gregSql);
        } catch (SQLException fe) {
            LogFileManager.logError("UmAlQuraSQLiteHelper: CreateMissingTables(), Creating tables failed: " + fe.getMessage());
        }
    }

    public void copyDatabaseIfMissing() {
        try {
            // getDatabasePath gives the same location that SQLiteOpenHelper opens for DB_NAME.
            File file = new File(context.getDatabasePath(DB_NAME).getPath());
            if (!file.exists()) {
                // Creates the databases directory, which may not exist before the first database
                // is opened.
                file.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(file);
                     InputStream is = context.getResources().openRawResource(RawResources.calendar_um_alqura)) {
                    int length = 0;
                    byte[] buffer = new byte[2048];
                    // Copies in 2048-byte chunks until read returns -1 at end of stream; the loop
                    // also stops if a read returns 0.
                    while ((length = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                } catch (IOException | RuntimeException e) {
                    // Removes a partly written file so the next call copies again instead of
                    // finding a truncated file; the exception then goes to the catches below.
                    file.delete();
                    throw e;
                }
            }
        } catch (Resources.NotFoundException nfe) {
            LogFileManager.logError("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to NotFoundException:" + nfe.getMessage());
        } catch (FileNotFoundException fe) {
            LogFileManager.logError("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to FileNotFoundException:" + fe.getMessage());
        } catch (SecurityException e) {
            // The toast is posted to the main looper because this method may run on a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
            });
            LogFileManager.logError("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to SecurityException:" + e.getMessage());
        } catch (IOException ie) {
            LogFileManager.logError("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to IOException:" + ie.getMessage());
        }
        catch (IndexOutOfBoundsException e) {
            LogFileManager.logError("UmAlQuraSQLiteHelper: copyDataIfNotFound(), Copying UmAlQura' data Failed due to IndexOutOfBoundsException:" + e.getMessage());
        }
    }
}
