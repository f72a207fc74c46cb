/*
 * Supplies the pages of the upload-list pager: position 0 is the manual list and position 1 the
 * auto list. getCount reports both pages only when NDriveConfig.isNaver() is true, and only the
 * manual page otherwise.
 */
package com.naver.android.ndrive.ui.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.naver.android.ndrive.core.NDriveConfig;

/**
 * 업로드 중 fragment의 tabpager에 연결시키기 위한 adapter 클래스
 * 
 */
public class UploadListPagerAdapter extends FragmentPagerAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = UploadListPagerAdapter.class.getSimpleName();

    // 수동 탭번호
    protected static final int MANUAL_UPLOAD = 0;

    // 자동 탭번호
    protected static final int AUTO_UPLOAD = 1;

    // 네이버용 탭아이템개수
    private static final int NAVER_ITEM_COUNT = 2;

    // 그외플랫폼용 탭아이템개수
    private static final int ANOTHER_ITEM_COUNT = 1;

    public UploadListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {

        // Any position other than MANUAL_UPLOAD or AUTO_UPLOAD falls through the switch and
        // returns null. getCount limits positions to 0 or 1.
        UploadListBaseFragment fragment = null;

        switch (pos) {
        case MANUAL_UPLOAD:
            fragment = UploadListManualFragment.newInstance();
            break;
        case AUTO_UPLOAD:
            fragment = UploadListAutoFragment.newInstance();
            break;
        }

        return fragment;

    }

    @Override
    public int getCount() {
        // Yields 2 pages on the Naver build and 1 on others, which hides the auto tab.
        return NDriveConfig.isNaver() ? NAVER_ITEM_COUNT : ANOTHER_ITEM_COUNT;
    }
}
