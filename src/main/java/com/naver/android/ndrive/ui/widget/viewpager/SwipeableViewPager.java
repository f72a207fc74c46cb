/*
 * ViewPager whose touch paging can be turned off with setSwipe. When it is off, both touch hooks
 * return false without calling the base class, so gestures reach child views.
 */
package com.naver.android.ndrive.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nhncorp.nelo2.android.NeloLog;

public class SwipeableViewPager extends ViewPager {
    public static final String TAG = "SwipeableViewPager";

    private boolean swipe = true;
    private Context context;

    public SwipeableViewPager(Context context) {
        super(context);

        this.context = context;
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isSwipe() {
        return swipe;
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // These runtime exceptions from the base intercept are caught and logged, and the event is
        // then left unintercepted, the same outcome as with swiping off.
        try {
            if (swipe) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            NeloLog.error(ex, TAG, ex.toString());
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException ex) {
            NeloLog.error(ex, TAG, ex.toString());
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            NeloLog.error(ex, TAG, ex.toString());
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuit: the base class never sees the event while swiping is off.
        return swipe && super.onTouchEvent(ev);
    }
}
