/*
 * Hosts a subclass's screens inside one SlidingMenu built in onCreate. Every setContentView
 * overload ends in setContent on that menu, and every setBehindContentView overload ends in
 * setMenu. The window itself holds only the SlidingMenu, which attachSlidingMenu adds on the first
 * setContentView or at onPostCreate, whichever comes first. The toggle and show calls just forward
 * to the menu, so a subclass must call super.onCreate before using any of them.
 */
package com.naver.android.ndrive.core.slidingmenu.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.slidingmenu.SlidingMenu;

/**
 * A base activity whose content sits in a SlidingMenu: setContentView gives the content (above),
 * setBehindContentView the menu (behind).
 */
public abstract class SlidingFragmentActivity extends NDriveBaseActivity implements SlidingActivityBase {

    /**
     * Created in onCreate and null before it, so a setContentView or toggle before super.onCreate
     * fails.
     */
    private SlidingMenu slidingMenu;
    /**
     * Becomes true once the window holds slidingMenu, and keeps the menu from being added to the
     * window a second time.
     */
    private boolean isContentAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Covers a subclass that never calls setContentView, so the menu still reaches the window.
        attachSlidingMenu();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, then handed on to the View overload.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setContent(view);
        // Only the first call attaches the menu to the window; later calls just swap the content
        // inside the already attached menu.
        attachSlidingMenu();
    }

    // The window gets the sliding menu once, as the whole content.
    private void attachSlidingMenu() {
        if (!isContentAttached) {
            isContentAttached = true;
            // Calls super because this class's own setContentView would hand the menu to itself as
            // content instead of giving it to the window.
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        slidingMenu.setMenu(view);
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void toggle() {
        slidingMenu.toggle();
    }

    @Override
    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        slidingMenu.showMenu();
    }

    /**
     * There is one menu only, on the left.
     */
    @Override
    public void showSecondaryMenu() {
        slidingMenu.showMenu();
    }

    /**
     * The action bar belongs to the window and stays in place; only the content frame slides.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
