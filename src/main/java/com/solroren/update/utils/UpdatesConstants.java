/*
 * Collects string constants for the update feature: separators for lists and file names, a
 * download subdirectory, intent action names, MIME types and storage paths rooted at
 * SOLROREN_PATH_ROOT. Constants builds its Fonts, Temp and Prayers paths from SOLROREN_PATH_ROOT
 * and DATA_PATH, so changing these roots moves those paths too.
 */
package com.solroren.update.utils;

import java.io.File;

public class UpdatesConstants {

	// DATA
	public static final String ARRAY_SEPARATOR = ";";
	/**
	 * Written with "/" literally rather than File.separator, unlike the path fields below.
	 */
	public static final String DEFAULT_DL_SUBDIR = "/Solroren/Downloads";
	public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

	// Intent ACTIONs
	public static final String ACTION_FILE_EXIST = "solroren.intent.action.FILE_EXIST";
	public static final String ACTION_START_UPDATES = "solroren.intent.action.START_UPDATES";
	/**
	 * This and ACTION_CANCEL_NEXT_AUTOMATIC_UPDATES_CHECK are not final, so they can be reassigned
	 * at run time and are not compile-time constants inlined into callers.
	 */
	public static String ACTION_CANCEL_CURRENT_UPDATES = "solroren.intent.action.CANCEL_CURRENT_UPDATES";
	public static final String ACTION_AUTOMATIC_UPDATES_CHECK = "solroren.intent.action.AUTOMATIC_UPDATES_CHECK";
	public static final String ACTION_MANUAL_UPDATES_CHECK = "solroren.intent.action.MANUAL_UPDATES_CHECK";
	public static String ACTION_CANCEL_NEXT_AUTOMATIC_UPDATES_CHECK = "solroren.intent.action.CANCEL_NEXT_AUTOMATIC_UPDATES";

	// Common
	public static final String TAG = "AcmeUpdates";
	public static final String UPDATE_ALARM_TYPE = "update_alarm_type";

	// MIMETYPES
	public static final String MIMETYPE_APK_ARCHIVE = "application/vnd.android.package-archive";
	public static final String MIMETYPE_APK = "application/vnd.android.package";
	public static final String MIMETYPE_DATA = "application/vnd.solroren.data";

	// ================================================================
	// CONTENT
	public static final String CONTENT_DATA = "data";

	// PATHS
	public static final String SOLROREN_PATH_ROOT = new StringBuffer().append(File.separator).append("Solroren").toString();
	/**
	 * With SOLROREN_PATH_ROOT as "/Solroren", these give "/Solroren/Package", "/Solroren/Data" and
	 * "/Solroren/Media". They must stay below SOLROREN_PATH_ROOT, since a forward reference to it
	 * will not compile.
	 */
	public static final String PACKAGE_PATH = new StringBuffer(SOLROREN_PATH_ROOT).append(File.separator).append("Package").toString();
	/**
	 * Constants.DATA_PATH appends "Prayers" to this value.
	 */
	public static final String DATA_PATH = new StringBuffer(SOLROREN_PATH_ROOT).append(File.separator).append("Data").toString();
	public static final String MEDIA_PATH = new StringBuffer(SOLROREN_PATH_ROOT).append(File.separator).append("Media").toString();
}
