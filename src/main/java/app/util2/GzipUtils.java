/*
 * Streams a file into a gzip file in 4096-byte chunks, replacing any existing destination. The
 * try-with-resources block closes both streams even when reading or writing throws, and the
 * IOException is passed to the caller.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

    public static void compressFile(String sourceFile, String destinationFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile);
             GZIPOutputStream gzipOS = new GZIPOutputStream(new FileOutputStream(destinationFile))) {
            byte[] buffer = new byte[4096];
            int bytes_read;
            while ((bytes_read = fis.read(buffer)) != -1) {
                gzipOS.write(buffer, 0, bytes_read);
            }
            fis.close();
            gzipOS.close();
        }
    }
}
