package com.naver.android.ndrive.ui.video;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.video.VideoItemFetcher;
import com.naver.android.ndrive.data.model.video.VideoDate;
import com.naver.android.ndrive.ui.dialog.ChooseVideoPlayerDialog;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video jobs against the server stand-in: the video screen lists the stored videos by the day they were taken,
 * and a video chosen for the media player asks for its streaming URL and a player token, and hands both to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private static final String PLAYER = "com.nhn.android.naverplayer";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UrlConstants.resetCmsDomain();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemFetchManager.getInstance().removeAllFetchers();

        server.drive().makeFolder("/Videos/");
        store("/Videos/beach.mp4", LocalDateTime.of(2024, 7, 1, 10, 0));
        store("/Videos/party.mp4", LocalDateTime.of(2024, 7, 3, 9, 0));
        store("/Videos/cake.mp4", LocalDateTime.of(2024, 7, 3, 20, 0));

        // the app started as its launcher does: the start (sign-in, the user's registration) hands over to a screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(splash::isFinishing);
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

    @Test
    public void aVideoChosenForTheMediaPlayerGetsItsStreamingUrl() throws Exception {
        installPlayer();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoItemFetcher fetcher = loadedFetcher();

        ChooseVideoPlayerDialog dialog = ChooseVideoPlayerDialog.newInstance(fetcher.getItem(0), true);
        dialog.show(activity.getSupportFragmentManager(), ChooseVideoPlayerDialog.TAG);
        shadowOf(getMainLooper()).idle();
        dialog.getView().findViewById(R.id.high_quality).performClick();

        Intent player = null;
        long end = System.currentTimeMillis() + 10000;
        while ((player = shadowOf(activity).getNextStartedActivity()) == null || !"naverplayer".equals(player.getScheme())) {
            if (System.currentTimeMillis() > end) {
                fail("the player was not started");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Uri link = player.getData();
        assertNotNull(link.getQueryParameter("tokenID"));
        String item = link.getQueryParameter("item1"); // title=...&&videoUrl=...
        assertTrue(item, item.startsWith("title=cake.mp4&&videoUrl="));

        HttpsURLConnection stream = (HttpsURLConnection) new URL(item.substring(item.indexOf("videoUrl=") + 9)).openConnection();
        stream.setRequestProperty("Cookie", server.account().cookie);
        try (InputStream in = stream.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(server.drive().item("/Videos/cake.mp4").file), in.readAllBytes());
        }
    }

    // ---- helpers

    private void store(String href, LocalDateTime taken) throws Exception {
        server.drive().store(href, new ByteArrayInputStream(href.getBytes()), taken.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** The media player app is on the phone and opens its naverplayer: links. */
    private void installPlayer() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAYER;
        packages.installPackage(info);
        ComponentName player = new ComponentName(PLAYER, PLAYER + ".PlayerActivity");
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("naverplayer");
        packages.addIntentFilterForActivity(player, filter);
    }

    private static VideoItemFetcher loadedFetcher() throws InterruptedException {
        until(() -> ItemFetchManager.getInstance().hasFetcher(ItemFetchManager.ItemType.VIDEO));
        VideoItemFetcher fetcher = (VideoItemFetcher) ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.VIDEO);
        until(() -> fetcher.getItemCount() == 3 && fetcher.getHref(2) != null);
        return fetcher;
    }

    /** Runs the main looper, its clock along with real time (the list's fetches are posted with a delay), until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
