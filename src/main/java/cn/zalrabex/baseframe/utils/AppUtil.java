package cn.zalrabex.baseframe.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starting other apps.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    /** Starts the intent in a new task (also from a non-activity context). */
    public static void startActivityNewTask(Context aContext, Intent aIntent) {
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aContext.startActivity(aIntent);
    }

    /** Opens an app's page in the app market from its link (e.g. market://details?id=...). */
    public static void openAppMarket(Context aContext, String aUrl) {
        try {
            startActivityNewTask(aContext, new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl)));
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, e);
        }
    }
}
