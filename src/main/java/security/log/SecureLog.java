/*
 * Writes error-level entries to the Android log, with a fixed prefix added to each tag and an
 * option to mask the message first. Empty or null messages are dropped before anything is logged.
 */
package security.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public abstract class SecureLog {
   
  private static final Pattern maskPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");// 数字字母汉字
  
  private static String maskString(String message) {
    if (TextUtils.isEmpty(message))
      return message;
    int msgLen = message.length();
    // A one-character message is masked whole, whatever that character is.
    if (1 == msgLen)
      return String.valueOf('*');
    StringBuilder sb = new StringBuilder(msgLen);
    // count advances only on matching characters, so every second matching character is replaced:
    // "ab-cd" becomes "a*-c*".
    int count = 1;
    for (int i = 0; i < msgLen; i++) {
      char token = message.charAt(i);
      boolean tokenMatched = maskPattern.matcher(String.valueOf(token)).matches();
      if (tokenMatched) {// mask every second matching character
        if (0 == (count % 2))
          token = '*';
        count++;// 数字字母汉字
      }
      sb.append(token);
    }
    return sb.toString();
  }
  
  private static String buildMessage(String message, boolean maskMessage) {
    StringBuilder sb = new StringBuilder(64 * 8);
    if (!TextUtils.isEmpty(message)) {
      if (maskMessage)
        sb.append(maskString(message));
      else
        sb.append(message);
    }
    // An empty or null message gives an empty string rather than null.
    return sb.toString();
  }
  
  public static void logError(String tag, String message) {
    if (TextUtils.isEmpty(message))
      return;
    Log.e(addTag(tag), buildMessage(message, false));
  }
  
  public static void logErrorMasked(String tag, String message, boolean maskMessage) {
    if (TextUtils.isEmpty(message))
      return;
    Log.e(addTag(tag), buildMessage(message, maskMessage));
  }
  
  private static String addTag(String tag) {
    return "SecurityComp10300301" + ": " + tag;
  }
}
