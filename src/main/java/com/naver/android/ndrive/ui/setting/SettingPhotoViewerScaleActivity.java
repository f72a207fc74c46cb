/*
 * Lets the user choose fit-screen or fit-width photo scaling, stored in SettingsPreferences as 501
 * and 502. Tapping either row checks the matching radio button, writes the value, logs an
 * analytics code chosen by the NDriveConfig flag, and then re-syncs the radio group from the
 * stored value. onResume does the same sync, so the selection shown comes from preferences and not
 * from the radio group's own saved state.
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

public class SettingPhotoViewerScaleActivity extends NDriveBaseActivity {
	private static final String TAG = SettingPhotoViewerScaleActivity.class.getSimpleName();

	private SettingsPreferences settingsPreferences;

	/**
	 * Holds the two radio buttons; it is only changed through check(), so one button is selected
	 * at a time.
	 */
	private RadioGroup radioGroup;
	private View fitScreenLayout;
	private View fitWidthLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before initViews calls setContentView, which Android requires.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        settingsPreferences = SettingsPreferences.getInstance(this);

        // initViews must run before setEventListeners, which attaches listeners to the row views
        // it looks up.
        initViews();
        initActionBar();
        setEventListeners();
    }

	@Override
	protected void onResume() {
		super.onResume();

		setData();
	}

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.setting_photo_viewer_scale_title_text);
    }

    private void initViews() {
        setContentView(R.layout.setting_photo_viewer_scale_activity);

        radioGroup = (RadioGroup) findViewById(R.id.setting_fit_screen_radiogroup);

        fitScreenLayout = (View) findViewById(R.id.setting_fit_screen_layout);
        fitWidthLayout = (View) findViewById(R.id.setting_fit_width_layout);
    }

	private void setEventListeners() {
		fitScreenLayout.setOnClickListener(clickListener);
		fitWidthLayout.setOnClickListener(clickListener);
    }

	/**
	 * Any stored value other than 501 selects fit width, so an unset or unknown scale type shows
	 * as fit width.
	 */
	private void setData() {
		// 501: fit screen, otherwise fit width
		if (settingsPreferences.getPhotoViewerScaleType() == 501) {
            radioGroup.check(R.id.setting_checkbox_fit_screen);
        } else {
        	radioGroup.check(R.id.setting_checkbox_fit_width);
        }
    }

    /**
     * Shared by both rows. Each row branch checks its button, saves 501 for fit screen or 502 for
     * fit width, and logs the choice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if(id == R.id.setting_fit_screen_layout) {
                radioGroup.check(R.id.setting_checkbox_fit_screen);
                settingsPreferences.setPhotoViewerScaleType(501);
                if(NDriveConfig.isNaver()) {
                	AceHelper.nClick(TAG, "set", "phoscr", null);
                } else {
                	AceHelper.nClick(TAG, "set", "picfit", null);
                }
            }
			else if(id == R.id.setting_checkbox_fit_screen) {
				// The branches for the radio buttons' own ids save only when the button ends up
				// checked, but they log the choice either way.
				boolean checked = ((RadioButton) view).isChecked();

	            if (checked) {
	                settingsPreferences.setPhotoViewerScaleType(501);
	            }

	            if(NDriveConfig.isNaver()) {
                	AceHelper.nClick(TAG, "set", "phoscr", null);
                } else {
                	AceHelper.nClick(TAG, "set", "picfit", null);
                }
			}
            else if(id == R.id.setting_fit_width_layout) {
                radioGroup.check(R.id.setting_checkbox_fit_width);
                settingsPreferences.setPhotoViewerScaleType(502);
                if(NDriveConfig.isNaver()) {
                	AceHelper.nClick(TAG, "set", "phowid", null);
                } else {
                	AceHelper.nClick(TAG, "set", "picwidth", null);
                }
            }
			else if(id == R.id.setting_checkbox_fit_width) {
				boolean checked = ((RadioButton) view).isChecked();

	            if (checked) {
	                settingsPreferences.setPhotoViewerScaleType(502);
	            }
	            if(NDriveConfig.isNaver()) {
                	AceHelper.nClick(TAG, "set", "phowid", null);
                } else {
                	AceHelper.nClick(TAG, "set", "picwidth", null);
                }
			}

            // Re-reads the preference after every click, including ids that no branch matches. For
            // example, a fit-width tap saves 502, and setData then checks the fit-width button
            // again.
            setData();
        }
    };

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.actionbar_back_button) {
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
