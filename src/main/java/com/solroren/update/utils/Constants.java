/*
 * Shared logging switches, log tag and storage paths; Logger consults the switches, and the paths
 * extend the UpdatesConstants roots.
 */
package com.solroren.update.utils;

import java.io.File;

public class Constants {

	// COMMON
	public static final String TAG = "AcmeUpdates";

	/**
	 * With DEBUG false, Logger.d writes nothing and isLoggable returns false; the other levels log
	 * the same either way, since both branches call the same Log method.
	 */
	public static final boolean DEBUG = false;
	public static final boolean WARN = true;
	public static final boolean ERROR = true;
	public static final boolean INFO = false;
	public static final boolean VERBOSE = false;

	public static boolean VISUAL_DEBUG = false;

	// MIME TYPES
	public static final String MIMETYPE_PRAYERS_DATA = "text/xml";
	
	/**
	 * Resolves to "/Solroren/Data/Prayers" on Android. Reading it loads UpdatesConstants first.
	 */
	public static final String DATA_PATH = UpdatesConstants.DATA_PATH + File.separator + "Prayers";

	// DATA
	public static final String TEMP_PATH_INTERNAL = new StringBuffer("Temp").toString();

	// FONTS INSTALL
	public static final String FONTS_PATH = UpdatesConstants.SOLROREN_PATH_ROOT + File.separator + "Fonts";
	/**
	 * Yields "/Solroren/Temp", unlike TEMP_PATH_INTERNAL, which is the bare relative name "Temp".
	 */
	public static final String TEMP_PATH = UpdatesConstants.SOLROREN_PATH_ROOT + File.separator + "Temp";

}
