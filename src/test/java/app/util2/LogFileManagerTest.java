/*
 * Drives LogFileManager against real files under the app's files directory. The test initialises
 * logging once and writes lines at three levels. It then fills the file until it rotates, and
 * keeps writing past the number of rotated files kept. The "Send logs" zip is rebuilt from
 * getLogUris after each phase and read back entry by entry. The names checked are
 * sys_logcat.log.txt, its _1 rotation, the _9 .gz copy and reports/logs.zip in the cache
 * directory.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogFileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loggedLinesReachTheFileAndTheZipHoldsThem() throws Exception {
        assertTrue(LogFileManager.initLogFile(Log.VERBOSE, context));
        // A second initLogFile returns false once logging is already set up.
        assertFalse(LogFileManager.initLogFile(Log.VERBOSE, context));
        LogFileManager.logDebug("first line");
        // The log lines end up in logs/sys_logcat.log.txt under getFilesDir(), in the "D/Prayers:
        // " logcat style.
        File log = new File(context.getFilesDir(), "logs/sys_logcat.log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("D/Prayers: first line"));

        // A file that reaches 100,000 bytes is rotated to _1 and a new one begun.
        String filler = new String(new char[1000]).replace('\0', '-');
        // Each line holds "second line " plus 1000 dashes, 1012 characters before its prefix. A
        // hundred of them pass 100 000 bytes, which forces a rotation.
        for (int i = 0; i < 100; i++) {
            LogFileManager.logWarning("second line " + filler);
        }
        LogFileManager.logError("third line");

        Map<String, String> zip = sentLogs();
        assertTrue(zip.get("sys_logcat.log_1.txt").contains("W/Prayers: second line"));
        assertTrue(zip.get("sys_logcat.log.txt").contains("E/Prayers: third line"));

        // Past the tenth rotation: _9 is kept as .gz before it is deleted, and logging goes on.
        for (int i = 0; i < 1200; i++) {
            // 1200 lines of over 1000 bytes come to more than 1 200 000 bytes, about twelve
            // rotations at 100 000 bytes each.
            LogFileManager.logWarning("rotated line " + filler);
        }
        LogFileManager.logError("newest line");
        assertTrue(new File(log.getParentFile(), "sys_logcat.log_9.txt.gz").exists());
        assertTrue(sentLogs().get("sys_logcat.log.txt").contains("E/Prayers: newest line"));
    }

    /** The zip that "Send logs" offers, by entry name. */
    private Map<String, String> sentLogs() throws Exception {
        // Calling getLogUris also writes the zip that the map is read from below.
        Uri[] uris = LogFileManager.getLogUris(Log.VERBOSE, context);
        // The zip is offered through a content provider under this authority, not as a file path.
        assertEquals("com.solroren.prayers.lite.provider", uris[0].getAuthority());
        assertEquals("/reports/logs.zip", uris[0].getPath());
        Map<String, String> zip = new HashMap<>();
        try (InputStream in = new FileInputStream(new File(context.getCacheDir(), "reports/logs.zip"));
             ZipInputStream entries = new ZipInputStream(in)) {
            // Each entry is read in full before getNextEntry moves on, because the stream only
            // gives the current entry's bytes.
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                zip.put(entry.getName(), new String(entries.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return zip;
    }
}
