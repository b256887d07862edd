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
        assertFalse(LogFileManager.initLogFile(Log.VERBOSE, context));
        LogFileManager.logDebug("first line");
        File log = new File(context.getFilesDir(), "logs/sys_logcat.log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("D/Prayers: first line"));

        // A file that reaches 100,000 bytes is rotated to _1 and a new one begun.
        String filler = new String(new char[1000]).replace('\0', '-');
        for (int i = 0; i < 100; i++) {
            LogFileManager.logWarning("second line " + filler);
        }
        LogFileManager.logError("third line");

        Uri[] uris = LogFileManager.getLogUris(Log.VERBOSE, context);
        assertEquals("com.solroren.prayers.lite.provider", uris[0].getAuthority());
        Map<String, String> zip = new HashMap<>();
        assertEquals("/reports/logs.zip", uris[0].getPath());
        try (InputStream in = new FileInputStream(new File(context.getCacheDir(), "reports/logs.zip"));
             ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                zip.put(entry.getName(), new String(entries.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(zip.get("sys_logcat.log_1.txt").contains("W/Prayers: second line"));
        assertTrue(zip.get("sys_logcat.log.txt").contains("E/Prayers: third line"));
    }
}
