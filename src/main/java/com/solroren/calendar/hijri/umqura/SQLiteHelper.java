/*
 * Supplies the table and column names used by Database and installs the prebuilt Um Al-Qura
 * database from a raw resource. SQLiteOpenHelper then opens that copied file; onCreate and
 * onUpgrade do nothing, so the schema and data exist only in the copied file.
 */
package com.solroren.calendar.hijri.umqura;

import android.content.Context;
import android.content.res.Resources;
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

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "um_alqura.db";

	private Context mContext;

	/**
	 * Names of the two lookup tables and their year key columns, read by Database when it builds
	 * its queries.
	 */
	public static String GRE_YEAR = "GregYear";
	public static String HIJRI_YEAR = "HijriYear";
	public static String GRE_TO_HIJRI = "gregtohijri";
	public static String HIJRI_TO_GRE = "hijritogreg";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns true when the file already existed or the copy finished, and false when one of the
	 * caught exceptions is logged; the resource stream is closed either way.
	 */
	public boolean copyDataIfNotFound() {
		boolean result = false;
		try {

			InputStream inputStream = this.mContext.getResources().openRawResource(R.raw.calendar_um_alqura);
			try {

			// Builds the databases directory path from the app's package name, with the file name
			// appended below.
			String sDestPath = "data" + File.separator + "data" + File.separator + this.mContext.getPackageName() + File.separator + "databases";

			String FilePath = sDestPath + File.separator + DATABASE_NAME;

			File f = new File(FilePath);
			if (!f.exists()) {
				File file = new File(sDestPath);
				file.mkdir();
				OutputStream myOutput = new FileOutputStream(f);
				boolean copied = false;
				try {
					byte[] buff = new byte[2048];
					int len;
					// Copies in 2048-byte chunks until read reports the end of the stream.
					while ((len = inputStream.read(buff)) > 0) {
						myOutput.write(buff, 0, len);
					}
					myOutput.close();
					copied = true;
				} finally {
					// On a failed copy the partial file is closed and deleted, so a later call
					// finds no file and copies again rather than keeping a truncated database.
					if (!copied) {
						try {
							myOutput.close();
						} catch (IOException ignored) {
						}
						f.delete();
					}
				}

			}
			} finally {
				inputStream.close();
			}
			result = true;
		} catch (Resources.NotFoundException e) {
			Logger.e("Calendar", "Coping Poems' data Faild due to NotFoundException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Logger.e("Calendar", "Coping Poems' data Faild due to FileNotFoundException");
			e.printStackTrace();
		} catch (SecurityException e) {
			Logger.e("Calendar", "Coping Poems' data Faild due to SecurityException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.e("Calendar", "Coping Poems' data Faild due to IOException");
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Logger.e("Calendar", "Coping Poems' data Faild due to IndexOutOfBoundsException");
			e.printStackTrace();
		}
		return result;
	}
}
