/*
 * Named byte-to-string encoders: standard and URL-safe Base64 without line breaks, ByteUtil.toHex,
 * and reading the bytes as UTF-8 text.
 */
package app.encoding;

import app.codec.ByteUtil;

import java.nio.charset.StandardCharsets;

public interface ByteEncoder {
    String encode(byte[] bytes);

    ByteEncoder BASE64_NO_WRAP = bytes -> android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);

    ByteEncoder BASE64_URL_SAFE_NO_WRAP = bytes -> android.util.Base64.encodeToString(
            bytes,
            android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
    );

    /**
     * The only constant that checks for null; it returns null instead of calling toHex.
     */
    ByteEncoder UTILITY_ENCODER = bytes -> (bytes == null) ? null : ByteUtil.toHex(bytes, false);
    ByteEncoder UTF8 = bytes -> new String(bytes, StandardCharsets.UTF_8);
}
