/*
 * Keeps one SQLite database of cities and countries and serves lookups, text searches,
 * nearest-city matching and inserts or updates over it. The database starts as a copy of a bundled
 * raw resource placed at the app's database path, and its schema is brought up to date through
 * SQLiteOpenHelper. getInstance must be called first. Its init copies the file if needed, opens it
 * writable so the helper's create, upgrade or downgrade callbacks run, closes it, and recopies the
 * file if a downgrade was reported. Afterwards every public method opens the shared static handle
 * lazily through ensureReadableDatabase or ensureWritableDatabase and leaves it open. Columns
 * missing from older files are added on upgrade, and some methods add them again when an
 * SQLiteException message names a missing column.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import app.util2.LogFileManager;
import app.res2.RawResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;

/**
 * Extends SQLiteOpenHelper, so opening the file compares its stored version with DATABASE_VERSION
 * and calls onCreate, onUpgrade or onDowngrade. The constructor is private and the instance comes
 * from getInstance.
 */
public class LocationsDataProvider extends SQLiteOpenHelper
{
	/**
	 * Compared with the version stored in the file on the first writable open. A file below 3
	 * triggers onUpgrade with its old version, and a file above 3 triggers onDowngrade.
	 */
	private static final int 		DATABASE_VERSION 				= 3;
	/**
	 * The helper opens this name, and copyDataIfRequired resolves the same name through
	 * getDatabasePath, so the copied file is the one the helper opens.
	 */
	private static final String 	DATABASE_NAME 					= "prayersdata.db";
    /**
     * Assigned only in init. getInstance tests it for null without holding any lock.
     */
    private static LocationsDataProvider	instance = null;

	/**
	 * Kept for onCreate, which needs a Context to copy the bundled database.
	 */
	private final Context 			context;
	/**
	 * One handle shared by all methods, where null means closed. The ensure methods open it on
	 * demand and freeDatabase closes it. writableOpened records whether the current handle was
	 * obtained as writable.
	 */
	private static SQLiteDatabase 	database = null;

	/**
	 * Guards only the opening and closing of the handle, not the queries run on it afterwards.
	 * Unlike the handle it guards, this lock is an instance field.
	 */
	private final Object	lock = new Object();
	/**
	 * Set by onDowngrade during init's writable open. init reads it only after the handle is
	 * closed and then overwrites the file with a fresh copy.
	 */
	private boolean			replaceAfterOpen = false;

	/**
	 * The steps run in a fixed order. First the file is copied if it is absent or too small. Then
	 * the writable open lets SQLiteOpenHelper create, upgrade or downgrade it. Then the handle is
	 * closed, and only after that is the file replaced if a downgrade was seen, so the file is
	 * never overwritten under an open handle. The next ensure call reopens whatever file is on
	 * disk.
	 */
	private static void init(Context context)
	{
		LogFileManager.logVerbose("LocationsDataProvider: init(),");
		
		if (instance != null)
			LogFileManager.logVerbose("LocationsDataProvider: init(), already initialized.");
		
		// A second call replaces the existing instance. The check above only logs.
		instance = new LocationsDataProvider(context);
		instance.copyDataIfRequired(context, false);
		instance.ensureWritableDatabase();
		instance.freeDatabase();

		if (instance.replaceAfterOpen)
		{
			instance.replaceAfterOpen = false;
			instance.copyDataIfRequired(context, true);
		}
	}

	/**
	 * Opens only when no handle exists, so an already open writable handle is reused unchanged. A
	 * fresh open clears writableOpened, so a later ensureWritableDatabase asks the helper for a
	 * writable handle even if this one happens to be writable.
	 */
	private void ensureReadableDatabase()
	{
		synchronized (lock)
		{
			if (database == null)
			{
				database = getReadableDatabase();
				writableOpened = false;
			}
		}
	}

	/**
	 * getWritableDatabase reopens a non-writable handle in place, so a query running on it is not
	 * closed under it. Any failure is only logged, which can leave database null for the caller.
	 */
	private void ensureWritableDatabase()
	{
		synchronized (lock)
		{
			try
			{
				if (database == null || !writableOpened)  // Writable database not opened
				{
					database = getWritableDatabase();
					writableOpened = true;
				}
			}
			catch (Exception e)
			{
				LogFileManager.logError("LocationsDataProvider: initWritableDBase(), " + e.getMessage());
			}
		}
	}

    /**
     * The superclass constructor stores the name and version but does not open the file. That
     * happens on the first get*Database call.
     */
    private LocationsDataProvider(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// you can use an alternate constructor to specify a database location
		// (such as a folder on the sd card)
		// you must ensure that this folder is available and you have permission
		// to write to it
		this.context = context;
	}

	/**
	 * Nulling the handle after close makes the next ensure call reopen it. writableOpened is left
	 * as it is, because ensureWritableDatabase reopens whenever database is null.
	 */
	private void freeDatabase()
	{
		LogFileManager.logVerbose("LocationsDataProvider: freeDBase(), close the read/write dbase, count=");

		synchronized (lock)
		{
			if (database != null)
			{
				database.close();
				database = null;
			}
		}
	}

	/**
	 * Returns rows from city and user_city that lie inside a square of plus or minus 2 degrees
	 * around the point. For example, lat 21.43 and lon 39.82 select latitudes between 19.43 and
	 * 23.43 and longitudes between 37.82 and 41.82. The caller measures exact distances and must
	 * close the returned cursor.
	 */
	private Cursor queryCandidateCities(double lon, double lat)
	{
		ensureReadableDatabase();
		// This is the half-width of the search box, in degrees of both latitude and longitude. A
		// degree of latitude is about 111 km, so the box spans about 222 km north and south. A
		// degree of longitude shrinks with cos(latitude), so above roughly 69 degrees (222.4 km x
		// cos 69 = 80 km) the east-west half-width drops below the 80 km limit used by
		// getCandidateLocation.
		final float MIN_DISTANCE = 2;	// In degrees

		// The coordinates are written into the SQL as Java double text, and the parentheses keep a
		// negative value valid, as in ABS(latitude - (-33.9)). Both SELECT * halves must have the
		// same column count for UNION, which also drops rows that are identical in every column.
		String query = "SELECT * " +
				" FROM city" +
				" WHERE ABS(" + CityColumn.LATITUDE.name + " - (" + lat + ")) < " + MIN_DISTANCE +
				" AND ABS(" + CityColumn.LONGITUDE.name + " - (" + lon + ")) < " + MIN_DISTANCE +
				" UNION SELECT * " +
				" FROM user_city" +
				" WHERE ABS(" + UserCityColumns.LATITUDE.columnName + " - (" + lat + ")) < " + MIN_DISTANCE +
				" AND ABS(" + UserCityColumns.LONGITUDE.columnName + " - (" + lon + ")) < " + MIN_DISTANCE;

		// The handle is not rechecked here. If ensureReadableDatabase could not open it, this call
		// fails.
		return database.rawQuery(query, null);
	}

	/**
	 * True while the shared handle came from getWritableDatabase. It is static like the handle it
	 * describes.
	 */
	static private boolean	writableOpened = false;

	/**
	 * Save Location 
	 * @param city_id
	 * @param country_id
	 * @param name
	 * @param name_ar
	 * @param longitude
	 * @param latitude
	 * @param altitude
	 * @param timeZone
	 */
	public void saveCity(int city_id, int country_id, String name, String name_ar, double longitude, double latitude, int altitude, int timeZone)
	{
        // The row is built without its id so that an update leaves the id alone. The id is added
        // only on the insert path. Existence is tested against the city table only.
        ContentValues values = new ContentValues();
        values.put(CityColumn.COUNTRY_ID.name, country_id);
        values.put(CityColumn.NAME_EN.name, name);
        values.put(CityColumn.NAME_AR.name, name_ar);

        // Copy Arabic name to field that is used to search in Arabic naming.
        StringBuilder normArabicName = normalizeArabic(name_ar);

        // normalizeArabic returns null when the name has no alef variant, and then the Arabic name
        // itself is stored as the search text. A null name_ar makes normalizeArabic throw
        // NullPointerException.
        values.put(CityColumn.NAME_AR_SRCH.name, normArabicName != null ? normArabicName.toString() : name_ar);

        values.put(CityColumn.LONGITUDE.name, longitude);
        values.put(CityColumn.LATITUDE.name, latitude);
        values.put(CityColumn.ALTITUDE_METERS.name, altitude);
        values.put(CityColumn.TIME_ZONE.name, timeZone);

        // If this city record already exists.
        if (isCityRecordExist(city_id))
            updateCityRecord(city_id, values);
        else  // Insert a new record for this city.
        {
            // Only the insert path needs the id, because the update path finds the row by city_id
            // in its WHERE clause.
            values.put(CityColumn.ID.name, city_id);

            insertCityRecord(values);
        }
	}

	/**
	 * Updates the city row whose id equals city_id. When the SQLiteException message contains one
	 * of the missing-column phrases, addSearchColumn adds the altitude columns and the update is
	 * tried once more. An exception from that retry reaches the caller.
	 */
	private void updateCityRecord(int city_id, ContentValues cityVersion)
	{
		ensureWritableDatabase();

		int recordsUpdated = 0;

		try
		{
			// update returns the number of rows changed, so 0 means no city has that id.
			recordsUpdated = database.update("city", cityVersion, CityColumn.ID.name + "=?", new String[]{String.valueOf(city_id)});
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: updateCityRecord(), SQLiteException: " + e.getMessage());

			if (e.getMessage().indexOf("no such column") != -1 || e.getMessage().indexOf("has no column named") != -1)
			{
				// addSearchColumn adds only the altitude columns to city and user_city, and only
				// when city lacks its column.
				addSearchColumn(database);

				ensureWritableDatabase();

				recordsUpdated = database.update("city", cityVersion, CityColumn.ID.name + "=?", new String[]{String.valueOf(city_id)});
			}
		}

		// Any count other than exactly one row, whether 0 or more than 1, is only logged.
		if (recordsUpdated != 1)
			LogFileManager.logWarning("LocationsDataProvider: updateCityRecord(), update record returned=" + recordsUpdated);
	}

	/**
	 * insert returns -1 when it fails, and any id below 1 is logged. A failed insert is retried
	 * the same way as in updateCityRecord.
	 */
	private void insertCityRecord(ContentValues cityVersion)
	{
		// The handle is opened writable before the insert, because the insert needs a writable
		// handle.
		ensureWritableDatabase();

		int recordId = 0;

		try
		{
			// insert returns the new rowid as a long, and it is cast to int here. An
			// IllegalStateException, as from a closed handle, leaves recordId at 0 and is only
			// logged.
			recordId = (int)database.insert("city", null, cityVersion);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: insertCityRecord(), IllegalStateException: " + e.getMessage());
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: insertCityRecord(), SQLiteException: " + e.getMessage());

			if (e.getMessage().indexOf("no such column") != 0 || e.getMessage().indexOf("has no column named") != 0)
			{
				addSearchColumn(database);

				ensureWritableDatabase();

				recordId = (int)database.insert("city", null, cityVersion);
			}
		}

		if (recordId < 1)
			LogFileManager.logWarning("LocationsDataProvider: insertCityRecord(), insert record returned=" + recordId);
	}

	/**
	 * insert returns -1 on failure, so only a negative result is logged here, while the city and
	 * country inserts log anything below 1.
	 */
	private void insertCityVersionRecord(ContentValues cityVersion)
	{
		ensureWritableDatabase();

		// No exception is caught here, so an SQLiteException from the insert reaches the caller of
		// updateCityVersion.
		int resultCode = (int)database.insert("city_country_update_version", null, cityVersion);

		if (resultCode < 0)
			LogFileManager.logWarning("LocationsDataProvider: insertCityVersionRecord(), insert record returned=" + resultCode);
	}

	/**
	 * Updates every version row for the country. The warning fires when none or more than one row
	 * matched.
	 */
	private void updateCityVersionRecord(int country_id, ContentValues cityVersion)
	{
		ensureWritableDatabase();
		int recordsUpdated = database.update("city_country_update_version", cityVersion,
				CityCountryUpdateVersionColumn.COUNTRY_ID.name + "=?", new String[]{String.valueOf(country_id)});

		if (recordsUpdated != 1)
			LogFileManager.logWarning("LocationsDataProvider: updateCityVersionRecord(), update record returned=" + recordsUpdated);
	}

	/**
	 * Upserts the version number for a country. For example, country 3 with no row and version 7
	 * inserts (3, 7), and a later call with version 8 updates that row to 8.
	 * getCitiesLatestVersion reads the largest version stored for a country.
	 */
	public void updateCityVersion(int country_id, int version_id)
	{
		ensureWritableDatabase();
		ContentValues cityVersion = new ContentValues();
		cityVersion.put(CityCountryUpdateVersionColumn.VERSION_ID.name, version_id);

		// If a version record already exists for this country.
		if (isCountryVersionRecordExist(country_id))
		{
			updateCityVersionRecord(country_id, cityVersion);
		}
		else  // Insert a new record for this country.
		{
			// The country id is needed as a column only on insert. On update it is the WHERE
			// argument.
			cityVersion.put(CityCountryUpdateVersionColumn.COUNTRY_ID.name, country_id);

			insertCityVersionRecord(cityVersion);
		}
	}

	/**
	 * The row must already hold the country id, which saveCountry puts before calling this. A
	 * rowid below 1 is logged.
	 */
	private void insertCountryRecord(ContentValues country)
	{
		ensureWritableDatabase();

		int recordId = (int)database.insert("country", null, country);

		if (recordId < 1)
			LogFileManager.logWarning("LocationsDataProvider: insertCountryRecord(), insert record returned=" + recordId);
	}

	/**
	 * Updates by country id and logs any count other than one. The values passed in include the id
	 * itself, which is rewritten with the same number.
	 */
	private void updateCountryRecord(int country_id, ContentValues country)
	{
		ensureWritableDatabase();
		int recordsUpdated = database.update("country", country,
				CountryColumns.ID.columnName + "=?", new String[]{String.valueOf(country_id)});

		if (recordsUpdated != 1)
			LogFileManager.logWarning("LocationsDataProvider: (updateCountryRecord), update record returned=" + recordsUpdated);
	}

	// Add a new record for this country (Overwrite the existing record)
	public void saveCountry(int country_id, String name, String name_ar, int calcId, String countryIsoCode)
	{
		// Unlike saveCity, the id goes into the values from the start, so the update path also
		// writes it, with the same value.
		ContentValues country = new ContentValues();
		country.put(CountryColumns.ID.columnName, country_id);
		country.put(CountryColumns.NAME_EN.columnName, name);
		country.put(CountryColumns.NAME_AR.columnName, name_ar);

		// Copy Arabic name to field that is used to search in Arabic naming.
		StringBuilder normArabicName = normalizeArabic(name_ar);

		// The same alef normalization as for cities fills the Arabic search column, falling back
		// to the raw Arabic name.
		country.put(CountryColumns.NAME_AR_SRCH.columnName, normArabicName != null ? normArabicName.toString() : name_ar);

		country.put(CountryColumns.CALC_ID.columnName, calcId);
		country.put(CountryColumns.COUNTRY_ISO_CODE.columnName, countryIsoCode);

		// If this country record already exists.
		if (isCountryRecordExist(country_id))
			updateCountryRecord(country_id, country);
		else  // Insert a new record for this country.
		{
			// This puts the same id already set above. ContentValues keeps one value per key, so
			// the row is unchanged.
			country.put(CountryColumns.ID.columnName, country_id);

			insertCountryRecord(country);
		}
	}


	/**
	 * Looks only in user_city for a row in the given country whose English or Arabic name equals
	 * cityName after lower-casing both sides. The name is placed in the SQL as a quoted literal
	 * with single quotes doubled, so "O'Hare" becomes 'o''hare'.
	 */
	public boolean isCityExists(String cityName, int countryId)
	{
		String selectQuery = "SELECT " + CityColumn.ID.name +
				" FROM user_city" +
				" WHERE (LOWER(" + CityColumn.NAME_EN.name + ") = " + "'" + cityName.toLowerCase().replace("'", "''") + "' OR " +
				"LOWER(" + CityColumn.NAME_AR.name + ") = " + "'" + cityName.toLowerCase().replace("'", "''") + "') AND " +
				CityColumn.COUNTRY_ID.name + " = " + countryId;

		boolean cityExists = false;
		// The handle is opened after the SQL is built, because building the string needs no
		// database.
		ensureReadableDatabase();

		Cursor cursor = null;

		try
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: isCityExists(), IllegalStateException: " + e.getMessage());
		}

		// Any returned row means the city exists. If the query threw IllegalStateException the
		// cursor stays null and the result is false.
		if (cursor != null && cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				if (cursor.getCount() > 0)
					cityExists = true;
			}
		}
		if (cursor != null)
			cursor.close();

		return cityExists;
	}

	/**
	 * Insert a new City to user cities or to the cities database tables
	 * @param userCity
	 * @param cityId
	 * @param countryId
	 * @param cityNameEn
	 * @param cityNameAr
	 * @param longitude
	 * @param latitude
	 * @return If insert operation was success.
	 */
	public boolean insertCity(boolean userCity, int cityId, int countryId, String cityNameEn, String cityNameAr, double longitude, double latitude, int altitude, int timeZone)
	{
		// For user cities the cityId argument is replaced by getNextId. For example, a largest
		// city id of 500 becomes 50000, and with a largest user_city id of 50001 the next id is
		// 50002. For shipped cities the given id is used as is.
		int id = 0;
		String tableName;

		if (userCity)
		{
			tableName = "user_city";
			cityId = getNextId("user_city");
		}
		else
			tableName = "city";

		ContentValues values = new ContentValues();
		values.put(CityColumn.ID.name, cityId);
		values.put(CityColumn.COUNTRY_ID.name, countryId);
		values.put(CityColumn.NAME_EN.name, cityNameEn);
		values.put(CityColumn.NAME_AR.name, cityNameAr);

		// Copy Arabic name to field that is used to search in Arabic naming.
		StringBuilder normArabicName = normalizeArabic(cityNameAr);

		// Same fallback as in saveCity: the normalized Arabic name if there was a variant to
		// replace, otherwise the Arabic name unchanged.
		values.put(CityColumn.NAME_AR_SRCH.name, normArabicName != null ? normArabicName.toString() : cityNameAr);

		values.put(CityColumn.LONGITUDE.name, longitude);
		values.put(CityColumn.LATITUDE.name, latitude);
		values.put(CityColumn.ALTITUDE_METERS.name, altitude);
		values.put(CityColumn.TIME_ZONE.name, timeZone);

		// The handle is opened writable only after the values are built and just before the
		// insert.
		ensureWritableDatabase();

		try
		{
			// insert returns -1 when the row cannot be written, for example when the id already
			// exists.
			id = (int)database.insert(tableName, null, values);
		}
		catch (SQLiteException e)
		{
			if (e.getMessage().indexOf("no such column") != 0 || e.getMessage().indexOf("has no column named") != 0)
			{
				addSearchColumn(database);

				ensureWritableDatabase();

				id = (int)database.insert(tableName, null, values);
			}
		}

		// Reports success for any rowid of 0 or more, and failure for the -1 that insert returns.
		return (id > -1);
	}

	/**
	 * Update user city details and (country id too) when this city exists only in user cities table.
	 * @param userCityId
	 * @param countryId - The new countryId
	 * @param cityName - The new cityName
	 * @param longitude
	 * @param latitude
	 * @throws android.database.sqlite.SQLiteException
	 */
	public boolean updateCustomCity(int userCityId, int countryId, String cityName, double longitude, double latitude, int altitude, int timeZone)
	{
		// Only user_city is changed. When cityName is null the name columns are left out of the
		// update, so the stored names stay. Otherwise the same text goes into both the English and
		// Arabic name columns.
		ensureWritableDatabase();

		int updatedRecords = 0;
		ContentValues values = new ContentValues();

		values.put(UserCityColumns.COUNTRY_ID.columnName, countryId);

		if (cityName != null)
		{
			values.put(UserCityColumns.NAME_EN.columnName, cityName);
			values.put(UserCityColumns.NAME_AR.columnName, cityName);

			// Copy Arabic name to field that is used to search in Arabic naming.
			StringBuilder normArabicName = normalizeArabic(cityName);

			// The search column gets the alef-normalized form of cityName, or cityName itself when
			// it has no variant.
			values.put(UserCityColumns.NAME_AR_SRCH.columnName, normArabicName != null ? normArabicName.toString() : cityName);
		}

		values.put(UserCityColumns.LONGITUDE.columnName, longitude);
		values.put(UserCityColumns.LATITUDE.columnName, latitude);
		values.put(UserCityColumns.ALTITUDE_METERS.columnName, altitude);
		values.put(UserCityColumns.TIME_ZONE.columnName, timeZone);

		String userCityIdCondition = UserCityColumns.ID.columnName + " = ?";

		try
		{
			// Matches by user city id through a bound argument. A matching row is updated even if
			// countryId points to a country that does not exist.
			updatedRecords = database.update("user_city", values, userCityIdCondition, new String[]{String.valueOf(userCityId)});
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: updateCustomCity(), SQLiteException: " + e.getMessage());

			if (e.getMessage().indexOf("no such column") != -1 || e.getMessage().indexOf("has no column named") != -1)
			{
				addSearchColumn(database);

				ensureWritableDatabase();

				// On a missing-column error the altitude columns are added and the update is tried
				// once more. An exception from the retry reaches the caller.
				updatedRecords = database.update("user_city", values, userCityIdCondition, new String[]{String.valueOf(userCityId)});
			}
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: updateCustomCity(), IllegalStateException: " + e.getMessage());
		}

		if (updatedRecords != 1)
			LogFileManager.logWarning("LocationsDataProvider: updateCustomCity(), update record returned=" + updatedRecords);

		// True when at least one row changed. It is false when the id is absent or when an
		// IllegalStateException was caught.
		return updatedRecords > 0;
	}

	/**
	 * Remove a custom city only from user cities table.
	 * @param userCityId
	 * @return
	 */
	public boolean deleteCustomCity(boolean resetLocations, int userCityId)
	{
		// Only user_city rows are deleted. The city table is not touched.
		boolean result;
		ensureWritableDatabase();

		// The id is an int, so it is concatenated straight into the WHERE clause. delete returns
		// the number of rows removed, and any count above zero is reported as true.
		result = database.delete("user_city", UserCityColumns.ID.columnName + "=" + userCityId, null) > 0;

		return result;
	}
	
	/**
	 * SQLiteOpenHelper calls this when the opened file reports version 0. The copy runs only if
	 * the file on disk is missing or under 10000 bytes. The search-column pass then works on the
	 * db handle passed in, and it catches SQLiteException, so missing tables are only logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Copy the database.
		if (context != null)
			copyDataIfRequired(this.context, false);

		fixArabicNamesForSearching(db);

	}
	
	/**
	 * This method assures that data is properly copied from the read-only files to the device database.
	 * */
	private void copyDataIfRequired(Context context, boolean forceCopy)
	{
		// Resources.NotFoundException, FileNotFoundException and IOException are logged below and
		// not rethrown, so the caller carries on whether or not the copy succeeded.
		try
		{
			// Copy the database if it doesn't exist or its file is smaller than 10000 bytes.
			File databasePath = context.getDatabasePath(DATABASE_NAME);
			// For example, a missing file or a 5000-byte file leads to a copy, while a file of
			// 10000 bytes or more is kept unless forceCopy is set.
			boolean databaseNotExists = !databasePath.exists() || databasePath.length() < 10000;

			LogFileManager.logDebug("LocationsDataProvider: copyDataIfRequired(), should copy=" + databaseNotExists+",force="+forceCopy);
			
			// forceCopy comes from init after a downgrade. It replaces the file even when it
			// passes the size check.
			if (databaseNotExists || forceCopy)
			{
				// Delete the old database
				databasePath.delete();
				
				// Create the database directory
		        File dbDir = databasePath.getParentFile();
		        // mkdirs creates the databases folder on first run. Without it, the
		        // FileOutputStream below throws FileNotFoundException.
		        Objects.requireNonNull(dbDir).mkdirs();
			    
			    // The output stream is opened before the inner try, so the finally block below
			    // covers it from here on.
			    OutputStream outStream = new FileOutputStream(databasePath);
			    InputStream internalAppDatabase = null;
			    boolean copied = false;

			    try
			    {
			 
			    // Transfer bytes from the input file to the output file
			    byte[] buffer = new byte[1024];
			    int length;
			    
			    internalAppDatabase = context.getResources().openRawResource(RawResources.prayersdata);
			    
			    // read returns -1 at the end of the stream, which ends the loop. The loop also
			    // stops if a read returns 0.
			    while ((length = internalAppDatabase.read(buffer)) > 0){
			    	outStream.write(buffer, 0, length);
			    }
			    
			    internalAppDatabase.close();
			    //Close the streams
			    outStream.close();
			    // copied is set only after both streams are closed, so any failure before this
			    // point runs the cleanup in the finally block.
			    copied = true;
			    }
			    finally
			    {
			    	// On failure both streams are closed, with close errors ignored, and the
			    	// partial file is deleted so a truncated copy is not opened later. The
			    	// original exception then goes on to the catches below.
			    	if (!copied)
			    	{
			    		try { if (internalAppDatabase != null) internalAppDatabase.close(); } catch (IOException ignored) { }
			    		try { outStream.close(); } catch (IOException ignored) { }
			    		databasePath.delete();
			    	}
			    }

				LogFileManager.logVerbose("LocationsDataProvider: copyDataIfRequired(), End copy database File");
			}
		}
		catch(Resources.NotFoundException e)
    	{
	    	LogFileManager.logError("LocationsDataProvider: copyDataIfRequired(), NotFoundException");
	    	e.printStackTrace();
    	}
    	catch (FileNotFoundException e)
    	{
    		LogFileManager.logError("LocationsDataProvider: copyDataIfRequired(), FileNotFoundException");
    		e.printStackTrace();
		}
		catch (IOException e)
		{
			LogFileManager.logError("LocationsDataProvider: copyDataIfRequired(), IOException");
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the default onDowngrade, which throws, so the open succeeds. The actual
	 * replacement of the file is left to init.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Overwrite new version of database once init has closed the open handle.
		replaceAfterOpen = true;
	}
	
	/**
	 * Runs from the writable open when the stored version is below DATABASE_VERSION. From version
	 * 1 it creates the version table, adds the search and ISO columns, and fills the search
	 * column. From version 1 or 2 it adds the altitude column through addSearchColumn.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Only a version-1 file gets the version table, the search and ISO columns, and the refill
		// of the search column.
		if (oldVersion == 1)
		{
			createCityVersionTable(database);
			addSearchColumnsV1(database);
			fixArabicNamesForSearching(database);
		}
		// The condition <= 2 includes 1, so a version-1 file gets both steps in order, while a
		// version-2 file gets only the altitude columns. SQLiteOpenHelper runs this inside a
		// transaction and stores the new version afterwards.
		if (oldVersion <= 2)
		{
			addSearchColumn(database);
		}
	}

	/**
	 * Runs the CREATE statement held by CityCountryUpdateVersionColumn on the handle being
	 * upgraded.
	 */
	private void createCityVersionTable(SQLiteDatabase db)
	{
		db.execSQL(CityCountryUpdateVersionColumn.CREATE_TABLE_SQL);
	}

	/**
	 * Only the city column is checked. If city lacks its search column, the search columns of all
	 * four tables are added. The first ALTER that throws stops the rest, and the error is only
	 * logged. columnExistsInTable returns true when the column is missing.
	 */
	private void addSearchColumnsV1(SQLiteDatabase db)
	{
		// ALTER TABLE ADD COLUMN appends each column at the end of its table, which fixes where it
		// appears in SELECT * results read by position.
		final String ALTER_CITY = "ALTER TABLE city ADD COLUMN " + CityColumn.NAME_AR_SRCH.name + " VARCHAR(50)";
		final String ALTER_COUNTRY = "ALTER TABLE country ADD COLUMN " + CountryColumns.NAME_AR_SRCH.columnName + " VARCHAR(50)";
		final String ALTER_COUNTRY_CODE_COLUMN = "ALTER TABLE country ADD COLUMN " + CountryColumns.COUNTRY_ISO_CODE.columnName + " VARCHAR(4)";
		final String ALTER_USER_CYTY_CODE_COLUMN = "ALTER TABLE user_city ADD COLUMN " + UserCityColumns.NAME_AR_SRCH.columnName + " VARCHAR(50)";
		final String ALTER_USER_COUNTRY_CODE_COLUMN = "ALTER TABLE user_country ADD COLUMN " + UserCountryColumns.NAME_AR_SRCH.columnName + " VARCHAR(50)";
		final String ALTER_USER_COUNTRY_ISO_CODE_COLUMN = "ALTER TABLE user_country ADD COLUMN " + UserCountryColumns.COUNTRY_ISO_CODE.columnName + " VARCHAR(4)";

		try
		{
			if (columnExistsInTable(db, "city", CityColumn.NAME_AR_SRCH.name))
			{
				db.execSQL(ALTER_CITY);
				db.execSQL(ALTER_COUNTRY);
				db.execSQL(ALTER_USER_CYTY_CODE_COLUMN);
				db.execSQL(ALTER_USER_COUNTRY_CODE_COLUMN);

				LogFileManager.logVerboseFrom(this, "Added search column to tables.");
			}

			// The ISO code column is checked on its own, so it is added even when the search
			// columns already existed.
			if (columnExistsInTable(db, "country", CountryColumns.COUNTRY_ISO_CODE.columnName))
			{
				db.execSQL(ALTER_COUNTRY_CODE_COLUMN);
				db.execSQL(ALTER_USER_COUNTRY_ISO_CODE_COLUMN);

				LogFileManager.logVerboseFrom(this, "Added ISO code column to tables.");
			}
		}
		catch (SQLiteException e)
		{
			LogFileManager.logErrorFrom(this, "SQLiteException: " + e.getMessage());
		}
	}

	/**
	 * Adds ALTITUDE_METERS to city and user_city when city lacks it. The column is declared
	 * VARCHAR(50), which gives it TEXT affinity in SQLite, and Cursor.getInt converts the stored
	 * text back to a number when read. Errors are only logged, so a caller that retries its write
	 * afterwards may fail again.
	 */
	private void addSearchColumn(SQLiteDatabase db)
	{
		final String ALTER_CITY = "ALTER TABLE city ADD COLUMN " + CityColumn.ALTITUDE_METERS.name + " VARCHAR(50)";
		final String ALTER_USER_CYTY_CODE_COLUMN = "ALTER TABLE user_city ADD COLUMN " + UserCityColumns.ALTITUDE_METERS.columnName + " VARCHAR(50)";

		try
		{
			LogFileManager.logVerboseFrom(this, "Start.");

			// Only the city table is checked, so user_city is altered only together with city.
			if (columnExistsInTable(db, "city", CityColumn.ALTITUDE_METERS.name))
			{
				db.execSQL(ALTER_CITY);
				db.execSQL(ALTER_USER_CYTY_CODE_COLUMN);

				LogFileManager.logVerboseFrom(this, "Added search column to tables.");
			}
		}
		catch (SQLiteException e)
		{
			LogFileManager.logErrorFrom(this, "SQLiteException: " + e.getMessage());
		}
	}

	/**
	 * Rewrites the Arabic search column for every row of the four tables. The first
	 * SQLiteException stops the remaining tables. For example, if city lacks the column, none of
	 * the other three tables are processed.
	 */
	private void fixArabicNamesForSearching(SQLiteDatabase db)
	{
		try
		{
			fixArabicNamesForTable(db, "city", CityColumn.ID.name);
			fixArabicNamesForTable(db, "country", CountryColumns.ID.columnName);
			fixArabicNamesForTable(db, "user_city", UserCityColumns.ID.columnName);
			fixArabicNamesForTable(db, "user_country", UserCountryColumns.ID.columnName);
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: fixArabicNamesForSearching(), SQLiteException: " + e.getMessage());
		}
	}

	private void fixArabicNamesForTable(SQLiteDatabase db, String tableName, String idColumnName)
	{
		// The city table's Arabic name and search column names are used for all four tables, so
		// every table must use those same column names.
		String query = "SELECT " + idColumnName + " , " + CityColumn.NAME_AR.name + " , " + CityColumn.NAME_AR_SRCH.name + " FROM " + tableName;
		Cursor cursor = db.rawQuery(query, null);
		ContentValues values;
		int id;

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			// One ContentValues is reused, because every pass overwrites the same single key
			// before the update.
			values = new ContentValues();

			do
			{
				id = cursor.getInt(0);
				String originalAr = cursor.getString(1);
				StringBuilder normalizedArabic = normalizeArabic(originalAr);

				if (normalizedArabic != null)
					originalAr = normalizedArabic.toString();

				// When there is no variant, the unchanged Arabic name is written. Either way the
				// search column ends up filled from the Arabic name.
				values.put(CityColumn.NAME_AR_SRCH.name, originalAr);

				// Each row is updated by its id, one statement per row.
				int updatedRecords = db.update(tableName, values, idColumnName + "=?", new String[] { String.valueOf(id)});

				if (updatedRecords != 1)
					LogFileManager.logWarning("LocationsDataProvider: (), update record returned=" + updatedRecords);
			}
			while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * The plain Arabic letter alef that replaces each variant.
	 */
	final char 			alef = 0x627;
	/**
	 * The three alef forms with hamza above, hamza below and madda. normalizeArabic walks these
	 * characters.
	 */
	final String 		alefChars = "أإآ";
	/**
	 * String.matches needs the whole string to match, hence the .* on both sides. Because . does
	 * not match line terminators, a name containing a newline does not match.
	 */
	final String 		alefRegex = ".*" + "[" + alefChars + "]" + ".*";
	/**
	 * The same three letters as alefChars, written as Unicode escapes in a character class.
	 */
	final String     	alefPattern = "[\u0622\u0623\u0625]";

	/**
	 * Returns null when no variant is present, and callers then fall back to the original text.
	 * Otherwise each variant is replaced in place. The lengths stay equal, so indexes found in src
	 * are valid in result. For example, "أحمد" becomes "احمد". A null src throws
	 * NullPointerException.
	 */
	private StringBuilder normalizeArabic(String src)
	{
		// If string contains any alef variation (أ إ آ)
		if (src.matches(alefRegex))
		{
			StringBuilder result = new StringBuilder(src);

			// Replace every variation with alef.
			for (char ch : alefChars.toCharArray())
			{
				int ind = 0;

				while ((ind = src.indexOf(ch, ind)) != -1)
				{
					result.setCharAt(ind, alef);

					ind++;
				}
			}

			return result;
		}

		return null;
	}

	// Returns false when the column is found in the table, true otherwise.
	private boolean columnExistsInTable(SQLiteDatabase db, String tableName, String columnName)
	{
		Cursor cursor = null;

		try
		{
			// Query no rows, only the column names are needed.
			String query = "SELECT * FROM " + tableName + " LIMIT 0";
			// LIMIT 0 returns no rows, but the cursor still reports the column names.
			// getColumnIndex gives -1 for a name that is absent. An SQLiteException, such as a
			// missing table, is logged and leads to a true result, so the caller attempts the
			// ALTER.
			cursor = db.rawQuery(query, null);

			if (cursor != null && cursor.getColumnIndex(columnName) != -1)
			{
				LogFileManager.logDebug("LocationsDataProvider: columnExistsInTable(), "+("Col: " + columnName + " was found in table: " + tableName));

				cursor.close();
				return false;
			}
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: columnExistsInTable(), SQLiteException: " + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * The first call runs init with the given Context, and later calls return the same instance
	 * and ignore their Context.
	 */
	public static LocationsDataProvider getInstance(Context context)
	{
        if (instance == null)
            init(context);

		return instance;
	}

	/**
	 * Looks up the city, then its country. Any caught failure or missing row falls back to fixed
	 * Mecca details, so the result is never null. getCity throws IllegalStateException when the
	 * row is missing, and that is caught here. Its IllegalArgumentException for a negative id is
	 * not caught and reaches the caller.
	 */
	public LocationInfo getLocation(int city_id, boolean arabic)
	{
		LocationInfo.LocationDetails location = null;
		LocationInfo.LocationHeader country = null;
		
		try
		{
			location = getCity(city_id, arabic);
			country = readCountry(location.getParentId(), arabic);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getLocation(), IllegalStateException for cityId=" + city_id);
		}
		catch (NullPointerException e)
		{
			LogFileManager.logError("LocationsDataProvider: getLocation(), Null pointer on calling to getCountry for cityId=" + city_id);
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: getLocation(), for cityId=" + city_id +
					", SQLiteException: " + e.getMessage());
		}

		// If the city record is not found or the country record is not found, then return default details for Mecca.
		if (location == null || country == null)
		{
			// The arguments follow the same order as in getCity: city id, country id, name,
			// longitude, latitude, altitude, time zone.
			location = new LocationInfo.LocationDetails(62, 3, "Mecca", 39.8167, 21.433, 316, 300);
			country = new LocationInfo.LocationHeader(3, "Saudi Arabia", 0);
		}

		return new LocationInfo(country, location);
	}

	/**
	 * Get city details
	 * @param cityId - The internal city id.
	 * @param arabic - If arabic values to be returned.
	 *
	 * @return The city details
	 */
	public LocationInfo.LocationDetails getCity(int cityId, boolean arabic)
	{
		// Reads the row by column index, so city and user_city must have the same column order for
		// the UNION and the index constants to line up. The handle is opened before the id is
		// validated.
		LocationInfo.LocationDetails location = null;
		Cursor cursor = null;

		ensureReadableDatabase();

		if (cityId < 0)
		{
			LogFileManager.logError("LocationsDataProvider: getCity(), Bad city id=" + cityId);
			throw new IllegalArgumentException("Invalid id='" + cityId +"'");
		}

		String selectQuery = "SELECT * FROM city" +
				" WHERE " + CityColumn.ID.qualifiedName + " = ?" +
				" UNION SELECT * FROM user_city" +
				" WHERE " + UserCityColumns.ID.qualifiedName + " = ?";

		try
		{
			// Both placeholders get the same id. UNION merges rows that are identical in every
			// column, but a city whose rows differ between the two tables gives two rows, and the
			// query does not fix which one comes first.
			cursor = database.rawQuery(selectQuery, new String[] {String.valueOf(cityId), String.valueOf(cityId)});
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getCity(), city_id: " + cityId +
					", IllegalStateException: " + e.getMessage());
		}
		
		if ((cursor != null) && (cursor.getCount() > 0))
		{
			if (cursor.moveToFirst())
			{
				if (cursor.getCount() > 1)
					LogFileManager.logWarning("LocationsDataProvider: getCity(), Bad city id=" + cityId + ", count=" + cursor.getCount());

				int parentId = cursor.getInt(CityColumn.COUNTRY_ID.index);

				// A country id of 0 is replaced by 999, which readCountry then looks up like any
				// other id.
				if (parentId == 0)
					parentId = 999;  // Set to unknown location

				String enName = cursor.getString(CityColumn.NAME_EN.index);

				String name;

				if (arabic)
					name = cursor.getString(CityColumn.NAME_AR.index);
				else
					name = enName;

				// Coordinates are read with getFloat, so they have float precision before being
				// widened to double.
				double longitude = cursor.getFloat(CityColumn.LONGITUDE.index);
				double latitude = cursor.getFloat(CityColumn.LATITUDE.index);
				int altitude;

				try
				{
					// If reading the altitude throws IllegalStateException, the altitude falls
					// back to 0 and addSearchColumn runs on the shared handle.
					altitude = cursor.getInt(CityColumn.ALTITUDE_METERS.index);
				}
				catch (IllegalStateException e)
				{
					LogFileManager.logErrorFrom(this,"IllegalStateException (for ALTITUDE_METERS): " + e.getMessage());

					if (e.getMessage().indexOf("no such column") != 0 || e.getMessage().indexOf("has no column named") != 0)
						addSearchColumn(database);

					altitude = 0;
				}

				int timeZone = cursor.getInt(CityColumn.TIME_ZONE.index);

				location = new LocationInfo.LocationDetails(cityId, parentId, name, longitude, latitude, altitude, timeZone);

				cursor.close();
				
				return location;
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		LogFileManager.logError("LocationsDataProvider: getCity(), No city found with id='" + cityId + "'");
		// Reached when the query returned no row or threw IllegalStateException. getLocation
		// catches this exception.
		throw new IllegalStateException("No city found with id='" + cityId + "'");
	}
	
	/**
	 * Get country for ISO code
	 * @param isoCode - The country ISO code
	 * @param arabic - If arabic values to be returned.
	 *
	 * @return The country, or null when not found
	 */
	public LocationInfo.LocationHeader getCountryForIsoCode(String isoCode, boolean arabic)
	{
		// Searches only the country table, not user_country. A null code throws
		// NullPointerException at the length check, and codes of 0 or 1 characters throw
		// IllegalArgumentException. More than one match throws IllegalStateException, and no match
		// returns null.
		LocationInfo.LocationHeader location;
		Cursor cursor = null;

		ensureReadableDatabase();

		if (isoCode.length() < 2)
		{
			LogFileManager.logError("LocationsDataProvider: getCountryForIsoCode(), Invalid country iso code =" + isoCode);
			throw new IllegalArgumentException("Invalid id='" + isoCode+"'");
		}

		String nameEnColumnName = CountryColumns.NAME_EN.columnName;
		String nameArColumnName = CountryColumns.NAME_AR.columnName;
		String name = nameEnColumnName;

		if (arabic)
			name = nameArColumnName;

		// Only the id and the chosen name column are selected, so the header is built with a calc
		// id of 0.
		String selectQuery = "SELECT " + CountryColumns.ID.columnName + "," + name +
				" FROM country" +
				" WHERE " + CountryColumns.COUNTRY_ISO_CODE.columnName + " = ?";

		try
		{
			cursor = database.rawQuery(selectQuery, new String[] { isoCode });
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getCountryForIsoCode(), IllegalStateException: " + e.getMessage());
		}

		if ((cursor != null) && (cursor.getCount() > 0))
		{
			if (cursor.moveToFirst())
			{
				if (cursor.getCount() > 1)
				{
					LogFileManager.logError("LocationsDataProvider: getCountryForIsoCode(), Duplicate country ISO code ='" + isoCode + "'");

					cursor.close();
					throw new IllegalStateException("Duplicate country ISO code ='" + isoCode + "'");
				}

				int id = cursor.getInt(0);
				name = cursor.getString(1);
				location = new LocationInfo.LocationHeader(id, name, 0);

				cursor.close();

				return location;
			}
		}

		LogFileManager.logInfo("LocationsDataProvider: getCountryForIsoCode(), No country found with ISO code='" + isoCode + "'");

		if (cursor != null)
			cursor.close();

		return null;
	}
	
	/**
	 * Get candidates cities near the current location from the database
	 * @param lon
	 * @param lat
	 * @param arabic
	 * @return
	 */
	public LocationInfo getCandidateLocation(double lon, double lat, boolean arabic)
	{
		// Picks the closest candidate inside the bounding box that lies within 80 km, using
		// Location.distanceTo. A candidate exactly at the target (distance 0) and the row with id
		// 99999 are never chosen. Returns null when no row qualifies.
		LocationInfo.LocationDetails location = null;
		LocationInfo.LocationHeader country = null;

		if (LogFileManager.isLoggingEnabled())
		{
			LogFileManager.logVerbose("LocationsDataProvider: getCandidateLocation(), Search for candidates locations for (lat,lon) = " +
					String.format(Locale.US, "%.4f", lat) + "," + String.format(Locale.US, "%.4f",lon));
		}

		final float MAX_ALLOWED_DISTANCE_IN_METERS = 80000;  // 50 miles

		// The cursor holds only the rows inside the 2-degree box, so cities outside the box are
		// never measured.
		Cursor cursor = queryCandidateCities(lon, lat);
		
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			LogFileManager.logVerbose("LocationsDataProvider: getCandidateLocation(), " + cursor.getCount() + " candidates locations are found");
			
			int tempCountryId = 0;
			int tempTimeZone = 0;
			int tempCityId = 0;
			int tempAltitude = 0;
			int candidates = 0;
			int altitude = 0;

			float tempLon = 0.0f;
			float tempLat = 0.0f;

			String cityName = "";
			
			Location target = new Location("");
			target.setLongitude(lon);
			target.setLatitude(lat);
			
			Location candidate = new Location("");

			// The max allowed distance.
			float minDistance = MAX_ALLOWED_DISTANCE_IN_METERS;

			do 
			{
				if (cursor.getInt(CityColumn.ID.index) != 99999) // Skip city id 99999
				{
					float centerLon = cursor.getFloat(CityColumn.LONGITUDE.index);
					float centerLat = cursor.getFloat(CityColumn.LATITUDE.index);

					try
					{
						altitude = cursor.getInt(CityColumn.ALTITUDE_METERS.index);
					}
					catch (SQLiteException e)
					{
						LogFileManager.logError("LocationsDataProvider: getCandidateLocation(), SQLiteException: " + e.getMessage());

						if (e.getMessage().indexOf("no such column") != 0 || e.getMessage().indexOf("has no column named") != 0)
							addSearchColumn(database);
					}
					catch (IllegalStateException e)
					{
						LogFileManager.logError("LocationsDataProvider: getCandidateLocation(), IllegalStateException: " + e.getMessage());
					}

					candidate.setLongitude(centerLon);
					candidate.setLatitude(centerLat);
					candidate.setAltitude(altitude);
					
					float distance = target.distanceTo(candidate);

					if (distance > 0 && distance < minDistance)
					{
						tempLon = centerLon;
						tempLat = centerLat;
						tempAltitude = altitude;

						if (arabic)
							cityName = cursor.getString(CityColumn.NAME_AR.index);
						else
							cityName = cursor.getString(CityColumn.NAME_EN.index);

						tempCountryId = cursor.getInt(CityColumn.COUNTRY_ID.index);
						tempCityId = cursor.getInt(CityColumn.ID.index);
						tempTimeZone = cursor.getInt(CityColumn.TIME_ZONE.index);

						candidates++;

						LogFileManager.logVerbose("LocationsDataProvider: getCandidateLocation(), "+("location (" + candidates + "): " +
								", Close City (id="+tempCityId+", name=" + cityName + ")"+
								String.format(Locale.US, "(lat,lon) = (%.4f,%.4f)", tempLat, tempLon)) +
								String.format(Locale.US, ", distanceInMeters to target = %d", (int) distance));

						// The accepted distance becomes the new bound, so each later row must beat
						// it.
						minDistance = distance;
					}
				}
			}
			while (cursor.moveToNext());

			// A city id of 0 means no row was accepted, and rows whose country id is 0 are also
			// refused here. readCountry throws IllegalStateException when the country row is
			// missing, and it is not caught in this method.
			if (tempCityId > 0 && tempCountryId > 0)
            {
				location = new LocationInfo.LocationDetails(tempCityId, tempCountryId, cityName, tempLon, tempLat, tempAltitude, tempTimeZone);
				country = readCountry(tempCountryId, arabic);
            }
		}
		else
		{
			LogFileManager.logVerbose("LocationsDataProvider: getCandidateLocation(), No candidates are found");
		}
		
		if (cursor != null)
			cursor.close();
		
		if (location != null && country != null)
		{
			// Initialize new location.
			LocationInfo result = new LocationInfo(country, location);
			
			return result;
		}
		else
			return null;
	}
	
	/**
	 * Reads the current row without moving the cursor. The column order is the one projected by
	 * searchCities: id, country id, city name, country name, calc id, longitude, latitude, time
	 * zone, altitude. A null cursor gives null.
	 */
	public LocationInfo readLocation(Cursor cursor)
	{
		LocationInfo result = null;

		if (cursor != null)
		{
			int cityId = cursor.getInt(0);
			int countryId = cursor.getInt(1);
			String cityName = cursor.getString(2);
			String countryName = cursor.getString(3);
			int calcId = cursor.getInt(4);
			float longitude = cursor.getFloat(5);
			float latitude = cursor.getFloat(6);
			int timeZone = cursor.getInt(7);
			int altitude = cursor.getInt(8);

			LocationInfo.LocationDetails city = new LocationInfo.LocationDetails(cityId, countryId, cityName, longitude, latitude, altitude, timeZone);
			LocationInfo.LocationHeader country = new LocationInfo.LocationHeader(countryId, countryName, calcId);
			result = new LocationInfo(country, city);
		}

		return result;
	}
	
	/**
	 * Reads a row in the order projected by searchCountries: _id, name, calc id. The first column
	 * is the country id, even though it is stored in cityId. The city part is left empty with id
	 * 0.
	 */
	public LocationInfo readLocationSummary(Cursor cursor)
	{
		LocationInfo result = null;
		int cityId, countryId, calcId;
		String countryName;
			
		if (cursor != null)
		{
			cityId = cursor.getInt(0);
			countryName = cursor.getString(1);
			calcId = cursor.getInt(2);

			countryId = cityId;

			LocationInfo.LocationDetails city = new LocationInfo.LocationDetails(0, countryId, "", 0, 0, 0, 0);
			LocationInfo.LocationHeader country = new LocationInfo.LocationHeader(countryId, countryName, calcId);
			result = new LocationInfo(country, city);
		}
		
		return result;
	}


	/**
	 * Get country details from country id (Default or custom)
	 * @param id
	 * @param arabic -  If arabic values to be returned (true)
	 * @return
	 */
	private LocationInfo.LocationHeader readCountry(int id, boolean arabic)
	{
		// Reads by column position from a UNION of country and user_country, so both tables must
		// share one column order. A missing row or a duplicate id throws IllegalStateException. A
		// negative id throws IllegalArgumentException.
		ensureReadableDatabase();
		
		LocationInfo.LocationHeader location = null;
		Cursor cursor = null;

		if (id < 0)
		{ 
			LogFileManager.logError("LocationsDataProvider: getCountry(), Bad country id=" + id);
			throw new IllegalArgumentException("Invalid country id='" + id + "'");
		}
		
		String selectQuery = "SELECT * FROM country" +
				" WHERE " + CountryColumns.ID.qualifiedName + " = ?" +
				" UNION SELECT * FROM user_country" +
				" WHERE " + UserCountryColumns.ID.qualifiedName + " = ?";
		
		try
		{
			cursor = database.rawQuery(selectQuery, new String[]{ String.valueOf(id), String.valueOf(id) });
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getCountry(), IllegalStateException: " + e.getMessage());
		}
		
		if ((cursor != null) && (cursor.getCount() > 0))
		{
			if (cursor.moveToFirst())
			{
				if (cursor.getCount() > 1)
				{
					LogFileManager.logError("LocationsDataProvider: getCountry(), Duplicate country/user_country id ='" + id + "'");
					
					cursor.close();
					throw new IllegalStateException("Duplicate country/user_country id ='" + id + "'");
				}

				// The English name is always read. When arabic is false it is used as the display
				// name.
				String en = cursor.getString(CountryColumns.NAME_EN.position);
				String ar = "";
	
				if (arabic)
					ar = cursor.getString(CountryColumns.NAME_AR.position);
				else
					ar = en;
				
				int calc_id = cursor.getInt(CountryColumns.CALC_ID.position);
				
				// The header uses the requested id rather than reading it from the row.
				location = new LocationInfo.LocationHeader(id, ar, calc_id);
				
				cursor.close();
				
				return location;
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		LogFileManager.logError("LocationsDataProvider: getCountry(), No country found for country id=" + id);
		
		throw new IllegalStateException("No country found with id='" + id+"'");
	}
	
	public boolean isNewCountryId(int id)
	{
		// getMaxId returns the largest city id multiplied by 100, and dividing by 100 gives that
		// id back. For example, a largest city id of 1234 yields 123400 and then 1234, so any id
		// above 1234 counts as new. City ids above 21474836 overflow int when multiplied.
		return id > getMaxId("city") / 100;
	}
	
	/**
	 * Searches the database for countries names that contains the search key
	 * @param searchKey
	 * @param arabic
	 * @return Cursor of the found countries
	 */
	public Cursor searchCountries(String searchKey, boolean arabic)
	{
		// Returns an open cursor that the caller must close. The _id alias gives the first column
		// the name that CursorAdapter requires. searchKey is used as given, so % or _ in it act as
		// LIKE wildcards.
		Cursor cursor = null;
		ensureReadableDatabase();

		String countryIdColumnQualified = CountryColumns.ID.qualifiedName;
		String nameColumnEN = CountryColumns.NAME_EN.columnName;
		String nameColumnAR = CountryColumns.NAME_AR.columnName;
		String nameColumnArSrch = CountryColumns.NAME_AR_SRCH.columnName;

		// By default return the name in english.
		String resultColumnName = nameColumnEN;
		String srchColumnName = nameColumnEN;

		if (arabic)
		{
			resultColumnName = nameColumnAR;
			// The Arabic search column holds alef-normalized text, and the key is not normalized
			// here, so a key written with أ does not match a name stored with ا.
			srchColumnName = nameColumnArSrch;
		}

		String query = "SELECT " + countryIdColumnQualified + " AS _id, " + resultColumnName + " , " + CountryColumns.CALC_ID.qualifiedName +
				" FROM country" +
				" WHERE " + srchColumnName + " LIKE ?" +
				" UNION SELECT " + UserCountryColumns.ID.qualifiedName + " AS _id, " + resultColumnName + " ," + UserCountryColumns.CALC_ID.qualifiedName +
				" FROM user_country" +
				" WHERE " + srchColumnName + " LIKE ?" +
				" ORDER BY " + resultColumnName + " ASC";
		
		cursor = database.rawQuery(query, new String[] { "%" + searchKey + "%", "%" + searchKey + "%" });

		return cursor;
	}
	
	/**
	 * Searches the database for cities names that contains the search key
	 * @param searchKey
	 * @param arabic
	 * @return Cursor of the found cities
	 */
	public Cursor searchCities(String searchKey, boolean arabic)
	{											  
		// Both halves join to the country table, including the user_city half, so a user city is
		// found only if its country id exists in country. Returns null on a caught exception,
		// otherwise a cursor already on its first row when it is not empty. The column order
		// matches readLocation.
		Cursor cursor = null;
		ensureReadableDatabase();

		final String s = "%";

		// Search column for English keys
		String nameColumnEnSrch = CountryColumns.NAME_EN.qualifiedName;
		// Search column for Arabic keys.
		String nameColumnArSrch = CountryColumns.NAME_AR_SRCH.qualifiedName;

		String countryNameEnSrchColumn = CountryColumns.NAME_EN.qualifiedName;
		String countryNameArSrchColumn = CountryColumns.NAME_AR_SRCH.qualifiedName;

		String userCityNameEnSrchColumn = UserCityColumns.NAME_EN.qualifiedName;
		String userCityNameArSrchColumn = UserCityColumns.NAME_AR_SRCH.qualifiedName;

		String userCountryNameEnSrchColumn = UserCountryColumns.NAME_EN.qualifiedName;

		String cityNameEnSrchColumn = CityColumn.NAME_EN.qualifiedName;
		String cityNameArSrchColumn = CityColumn.NAME_AR_SRCH.qualifiedName;

		// By default return the name in english.
		String resultCityNameColumn = CityColumn.NAME_EN.name;
		String resultCountryNameColumn = CountryColumns.NAME_EN.columnName;

		String srchCityNameEnColumn = cityNameEnSrchColumn;
		String srchCountryNameEnColumn = countryNameEnSrchColumn;
		String srchUserCityNameEnColumn = userCityNameEnSrchColumn;
		String srchUserCountryNameEnColumn = nameColumnEnSrch;

		if (arabic)
		{
			resultCityNameColumn = CityColumn.NAME_AR.name;
			resultCountryNameColumn = CountryColumns.NAME_AR.columnName;

			// Always use arabic search column fields.
			srchCountryNameEnColumn = countryNameArSrchColumn;
			srchUserCityNameEnColumn = userCityNameArSrchColumn;
			srchUserCountryNameEnColumn = nameColumnArSrch;

			srchCityNameEnColumn = cityNameArSrchColumn;
		}

		// The WHERE clauses use the result aliases for the city and country names. SQLite resolves
		// result-column aliases in WHERE.
		String query = "SELECT " + CityColumn.ID.qualifiedName + " AS " + "_id, " + CityColumn.COUNTRY_ID.qualifiedName + ", " + "city." + resultCityNameColumn + " AS " + CityColumn.CITY_NAME.name + ", " + "country." + resultCountryNameColumn + " AS " + CountryColumns.COUNTRY_NAME.columnName + ", " + CountryColumns.CALC_ID.qualifiedName + ", " + CityColumn.LONGITUDE.qualifiedName + ", " + CityColumn.LATITUDE.qualifiedName + ", " + CityColumn.TIME_ZONE.qualifiedName + ", " + CityColumn.ALTITUDE_METERS.qualifiedName +
				" FROM city INNER JOIN country" +
				" ON " + CityColumn.COUNTRY_ID.qualifiedName + " = " + CountryColumns.ID.qualifiedName +
				" WHERE " + CityColumn.CITY_NAME.name + " LIKE ?" +
				" OR " + CountryColumns.COUNTRY_NAME.columnName + " LIKE ?" +
				" OR " + srchCityNameEnColumn + " LIKE ?" +
				" OR " + srchCountryNameEnColumn +
				" LIKE ?" +
				" UNION SELECT " + UserCityColumns.ID.qualifiedName + ", " + UserCityColumns.COUNTRY_ID.qualifiedName + ", " + "user_city." + resultCityNameColumn + " AS " + UserCityColumns.CITY_NAME.columnName + ", " + "country." + resultCountryNameColumn + " AS " + CountryColumns.COUNTRY_NAME.columnName + ", " + CountryColumns.CALC_ID.qualifiedName + ", " + UserCityColumns.LONGITUDE.qualifiedName + ", " + UserCityColumns.LATITUDE.qualifiedName + ", " + UserCityColumns.TIME_ZONE.qualifiedName + ", " + UserCityColumns.ALTITUDE_METERS.qualifiedName +
				" FROM user_city INNER JOIN country" +
				" ON " + UserCityColumns.COUNTRY_ID.qualifiedName + " = " + CountryColumns.ID.qualifiedName +
				" WHERE " + UserCityColumns.CITY_NAME.columnName + " LIKE ?" +
				" OR " + CountryColumns.COUNTRY_NAME.columnName + " LIKE ?" +
				" OR " + srchUserCityNameEnColumn + " LIKE ?" +
				" OR " + srchUserCountryNameEnColumn + " LIKE ?" +
				" ORDER BY " + CityColumn.CITY_NAME.name + " COLLATE NOCASE";

		try
		{
			// Eight placeholders, four per half of the UNION, each bound to the key wrapped in %.
			cursor = database.rawQuery(query, new String[]{ s + searchKey + s, s + searchKey + s, s + searchKey + s, s + searchKey + s, s + searchKey + s, s + searchKey + s, s + searchKey + s, s + searchKey + s });
			
			if (cursor != null && cursor.getCount() > 0)
				cursor.moveToFirst();
		}
		catch (SQLiteException e)
		{
			LogFileManager.logError("LocationsDataProvider: searchForCities(), SQLiteException: " + e.getMessage());

			if (e.getMessage().indexOf("no such column") != 0 || e.getMessage().indexOf("has no column named") != 0)
				addSearchColumn(database);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: searchForCities(), IllegalStateException: " + e.getMessage());
		}

		return cursor;
	}

	/**
	 * Above the user table's largest id and the scaled largest shipped id, so a first user row does
	 * not take a shipped id.
	 */
	private int getNextId(String tableName)
	{
		return Math.max(getMaxId(tableName), getMaxId("user_city".equals(tableName) ? "city" : "country")) + 1;
	}

	/**
	 * Returns the largest id in the named table. The city and country results are multiplied by
	 * 100, and the user tables return their maximum as is. For example, a largest city id of 1234
	 * gives 123400, and a largest user_city id of 50 gives 50.
	 */
	private int getMaxId(String tableName)
	{
		ensureReadableDatabase();

		String selectQuery = null;
		boolean hasPrefix = true;

		if ("city".equals(tableName))
			selectQuery = "SELECT MAX(" + CityColumn.ID.name + ") FROM city";
		else if ("country".equals(tableName))
			selectQuery = "SELECT MAX(" + CountryColumns.ID.columnName + ") FROM country";
		else
		{
			if ("user_city".equals(tableName))
				selectQuery = "SELECT MAX(" + UserCityColumns.ID.columnName + ") FROM user_city";
			else if ("user_country".equals(tableName))
				selectQuery = "SELECT MAX(" + UserCountryColumns.ID.columnName + ") FROM user_country";

			// Only city and country ids are multiplied by 100.
			hasPrefix = false;
		}

		Cursor cursor = null;
		int id = 0;

		try
		{
			cursor = database.rawQuery(selectQuery, null);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getMaxId(), IllegalStateException: " + e.getMessage());
		}

		// An aggregate query always returns one row, so this check fails only when the query
		// itself threw.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			// An empty table makes MAX return NULL, which is read as 0.
			id = cursor.getInt(0);

			if (hasPrefix)
				id *= 100;
		}

		if (cursor != null)
			cursor.close();

		return id;
	}

	/**
	 * Returns the highest version stored for the country, or 0 when there is none, because MAX
	 * over no rows is NULL and getInt reads that as 0.
	 */
	public int getCitiesLatestVersion(int countryId)
	{
		ensureReadableDatabase();

		final String versionColumn = CityCountryUpdateVersionColumn.VERSION_ID.name;
		String selectQuery = "SELECT max(" + versionColumn + ")" +
				" FROM city_country_update_version" +
				" WHERE " + CityCountryUpdateVersionColumn.COUNTRY_ID.name + " = ?";

		Cursor cursor = null;
		int version = 0;

		try
		{
			cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(countryId)});

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
				version = cursor.getInt(0);
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: getCitiesLatestVersion(), IllegalStateException: " + e.getMessage());
		}

		if (cursor != null)
			cursor.close();

		return version;
	}
	
	/**
	 * The record exists when at least one row matches. The handle is opened writable because the
	 * caller writes next.
	 */
	private boolean isCountryVersionRecordExist(int parentId)
	{
		String selectQuery = "SELECT * FROM city_country_update_version" +
				" WHERE " + CityCountryUpdateVersionColumn.COUNTRY_ID.name + " = ?";
		
		Cursor cursor = null;
		ensureWritableDatabase();

		try
		{
			cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(parentId)});
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: isCountryVersionRecordExist(), IllegalStateException: " + e.getMessage());
		}
		
		boolean result = (cursor != null && cursor.moveToFirst());
		
		if (cursor != null)
			cursor.close();
		
		return result;
	}
	
	/**
	 * Checks only the country table, so a user_country row with the same id does not count.
	 */
	private boolean isCountryRecordExist(int parentId)
	{
		String selectQuery = "SELECT * FROM country" +
				" WHERE " + CountryColumns.ID.columnName + " = ?";
		
		Cursor cursor = null;
		ensureWritableDatabase();

		try
		{
			cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(parentId)});
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: isCountryRecordExist(), IllegalStateException: " + e.getMessage());
		}
		
		boolean result = (cursor != null && cursor.moveToFirst());
		
		if (cursor != null)
			cursor.close();
		
		return result;
	}
	
	/**
	 * Checks only the city table, not user_city. ensureWritableDatabase is inside the try here,
	 * but it catches its own exceptions and only logs them.
	 */
	private boolean isCityRecordExist(int parentId)
	{
		String selectQuery = "SELECT * FROM city" +
				" WHERE " + CityColumn.ID.name + " = ?";
		
		Cursor cursor = null;

		try
		{
			ensureWritableDatabase();
			cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(parentId)});
		}
		catch (IllegalStateException e)
		{
			LogFileManager.logError("LocationsDataProvider: isCityRecordExist(), IllegalStateException: " + e.getMessage());
		}
		
		boolean result = (cursor != null && cursor.moveToFirst());
		
		if (cursor != null)
			cursor.close();

		return (result);
	}
}
