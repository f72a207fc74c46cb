/*
 * Adds a draggable fast-scroll preview to the sticky-header grid. The preview shows the date and a
 * thumbnail for the photo at the drag position. ScrollManager receives the grid's scroll callbacks
 * and touches on the thumb's child views. It keeps a scroll fraction between 0.0 and 1.0, moves
 * PreviewThumb to match it, and on release selects the grid position for that fraction.
 * PreviewThumb maps fractions to a top margin inside the grid, leaving a fixed padding at the top
 * and bottom. setScrollThumb must run before any scroll or touch reaches the thumb, because its
 * views stay null until then.
 */
package com.naver.android.ndrive.ui.widget.stickygridheader;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.nhn.android.works.drive.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyGridHeadersGridViewWithPreviewThumb extends StickyGridHeadersGridView {

    /**
     * Both helpers share state: thumb reads the scroller's drag flag and limits, and the scroller
     * drives thumb.
     */
    private PreviewThumb thumb;
    private ScrollManager scroller;

    public StickyGridHeadersGridViewWithPreviewThumb(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridViewWithPreviewThumb(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridViewWithPreviewThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumb = new PreviewThumb();
        scroller = new ScrollManager();
    }

    /**
     * Binds the preview views and routes their touches to the scroller, then resets the fraction
     * and drag flag and unchecks the handle.
     */
    public void setScrollThumb(View view) {
        thumb.setLayoutView(view);
        scroller.initialize();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scroller != null) {
            scroller.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (scroller != null) {
            scroller.onScrollStateChanged(scrollState);
        }
    }

    /**
     * The callers below treat a null result as a position with no photo and step forward past it.
     */
    public MyPhoto getItem(int pos) {
        return (MyPhoto) mAdapter.getItem(pos);
    }

    /**
     * Scales the fraction over the last index and scans forward to the first non-null item; with
     * 101 items, 0.5 starts the scan at 50. After the loop i is one past the found item, hence i -
     * 1. If nothing is found, the preview stays unchanged.
     */
    private void updateThumb(double pos, int totalItemCount) {
        MyPhoto item = null;
        int i = (int) ((totalItemCount - 1) * pos);
        while (i < totalItemCount && item == null) {
            item = getItem(i);
            i++;
        }

        if (item != null) {
            thumb.updateThumb(i - 1, item.getDailyHeaderId());
        }
    }

    /**
     * Uses the same forward scan as updateThumb. A found item with a positive image id goes
     * through getFirstPositionByItemPosition. Otherwise the grid jumps to the first position of
     * the header owning the unscanned start index.
     */
    private void setSelection(double pos, int totalItemCount) {
        MyPhoto item = null;
        int i = (int) ((totalItemCount - 1) * pos);
        while (i < totalItemCount && item == null) {
            item = getItem(i);
            i++;
        }

        if (item != null && item.getImageId() > 0) {
            setSelection(mAdapter.getFirstPositionByItemPosition(i - 1));
        } else {
            final long headerId = mAdapter.getHeaderId((int) ((totalItemCount - 1) * pos));
            setSelection(mAdapter.getFirstPositionByHeaderId(headerId));
        }
    }

    /**
     * isVisible holds the intended state, so show and hide act only on a change. lastHeaderId
     * skips reloading the date and image while the drag stays in one header.
     */
    private class PreviewThumb {
        private View layout;
        private View previewLayout;
        private ImageView previewImage;
        private TextView textDate;
        private CheckBox thumbHandle;
        private boolean isVisible = false;
        private AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
        private AnimationSet fadeout;
        private long lastHeaderId = 0;

        /**
         * Pixels kept free at both the top and bottom of the track, set to twice 16dp; at density
         * 2.0 that is 32 * 2 = 64.
         */
        private int scrollMargin;

        public PreviewThumb() {
            fadein.setDuration(500);
            fadein.setRepeatCount(0);

            // The fade-out slides the thumb 50 px right while fading, and the set's 500 ms
            // duration is pushed to both children.
            TranslateAnimation move = new TranslateAnimation(0, 50, 0, 0);
            AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
            this.fadeout = new AnimationSet(true);
            this.fadeout.addAnimation(move);
            this.fadeout.addAnimation(fadeout);
            this.fadeout.setDuration(500);
            this.fadeout.setRepeatCount(0);

            this.lastHeaderId = 0;
        }

        public void setLayoutView(View view) {
            this.layout = view;
            // The bound layout must contain all four ids, since the listener setup below uses
            // three of them straight away.
            this.previewLayout = layout.findViewById(R.id.fast_scroll_preview_layout);
            this.previewImage = (ImageView) layout.findViewById(R.id.fast_scroll_preview_image);
            this.textDate = (TextView) layout.findViewById(R.id.fast_scroll_preview_date);
            this.thumbHandle = (CheckBox) layout.findViewById(R.id.fast_scroll_preview_handle);

            // Touches on any of these views drive dragging, and ScrollManager.onTouch consumes
            // them all.
            previewImage.setOnTouchListener(scroller);
            textDate.setOnTouchListener(scroller);
            thumbHandle.setOnTouchListener(scroller);

            final float scale = getResources().getDisplayMetrics().density;
            this.scrollMargin = ((int) (16 * scale + 0.5f)) * 2;
        }

        /**
         * hasDelay separates scroll-driven display (preview content hidden, whole layout fades in)
         * from a touch on the handle (preview shown at once, no fade). Preview visibility is
         * applied every call. Positioning happens only on the hidden-to-visible change, which the
         * return value reports.
         */
        public boolean show(boolean hasDelay, double pos) {
            if (hasDelay) {
                previewLayout.setVisibility(View.GONE);
            } else {
                previewLayout.setVisibility(View.VISIBLE);
            }

            boolean ret = false;
            if (!isVisible) {
                isVisible = true;
                fadeout.cancel();
                moveTo(pos);
                layout.setVisibility(View.VISIBLE);
                if (hasDelay) {
                    layout.startAnimation(fadein);
                }
                ret = true;
            }
            return ret;
        }

        /**
         * Does nothing while a drag is active, so a delayed hide posted at release cannot remove a
         * thumb that was grabbed again.
         */
        public boolean hide() {
            boolean ret = false;
            if (isVisible && !scroller.isDragging()) {
                isVisible = false;
                ret = true;
                layout.startAnimation(fadeout);
                // also hide the layout directly, not only through the fade-out animation
                if (!isVisible && !scroller.isDragging()) {
                    layout.setVisibility(View.GONE);
                }
            }
            return ret;
        }

        public void setThumbOn() {
            if (thumbHandle != null) {
                thumbHandle.setChecked(true);
            }
        }

        /**
         * Clearing lastHeaderId makes the next updateThumb refresh the date and image for any
         * nonzero header id.
         */
        public void setThumbOff() {
            if (thumbHandle != null) {
                thumbHandle.setChecked(false);
            }
            this.lastHeaderId = 0;
        }

        /**
         * dailyHeaderId is formatted as epoch milliseconds, and the item position goes to the
         * adapter as the thumbnail section.
         */
        public void updateThumb(int position, long dailyHeaderId) {
            if (lastHeaderId != dailyHeaderId) {
                lastHeaderId = dailyHeaderId;
                String format = getContext().getResources().getString(R.string.photo_device_date_format_daily);
                DateFormat formatter = new SimpleDateFormat(format);
                Date day = new Date(dailyHeaderId);
                textDate.setText(formatter.format(day));
                StickyGridHeadersGridViewWithPreviewThumb.this.mAdapter.loadHeaderThumbnail(position, previewImage);
            }
        }

        /**
         * dy is the finger's travel since ACTION_DOWN. It is added to the layout's on-screen top
         * plus half its height, giving the y for the thumb's centre, which is converted to a
         * fraction and applied.
         */
        public double offset(int dy) {
            int[] viewPosition = new int[2];
            layout.getLocationOnScreen(viewPosition);
            int screenPos = viewPosition[1] + dy + layout.getHeight() / 2;
            double dpos = screenToPosition(screenPos);
            return moveTo(dpos);
        }

        /**
         * Clamps to the scroller's limits and sets the top margin so the layout's centre sits at
         * the mapped y. The parent must give margin layout params. A zero height before layout
         * triggers an unconstrained measure, since spec 0 means UNSPECIFIED.
         */
        public double moveTo(double pos) {
            pos = Math.max(pos, scroller.SCROLL_MIN);
            pos = Math.min(pos, scroller.SCROLL_MAX);

            int height = layout.getHeight();
            if (height == 0) {
                layout.measure(0, 0);
                height = layout.getMeasuredHeight();
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.topMargin = positionToScreen(pos) - height / 2;
            layout.setLayoutParams(params);
            return pos;
        }

        /**
         * Example: height 1000 and margin 64 give a track of 872, so 0.5 maps to 436 + 64 = 500.
         */
        private int positionToScreen(double pos) {
            int scrollHeight = getHeight() - scrollMargin * 2;
            return (int) (scrollHeight * pos) + scrollMargin;
        }

        /**
         * Inverse of positionToScreen relative to the grid's on-screen top, and left unclamped for
         * moveTo. With top 200, height 1000, margin 64, y 764 gives 500 / 872 ≈ 0.573.
         */
        private double screenToPosition(int y) {
            int[] viewPos = new int[2];
            getLocationOnScreen(viewPos);
            int top = viewPos[1];
            int scrollHeight = getHeight() - scrollMargin * 2;
            return (double) (y - top - scrollMargin) / scrollHeight;
        }
    }

    /**
     * While dragging, grid scroll callbacks are ignored, so the thumb follows the finger rather
     * than the list.
     */
    private class ScrollManager implements View.OnTouchListener {
        final double SCROLL_MIN = 0.0; // (0.0~1.0)
        final double SCROLL_MAX = 1.0; // (0.0~1.0)

        private double scrollPos = 0.0;
        private boolean isDragging;
        private Point dragStartPos;

        public ScrollManager() {
            this.isDragging = false;
            this.dragStartPos = new Point(0, 0);
        }

        public boolean isDragging() {
            return isDragging;
        }

        public void initialize() {
            this.scrollPos = 0.0;
            this.isDragging = false;
            thumb.setThumbOff();
        }

        public void setScrollPos(double pos) {
            scrollPos = Math.min(pos, SCROLL_MAX);
            scrollPos = Math.max(scrollPos, SCROLL_MIN);
        }

        public void showThumb(boolean hasDelay) {
            // An empty adapter gets no thumb.
            int count = mAdapter.getCount();
            if (count == 0)
                return;
            thumb.show(hasDelay, scrollPos);
        }

        /**
         * The handle unchecks at once, but hiding waits for the pressed-state duration and is
         * skipped if a new drag began meanwhile.
         */
        public void hideThumb() {
            thumb.setThumbOff();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumb.hide();
                }
            }, ViewConfiguration.getPressedStateDuration());
        }

        /**
         * The fraction is the first visible item over the total, so 30 of 120 gives 0.25. Nothing
         * moves while dragging or when all items fit on screen.
         */
        public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (thumb == null)
                return;

            if (isDragging)
                return;

            if (visibleItemCount >= totalItemCount)
                return;

            double pos = 0.0;
            if (totalItemCount > 0) {
                pos = (double) firstVisibleItem / totalItemCount;
            }

            setScrollPos(pos);
            thumb.moveTo(scrollPos);
        }

        /**
         * Any non-idle state (touch scroll or fling) fades the thumb in, and returning to idle
         * schedules its hide.
         */
        public void onScrollStateChanged(int state) {
            if (state != SCROLL_STATE_IDLE) {
                showThumb(true);
            } else {
                hideThumb();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the handle CheckBox never toggles through
            // its own touch handling.
            final int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Setting the flag first stops grid onScroll from moving the thumb, and the
                // preview shows without a fade.
                isDragging = true;
                thumb.setThumbOn();
                dragStartPos.set((int) event.getX(), (int) event.getY());
                showThumb(false);
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Dragging updates the fraction, date, image and thumb position, but the list
                // itself only moves on release.
                double endPos = thumb.offset((int) event.getY() - dragStartPos.y);
                setScrollPos(endPos);
                updateThumb(scrollPos, mAdapter.getCount());
                thumb.setThumbOn();
                thumb.moveTo(scrollPos);
            }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Cancel is treated like release: the list jumps to the final fraction before the
                // drag flag clears and the hide is scheduled.
                double endPos = thumb.offset((int) event.getY() - dragStartPos.y);
                setSelection(endPos, mAdapter.getCount());
                isDragging = false;
                hideThumb();
            }
                break;
            default:
                break;
            }
            return true;
        }
    }

}
