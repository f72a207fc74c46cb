/*
 * Runs a horizontal SeekBar in a rotated frame. Measuring and resizing swap width and height,
 * drawing rotates the canvas, and touches become progress from the Y coordinate instead of going
 * through SeekBar's horizontal handling. The listener is also kept here so the start and stop
 * tracking callbacks can be raised directly.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged bottom (0) to top (max), for the music player's volume.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept because onTouchEvent bypasses SeekBar's own touch handling. Progress changes still
     * reach the listener through setProgress, with fromUser false.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the sizes makes the superclass lay out the track and thumb along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures with swapped specs, and the result is swapped back; a 40x300
        // slot measures as a 300x40 bar and reports 40x300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Together these two steps map the bar's left end to the bottom edge and its right end to
        // the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Lays the thumb out again for the current progress; call after setProgress from code. */
    public void refreshSeekBar() {
        // Passing the current size makes the superclass place the thumb again for the new
        // progress; the old sizes are not used.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // All events are consumed while the bar is enabled, so parents do not also handle the
        // drag.
        return true;
    }

    private void setProgressFromY(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the usable height can be 0, which would make the division below
        // meaningless.
        if (height <= 0) {
            return;
        }
        float fromBottom = getHeight() - getPaddingBottom() - y;
        // With height 300, 10 px padding on each side and max 100, the usable height is 280. A
        // touch at y=150 is 140 from the bottom, which gives 0.5 and progress 50. Touches in the
        // padding or outside the view are clamped to 0 or max.
        int progress = Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / height)));
        setProgress(progress);
        refreshSeekBar();
    }
}
