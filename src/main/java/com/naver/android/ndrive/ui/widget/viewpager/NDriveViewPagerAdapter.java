/*
 * Fragment adapter that repeats a subclass's pages. With more than one page it reports 100 times
 * the page count, and each position maps back by modulo; for example, position 152 with 3 pages
 * gives page 2.
 */
package com.naver.android.ndrive.ui.widget.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class NDriveViewPagerAdapter extends FragmentPagerAdapter {

    public NDriveViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return (getPageCount() > 1) ? getPageCount() * 100 : getPageCount();
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment childFragment = null;
        if (getPageCount() > 0) {
            int page = position % getPageCount();
            childFragment = getPageFragment(page);
        }
        return childFragment;
    }

    public abstract Fragment getPageFragment(int page);

    public abstract int getPageCount();

}
