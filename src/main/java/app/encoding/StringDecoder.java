/*
 * Named string-to-byte decoders: Base64, URL-safe Base64, ByteUtil.fromHex, and the UTF-8 bytes of
 * the string.
 */
package app.encoding;

import app.codec.ByteUtil;
import app.credential.ExceptionMessages;
import app.credential.StringResources;
import app.exception.ConfigException;

import java.nio.charset.StandardCharsets;

public interface StringDecoder {
    byte[] decode(String value) throws ConfigException;

    StringDecoder BASE64_DEFAULT = value -> {
        // Any failure from Base64.decode, such as malformed input, is rethrown as ConfigException
        // with a message built by ExceptionMessages.describe.
        try {
            return android.util.Base64.decode(value, android.util.Base64.DEFAULT);
        } catch (Exception exception) {
            throw new ConfigException(ExceptionMessages.describe(exception, StringResources.getString("Base64 decode fail : ")));
        }
    };

    StringDecoder BASE64_URL_SAFE = value -> {
        try {
            // Base64.DEFAULT is 0, so this is plain URL_SAFE decoding, which reads '-' and '_' in
            // place of '+' and '/'.
            return android.util.Base64.decode(value, android.util.Base64.DEFAULT | android.util.Base64.URL_SAFE);
        } catch (Exception exception) {
            throw new ConfigException(ExceptionMessages.describe(exception, StringResources.getString("Base64 decode fail : ")));
        }
    };

    /**
     * Exceptions from ByteUtil.fromHex pass through without wrapping.
     */
    StringDecoder UTILITY_DECODER = ByteUtil::fromHex;

    StringDecoder UTF8 = value -> value.getBytes(StandardCharsets.UTF_8);
}
