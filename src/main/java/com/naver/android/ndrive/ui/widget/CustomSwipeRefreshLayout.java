/*
 * A SwipeRefreshLayout that gives up a gesture once the finger has moved sideways past the touch
 * slop, so sideways drags reach the children instead of starting a refresh. onInterceptTouchEvent
 * clears the declined flag on each ACTION_DOWN and sets it during ACTION_MOVE. Every other event
 * goes to the superclass's pull detection. canChildScrollUp checks an AbsListView first child by
 * its item positions, and uses the superclass check for any other child, an empty list, or an
 * exception.
 */
package com.naver.android.ndrive.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * True once the current gesture has moved sideways past touchSlop; it stays true until the
     * next ACTION_DOWN.
     */
    private boolean declined;
    /**
     * X of the ACTION_DOWN that started the current gesture, the reference point for sideways
     * distance.
     */
    private float lastX;

    private int touchSlop;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercepted = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN : {
                // Record the start point and reset declined, so each new gesture gets a fresh
                // decision.
                lastX = MotionEvent.obtain(event).getX();
                declined = false;
                break;
            }

            case MotionEvent.ACTION_MOVE : {

                float eventX = event.getX();
                float xDiff = Math.abs(eventX - lastX);

                // Detect if we have acknowledged initial motion of moving towards
                // the side, that was above the touch slop threshold. If yes, then
                // decline any future attempts to initialize swipe, until finger is
                // lifted up again.
                if (declined || xDiff > touchSlop) {
                    declined = true;
                    // Returns false without calling super, so the refresh pull never starts for
                    // this gesture. For example, with a slop of 8, a move from x=100 to x=110
                    // gives a difference of 10 > 8, which declines.
                    return intercepted;
                }
                break;
            }

        }

        // Down, up, cancel and small moves reach the superclass, which does the normal vertical
        // pull detection.
        intercepted = super.onInterceptTouchEvent(event);
        return intercepted;

    }

    @Override
    public boolean canChildScrollUp() {


        View child = getChildAt(0);

        boolean canScrollUp = false;
        if( child instanceof AbsListView ) {

            AbsListView absListView = (AbsListView)child;
            if(absListView.getCount() > 0) {
                try {

                    // The list counts as at its top only when item 0 is the first visible item and
                    // its top sits exactly on the list's top padding; any offset means it can
                    // still scroll up.
                    boolean isFirstItemVisible = absListView.getFirstVisiblePosition() == 0 ? true : false;
                    boolean isTopOfFirstItemVisible = absListView.getChildAt(0).getTop() == absListView.getPaddingTop() ? true : false;

                    if (isFirstItemVisible && isTopOfFirstItemVisible) {
                        canScrollUp = false;
                    } else {
                        canScrollUp = true;
                    }

                } catch (Exception e) {
                    // NullPointerException for getChildAt(0)
                    e.printStackTrace();
                    // If reading the first visible child fails, use the superclass's own check.
                    canScrollUp = super.canChildScrollUp();
                }

            } else {
                canScrollUp = super.canChildScrollUp();
            }

        } else {
            canScrollUp = super.canChildScrollUp();
        }

        return canScrollUp;

    }



}
