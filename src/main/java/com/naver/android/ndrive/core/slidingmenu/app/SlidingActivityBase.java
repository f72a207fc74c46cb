/*
 * Declares what an activity hosting a sliding menu must offer: setting the view behind the
 * content, reaching the menu object, and switching between the content, primary and secondary
 * menus.
 */
package com.naver.android.ndrive.core.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.naver.android.ndrive.core.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setBehindContentView(View view);

    void setBehindContentView(int layoutResID);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean b);
}
