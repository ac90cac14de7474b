/*
 * Feeds every touch the list sees to a gesture detector through an item touch listener that never
 * intercepts. It turns a single tap into an item click and relays scroll-state changes from the
 * RecyclerView callback to an optional listener.
 */
package cn.zalrabex.baseframe.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that reports item taps and scroll-state changes. Taps are found through an
 * item touch listener, so the view's own OnTouchListener stays free for callers.
 */
public class GeneralRecyclerView extends RecyclerView {

    /** A tap on an item: its holder, adapter position and the raw screen coordinates. */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView aRecyclerView, RecyclerView.ViewHolder aViewHolder, int aPosition,
                         float aRawX, float aRawY);
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(RecyclerView aRecyclerView, int aState);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnScrollStateChangedListener mOnScrollStateChangedListener;

    public GeneralRecyclerView(Context aContext) {
        this(aContext, null);
    }

    public GeneralRecyclerView(Context aContext, AttributeSet aAttrs) {
        this(aContext, aAttrs, 0);
    }

    public GeneralRecyclerView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        final GestureDetector lDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent aEvent) {
                // Event coordinates are relative to the list, matching how findChildViewUnder
                // locates children; the raw ones passed on are screen coordinates.
                View lChild = findChildViewUnder(aEvent.getX(), aEvent.getY());
                if (lChild != null && mOnItemClickListener != null) {
                    ViewHolder lHolder = getChildViewHolder(lChild);
                    int lPosition = lHolder.getAdapterPosition();
                    // A holder being removed, or one whose adapter data changed before the next
                    // layout, has NO_POSITION and gets no click.
                    if (lPosition != NO_POSITION) {
                        mOnItemClickListener.onItemClick(GeneralRecyclerView.this, lHolder, lPosition,
                                aEvent.getRawX(), aEvent.getRawY());
                    }
                }
                // The item touch listener ignores the detector's result, so this value has no
                // effect.
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView aRecyclerView, MotionEvent aEvent) {
                lDetector.onTouchEvent(aEvent);
                // Never intercepting leaves the events to the children and to scrolling, so item
                // views still get their own touches.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener aListener) {
        mOnScrollStateChangedListener = aListener;
    }

    @Override
    public void onScrollStateChanged(int aState) {
        super.onScrollStateChanged(aState);
        if (mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.onScrollStateChanged(this, aState);
        }
    }

    /** True when the list cannot scroll further forward (right or down). */
    public boolean isScrollEnd() {
        // Both directions are checked so one method covers horizontal and vertical layouts; a list
        // too short to scroll also counts as at the end.
        return !canScrollHorizontally(1) && !canScrollVertically(1);
    }
}
