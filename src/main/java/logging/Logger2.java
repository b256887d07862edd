/*
 * Writes error and info messages to the Android log and adds a fixed prefix to every tag; debug
 * messages are discarded.
 */
package logging;

import android.util.Log;

public abstract class Logger2 {
    private static String tagFor(String tag) {
        return "SecurityComp10300301: " + tag;
    }

    public static void debug(String tag, String message) {
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tagFor(tag), message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tagFor(tag), message);
    }

    public static void info(String tag, String message) {
        Log.i(tagFor(tag), message);
    }
}
