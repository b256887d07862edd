package app.logging;

import android.util.Log;

public abstract class AppLog {

    /**
     * For pid 1234, tid 1240 and prefix "Gps" this returns "(1234|1240)Gps".
     */
    private static String formatPrefix(String prefix, int pid, int tid) {
        return "(" + pid + "|" + tid + ")" + prefix;
    }

    public static void logError(String prefix, String message, Throwable throwable) {
        if (LogSwitch.isEnabled()) {
            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            String nextPrefix = formatPrefix(prefix, pid, tid);
            LogRecord record = new LogRecord("E", nextPrefix, message, throwable);
            LogManager manager = LogManager.getInstance();
            manager.write(record);
        }
    }

    public static void logInfo(String prefix, String message, Throwable throwable) {
        if (LogSwitch.isEnabled()) {
            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            String nextPrefix = formatPrefix(prefix, pid, tid);
            LogRecord record = new LogRecord("I", nextPrefix, message, throwable);
            LogManager manager = LogManager.getInstance();
            manager.write(record);
        }
    }

    /**
     * A null parameter is reported through android.util.Log and the manager's init is skipped.
     */
    public static void initWriter(LogWriteParam logWriteParam) {
        if (logWriteParam != null) {
            LogManager manager = LogManager.getInstance();
            manager.init(logWriteParam);
        } else {
            Log.e("LogWriteApi", "logWriteParam is null stop init LogWriteManager");
        }
    }

    /**
     * Writes only when both the global switch and the caller's flag are on, and adds no process or
     * thread ids.
     */
    public static void logLocation(String message, boolean enabled) {
        if (LogSwitch.isEnabled() && enabled) {
            LogRecord record = new LogRecord(message, "location");
            LogManager manager = LogManager.getInstance();
            manager.write(record);
        }
    }

    public static void logWarning(String prefix, String message, Throwable throwable) {
        if (LogSwitch.isEnabled()) {
            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            String nextPrefix = formatPrefix(prefix, pid, tid);
            LogRecord record = new LogRecord("W", nextPrefix, message, throwable);
            LogManager manager = LogManager.getInstance();
            manager.write(record);
        }
    }
}
