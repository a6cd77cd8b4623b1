/*
 * Converts drawables to bitmaps, substitutes the app's noicon resource when there is no usable
 * bitmap, and draws a framed copy of a bitmap. The placeholder paths read resources through the
 * AppContext singleton, so that context must be initialized before fromDrawable or
 * handleEmptyBitmap runs.
 */
package com.dortevel.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;

/**
 * Bitmap utility
 */
public class BitmapUtil {

    /**
     * Gets bitmap from drawable, returns default if null
     */
    public static Bitmap fromDrawable(Drawable drawable) {
            // A null drawable and any drawable that is not a BitmapDrawable, such as a vector or
            // layer drawable, both fall back to the noicon resource, which is itself cast to
            // BitmapDrawable.
            if (drawable == null) {
                return ((BitmapDrawable) AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.noicon)).getBitmap();
            } else if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else {
                return ((BitmapDrawable) AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.noicon)).getBitmap();
            }
    }

    /**
     * Return placeholder if bitmap is null
     */
    public static Bitmap handleEmptyBitmap(Bitmap bmp) {
        if (bmp == null) {
            return ((BitmapDrawable) AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.noicon)).getBitmap();
        } else {
            return bmp;
        }
    }


    /**
     * Add 'photo frame' effect to bitmap.
     */
    public static Bitmap photoFrame(Bitmap tempBitmap) {
        // The output is 20 pixels larger in each dimension, so a 10-pixel margin surrounds the
        // source: a 100x80 input yields a 120x100 bitmap, stored at 4 bits per channel by
        // ARGB_4444.
        Bitmap bmp = Bitmap.createBitmap(tempBitmap.getWidth() + 20, tempBitmap.getHeight() + 20, Bitmap.Config.ARGB_4444);

        Paint paint = new Paint();
        Paint paint2 = new Paint();
        paint2.setColor(Color.argb(255, 100, 0, 0));

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(tempBitmap, 10, 10, paint);

        // The path traces the source's exact bounds, from (10,10) to (width+10, height+10), so the
        // 4-pixel stroke straddles the image edge and its shadow spills into the margin.
        Path path = new Path();
        path.moveTo(10, 10);
        path.lineTo(tempBitmap.getWidth() + 10, 10);
        path.lineTo(tempBitmap.getWidth() + 10, tempBitmap.getHeight() + 10);
        path.lineTo(10, tempBitmap.getHeight() + 10);

        path.close();
        paint2.setStrokeWidth(4);
        paint2.setColor(Color.argb(250, 250, 250, 250));
        paint2.setShadowLayer(6, 1, 1, Color.argb(230, 50, 50, 50));
        // CornerPathEffect rounds the rectangle's corners with an 8-pixel radius, and the
        // near-white stroke over a dark offset shadow gives the frame look.
        paint2.setPathEffect(new CornerPathEffect(8));
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint2);

        return bmp;
    }

}
