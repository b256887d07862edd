package com.solroren.prayers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Singleton helper over prayersdata.db, which ships as a raw resource and is copied into the app's
 * database folder. Default locations live in city and country, and user-added ones in user_city
 * and user_country; most reads union both. Most methods open and close their own connection.
 */
public class DataProvider extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "prayersdata.db";

	private static final int DATABASE_VERSION = 1;

	private static DataProvider sInstance;

	/**
	 * Kept so onCreate, which receives no context, can copy the bundled file.
	 */
	private Context mContext;

	private DataProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public static void init(Context context) {
		Logger.v("DataProvider.init()");
		if (sInstance != null) {
			Logger.w("DataProvider is already initialized.");
		}
		// The bundled file is copied before the old data is read, because the migrated rows go
		// into its user_city and user_country tables. Calling init again replaces the instance and
		// runs both steps again.
		sInstance = new DataProvider(context);
		// Copy data from the raw resources if required
		sInstance.copyDataIfRequired(sInstance.mContext);
		// Insert all custom locations (cities list and countries list) of the
		// old version (Prayers version)
		sInstance.insertUserlocationsFromOldData(sInstance.mContext);
	}

	public static DataProvider getInstance(Context context)
			throws IllegalStateException {
		// Every caller must run init first, or this throws.
		if (sInstance == null) {
			throw new IllegalStateException("DataProvider is uninitialized.");
		}
		return sInstance;
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the opened database has no version set. The copy is
	 * repeated here so the bundled file is in place.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Make sure the bundled database file is in place
		copyDataIfRequired(mContext);
	}

	/**
	 * DATABASE_VERSION stays 1 and onUpgrade does nothing, so raising the version would mark the
	 * file upgraded without changing its schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing
	}

	/**
	 * Copy the bundled database to the internal storage if required, this will
	 * happen when the database file is missing or too small
	 * 
	 * @param context
	 */
	private void copyDataIfRequired(Context context) {
		try {
			// Get the database file
			File fData = context.getDatabasePath(DATABASE_NAME);
			// The database file is missing or too small to be the bundled one
			boolean bCopy = (!fData.exists() || fData.length() < 10000);
			// Any file under 10000 bytes is treated as not holding the bundled data and is
			// overwritten. A file at or above that size is kept, whatever it holds.
			if (bCopy) {
				// Delete old file if it exists
				fData.delete();
				// Create the database directory if it is not exist
				fData.getParentFile().mkdirs();

				// Get the data file stream
				OutputStream out = new FileOutputStream(fData);
				InputStream inStream = null;
				boolean bCopied = false;
				try {
					byte[] buffer = new byte[1024];
					int length;
					inStream = context.getResources().openRawResource(
							R.raw.prayersdata);
					// Copy
					while ((length = inStream.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					inStream.close();
					out.close();
					bCopied = true;
				} finally {
					closeQuietly(inStream);
					closeQuietly(out);
					if (!bCopied) {
						fData.delete();
					}
				}
				Logger.i("End copy database File");
			}
		} catch (Resources.NotFoundException e) {
			// Failures are only logged and the method returns normally. The database is later
			// opened on whatever file is left in place.
			Logger.e("NotFoundException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Logger.e("FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.e("IOException");
			e.printStackTrace();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Nothing
			}
		}
	}

	/**
	 * Insert the custom locations (cities and countries) from the older version
	 * of Prayers application if exists
	 * 
	 * @param context
	 */
	private void insertUserlocationsFromOldData(Context context) {
		// Check if there is an old database
		File fData = context.getDatabasePath(OldDataProvider.DATABASE_NAME);
		// To prevent repeating the old data insertion again and again check
		// database file length, it must exceed 70000 bytes and do the
		// insertion_from old data will happen just one time
		boolean bInsert = (fData.exists() && fData.length() > 70000);
		// Only an old database larger than 70000 bytes is migrated. It is then renamed with a bkp_
		// prefix, so exists() is false on later starts and the migration runs once.
		if (bInsert) {
			// Get the old database access
			SQLiteDatabase oldDb = (new OldDataProvider(mContext))
					.getReadableDatabase();
			// Only rows at or above the start ids were added by the user in the old app. Lower ids
			// are the old defaults and are not copied.
			String sQuery = "SELECT * FROM " + OldDataProvider.TABLE_CITIES
					+ " WHERE " + OldDataProvider.City_Id + " >= "
					+ OldDataProvider.USER_CITIES_START_ID;
			String sArgs[] = null;
			Cursor cursor = oldDb.rawQuery(sQuery, sArgs);
			if (cursor != null && cursor.moveToFirst()) {
				int nCountryId, nTimezone;
				String sName;
				double nLongitude, nLatitude;
				do {
					// Columns are read by position from the old cities table, and index 3 is not
					// read. The country id is still the old app's id here; the countries pass
					// below rewrites it. The one old name is stored as both the English and the
					// Arabic name.
					nCountryId = cursor.getInt(1);
					sName = cursor.getString(2);
					nLongitude = cursor.getDouble(4);
					nLatitude = cursor.getDouble(5);
					nTimezone = cursor.getInt(6);

					// Insert into the cities user list
					addCity(true, 0, nCountryId, sName, sName, nLongitude,
							nLatitude, nTimezone);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}

			// Countries are handled after the cities because each new country id replaces the old
			// one in user_city rows inserted above. In the other order, cities would keep the old
			// app's country ids.
			sQuery = "SELECT * FROM " + OldDataProvider.TABLE_COUNTRIES
					+ " WHERE " + OldDataProvider.Country_ID + " >= "
					+ OldDataProvider.USER_COUNTRIES_START_ID;
			cursor = oldDb.rawQuery(sQuery, sArgs);
			if (cursor != null && cursor.moveToFirst()) {
				int nOldCountryId, nCalcMethod;
				long nNewCountryId;
				String sName;
				do {
					nOldCountryId = cursor.getInt(0);
					sName = cursor.getString(1);
					nCalcMethod = cursor.getInt(3);

					// Insert into the countries user list
					nNewCountryId = rawAddCountry(true, 0, sName, sName,
							nCalcMethod);

					// Relate the old user cities with the new user countries
					ContentValues values = new ContentValues();
					// rawAddCountry returns the SQLite row id, which for an INTEGER PRIMARY KEY
					// table equals the generated _id, so it can be written straight into
					// user_city. SQLite column names are case-insensitive, so "Country_id" matches
					// user_city's country_id.
					String sColumnName = OldDataProvider.City_Country_ID;
					// Update
					values.put(sColumnName, nNewCountryId);
					// Where
					String sWhere = sColumnName + " = ?";
					String sWhereArgs[] = { String.valueOf(nOldCountryId) };
					updateCity(UserCity.TABLE_NAME, values, sWhere, sWhereArgs);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}

			// Close the connection
			oldDb.close();

			try {
				// Rename the old database to prevent repeating the insertion
				String newName = fData.getParent() + File.separator + "bkp_"
						+ OldDataProvider.DATABASE_NAME;
				fData.renameTo(new File(newName));
			} catch (Exception e) {
				Logger.w("Apply old Prayers custom locations, and it failed to rename/delete old db");
			}
		}

	}

	/**
	 * Update a column of the calculation method details
	 * 
	 * @param nId
	 *            The calculation method ID
	 * @return Success flag
	 */
	public boolean updateCalculationMethod(int nId, String sColumnName,
			String sValue) {
		boolean bRet = false;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Try to save the value as number
		try {
			// A value that parses as an int is stored as INTEGER, and anything else as TEXT.
			// Example: "12" becomes 12 and "007" becomes 7, while "1.5" and "12 " stay text.
			int nValue = Integer.parseInt(sValue);
			values.put(sColumnName, nValue);
		}
		// Otherwise save the value as text
		catch (NumberFormatException e) {
			values.put(sColumnName, sValue);
		}
		// Where
		String sWhere = Country._ID.mName + " = ?";
		// Country._ID.mName is "_id", the same column name as CalculationMethod._ID.
		String sWhereArgs[] = { String.valueOf(nId) };
		// Update
		long result = db.update(CalculationMethod.NAME, values, sWhere,
				sWhereArgs);
		db.close();
		if (result > 0) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Add a new country to Prayers data base
	 * 
	 * @param bCustom
	 *            Save this country as user country
	 * @param sEnName
	 *            The country English name
	 * @param sArName
	 *            The country Arabic name
	 * @param nCalcMethodId
	 *            The country default calculation method
	 * @return The row ID of the inserted country, or -1 on failure
	 */
	public long rawAddCountry(boolean bCustom, int nId, String sEnName,
			String sArName, int nCalcMethodId) {
		// For a user country the passed nId is discarded and a generated one is used. nId is
		// stored only for the default table.
		String sTableName = Country.TABLE_NAME;
		if (bCustom) {
			sTableName = UserCountry.TABLE_NAME;
			nId = generateUserId(sTableName);
		}

		// Add the country into the data
		ContentValues values = new ContentValues();
		values.put(Country._ID.mName, nId);
		values.put(Country.NAME_EN.mName, sEnName);
		values.put(Country.NAME_AR.mName, sArName);
		values.put(Country.CALC_ID.mName, nCalcMethodId);
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 on failure, otherwise the row id, which for this table is the _id.
		long result = db.insert(sTableName, null, values);
		db.close();
		return result;
	}

	/**
	 * Add a new country to Prayers data base
	 * 
	 * @param bCustom
	 *            Save this country as user country
	 * @param sEnName
	 *            The country English name
	 * @param sArName
	 *            The country Arabic name
	 * @param nCalcMethodId
	 *            The country default calculation method
	 * @return Success flag
	 */
	public boolean addCountry(boolean bCustom, int nId, String sEnName,
			String sArName, int nCalcMethodId) {
		// True unless the insert failed.
		return rawAddCountry(bCustom, nId, sEnName, sArName, nCalcMethodId) > -1;
	}

	/**
	 * Update the country details
	 * 
	 * @param bCustom
	 *            The country is user or default (it has an impact on the table
	 *            name to query)
	 * @param nId
	 *            The country ID
	 * @param sColumnsNames
	 *            The columns names to be updated (sColumnsNames.length ==
	 *            sValues.ength)
	 * @param sValues
	 *            The columns new values (each column has its corresponding value
	 *            by index)
	 * @return Success flag
	 */
	public boolean updateCountry(boolean bCustom, int nId,
			String[] sColumnsNames, String[] sValues) {
		// Null arrays, arrays of different lengths, or an empty column list throw
		// IllegalArgumentException before the database is opened.
		if (sColumnsNames == null || sValues == null
				|| sColumnsNames.length != sValues.length
				|| sColumnsNames.length == 0) {
			throw new IllegalArgumentException(
					"Invalid argument while updating country at id = '" + nId
							+ "'");
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		String sColumnName, sValue;
		for (int i = 0; i < sColumnsNames.length; i++) {
			sColumnName = sColumnsNames[i];
			sValue = sValues[i];

			// Try to save the value as number
			try {
				// Values follow the same number-or-text rule as updateCalculationMethod.
				int nValue = Integer.parseInt(sValue);
				values.put(sColumnName, nValue);
			}
			// Otherwise save the value as text
			catch (NumberFormatException e) {
				values.put(sColumnName, sValue);
			}
		}

		// Where
		String sWhere = Country._ID.mName + " = ?";
		String sWhereArgs[] = { String.valueOf(nId) };
		String sTableName = Country.TABLE_NAME;
		if (bCustom) {
			sTableName = UserCountry.TABLE_NAME;
		}
		// Update
		long result = db.update(sTableName, values, sWhere, sWhereArgs);
		db.close();
		return (result > 0);
	}

	/**
	 * Add a city to th Prayers database
	 * 
	 * @param bCustom
	 *            Save this city as user city
	 * @param nCountryId
	 *            The country ID
	 * @param sEnName
	 *            The city English name
	 * @param sArName
	 *            The city Arabic name
	 * @param nLongitude
	 *            The city longitude
	 * @param nLatitude
	 *            The city latitude
	 * @param nTimeZone
	 *            The city time zone
	 * @return Success flag
	 */
	public boolean addCity(boolean bCustom, int nId, int nCountryId,
			String sEnName, String sArName, double nLongitude, double nLatitude,
			int nTimeZone) {
		// For a user city the passed nId is discarded and a generated one is used. nId is stored
		// only for the default table.
		String sTableName = City.TABLE_NAME;
		if (bCustom) {
			sTableName = UserCity.TABLE_NAME;
			nId = generateUserId(sTableName);
		}

		// Add the city into the data
		ContentValues values = new ContentValues();
		values.put(City._ID.mName, nId);
		values.put(City.COUNTRY_ID.mName, nCountryId);
		values.put(City.NAME_EN.mName, sEnName);
		values.put(City.NAME_AR.mName, sArName);
		values.put(City.LONGITUDE.mName, nLongitude);
		values.put(City.LATITUDE.mName, nLatitude);
		values.put(City.TIME_ZONE.mName, nTimeZone);
		SQLiteDatabase db = getWritableDatabase();
		long result = db.insert(sTableName, null, values);
		db.close();
		return (result > -1);
	}

	/**
	 * Helper method for generating a new user City/Country id, built from the
	 * max id of the user table plus the scaled (x100) max id of the matching
	 * default table
	 * 
	 * @param table
	 *            Table name, user city or user country
	 * @return A new ID to be used for location
	 */
	private int generateUserId(final String table) {
		// A new user id is the user table's maximum plus the default table's maximum scaled by
		// 100, plus 1. Example: default cities top out at 1500 and user_city is empty, so getMaxId
		// gives 150000 and 0, and the first user city gets 150001. The next one gets 150001 +
		// 150000 + 1 = 300002.
		int maxId = getMaxId(table);
		int maxDefaultId = 0;
		// Use the max ID existing in the default locations table
		if (UserCity.TABLE_NAME.equals(table)) {
			maxDefaultId = getMaxId(City.TABLE_NAME);
		} else if (UserCountry.TABLE_NAME.equals(table)) {
			maxDefaultId = getMaxId(Country.TABLE_NAME);
		}
		// Add 1 to generate a new unique ID to the new location (city/country)
		return (maxId + maxDefaultId + 1);
	}

	/**
	 * Helper method for querying the data to get the max ID of the cities /
	 * countries, the max ID of a default table is multiplied by 100
	 * 
	 * @param table
	 *            The name of the table to search for the max id
	 * @return The max ID found in the table
	 */
	private int getMaxId(final String table) {
		SQLiteDatabase db = getReadableDatabase();
		String sQuery = null;
		int nId = 0;
		boolean bDefaultId = false;
		// The factor of 100 is applied here, so every caller that reads a default maximum gets the
		// scaled value. Default ids must stay below 21474837, or the product overflows int.
		if (City.TABLE_NAME.equals(table)) {
			sQuery = "SELECT MAX(" + City._ID.mName + ") FROM "
					+ City.TABLE_NAME;
			bDefaultId = true;
		} else if (Country.TABLE_NAME.equals(table)) {
			sQuery = "SELECT MAX(" + Country._ID.mName + ") FROM "
					+ Country.TABLE_NAME;
			bDefaultId = true;
		} else if (UserCity.TABLE_NAME.equals(table)) {
			sQuery = "SELECT MAX(" + UserCity._ID.mName + ") FROM "
					+ UserCity.TABLE_NAME;
		} else if (UserCountry.TABLE_NAME.equals(table)) {
			sQuery = "SELECT MAX(" + UserCountry._ID.mName + ") FROM "
					+ UserCountry.TABLE_NAME;
		}

		Cursor cursor = db.rawQuery(sQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			nId = cursor.getInt(0);
			if (bDefaultId) {
				nId *= 100;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return nId;
	}

	/**
	 * Check if the location ID is for a user location
	 * 
	 * @param locationId
	 *            The location ID to be checked
	 * @return true if the location ID belongs to user location, false if it is
	 *         default one
	 */
	public boolean isUserLocation(int locationId) {
		// getMaxId returns the default maximum times 100, and dividing by 100 undoes that.
		// Example: the largest default city id is 1500, so 150000 / 100 = 1500. Any id above 1500
		// counts as a user location, and 1500 itself does not.
		int maxDefault = getMaxId(City.TABLE_NAME);
		// The id is above the max default
		if (locationId > maxDefault / 100) {
			return true;
		}
		return false;
	}

	/**
	 * Helper method for updating the data by hiding the details from the rest
	 * of the application
	 * 
	 * @param sTableName
	 *            The name of the table to update
	 * @param values
	 *            The values to be updated
	 * @param sWhere
	 *            The where clause to the update
	 * @param sWhereArgs
	 *            The where arguments for the update
	 * @return The number of the affected rows, if there are any it will reflect
	 *         successful change
	 */
	private long updateCity(String sTableName, ContentValues values,
			String sWhere, String sWhereArgs[]) {
		// Returns the number of rows changed, which is 0 when nothing matched.
		SQLiteDatabase db = getWritableDatabase();
		// Update
		long result = db.update(sTableName, values, sWhere, sWhereArgs);
		db.close();
		return result;
	}

	/**
	 * Update a city details
	 * 
	 * @param bCustom
	 *            The city is user or default (it has an impact on the table
	 *            name to query)
	 * @param nId
	 *            The city ID
	 * @param sColumnsNames
	 *            The columns names to be updated (sColumnsNames.length ==
	 *            sValues.ength)
	 * @param sValues
	 *            The columns new values (each column has its corresponding value
	 *            by index)
	 * @return Success flag
	 */
	public boolean updateCity(boolean bCustom, int nId,
			String[] sColumnsNames, String[] sValues) {
		// This applies the same argument rule as updateCountry, and throws before the database is
		// opened.
		if (sColumnsNames == null || sValues == null
				|| sColumnsNames.length != sValues.length
				|| sColumnsNames.length == 0) {
			throw new IllegalArgumentException(
					"Invalid argument while updating city at id = '" + nId
							+ "'");
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		String sColumnName, sValue;
		for (int i = 0; i < sColumnsNames.length; i++) {
			sColumnName = sColumnsNames[i];
			sValue = sValues[i];

			// Try to save the value as number
			try {
				// Values follow the same number-or-text rule as updateCalculationMethod.
				int nValue = Integer.parseInt(sValue);
				values.put(sColumnName, nValue);
			}
			// Otherwise save the value as text
			catch (NumberFormatException e) {
				values.put(sColumnName, sValue);
			}
		}

		// Where
		String sWhere = Country._ID.mName + " = ?";
		// Country._ID.mName and City._ID.mName are both "_id", so this matches the city table's
		// key.
		String sWhereArgs[] = { String.valueOf(nId) };
		String sTableName = City.TABLE_NAME;
		if (bCustom) {
			sTableName = UserCity.TABLE_NAME;
		}
		// Update
		long result = db.update(sTableName, values, sWhere, sWhereArgs);
		db.close();
		return (result > 0);
	}

	/**
	 * Check whether the user country is exist or not
	 * 
	 * @param sName
	 *            The name of the user country to be checked
	 * @return true if found, false otherwise
	 */
	public boolean isCountryExists(final String sName) {
		// Only the user table is searched, so a default country with the same name is not
		// reported. Both name columns are compared against the same lowered argument.
		String sQuery = "SELECT " + Country._ID.mName + " FROM "
				+ UserCountry.TABLE_NAME + " WHERE LOWER("
				+ Country.NAME_EN.mName + ") = ? OR LOWER("
				+ Country.NAME_AR.mName + ") = ?";
		// SQLite's LOWER folds only ASCII letters, while toLowerCase uses the default locale. The
		// match is therefore case-insensitive only for ASCII names.
		String arg = sName.toLowerCase();
		return isExists(sQuery, new String[] { arg, arg });
	}

	/**
	 * Check whether the user city is exist or not
	 * 
	 * @param sName
	 *            The name of the user city to be checked
	 * @return true if found, false otherwise
	 */
	public boolean isCityExists(final String sName) {
		// Only user_city is searched; default cities with the same name are not reported.
		String sQuery = "SELECT " + City._ID.mName + " FROM "
				+ UserCity.TABLE_NAME + " WHERE LOWER(" + City.NAME_EN.mName
				+ ") = ? OR LOWER(" + City.NAME_AR.mName + ") = ?";
		String arg = sName.toLowerCase();
		return isExists(sQuery, new String[] { arg, arg });
	}

	/**
	 * Helper method for querying the data using specific query and arguments
	 * 
	 * @param sQuery
	 *            The query to be used, with different parameters
	 * @param sArgs
	 *            The query arguments
	 * @return true if the query has results, false otherwise
	 */
	private boolean isExists(String sQuery, String sArgs[]) {
		boolean bExist = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sQuery, sArgs);
		if (cursor != null) {
			// getCount runs the whole query to count it, and any row counts as found.
			bExist = (cursor.getCount() > 0);
			cursor.close();
		}
		db.close();
		return bExist;
	}

	/**
	 * Get the complete information from a country ID
	 * 
	 * @param countryId
	 *            The CID of the country
	 * @return The country
	 */
	public Location.Country getCountry(int countryId)
			throws IllegalStateException, IllegalArgumentException {
		SQLiteDatabase db = getReadableDatabase();
		// The database is opened before the id check. A negative id throws without querying.
		if (countryId < 0) {
			throw new IllegalArgumentException("Invalid id='" + countryId + "'");
		}

		boolean isArabicLocale = Locale.getDefault().toString()
				.startsWith("ar");

		// UNION drops rows that are identical in every column. A default and a user country
		// sharing an id are reported as a duplicate only when their values differ.
		String sQuery = "SELECT * FROM " + Country.TABLE_NAME + " WHERE "
				+ Country._ID.mFullname + " = ? UNION SELECT * FROM "
				+ UserCountry.TABLE_NAME + " WHERE " + UserCountry._ID.mFullname
				+ " = ?";

		Cursor cursor = db.rawQuery(sQuery, new String[] {
				String.valueOf(countryId), String.valueOf(countryId) });

		// Get the data
		if (cursor != null && cursor.moveToFirst()) {
			// Duplicate with id in the user location
			if (cursor.getCount() > 1) {
				throw new IllegalStateException(
						"Duplicate country/user_country id ='" + countryId
								+ "'");
			}

			// Get the data from the cursor
			String countryName = cursor.getString(1);
			// Positions follow Country.CREATE: 1 English name, 2 Arabic name, 3 calc id. Any
			// default locale starting with "ar", such as "ar_EG", selects the Arabic name.
			if (isArabicLocale) {
				countryName = cursor.getString(2);
			}
			int calcId = cursor.getInt(3);
			Location.Country country = new Location.Country(countryId,
					countryName, calcId);
			// Close the cursor
			cursor.close();
			return country;
		} else
		// Close the cursor
		if (cursor != null) {
			cursor.close();
		}
		// Reached when no row matched the id in either table.
		throw new IllegalStateException("No country found with id='"
				+ countryId + "'");
	}

	/**
	 * Build the search for the country using the word
	 * 
	 * @param searchWord
	 *            The word to be searched for
	 * @return The cursor to be navigated as a search result
	 */
	public Cursor getSearchCountries(String searchWord)
			throws IllegalStateException {
		SQLiteDatabase db = getReadableDatabase();
		String countryNameCol = Country.NAME_EN.mName;
		// Detect the local
		boolean isArabicLocale = Locale.getDefault().toString()
				.startsWith("ar");
		if (isArabicLocale) {
			countryNameCol = Country.NAME_AR.mName;
		}

		// The _id alias is the column name Android's CursorAdapter requires. The caller owns the
		// returned cursor and must close it.
		String sQuery = "SELECT " + Country._ID.mFullname + " AS _id, "
				+ countryNameCol + " FROM " + Country.TABLE_NAME + " WHERE "
				+ countryNameCol + " LIKE ? UNION SELECT "
				+ UserCountry._ID.mFullname + " AS _id, " + countryNameCol
				+ " FROM " + UserCountry.TABLE_NAME + " WHERE "
				+ countryNameCol + " LIKE ? ORDER BY " + countryNameCol
				+ " ASC";
		// The search word goes inside a LIKE pattern, so any % or _ in it acts as a wildcard.
		// SQLite LIKE ignores case only for ASCII letters.
		String arg = "%" + searchWord + "%";
		Cursor cursor = db.rawQuery(sQuery, new String[] { arg, arg });
		return cursor;
	}

	/**
	 * Get the list of supported countries in the application. It contains
	 * default countries and countries the user added the filter is on the
	 * locale, if it is Arabic get the Arabic names otherwise get the English
	 * names
	 * 
	 * @return The list of countries in the data
	 */
	public Location.Country[] getCountryList() throws IllegalStateException {
		SQLiteDatabase db = getReadableDatabase();
		Location.Country[] countries;

		// Detect the local
		boolean isArabicLocale = Locale.getDefault().toString()
				.startsWith("ar");

		// UNION also removes rows that are identical across the two tables.
		String sQuery = "SELECT * FROM " + Country.TABLE_NAME + " UNION SELECT * FROM "
				+ UserCountry.TABLE_NAME;

		Cursor cursor = db.rawQuery(sQuery, null);

		// Get the data
		if (cursor != null && cursor.moveToFirst()) {
			countries = new Location.Country[cursor.getCount()];
			int i = 0;
			int countryId, calcId;
			do {
				// Get the data from the cursor
				countryId = cursor.getInt(0);

				String countryName = cursor.getString(1);
				if (isArabicLocale) {
					countryName = cursor.getString(2);
				}
				calcId = cursor.getInt(3);
				Location.Country country = new Location.Country(countryId,
						countryName, calcId);
				countries[i] = country;
				i++;
			} while (cursor.moveToNext());
			// Close the cursor
			cursor.close();
			db.close();
			return countries;
		}
		// Close the cursor
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		// An empty result throws instead of returning an empty array; getCityList does the same.
		throw new IllegalStateException("No Countries found..!!");
	}

	/**
	 * Get the complete information from a city ID
	 * 
	 * @param cityId
	 *            The ID of the city
	 * @return The city
	 */
	public Location.City getCity(int cityId) throws IllegalStateException,
			IllegalArgumentException {
		SQLiteDatabase db = getReadableDatabase();
		if (cityId < 0) {
			throw new IllegalArgumentException("Invalid id='" + cityId + "'");
		}

		boolean isArabicLocale = Locale.getDefault().toString()
				.startsWith("ar");

		String sQuery = "SELECT * FROM " + City.TABLE_NAME + " WHERE "
				+ City._ID.mFullname + " = ? UNION SELECT * FROM "
				+ UserCity.TABLE_NAME + " WHERE " + UserCity._ID.mFullname
				+ " = ?";
		Cursor cursor = db.rawQuery(sQuery, new String[] {
				String.valueOf(cityId), String.valueOf(cityId) });
		// Get the data
		if (cursor != null && cursor.moveToFirst()) {
			// Duplicate with id in the user location
			if (cursor.getCount() > 1) {
				throw new IllegalStateException(
						"Duplicate city/user_city id ='" + cityId + "'");
			}

			// Positions follow City.CREATE: 1 country id, 2 and 3 names, 4 longitude, 5 latitude,
			// 6 time zone. Coordinates are read as float, which keeps about 7 significant digits.
			int countryId = cursor.getInt(1);
			String cityName = cursor.getString(2);
			if (isArabicLocale) {
				cityName = cursor.getString(3);
			}
			float longitude = cursor.getFloat(4);
			float latitude = cursor.getFloat(5);
			int timezone = cursor.getInt(6);
			Location.City city = new Location.City(cityId, countryId,
					cityName, longitude, latitude, timezone);
			// Close the cursor
			cursor.close();
			return city;
		} else
		// Close the cursor
		if (cursor != null) {
			cursor.close();
		}

		throw new IllegalStateException("No City found with id='" + cityId
				+ "'");
	}

	/**
	 * Get the list of supported cities in the application. It contains default
	 * cities and cities the user added the filter is on the locale, if it is
	 * Arabic get the Arabic names otherwise get the English names
	 * 
	 * @return The list of cities in the data
	 */
	public Location.City[] getCityList() throws IllegalStateException {
		SQLiteDatabase db = getReadableDatabase();
		Location.City[] cities;
		String sQuery = "SELECT * FROM " + City.TABLE_NAME + " UNION SELECT * FROM "
				+ UserCity.TABLE_NAME;

		// Detect the local
		String locale = Locale.getDefault().toString();
		boolean isArabicLocale = locale.startsWith("ar");

		Cursor cursor = db.rawQuery(sQuery, null);

		// Get the data
		if (cursor != null && cursor.moveToFirst()) {
			cities = new Location.City[cursor.getCount()];
			int i = 0, cityId, countryId, timezone;
			float longitude, latitude;
			do {
				// Get the data from the cursor
				cityId = cursor.getInt(0);
				countryId = cursor.getInt(1);
				String cityName = cursor.getString(2);
				if (isArabicLocale) {
					cityName = cursor.getString(3);
				}
				longitude = cursor.getFloat(4);
				latitude = cursor.getFloat(5);
				timezone = cursor.getInt(6);
				Location.City city = new Location.City(cityId, countryId,
						cityName, longitude, latitude, timezone);
				cities[i] = city;
				i++;
			} while (cursor.moveToNext());
			// Close the cursor
			cursor.close();
			db.close();
			return cities;
		}
		// Close the cursor
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		throw new IllegalStateException("No Cities found..!!");
	}

	/**
	 * Get the Location using the city ID
	 * 
	 * @param cityId
	 *            The city ID
	 * @return The location represented by both city and its country
	 */
	public Location getLocation(int cityId) {
		// Throws IllegalStateException when the city, or the country it points to, is missing.
		Location.City city = getCity(cityId);
		int countryId = city.getCountryId();
		Location.Country country = getCountry(countryId);
		Location location = new Location(country, city);
		return location;
	}

	/**
	 * Search the data using the word, by preparing the query
	 * 
	 * @param searchWord
	 *            The word to be checked in data
	 * @return The cursor pointing to search result
	 */
	public Cursor search(String searchWord) throws IllegalStateException {

		SQLiteDatabase db = getReadableDatabase();
		String cityNameCol = City.NAME_EN.mName, countryNameCol = Country.NAME_EN.mName;
		// Detect the local
		boolean isArabicLocale = Locale.getDefault().toString()
				.startsWith("ar");
		if (isArabicLocale) {
			cityNameCol = City.NAME_AR.mName;
			countryNameCol = Country.NAME_AR.mName;
		}
		// Three result sets are merged: default city with default country, user city with default
		// country, and user city with user country. Each branch keeps the same eight columns in
		// the order getPointeredLocation reads them: id, country id, city name, country name, calc
		// id, longitude, latitude, time zone.
		final String sQuery = "SELECT " + City._ID.mFullname + " AS _id, "
				+ City.COUNTRY_ID.mFullname + ", city." + cityNameCol + " AS "
				+ City.ALIAS_NAME.mName + ", country." + countryNameCol
				+ " AS " + Country.ALIAS_NAME.mName + ", "
				+ Country.CALC_ID.mFullname + ", " + City.LONGITUDE.mFullname
				+ ", " + City.LATITUDE.mFullname + ", "
				+ City.TIME_ZONE.mFullname + " FROM " + City.TABLE_NAME
				+ " INNER JOIN " + Country.TABLE_NAME + " ON "
				+ City.COUNTRY_ID.mFullname + " = " + Country._ID.mFullname
				+ " WHERE " + City.ALIAS_NAME.mName + " LIKE ? OR "
				+ Country.ALIAS_NAME.mName + " LIKE ?"

				+ " UNION SELECT " + UserCity._ID.mFullname + ", "
				+ UserCity.COUNTRY_ID.mFullname + ", user_" + City.TABLE_NAME
				+ "." + cityNameCol + " AS " + UserCity.ALIAS_NAME.mName
				+ ", " + Country.TABLE_NAME + "." + countryNameCol + " AS "
				+ Country.ALIAS_NAME.mName + ", " + Country.CALC_ID.mFullname
				+ ", " + UserCity.LONGITUDE.mFullname + ", "
				+ UserCity.LATITUDE.mFullname + ", "
				+ UserCity.TIME_ZONE.mFullname + " FROM " + UserCity.TABLE_NAME
				+ " INNER JOIN " + Country.TABLE_NAME + " ON "
				+ UserCity.COUNTRY_ID.mFullname + " = "
				+ Country._ID.mFullname + " WHERE " + UserCity.ALIAS_NAME.mName
				+ " LIKE ? OR " + Country.ALIAS_NAME.mName + " LIKE ?"

				+ " UNION SELECT " + UserCity._ID.mFullname + ", "
				+ UserCity.COUNTRY_ID.mFullname + ", user_" + City.TABLE_NAME
				+ "." + cityNameCol + " AS " + UserCity.ALIAS_NAME.mName
				+ ", " + UserCountry.TABLE_NAME + "." + countryNameCol + " AS "
				+ UserCountry.ALIAS_NAME.mName + ", "
				+ UserCountry.CALC_ID.mFullname + ", "
				+ UserCity.LONGITUDE.mFullname + ", "
				+ UserCity.LATITUDE.mFullname + ", "
				+ UserCity.TIME_ZONE.mFullname + " FROM " + UserCity.TABLE_NAME
				+ " INNER JOIN " + UserCountry.TABLE_NAME + " ON "
				+ UserCity.COUNTRY_ID.mFullname + " = "
				+ UserCountry._ID.mFullname + " WHERE "
				+ UserCity.ALIAS_NAME.mName + " LIKE ? OR "
				+ UserCountry.ALIAS_NAME.mName + " LIKE ?" + " ORDER BY "
				+ City.ALIAS_NAME.mName + " COLLATE NOCASE";

		// There is one pattern per LIKE placeholder, two in each of the three branches.
		String arg = "%" + searchWord + "%";
		Cursor cursor = db.rawQuery(sQuery, new String[] { arg, arg, arg, arg,
				arg, arg });
		if (cursor != null && cursor.moveToFirst()) {
			db.close();
			return cursor;
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		// A word with no match throws instead of returning an empty cursor, so callers must catch
		// IllegalStateException.
		throw new IllegalStateException("No Locations found called '"
				+ searchWord + "'");
	}

	/**
	 * Points the cursor from its position and fill array with location objects,
	 * the cursor here must be returned from {@link #search(String)}
	 * 
	 * @param cursor
	 *            A pointer to the city or user city table, in position before
	 *            the first not a null
	 * @return A list of locations filled by all pointed cursor rows
	 */
	public Location[] cursorToLocations(Cursor cursor) {
		// moveToFirst rewinds the cursor, so its incoming position does not matter. A null or
		// empty cursor gives null, not an empty array. A non-empty cursor is closed here.
		Location[] locations = null;
		if (cursor != null && cursor.moveToFirst()) {
			locations = new Location[cursor.getCount()];
			int i = 0;
			do {
				// Location builder
				Location location = getPointeredLocation(cursor);
				locations[i] = location;
				i++;
			} while (cursor.moveToNext());
			// Close the cursor
			cursor.close();
		}
		return locations;
	}

	/**
	 * Get the location from cursor ordering positions (Used in
	 * {@link #cursorToLocations(Cursor)} ). The cursor here must be returned
	 * from {@link #search(String)}
	 * 
	 * @return The location object contains the city and country details
	 */
	public Location getPointeredLocation(Cursor cursor) {
		// Reads the current row only and does not move the cursor. Column positions must match the
		// select list in search.
		Location location = null;
		if (cursor != null) {
			int cityId = cursor.getInt(0);
			int countryId = cursor.getInt(1);
			String cityName = cursor.getString(2);
			String countryName = cursor.getString(3);
			int calcId = cursor.getInt(4);
			float longitude = cursor.getFloat(5);
			float latitude = cursor.getFloat(6);
			int timezone = cursor.getInt(7);
			Location.City city = new Location.City(cityId, countryId,
					cityName, longitude, latitude, timezone);
			Location.Country country = new Location.Country(countryId,
					countryName, calcId);
			location = new Location(country, city);
		}
		return location;
	}

	/**
	 * Get a list of the user history locations, not implemented
	 * 
	 * @return Always null
	 */
	public Location[] getHistoryLocations() {
		return null;
	}

	private Cursor getRawCandidatesLocationList(double longitude, double latitude) {
		SQLiteDatabase db = getReadableDatabase();
		// This is a coarse bounding-box filter in degrees, run before the exact distance check in
		// getCandidateLocation. Coordinates are joined into the SQL as decimal text inside
		// parentheses, so a negative value reads as "- (-3.5)" and not "--3.5", which SQL would
		// take as the start of a comment. SELECT * in a UNION needs city and user_city to have the
		// same column count and order, as their CREATE strings give.
		String sQuery = "SELECT * "
				+ " FROM city WHERE ABS(" + City.LATITUDE.mName + " - ("
				+ latitude + ")) < " + Location.LOCATION_THRESHOLD_LATITUDE
				+ " AND ABS(" + City.LONGITUDE.mName + " - (" + longitude
				+ ")) < " + Location.LOCATION_THRESHOLD_LONGITUDE

				+ " UNION SELECT * "
				+ " FROM user_city WHERE ABS("
				+ UserCity.LATITUDE.mName + " - (" + latitude + ")) < "
				+ Location.LOCATION_THRESHOLD_LATITUDE + " AND ABS("
				+ UserCity.LONGITUDE.mName + " - (" + longitude + ")) < "
				+ Location.LOCATION_THRESHOLD_LONGITUDE;

		Cursor cursor = db.rawQuery(sQuery, null);
		return cursor;
	}

	/**
	 * Get a list of the locations near to the user's location, not implemented
	 * 
	 * @param longitude
	 *            The location longitude
	 * @param latitude
	 *            The location latitude
	 * @return Always null
	 */
	public Location.City[] getCandidatesLocationList(double longitude,
			double latitude) {
		return null;
	}

	/**
	 * Get a location from the city and country data near to the current
	 * location (Longitude, Latitude)
	 * 
	 * @param longitude
	 *            The longitude of the current location to be searched for
	 *            candidates location
	 * @param latitude
	 *            The latitude of the current location to be searched for
	 *            candidates location
	 * @return The matched location (city,country) with maximum location
	 *         threshold
	 */
	public Location getCandidateLocation(double longitude, double latitude) {
		// Debug enabled
		boolean debug = Logger.isLoggable();
		// Logging is checked first so the message strings are built only when they will be
		// written.
		if (debug) {
			Logger.d("Locator: Search for candidates locations to this location Longitude = "
					+ longitude + ", Latitude = " + latitude);
		}
		// Detect the local
		String locale = Locale.getDefault().toString();
		boolean isArabicLocale = locale.startsWith("ar");
		// Get the data
		Location nearestLocation = null;

		// Get the cursor
		Cursor cursor = getRawCandidatesLocationList(longitude, latitude);
		if (cursor != null && cursor.moveToFirst()) {
			Logger.d("Locator: " + cursor.getCount()
					+ " candidates locations are found");
			int cityId = 0, countryId = 0, cityTimezone = 0, curCityId = 99999;
			// minDistance starts at the threshold. The first candidate inside it becomes the
			// nearest, and each later one must be strictly closer to replace it.
			float minDistance = Location.LOCATION_THRESHOLD_DISTANC, cityLongitude = 0, cityLatitude = 0, distance;
			float nearestLongitude = 0, nearestLatitude = 0;
			String cityName = "";

			// Build the source and distention locations
			android.location.Location destLocation = new android.location.Location(
					"");
			android.location.Location srcLocation = new android.location.Location(
					"");
			// distanceTo returns metres, so LOCATION_THRESHOLD_DISTANC is compared in metres.
			srcLocation.setLongitude(longitude);
			srcLocation.setLatitude(latitude);

			boolean isMinDistance;
			int i = 0;

			// Get candidate locations
			do {
				// Cities with duplication
				if (cursor.getInt(0) != curCityId) {
					// Positions follow City.CREATE: 2 and 3 are the English and Arabic names, 4
					// longitude, 5 latitude, 6 time zone.
					cityLongitude = cursor.getFloat(4);
					cityLatitude = cursor.getFloat(5);
					destLocation.setLongitude(cityLongitude);
					destLocation.setLatitude(cityLatitude);
					// Check the distance between
					distance = srcLocation.distanceTo(destLocation);
					// Check if it a candidate (Min / limit between 0 and Max)
					if (distance > 0
							&& distance < Location.LOCATION_THRESHOLD_DISTANC) {
						// Check the minimum distance
						isMinDistance = (distance < minDistance);
						if (isMinDistance) {
							minDistance = distance;
							cityId = cursor.getInt(0);
							countryId = cursor.getInt(1);
							cityTimezone = cursor.getInt(6);
							nearestLongitude = cityLongitude;
							nearestLatitude = cityLatitude;
							// Set the close city
							if (isArabicLocale) {
								cityName = cursor.getString(3);
							} else {
								cityName = cursor.getString(2);
							}
						}
						// Debug
						if (debug) {
							// i counts logged candidates only and advances only when logging is
							// enabled.
							i++;
							Logger.d("Locator: location ("
									+ i
									+ "): Longitude = "
									+ cityLongitude
									+ ", Latitude = "
									+ cityLatitude
									+ ", distance to target = "
									+ distance
									+ ", isMinDistance = "
									+ isMinDistance
									+ (isMinDistance ? ", City id = "
											+ cityId + ", City name = "
											+ cityName : ""));
						} // if debug
					} // if isCandidate
				} // Cities with duplication
			} while (cursor.moveToNext());
			// Close the cursor
			cursor.close();
			// Has a city from the moment
			if (cityId > 0 && countryId > 0) {
				// A city id or country id of 0 means no candidate was chosen. getCountry throws
				// IllegalStateException if the country row is missing.
				Location.City city = new Location.City(cityId, countryId,
						cityName, nearestLongitude, nearestLatitude,
						cityTimezone);
				Location.Country country = getCountry(countryId);
				nearestLocation = new Location(country, city);
			}
		} else {
			Logger.d("Locator: No candidates are found");
		}
		// Return the result
		return nearestLocation;
	}

	/**
	 * City table
	 */
	public static class City {
		/**
		 * City private constructor
		 * 
		 * @param sCol
		 */
		private City(String sCol) {
			// mName is the bare column name for single-table statements. mFullname adds the table
			// prefix, so joins and unions over city and country can name a column without
			// ambiguity.
			mName = sCol;
			mFullname = TABLE_NAME + "." + mName;
		}

		public static final String TABLE_NAME = "city";
		public static final String DROP = "DROP TABLE " + City.TABLE_NAME;
		public static final City _ID = new City("_id");
		public static final City COUNTRY_ID = new City("country_id");
		public static final City NAME_EN = new City("name_en");
		public static final City NAME_AR = new City("name_ar");
		public static final City LONGITUDE = new City("longitude");
		public static final City LATITUDE = new City("latitude");
		public static final City TIME_ZONE = new City("time_zone");
		/**
		 * city_name is a result alias used in search, not a stored column.
		 */
		public static final City ALIAS_NAME = new City("city_name");
		public static final String ORDER_BY = City._ID + " ASC";
		public static final String CREATE = "CREATE TABLE " + City.TABLE_NAME
				+ " (" + City._ID + " INTEGER PRIMARY KEY, "
				+ City.COUNTRY_ID + " INTEGER, " + City.NAME_EN + " VARCHAR, "
				+ City.NAME_AR + " VARCHAR, " + City.LONGITUDE + " INTEGER, "
				+ City.LATITUDE + " INTEGER, " + City.TIME_ZONE + " INTEGER);";
		public final String mName;
		public final String mFullname;
	}

	/**
	 * Country table
	 */
	public static class Country {
		public Country(String sCol) {
			this.mFullname = TABLE_NAME + "." + sCol;
			this.mName = sCol;
		}

		public static final String TABLE_NAME = "country";
		public static final String DROP = "DROP TABLE " + Country.TABLE_NAME;
		public static final Country _ID = new Country("_id");
		public static final Country NAME_EN = new Country("name_en");
		public static final Country NAME_AR = new Country("name_ar");
		public static final Country CALC_ID = new Country("calc_id");
		/**
		 * country_name is a result alias used in search, not a stored column.
		 */
		public static final Country ALIAS_NAME = new Country("country_name");
		public static final String ORDER_BY = Country._ID + " ASC";
		public static final String CREATE = "CREATE TABLE " + Country.TABLE_NAME
				+ " (" + Country._ID + " INTEGER PRIMARY KEY, "
				+ Country.NAME_EN + " VARCHAR, " + Country.NAME_AR
				+ " VARCHAR, " + Country.CALC_ID + " INTEGER);";
		public final String mFullname;
		public final String mName;
	}

	/**
	 * Calculation method table
	 */
	public static class CalculationMethod {
		public static final String NAME = "calculation_method";
		public static final String DROP = "DROP TABLE " + CalculationMethod.NAME;
		public static final String _ID = "_id";
		public static final String NAME_EN = "name_en";
		public static final String NAME_AR = "name_ar";
		public static final String ORDER_BY = "_id ASC";
		public static final String CREATE = "CREATE TABLE "
				+ CalculationMethod.NAME + " (" + CalculationMethod._ID
				+ " INTEGER PRIMARY KEY, " + CalculationMethod.NAME_EN
				+ " VARCHAR, " + CalculationMethod.NAME_AR + " VARCHAR);";
	}

	/**
	 * User Country table
	 */
	public static class UserCountry {
		public UserCountry(String sCol) {
			mFullname = TABLE_NAME + "." + sCol;
			mName = sCol;
		}

		/**
		 * Rows here get ids from generateUserId, above the scaled maximum of the country table.
		 */
		public static final String TABLE_NAME = "user_country";
		public static final String DROP = "DROP TABLE " + UserCountry.TABLE_NAME;
		public static final UserCountry _ID = new UserCountry("_id");
		public static final UserCountry NAME_EN = new UserCountry("name_en");
		public static final UserCountry NAME_AR = new UserCountry("name_ar");
		public static final UserCountry CALC_ID = new UserCountry("calc_id");
		public static final UserCountry ALIAS_NAME = new UserCountry(
				"country_name");
		public static final String ORDER_BY = UserCountry._ID + " ASC";
		public static final String CREATE = "CREATE TABLE "
				+ UserCountry.TABLE_NAME + " (" + UserCountry._ID
				+ " INTEGER PRIMARY KEY, " + UserCountry.NAME_EN
				+ " VARCHAR, " + UserCountry.NAME_AR + " VARCHAR, "
				+ UserCountry.CALC_ID + " INTEGER);";
		public final String mFullname;
		public final String mName;
	}

	/**
	 * User City table
	 */
	public static class UserCity {
		public UserCity(String sCol) {
			mFullname = TABLE_NAME + "." + sCol;
			mName = sCol;
		}

		/**
		 * Rows here get ids from generateUserId, above every scaled default id; isUserLocation
		 * relies on that.
		 */
		public static final String TABLE_NAME = "user_city";
		public static final String DROP = "DROP TABLE " + UserCity.TABLE_NAME;
		public static final UserCity _ID = new UserCity("_id");
		public static final UserCity COUNTRY_ID = new UserCity("country_id");
		public static final UserCity NAME_EN = new UserCity("name_en");
		public static final UserCity NAME_AR = new UserCity("name_ar");
		public static final UserCity LONGITUDE = new UserCity("longitude");
		public static final UserCity LATITUDE = new UserCity("latitude");
		public static final UserCity TIME_ZONE = new UserCity("time_zone");
		public static final UserCity ALIAS_NAME = new UserCity("city_name");
		public static final String ORDER_BY = UserCity._ID + " ASC";
		public static final String CREATE = "CREATE TABLE "
				+ UserCity.TABLE_NAME + " (" + UserCity._ID
				+ " INTEGER PRIMARY KEY, " + UserCity.COUNTRY_ID
				+ " INTEGER, " + UserCity.NAME_EN + " VARCHAR, "
				+ UserCity.NAME_AR + " VARCHAR, " + UserCity.LONGITUDE
				+ " INTEGER, " + UserCity.LATITUDE + " INTEGER, "
				+ UserCity.TIME_ZONE + " INTEGER);";
		public final String mFullname;
		public final String mName;
	}

	/**
	 * The older data provider of Prayers version
	 */
	private class OldDataProvider extends SQLiteOpenHelper {

		private OldDataProvider(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * This is the older app's database file. It is opened only after
		 * insertUserlocationsFromOldData has found the file on disk.
		 */
		private static final String DATABASE_NAME = "organizer";

		private static final int DATABASE_VERSION = 1;

		// Start IDs of the user locations (user city/country)
		// Note: The start user location is used to recognize the user locations
		public static final int USER_CITIES_START_ID = 10000;
		/**
		 * Old ids at or above these values mark locations the user added; lower ids were the old
		 * app's defaults.
		 */
		public static final int USER_COUNTRIES_START_ID = 1000;
		public static final int MYLOCATION_CITY_ID = 1065;
		public static final int MYLOCATION_COUNTRY_ID = 189;

		// Table names
		public static final String TABLE_CITIES = "cities";
		public static final String TABLE_COUNTRIES = "countries";

		// City columns
		public static final String City_Id = "_id";
		public static final String City_Country_ID = "Country_id";
		public static final String City_Name = "city_name";
		public static final String City_Name_AR = "city_name_ar";
		public static final String City_Editable = "city_editable";
		public static final String Latitude = "latitude";
		public static final String Longtitude = "longtitude";
		public static final String Time_Zone = "time_zone"; // integer

		// Country columns
		public static final String Country_ID = "_id";
		public static final String Country_Name = "country_name";
		public static final String Country_Name_AR = "country_name_ar";
		public static final String Country_Editable = "country_editable";
		public static final String Calc_Method = "calc_method"; // integer

		/**
		 * Unused methods for the old data base provider
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Nothing
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newversion) {
			// Nothing
		}

	}
}
