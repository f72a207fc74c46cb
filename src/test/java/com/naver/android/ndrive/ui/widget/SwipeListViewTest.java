/*
 * Exercises SwipeListView with one header and two adapter rows, each a FrameLayout holding a back
 * view under a front view with id R.id.front. The back view's click listener and the swipe
 * listener's open and front-click callbacks all append to one list, so the final string checks
 * both which callbacks fired and their order. The test opens and closes a row in code, clicks list
 * positions, then sends a raw down and up touch to a closed row.
 */
package com.naver.android.ndrive.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.android.ndrive.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.naver.android.ndrive.ui.widget.swipelistview.SwipeListView;
import com.nhn.android.works.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListViewTest {

    @Test
    public void rowsOpenAndCloseAndClicksSkipTheHeader() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        // A null attribute set, so the list runs with the defaults its constructor picks.
        SwipeListView listView = new SwipeListView(activity, null);
        // The header takes list position 0, so the adapter rows start at list position 1.
        listView.addHeaderView(new TextView(activity));
        listView.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a", "b"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = new FrameLayout(activity);
                // Added first, so it lies beneath the front in drawing order; both views are 200
                // by 40 at the same origin, so the front covers it completely.
                View back = new View(activity); // a menu button under the front, shown once the row is open
                back.setOnClickListener(v -> events.add("back"));
                row.addView(back, new FrameLayout.LayoutParams(200, 40));
                TextView front = new TextView(activity);
                front.setId(R.id.front);
                front.setText(getItem(position));
                row.addView(front, new FrameLayout.LayoutParams(200, 40));
                return row;
            }
        });
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                events.add("open " + position);
            }

            @Override
            public void onClickFrontView(int position) {
                events.add("click " + position);
            }
        });
        activity.setContentView(listView);
        shadowOf(getMainLooper()).idle();

        // Nothing is open yet, so closing reports false; after openAnimate(1) it reports true
        // once, then false again because the row is already closed.
        assertFalse(listView.closeOpenedItems());
        // Opening fires onStartOpen, logged as "open 1".
        listView.openAnimate(1);
        assertTrue(listView.closeOpenedItems());
        assertFalse(listView.closeOpenedItems());

        // List position 1 is the first adapter row and reports onClickFrontView(0); position 0 is
        // the header and reports nothing, which is why only one click is logged.
        listView.performItemClick(null, 1, 0);
        listView.performItemClick(null, 0, 0);
        assertEquals("[open 1, click 0]", events.toString());

        // a finger on a closed row touches its front, over the menu button
        View row = listView.getChildAt(1);
        float y = row.getTop() + 20;
        // Down at time 0 and up at 50 with no movement in between make a tap, which must reach the
        // front ("click 0") and not the back view beneath it.
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
        // Idling lets any click posted to the main looper run before the check.
        shadowOf(getMainLooper()).idle();
        assertEquals("[open 1, click 0, click 0]", events.toString());
    }
}
