/*
 * Supplies the four pages of the music tab pager, building a fresh fragment for each position
 * through its newInstance: the total list, artists, albums and downloaded music.
 */
package com.naver.android.ndrive.ui.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPagerAdapter;

/**
 * 
 * 음악 탭 아답터
 *
 */
public class MusicPagerAdapter extends NDriveViewPagerAdapter {

    private static final String TAG = MusicPagerAdapter.class.getSimpleName();

    /**
     * Must equal the number of positions handled in getPageFragment; the positions are offsets
     * from TOTAL_POSITION, running 0 to 3.
     */
    protected static final int REAL_COUNT = 4;
    protected static final int TOTAL_POSITION = 0;
    protected static final int ARTIST_POSITION = TOTAL_POSITION + 1;
    protected static final int ALBUM_POSITION = TOTAL_POSITION + 2;
    protected static final int DEVICE_MEDIA_POSITION = TOTAL_POSITION + 3;
    
    public MusicPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getPageCount() {
        return REAL_COUNT;
    }
    
    /**
     * A position outside 0 to 3 matches no case and returns null.
     */
    @Override
    public Fragment getPageFragment(int position) {
        
        MusicBaseFragment fragment = null;

        switch(position) {
        case TOTAL_POSITION:
            fragment = MusicTotalFragment.newInstance();
            break;
        case ARTIST_POSITION:
            fragment = MusicArtistFragment.newInstance();
            break;
        case ALBUM_POSITION:
            fragment = MusicAlbumFragment.newInstance();
            break;
        case DEVICE_MEDIA_POSITION:
            fragment = MusicDownloadFragment.newInstance();
            break;
        }
        
        return fragment;
    }
    
}
