/*
 * Shows app information: the installed version name, an update row that appears only when a newer
 * version code is stored in AppPreferences, and rows that open a mobile web page, an app list page
 * or the open-source license screen. onCreate builds the views and wires one shared click
 * listener, and onResume recomputes the update row each time from the stored newest version. The
 * mobile web and app rows are hidden when the NDriveConfig flag is false, and each handled tap
 * logs an analytics code.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.android.base.utils.VersionUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.works.drive.R;

/**
 * 프로그램 정보 설정 화면
 */
public class SettingProgramInfoActivity extends NDriveBaseActivity {
    private static final String TAG = SettingProgramInfoActivity.class.getSimpleName();

    private TextView currentVersionText;

    /**
     * Starts hidden in initViews; setData shows it only when the stored version code is newer than
     * the installed one.
     */
    protected FrameLayout updateButton;
    private FrameLayout mobileButton;
    private FrameLayout applicationButton;
    protected FrameLayout licenseButton;

    protected TextView updateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initViews calls on the next line.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        initViews();
        initActionBar();
        setEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setData();
    }

    protected void initViews() {
        setContentView(R.layout.setting_program_info_activity);

        currentVersionText = (TextView) findViewById(R.id.settings_program_info_current_version_text);
        updateButton = (FrameLayout) findViewById(R.id.update_btn);
        mobileButton = (FrameLayout) findViewById(R.id.mobile_web_btn);
        applicationButton = (FrameLayout) findViewById(R.id.application_btn);
        licenseButton = (FrameLayout) findViewById(R.id.license_btn);
        updateText = (TextView) findViewById(R.id.update_text);

        // Keeps the row hidden until setData in onResume has compared the version codes.
        updateButton.setVisibility(View.GONE);
        setVisibleControls();
    }
    
    private void setVisibleControls() {
    	if(!NDriveConfig.isNaver()) {
    		mobileButton.setVisibility(View.GONE);
    		applicationButton.setVisibility(View.GONE);
    	}
    }

    /**
     * Action Bar Title 설정.
     */
    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_info_program);
    }

    protected void setEventListeners() {
        updateButton.setOnClickListener(clickListener);
        mobileButton.setOnClickListener(clickListener);
        applicationButton.setOnClickListener(clickListener);
        licenseButton.setOnClickListener(clickListener);
    }

    private void setData() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        String newestVersionName = preferences.getNewAppVersionName();
        String newestVersionCodeFromPreferences = preferences.getNewAppVersionCode();
        // Stays 0 when the stored code is null, empty or has non-digit characters, so the
        // comparison below then hides the update row for any non-negative installed code.
        int newestVersionCode = 0;

        // The isEmpty test is needed because isDigitsOnly returns true for an empty string, and
        // parseInt would throw on it.
        if(!TextUtils.isEmpty(newestVersionCodeFromPreferences) && TextUtils.isDigitsOnly(newestVersionCodeFromPreferences)) {
            newestVersionCode = Integer.parseInt(newestVersionCodeFromPreferences);
        }

        String currentVersionName = VersionUtils.getVersionName(this);
        int currentVersionCode = VersionUtils.getVersionCode(this);

        currentVersionText.setText(currentVersionName);

        // Example: an installed code of 115 with a stored code of 120 shows the update row, with
        // the stored version name formatted into its label. A stored 115, or no stored value,
        // hides the row and sets the plain update label.
        if(currentVersionCode < newestVersionCode) {
            updateButton.setVisibility(View.VISIBLE);
            updateText.setText(String.format(getResources().getString(R.string.settings_program_info_new_version_update), newestVersionName));
        }
        else {
            updateButton.setVisibility(View.GONE);
            updateText.setText(getString(R.string.settings_update_app));
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            int id = view.getId();

            if (id == R.id.update_btn) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Tries the Play Store market URI first. If starting it throws, the same intent,
                // still carrying FLAG_ACTIVITY_NEW_TASK, is started again with the Play Store web
                // address.
                try {
                    intent.setData(Uri.parse("market://details?id=com.nhn.android.ndrive"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch(Exception activityNotFoundException) {
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.nhn.android.ndrive"));
                    startActivity(intent);
                }

                AceHelper.nClick(TAG, "set", "update", null);
            }
            else if(id == R.id.mobile_web_btn) {
                // The mobile web and app rows open a fixed page address in the in-app
                // MiniWebBrowser activity instead of an external browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(SettingProgramInfoActivity.this, MiniWebBrowser.class);
                intent.setData(Uri.parse("http://m.naver.com"));
                startActivity(intent);

                AceHelper.nClick(TAG, "set", "web", null);
            }
            else if(id == R.id.application_btn) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(SettingProgramInfoActivity.this, MiniWebBrowser.class);
                intent.setData(Uri.parse("http://mobile.naver.com/application/androidApp.nhn?path=inApp"));

                startActivity(intent);
                AceHelper.nClick(TAG, "set", "apps", null);
            }
            else if(id == R.id.license_btn) {
                // Opens the open-source license screen inside this task, without the new-task flag
                // the other rows set.
                Intent intent = new Intent(SettingProgramInfoActivity.this, SettingOpenSourceLicenseActivity.class);
                startActivity(intent);

                AceHelper.nClick(TAG, "set", "license", null);
            }
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if(id == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    /**
     * Left empty; this screen does not react to base work finishing or failing.
     */
    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }
}
