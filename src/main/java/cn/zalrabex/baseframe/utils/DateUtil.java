package cn.zalrabex.baseframe.utils;

/**
 * Time helpers.
 */
public class DateUtil {

    /** Milliseconds elapsed since aStartTime; 0 when aStartTime is 0 (not started). */
    public static long getUseTime(long aStartTime) {
        return aStartTime == 0 ? 0 : System.currentTimeMillis() - aStartTime;
    }
}
