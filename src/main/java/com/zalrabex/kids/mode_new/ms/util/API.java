/*
 * Builds request URLs by appending query parameters from a map to a base address. The base address
 * comes from the system property api.url, with a default.
 */
package com.zalrabex.kids.mode_new.ms.util;

import cn.zalrabex.baseframe.utils.LanguageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * API
 *
 */
public class API {
    public static final String API = System.getProperty("api.url", "http://api.example/");
    public static final String NET_GENERAL_GETINFO = API + "general/GetInfo";
    public static final String NET_STATISTICS = API + "statistics/collect";
    public static String API2 = "";

    public static int MAIN_SHOP_OPEN = 1;


    /**
     * Appends each entry as key=value&, then removes the last character. Example: {a=1} gives
     * "?a=1&" and then "?a=1". An empty map leaves only "?", which is also removed, so the base
     * URL comes back unchanged. Values are not URL-encoded, and the parameter order follows the
     * map's iteration order, which is unspecified for a HashMap.
     */
    public static String getURL(String api, Map<String, String> hmss) {
        Set<String> ss = hmss.keySet();
        StringBuilder sb = new StringBuilder("?");
        for (String str : ss) {
            sb.append(str).append("=").append(hmss.get(str)).append("&");
        }
        sb.deleteCharAt(sb.length()-1);//删掉末尾的字符
        String url = api+ sb.toString();
        AppUtils.outputLog(url);
        return url;
    }

    // 统计的url
    public static String statistics(Map<String, String> mss) {
        return getURL(NET_STATISTICS, mss);
    }


    /**
     * Uses category 49, the same value as Constant.CATEGORY_INITIATE, and adds the current
     * language type as lang.
     */
    public static String getAppDownPath(String id) {
        Map<String, String> mss = new HashMap<>();
        mss.put("category_id", "49");
        mss.put("album_id", id);
        mss.put("isablum", "0");
        mss.put("lang", "" + LanguageUtil.getLanguageType());
        return getURL(NET_GENERAL_GETINFO, mss);
    }


}
