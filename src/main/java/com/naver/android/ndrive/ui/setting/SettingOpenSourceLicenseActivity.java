/*
 * Shows the open-source license text, read once in onCreate from the license.txt asset into a
 * TextView, under an action bar with a back button.
 */
package com.naver.android.ndrive.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.nhn.android.works.drive.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class SettingOpenSourceLicenseActivity extends NDriveBaseActivity {

	private static final String TAG = "SettingsOpenSourceLicenseActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Requested before setContentView, because a window feature requested after the content is
        // set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting_open_source_license_activity);
		initActionBar();
        
        setLicenseText();
	}
	
	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
		actionbar.setTitleText(R.string.settings_license_title);
	}
	
	/**
	 * 라이선스 문구 화면에 할당
	 * 라이선스 텍스트 파일은 asset 파일로 저장되어 있음
	 */
    private void setLicenseText() {
        // Stays null if the asset cannot be read; the IOException is caught with no handling, and
        // the TextView then receives null.
        String content = null;
		try {
			// IOUtils.toString reads the whole asset stream into one String using the platform
			// default charset.
			content = IOUtils.toString(getAssets()
					.open("license.txt"));
		} catch (IOException e) {
		}
		// Found after setContentView in onCreate, so the id resolves within the inflated layout.
		TextView textview = (TextView) findViewById(R.id.open_source_license_text);
		textview.setText(content);
    }
    
    //////////////////////////////////////////////
    // 액션바에 대한 onclick 리스너
    //////////////////////////////////////////////
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button is handled; any other id is ignored.
			if (v.getId() == R.id.actionbar_back_button) {
				onBackPressed();
			}
		}
	};
	
	@Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void onBaseWorkDone() {
    }
}
