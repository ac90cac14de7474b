package cn.zalrabex.baseframe.utils;

import android.util.Log;

/**
 * Logging; info lines only while {@link #isOutShow} is set.
 */
public class LogUtil {

    /** Whether info logging is on (statistics debug follows it too). */
    public static boolean isOutShow = true;

    public static void i(String aTag, String aMessage) {
        if (isOutShow) {
            Log.i(aTag, String.valueOf(aMessage));
        }
    }

    public static void e(String aTag, Throwable aThrowable) {
        Log.e(aTag, String.valueOf(aThrowable), aThrowable);
    }
}
