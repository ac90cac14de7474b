/*
 * A PhotoView that, before showing a bitmap, stretches it to the screen's exact aspect ratio when
 * its own aspect is already close to that ratio, so pictures that nearly fit fill the screen.
 * Orientation decides which image side is kept and which side is rescaled.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.zalrabex.baseframe.data.ScreenManager;
import cn.zalrabex.baseframe.third.photoview.PhotoView;
import cn.zalrabex.baseframe.utils.ImageUtil;

public class PaintingPhotoView extends PhotoView {


    public PaintingPhotoView(Context context) {
        super(context);
    }

    public PaintingPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PaintingPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            int lImageH = bm.getHeight();
            int lImageW = bm.getWidth();
            int lScreenLong = ScreenManager.getInstance().getLongHasVirtualKey();
            int lScreenShort = ScreenManager.getInstance().getShortHasVirtualKey();
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example on a 1920 by 1080 screen: a 1000 wide, 1800 high image scales to a
                // height of 1800*1080/1000 = 1944. The window runs from 1920-280 = 1640 to 2200,
                // so the image qualifies, and ImageUtil.scale gets 1800*1080/1920 = 1012 and 1800.
                int lScaleH = lImageH * lScreenShort / lImageW;
                int lMinH = lScreenLong - (lScreenLong - lScreenShort) / 3;
                int lMaxH = lScreenLong + (lScreenLong - lScreenShort) / 3;
                if (lScaleH > lMinH && lScaleH < lMaxH)
                    bm = ImageUtil.scale(bm, lImageH * lScreenShort / lScreenLong, lImageH);
            } else {
                // Landscape mirrors the portrait case: the width is kept, and the height is set so
                // that width to height equals the long screen side to the short one.
                int lScaleW = lImageW * lScreenShort / lImageH;
                int lMinW = lScreenLong - (lScreenLong - lScreenShort) / 3;
                int lMaxW = lScreenLong + (lScreenLong - lScreenShort) / 3;
                if (lScaleW > lMinW && lScaleW < lMaxW)
                    bm = ImageUtil.scale(bm, lImageW, lImageW * lScreenShort / lScreenLong);
            }
        }
        // A null bitmap skips all scaling and is passed straight to PhotoView.
        super.setImageBitmap(bm);
    }
}
