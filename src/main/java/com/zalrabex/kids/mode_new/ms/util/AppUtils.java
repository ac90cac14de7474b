package com.zalrabex.kids.mode_new.ms.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import cn.zalrabex.baseframe.data.ScreenManager;
import cn.zalrabex.baseframe.utils.LogUtil;

import java.util.Locale;

/**
 * Small app helpers: button press animation, child age, screen sides, time formatting, logging.
 */
public class AppUtils {
    public static final String TAG = AppUtils.class.getName();
    /** Scale of a button while it is pressed. */
    private static final float PRESSED_SCALE = 0.9f;
    private static final int PRESS_ANIM_MS = 100;

    private AppUtils() {
    }

    /**
     * Shrinks the view while it is pressed and restores it on release; clicks still go through.
     */
    public static void setBtnAnmi(View aView) {
        aView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aTouched, MotionEvent aEvent) {
                switch (aEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        aTouched.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_ANIM_MS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        aTouched.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_ANIM_MS).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /** Age of the child set in the settings (sent with list and statistics requests). */
    public static int getAge() {
        return AppUseInfo.getAge();
    }

    /** Long side of the screen in px (the width in landscape). */
    public static int getHei() {
        return ScreenManager.getInstance().getLongHasVirtualKey();
    }

    /** Short side of the screen in px (the height in landscape). */
    public static int getWei() {
        return ScreenManager.getInstance().getShortHasVirtualKey();
    }

    /**
     * Rounds a MediaPlayer time to whole seconds, still in ms: a position (aType 0) down, a
     * duration (aType 1) up. Negative values (player not ready) give 0.
     */
    public static long formatAudioTime(int aTimeMs, int aType) {
        if (aTimeMs <= 0) {
            return 0;
        }
        long lSeconds = aType == 1 ? (aTimeMs + 999) / 1000 : aTimeMs / 1000;
        return lSeconds * 1000;
    }

    /** Formats ms as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String toTime(long aTimeMs) {
        long lSeconds = Math.max(0, aTimeMs) / 1000;
        long lHours = lSeconds / 3600;
        if (lHours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", lHours, lSeconds % 3600 / 60, lSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", lSeconds / 60, lSeconds % 60);
    }

    /** Asks the system to uninstall the package (the user confirms). */
    public static void uninstallApplication(Context aContext, String aPackageName) {
        Intent lIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + aPackageName));
        lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aContext.startActivity(lIntent);
    }

    public static void outputLog(String aMsg) {
        LogUtil.i(TAG, aMsg);
    }

    public static void outputLog(String aTag, String aMsg) {
        LogUtil.i(aTag, aMsg);
    }
}
