/*
 * Measures as a plain ImageView, then replaces the height with the measured width.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width (grid thumbnails).
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height spec is overridden: a width of 120 gives 120x120 even when the parent offers
        // less height.
        setMeasuredDimension(width, width);
    }
}
