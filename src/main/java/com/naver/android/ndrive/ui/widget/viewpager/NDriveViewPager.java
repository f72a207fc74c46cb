/*
 * Swiping pager that lets a finite set of pages wrap around: its adapter reports many times the
 * real page count, and raw adapter positions are mapped back to page indexes. setAdapter picks a
 * middle starting position and installs its own page-change listener. That listener keeps
 * pagePosition in step, refreshes the page indicator views and forwards events to the listener
 * given to setOnPageChangeListener. Indicator views come from setLocationViews. Their container is
 * shown on drag or button press, and a delayed handler message hides it again two seconds after
 * scrolling stops, which also slides the optional swipe buttons out of view.
 */
package com.naver.android.ndrive.ui.widget.viewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.ui.photo.moment.flashback.FlashbackPagerAdapter;

import java.util.ArrayList;

public class NDriveViewPager extends SwipeableViewPager {

    /**
     * Milliseconds between the scroll going idle (or a swipe button tap) and the indicator
     * container being hidden.
     */
    private static final int HIDE_LOCATION_LAYOUT_DELAY = 2000;

    public static final String TAG = "NDriveViewPager";

    /**
     * Set only when the adapter is an NDriveViewPagerAdapter and null for every other adapter;
     * getCurrentItem and updateLocationLayout use this to tell the cases apart.
     */
    private NDriveViewPagerAdapter rotationAdapter;
    /**
     * Caller's listener, reached through the listener set on the base pager in setAdapter, so it
     * receives logical page indexes rather than raw positions.
     */
    private ViewPager.OnPageChangeListener listener;
    private ArrayList<Checkable> locationImageList;
    private View locationLayout;
    private View.OnClickListener locationClickListener;
    private boolean autoHideLocationLayout = true;
    private View leftSwipeButton;
    private View rightSwipeButton;

    /**
     * Raw adapter position, which for repeating adapters runs far past the page count;
     * getCurrentItem reduces it modulo the page count.
     */
    private int pagePosition;

    private HideLocationLayoutHandler hideLocationHandler = new HideLocationLayoutHandler();

    /**
     * On the delayed message, hides the indicator container and slides each swipe button 200 px
     * outward over 300 ms, setting it to GONE only when its animation ends.
     */
    private class HideLocationLayoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            locationLayout.setVisibility(View.GONE);
            if (leftSwipeButton != null) {
                leftSwipeButton.animate()
                               .translationX(-200)
                               .setDuration(300)
                               .setListener(new AnimatorListenerAdapter() {
                                   @Override
                                   public void onAnimationEnd(Animator animation) {
                                       leftSwipeButton.setVisibility(View.GONE);
                                   }
                               });
            }
            if (rightSwipeButton != null) {
                rightSwipeButton.animate()
                                .translationX(200)
                                .setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        rightSwipeButton.setVisibility(View.GONE);
                                    }
                                });
            }
        }
    }

    public NDriveViewPager(Context context) {
        super(context);
    }

    public NDriveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof NDriveViewPagerAdapter) {
            rotationAdapter = (NDriveViewPagerAdapter) adapter;

            // Start mid-range, rounded down to a multiple of the page count so the logical index
            // is 0: 3 pages give a count of 300, 300/2/3*3 = 150, and 150 % 3 = 0. Only
            // pagePosition changes here; the pager moves there on the next setCurrentItem(Intent,
            // boolean) or setCurrentRollingItem call, which add their gap to this value.
            pagePosition = rotationAdapter.getCount() / 2 / rotationAdapter.getPageCount() * rotationAdapter.getPageCount();
        } else if (adapter instanceof FlashbackPagerAdapter) {
            rotationAdapter = null;

            int pageRepeat = adapter.getCount() / 2 / ((FlashbackPagerAdapter) adapter).getPageCount();
            pagePosition = pageRepeat * ((FlashbackPagerAdapter) adapter).getPageCount();

        } else {
            rotationAdapter = null;
            pagePosition = 0;
        }

        super.setAdapter(adapter);
        // Registered on the base class directly, because this class's setOnPageChangeListener only
        // stores the caller's listener; forwarding therefore starts only once an adapter has been
        // set.
        super.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                updateLocationLayout();

                if (listener != null) {
                    listener.onPageSelected(getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Idle schedules the hide two seconds later; dragging only makes the
                        // container visible and leaves any pending hide message in place.
                        hideLocationLayout();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (locationLayout != null) {
                            locationLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCurrentItem() {
        // Logical page index, for example 152 % 3 = 2; for an adapter of neither repeating type
        // the raw position is returned unchanged.
        return (rotationAdapter != null) ? pagePosition % rotationAdapter.getPageCount() : (getAdapter() instanceof FlashbackPagerAdapter) ? pagePosition % ((FlashbackPagerAdapter) getAdapter()).getPageCount() : pagePosition;
    }

    public void setCurrentItem(Intent intent, boolean smoothScroll) {
        // When the "page_position" extra is absent (-1), the last child id stored in preferences
        // is the target instead.
        int wantPosition = intent.getIntExtra("page_position", -1);
        if (wantPosition == -1) {
            wantPosition = AppPreferences.getInstance(getContext().getApplicationContext()).getLastChildId();
        }

        // Moving by the difference in logical index keeps the pager in its current cycle of
        // repeats: with 3 pages at raw 150 (page 0) and a target of 2, the gap is 2 and the pager
        // goes to 152.
        int gap = wantPosition - getCurrentItem();
        pagePosition += gap;
        super.setCurrentItem(pagePosition, smoothScroll);
    }

    public void setCurrentRollingItem(int wantPosition, boolean smoothScroll) {
        int gap = wantPosition - getCurrentItem();
        pagePosition += gap;
        super.setCurrentItem(pagePosition, smoothScroll);
    }

    public void setSwipeButtons(View leftSwipeButton, View rightSwipeButton) {
        this.leftSwipeButton = leftSwipeButton;
        if (this.leftSwipeButton != null) {
            this.leftSwipeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-arms the two-second hide, then shows the container and steps one raw
                    // position back through the base setCurrentItem; onPageSelected then updates
                    // pagePosition.
                    hideLocationLayout();
                    if (locationLayout != null) {
                        locationLayout.setVisibility(View.VISIBLE);
                    }
                    setCurrentItem(pagePosition - 1, true);
                }
            });
        }

        this.rightSwipeButton = rightSwipeButton;
        if (this.rightSwipeButton != null) {
            this.rightSwipeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLocationLayout();
                    if (locationLayout != null) {
                        locationLayout.setVisibility(View.VISIBLE);
                    }
                    setCurrentItem(pagePosition + 1, true);
                }
            });
        }
    }

    /**
     * Each id must name a Checkable view inside locationLayout, or the cast throws. This overload
     * always turns auto-hide back on and sets no click listeners on the indicators.
     */
    public void setLocationViews(View locationLayout, int... ids) {
        if (locationImageList != null) {
            locationImageList.clear();
        } else {
            locationImageList = new ArrayList<Checkable>();
        }

        this.locationLayout = locationLayout;
        for (int id : ids) {
            View view = this.locationLayout.findViewById(id);
            locationImageList.add((Checkable) view);
        }

        autoHideLocationLayout = true;
        locationClickListener = null;

        updateLocationLayout();
    }

    public void setLocationViews(boolean autoHideLocationLayout, View.OnClickListener clickListener,
                                 View locationLayout, int... ids) {
        if (locationImageList != null) {
            locationImageList.clear();
        } else {
            locationImageList = new ArrayList<Checkable>();
        }

        this.locationLayout = locationLayout;
        for (int id : ids) {
            View view = this.locationLayout.findViewById(id);
            locationImageList.add((Checkable) view);

            // A null listener leaves any listeners already on the indicator views untouched.
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
        }

        this.autoHideLocationLayout = autoHideLocationLayout;

        updateLocationLayout();
    }

    /**
     * Shows the container and marks the current page's indicator. Example with 5 indicators, 3
     * pages and current page 1: indicators 0 and 2 are visible and unchecked, 1 is checked, and 3
     * and 4 are GONE. With one page or fewer, or an adapter of neither repeating type (count stays
     * 0), every indicator is hidden.
     */
    public void updateLocationLayout() {
        showLocationLayout();

        if (locationImageList != null) {
            int page = getCurrentItem();
            int count = 0;

            if (rotationAdapter != null) {
                count = rotationAdapter.getPageCount();
            } else if (getAdapter() instanceof FlashbackPagerAdapter) {
                count = ((FlashbackPagerAdapter) getAdapter()).getPageCount();
            }

            for (int i = 0; i < locationImageList.size(); i++) {
                if (count > 1) {
                    if (i == page) {
                        View view = (View) locationImageList.get(i);
                        view.setVisibility(View.VISIBLE);
                        locationImageList.get(i).setChecked(true);
                    } else {
                        if (locationImageList.get(i) instanceof View) {
                            View view = (View) locationImageList.get(i);

                            if (view != null) {
                                if (i >= count) {
                                    view.setVisibility(View.GONE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        locationImageList.get(i).setChecked(false);
                    }
                } else {
                    if (locationImageList.get(i) instanceof View) {
                        View view = (View) locationImageList.get(i);
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showLocationLayout() {
        if (locationLayout != null) {
            locationLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLocationLayout() {
        // Any pending hide message is dropped and a new one posted, so the container disappears
        // two seconds after the last call; with auto-hide off it stays visible.
        if (autoHideLocationLayout && locationLayout != null) {
            if (hideLocationHandler.hasMessages(0)) {
                hideLocationHandler.removeMessages(0);
            }
            hideLocationHandler.sendEmptyMessageDelayed(0, HIDE_LOCATION_LAYOUT_DELAY);
        }
    }

}
