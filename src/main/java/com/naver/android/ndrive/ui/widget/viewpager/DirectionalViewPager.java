package com.naver.android.ndrive.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the moment guide pages, paging horizontally like ViewPager.
 */
public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
