/*
 * Reports direction changes while scrolling to subclasses. It calls onScrollUp after positive dy
 * has built up past 30 pixels while the controls count as visible, and onScrollDown after negative
 * dy has built up past -30 while they are hidden. A reversal in direction, or any scroll state
 * other than dragging, resets the running distance. Both callbacks are first forwarded to an
 * optional fast-scroll listener.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.support.v7.widget.RecyclerView;

public abstract class MomentListScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = MomentListScrollListener.class.getSimpleName();
    private static final int HIDE_THRESHOLD = 30;

    private RecyclerView.OnScrollListener fastScrollListener;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    /**
     * The previous dy, used to spot reversals. It is reset to 0 when the scroll state leaves
     * dragging.
     */
    int prevDy = 0;

    public MomentListScrollListener() {

    }

    public MomentListScrollListener(RecyclerView.OnScrollListener fastScrollListener) {
        this.fastScrollListener = fastScrollListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (fastScrollListener != null) {
            fastScrollListener.onScrolled(recyclerView, dx, dy);
        }

        // On a reversal, this event's movement is dropped and counting starts again from zero, so
        // jitter near the turn does not add up.
        if (prevDy < 0 && dy > 0) {
            dy = 0;
            scrolledDistance = 0;
        } else if (prevDy > 0 && dy < 0) {
            dy = 0;
            scrolledDistance = 0;
        }

        // The threshold is checked before this event's dy is added, so the callback fires on the
        // event after the total passes 30. For example, dy of 10, 10, 10, 5 leaves 35, and the
        // next positive event triggers onScrollUp.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onScrollUp();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onScrollDown();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Distance builds up only in the direction that would flip the visibility state. Movement
        // the other way resets it.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        } else {
            scrolledDistance = 0;
        }
        prevDy = dy;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (fastScrollListener != null) {
            fastScrollListener.onScrollStateChanged(recyclerView, newState);
        }
        // Both idle and settling reset the tracking, so only one drag's movement counts toward the
        // threshold.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            prevDy = 0;
            scrolledDistance = 0;
        } else if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
            prevDy = 0;
            scrolledDistance = 0;
        }
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

}
