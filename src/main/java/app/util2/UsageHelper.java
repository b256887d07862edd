/*
 * Static helpers that record a usage code with UsageManager, either alone or tagged with "1"/"0"
 * for a flag or with free text. A code of -1 records nothing, and an IllegalStateException from
 * the manager is logged, not thrown.
 */
package app.util2;

import android.content.Context;

import app.usage.UsageManager;

public abstract class UsageHelper {
    public static void reportUsage(int code, Context aContext) {
        if (code == -1) return;
        try {
            UsageManager.getInstance(aContext).saveUsageCode(code);
        } catch (IllegalStateException caught) {
            LogFileManager.logWarning("UsageHelper: hitUsage(), "+"Failure at hitUsage("+code+")" + caught.getMessage());
        }
    }
    public static void reportUsageFlag(int code, Boolean flag, Context aContext) {

        if (code == -1) return;
        try {
            // flag must not be null: it is unboxed to pick "1" for true or "0" for false.
            UsageManager.getInstance(aContext).saveUsageCodeWithTag(code, flag ? "1" : "0");
        } catch (IllegalStateException caught) {
            LogFileManager.logWarning("UsageHelper: hitUsage(), "+"Failure at hitUsage("+code + "," + flag+")" + caught.getMessage());
        }
    }
    public static void reportUsageText(int code, String text, Context aContext) {

        if (code == -1) return;
        try {
            UsageManager.getInstance(aContext).saveUsageCodeWithTag(code, text);
        } catch (IllegalStateException caught) {
            LogFileManager.logWarning("UsageHelper: hitUsage(), "+"Failure at hitUsage("+code+"-"+text+")" + caught.getMessage());
        }
    }
}
