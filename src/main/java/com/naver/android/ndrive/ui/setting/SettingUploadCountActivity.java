/*
 * Lets the user choose between two upload count options, stored in SettingsPreferences as 602 for
 * the best-fit row and 601 for the one-count row. Tapping a row checks its radio, writes the value
 * and logs a click event. setData then re-checks the radio group from the stored value. onResume
 * does the same, so the screen reflects preferences each time it returns to the front.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class SettingUploadCountActivity extends NDriveBaseActivity {

	private static final String TAG = "SettingsUploadSizeActivity";

	private View bestFitCountLayout;
	private View oneCountLayout;

	private RadioGroup radioGroup;
	private SettingsPreferences settingsPreferences;

	/**
	 * Only the two row layouts are registered with this listener in setEventListeners; the
	 * radio-button branches write only when the button is checked. Every path ends in setData, so
	 * the checked radio matches what was saved.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if ( id == R.id.setting_upload_best_count_layout ) {
				radioGroup.check( R.id.setting_checkbox_upload_best_count );
				settingsPreferences.setUploadCount( 602 );
				AceHelper.nClick( SettingUploadCountActivity.class.getSimpleName(), "set", "cntopt", null );
			} else if ( id == R.id.setting_checkbox_upload_best_count ) {
				boolean isChecked = ((RadioButton)v).isChecked();
				if ( isChecked ) {
					settingsPreferences.setUploadCount( 602 );
				}
				AceHelper.nClick( SettingUploadCountActivity.class.getSimpleName(), "set", "cntopt", null );
			} else if ( id == R.id.setting_upload_one_count_layout ) {
				radioGroup.check( R.id.setting_checkbox_upload_one_count );
				settingsPreferences.setUploadCount( 601 );
				AceHelper.nClick( SettingUploadCountActivity.class.getSimpleName(), "set", "cnt1", null );
			} else if ( id == R.id.setting_checkbox_upload_one_count ) {
				boolean isChecked = ((RadioButton)v).isChecked();
				if ( isChecked ) {
					settingsPreferences.setUploadCount( 601 );
				}
				AceHelper.nClick( SettingUploadCountActivity.class.getSimpleName(), "set", "cnt1", null );
			}
			setData();
		}
	};

	@Override
	public void onBaseWorkDone() {
	}

	@Override
	public void onBaseWorkFailed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before initViews calls setContentView, since Android requires window features
		// to be requested before content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		settingsPreferences = SettingsPreferences.getInstance(this);

		initViews();
		initActionBar();
		setEventListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// refresh the content
		setData();
	}

	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		actionbar.setCustomView( R.layout.actionbar_normal_with_back_title_layout );
		actionbar.setTitleText( R.string.settings_trans_count );
	}

	private void initViews() {
		setContentView( R.layout.setting_upload_count_activity );

		radioGroup = (RadioGroup) findViewById(R.id.setting_upload_count_radiogroup);
		bestFitCountLayout = findViewById(R.id.setting_upload_best_count_layout);
		oneCountLayout= findViewById(R.id.setting_upload_one_count_layout);
	}

	private void setEventListeners() {
		bestFitCountLayout.setOnClickListener( clickListener );
		oneCountLayout.setOnClickListener( clickListener );
	}

	/**
	 * Any stored value other than 602, including an unset one, shows the one-count radio as
	 * checked.
	 */
	private void setData() {
		if ( settingsPreferences.getUploadCount() == 602 ) {
			radioGroup.check( R.id.setting_checkbox_upload_best_count );
		} else {
			radioGroup.check( R.id.setting_checkbox_upload_one_count );
		}
	}

	/**
	 * Only the back button id is handled; other action bar taps do nothing.
	 */
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if ( v.getId() == R.id.actionbar_back_button ) {
				onBackPressed();
			}
		}
	};

}
