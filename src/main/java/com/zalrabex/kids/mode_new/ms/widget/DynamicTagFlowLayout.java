/*
 * setTags turns each hot word into a child TextView, and onMeasure and onLayout then place those
 * children with the same wrapping rule, so the height measured matches the rows actually laid out.
 * Both passes skip GONE children and count each child's margins into its width and height. The
 * layout-params overrides at the end make sure every child holds MarginLayoutParams, which both
 * passes cast to.
 */
package com.zalrabex.kids.mode_new.ms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;

import java.util.List;

/**
 * Lays its children out left to right and wraps to a new row when one does not fit. Filled with
 * the comment hot words; tapping a word appends it to the comment field.
 */
public class DynamicTagFlowLayout extends ViewGroup {

    public DynamicTagFlowLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * Replaces the shown tags with the keys of aTags.
     */
    public void setTags(List<ServerDataBean.CommentHotListBean> aTags, final EditText aTarget) {
        // Clearing first makes a repeated call replace the tags rather than add to them; an empty
        // list leaves the layout empty.
        removeAllViews();
        // A single listener serves every tag and reads the tapped view's current text, which is
        // appended with no separator.
        OnClickListener lListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                aTarget.append(((TextView) aView).getText());
            }
        };
        LayoutInflater lInflater = LayoutInflater.from(getContext());
        for (ServerDataBean.CommentHotListBean lTag : aTags) {
            // Inflating against this parent without attaching lets the item's margin attributes go
            // through generateLayoutParams(AttributeSet) into MarginLayoutParams; addView attaches
            // it afterwards.
            TextView lTagView = (TextView) lInflater.inflate(R.layout.item_dynamic_tag, this, false);
            lTagView.setText(lTag.getKey());
            lTagView.setOnClickListener(lListener);
            addView(lTagView);
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        // With an UNSPECIFIED width there is no limit, so every visible child stays in one row;
        // otherwise the limit is the content width inside the padding.
        int lMaxWidth = MeasureSpec.getMode(aWidthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(aWidthSpec) - getPaddingLeft() - getPaddingRight();
        int lWidth = 0, lHeight = 0, lRowWidth = 0, lRowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View lChild = getChildAt(i);
            if (lChild.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the whole parent specs with nothing used, so a tag may
            // be as wide as the content area, whatever row it lands in.
            measureChildWithMargins(lChild, aWidthSpec, 0, aHeightSpec, 0);
            MarginLayoutParams lParams = (MarginLayoutParams) lChild.getLayoutParams();
            int lChildWidth = lChild.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
            int lChildHeight = lChild.getMeasuredHeight() + lParams.topMargin + lParams.bottomMargin;
            // A row wraps only when it already holds a child, so a tag wider than the limit sits
            // alone on its row instead of leaving an empty one. With a limit of 300 and three tags
            // 120 wide, widths run 120, 240, then 360 > 300, so the third starts row two.
            if (lRowWidth > 0 && lRowWidth + lChildWidth > lMaxWidth) {
                lHeight += lRowHeight;
                lRowWidth = 0;
                lRowHeight = 0;
            }
            lRowWidth += lChildWidth;
            lRowHeight = Math.max(lRowHeight, lChildHeight);
            lWidth = Math.max(lWidth, lRowWidth);
        }
        // The last row is never closed by a wrap, so its height is added here; with no visible
        // child the height is just the padding.
        lHeight += lRowHeight;
        setMeasuredDimension(resolveSize(lWidth + getPaddingLeft() + getPaddingRight(), aWidthSpec),
                resolveSize(lHeight + getPaddingTop() + getPaddingBottom(), aHeightSpec));
    }

    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
        int lMaxRight = aRight - aLeft - getPaddingRight();
        int lX = getPaddingLeft(), lY = getPaddingTop(), lRowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View lChild = getChildAt(i);
            if (lChild.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lParams = (MarginLayoutParams) lChild.getLayoutParams();
            int lChildWidth = lChild.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
            // The rule onMeasure uses: lX above the left padding means the row is not empty, and
            // lX + width > lMaxRight equals row width + width > content width. Changing one
            // without the other makes rows overflow the measured height.
            if (lX > getPaddingLeft() && lX + lChildWidth > lMaxRight) {
                lX = getPaddingLeft();
                lY += lRowHeight;
                lRowHeight = 0;
            }
            int lChildLeft = lX + lParams.leftMargin;
            int lChildTop = lY + lParams.topMargin;
            lChild.layout(lChildLeft, lChildTop, lChildLeft + lChild.getMeasuredWidth(), lChildTop + lChild.getMeasuredHeight());
            lX += lChildWidth;
            // Vertical margins count in the row height, as in onMeasure, so the next row starts
            // below the tallest margin box.
            lRowHeight = Math.max(lRowHeight, lChild.getMeasuredHeight() + lParams.topMargin + lParams.bottomMargin);
        }
    }

    /**
     * Through these four overrides every child ends up with MarginLayoutParams: checkLayoutParams
     * rejects any other kind, so addView converts it with generateLayoutParams(LayoutParams).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet aAttrs) {
        return new MarginLayoutParams(getContext(), aAttrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams aParams) {
        return new MarginLayoutParams(aParams);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams aParams) {
        return aParams instanceof MarginLayoutParams;
    }
}
