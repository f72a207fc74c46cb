/*
 * Handles swipes on list rows. onInterceptTouchEvent records where a touch went down and which
 * row's front view it hit. startsSwipe claims a clearly horizontal move, after which onTouchEvent
 * drags the front view and finishSwipe either opens or closes the row or reports a check toggle.
 * openedPositions is shared between swipes, openAnimate, closeOpenedItems and the scroll listener,
 * which closes open rows once a touch scroll starts. Item clicks and long clicks are turned into
 * positions that leave out header views and passed to BaseSwipeListViewListener; layoutChildren
 * makes each front view raise them.
 */
package com.naver.android.ndrive.ui.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhn.android.works.drive.R;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows have a front view (id front) over a back view. In reveal mode a swipe to
 * the left (or openAnimate) slides the front view away to show the back view; in choice mode a
 * swipe checks or unchecks the row (a checked row has an activated front view). Taps and long
 * presses on a row are reported as front view clicks. Scrolling closes open rows.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_CHOICE = 2;

    /**
     * Milliseconds for each slide of a front view.
     */
    private static final long ANIMATION_DURATION = 200;

    /**
     * A horizontal move must pass this system distance before it counts as a swipe.
     */
    private final int touchSlop;
    private BaseSwipeListViewListener swipeListViewListener;
    private OnScrollListener scrollListener;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;

    /** adapter positions (headers included) of the rows that are open */
    private final Set<Integer> openedPositions = new HashSet<Integer>();

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipingFront;
    /**
     * True from the move that claims the gesture until UP or CANCEL.
     */
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions are converted to positions that leave out header views, and
                // headers and footers are ignored.
                if (swipeListViewListener != null && !isHeaderOrFooter(position)) {
                    swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
                }
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeListViewListener != null && !isHeaderOrFooter(position)) {
                    swipeListViewListener.onLongClickFrontView(position - getHeaderViewsCount());
                    return true;
                }
                return false;
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Every open row closes as soon as the user starts dragging the list.
                    closeOpenedItems();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /** The list's own scroll listener is taken; this one is told of every scroll. */
    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /** SWIPE_ACTION_REVEAL (0) or SWIPE_ACTION_CHOICE (2) for a swipe to the left. */
    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /** Slides the row at position (headers excluded) open. */
    public void openAnimate(int position) {
        // Callers pass a position without header views; the set and the child lookup use adapter
        // positions.
        int adapterPosition = position + getHeaderViewsCount();
        if (swipeListViewListener != null) {
            // The open is always reported as a left swipe (right is false).
            swipeListViewListener.onStartOpen(position, swipeActionLeft, false);
        }
        openedPositions.add(adapterPosition);
        View front = frontViewAt(adapterPosition);
        if (front != null) {
            // Sliding left by the full width uncovers the whole back view. If the row is not on
            // screen, it is only recorded as open.
            front.animate().translationX(-front.getWidth()).setDuration(ANIMATION_DURATION);
        }
    }

    /** Slides every open row closed; true when one was open. */
    public boolean closeOpenedItems() {
        if (openedPositions.isEmpty()) {
            return false;
        }
        // Rows that are off screen are not animated; they are only dropped from the set.
        for (int adapterPosition : openedPositions) {
            View front = frontViewAt(adapterPosition);
            if (front != null) {
                front.animate().translationX(0).setDuration(ANIMATION_DURATION);
            }
        }
        openedPositions.clear();
        return true;
    }

    private boolean isHeaderOrFooter(int adapterPosition) {
        // Example: with 1 header, 10 rows and 1 footer, getCount is 12, so positions 0 and 11 are
        // excluded.
        return adapterPosition < getHeaderViewsCount()
                || adapterPosition >= getCount() - getFooterViewsCount();
    }

    /**
     * A row's front view covers its back view, so it takes the row's touches (the back's buttons
     * are reached once the row is open): its tap and long press are the row's item click and long
     * click.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            final View row = getChildAt(i);
            View front = row.findViewById(R.id.front);
            // Setting a click listener makes the view clickable. Rows already set up, including
            // recycled ones, are therefore skipped.
            if (front == null || front.isClickable()) {
                continue;
            }
            front.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at tap time, because the recycled row may now show
                    // a different item.
                    int position = getPositionForView(row);
                    performItemClick(row, position, getItemIdAtPosition(position));
                }
            });
            front.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getPositionForView(row);
                    // Hands the long press to the list's long click listener, which the
                    // constructor sets.
                    return getOnItemLongClickListener().onItemLongClick(SwipeListView.this, row, position, getItemIdAtPosition(position));
                }
            });
        }
    }

    private View frontViewAt(int adapterPosition) {
        // The child index is the adapter position minus the first visible position. It is null
        // when the row is not on screen.
        View row = getChildAt(adapterPosition - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(R.id.front);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                // A touch that misses every row, or lands on a header or footer, leaves no front
                // view, so no swipe can start.
                swipingFront = downPosition == INVALID_POSITION || isHeaderOrFooter(downPosition)
                        ? null : frontViewAt(downPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the row views and gives
                // it to onTouchEvent.
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A move must be more than twice as horizontal as vertical. With slop 16 and dx 30, dy 10
        // starts a swipe (30 > 20), but dy 20 does not (30 < 40).
        if (!swiping && swipingFront != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
            swiping = true;
            // the list must not click or scroll for this gesture
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // The synthetic CANCEL makes the list drop its scroll tracking and its pressed row.
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A swipe can also start here when the events come straight to the list because no child
        // handled the DOWN.
        if (!swiping && !(ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev))) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swipeActionLeft == SWIPE_ACTION_REVEAL) {
                    // An open row's drag starts from fully open. The result is clamped between
                    // −width and 0, so with width 300, an open row dragged dx 100 sits at −200.
                    float base = openedPositions.contains(downPosition) ? -swipingFront.getWidth() : 0;
                    swipingFront.setTranslationX(Math.max(-swipingFront.getWidth(), Math.min(0, base + dx)));
                }
                // In choice mode the front view stays in place while the finger moves.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Only UP counts as completed. A CANCEL in reveal mode closes the row.
                finishSwipe(dx, ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return true;
    }

    private void finishSwipe(float dx, boolean completed) {
        int position = downPosition - getHeaderViewsCount();
        if (swipeActionLeft == SWIPE_ACTION_CHOICE) {
            if (completed && swipeListViewListener != null) {
                // the adapter marks a checked row by activating its front view
                boolean selected = !swipingFront.isActivated();
                swipeListViewListener.onChoiceChanged(position, selected);
            }
            return;
        }
        boolean wasOpen = openedPositions.contains(downPosition);
        // The threshold is a quarter of the width. With width 400, a closed row opens when dragged
        // more than 100 left, and an open row stays open unless dragged 100 or more right.
        boolean open = completed && (wasOpen ? dx < swipingFront.getWidth() / 4f : dx < -swipingFront.getWidth() / 4f);
        if (open) {
            if (!wasOpen) {
                openAnimate(position);
            } else {
                // A row that was already open and is kept open snaps back to fully open, without a
                // second onStartOpen.
                swipingFront.animate().translationX(-swipingFront.getWidth()).setDuration(ANIMATION_DURATION);
            }
        } else {
            // Every other outcome, including a cancelled gesture, closes the row.
            openedPositions.remove(downPosition);
            swipingFront.animate().translationX(0).setDuration(ANIMATION_DURATION);
        }
    }
}
