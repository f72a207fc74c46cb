/*
 * A fast-scroll handle (the bubble image) beside a RecyclerView. Dragging the bubble scrolls the
 * list to the matching share of its items, and list scrolling moves the bubble to match. The host
 * calls setRecyclerView and registers getOnScrollListener() on that RecyclerView; setActionbar is
 * optional. Touch handling and ScrollListener share the bubble's visibility, currentAnimator and
 * the HandleHider runnable. Dragging or scrolling cancels a running fade-out and shows the bubble.
 * Finger-up or an idle list posts HandleHider to fade it out after HANDLE_HIDE_DELAY ms, unless
 * handleHideCancle is set while the list still moves.
 */
package com.naver.android.ndrive.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.works.drive.R;

public class FastScrollerForRecyclerView extends LinearLayout {

    private static final String TAG = FastScrollerForRecyclerView.class.getSimpleName();
    /**
     * RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * Reused buffer for the bubble's window coordinates in isBubbleCaught.
     */
    private int[] bubblePosition = new int[2];

    private ImageView bubble;
    private static final String ALPHA = "alpha";
    private static final int HANDLE_ANIMATION_DURATION = 300;
    private static final int HANDLE_HIDE_DELAY = 600;
    /**
     * Pixels from the bottom of the track within which a drag snaps to the last item.
     */
    private static final int TRACK_SNAP_RANGE = 5;


    /**
     * View height from onSizeChanged; every track position and proportion below is computed
     * against it.
     */
    private int height;

    private final HandleHider handleHider = new HandleHider();
    private final ScrollListener scrollListener = new ScrollListener();
    private ActionBar actionbar;
    private int scrollTop = -1;
    /**
     * True while the current gesture began on the bubble; only then do down and move events drag
     * it.
     */
    private boolean isCatchBubble=false;
    /**
     * Set while the list is not idle, so a posted HandleHider does nothing then.
     */
    private boolean handleHideCancle = false;

    /**
     * The running hide animation, or null; its end and cancel callbacks reset it to null.
     */
    private AnimatorSet currentAnimator = null;

    /**
     * Item the bubble was last placed for; bubbleDY counts scroll pixels since that item changed,
     * and is used to nudge the bubble within one item's section.
     */
    private int bubbleYPositionIndex=0;
    private int bubbleDY=0;

    public FastScrollerForRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public FastScrollerForRecyclerView(final Context context, final AttributeSet attrs,
                                       final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(context);
    }

    /**
     * Inflates the bubble layout into this view; the bubble stays invisible until a scroll or drag
     * shows it.
     */
    private void initialise(final Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fastscroller_for_recyclerview, this);

        bubble = (ImageView) findViewById(R.id.fastscroller_bubble);
        bubble.setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Touches are handled here only while the bubble is shown; otherwise they go straight to
        // super.
        if (bubble.isShown() ) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // The hit test runs once per gesture on ACTION_DOWN, and later moves reuse its
                // result.
                isCatchBubble = isBubbleCaught (event);
                bubble.setPressed(true);

            }

            if(isCatchBubble && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)){

                setPosition(event.getY());

                if(currentAnimator != null) {
                    // Cancelling a fade-out runs its cancel callback, which makes the bubble
                    // INVISIBLE, so the check below then shows it again at full alpha.
                    currentAnimator.cancel();
                }

                getHandler().removeCallbacks(handleHider);
                if(bubble.getVisibility() == INVISIBLE) {
                    showBubble();
                }

                setRecyclerViewPosition(event.getY());
                // A drag on the bubble is consumed and never reaches super.
                return true;
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                // Finger-up schedules the fade-out after 600 ms.
                getHandler().postDelayed(handleHider, HANDLE_HIDE_DELAY);

                isCatchBubble=false;
                bubble.setPressed(false);
                return true;
            }else{
                // Other actions, such as a cancel, clear the drag state and fall through to super.
                isCatchBubble=false;
                bubble.setPressed(false);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only vertical distance counts: the bubble's centre in window coordinates is compared with
     * the touch's raw Y. For example, a bubble top of 400 and height 60 give a centre of 430; a
     * touch at 440 is 10 px away and is caught only if the slop is above 10.
     */
    private boolean isBubbleCaught(MotionEvent event){
        bubble.getLocationInWindow(bubblePosition);
        final int bubbleY = bubblePosition[1] + bubble.getHeight() /2;
        final int yDiff = (int) Math.abs(bubbleY - event.getRawY());
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return yDiff < touchSlop;
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setActionbar(final ActionBar actionbar) {
        this.actionbar = actionbar;
    }

    public ScrollListener getOnScrollListener() {
        return scrollListener;
    }


    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {

            final int itemCount = recyclerView.getAdapter().getItemCount();

            float proportion;

            // Bubble at the very top maps to 0, and bubble bottom within TRACK_SNAP_RANGE of the
            // view bottom maps to 1, so both ends are reachable; otherwise the touch Y is divided
            // by the height.
            if(bubble.getY() == 0)
                proportion = 0f;
            else if (bubble.getY() + bubble.getHeight() >= height - TRACK_SNAP_RANGE)
                proportion = 1f;
            else
                proportion = y / (float) height;

            // For example, with 200 items and proportion 0.25 the target is 50; proportion 1 gives
            // 200, which is clamped to 199.
            final int targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * (float) itemCount));
            // Jumping to the first item also shows a hidden action bar.
            if (targetPos == 0 && actionbar != null && !actionbar.isShowing() == true) {
                actionbar.show();
            }
            recyclerView.scrollToPosition(targetPos);

        }
    }

    /**
     * Clamps value to [min, max]; if max < min the result is max.
     */
    private int getValueInRange(final int min, final int max, final int value) {
        final int minimum = Math.max(min, value);
        return Math.min(minimum, max);
    }

    private void setPosition(float y) {
        final float position = y / (float) height;
        final int bubbleHeight = bubble.getHeight();
        // Maps the touch Y onto the bubble track [0, height - bubbleHeight]. For example, with
        // height 1000, a bubble of 100 and y = 500, the position is 0.5 and the bubble sits at
        // 450.
        bubble.setY(getValueInRange(0, height - bubbleHeight, (int) ((float) (height - bubbleHeight) * position)));
    }

    /**
     * Slides the bubble's x from 50 to 0 while fading alpha to 0.9. This set is not kept in
     * currentAnimator, so nothing cancels it.
     */
    public void showBubble() {
        AnimatorSet animatorSet = new AnimatorSet();

        bubble.setVisibility(View.VISIBLE);
        Animator waveAnimatorX = ObjectAnimator.ofFloat(bubble, "x", 50f, 0f).setDuration(HANDLE_ANIMATION_DURATION);
        Animator waveAnimatorA = ObjectAnimator.ofFloat(bubble, ALPHA, 0f, 0.9f).setDuration(HANDLE_ANIMATION_DURATION);

        animatorSet.playTogether(waveAnimatorX, waveAnimatorA);
        animatorSet.start();
    }


    /**
     * The reverse of showBubble. Ending or cancelling both make the bubble INVISIBLE and clear
     * currentAnimator.
     */
    public void hideBubble() {
        currentAnimator = new AnimatorSet();
        Animator waveAnimatorX = ObjectAnimator.ofFloat(bubble, "x", 0f, 50f).setDuration(HANDLE_ANIMATION_DURATION);
        Animator waveAnimatorA = ObjectAnimator.ofFloat(bubble, ALPHA, 0.9f, 0.0f).setDuration(HANDLE_ANIMATION_DURATION);

        currentAnimator.playTogether(waveAnimatorX, waveAnimatorA);
        currentAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubble.setVisibility(INVISIBLE);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bubble.setVisibility(INVISIBLE);
                currentAnimator = null;
            }
        });
        currentAnimator.start();
    }

    private class HandleHider implements Runnable {

        @Override
        public void run() {
            // Skipped while the list is still scrolling; a later idle state posts it again.
            if(!handleHideCancle) {
                hideBubble();
            }
        }
    }

    /**
     * Only created inside this class; onScrolled reads the outer recyclerView field, not its rv
     * argument, so setRecyclerView must come before the listener receives events.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        private ScrollListener() {
        }

        @Override
        public void onScrolled(final RecyclerView rv, int dx, int dy) {

            final View firstVisibleView = recyclerView.getChildAt(0);
            final int firstVisiblePosition = recyclerView.getChildPosition(firstVisibleView);
            final int itemCount = recyclerView.getAdapter().getItemCount();
            int focusedPosition = firstVisiblePosition;
            // The focused item is the first visible one, or the next one once the first's bottom
            // has risen above half this view's height.
            if (firstVisibleView != null && firstVisibleView.getBottom() < height / 2) {
                focusedPosition++;
            }
            // For example, focused item 50 of 101 items gives 50/100 = 0.5 of the track.
            final float proportion = (float) focusedPosition / (float) (itemCount - 1);


            // On a change of focused item, bubbleDY restarts at 0 when moving down the list, or at
            // one section length when moving up, so the accumulated dy then walks the bubble
            // across that section.
            if (bubbleYPositionIndex != focusedPosition) {
                if (bubbleYPositionIndex < focusedPosition) {
                    bubbleDY = 0;
                } else {
                    int sectionLength = (height - bubble.getHeight()) / Math.max(1, recyclerView.getAdapter().getItemCount() - 1);
                    bubbleDY = sectionLength;
                }
                bubbleYPositionIndex = focusedPosition;
            }

            bubbleDY = bubbleDY + dy;

            setPositionForScrollEvent((height - bubble.getHeight()) * proportion);
        }

        private void setPositionForScrollEvent(float y) {
            final int bubbleHeight = bubble.getHeight();
            int sectionLength = 0;
            if (recyclerView.getAdapter().getItemCount() > 1) {
                sectionLength = (height - bubbleHeight) / (recyclerView.getAdapter().getItemCount() - 1);
            } else {
                sectionLength = height - bubbleHeight;
            }
            // Converts the accumulated scroll into a fraction of a section. For example, with
            // height 1000, a bubble of 100 and 10 items, a section is 900/9 = 100 px, and bubbleDY
            // 200 adds 100 * 0.2 = 20 px.
            float extraMove = sectionLength * ((float) bubbleDY / height);

            bubble.setY(getValueInRange(0, height - bubbleHeight, (int) (y + extraMove)));
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle again: allow hiding and schedule the fade-out if the bubble is visible.
                handleHideCancle = false;

                if (bubble.isShown()) {
                    getHandler().postDelayed(handleHider, HANDLE_HIDE_DELAY);
                }
            } else {
                // Dragging or flinging blocks hiding, stops any fade-out, and shows the bubble if
                // it is not visible.
                handleHideCancle = true;
                if (currentAnimator != null) {
                    currentAnimator.cancel();

                }
                if (!bubble.isShown()) {
                    getHandler().removeCallbacks(handleHider);
                    showBubble();
                }
            }

        }
    }


}
