package com.naver.android.ndrive.ui.video;

import android.Manifest;
import com.naver.android.ndrive.StandInApp;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.data.fetcher.video.VideoItemFetcher;
import com.naver.android.ndrive.data.model.video.VideoDate;
import com.naver.android.ndrive.transfer.TransferRig;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridView;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video jobs against the server stand-in: the video screen lists the stored videos by the day they were taken,
 * and a tapped video is downloaded to the phone and then opens there in a player (this build streams none: the media
 * player's token comes from a domain that only the other build has).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    @Rule
    public final TransferRig rig = new TransferRig(); // the server stand-in, storage and network as downloads need them

    private static final String PLAYER = "org.example.player";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UrlConstants.resetCmsDomain();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemFetchManager.getInstance().removeAllFetchers();

        rig.server.drive().makeFolder("/Videos/");
        store("/Videos/beach.mp4", LocalDateTime.of(2024, 7, 1, 10, 0));
        store("/Videos/party.mp4", LocalDateTime.of(2024, 7, 3, 9, 0));
        store("/Videos/cake.mp4", LocalDateTime.of(2024, 7, 3, 20, 0));

        SettingsPreferences.getInstance(app).setPasscodeLock(false); // the preferences outlive a test: no passcode at start
        // the app started as its launcher does: the start (sign-in, the user's registration) hands over to a screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandInApp.waitFor(splash::isFinishing);
    }

    @Test
    public void theVideosAreListedByDay() throws Exception {
        Robolectric.buildActivity(VideoActivity.class).setup();
        VideoItemFetcher fetcher = loadedFetcher();

        List<VideoDate> days = fetcher.getDateList();
        assertEquals(2, days.size());
        assertEquals("2024-07-03", days.get(0).getDate());
        assertEquals(2, days.get(0).getTotalCount());
        assertEquals("2024-07-01", days.get(1).getDate());
        assertEquals(1, days.get(1).getTotalCount());
        assertEquals("/Videos/cake.mp4", fetcher.getHref(0));
        assertEquals("/Videos/beach.mp4", fetcher.getHref(2));
    }

    /** In this build a video plays on the phone: a tapped one is downloaded first, and a tap then opens the phone's copy in a player. */
    @Test
    public void aTappedVideoIsDownloadedThenPlaysInThePhonesPlayer() throws Exception {
        installPlayer();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        loadedFetcher();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.video_gridview);
        int cake = grid.getNumColumns(); // the newest video, right below its day's header row

        grid.performItemClick(null, cake, 0);
        File video = new File(NDriveConstants.getFileStorageRootPath() + "cake.mp4");
        // the download list shows it done; the finished file is moved into place right after
        rig.waitFor(() -> rig.rows(1).size() == 1 && rig.rows(1).get(0).status == 1 && video.exists());
        assertArrayEquals(Files.readAllBytes(rig.server.drive().item("/Videos/cake.mp4").file), Files.readAllBytes(video.toPath()));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the download list, the start's screens
        }
        grid.performItemClick(null, cake, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(video), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    // ---- helpers

    private void store(String href, LocalDateTime taken) throws Exception {
        rig.server.drive().store(href, new ByteArrayInputStream(href.getBytes()), taken.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** A video player app is on the phone. */
    private void installPlayer() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName player = new ComponentName(PLAYER, PLAYER + ".PlayerActivity");
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packages.addIntentFilterForActivity(player, filter);
    }

    private static VideoItemFetcher loadedFetcher() throws InterruptedException {
        StandInApp.waitFor(() -> ItemFetchManager.getInstance().hasFetcher(ItemFetchManager.ItemType.VIDEO));
        VideoItemFetcher fetcher = (VideoItemFetcher) ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.VIDEO);
        StandInApp.waitFor(() -> fetcher.getItemCount() == 3 && fetcher.getHref(2) != null);
        return fetcher;
    }

}
