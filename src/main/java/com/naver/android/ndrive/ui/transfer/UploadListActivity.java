/*
 * Hosts the upload-progress screen: a pager whose page 0 is manual uploads and page 1 is automatic
 * uploads, with tabs that appear only when NDriveConfig.isNaver() is true. The cancel, start/stop
 * and delete-completed buttons pass their clicks to whichever upload-list fragment is showing.
 * Fragments call back through onChangeStatus, which rebuilds the status line and the buttons'
 * enabled states from that fragment's TransferItemManager counts. onCreate must set up the views
 * before initData, because initData moves the pager. Leaving by Back or by the close button
 * returns RESULT_OK with a refresh flag.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.helper.TransferItemManager;
import com.naver.android.ndrive.ui.widget.viewpager.SwipeableViewPager;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

/**
 * <PRE>
 * 1. ClassName	: UploadListActivity
 * 2. FileName	: UploadListActivity.java
 *
 */
public class UploadListActivity extends NDriveBaseActivity implements UploadListBaseFragment.OnUploadListListener {
    private static final String TAG = UploadListActivity.class.getSimpleName();

    public static final String EXTRA_RETRY = "extra_retry";

    private UploadListPagerAdapter pagerAdapter;
    private SwipeableViewPager viewPager;

    private Button cancelButton;
    private Button startStopButton;
    private Button deleteButton;

    /**
     * The over-quota upgrade banner: setStatusText may show it, and selecting the automatic page
     * hides it.
     */
    RelativeLayout uploadAddStorageLayout;

    /**
     * Index of the visible page (0 manual, 1 automatic), written by onPageSelected and by
     * initData.
     */
    private int pagePosition = 0;

    /**
     * Moving the tab underline and showing the cancel button only on the manual page; the upgrade
     * banner is hidden on the automatic page but is not re-shown on the way back, so only
     * setStatusText can show it again.
     */
    private ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            View manualTabLine = findViewById(R.id.upload_manual_tab_line);
            View autoTabLine = findViewById(R.id.upload_auto_tab_line);

            pagePosition = position;
            // Positions other than 0 and 1 leave all views as they are.
            switch (pagePosition) {
            case 0:
                manualTabLine.setVisibility(View.VISIBLE);
                autoTabLine.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                break;

            case 1:
                manualTabLine.setVisibility(View.GONE);
                autoTabLine.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                uploadAddStorageLayout.setVisibility(View.GONE);
                break;
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fetched before the id is checked, and cast on the assumption that every page
            // fragment is an UploadListBaseFragment.
            UploadListBaseFragment currentFragment = (UploadListBaseFragment) getCurrentFragment();

            if (v.getId() == R.id.upload_manual_tab_text) {
                viewPager.setCurrentItem(0);
                // Each action also logs a click statistic; the cancel, start and delete actions
                // use different category and code pairs in Naver and non-Naver builds.
                AceHelper.nClick(TAG, "upt", "sup", null);
            } else if (v.getId() == R.id.upload_auto_tab_text) {
                viewPager.setCurrentItem(1);
                AceHelper.nClick(TAG, "upt", "auto", null);
            } else if (v.getId() == R.id.upload_list_cancel_button) {
                currentFragment.cancelTransferConfirm();
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "upt", "stop", null);
                }
                else {
                    AceHelper.nClick(TAG, "udw", "scancel", null);
                }
            } else if (v.getId() == R.id.upload_list_start_stop_button) {
                currentFragment.toggleUpload();
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "upt", "start", null);
                }
                else {
                    AceHelper.nClick(TAG, "udw", "sstart", null);
                }

            } else if (v.getId() == R.id.upload_list_delete_button) {
                currentFragment.removeCompletedList();
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "upt", "deldone", null);
                }
                else {
                    AceHelper.nClick(TAG, "udw", "sdeldone", null);
                }
            } else if (v.getId() == R.id.upload_add_storage_layout) {
                SpaceUtils.openUpgradeSpaceUrl(UploadListActivity.this);
                AceHelper.nClick(TAG, "evt", "upgrade", null);
            } else if(v.getId() == R.id.actionbar_close_button) {
                finishWithResultOk();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.upload_list_activity);

        // Order matters: initViews creates viewPager and its adapter, and initData then selects a
        // page on it.
        initViews();
        initActionBar();
        initData();
    }

    private void initViews() {
        // Outside Naver builds the whole tab row is hidden and its labels get no click listeners.
        if (NDriveConfig.isNaver()) {
            TextView manualUploadTab = (TextView) findViewById(R.id.upload_manual_tab_text);
            manualUploadTab.setOnClickListener(onClickListener);

            TextView autoUploadTab = (TextView) findViewById(R.id.upload_auto_tab_text);
            autoUploadTab.setOnClickListener(onClickListener);
        }
        else {
            ((ViewGroup) findViewById(R.id.upload_tab_layout)).setVisibility(View.GONE);
        }
        pagerAdapter = new UploadListPagerAdapter(getSupportFragmentManager());
        viewPager = (SwipeableViewPager) findViewById(R.id.upload_list_pager);
        viewPager.setAdapter(pagerAdapter);
        // setOnPageChangeListener holds a single listener, so this replaces any listener set
        // earlier on the pager.
        viewPager.setOnPageChangeListener(onPageChangeListener);

        cancelButton = (Button) findViewById(R.id.upload_list_cancel_button);
        cancelButton.setOnClickListener(onClickListener);

        startStopButton = (Button) findViewById(R.id.upload_list_start_stop_button);
        startStopButton.setOnClickListener(onClickListener);

        deleteButton = (Button) findViewById(R.id.upload_list_delete_button);
        deleteButton.setOnClickListener(onClickListener);

        uploadAddStorageLayout = (RelativeLayout) findViewById(R.id.upload_add_storage_layout);
        uploadAddStorageLayout.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        // The shared click listener is passed here, and its actionbar_close_button branch finishes
        // the screen with a result.
        actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.transfer_upload_list);
    }

    private void initData() {
        // mode 2 = manual (device) uploads, mode 3 = auto (camera) uploads
        int initialPosition = 2;

        if (NDriveConfig.isNaver()) {
            // The intent extra is read only in Naver builds; other builds always open the manual
            // page. For example, extra 3 sets pagePosition 1 (automatic page), while 2 or any
            // unknown value keeps pagePosition 0.
            initialPosition = getIntent().getIntExtra("upload_list_init_mode", 2);
        }
        switch (initialPosition) {
            case 2:
                pagePosition = 0;
                break;
            case 3:
                pagePosition = 1;
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(pagePosition);
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * Called by the fragments through OnUploadListListener each time their transfer state changes;
     * both refreshes read the fragment that is showing now.
     */
    @Override
    public void onChangeStatus() {
        setStatusText();
        setButtonStatus();
    }

    /**
     * Status checks in order of priority: paused, uploads still remaining, errors (quota or
     * other), completed, and otherwise waiting. For example, with 0 remaining, 2 errors and no
     * quota error, the line shows the failed count of 2. Nothing happens if there is no fragment
     * or no item manager.
     */
    private void setStatusText() {
        UploadListBaseFragment currentFragment = (UploadListBaseFragment)getCurrentFragment();
        if(currentFragment != null) {
            TransferItemManager transferItemManager = currentFragment.getItemManager();
            if(transferItemManager != null) {
                ImageView statusMarkImage = (ImageView) findViewById(R.id.upload_status_mark_image);
                TextView statusText = (TextView) findViewById(R.id.upload_status_text);
                TextView lastDateText = (TextView) findViewById(R.id.upload_last_date_text);

                if (currentFragment.isPause()) {
                    statusMarkImage.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.upload_status_user_pause);
                    statusText.setTextColor(getResources().getColor(R.color.transfer_status_failed_text_color));
                    // lastDateText is only ever hidden here; the other branches leave it as it is.
                    lastDateText.setVisibility(View.GONE);
                }
                else if (currentFragment.getRemainCount() > 0) {
                    statusMarkImage.setVisibility(View.GONE);
                    // Progress excludes cancelled items from the total: with total 10, 2 cancelled
                    // and 3 succeeded, it shows 3 out of 8.
                    statusText.setText(Html.fromHtml(getString(R.string.upload_doing_count, currentFragment.getSuccessCount(), (currentFragment.getTotalCount() - currentFragment.getCancelCount()))));
                    statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
                }
                else if (transferItemManager.getErrorCount() > 0) {
                    if(transferItemManager.isOverQuotaError()) {
                        statusMarkImage.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.upload_status_over_upload_quota));
                        statusText.setTextColor(getResources().getColor(R.color.transfer_status_failed_text_color));

                        // The upgrade banner appears only in Naver builds and only for users who
                        // are not paid.
                        if(NDriveConfig.isNaver() && !UserPreferences.getInstance(getApplicationContext()).isPaidUser())
                        {
                            uploadAddStorageLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            uploadAddStorageLayout.setVisibility(View.GONE);
                        }
                    } else {
                        statusMarkImage.setVisibility(View.VISIBLE);
                        statusText.setText(Html.fromHtml(getString(R.string.transfer_failed_count, transferItemManager.getErrorCount())));
                        statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
                    }
                }
                else if (currentFragment.getSuccessCount() > 0) {
                    statusMarkImage.setVisibility(View.GONE);
                    statusText.setText(Html.fromHtml(getString(R.string.upload_completed_count, currentFragment.getSuccessCount())));
                    statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
                }
                else {
                    statusMarkImage.setVisibility(View.GONE);
                    statusText.setText(Html.fromHtml(getString(R.string.transfer_standby_count, transferItemManager.getPendingCount())));
                    statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
                }
            }
        }
    }

    /**
     * The start/stop button's label comes from the fragment's remaining count, but its enabled
     * state comes from the manager's counts. For example, 0 remaining with 1 failed item gives an
     * enabled "start" button. Delete is enabled only once at least one upload has succeeded.
     */
    private void setButtonStatus() {
        UploadListBaseFragment currentFragment = (UploadListBaseFragment)getCurrentFragment();
        if(currentFragment != null) {
            TransferItemManager transferItemManager = currentFragment.getItemManager();
            if(transferItemManager != null) {
                int failedCount = transferItemManager.getErrorCount();
                int canceledCount = transferItemManager.getCancelCount();
                int standbyCount = transferItemManager.getPendingCount();
                int startCount = transferItemManager.getStartCount();
                int successCount = transferItemManager.getSuccessCount();

                if (currentFragment.getRemainCount() == 0) {
                    startStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_btn_start_selector, 0, 0, 0);
                    startStopButton.setText(R.string.transfer_start);
                }
                else {
                    startStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_btn_stop_selector, 0, 0, 0);
                    startStopButton.setText(R.string.transfer_pause);
                }

                // If any item is failed, cancelled, waiting or started, there is still something
                // to cancel or restart.
                if (failedCount + canceledCount + standbyCount + startCount > 0) {
                    cancelButton.setEnabled(true);
                    startStopButton.setEnabled(true);
                }
                else {
                    cancelButton.setEnabled(false);
                    startStopButton.setEnabled(false);
                }

                if (successCount > 0) {
                    deleteButton.setEnabled(true);
                }
                else {
                    deleteButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Back behaves the same as the close button, so the caller always gets the same result.
     */
    @Override
    public void onBackPressed() {
        finishWithResultOk();
    }

    /**
     * The result is always RESULT_OK with refresh=true, whatever happened on this screen.
     */
    private void finishWithResultOk() {
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
