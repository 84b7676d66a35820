/*
 * Draws the image with rounded corners onto a new ARGB bitmap of the same size through a shader.
 * Radius and margin are fixed at construction and set both the shape and the cache key.
 */
package com.soltevio.eventapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius, inset by the
 * given margin (both in pixels).
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Pixels outside the inset rectangle stay transparent; a 200x100 image with margin 10 is
        // drawn in the rectangle from (10,10) to (190,90).
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // The shader has already drawn into the new bitmap, so the source can be freed, as Picasso
        // expects when a new bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Both values go into the key so that differently shaped results are cached apart.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
