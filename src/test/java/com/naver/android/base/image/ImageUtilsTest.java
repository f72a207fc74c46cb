/*
 * Pins calculateInSampleSize on three source and target sizes. options() fills only the decoded
 * width and height.
 */
package com.naver.android.base.image;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {

    @Test
    public void sampleSizeKeepsTheShortSideThenFitsThePixelBudget() {
        // A 3000x4000 source for a 600x800 target gives 4, which leaves 750x1000, still no smaller
        // than the target.
        assertEquals(4, ImageUtils.calculateInSampleSize(options(3000, 4000), 600, 800));
        // A source smaller than the target is not scaled, so the result is 1.
        assertEquals(1, ImageUtils.calculateInSampleSize(options(400, 300), 800, 600));
        // 8000x6000 for 6000x4000: the short side allows 1, but 48 MP exceeds 24 MP.
        assertEquals(2, ImageUtils.calculateInSampleSize(options(8000, 6000), 6000, 4000));
    }

    private static BitmapFactory.Options options(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }
}
