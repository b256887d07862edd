package app.util2;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.solroren.protection.ProtectionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log: every message goes to logcat, and once {@link #initLogFile} has switched file
 * logging on, messages at or above its level are also appended to sys_logcat.log.txt, which
 * {@link LogFiles} rotates into _1 .. _9. {@link #getLogUris} zips the files for sending.
 */
public abstract class LogFileManager {
    private static final String TAG = "Prayers";
    private static final String CURRENT_LOG = "sys_logcat.log.txt";
    private static final int LOGGING_OFF = Integer.MAX_VALUE;
    /**
     * The current log file is rotated once it reaches this many bytes.
     */
    public static int maxLogFileSize = 100 * 1000;
    private static volatile int fileLevel = LOGGING_OFF;
    private static Context appContext;

    public static void logVerbose(String message) {
        log(Log.VERBOSE, message);
    }

    public static void logDebug(String message) {
        log(Log.DEBUG, message);
    }

    public static void logInfo(String message) {
        log(Log.INFO, message);
    }

    public static void logWarning(String message) {
        log(Log.WARN, message);
    }

    public static void logError(String message) {
        log(Log.ERROR, message);
    }

    public static void logVerboseFrom(Object caller, String message) {
        log(Log.VERBOSE, prefix(caller) + message);
    }

    public static void logDebugFrom(Object caller, String message) {
        log(Log.DEBUG, prefix(caller) + message);
    }

    public static void logWarningFrom(Object caller, String message) {
        log(Log.WARN, prefix(caller) + message);
    }

    public static void logErrorFrom(Object caller, String message) {
        log(Log.ERROR, prefix(caller) + message);
    }

    /**
     * True while messages are written to the log file.
     */
    public static boolean isLoggingEnabled() {
        return fileLevel != LOGGING_OFF;
    }

    public static boolean isDebugEnabled() {
        return fileLevel <= Log.DEBUG;
    }

    /**
     * Switches file logging on at the given level (a Log priority) in the app's files folder.
     *
     * @return true when this call switched verbose logging on
     */
    public static synchronized boolean initLogFile(int level, Context context) {
        appContext = context.getApplicationContext();
        File dir = new File(appContext.getFilesDir(), "logs");
        dir.mkdirs();
        LogFiles.logDir = dir;
        boolean verboseNow = level <= Log.VERBOSE && fileLevel > Log.VERBOSE;
        fileLevel = level;
        LogFiles.rotateLogs(false, appContext);
        return verboseNow;
    }

    /**
     * Keeps the oldest log, which rotation is about to delete, as a gzip file that the next
     * report includes.
     */
    public static void uploadLogFile(int level, Context context) {
        File oldest = new File(LogFiles.logDir, "sys_logcat.log_9.txt");
        // Logcat only: a line written to the file here would start the rotation under way again.
        Log.println(level, TAG, "LogFileManager: uploadLogFile(), archiving " + oldest.getName());
        try {
            GzipUtils.compressFile(oldest.getPath(), oldest.getPath() + ".gz");
        } catch (IOException e) {
            Log.e(TAG, "LogFileManager: uploadLogFile(), " + e.getMessage());
        }
    }

    /**
     * Zips the log files into the cache folder.
     *
     * @return the zip's content URI in the first slot; null there when there is nothing to send
     */
    public static Uri[] getLogUris(int level, Context context) throws IOException {
        log(level, "LogFileManager: getLogUris(), zipping the log files");
        Uri[] uris = new Uri[1];
        File[] logs = LogFiles.logDir == null ? null : LogFiles.logDir.listFiles();
        if (logs == null || logs.length == 0) {
            return uris;
        }
        File reports = new File(context.getCacheDir(), "reports");
        reports.mkdirs();
        File zip = new File(reports, "logs.zip");
        synchronized (LogFileManager.class) {
            try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
                for (File log : logs) {
                    out.putNextEntry(new ZipEntry(log.getName()));
                    try (InputStream in = new FileInputStream(log)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
        }
        uris[0] = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", zip);
        return uris;
    }

    /**
     * The licence e-mail account saved by the protection check, or "" when there is none.
     */
    public static String getLicenseAccount(Context context) {
        return context.getSharedPreferences(ProtectionChecker.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getString(ProtectionChecker.KEY_PFLICENSE_ACCOUNT, "");
    }

    private static void log(int priority, String message) {
        Log.println(priority, TAG, message);
        if (priority < fileLevel) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + Process.myPid() + " " + Process.myTid() + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE))
                + "/" + TAG + ": " + message + "\n";
        synchronized (LogFileManager.class) {
            File current = new File(LogFiles.logDir, CURRENT_LOG);
            try (Writer writer = new FileWriter(current, true)) {
                writer.write(line);
            } catch (IOException e) {
                Log.e(TAG, "LogFileManager: log(), " + e.getMessage());
                return;
            }
            if (current.length() >= maxLogFileSize) {
                LogFiles.rotateLogs(false, appContext);
            }
        }
    }

    private static String prefix(Object caller) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String method = stack.length > 3 ? stack[3].getMethodName() : "";
        String name = caller instanceof String ? (String) caller
                : caller == null ? "" : caller.getClass().getSimpleName();
        return name + ": " + method + "(), ";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
