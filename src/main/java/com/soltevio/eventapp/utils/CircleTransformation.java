/*
 * Turns an image into a circle on a new ARGB bitmap. transform crops the centred square, then
 * paints it through a shader as a disc, over a full-size white disc when the border flag is set.
 * The flag is fixed at construction and also picks the cache key.
 */
package com.soltevio.eventapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centred square of the image to a circle, optionally inside
 * a white ring as wide as a twentieth of the image.
 */
public class CircleTransformation implements Transformation {

    private final boolean whiteBorder;

    public CircleTransformation() {
        this(false);
    }

    protected CircleTransformation(boolean whiteBorder) {
        this.whiteBorder = whiteBorder;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // The offsets centre the crop: a 300x200 image gives size 200 and a crop starting at x 50,
        // y 0.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // The crop can come back as the source itself when it covers the whole image, and
        // recycling it then would free pixels the shader still needs.
        if (squared != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = size / 2f;
        float border = 0;
        if (whiteBorder) {
            // For size 200 the ring is 10 px: the white disc has radius 100 and the image disc
            // radius 90.
            border = size / 20f;
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, radius, borderPaint);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius - border, paint);

        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Distinct keys keep Picasso's cached plain and bordered results apart.
        return whiteBorder ? "circle_border_white" : "circle";
    }
}
