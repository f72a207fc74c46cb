/*
 * Draws the largest centred square of a bitmap as an anti-aliased circle into a pooled or new
 * size×size ARGB_8888 bitmap. A clamped BitmapShader, shifted by half the excess width or height,
 * paints the source inside the circle.
 */
package com.naver.android.ndrive.ui.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that crops the centre square of a bitmap into a circle (profile pictures,
 * group covers). Outside the circle the result is transparent.
 */
public class CircleTransform implements Transformation<Bitmap> {

    private final BitmapPool bitmapPool;

    public CircleTransform(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The shorter side sets the square; a 300x200 source gives 200.
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // For 300x200 the shift is -50 in x and 0 in y, so the circle samples source columns 50 to
        // 249. Float division keeps the half pixel when the difference is odd.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        // A circle centred at size/2 with radius size/2 touches all four edges of the square.
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // The output depends only on the input bitmap, so every instance shares one cache id.
        return "CircleTransform()";
    }
}
