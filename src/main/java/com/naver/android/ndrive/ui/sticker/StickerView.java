/*
 * Shows a sticker picker made of a horizontal tab strip of packages above a pager of
 * StickerFragment pages. Both are fed from one Realm query of StickerPackage rows sorted by
 * "order". show() loads the packages, makes the view visible and builds fresh tab and pager
 * adapters; with no packages, or a context that is not a FragmentActivity, it hides instead. Tab
 * taps and page swipes are kept in step, and each reports the package to the
 * OnStickerClickListenerCallback. Choosing a sticker, directly or through
 * perfomClickOnSelectedSticker after a preview, reports it, stamps its use time in Realm and hides
 * the view.
 */
package com.naver.android.ndrive.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.database.Sticker;
import com.naver.android.ndrive.database.StickerPackage;
import com.nhn.android.works.drive.R;

import io.realm.Realm;
import io.realm.RealmResults;

public class StickerView extends LinearLayout {

    private static final String TAG = StickerView.class.getSimpleName();

    private ViewPager stickerPager;
    private RecyclerView tabView;

    /**
     * Shared by the tab adapter and the pager adapter, so the same position in the tabs and in the
     * pager always names the same package.
     */
    private RealmResults<StickerPackage> stickerPackages;

    private StickerPackageTabAdapter tabAdapter;
    private StickerPagerAdapter stickerAdapter;

    /**
     * Single outer receiver for package, sticker and preview events; each call into it is skipped
     * while it is null.
     */
    private OnStickerClickListenerCallback listener;

    public StickerView(Context context) {
        super(context);
        initView();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, and the layout must be inflated first so the findViewById
     * calls below find the tab list and the pager.
     */
    private void initView() {
        inflate(getContext(), R.layout.sticker, this);

        // 스티커 패키지 탭
        tabView = (RecyclerView)findViewById(R.id.sticker_package_tab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabView.setLayoutManager(layoutManager);

        // 스티커 목록
        stickerPager = (ViewPager)findViewById(R.id.sticker_viewpager);
        stickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page change for a position the current result list does not
                // hold, since onStickerPackageClick indexes the list without a check.
                if (stickerPackages == null || position >= stickerPackages.size()) {
                    return;
                }

                if (tabView != null) {
                    tabView.scrollToPosition(position);

                    if (tabAdapter != null) {
                        tabAdapter.setSelectedPosition(position);
                    }
                }

                // Dropping the remembered preview stops perfomClickOnSelectedSticker from sending
                // a sticker from a package that is no longer shown.
                sticker = null;
                onStickerPackageClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Measures the keyboard from the visible window frame on each layout pass, and stops listening
     * once the height is large enough to size the sticker area.
     */
    public void calculateSoftKeyboardHeight(final View rootView) {
        if (rootView != null) {
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = getDisplayHeight();
                    int statusBarHeight = getStatusBarHeight();
                    int viewHeight = rect.bottom - rect.top;
                    // Whatever the visible frame leaves out below the status bar counts as
                    // keyboard, e.g. a 1920 screen, a 60 status bar and 1100 visible give 760.
                    int keyboardHeight = screenHeight - statusBarHeight - viewHeight;

                    NLog.d(TAG, "screenHeight=%s, statusBarHeight=%s, viewHeight=%s, keyboardHeight=%s", screenHeight, statusBarHeight, viewHeight, keyboardHeight);

                    // Values of 100 or less change nothing and leave the listener attached. The
                    // first larger value sizes the sticker area once and removes the listener.
                    if (keyboardHeight > 100) {
                        setStickerHeight(keyboardHeight);

                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    private int getDisplayHeight() {
        if (getContext() == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;

        if (getContext() != null) {
            // Looks up the platform "status_bar_height" dimension by name. getIdentifier returns 0
            // when it is absent, so the height then stays 0.
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }

    private void setStickerHeight(int stickerHeight) {
        // Uses the same 100-pixel floor as the caller. Layout params are reassigned only when the
        // height actually changes, which avoids a needless layout request.
        if (stickerHeight >= 100) {
            View stickerLayout = findViewById(R.id.sticker_layout);
            ViewGroup.LayoutParams params = stickerLayout.getLayoutParams();
            if (params.height != stickerHeight) {
                params.height = stickerHeight;
                stickerLayout.setLayoutParams(params);
            }
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the soft keyboard tied to the comment field first, then runs the plain show().
     */
    public void show(EditText comment) {
        hideSoftKeyboard(comment);
        show();
    }

    public void show() {
        // Visibility and adapters change only when at least one package exists; otherwise
        // loadStickerPackages has already hidden the view.
        if (loadStickerPackages()) {
            setVisibility(View.VISIBLE);
            setAdapter();
        }
    }

    public void hide() {
        Realm.getDefaultInstance().close();

        setVisibility(View.GONE);
    }

    private void hideSoftKeyboard(EditText comment) {
        if (comment != null) {
            // Casts the field's context to an Activity, and hides the keyboard only while some
            // view in that activity has focus.
            Activity activity = (Activity) comment.getContext();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(comment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Realm instance backing stickerPackages. It is kept open for as long as those results are in
     * use.
     */
    private Realm stickerRealm;

    private boolean loadStickerPackages() {
        Realm realm = Realm.getDefaultInstance();
        // The new instance is obtained before the previous one is closed, so the thread's Realm
        // stays open in between.
        if (stickerRealm != null) {
            stickerRealm.close();
        }
        stickerRealm = realm;
        // Sorting by "order" fixes the tab and page positions.
        stickerPackages = realm.where(StickerPackage.class).findAllSorted("order");

        boolean result = true;
        if (stickerPackages == null || stickerPackages.size() <= 0) {
            hide();
            result = false;
        }

        return result;
    }

    /**
     * Counts stickers stored under package id "RECENT", opening and closing its own Realm instance
     * for the query.
     */
    private long getRecentStickerCount() {
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(Sticker.class).equalTo("packageId", "RECENT").count();
        realm.close();
        return count;
    }

    /**
     * Moves the tab highlight and the pager together. setCurrentItem fires onPageSelected only
     * when the page really changes, and that callback reports the package.
     */
    public void switchStickerTab(int position) {
        if (tabAdapter != null) {
            tabAdapter.setSelectedPosition(position);
        }

        if (stickerPager != null) {
            stickerPager.setCurrentItem(position);
        }
    }

    private void setAdapter() {
        setStickerPackageTabAdapter();
        setStickerViewPagerAdapter();

        // With no recent stickers, the picker opens on position 1, the second package by "order",
        // instead of position 0.
        if (getRecentStickerCount() <= 0) {
            switchStickerTab(1);
        }
    }

    private void setStickerPackageTabAdapter() {
        tabAdapter = new StickerPackageTabAdapter(getContext(), stickerPackages);
        tabAdapter.setOnStickerPackageItemClickListener(new OnStickerPackageItemClickListener() {
            @Override
            public void onStickerPackageItemClick(View v) {
                if (tabView == null) {
                    return;
                }

                // The tapped child's layout position is used as the package index. A tap on a
                // different tab reports the package here and again through onPageSelected.
                int position = tabView.getChildLayoutPosition(v);
                switchStickerTab(position);
                onStickerPackageClick(position);
            }
        });
        if (tabView != null) {
            tabView.setAdapter(tabAdapter);
        }
    }

    private void setStickerViewPagerAdapter() {
        Context context = getContext();
        // FragmentPagerAdapter needs a support FragmentManager, which only a FragmentActivity
        // context provides here; any other context is logged and the view hidden.
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
            stickerAdapter = new StickerPagerAdapter(fm, stickerPackages);
            stickerAdapter.setOnStickerItemClickListener(new OnStickerItemClickListener() {
                @Override
                public void onStickerItemClick(int version, String packageId, String stickerId) {
                    onStickerClick(version, packageId, stickerId);
                }
            });
            stickerAdapter.setOnStickerPreviewListener(new OnStickerPreviewListener() {
                @Override
                public void onStickerPreview(Sticker sticker) {
                    // Remembers the previewed sticker, or null, for perfomClickOnSelectedSticker.
                    // The callback gets version 0 and null ids when the preview is cleared.
                    StickerView.this.sticker = sticker;

                    if (listener != null) {
                        if (sticker != null) {
                            listener.onStickerPreview(sticker.getVersion(), sticker.getPackageId(), sticker.getNo());
                        } else {
                            listener.onStickerPreview(0, null, null);
                        }
                    }
                }
            });
            if (stickerPager != null) {
                stickerPager.setAdapter(stickerAdapter);
            }
        } else {
            NLog.e(TAG, "context=%s", context);
            hide();
        }
    }

    private Sticker sticker;
    /**
     * Sends the remembered preview as a normal sticker click and returns true, or returns false
     * when nothing is previewed. The preview is cleared, so a second call does nothing.
     */
    public boolean perfomClickOnSelectedSticker() {
        if (sticker == null) {
            return false;
        }

        onStickerClick(sticker.getVersion(), sticker.getPackageId(), sticker.getNo());
        sticker = null;

        return true;
    }

    private void onStickerPackageClick(int position) {
        // Indexes without a bounds check; callers pass positions from the tab list or the pager
        // built on this same list.
        StickerPackage stickerPackage = stickerPackages.get(position);

        if (listener != null) {
            listener.onStickerPackageClick(stickerPackage.getVersion(), stickerPackage.getId());
        }
    }

    /**
     * Reports the sticker first, then records its use and hides the view, which also closes a
     * Realm instance.
     */
    private void onStickerClick(int version, String packageId, String stickerId) {
        if (listener != null) {
            listener.onStickerClick(version, packageId, stickerId);
        }

        updateUseMillis(packageId, stickerId);

        hide();
    }

    /**
     * Stores the current time on the Sticker row matching the package id and sticker number; ids
     * with no matching row change nothing.
     */
    private void updateUseMillis(String packageId, String stickerId) {
        Realm realm = Realm.getDefaultInstance();

        Sticker sticker = realm.where(Sticker.class).equalTo("packageId", packageId).equalTo("no", stickerId).findFirst();
        if (sticker != null) {
            // Realm only allows changes to a managed object inside a transaction, so the single
            // setter call is wrapped in one.
            realm.beginTransaction();
            sticker.setUseMillis(System.currentTimeMillis());
            realm.commitTransaction();
        }

        realm.close();
    }

    public void setOnStickerClickListener(OnStickerClickListenerCallback listener) {
        this.listener = listener;
    }

    public interface OnStickerPackageItemClickListener {
        void onStickerPackageItemClick(View v);
    }

    public interface OnStickerItemClickListener {
        void onStickerItemClick(int version, String packageId, String stickerId);
    }

    public interface OnStickerPreviewListener {
        void onStickerPreview(Sticker sticker);
    }

    /**
     * Preview calls carry version 0 and null ids when the preview is cleared; package calls carry
     * the package version and id.
     */
    public interface OnStickerClickListenerCallback {
        void onStickerPackageClick(int version, String packageId);
        void onStickerClick(int version, String packageId, String stickerId);
        void onStickerPreview(int version, String packageId, String stickerId);
    }
}
