/*
 * Stores app settings as static get/put pairs in the "spsinoangel" SPManager store. Each getter
 * supplies its own default for a missing key.
 */
package com.zalrabex.kids.mode_new.ms.util;

import cn.zalrabex.baseframe.data.SPManager;

/**
* 序列号等设置的存储工具类
*/

public class AppUseInfo{
    /**
     * Created on first use by checkPreferences and shared by every method.
     */
    private static SPManager mManager;

    private static SPManager checkPreferences() {
        if (mManager == null)
            mManager = new SPManager("spsinoangel");
        return mManager;
    }

    public static void putPhoneId(String name) {
        checkPreferences().commitString("PID", name);
    }

    public static String getPhoneId() {
        return checkPreferences().getString("PID", "860846030000447");
    }

    /**
     * @param name 年龄
     */
    public static void putAge(int name) {
        // Age is written with applyInt, while the other setters use commit methods.
        checkPreferences().applyInt("AGE", name);
    }

    public static int getAge() {
        return checkPreferences().getInt("AGE", 2);
    }
    /**
     * @param time 时间
     */
    public static void putTime(int time) {
        checkPreferences().commitInt("TIME", time);
    }

    public static int getTime() {
        return checkPreferences().getInt("TIME", 0);
    }


    /**
     * @param name 是否存在
     */
    public static void putIsExists(String name) {
        // Every key reads true until this stores false under it. After that, getIsExists returns
        // false for that name.
        checkPreferences().commitBoolean(name, false);
    }

    public static boolean getIsExists(String name) {
        return checkPreferences().getBoolean(name, true);
    }

    /**
     **背景音乐
     */
    public static void putMusicFlag(boolean flag) {
        checkPreferences().commitBoolean("BK_MUSIC", flag);
    }

    public static boolean getMusicFlag() {
        return checkPreferences().getBoolean("BK_MUSIC", true);
    }

    /**
     * Returns null when the name has never been stored.
     */
    public static String getStringVar(String name) {
        return checkPreferences().getString(name, null);
    }

    public static void putStringVar(String name, String var) {
        checkPreferences().commitString(name, var);
    }
}
