/*
 * Gives a ViewPager a fixed page count and builds a WelcomeFragment for a position whenever
 * FragmentPagerAdapter asks for one it does not already hold.
 */
package com.naver.android.ndrive.ui.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four welcome pages, each a WelcomeFragment for its position.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Positions 0 to 3 are the values passed to WelcomeFragment.newInstance.
     */
    private static final int PAGE_COUNT = 4;

    public WelcomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
