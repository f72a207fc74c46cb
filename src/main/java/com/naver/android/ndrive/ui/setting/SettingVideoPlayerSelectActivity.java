/*
 * Lets the user pick which video player to use from three rows, and stores the choice in
 * SettingsPreferences as 401, 402 or 403. Each row tap checks its radio, saves the value and logs
 * a click event with its own label. setData then re-checks the radio group from the stored value.
 * It maps several SettingsConstants player values onto the same radio, so a value written
 * elsewhere still selects a row. onResume repeats it so the screen matches preferences when it
 * comes back.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class SettingVideoPlayerSelectActivity extends NDriveBaseActivity {

	private View naverMovieLayout;
	private View otherMovieLayout;
	private View noneLayout;

	private RadioGroup radioGroup;

	private SettingsPreferences settingsPreferences;
	/**
	 * Only the three row layouts are registered with this listener in setEventListeners; the
	 * radio-button branches save only when the tapped button ends up checked. The final setData
	 * call keeps the checked radio in line with what was just saved.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if ( id == R.id.setting_movie_naver_media_player_layout ) {
				radioGroup.check( R.id.setting_checkbox_movie_naver_media_player );
				settingsPreferences.setSelectMoviePlayer( 401 );
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "navermedia", null );
			} else if ( id == R.id.setting_checkbox_movie_naver_media_player ) {
				boolean isChecked = ((RadioButton)v).isChecked();
				if ( isChecked ) {
					settingsPreferences.setSelectMoviePlayer( 401 );
				}
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "navermedia", null );
			} else if ( id == R.id.setting_movie_other_app_layout ) {
				radioGroup.check( R.id.setting_checkbox_movie_other_app );
				settingsPreferences.setSelectMoviePlayer( 402 );
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "others", null );
			} else if ( id == R.id.setting_checkbox_movie_other_app ) {
				boolean isChecked = ((RadioButton)v).isChecked();
				if ( isChecked ) {
					settingsPreferences.setSelectMoviePlayer( 402 );
				}
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "others", null );
			} else if ( id == R.id.setting_movie_select_none_layout ) {
				radioGroup.check( R.id.setting_checkbox_movie_select_none );
				settingsPreferences.setSelectMoviePlayer( 403 );
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "playnone", null );
			} else if ( id == R.id.setting_checkbox_movie_select_none ) {
				boolean isChecked = ((RadioButton)v).isChecked();
				if ( isChecked ) {
					settingsPreferences.setSelectMoviePlayer( 403 );
				}
				AceHelper.nClick( SettingVideoPlayerSelectActivity.class.getSimpleName(), "set", "playnone", null );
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
		// Requested before initViews calls setContentView, since window features must be requested
		// before content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		settingsPreferences = SettingsPreferences.getInstance(this);

		// initViews must run before setEventListeners, which attaches the listener to the row
		// views it looks up.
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
		actionbar.setTitleText( R.string.setting_select_player_title );
	}

	private void initViews() {
		setContentView(R.layout.setting_movie_select_activity);

		radioGroup = (RadioGroup) findViewById(R.id.setting_movie_select_radiogroup);
		naverMovieLayout = findViewById(R.id.setting_movie_naver_media_player_layout);
		otherMovieLayout = findViewById(R.id.setting_movie_other_app_layout);
		noneLayout = findViewById(R.id.setting_movie_select_none_layout);

	}

	private void setEventListeners() {
		naverMovieLayout.setOnClickListener( clickListener );
		otherMovieLayout.setOnClickListener( clickListener );
		noneLayout.setOnClickListener( clickListener );
	}

	/**
	 * Three media-player constants all check the first radio and SELECT_OTHER_PLAYER checks the
	 * second. Any other stored value falls to default and checks the none radio, so every path
	 * leaves one radio selected.
	 */
	private void setData() {
		int checkedPlayer = settingsPreferences.getSelectMoviePlayer();
		switch( checkedPlayer )
		{
		case SettingsConstants.SELECT_NAVER_MEDIA_PLAYER:
		case SettingsConstants.SELECT_HD_NAVER_MEDIA_PLAYER:
		case SettingsConstants.SELECT_NORMAL_NAVER_MEDIA_PLAYER:
		{
			radioGroup.check( R.id.setting_checkbox_movie_naver_media_player );
			break;
		}
		case SettingsConstants.SELECT_OTHER_PLAYER:
		{
			radioGroup.check( R.id.setting_checkbox_movie_other_app );
			break;
		}
		default:
		{
			radioGroup.check( R.id.setting_checkbox_movie_select_none );
			break;
		}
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
