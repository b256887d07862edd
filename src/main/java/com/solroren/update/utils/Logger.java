package com.solroren.update.utils;

import android.util.Log;

/**
 * A class that provides log functionalities on top of android.util.Log,
 * filtered by the log level flags in {@link Constants}.
 */
public class Logger {

	/**
	 * Writes a {@code Log.WARN} level message to the log.
	 * 
	 * @param message
	 *            the message to be logged.
	 */
	public static void w(String message) {
		
		// The one-argument overloads log under Constants.TAG.
		w(Constants.TAG, message);
	}

	/**
	 * Writes a {@code Log.WARN} level message to the log.
	 * 
	 * @param tag
	 *            the log tag.
	 * @param message
	 *            the message to be logged.
	 */
	public static void w(String tag, String message) {
		
		// While WARN is true, warnings are logged whatever DEBUG holds.
		if (Constants.WARN) {
			if (Constants.DEBUG) {
				Log.w(tag, message);
			} else {
				Log.w(tag, message);
			}
		}
	}

	/**
	 * Writes a {@code Log.ERROR} level message to the log.
	 * 
	 * @param message
	 *            the message to be logged.
	 */
	public static void e(String message) {
		
		e(Constants.TAG, message);
	}

	/**
	 * Writes a {@code Log.ERROR} level message to the log.
	 * 
	 * @param tag
	 *            the log tag.
	 * @param message
	 *            the message to be logged.
	 */
	public static void e(String tag, String message) {
		
		// While ERROR is true, errors are logged whatever DEBUG holds.
		if (Constants.ERROR) {
			if (Constants.DEBUG) {
				Log.e(tag, message);
			} else {
				Log.e(tag, message);
			}
		}
	}

	/**
	 * Writes a {@code Log.INFO} level message to the log.
	 * 
	 * @param message
	 *            the message to be logged.
	 */
	public static void i(String message) {
		
		i(Constants.TAG, message);
	}

	/**
	 * Writes a {@code Log.INFO} level message to the log.
	 * 
	 * @param tag
	 *            the log tag.
	 * @param message
	 *            the message to be logged.
	 */
	public static void i(String tag, String message) {
		
		// INFO is false, so info messages are dropped until the flag is changed and rebuilt.
		if (Constants.INFO) {
			if (Constants.DEBUG) {
				Log.i(tag, message);
			} else {
				Log.i(tag, message);
			}
		}
	}

	/**
	 * Writes a {@code Log.VERBOSE} level message to the log.
	 * 
	 * @param message
	 *            the message to be logged.
	 */
	public static void v(String message) {
		
		v(Constants.TAG, message);
	}

	/**
	 * Writes a {@code Log.VERBOSE} level message to the log.
	 * 
	 * @param tag
	 *            the log tag.
	 * @param message
	 *            the message to be logged.
	 */
	public static void v(String tag, String message) {
		
		// VERBOSE is false, so verbose messages are dropped until the flag is changed and rebuilt.
		if (Constants.VERBOSE) {
			if (Constants.DEBUG) {
				Log.v(tag, message);
			} else {
				Log.v(tag, message);
			}
		}
	}

	/**
	 * Writes a {@code Log.DEBUG} level message to the log.
	 * 
	 * @param message
	 *            the message to be logged.
	 */
	public static void d(String message) {
		
		d(Constants.TAG, message);
	}

	/**
	 * Writes a {@code Log.DEBUG} level message to the log.
	 * 
	 * @param tag
	 *            the log tag.
	 * @param message
	 *            the message to be logged.
	 */
	public static void d(String tag, String message) {
		
		// Debug output depends on DEBUG alone and stays off while it is false.
		if (Constants.DEBUG) {
			Log.d(tag, message);
		}
	}

	/**
	 * Whether debug messages are written, so that callers can skip building them.
	 */
	public static boolean isLoggable() {
		return Constants.DEBUG;
	}

	/*
	 * The overloads below log under the simple class name of the calling object.
	 */
	public static void w(Object caller, String message) {
		w(tagOf(caller), message);
	}

	public static void e(Object caller, String message) {
		e(tagOf(caller), message);
	}

	public static void i(Object caller, String message) {
		i(tagOf(caller), message);
	}

	public static void v(Object caller, String message) {
		v(tagOf(caller), message);
	}

	public static void d(Object caller, String message) {
		d(tagOf(caller), message);
	}

	private static String tagOf(Object caller) {
		return caller == null ? Constants.TAG : caller.getClass().getSimpleName();
	}
}
