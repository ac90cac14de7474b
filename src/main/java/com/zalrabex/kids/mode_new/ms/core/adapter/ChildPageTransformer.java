package com.zalrabex.kids.mode_new.ms.core.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Card look of the child pager: the centred card is full size and its neighbours shrink and
 * fade the further they are from the centre.
 */
public class ChildPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View aPage, float aPosition) {
        // aPosition is 0 for the centred page and -1 / 1 for the pages one step away.
        float lDistance = Math.min(Math.abs(aPosition), 1f);
        float lScale = 1f - (1f - MIN_SCALE) * lDistance;
        aPage.setScaleX(lScale);
        aPage.setScaleY(lScale);
        aPage.setAlpha(1f - (1f - MIN_ALPHA) * lDistance);
    }
}
