/*
 * Lets the user pick which viewer opens documents. The choice is stored as an integer through
 * SettingsPreferences and shown as the checked button of a RadioGroup. onCreate requests the
 * action bar feature, gets the preferences instance, inflates and binds the views, and attaches
 * one shared click listener to the three row layouts. Each click checks a button, writes the
 * matching value, logs a statistics event whose label depends on NDriveConfig.isNaver(), and then
 * calls setData to reread the preference into the group. onResume also calls setData, so the group
 * follows the stored value whenever the screen comes back.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

/**
 * 문서 뷰어 선택 설정 화면
 * 
 */
public class SettingDocumentViewerSelectActivity extends NDriveBaseActivity {

	/**
	 * Passed as the first argument of every AceHelper.nClick call in this class, so events carry
	 * the simple class name.
	 */
	private static final String TAG = SettingDocumentViewerSelectActivity.class.getSimpleName();

    /**
     * Holds the three viewer radio buttons; clickListener and setData both select one of them by
     * button id.
     */
    private RadioGroup radioGroup;

    /**
     * Tappable rows, one per choice; setEventListeners gives each the same clickListener.
     */
    private View naverOfficeLayout;
    private View otherViewerLayout;
    private View noneLayout;

    /**
     * Read by setData and written by clickListener; it is assigned in onCreate before any listener
     * is attached.
     */
    private SettingsPreferences settingsPreferences;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this runs before initViews;
        // requesting it after the content is set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Must be set before setEventListeners and onResume, since both paths end up using it.
        settingsPreferences = SettingsPreferences.getInstance(this);
		initViews();
		initActionBar();
        setEventListeners();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored viewer type each time the activity returns to the foreground, so a
        // value changed elsewhere is shown.
        setData();
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.select_documents_viewer_title);
    }

    private void initViews() {
        // The layout is inflated first because the findViewById calls below only find views in
        // content that is already set.
        setContentView(R.layout.setting_viewer_select_activity);
		radioGroup = (RadioGroup) findViewById(R.id.setting_viewer_select_radiogroup);
        naverOfficeLayout = findViewById(R.id.setting_viewer_naver_office_layout);
        otherViewerLayout = findViewById(R.id.setting_viewer_other_app_layout);
        noneLayout = findViewById(R.id.setting_viewer_select_none_layout);
    }

    private void setEventListeners() {
        // All three rows share one listener, which tells them apart by view id.
        naverOfficeLayout.setOnClickListener(clickListener);
        otherViewerLayout.setOnClickListener(clickListener);
        noneLayout.setOnClickListener(clickListener);
    }

    // 뷰어 종류: 1 = 오피스, 2 = 다른 앱, 0 = 선택 안 함
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id decides both the stored value and the statistics label.
            int id = v.getId();
            if (id == R.id.setting_viewer_naver_office_layout) {
                radioGroup.check(R.id.setting_checkbox_viewer_naver_office);
                settingsPreferences.setDefaultDocumentsViewer(1);
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "naveroffice", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "doffice", null);
                }
            } else if (id == R.id.setting_checkbox_viewer_naver_office) {
                // A radio button click stores 1 only if the button reports checked, but the
                // statistics event is sent either way.
                boolean checked = ((RadioButton)v).isChecked();
                if (checked) {
                    settingsPreferences.setDefaultDocumentsViewer(1);
                }
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "naveroffice", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "doffice", null);
                }
            } else if (id == R.id.setting_viewer_other_app_layout) {
                radioGroup.check(R.id.setting_checkbox_viewer_other_app);
                settingsPreferences.setDefaultDocumentsViewer(2);
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "docothers", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "dapp", null);
                }
            } else if (id == R.id.setting_checkbox_viewer_other_app) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked) {
                    settingsPreferences.setDefaultDocumentsViewer(2);
                }
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "docothers", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "dapp", null);
                }
            } else if (id == R.id.setting_viewer_select_none_layout) {
                // Choosing none stores 0, which is also the value setData falls back to for
                // anything other than 1 or 2.
                radioGroup.check(R.id.setting_checkbox_viewer_select_none);
                settingsPreferences.setDefaultDocumentsViewer(0);
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "docnone", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "dnone", null);
                }
            } else if (id == R.id.setting_checkbox_viewer_select_none) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked) {
                    settingsPreferences.setDefaultDocumentsViewer(0);
                }
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(TAG, "set",  "docnone", null);
                } else {
                    AceHelper.nClick(TAG, "set",  "dnone", null);
                }
            }

            // Runs after every branch, and also when no id matched, so the checked button always
            // comes from the stored value.
            setData();
        }
    };

    private void setData() {
        // Stored value 1 checks the office button and 2 checks the other-app button. Any other
        // value, such as 0 or an unexpected 5, checks the none button.
        int viewerType = settingsPreferences.getDefaultDocumentsViewer();
        if(viewerType == 1) {
            radioGroup.check(R.id.setting_checkbox_viewer_naver_office);
        } else if(viewerType == 2){
            radioGroup.check(R.id.setting_checkbox_viewer_other_app);
        } else {
            radioGroup.check(R.id.setting_checkbox_viewer_select_none);
        }
    }

    /**
     * Left empty; this screen does nothing with base work results.
     */
    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void onBaseWorkDone() {
    }


    //////////////////////////////////////////////
    // 액션바에 대한 onclick 리스너
    //////////////////////////////////////////////
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is handled; any other action bar view clicked here does
            // nothing.
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

}
