// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves:
// nothing is sent anywhere, events and page times are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Analytics agent that logs events and resume/pause instead of sending them. */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context aContext, String aEventId) {
        Log.d(TAG, "event " + aEventId);
    }

    public static void onEvent(Context aContext, String aEventId, Map<String, String> aParams) {
        Log.d(TAG, "event " + aEventId + " " + aParams);
    }

    public static void onResume(Context aContext) {
        Log.d(TAG, "resume " + aContext.getClass().getSimpleName());
    }

    public static void onPause(Context aContext) {
        Log.d(TAG, "pause " + aContext.getClass().getSimpleName());
    }
}
