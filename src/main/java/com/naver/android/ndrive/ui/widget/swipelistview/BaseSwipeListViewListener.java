package com.naver.android.ndrive.ui.widget.swipelistview;

/**
 * Callbacks of SwipeListView; override the ones needed. Positions exclude header views.
 */
public class BaseSwipeListViewListener {

    /**
     * A row starts to open.
     *
     * @param action the swipe action of the list (SwipeListView.SWIPE_ACTION_REVEAL)
     * @param right  true when the row was swiped to the right
     */
    public void onStartOpen(int position, int action, boolean right) {
    }

    /** A swipe in choice mode checked or unchecked a row. */
    public void onChoiceChanged(int position, boolean selected) {
    }

    /** The row (its front view) was tapped. */
    public void onClickFrontView(int position) {
    }

    /** The row (its front view) was long pressed. */
    public void onLongClickFrontView(int position) {
    }
}
