package cn.zalrabex.baseframe.third.photoview;

import android.view.MotionEvent;

/**
 * Fling on a {@link PhotoView} that is not zoomed in (e.g. to turn a page).
 */
public interface OnSingleFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
