package com.naver.android.ndrive.ui.widget.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of DirectionalViewPager: the pages of a PagerAdapter.
 */
public abstract class DirectionalPagerAdapter extends PagerAdapter {
}
