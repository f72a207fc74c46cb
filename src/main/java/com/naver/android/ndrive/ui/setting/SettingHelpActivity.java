/*
 * Shows the help menu with three rows: a FAQ page and an inquiry page, both opened in
 * MiniWebBrowser, and a notice archive. onCreate requests the action bar feature, inflates the
 * layout, binds the rows, sets up the action bar with a back button, and attaches one click
 * listener that tells the rows apart by view id. Opening the notice archive also resets the stored
 * new-notice count to 0.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.works.drive.R;

/**
 * 설정  - 도움말 화면
 */
public class SettingHelpActivity extends NDriveBaseActivity {

	/**
	 * Bound in initViews with a cast to RelativeLayout, so the layout must declare this id with
	 * that type or the cast throws.
	 */
	private RelativeLayout settingServiceHelpLayout;

	private RelativeLayout settingReportLayout;

    private RelativeLayout settingHelpNoticeLayout;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Requested before initViews calls setContentView, because a window feature requested
        // after the content is set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		initViews();
		initActionBar();
        setEventListeners();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_title_bar_help);
    }

    private void initViews() {
        setContentView(R.layout.setting_help_activity);
        settingServiceHelpLayout = (RelativeLayout) findViewById(R.id.setting_service_help_layout);
        settingReportLayout = (RelativeLayout) findViewById(R.id.setting_report_layout);
        settingHelpNoticeLayout = (RelativeLayout) findViewById(R.id.setting_help_notice_layout);
    }

    private void setEventListeners() {
        settingServiceHelpLayout.setOnClickListener(clickListener);
        settingReportLayout.setOnClickListener(clickListener);
        settingHelpNoticeLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.setting_service_help_layout) {
                // The intent names MiniWebBrowser explicitly through setClass, carries the page
                // address as data, and passes the app name under the "appID" extra.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Both web intents set FLAG_ACTIVITY_NEW_TASK, while the notice intent below sets
                // no flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(SettingHelpActivity.this, MiniWebBrowser.class);
                intent.setData(Uri.parse("http://m.help.example/faq/list.nhn?falias=mo_ndrive_app"));
                intent.putExtra("appID", NDriveConstants.getAppName());
                startActivity(intent);
            } else if (id == R.id.setting_report_layout) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(SettingHelpActivity.this, MiniWebBrowser.class);
                // Built the same way as the FAQ intent, except for the page address.
                intent.setData(Uri.parse("http://m.help.example/inquiry.nhn?alias=mo_ndrive_app"));
                intent.putExtra("appID", NDriveConstants.getAppName());
                startActivity(intent);
            } else if( id == R.id.setting_help_notice_layout) {
                // Resets the stored new-notice count to 0 before the archive opens, whether or not
                // the user then reads any notice.
                BadgePreferences.getInstance(getApplicationContext()).setNewNoticeCount(0);
                // An explicit intent with no flags, data or extras.
                Intent intent = new Intent(SettingHelpActivity.this, NaverNoticeArchiveActivity.class);
                startActivity(intent);

            }
        }
    };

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
            // Only the back button is handled; any other id is ignored.
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

}
