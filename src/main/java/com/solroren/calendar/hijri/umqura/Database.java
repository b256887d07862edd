/*
 * Maps between Gregorian and Hijri months by reading one stored date per year row and month column
 * from a bundled SQLite file. getInstance keeps one shared instance, whose constructor has
 * SQLiteHelper copy the file into place before opening it. getNextHijriMonth and getHijriActualMax
 * build on createFromHijri to measure a Hijri month's length.
 */
package com.solroren.calendar.hijri.umqura;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Calendar;

public class Database {

	/**
	 * Created on the first getInstance call with that call's context; contexts passed to later
	 * calls are ignored.
	 */
	private static Database mData = null;

	// Database fields
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;

	private Database(Context context) {
		dbHelper = new SQLiteHelper(context);
		// Copying must come before open, because opening creates the database file and
		// copyDataIfNotFound skips the copy once any file exists at that path.
		dbHelper.copyDataIfNotFound();

		open();

	}

	public static Database getInstance(Context context) {
		if (mData == null)
			mData = new Database(context);

		return mData;
	}

	private void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the Hijri year, 1-based month and day on which the given Gregorian month begins;
	 * greMonth 3 reads column m3 of the year's row, and if several rows match, the last one read
	 * wins.
	 */
	public int[] createFromGregorian(int greYear, int greMonth) throws Exception {
		Cursor cursor;
		int[] resultDate;
		String date = "";
		String[] dateArr = null;
		final String column = "m" + greMonth;

		String[] columns = new String[] { column };

		cursor = database.query(SQLiteHelper.GRE_TO_HIJRI, columns, SQLiteHelper.GRE_YEAR + " = ?", new String[] { String.valueOf(greYear) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			date = cursor.getString(0);

			cursor.moveToNext();
		}
		cursor.close();

		dateArr = date.split("-");

		if (TextUtils.isEmpty(date) || dateArr.length <= 1) {
			// TODO: need to handle dates out of support range.
			throw new Exception("Out Of Supported Date");
		}

		resultDate = new int[] { Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]) };

		return resultDate;
	}

	/**
	 * Mirror of createFromGregorian: returns the Gregorian year, 1-based month and day on which
	 * the given Hijri month begins.
	 */
	public int[] createFromHijri(int hijriYear, int hijriMonth) throws Exception {
		Cursor cursor;
		int[] resultDate;
		String date = "";
		String[] dateArr = null;
		final String column = "m" + hijriMonth;

		String[] columns = new String[] { column };

		cursor = database.query(SQLiteHelper.HIJRI_TO_GRE, columns, SQLiteHelper.HIJRI_YEAR + " = ?", new String[] { String.valueOf(hijriYear) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			date = cursor.getString(0);

			cursor.moveToNext();
		}
		cursor.close();

		dateArr = date.split("-");

		if (TextUtils.isEmpty(date) || dateArr.length <= 1) {
			// TODO: need to handle dates out of support range.
			throw new Exception("Out Of Supported Date");
		}

		resultDate = new int[] { Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]) };

		return resultDate;
	}

	public long getHijriActualMax(int hYear, int hMonth) throws Exception {
		long numOfDays;

		int[] dateCurG = this.createFromHijri(hYear, hMonth);
		int[] dateNextG = this.getNextHijriMonth(hYear, hMonth);

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.set(dateCurG[0], dateCurG[1] - 1, dateCurG[2]);
		c2.set(dateNextG[0], dateNextG[1] - 1, dateNextG[2]);

		// days between the two month starts, rounded to the nearest day
		double diff = ((c2.getTimeInMillis() - c1.getTimeInMillis()) / 8.64E07) + 0.5d;
		// Dividing by 86,400,000 ms per day and adding 0.5 absorbs a daylight-saving hour: 29 days
		// less one hour gives 29.46, which floors to 29.
		numOfDays = (long) Math.floor(diff);

		return numOfDays >= 30 ? 30 : 29;
	}

	public int[] getNextHijriMonth(int hYear, int hMonth) throws Exception {
		int newYear;
		int newMonth;
		int totalMonths;
		int[] dateNextGre;

		// Month 12 wraps to month 1 of the next year, since totalMonths 13 % 12 is 1.
		if (hMonth + 1 < 13) {
			// Same Year, next month
			dateNextGre = this.createFromHijri(hYear, hMonth + 1);
		} else {
			// Next year, starting from first month
			totalMonths = hMonth + 1;

			newYear = hYear + 1;
			newMonth = totalMonths % 12;

			dateNextGre = this.createFromHijri(newYear, newMonth);
		}

		return dateNextGre;
	}
}
