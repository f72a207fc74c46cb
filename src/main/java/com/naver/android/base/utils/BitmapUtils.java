package com.naver.android.base.utils;

public class BitmapUtils {

    /**
     * A power-of-two sample size for decoding an image of longSide x shortSide: as large as keeps
     * the short side at or above minShortSide, then raised until the decoded pixels fit
     * maxPixels. For example, 4000x3000 to a short side of 700 within 2,000,000 pixels gives 4
     * (1000x750).
     */
    public static int computeSampleSize(int longSide, int shortSide, int minShortSide, int maxPixels) {
        int sampleSize = 1;
        if (minShortSide > 0) {
            while (shortSide / (sampleSize * 2) >= minShortSide) {
                sampleSize *= 2;
            }
        }
        if (maxPixels > 0) {
            while ((long) (longSide / sampleSize) * (shortSide / sampleSize) > maxPixels) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
