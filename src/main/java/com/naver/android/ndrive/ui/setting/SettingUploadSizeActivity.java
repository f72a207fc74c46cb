/*
 * Lets the user pick the upload size, stored in SettingsPreferences as 204 for best fit or 203 for
 * original. Callers open it through startActivity, which uses startActivityForResult with
 * REQUEST_CODE. A row tap checks its radio, writes the value, logs a click event and marks the
 * new-size notice in AppFirstRunPreferences as shown. setData then re-syncs the radio group from
 * preferences, as onResume also does.
 */
package com.naver.android.ndrive.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class SettingUploadSizeActivity extends NDriveBaseActivity implements View.OnClickListener
{
	private static final String TAG = SettingUploadSizeActivity.class.getSimpleName();
	
	/**
	 * Passed to startActivityForResult so the caller can recognize this screen's result.
	 */
	public static final int REQUEST_CODE = 7620;

	private SettingsPreferences settingsPreferences;

	private View bestFitSizeLayout;
	private View originalSizeLayout;
	private RadioGroup sizeRadioGroup;


	public static void startActivity(Activity caller) {
		// A null caller is ignored and nothing is started.
		if (caller != null) {
			Intent intent = new Intent(caller, SettingUploadSizeActivity.class);
			caller.startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void onBaseWorkDone() {
	}

	@Override
	public void onBaseWorkFailed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature comes before setContentView, which Android requires for window features.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.setting_upload_size_activity);

		settingsPreferences = SettingsPreferences.getInstance(this);

		initActionBar();
		initViews();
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
		actionbar.setTitleText( R.string.settings_upload_size );
	}

	private void initViews() {
		sizeRadioGroup = (RadioGroup) findViewById( R.id.setting_upload_size_radiogroup );
		bestFitSizeLayout = findViewById( R.id.setting_upsize_bestfit_layout );
		bestFitSizeLayout.setOnClickListener( this );
		originalSizeLayout = findViewById( R.id.setting_upsize_original_layout );
		originalSizeLayout.setOnClickListener( this );
	}

	/**
	 * Only the two row layouts are registered here in initViews; the radio branches save only when
	 * the button is checked. The notice flag below is set after any click, whichever branch ran or
	 * none.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if ( id == R.id.setting_upsize_bestfit_layout ) {
			sizeRadioGroup.check( R.id.setting_checkbox_upsize_bestfit );
			settingsPreferences.setUploadSize( 204 );
			AceHelper.nClick( SettingUploadSizeActivity.class.getSimpleName(), "set", "upopt", null );
		} else if ( id == R.id.setting_checkbox_upsize_bestfit ) {
			boolean isChecked = ((RadioButton)v).isChecked();
			if ( isChecked ) {
				settingsPreferences.setUploadSize( 204 );
			}
			AceHelper.nClick( SettingUploadSizeActivity.class.getSimpleName(), "set", "upopt", null );
		} else if ( id == R.id.setting_upsize_original_layout ) {
			sizeRadioGroup.check( R.id.setting_checkbox_upsize_original );
			settingsPreferences.setUploadSize( 203 );
			AceHelper.nClick( SettingUploadSizeActivity.class.getSimpleName(), "set", "uporg", null );
		} else if ( id == R.id.setting_checkbox_upsize_original ) {
			boolean isChecked = ((RadioButton)v).isChecked();
			if ( isChecked ) {
				settingsPreferences.setUploadSize( 203 );
			}
			AceHelper.nClick( SettingUploadSizeActivity.class.getSimpleName(), "set", "uporg", null );
		}

		// 새 업로드 사이즈 안내를 더이상 보이지 않도록 설정한다.
		AppFirstRunPreferences.getInstance(this).setUploadSizeChangedIsShown();

		setData();
	}

	private void setData() {
		// Only 203 shows the original radio; any other value, including an unset one, shows best
		// fit.
		if ( settingsPreferences.getUploadSize() == 203 ) {
			sizeRadioGroup.check( R.id.setting_checkbox_upsize_original );
		} else {
			sizeRadioGroup.check( R.id.setting_checkbox_upsize_bestfit );
		}
	}


	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if ( v.getId() == R.id.actionbar_back_button ) {
				onBackPressed();
			}
		}
	};

}
