package com.naver.android.ndrive.ui.together;

import android.app.Application;
import com.naver.android.ndrive.StandInApp;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.data.model.together.CreateGroupResponse;
import com.naver.android.ndrive.data.model.together.WriteCommentResponse;
import com.naver.android.ndrive.data.model.together.WriteContentResponse;
import com.naver.android.ndrive.data.together.TogetherStandIn;
import com.naver.android.ndrive.prefs.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * JUnit builds a new instance for each test, so the Screen's counters and error list start empty
 * every time.
 */
@RunWith(RobolectricTestRunner.class)
public class TogetherCommentPresenterTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;
    private TogetherNphotoApiClient client;
    private final Screen screen = new Screen();

    @Before
    public void setUp() throws Exception {
        TogetherStandIn.pointPhotoDomain(server);
        app = RuntimeEnvironment.getApplication();
        // what sign-in stores for the account
        UserPreferences.getInstance(app).setUserIdx(server.account().userIdNo);
        client = new TogetherNphotoApiClient(app, TogetherNphotoApis.class);
    }

    @After
    public void tearDown() throws Exception {
        TogetherStandIn.restorePhotoDomain();
    }

    @Test
    public void showsTheNewestPageOldestFirstThenTheOlderOnesAbove() throws Exception {
        int groupId = this.<CreateGroupResponse>call(cb -> client.requestCreateGroupDefault("Family", 1, cb)).getResultValue().getGroupId();
        // The post's result value is its content id as text, parsed into a long.
        long contentId = Long.parseLong(this.<WriteContentResponse>call(cb -> client.requestWritePost(groupId, "Hi", cb)).getResultValue().toString());
        for (int i = 1; i <= 25; i++) {
            // text is a new local on each pass so the lambda can capture it; comments c1 to c25
            // are written in this order.
            String text = "c" + i;
            this.<WriteCommentResponse>call(cb -> client.requestWritecomment(groupId, contentId, text, "", cb));
        }
        TogetherCommentPresenter presenter = new TogetherCommentPresenter(screen, app, groupId, contentId);

        presenter.requestCommentList();
        // Each load ends with notifyListView, so a count of 1 means the first page has arrived.
        StandInApp.waitFor(() -> screen.notified == 1);
        // 20 of the 25 comments are on the first page: c6 to c25, with index 0 holding the oldest
        // of them, c6.
        assertEquals(20, presenter.getCount());
        assertEquals("c6", presenter.getItem(0).getComment());
        assertEquals("c25", presenter.getItem(19).getComment());
        // The total reports all 25 comments even though only 20 are loaded.
        assertEquals(25, presenter.getTotalCommentCount());
        assertTrue(presenter.isMyItem(0));

        presenter.requestLoadMore();
        // The second notification marks the end of load more.
        StandInApp.waitFor(() -> screen.notified == 2);
        // 20 + 5 = 25: the remaining c1 to c5 go before c6, so index 0 becomes c1 while c25 stays
        // last.
        assertEquals(25, presenter.getCount());
        assertEquals("c1", presenter.getItem(0).getComment());
        assertEquals("c25", presenter.getItem(24).getComment());
    }

    @Test
    public void showsTheServersErrorForAGroupTheAccountIsNotIn() throws Exception {
        // Group -99 is not one of the account's groups, so the server must refuse the listing.
        TogetherCommentPresenter presenter = new TogetherCommentPresenter(screen, app, -99, 1L);

        presenter.requestCommentList();
        StandInApp.waitFor(() -> !screen.errors.isEmpty());
        assertEquals(Integer.valueOf(315), screen.errors.get(0));
        assertEquals(0, presenter.getCount());
        // The failed load leaves the list unmodified and turns the progress view off.
        assertFalse(presenter.isModifyCommentList());
        assertFalse(screen.progress);
    }

    private <T> T call(Consumer<Callback<T>> request) throws Exception {
        // The list receives the answer from the callback, and waitFor polls it until the first
        // answer arrives.
        final List<T> answer = new ArrayList<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.add(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is rethrown instead of being recorded as an answer.
                throw error;
            }
        });
        StandInApp.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** What the comment screen is told. */
    private static class Screen implements ITogetherComment {
        /**
         * Counts notifyListView calls, which the tests wait on to know how many loads have
         * finished.
         */
        int notified;
        /**
         * Holds whether the progress view was last shown or hidden.
         */
        boolean progress;
        /**
         * Error codes in the order showErrorDialog received them; the extra message is dropped.
         */
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void showProgressView() {
            progress = true;
        }

        @Override
        public void hideProgressView() {
            progress = false;
        }

        @Override
        public void showErrorDialog(int errCode, String extraMsg) {
            errors.add(errCode);
        }

        @Override
        public void notifyListView() {
            notified++;
        }

        @Override
        public void scrollLast() {
        }

        @Override
        public void scrollFirst() {
        }

        @Override
        public String getStringResource(int resId) {
            // No resources are supplied, so the presenter gets null for any string id.
            return null;
        }
    }
}
