// Stand-in for AutoLayout (com.zhy.autolayout.utils.AutoUtils), which no registry serves.
package com.zhy.autolayout.utils;

import android.view.View;

/**
 * Scales a view's pixel sizes from the design screen to the real one. The layouts here are sized
 * in dp and sp, which Android already scales, so nothing is left to do.
 */
public class AutoUtils {
    public static void auto(View aView) {
    }
}
