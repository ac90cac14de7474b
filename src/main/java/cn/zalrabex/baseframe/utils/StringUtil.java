package cn.zalrabex.baseframe.utils;

/**
 * Text helpers.
 */
public class StringUtil {

    /** Server description text for display: escaped line breaks ("\\n") become real ones; null becomes "". */
    public static String formatServerDescribe(String aText) {
        return aText == null ? "" : aText.replace("\\r\\n", "\n").replace("\\n", "\n");
    }
}
