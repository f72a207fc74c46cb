/*
 * One value, percentOpen, drives the view: setPercentOpen shifts the content by behindWidth times
 * it, shows the menu, redraws its fade and transformer, and passes it to the host activity's
 * status bar color when that is an NDriveSlideMenuActivity. Animations and drags change the view
 * only through it. menuShowing is the state being moved to and flips as soon as showMenu or
 * showContent is called, while percentOpen follows over the animation. onInterceptTouchEvent
 * decides when a touch is taken from the children; onTouchEvent follows the drag and snaps open or
 * shut on release.
 */
package com.naver.android.ndrive.core.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.naver.android.ndrive.core.NDriveSlideMenuActivity;

/**
 * The slide-out menu of the main screens: the menu (behind) lies on the left under the content
 * (above), and opening slides the content to the right by the behind width. A tap on the shown
 * content closes the menu; a drag from the left edge (above offset) opens it while sliding is
 * enabled.
 */
public class SlidingMenu extends FrameLayout {
    private static final int ANIMATION_DURATION = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * Draws on the menu's canvas as the menu opens (percentOpen 0 to 1).
     */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final BehindLayout behind;
    private final FrameLayout above;

    private int behindWidth;
    private int aboveOffset;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float percentOpen;

    private OnOpenListener onOpenListener;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;
    private CanvasTransformer behindCanvasTransformer;

    private ValueAnimator animator;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        // behind is added first so that FrameLayout draws it under above; it stays invisible until
        // percentOpen goes above 0.
        behind = new BehindLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * With the menu shown, the content is moved again at once so it sits at the new width.
     */
    public void setBehindWidth(int width) {
        behindWidth = width;
        ViewGroup.LayoutParams params = behind.getLayoutParams();
        params.width = width;
        behind.setLayoutParams(params);
        if (menuShowing) {
            setPercentOpen(1f);
        }
    }

    /**
     * Closed, a drag opens the menu only if its down came at an x no greater than this offset.
     */
    public void setAboveOffset(int offset) {
        aboveOffset = offset;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /**
     * The menu is dimmed by fadeDegree × 255 alpha when closed, falling to none when fully open:
     * 0.4 gives alpha 102 at 0 and 51 at half open.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindCanvasTransformer = transformer;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * menuShowing is set before the animation so a repeated call does nothing; onOpen fires now
     * and onOpened only when the animation ends. Closing has no start callback.
     */
    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
        animateTo(1f);
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        animateTo(0f);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current percentOpen, so it carries on from a drag or from
        // an animation cut off halfway, always taking 250 ms.
        animator = ValueAnimator.ofFloat(percentOpen, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpen((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // A canceled animator still gets onAnimationEnd, so this flag keeps a superseded
            // animation from snapping to its own target and firing callbacks.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                setPercentOpen(target);
                if (target > 0f && onOpenedListener != null) {
                    onOpenedListener.onOpened();
                } else if (target == 0f && onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
        animator.start();
    }

    private void setPercentOpen(float percent) {
        percentOpen = percent;
        // With behindWidth 600, percent 0.25 moves the content 150 px to the right.
        above.setTranslationX(behindWidth * percent);
        behind.setVisibility(percent > 0f ? View.VISIBLE : View.INVISIBLE);
        behind.invalidate();
        if (getContext() instanceof NDriveSlideMenuActivity) {
            ((NDriveSlideMenuActivity) getContext()).setSlideMenuStatusBarColor(percent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A move is taken from the children once canStartDrag sees it cross the touch slop; the
        // rest of the gesture then comes to onTouchEvent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // A touch on the shown content closes the menu, and the content gets no touch.
                return menuShowing && downX >= behindWidth;
            case MotionEvent.ACTION_MOVE:
                if (canStartDrag(event.getX())) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(event.getX())) {
                    dragging = true;
                }
                // A zero width would divide by zero, so nothing moves until setBehindWidth is
                // called.
                if (dragging && behindWidth > 0) {
                    float start = menuShowing ? behindWidth : 0;
                    // Closed, behindWidth 600, down at 20 and now at 320: (0 + 300) / 600 = 0.5.
                    // Open, dragged 150 px left: (600 - 150) / 600 = 0.75. The result is clamped
                    // to 0–1.
                    float percent = (start + event.getX() - downX) / behindWidth;
                    setPercentOpen(Math.max(0f, Math.min(1f, percent)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Released at half open or more the menu opens, below that it closes. showMenu
                    // or showContent is used only when that changes menuShowing; otherwise the
                    // animation just returns to the current state, firing onOpened or onClosed
                    // again at its end.
                    boolean open = percentOpen >= 0.5f;
                    if (open && !menuShowing) {
                        showMenu();
                    } else if (!open && menuShowing) {
                        showContent();
                    } else {
                        animateTo(open ? 1f : 0f);
                    }
                } else if (menuShowing) {
                    showContent();
                }
                return true;
        }
        return false;
    }

    /**
     * Open, a leftward move past the slop starts a drag wherever the down was; closed, the down
     * must lie within aboveOffset of the left edge and the move go rightward past the slop. With
     * slop 16, dx -20 starts closing.
     */
    private boolean canStartDrag(float x) {
        if (!slidingEnabled) {
            return false;
        }
        float dx = x - downX;
        if (menuShowing) {
            return dx < -touchSlop;
        }
        return downX <= aboveOffset && dx > touchSlop;
    }

    /**
     * Holds the menu; dims it while it opens (fade) and lets the transformer draw on it.
     */
    private class BehindLayout extends FrameLayout {
        BehindLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // restore undoes the transformer's changes, so they touch only the menu's children;
            // the fade is drawn afterwards, untransformed, over the whole menu.
            if (behindCanvasTransformer != null) {
                canvas.save();
                behindCanvasTransformer.transformCanvas(canvas, percentOpen);
                super.dispatchDraw(canvas);
                canvas.restore();
            } else {
                super.dispatchDraw(canvas);
            }
            if (fadeEnabled) {
                int alpha = (int) (fadeDegree * 255 * (1f - percentOpen));
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            }
        }
    }
}
