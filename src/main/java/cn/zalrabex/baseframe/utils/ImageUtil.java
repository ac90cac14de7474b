package cn.zalrabex.baseframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Bitmap helpers and network image loading.
 */
public class ImageUtil {

    /** Loads a network image into the view (nothing is loaded for an empty URL). */
    public static void load(ImageView aImageView, String aUrl) {
        load(aImageView.getContext(), aImageView, aUrl);
    }

    public static void load(Context aContext, ImageView aImageView, String aUrl) {
        Picasso.with(aContext).load(TextUtils.isEmpty(aUrl) ? null : aUrl).into(aImageView);
    }

    /** aBitmap resized to aWidth x aHeight. */
    public static Bitmap scale(Bitmap aBitmap, int aWidth, int aHeight) {
        return Bitmap.createScaledBitmap(aBitmap, aWidth, aHeight, true);
    }

    /** The window's content drawn into a new bitmap. */
    public static Bitmap screenShot(Window aWindow) {
        View lView = aWindow.getDecorView();
        Bitmap lBitmap = Bitmap.createBitmap(lView.getWidth(), lView.getHeight(), Bitmap.Config.ARGB_8888);
        lView.draw(new Canvas(lBitmap));
        return lBitmap;
    }

    /**
     * Blurred picture (three box-blur passes, close to a Gaussian blur).
     *
     * @param aRadius   blur radius in px of the (scaled) picture
     * @param aCanReuse the source may be blurred in place (if mutable) instead of copied
     * @param aScale    downscale before blurring (e.g. 0.2f); 0 keeps the size
     */
    public static Bitmap blur(Bitmap aSource, float aRadius, boolean aCanReuse, float aScale) {
        Bitmap lBitmap = aSource;
        if (aScale > 0 && aScale != 1) {
            lBitmap = Bitmap.createScaledBitmap(aSource, Math.max(1, Math.round(aSource.getWidth() * aScale)),
                    Math.max(1, Math.round(aSource.getHeight() * aScale)), true);
        }
        if (lBitmap == aSource && !aCanReuse || !lBitmap.isMutable()) {
            lBitmap = lBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int lRadius = Math.round(aRadius);
        if (lRadius < 1) {
            return lBitmap;
        }
        int lW = lBitmap.getWidth();
        int lH = lBitmap.getHeight();
        int[] lPixels = new int[lW * lH];
        int[] lTemp = new int[lW * lH];
        lBitmap.getPixels(lPixels, 0, lW, 0, 0, lW, lH);
        for (int i = 0; i < 3; i++) {
            boxBlur(lPixels, lTemp, lH, lW, lW, 1, lRadius);
            boxBlur(lTemp, lPixels, lW, lH, 1, lW, lRadius);
        }
        lBitmap.setPixels(lPixels, 0, lW, 0, 0, lW, lH);
        return lBitmap;
    }

    /** Running-sum box blur of aLines lines of aLength pixels each (edges repeat). */
    private static void boxBlur(int[] aSrc, int[] aDst, int aLines, int aLength, int aLineStep, int aStep,
                                int aRadius) {
        int lDiv = 2 * aRadius + 1;
        for (int l = 0; l < aLines; l++) {
            int lBase = l * aLineStep;
            int[] lSum = new int[4];
            for (int i = -aRadius; i <= aRadius; i++) {
                add(lSum, aSrc[lBase + clamp(i, aLength) * aStep], 1);
            }
            for (int i = 0; i < aLength; i++) {
                aDst[lBase + i * aStep] = (lSum[0] / lDiv) << 24 | (lSum[1] / lDiv) << 16
                        | (lSum[2] / lDiv) << 8 | (lSum[3] / lDiv);
                add(lSum, aSrc[lBase + clamp(i + aRadius + 1, aLength) * aStep], 1);
                add(lSum, aSrc[lBase + clamp(i - aRadius, aLength) * aStep], -1);
            }
        }
    }

    private static void add(int[] aSum, int aColor, int aSign) {
        aSum[0] += aSign * (aColor >>> 24);
        aSum[1] += aSign * ((aColor >> 16) & 0xff);
        aSum[2] += aSign * ((aColor >> 8) & 0xff);
        aSum[3] += aSign * (aColor & 0xff);
    }

    private static int clamp(int aIndex, int aLength) {
        return aIndex < 0 ? 0 : aIndex >= aLength ? aLength - 1 : aIndex;
    }
}
