/*
 * Holds application-wide constants: string forms of true and false, a log tag, an invalid-int
 * marker, and boolean flags read elsewhere, such as ERROR, which gates error logging in
 * CalendarHelper.
 */
package com.solroren.prayers.util;

/**
 * General class which holds application constants.
 */
public class Constants
{
	public static final String TRUE_STRING = Boolean.toString(true);
	public static final String FALSE_STRING = Boolean.toString(false);
	public static final String TAG = "Prayers-4.01";
	/**
	 * The non-final flags can be changed at run time; the final ones are compile-time constants,
	 * so any code they guard is fixed when compiled.
	 */
	public static boolean VERBOSE = true;
	public static boolean DEBUG = true; 
	public static boolean INFO = true;
	public static boolean FORCE_DEBUG = true;
	public final static boolean VISUAL_DEBUG = false;
	public final static boolean TEST_LOC = false;
	public static boolean TEST_TIMES = false;
	public static boolean LOG_COMPASS = false;
	public final static boolean WARN = true; 
	public final static boolean ERROR = true; 
	public final static int INVALID_INT_VAL = -99999;
	public final static boolean USE_AD_HWEI = false;
	public static boolean USAGE_QUICK = false;
	public final static boolean USAGE_NO_ASK = false;
	public static boolean TEST_AD = false;
	public final static boolean AD_SHOW_QUICK = false;
	public final static boolean FORCE_AD_SHOW = false;
}
