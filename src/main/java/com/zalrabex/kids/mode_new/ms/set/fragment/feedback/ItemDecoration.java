/*
 * Converts a dp spacing to pixels once and gives every item the same inset on all four sides.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing, in dp, around the items of a feedback list.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private float mDensity;
    private int mSpace;

    public ItemDecoration(Context aContext) {
        mDensity = aContext.getResources().getDisplayMetrics().density;
    }

    public ItemDecoration setSpace(int aSpace) {
        // Half goes on each side, so two neighbours end up aSpace dp apart; e.g. 25 at density 2
        // gives 25 px per side, and the int cast drops any fraction.
        mSpace = (int) (aSpace * mDensity / 2);
        return this;
    }

    @Override
    public void getItemOffsets(Rect aOutRect, View aView, RecyclerView aParent, RecyclerView.State aState) {
        aOutRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
