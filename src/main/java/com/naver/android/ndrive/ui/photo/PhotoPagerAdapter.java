/*
 * Supplies a view pager with five photo pages, one fragment type per fixed position. A new
 * fragment is built each time the base adapter asks for a page. The folder page is the only one
 * given arguments, a bundle from makeFolderArgs that opens it at the root. The position constants
 * are chained, so each index follows the previous one from 0 to 4.
 */
package com.naver.android.ndrive.ui.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.naver.android.ndrive.ui.photo.album.AlbumFragment;
import com.naver.android.ndrive.ui.photo.device.DeviceMediaFragment;
import com.naver.android.ndrive.ui.photo.folder.PhotoFolderFragment;
import com.naver.android.ndrive.ui.photo.moment.MomentFragment;
import com.naver.android.ndrive.ui.photo.my.MyPhotoFragment;
import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPagerAdapter;

public class PhotoPagerAdapter extends NDriveViewPagerAdapter {
    private static final String TAG = PhotoPagerAdapter.class.getSimpleName();

    /**
     * Must equal the number of position constants, because getPageCount reports it and so bounds
     * the indexes passed to getPageFragment.
     */
    protected static final int REAL_COUNT = 5;
    protected static final int MY_PHOTO_POSITION = 0;
    /**
     * Each position is the previous one plus one, giving 0 to 4; to reorder pages, change the
     * chain rather than the literals.
     */
    protected static final int ALBUM_POSITION = MY_PHOTO_POSITION + 1;
    protected static final int PHOTO_FOLDER_POSITION = ALBUM_POSITION + 1;
    protected static final int DEVICE_MEDIA_POSITION = PHOTO_FOLDER_POSITION + 1;
    protected static final int MOMENT_ALBUM_POSITION = DEVICE_MEDIA_POSITION + 1;

    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getPageCount() {
        return REAL_COUNT;
    }

    @Override
    public Fragment getPageFragment(int position) {
        // Any position outside 0 to 4 matches no case, so null is returned.
        PhotoBaseFragment fragment = null;
        switch (position) {
            case MY_PHOTO_POSITION:
                fragment = MyPhotoFragment.newInstance();
                break;
            case ALBUM_POSITION:
                fragment = AlbumFragment.newInstance();
                break;
            case PHOTO_FOLDER_POSITION:
                fragment = PhotoFolderFragment.newInstance(makeFolderArgs());
                break;
            case DEVICE_MEDIA_POSITION:
                fragment = DeviceMediaFragment.newInstance();
                break;
            case MOMENT_ALBUM_POSITION:
                fragment = MomentFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * Gives "path" as "/" and "is_root" as true, so the folder page starts at the root; subclasses
     * may override it to start elsewhere.
     */
    protected Bundle makeFolderArgs() {
        Bundle args = new Bundle();
        args.putString("path", "/");
        args.putBoolean("is_root", true);

        return args;
    }
}
