package app.util2;

import android.content.Context;

import java.io.File;

public abstract class LogFiles {

    static File logDir;
    private static final int pid = android.os.Process.myPid();

    public static File[] listLogFiles() {
        // Get sorted logfiles
        File[] f = new File[10];
        int idx = 0;
        // Existing logs are packed from _9 down to _1, oldest first. Unused slots stay null, and
        // slot 9 is always null.
        for (int i = 9; i >= 1; i--) {
            File logFile = new File(LogFiles.logDir, "sys_logcat.log_" + i + ".txt");
            if (logFile.exists()) {
                f[idx++] = logFile;
            }
        }
        return f;
    }

    /**
     * Rotate log files if needed
     *
     * @param override set true to force rotation even if file is small
     */
    static void rotateLogs(boolean override, Context context) {
        // Check size of current logfile
        File currLog = new File(logDir, "sys_logcat.log.txt");
        // Unless forced, rotation needs a current log of at least 100,000 bytes, and log _9 is
        // uploaded before it is deleted.
        if (!override) {
            if (!currLog.exists() || currLog.length() < 100 * 1000 /*100 KB */) {
                return;
            }

            // Check for oldest logfile .9
            File log9 = new File(logDir, "sys_logcat.log_9.txt");
            if (log9.exists()) {
                LogFileManager.uploadLogFile(3, context);
            }
            // Delete it
            log9.delete();
        }

        // Rename .8 to .9, .7 to .8, ... .1 to .2
        for (int i = 8; i >= 1; i--) {
            // Renaming from the highest number first means each target name is already vacated.
            File log = new File(logDir, "sys_logcat.log_" + i + ".txt");
            log.renameTo(new File(logDir, "sys_logcat.log_" + (i + 1) + ".txt"));
        }

        //  .current.txt to .1
        currLog.renameTo(new File(logDir, "sys_logcat.log_" + 1 + ".txt"));

    }

    public static boolean hasMultipleLogs() {
        int count = 0;
        for (int i = 9; i >= 1; i--) {
            File logFile = new File(LogFiles.logDir, "sys_logcat.log_" + i + ".txt");
            if (logFile.exists()) {
                count++;
            }
        }
        // True only with four or more rotated files.
        boolean hasMultiple = (count > 3);
        return hasMultiple;
    }
}
