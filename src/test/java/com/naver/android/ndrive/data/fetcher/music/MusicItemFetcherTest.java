package com.naver.android.ndrive.data.fetcher.music;

import com.naver.android.ndrive.data.model.music.MusicPropStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The song groups of the artist and album tabs: the first song of a group holds the group's size, also when pages
 * arrive out of order; a removed holder hands the size on, a removed member lowers it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicItemFetcherTest {

    @Test
    public void theFirstSongOfAGroupHoldsItsSizeWhateverOrderThePagesCome() throws Exception {
        MusicItemFetcher fetcher = new MusicItemFetcher() {
            {
                itemsPerRequestCount = 2; // pages of two
            }
        };
        fetcher.setSort(MusicItemFetcher.SORT_ARTIST);
        MusicPropStat amber = song(1, "Amber");
        MusicPropStat blue1 = song(2, "Blue");
        MusicPropStat blue2 = song(3, "Blue");
        MusicPropStat cyan = song(4, "Cyan");

        fetcher.addMusicFetchedItems(2, Arrays.asList(blue2, cyan)); // the second page first
        fetcher.addMusicFetchedItems(0, Arrays.asList(amber, blue1));
        assertEquals(4, fetcher.getItemCount());
        assertSizes(fetcher, 1, 2, 0, 1);

        fetcher.removeMusicItem(blue1);
        assertEquals(3, fetcher.getItemCount());
        assertSizes(fetcher, 1, 1, 1);
        assertEquals(3, fetcher.getResourceNo(1));
    }

    @Test
    public void aSongRemovedFromTheFirstGroupLowersItsSize() throws Exception {
        MusicItemFetcher fetcher = new MusicItemFetcher();
        fetcher.setSort(MusicItemFetcher.SORT_ARTIST);
        MusicPropStat blue2 = song(2, "Blue");
        fetcher.addMusicFetchedItems(0, Arrays.asList(song(1, "Blue"), blue2, song(3, "Cyan")));

        fetcher.removeMusicItem(blue2);
        assertSizes(fetcher, 1, 1);
    }

    private static void assertSizes(MusicItemFetcher fetcher, int... sizes) {
        for (int i = 0; i < sizes.length; i++) {
            assertEquals("position " + i, sizes[i], fetcher.getItem(i).getItemCnt());
        }
    }

    /** A song as the music list answers it. */
    private static MusicPropStat song(long resourceNo, String artist) throws Exception {
        return new Persister().read(MusicPropStat.class, "<propstat><href>/Music/" + resourceNo + ".mp3</href><prop><resourceno>"
                + resourceNo + "</resourceno><artist>" + artist + "</artist></prop></propstat>");
    }
}
