/*
 * Reads the display size from the window service's default display on every call, using
 * getRealMetrics from API 17 so system bars are counted, and getMetrics before it; the long and
 * short getters take the max and min of width and height, so they do not change with orientation.
 */
package cn.zalrabex.baseframe.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Physical screen size in px, navigation bar included.
 */
public class ScreenManager {

    private static final ScreenManager INSTANCE = new ScreenManager();

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    /** Screen size in the current orientation, virtual keys included. */
    private DisplayMetrics getRealMetrics() {
        Display lDisplay = ((WindowManager) FrameApp.getInstance().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics lMetrics = new DisplayMetrics();
        // Older APIs fall back to getMetrics, which leaves out system decorations, so sizes there
        // can be smaller.
        if (Build.VERSION.SDK_INT >= 17) {
            lDisplay.getRealMetrics(lMetrics);
        } else {
            lDisplay.getMetrics(lMetrics);
        }
        return lMetrics;
    }

    /** Width in the current orientation. */
    public int getWidthHasVirtualKey() {
        return getRealMetrics().widthPixels;
    }

    public int getLongHasVirtualKey() {
        DisplayMetrics lMetrics = getRealMetrics();
        // 1080x1920 in portrait and 1920x1080 in landscape both give 1920.
        return Math.max(lMetrics.widthPixels, lMetrics.heightPixels);
    }

    public int getShortHasVirtualKey() {
        DisplayMetrics lMetrics = getRealMetrics();
        return Math.min(lMetrics.widthPixels, lMetrics.heightPixels);
    }
}
