package cn.zalrabex.baseframe.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside rounded corners. {@link #setAddScale(float)} enlarges the picture
 * about its centre, cropping its edges (e.g. the dark border of a video frame).
 */
public class TiRoundImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;
    private float mAddScale;

    public TiRoundImageView(Context aContext) {
        this(aContext, null);
    }

    public TiRoundImageView(Context aContext, AttributeSet aAttrs) {
        this(aContext, aAttrs, 0);
    }

    public TiRoundImageView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        mRadius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Extra zoom of the picture: 0.08f draws it 8% larger than laid out. */
    public void setAddScale(float aAddScale) {
        mAddScale = aAddScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        int lSave = aCanvas.save();
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        aCanvas.clipPath(mPath);
        float lScale = 1f + mAddScale;
        aCanvas.scale(lScale, lScale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(aCanvas);
        aCanvas.restoreToCount(lSave);
    }
}
