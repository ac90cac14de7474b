package cn.zalrabex.baseframe.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * List helpers, and lists stored as one comma-joined string.
 */
public class ArrayUtil {

    private static final String SEPARATOR = ",";

    public static boolean isEmpty(List<?> aList) {
        return aList == null || aList.isEmpty();
    }

    /** Element at aIndex, or null when the list is null or too short. */
    public static <T> T getElement(List<T> aList, int aIndex) {
        return aList == null || aIndex < 0 || aIndex >= aList.size() ? null : aList.get(aIndex);
    }

    /** Joins the elements with commas; "" for a null or empty list. Read back with {@link #toList(String)}. */
    public static String toString(List<?> aList) {
        StringBuilder lBuilder = new StringBuilder();
        if (aList != null) {
            for (Object lItem : aList) {
                if (lBuilder.length() > 0) {
                    lBuilder.append(SEPARATOR);
                }
                lBuilder.append(lItem);
            }
        }
        return lBuilder.toString();
    }

    /** Splits a string made by {@link #toString(List)}; an empty list for null or "". */
    public static List<String> toList(String aString) {
        if (aString == null || aString.isEmpty()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(aString.split(SEPARATOR)));
    }

    /** Total size of all the lists in the map. */
    public static <T> int getMapChildSize(Map<String, List<T>> aMap) {
        int lSize = 0;
        for (List<T> lList : aMap.values()) {
            lSize += lList == null ? 0 : lList.size();
        }
        return lSize;
    }

    /** Sum of the sizes of the lists of aKeys[0 .. aKeyIndex-1]: where key aKeyIndex starts. */
    public static <T> int getMapStartChildSize(Map<String, List<T>> aMap, int aKeyIndex, String[] aKeys) {
        int lSize = 0;
        for (int i = 0; i < aKeyIndex && i < aKeys.length; i++) {
            List<T> lList = aMap.get(aKeys[i]);
            lSize += lList == null ? 0 : lList.size();
        }
        return lSize;
    }

    /** The aPos-th element counted across the lists in the order of aKeys, or null. */
    public static <T> T getMapChild(Map<String, List<T>> aMap, int aPos, String[] aKeys) {
        for (String lKey : aKeys) {
            List<T> lList = aMap.get(lKey);
            int lSize = lList == null ? 0 : lList.size();
            if (aPos < lSize) {
                return lList.get(aPos);
            }
            aPos -= lSize;
        }
        return null;
    }
}
