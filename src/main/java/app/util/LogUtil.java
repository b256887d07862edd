/*
 * Writes error and info messages to the Android log under the given tag and skips null or empty
 * messages. A masking helper can star out characters, but both public methods pass false, so
 * messages are logged unchanged.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public abstract class LogUtil {


    /*
     * 中文正则
     */
    private static final Pattern charPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\\u4E00-\\u9FA5]*");
    /**
     * 对需要屏蔽的字符串进行处理
     */
    private static String maskText(String msg) {
        // Replaces every second matching character with '*', counting only characters that match,
        // so "ab-cd" becomes "a*-c*". A one-character message becomes "*", and null or empty input
        // is returned as given.
        if (!TextUtils.isEmpty(msg)) {
            int totalNum = msg.length();
            if(1 != totalNum) {
                StringBuilder rs = new StringBuilder(totalNum);
                char c;
                int halfNum = totalNum;
                int iCnt = 1;
                for (int iTmp = 0; iTmp < halfNum; iTmp++) {
                    c = msg.charAt(iTmp);
                    if (charPattern.matcher(String.valueOf(c)).matches()) {
                        if (iCnt++ % 2 == 0)
                            c = '*';
                    }
                    rs.append(c);
                }
                return rs.toString();
            }
            else return String.valueOf('*');
        } else
            return msg;
    }

    /**
     * 构建需要输出的log字符串
     */
    private static String buildLogMessage(String msg, boolean isForcedMask) {
        final StringBuilder sb = new StringBuilder(512);
        // Null or empty input gives an empty string; isForcedMask selects the masked copy.
        if (TextUtils.isEmpty(msg)) {
            return sb.toString();
        }
        // console print log
        if(isForcedMask) {
            sb.append(maskText(msg));
        }else{
            sb.append(msg);
        }

        return sb.toString();
    }

    /**
     * 输出error信息到控制台
     */
    public static void logError(String apiName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final String buildLogStr;
        buildLogStr=buildLogMessage(msg, false);
        // console print log
        Log.e(apiName, buildLogStr);
    }

    /**
     * 输出info信息到控制台
     */
    public static void logInfo(String apiName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final String buildLogStr;
        buildLogStr=buildLogMessage(msg, false);
        // console print log
        Log.i(apiName, buildLogStr);
    }


}
