// Stand-in for Umeng social (com.umeng.socialize.PlatformConfig), which no registry serves.
// The third-party sign-in services are not rebuilt, so the platform keys are not used.
package com.umeng.socialize;

import android.util.Log;

/** Takes the keys of the sign-in platforms; no sign-in service here needs them. */
public class PlatformConfig {
    private static final String TAG = "PlatformConfig";

    public static void setSinaWeibo(String aKey, String aSecret, String aRedirectUrl) {
        Log.d(TAG, "Sina Weibo key set");
    }

    public static void setWeixin(String aId, String aSecret) {
        Log.d(TAG, "WeChat id set");
    }

    public static void setQQZone(String aId, String aKey) {
        Log.d(TAG, "QQ id set");
    }

    public static void setTwitter(String aKey, String aSecret) {
        Log.d(TAG, "Twitter key set");
    }
}
