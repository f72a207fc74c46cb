/*
 * Shows the settings screen that groups photo scale, document viewer, video player and movie
 * subtitle options, and sends each row to its own screen or preference. onCreate inflates the
 * layout, binds every row to one shared click listener and the subtitle switch to a checked-change
 * listener, then hides the video rows when the NDriveConfig flag is false. Each onResume re-reads
 * SettingsPreferences, so the scale label and subtitle switch show changes made on the child
 * screens.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class SettingPhotoDocMovActivity extends NDriveBaseActivity {
    private static final String TAG = SettingPhotoDocMovActivity.class.getSimpleName();

    /**
     * Shared settings store, read in setData on every resume and written by the subtitle switch
     * listener.
     */
    private SettingsPreferences settingsPreferences;

    View settingViewerLayout;
    View settingPlayerLayout;
    RelativeLayout settingMovieSubtitleLayout;
    Switch settingMovieSubtitleSwitch;

    TextView scaleTitle;
    View settingScaleTitleLayout;

    /**
     * Divider under the subtitle row; it is hidden together with that row so no stray line
     * remains.
     */
    private View emptySubtitleLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView on the next line,
        // because Android rejects requestFeature once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting_photo_doc_mov_activity);

        // Must be assigned before onResume runs setData, which reads it.
        settingsPreferences = SettingsPreferences.getInstance(this);

        initActionBar();
        initViews();
    }


    private void initViews() {
        settingScaleTitleLayout = (View) findViewById(R.id.setting_photo_viewer_scale_title_layout);
        settingScaleTitleLayout.setOnClickListener(onClickListener);

        settingViewerLayout = (View) findViewById(R.id.setting_viewer_layout);
        settingViewerLayout.setOnClickListener(onClickListener);

        settingPlayerLayout = (View) findViewById(R.id.setting_player_layout);
        settingPlayerLayout.setOnClickListener(onClickListener);

        settingMovieSubtitleLayout = (RelativeLayout) findViewById(R.id.setting_movie_subtitle_layout);
        settingMovieSubtitleLayout.setOnClickListener(onClickListener);

        settingMovieSubtitleSwitch = (Switch) findViewById(R.id.setting_checkbox_movie_subtitle);
        settingMovieSubtitleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        scaleTitle = (TextView) findViewById(R.id.txt_img_photo_viewer_scale_title);
        emptySubtitleLine = (View) findViewById(R.id.empty_subtitle_line);

        // Runs after every findViewById above, because it touches the player, subtitle and divider
        // views.
        setVisibleControls();
  	}
    
    /**
     * Hides the player row, the subtitle row and its divider when the NDriveConfig flag is false;
     * otherwise the layout's own visibility is left as is.
     */
    private void setVisibleControls() {
    	if(!NDriveConfig.isNaver()) {
    		settingPlayerLayout.setVisibility(View.GONE);
    		settingMovieSubtitleLayout.setVisibility(View.GONE);
    		emptySubtitleLine.setVisibility(View.GONE);
    	}
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_view_photo_doc_mov_set_title);
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if(id == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on every resume rather than once in onCreate: the scale screen opened from
        // here writes the preference, and the label must show the new value on return.
        showProgress();
        setData();
        hideProgress();
    }

    private void setData() {
        // 501: fit screen, otherwise fit width
        if (settingsPreferences.getPhotoViewerScaleType() == 501) {
            scaleTitle.setText(getResources().getString(R.string.settings_fit_screen));
        } else {
            scaleTitle.setText(getResources().getString(R.string.settings_fit_width));
        }

        // A plain setChecked here would, whenever the stored value differs from the switch, run
        // onCheckedChangeListener and log a caption on/off click on resume; the helper is given
        // that listener together with the stored value.
        CheckableUtil.setSwitchCheckWithOutEvent(settingMovieSubtitleSwitch, settingsPreferences.getMovieSubtitle(), onCheckedChangeListener);
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The id check limits this listener to the subtitle switch; the new state is saved at
			// once and logged as captionon or captionoff.
			if (buttonView.getId() == R.id.setting_checkbox_movie_subtitle) {
                settingsPreferences.setMovieSubtitle(isChecked);
                
                if(isChecked == true) {
                	AceHelper.nClick(TAG, "set", "captionon", null);
                }
                else {
                	AceHelper.nClick(TAG, "set", "captionoff", null);
                }
                
            }
		}
	};

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();

			if (id == R.id.setting_movie_subtitle_layout) {
				// Tapping anywhere on the row flips the switch, which fires
				// onCheckedChangeListener, so saving and logging happen in one place.
				settingMovieSubtitleSwitch.toggle();
			}
			else if (id == R.id.setting_player_layout) {
				Intent settingIntent = new Intent(SettingPhotoDocMovActivity.this, SettingVideoPlayerSelectActivity.class);
                startActivity(settingIntent);
                AceHelper.nClick(TAG, "set", "player", null);
			}
			else if (id == R.id.setting_viewer_layout) {
				Intent settingViewerIntent = new Intent(SettingPhotoDocMovActivity.this, SettingDocumentViewerSelectActivity.class);
				startActivity(settingViewerIntent);
				// The analytics code for the same action depends on the NDriveConfig flag:
				// docviewer or doc here, phoset or pic in the scale branch below.
				if(NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "set", "docviewer", null);
				} else {
					AceHelper.nClick(TAG, "set", "doc", null);
				}
			}
			else if (id == R.id.setting_photo_viewer_scale_title_layout) {
				Intent photoIntent = new Intent(SettingPhotoDocMovActivity.this, SettingPhotoViewerScaleActivity.class);
				startActivity(photoIntent);
				if(NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "set", "phoset", null);
				} else {
					AceHelper.nClick(TAG, "set", "pic", null);
				}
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
