/*
 * Shows the drawable through two matrices: mBaseMatrix fits it into the padded area by the scale
 * type, and mSuppMatrix holds the user's zoom and pan on top. Touch events feed a scale detector
 * and a gesture detector, whose callbacks change only mSuppMatrix and then call
 * checkAndDisplayMatrix. That method pulls the picture back into place and sets base followed by
 * supp as the image matrix. A new drawable, resource, size or scale type rebuilds the base and
 * clears the zoom.
 */
package cn.zalrabex.baseframe.third.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView: pinch or double tap to zoom (1x to 3x), drag to pan when zoomed. A single
 * tap goes to the OnClickListener, and a fling while not zoomed goes to the
 * {@link OnSingleFlingListener}. The picture is laid out by the scale type set on the view
 * (FIT_XY, CENTER_CROP, otherwise FIT_CENTER); a new image resets the zoom.
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    /** Layout scale type; the ImageView itself always draws with MATRIX. Set from XML during super(). */
    private ScaleType mScaleType;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OnSingleFlingListener mOnSingleFlingListener;

    public PhotoView(Context aContext) {
        this(aContext, null);
    }

    public PhotoView(Context aContext, AttributeSet aAttr) {
        this(aContext, aAttr, 0);
    }

    public PhotoView(Context aContext, AttributeSet aAttr, int aDefStyle) {
        super(aContext, aAttr, aDefStyle);
        // Calls the superclass directly so the ImageView draws with the image matrix while
        // mScaleType keeps the layout type; the override would store MATRIX instead.
        super.setScaleType(ScaleType.MATRIX);
        // mScaleType has no initializer, so a value set from XML during super() survives; it is
        // null only when none was set.
        if (mScaleType == null) {
            mScaleType = ScaleType.FIT_CENTER;
        }
        mScaleDetector = new ScaleGestureDetector(aContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector aDetector) {
                float lScale = getScale();
                // Clamps the product and scales by the ratio needed to reach it: at 2.8 with
                // factor 1.2 the target 3.36 becomes 3, so the matrix scales by about 1.07.
                float lTarget = Math.max(MIN_SCALE, Math.min(MAX_SCALE, lScale * aDetector.getScaleFactor()));
                mSuppMatrix.postScale(lTarget / lScale, lTarget / lScale, aDetector.getFocusX(), aDetector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float aDistanceX, float aDistanceY) {
                if (!mScaleDetector.isInProgress()) {
                    mSuppMatrix.postTranslate(-aDistanceX, -aDistanceY);
                    checkAndDisplayMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float aVelocityX, float aVelocityY) {
                // Only when not zoomed and with one finger on both events; e1 is checked because
                // it can be null.
                if (mOnSingleFlingListener != null && getScale() <= MIN_SCALE
                        && e1 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
                    return mOnSingleFlingListener.onFling(e1, e2, aVelocityX, aVelocityY);
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent aEvent) {
                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent aEvent) {
                // setScale replaces the whole supp matrix, so any pan is dropped and the zoom goes
                // to 2 about the tap, or back to 1 from 2 or more.
                float lScale = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                mSuppMatrix.setScale(lScale, lScale, aEvent.getX(), aEvent.getY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        updateBaseMatrix();
    }

    public void setOnSingleFlingListener(OnSingleFlingListener aListener) {
        mOnSingleFlingListener = aListener;
    }

    /** Current zoom, 1 when not zoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Supp only scales uniformly and translates, so its X scale is the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre. */
    public void setScale(float aScale) {
        // Replaces any pan and is not clamped to the zoom limits; before layout the width and
        // height are 0, so it zooms about the top-left.
        mSuppMatrix.setScale(aScale, aScale, getWidth() / 2f, getHeight() / 2f);
        checkAndDisplayMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setScaleType(ScaleType aScaleType) {
        mScaleType = aScaleType;
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable aDrawable) {
        super.setImageDrawable(aDrawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int aResId) {
        super.setImageResource(aResId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
        super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (getDrawable() == null || mGestureDetector == null) {
            return super.onTouchEvent(aEvent);
        }
        mScaleDetector.onTouchEvent(aEvent);
        mGestureDetector.onTouchEvent(aEvent);
        // Both detectors see every event, and true keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Fits the drawable into the view by the scale type and resets the zoom. */
    private void updateBaseMatrix() {
        // Called from super() (XML scaleType/src) before the fields exist.
        if (mSuppMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable lDrawable = getDrawable();
        float lViewW = getContentWidth();
        float lViewH = getContentHeight();
        // With no drawable, an unsized view or a drawable without intrinsic size, the base stays
        // identity.
        if (lDrawable != null && lViewW > 0 && lViewH > 0
                && lDrawable.getIntrinsicWidth() > 0 && lDrawable.getIntrinsicHeight() > 0) {
            float lDrawW = lDrawable.getIntrinsicWidth();
            float lDrawH = lDrawable.getIntrinsicHeight();
            if (mScaleType == ScaleType.CENTER_CROP) {
                // Takes the larger of the two ratios so the picture covers the view, then centres
                // it: a 200x200 picture in 1000x500 scales by 5 to 1000x1000 and moves up 250.
                float lScale = Math.max(lViewW / lDrawW, lViewH / lDrawH);
                mBaseMatrix.postScale(lScale, lScale);
                mBaseMatrix.postTranslate((lViewW - lDrawW * lScale) / 2f, (lViewH - lDrawH * lScale) / 2f);
            } else {
                // FIT_XY stretches to fill; every other type, not only FIT_CENTER, keeps the
                // aspect ratio and centres.
                mBaseMatrix.setRectToRect(new RectF(0, 0, lDrawW, lDrawH), new RectF(0, 0, lViewW, lViewH),
                        mScaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
            }
        }
        checkAndDisplayMatrix();
    }

    /** Keeps the picture centred when smaller than the view, and its edges on screen when larger. */
    private void checkAndDisplayMatrix() {
        Drawable lDrawable = getDrawable();
        if (lDrawable != null && lDrawable.getIntrinsicWidth() > 0 && lDrawable.getIntrinsicHeight() > 0) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, lDrawable.getIntrinsicWidth(), lDrawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            // The correction goes into supp so later gestures start from the clamped position.
            mSuppMatrix.postTranslate(getShift(mRect.left, mRect.right, getContentWidth()),
                    getShift(mRect.top, mRect.bottom, getContentHeight()));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float getShift(float aStart, float aEnd, float aViewSize) {
        float lSize = aEnd - aStart;
        if (lSize <= aViewSize) {
            // Smaller than the view: centre it, e.g. 100..700 in a view of 1000 shifts by 100 to
            // 200..800.
            return (aViewSize - lSize) / 2f - aStart;
        }
        // Larger than the view: close a gap at either edge, e.g. 50..1550 in 1000 shifts by -50,
        // and -600..900 shifts by 100.
        if (aStart > 0) {
            return -aStart;
        }
        return aEnd < aViewSize ? aViewSize - aEnd : 0;
    }
}
