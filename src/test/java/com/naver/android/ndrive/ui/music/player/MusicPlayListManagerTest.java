package com.naver.android.ndrive.ui.music.player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The play order that the player service follows: moving on, repeating, and removing or adding songs while playing. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayListManagerTest {
    private MusicPlayListManager list;

    @Before
    public void setUp() {
        list = MusicPlayListManager.getInstance(RuntimeEnvironment.getApplication());
        list.clearItems();
        list.setRepeatType(MusicPlayListManager.REPEAT_TYPE_NONE);
        for (long no = 1; no <= 3; no++) {
            list.addItem(song(no));
        }
    }

    @After
    public void tearDown() {
        list.clearItems();
    }

    @Test
    public void theSongsFollowInACircleAndARepeatedSongRepeatsOnlyUntilTheUserMovesOn() {
        assertEquals(1, list.getMusicDataToPlay().getResourceNo());
        assertTrue(list.hasNext());
        assertEquals(3, list.previous().getResourceNo());
        assertFalse(list.hasNext()); // the last song ends the list
        assertEquals(1, list.next(false).getResourceNo());

        list.setRepeatType(MusicPlayListManager.REPEAT_TYPE_ONE);
        assertEquals(1, list.next(false).getResourceNo());
        assertEquals(2, list.next(true).getResourceNo());
        list.setRepeatType(MusicPlayListManager.REPEAT_TYPE_TOTAL);
        assertEquals(3, list.next(false).getResourceNo());
        assertTrue(list.hasNext());
    }

    @Test
    public void removingOrAddingSongsWhilePlayingKeepsTheRightSongCurrent() {
        list.getMusicDataToPlay();
        list.setPlayIndex(2);
        list.removeItem(0); // a song before the current one
        assertEquals(3, list.getCurrent().getResourceNo());
        list.removeItem(1); // the current one: the one before it follows
        assertEquals(2, list.getCurrent().getResourceNo());

        list.addItem(song(4)); // once playing, a new song goes first and plays next
        assertEquals(4, list.getCurrent().getResourceNo());
    }

    private static MusicData song(long resourceNo) {
        MusicData song = new MusicData();
        song.setResourceNo(resourceNo);
        song.setHref("/Music/" + resourceNo + ".mp3");
        song.setMusicUri("https://cms.drive.zalvirix.com/DoDownload.ndrive?orgresource=%2FMusic%2F" + resourceNo + ".mp3");
        return song;
    }
}
