/*
 * Drives LoadMoreListView through layout passes to check when it calls its load-more listener:
 * never while the footer is hidden, once per shown footer until loadCompleted() lets it ask again,
 * and not after the footer is hidden. The count of calls lives in the field loadMoreCalls, and
 * relayout() forces a layout pass and runs the main looper between steps.
 */
package com.naver.android.ndrive.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.widget.ArrayAdapter;

import com.nhn.android.works.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewTest {

    /**
     * Incremented by the listener; JUnit makes a new instance for each test method, so it starts
     * at 0.
     */
    private int loadMoreCalls;

    @Test
    public void asksForTheNextPageOnceAtTheEndWhileTheFooterIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreListView listView = new LoadMoreListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        listView.setLoadMoreLayout(activity, R.layout.list_footer);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
        // The three short rows fit in the window, so the end of the list is already visible
        // without scrolling.
        activity.setContentView(listView);
        relayout(listView);
        // no next page: the end of the list asks for nothing
        assertEquals(0, loadMoreCalls);

        listView.showLoadMoreLayout();
        relayout(listView);
        // A second pass before loadCompleted() must not ask again, so the count stays at 1.
        relayout(listView);
        // one request until the page has come
        assertEquals(1, loadMoreCalls);

        // After loadCompleted(), the next pass asks again while the footer is still shown, taking
        // the count to 2.
        listView.loadCompleted();
        relayout(listView);
        assertEquals(2, loadMoreCalls);

        listView.loadCompleted();
        // With the footer hidden, the pass after loadCompleted() asks for nothing, so the count
        // stays at 2.
        listView.hideLoadMoreLayout();
        relayout(listView);
        assertEquals(2, loadMoreCalls);
    }

    /**
     * Requests a layout, then idles the main looper so the queued traversal runs before the next
     * assertion.
     */
    private static void relayout(LoadMoreListView listView) {
        listView.requestLayout();
        shadowOf(getMainLooper()).idle();
    }
}
