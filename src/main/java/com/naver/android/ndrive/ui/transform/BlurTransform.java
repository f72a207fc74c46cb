/*
 * Produces a blurred copy of a bitmap for Glide. The source is drawn at a quarter of its size into
 * a pooled or new ARGB_8888 bitmap, and its pixels are copied into an int array. The array then
 * gets three rounds of a horizontal and then a vertical running-sum blur, and is written back. The
 * returned bitmap keeps the reduced size, and getId puts the radius into Glide's cache key.
 */
package com.naver.android.ndrive.ui.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that blurs a bitmap (the blurred backgrounds behind covers). The bitmap is
 * scaled down by SAMPLING first, then box-blurred three times horizontally and vertically, which
 * comes close to a Gaussian blur of the given radius.
 */
public class BlurTransform implements Transformation<Bitmap> {

    /**
     * A 400x300 source becomes 100x75, a sixteenth of the pixels, and the radius shrinks by the
     * same factor.
     */
    private static final int SAMPLING = 4;

    private final BitmapPool bitmapPool;
    private final int radius;

    public BlurTransform(Context context, BitmapPool bitmapPool, int radius) {
        this.bitmapPool = bitmapPool;
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The floor of 1 keeps a source narrower or shorter than 4 px from giving a zero size; for
        // example, 3 px gives 1 instead of 0.
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);

        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // The canvas scale makes the full-size source land on the small bitmap, and
        // FILTER_BITMAP_FLAG filters the downscale instead of dropping pixels.
        canvas.scale(1f / SAMPLING, 1f / SAMPLING);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Radius 20 gives 5 at the reduced scale, and any radius below 8 gives 1, so the window is
        // never narrower than 3 pixels.
        int r = Math.max(1, radius / SAMPLING);
        // Each round works in place on the same array: rows first, then columns.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, r, true);
            boxBlur(pixels, width, height, r, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return BitmapResource.obtain(result, bitmapPool);
    }

    /** One running-sum box blur over rows (horizontal) or columns, edges clamped. */
    static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        // A horizontal pass walks height rows of width pixels at l*width+i. A vertical pass walks
        // width columns of height pixels at i*width+l.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // The line is copied out first because the sliding window still reads pixels behind and
        // ahead of i that the loop below overwrites in the array.
        int[] line = new int[length];
        int window = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            // Each channel sums in a long, and alpha is taken with >>> so it stays unsigned.
            long a = 0, red = 0, g = 0, b = 0;
            // The first window covers -r to r with indices clamped to the line, so edge pixels
            // count more than once; with r=2 the window is line[0] three times, then line[1] and
            // line[2].
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(length - 1, Math.max(0, i))];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // The average for i is written first, and the window then slides: pixel i-r leaves
                // and pixel i+r+1 enters, both clamped to the line ends. Division by window
                // truncates toward zero.
                pixels[horizontal ? l * width + i : i * width + l] = (int) (a / window) << 24
                        | (int) (red / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                int out = line[Math.max(0, i - r)];
                int in = line[Math.min(length - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        // Because the radius is in the id, blurs with different radii get separate cache entries.
        return "BlurTransform(radius=" + radius + ")";
    }
}
