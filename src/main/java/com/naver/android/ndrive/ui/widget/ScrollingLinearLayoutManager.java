/*
 * Makes a smooth scroll take about duration milliseconds. It estimates the pixel distance to the
 * target as the item gap times the height of the first attached child, then gives
 * LinearSmoothScroller a time function scaled to that estimate.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition takes the given time in milliseconds, however
 * far the target is.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int firstVisible = findFirstVisibleItemPosition();
        int itemHeight = 0;
        // With no attached children the height stays 0, and the floor below counts each item as 1
        // px.
        if (getChildCount() > 0) {
            itemHeight = getChildAt(0).getHeight();
        }
        // Scrolling from item 0 to item 10 with 100 px items gives 1000. A target equal to the
        // first visible item gives 1, which keeps the division below off zero.
        final int distance = Math.max(1, Math.abs(position - firstVisible) * Math.max(1, itemHeight));

        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the manager itself, so reverseLayout and orientation
                // are respected.
                return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // With duration 500 and distance 1000, a 250 px chunk takes 125 ms. Any chunk at
                // or beyond the estimate takes the full duration.
                return (int) (duration * Math.min(1f, (float) Math.abs(dx) / distance));
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
