package com.zalrabex.kids.mode_new.ms.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Image loading: network images (Picasso, optionally with round corners) and local page files,
 * decoded no larger than the screen needs.
 */
public class ImageUtils {

    public static void showImgUrl(String aUrl, ImageView aView) {
        showImgUrlRound(aUrl, aView, 0);
    }

    /**
     * @param aRadius corner radius in dp; 0 for square corners
     */
    public static void showImgUrlRound(String aUrl, ImageView aView, int aRadius) {
        RequestCreator lRequest = Picasso.with(aView.getContext()).load(TextUtils.isEmpty(aUrl) ? null : aUrl);
        if (aRadius > 0) {
            lRequest.transform(new RoundTransformation(aRadius * aView.getResources().getDisplayMetrics().density));
        }
        lRequest.into(aView);
    }

    /** Shows a local image file as it is. */
    public static void showImgFile(String aPath, ImageView aView) {
        aView.setImageBitmap(decodeFile(aPath, 0, 0));
    }

    /**
     * Shows a local page image, decoded to about the screen size for a portrait (true) or
     * landscape (false) display.
     */
    public static void showImgFile(String aPath, ImageView aView, boolean aPortrait) {
        int lLong = AppUtils.getHei();
        int lShort = AppUtils.getWei();
        aView.setImageBitmap(aPortrait ? decodeFile(aPath, lShort, lLong) : decodeFile(aPath, lLong, lShort));
    }

    /**
     * Two pages side by side (left, right) as one bitmap for the two-page spread; if one page
     * cannot be read the other is returned alone.
     */
    public Bitmap toConformBitmap(String aLeftPath, String aRightPath) {
        int lHalfWidth = AppUtils.getHei() / 2;
        Bitmap lLeft = decodeFile(aLeftPath, lHalfWidth, AppUtils.getWei());
        Bitmap lRight = decodeFile(aRightPath, lHalfWidth, AppUtils.getWei());
        if (lLeft == null || lRight == null) {
            return lLeft != null ? lLeft : lRight;
        }
        Bitmap lResult = Bitmap.createBitmap(lLeft.getWidth() + lRight.getWidth(),
                Math.max(lLeft.getHeight(), lRight.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(lResult);
        lCanvas.drawBitmap(lLeft, 0, 0, null);
        lCanvas.drawBitmap(lRight, lLeft.getWidth(), 0, null);
        lLeft.recycle();
        lRight.recycle();
        return lResult;
    }

    /** A single page for the landscape display. */
    public Bitmap toConformBitmap(String aPath) {
        return decodeFile(aPath, AppUtils.getHei(), AppUtils.getWei());
    }

    /**
     * Decodes the file, halving its size while it stays at least aMaxWidth x aMaxHeight (no limit
     * when 0). Null when the file cannot be decoded.
     */
    private static Bitmap decodeFile(String aPath, int aMaxWidth, int aMaxHeight) {
        BitmapFactory.Options lOptions = new BitmapFactory.Options();
        if (aMaxWidth > 0 && aMaxHeight > 0) {
            lOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(aPath, lOptions);
            int lSample = 1;
            while (lOptions.outWidth / (lSample * 2) >= aMaxWidth && lOptions.outHeight / (lSample * 2) >= aMaxHeight) {
                lSample *= 2;
            }
            lOptions.inJustDecodeBounds = false;
            lOptions.inSampleSize = lSample;
        }
        return BitmapFactory.decodeFile(aPath, lOptions);
    }

    /** Clips a loaded image to rounded corners. */
    private static class RoundTransformation implements Transformation {
        private final float mRadius;

        RoundTransformation(float aRadius) {
            mRadius = aRadius;
        }

        @Override
        public Bitmap transform(Bitmap aSource) {
            Bitmap lResult = Bitmap.createBitmap(aSource.getWidth(), aSource.getHeight(), Bitmap.Config.ARGB_8888);
            Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            lPaint.setShader(new BitmapShader(aSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(lResult).drawRoundRect(new RectF(0, 0, aSource.getWidth(), aSource.getHeight()), mRadius, mRadius, lPaint);
            aSource.recycle();
            return lResult;
        }

        @Override
        public String key() {
            return "round" + mRadius;
        }
    }
}
