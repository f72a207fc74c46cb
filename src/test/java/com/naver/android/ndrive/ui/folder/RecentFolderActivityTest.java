package com.naver.android.ndrive.ui.folder;

import android.Manifest;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The recent screen against the server stand-in: the files updated in the last two weeks, the last updated first,
 * and a file stored later first after a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFolderActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public final StandInApp app = new StandInApp();

    @Test
    public void theLastUpdatedFileComesFirst() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemFetchManager.getInstance().removeAllFetchers();
        long now = System.currentTimeMillis();
        store("/b.txt", now - 3 * DAY); // neither the names' order nor its reverse
        store("/c.txt", now - 2 * DAY);
        store("/a.txt", now - DAY);
        app.signIn();

        RecentFolderActivity recent = Robolectric.buildActivity(RecentFolderActivity.class).setup().get();
        FolderScreensTest.assertNames(recent, "a.txt,c.txt,b.txt");

        store("/b2.txt", 0); // now
        recent.onRefresh();
        FolderScreensTest.assertNames(recent, "b2.txt,a.txt,c.txt,b.txt");
    }

    private void store(String href, long updated) throws IOException {
        app.server.drive().store(href, new ByteArrayInputStream(href.getBytes()), updated);
    }
}
