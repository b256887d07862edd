/*
 * Parses a string of hex digit pairs into bytes, ignoring case; null or empty input gives an empty
 * array.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public abstract class HexUtil {

    public static byte[] hexToBytes(String hex)
    {
        byte[] retVal=new byte[0];
        if (TextUtils.isEmpty(hex)) return retVal;
        String upperHex = hex.toUpperCase(Locale.ENGLISH);
        // The length is halved, so an odd trailing digit is ignored.
        retVal = new byte[upperHex.length() / 2];
        try {
            byte[] b = upperHex.getBytes("UTF-8");
            for (int i = 0; i < retVal.length; i++) {
                byte aByte = Byte.decode("0x" + new String(new byte[]{b[i * 2]}, "UTF-8"));
                // The high digit is shifted into the upper nibble and XORed with the low one, so
                // "A1" gives 0xA0 ^ 0x01 = 0xA1.
                aByte = (byte)(aByte<<4);
                byte bByte = Byte.decode("0x" + new String(new byte[]{b[i * 2 + 1]}, "UTF-8"));
                retVal[i] = (byte)(aByte ^ bByte);
            }
        } catch (UnsupportedEncodingException | NumberFormatException e)
        {
            // On a non-hex digit the loop stops and an empty array is returned.
            retVal = new byte[0];
            Log.e("HexUtil","hex string 2 byte UnsupportedEncodingException or NumberFormatException : " + e.getMessage());
        } catch (Exception e)
        {
            Log.e("HexUtil","byte array 2 hex string exception : " + e.getMessage());
        }
        return retVal;
    }
}
