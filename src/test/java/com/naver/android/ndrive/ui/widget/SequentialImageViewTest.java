/*
 * Checks that SequentialImageView passes over an index that was never filled. Bitmaps are added at
 * 0 and 2, the view is laid out tall, and three draws onto a recording canvas must produce first
 * and then third, with nothing for the gap. The canvas subclass records each bitmap given to the
 * four-argument drawBitmap instead of painting it.
 */
package com.naver.android.ndrive.ui.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SequentialImageViewTest {

    @Test
    public void aFrameThatNeverCameIsPassedOverAndTheNextOneShown() {
        SequentialImageView view = new SequentialImageView(RuntimeEnvironment.getApplication());
        Bitmap first = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap third = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        view.addBitmap(first, 0);
        view.addBitmap(third, 2); // the second photo did not load
        // tall enough to cross the band in the middle of the display, where frames advance
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 10000);

        List<Bitmap> drawn = new ArrayList<>();
        // Only the overload taking Bitmap, Rect, Rect and Paint is overridden, so only draws made
        // through that overload are recorded.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        };
        // After three passes the assertion expects exactly two recorded bitmaps in order, so no
        // empty frame and no repeated frame may be drawn.
        for (int frame = 0; frame < 3; frame++) {
            view.draw(canvas);
        }
        assertEquals(List.of(first, third), drawn);
    }
}
