/*
 * Runs the music screens and MusicPlayService in Robolectric against the StandInServerRule server,
 * whose /Music folder setUp fills with three generated mp3 files. SplashActivity runs first, so
 * every test starts signed in. Playback is reached through "play all" or FileOpenHelper: the test
 * captures the service intent the app started and runs the service itself with startService. A
 * ShadowMediaPlayer listener records every MediaPlayer created, and awaitPlaying checks the
 * playlist's current song together with the newest player's state. await and until poll for ten
 * seconds, advancing the main looper 20 ms for every 20 ms slept.
 */
package com.naver.android.ndrive.ui.music;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.NotSupportedException;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs against the server stand-in, whose drive holds tagged mp3 files: the music screen lists the songs
 * with their tags (and by artist, in groups), "play all" plays them one after the other through the player service
 * (Robolectric's MediaPlayer), a song opened from a folder plays with its lyrics in the player, and the service's
 * fallbacks when a song can't be played.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Each player reports this 60 s duration through the media info provider, so a song ends once
     * the looper clock passes it.
     */
    private static final int SONG_LENGTH = 60000;

    private Application app;
    /**
     * Filled by the create listener in creation order, so its last entry is the player made most
     * recently.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Kept so that tearDown can destroy the service a test started; it stays null when a test
     * starts none.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UrlConstants.resetCmsDomain();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsPreferences.getInstance(app).setUseMobileNetwork(true);
        ItemFetchManager.getInstance().removeAllFetchers();
        // The playlist manager is a singleton that outlives a test, so its songs and its repeat
        // mode are reset here.
        MusicPlayListManager.getInstance(app).clearItems();
        MusicPlayListManager.getInstance(app).setRepeatType(MusicPlayListManager.REPEAT_TYPE_NONE);
        // MediaInfo takes the duration and then the preparation delay; 0 lets every source finish
        // preparing at once unless a test sets another provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        server.drive().makeFolder("/Music/");
        // The last argument orders the songs: three.mp3 at 3000 is the newest, so it lists first
        // and plays first. one.mp3 and three.mp3 share the artist Blue Band, and two.mp3 is by
        // Amber.
        server.put("/Music/one.mp3", mp3("Song One", "Blue Band", "First", "la la la"), 1000);
        server.put("/Music/two.mp3", mp3("Song Two", "Amber", "Second", null), 2000);
        server.put("/Music/three.mp3", mp3("Song Three", "Blue Band", "First", null), 3000);

        SettingsPreferences.getInstance(app).setPasscodeLock(false); // the preferences outlive a test: no passcode at start
        // the app started as its launcher does: the start (sign-in, the user's registration) hands over to a screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(splash::isFinishing);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // The service is built by hand, so it is destroyed by hand.
            service.destroy();
        }
        MusicPlayListManager.getInstance(app).clearItems();
    }

    @Test
    public void theSongsAreListedWithTheirTagsAndByArtistInGroups() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();

        ListView all = loadedList(activity, MusicTotalFragment.class);
        // The plain list shows no group header on its rows.
        assertRow(all, 0, "Song Three", "Blue Band", null); // newest first

        ListView byArtist = loadedList(activity, MusicArtistFragment.class);
        // By artist, Amber comes before Blue Band, and within Blue Band one.mp3 comes before
        // three.mp3. A header appears only on the first row of each group.
        assertRow(byArtist, 0, "Song Two", "Amber", "Amber");
        assertRow(byArtist, 1, "Song One", "Blue Band", "Blue Band");
        assertRow(byArtist, 2, "Song Three", "Blue Band", null); // same group as the row above
    }

    @Test
    public void playAllPlaysTheSongsWithTheirTagsOneAfterTheOther() throws Exception {
        startPlayAll();

        // Play all follows the list's order, so three.mp3, the newest, plays first.
        awaitPlaying("/Music/three.mp3");
        assertEquals("Song Three", notificationText(R.id.music_notification_title));
        assertEquals("Blue Band", notificationText(R.id.music_notification_artist));

        // Moving the looper clock past the 60 s duration completes the shadow player, and the
        // service goes on to the next song in the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SONG_LENGTH + 1000)); // the song ends
        awaitPlaying("/Music/two.mp3");
        assertEquals("Song Two", notificationText(R.id.music_notification_title));
    }

    @Test
    public void aSongOpenedFromAFolderPlaysWithItsLyrics() throws Exception {
        MusicActivity host = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Builds the PropStat a folder row would hold for one.mp3, taking its resource number from
        // the drive.
        PropStat song = new PropStat();
        song.setHref("/Music/one.mp3");
        song.setResourceType("property");
        song.setResourceNo(server.drive().item("/Music/one.mp3").resourceNo);
        FileOpenHelper.open(host, song); // asks the song's tags, then starts the service and the player

        // Robolectric only records a started service, so the intent is taken from the queue and
        // the service is run by hand.
        Intent play = await(() -> startedService(MusicPlayService.SERVICE_PLAY_START));
        startService(play);
        awaitPlaying("/Music/one.mp3");

        // Skips any screens started earlier and keeps only the MusicPlayerActivity intent.
        Intent playerIntent = await(() -> {
            Intent started = shadowOf(host).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MusicPlayerActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        });
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, playerIntent).setup().get();
        // The player screen asks the running service for the song's info with a second intent,
        // which is delivered by hand as start 2.
        service.get().onStartCommand(await(() -> startedService(MusicPlayService.SERVICE_GET_MUSIC_INFO)), 0, 2);

        TextView lyrics = player.findViewById(R.id.music_player_lyric_text);
        until(() -> lyrics.getText().length() > 0);
        assertEquals("la la la", lyrics.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.music_player_exist_lyrics_text).getVisibility());
        assertEquals("Song One", ((TextView) player.findViewById(R.id.music_player_title_text)).getText().toString());
        assertNull(player.getActionBar()); // the player draws its own bar
    }

    @Test
    public void aSongWithoutTagsPlaysUnderThePlaceholderNames() throws Exception {
        // Without a title, mp3 writes no tag at all. At 4000 this song is the newest, so
        // playAllIntent waits for four rows and plays it first.
        server.put("/Music/untagged.mp3", mp3(null, null, null, null), 4000);
        startService(playAllIntent(4));

        awaitPlaying("/Music/untagged.mp3"); // its info is asked of the server, which has none either
        // With no title anywhere, the notification falls back to the music_no_info_album string.
        assertEquals(app.getString(R.string.music_no_info_album), notificationText(R.id.music_notification_title));
    }

    @Test
    public void aSongThatCannotBeReadIsSkipped() throws Exception {
        Intent play = playAllIntent();
        // After play all, the current song is the first to play, three.mp3; making its source
        // throw makes the service skip to two.mp3.
        MusicData first = MusicPlayListManager.getInstance(app).getCurrent();
        // Exceptions are keyed by data source, so this one is built from the same app and uri the
        // song is played from.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(first.getMusicUri())), new IOException("unreadable"));
        startService(play);

        awaitPlaying("/Music/two.mp3");
    }

    @Test
    public void aSongThatFailsToStreamIsDownloadedAndPlayedFromTheFile() throws Exception {
        // The file the song is downloaded to; its bytes are compared with the server's at the end.
        File file = TempFileUtils.getMusicFile(app, "/Music/three.mp3");
        DataSource downloaded = DataSource.toDataSource(app, Uri.fromFile(file));
        // Streams take 5 s to prepare while the downloaded file takes none, so each stream player
        // stays PREPARING long enough for the loop below to fail it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, downloaded.equals(source) ? 0 : 5000));
        startPlayAll();

        // Player 1 is the first stream and player 2 its retry; failing both makes the service
        // download the file and play it with a third player.
        for (int tries = 1; tries <= 2; tries++) { // the stream fails while it prepares: tried again, then downloaded
            // A final copy of the loop counter for the lambda.
            int player = tries;
            until(() -> players.size() == player && shadowOf(last()).getState() == ShadowMediaPlayer.State.PREPARING);
            shadowOf(last()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        }

        awaitPlaying("/Music/three.mp3");
        assertEquals(downloaded, shadowOf(last()).getDataSource());
        assertArrayEquals(Files.readAllBytes(server.drive().item("/Music/three.mp3").file), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPhoneSongTaggedInUtf8PlaysUnderItsTitle() throws Exception {
        byte[] title = "Café".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream tag = new ByteArrayOutputStream(); // an ID3v2.4 tag with one title frame, declared UTF-8
        // The size bytes are computed from the title's UTF-8 length: "Café" is 5 bytes, since é
        // takes two, giving 16 and 6.
        tag.write(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (11 + title.length), 'T', 'I', 'T', '2', 0, 0, 0, (byte) (1 + title.length), 0, 0, 3});
        tag.write(title);
        // The tagless mp3 supplies the audio frames after the handmade tag.
        tag.write(mp3(null, null, null, null));
        File song = new File(app.getFilesDir(), "cafe.mp3");
        Files.write(song.toPath(), tag.toByteArray());
        MusicData data = new MusicData();
        data.setMusicUri(Uri.fromFile(song).toString());
        // The playlist entry has only a uri, so its title can come only from the file's own tag;
        // the wait below is for that title.
        MusicPlayListManager.getInstance(app).addItem(data);

        startService(new Intent(app, MusicPlayService.class).setAction(MusicPlayService.SERVICE_PLAY_START));
        until(() -> data.getTitle() != null && !data.getTitle().isEmpty());
        assertEquals("Café", notificationText(R.id.music_notification_title));
    }

    // ---- helpers

    /** A playable mp3: an ID3v2.4 tag (none without a title), then a second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
    private static byte[] mp3(String title, String artist, String album, String lyrics) throws IOException, NotSupportedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Without a title no tag is written at all, so the artist, album and lyrics are dropped
        // too.
        if (title != null) {
            ID3v24Tag tag = new ID3v24Tag();
            tag.setTitle(title);
            tag.setArtist(artist);
            tag.setAlbum(album);
            if (lyrics != null) {
                tag.setLyrics(lyrics);
            }
            out.write(tag.toBytes());
        }
        // Only the first three header bytes are set and the rest stay zero; the same frame is
        // written 38 times.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        for (int i = 0; i < 38; i++) {
            out.write(frame);
        }
        return out.toByteArray();
    }

    private ListView loadedList(MusicActivity activity, Class<? extends MusicBaseFragment> page) throws InterruptedException {
        // Three is the number of songs setUp stores.
        return loadedList(activity, page, 3);
    }

    private ListView loadedList(MusicActivity activity, Class<? extends MusicBaseFragment> page, int songs) throws InterruptedException {
        Fragment fragment = await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment can be added before its view exists, so only one with a view is
                // returned.
                if (page.isInstance(f) && f.getView() != null) {
                    return f;
                }
            }
            return null;
        });
        ListView list = fragment.getView().findViewById(R.id.music_total_listview);
        // The count alone is not enough, because rows are null until loaded; the wait also covers
        // the last row.
        until(() -> list.getAdapter().getCount() == songs && ((MusicListAdapter) list.getAdapter()).getItem(songs - 1) != null);
        return list;
    }

    /** A row's title and artist, and its group header (null: none shown). */
    private static void assertRow(ListView list, int position, String title, String artist, String group) {
        // A null convertView makes the adapter inflate a new row, so the row under test is built
        // fresh.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.music_collections_title_text)).getText().toString());
        assertEquals(artist, ((TextView) row.findViewById(R.id.music_collections_artist_text)).getText().toString());
        View header = row.findViewById(R.id.music_collection_title);
        if (group == null) {
            assertEquals(View.GONE, header.getVisibility());
        } else {
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(group, ((TextView) row.findViewById(R.id.music_title_text)).getText().toString());
        }
    }

    /** "Play all" on the music screen: the playlist is filled and the service is asked to play; its intent. */
    private Intent playAllIntent() throws InterruptedException {
        return playAllIntent(3);
    }

    private Intent playAllIntent(int songs) throws InterruptedException {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        loadedList(activity, MusicTotalFragment.class, songs);
        activity.findViewById(R.id.music_play_all_text).performClick();
        // The click fills the playlist and asks for the service; the intent is returned without
        // running the service.
        return await(() -> startedService(MusicPlayService.SERVICE_PLAY_START));
    }

    private void startPlayAll() throws InterruptedException {
        startService(playAllIntent());
    }

    /** Runs the service as Android would for the app's start request. */
    private void startService(Intent intent) {
        // create runs only onCreate, so onStartCommand is called here with start 1, as Android
        // would after a start request.
        service = Robolectric.buildService(MusicPlayService.class, intent).create();
        service.get().onStartCommand(intent, 0, 1);
    }

    private Intent startedService(String action) {
        // Each intent read is taken off the queue, so non-matching ones are dropped and a later
        // search won't see them.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void awaitPlaying(String href) throws InterruptedException {
        until(() -> {
            MusicData current = MusicPlayListManager.getInstance(app).getCurrent();
            // Both must hold: the playlist's current song is this href, and the newest player has
            // started, which is false before any player exists.
            return current != null && href.equals(current.getHref()) && isPlaying(last());
        });
    }

    private MediaPlayer last() {
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    private static boolean isPlaying(MediaPlayer player) {
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private String notificationText(int id) throws InterruptedException {
        // Waits until the service has gone to the foreground, then inflates the notification's
        // RemoteViews to read its text.
        Notification notification = await(() -> shadowOf(service.get()).getLastForegroundNotification());
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first non-null value; it fails after ten seconds without one.
     */
    private static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.get()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // its clock along with real time: fetches are posted with a delay
        }
        return result;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // A false check maps to null, so await keeps polling until it turns true.
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }
}
