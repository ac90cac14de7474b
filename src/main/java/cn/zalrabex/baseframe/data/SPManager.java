package cn.zalrabex.baseframe.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Thin wrapper over one SharedPreferences file of the app. apply* writes asynchronously,
 * commit* writes at once.
 */
public class SPManager {

    private SharedPreferences mPreferences;

    /** The app's default preferences file ("&lt;package&gt;_preferences"). */
    public SPManager() {
        this(FrameApp.getInstance().getPackageName() + "_preferences");
    }

    @SuppressWarnings("deprecation")
    public SPManager(String aFileName) {
        // Multi-process so that a file shared with a service in its own process is re-read.
        mPreferences = FrameApp.getInstance().getSharedPreferences(aFileName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    /** Drops the file reference; the manager must not be used afterwards. */
    public void destroy() {
        mPreferences = null;
    }

    public int getInt(String aKey) {
        return getInt(aKey, 0);
    }

    public int getInt(String aKey, int aDefault) {
        return mPreferences.getInt(aKey, aDefault);
    }

    public long getLong(String aKey) {
        return mPreferences.getLong(aKey, 0L);
    }

    public String getString(String aKey, String aDefault) {
        return mPreferences.getString(aKey, aDefault);
    }

    public boolean getBoolean(String aKey, boolean aDefault) {
        return mPreferences.getBoolean(aKey, aDefault);
    }

    public void applyInt(String aKey, int aValue) {
        edit().putInt(aKey, aValue).apply();
    }

    public void commitInt(String aKey, int aValue) {
        edit().putInt(aKey, aValue).commit();
    }

    public void applyLong(String aKey, long aValue) {
        edit().putLong(aKey, aValue).apply();
    }

    public void applyString(String aKey, String aValue) {
        edit().putString(aKey, aValue).apply();
    }

    public void commitString(String aKey, String aValue) {
        edit().putString(aKey, aValue).commit();
    }

    public void commitBoolean(String aKey, boolean aValue) {
        edit().putBoolean(aKey, aValue).commit();
    }
}
