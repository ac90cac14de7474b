package cn.zalrabex.baseframe.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * View drawing helpers.
 */
public class ViewUtil {

    /** The laid-out view drawn scaled into a new aWidth x aHeight bitmap. */
    public static Bitmap getViewThumbnail(View aView, int aWidth, int aHeight) {
        Bitmap lBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(lBitmap);
        lCanvas.scale(aWidth / (float) aView.getWidth(), aHeight / (float) aView.getHeight());
        aView.draw(lCanvas);
        return lBitmap;
    }
}
