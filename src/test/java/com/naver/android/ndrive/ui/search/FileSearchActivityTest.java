/*
 * Drives FileSearchActivity through its search field against files held on the app rule's server.
 * Results are then read from the fetcher in the singleton ItemFetchManager and from the activity's
 * lists. setUp clears every fetcher and stores two folders and three files, then signs in and
 * builds the activity. search() types a word, fires the search key and advances the main looper by
 * the activity's request delay, so a delayed request has time to go out.
 */
package com.naver.android.ndrive.ui.search;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.search.FileSearchItemFetcher;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * File search against the server stand-in: a word finds the stored files and folders whose names hold it (and no
 * others), a result opens, and the recent searches keep the five newest words.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSearchActivityTest {
    @Rule
    public final StandInApp app = new StandInApp();

    private FileSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built, so its setup runs with storage access already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The manager is a singleton that outlives each test, so fetchers left by an earlier test
        // are dropped before a new search.
        ItemFetchManager.getInstance().removeAllFetchers();
        app.server.drive().makeFolder("/Docs/");
        app.server.drive().makeFolder("/Reports/");
        store("/Docs/report-2024.txt");
        store("/Docs/holiday.jpg");
        store("/Reports/weekly Report.png");

        // Sign-in comes after the files are stored and before the activity is built, so the
        // activity starts for a signed-in user.
        app.signIn();
        activity = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
    }

    @Test
    public void aWordFindsTheStoredFilesWhoseNamesMatchAndAResultOpens() throws Exception {
        search("report");

        FileSearchItemFetcher files = (FileSearchItemFetcher) ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.SEARCH_FILE);
        // Results arrive asynchronously, so the test waits for a count of 3 and for the first and
        // last items to load before reading them.
        StandInApp.waitFor(() -> files.getItemCount() == 3 && files.getItem(0) != null && files.getItem(2) != null);
        List<String> hrefs = new ArrayList<>();
        for (int i = 0; i < files.getItemCount(); i++) {
            hrefs.add(files.getItem(i).getHref());
        }
        // The word report matches report-2024.txt, the folder /Reports/ and weekly Report.png, so
        // matching ignores case and includes folders; holiday.jpg and /Docs/ stay out, and the
        // comparison uses sets because the order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("/Docs/report-2024.txt", "/Reports/", "/Reports/weekly Report.png")), new HashSet<>(hrefs));
        assertTrue(((TextView) activity.findViewById(R.id.summary_file_search_count_text)).getText().toString().contains("3"));
        // The summary list has 2 rows while the count text says 3, so it shows fewer rows than the
        // fetcher holds.
        assertEquals(2, ((ListView) activity.findViewById(R.id.file_search_summary_list)).getAdapter().getCount());

        activity.findViewById(R.id.search_more_file).performClick();
        ListView list = (ListView) activity.findViewById(R.id.file_search_list);
        assertEquals(3, list.getAdapter().getCount());
        // The click uses the photo's index in the fetcher, and the viewer must then report that
        // same index as its photo position.
        int photo = hrefs.indexOf("/Reports/weekly Report.png");
        list.performItemClick(null, photo, photo);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo, files.getPhotoPosition());
    }

    @Test
    public void aWordThatNoNameHoldsShowsNoResultsOverTheLastSearchsRows() throws Exception {
        search("report");
        ListView list = (ListView) activity.findViewById(R.id.file_search_summary_list);
        StandInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);

        search("banana"); // a count of 0 asks no list: the last rows stay in it
        View none = activity.findViewById(R.id.file_none_result);
        // Waiting until no layout is pending makes the top and bottom read below final.
        StandInApp.waitFor(() -> none.getVisibility() == View.VISIBLE && !none.isLayoutRequested());
        assertNotNull(none.getBackground());
        // The old rows stay in the list underneath, so the no-result view must have a background
        // and cover the list's whole area.
        assertTrue(none.getTop() <= list.getTop() && none.getBottom() >= list.getBottom());
    }

    @Test
    public void recentSearchesKeepTheFiveNewestWordsNewestFirst() throws Exception {
        // Seven searches with four repeated: the repeat moves four to the front instead of adding
        // a copy, and one and the first four drop out, leaving four, six, five, three, two.
        for (String word : new String[] {"one", "two", "three", "four", "five", "six", "four"}) {
            search(word);
        }

        ListAdapter history = ((ListView) activity.findViewById(R.id.search_history_listView)).getAdapter();
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < history.getCount(); i++) {
            words.add(history.getItem(i));
        }
        assertEquals(Arrays.asList("four", "six", "five", "three", "two"), words);
        // The kept preference set also holds exactly five words; a set has no order, so the order
        // is checked only in the list.
        assertEquals(5, activity.getSharedPreferences(FileSearchActivity.PREFS_RECENT_HISTORY, 0)
                .getStringSet(FileSearchActivity.PREFS_RECENT_HISTORY_NAME, null).size());
    }

    private void search(String word) throws InterruptedException {
        EditText field = (EditText) activity.findViewById(R.id.edit_search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling for the request delay runs the tasks posted to fire within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FileSearchActivity.REQUEST_DELAY_TIME));
    }

    private void store(String href) throws Exception {
        // Each file's bytes are its own path, so every stored file has different contents.
        app.server.drive().store(href, new ByteArrayInputStream(href.getBytes()), 0);
    }

}
