/*
 * Lets the user choose which screen the app opens first. The choice is stored as one of seven
 * integer codes through SettingsPreferences and shown as a checked button in a RadioGroup. Setup
 * runs in a fixed order: request the action bar feature, get the preferences, inflate and bind the
 * views, set up the action bar, then attach one shared click listener to the seven row layouts. A
 * row click checks its button, stores the code, logs a statistics event, and calls setData, which
 * reads the code back and checks the matching button. onResume also calls setData, so the
 * selection follows the stored preference whenever the screen reappears.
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

/**
 * 첫 화면 모먼트, 라스트 사진, 사진앨범 등 선택 화면
 * 
 * 
 */
public class SettingFirstScreenActivity extends NDriveBaseActivity {

    /**
     * Holds the seven first-screen radio buttons; setData and clickListener select one of them by
     * button id.
     */
    private RadioGroup sizeRadioGroup;

    /**
     * Rows that take taps, one per choice; clickListener maps each row to a code from 701 to 707.
     */
    private View lastScreenLayout;
    private View momentLayout;
    private View picDateLayout;
    private View picFolderLayout;
    private View movLayout;
    private View docLayout;
    private View folderLayout;

    /**
     * Read by setData and written by clickListener; it is assigned in onCreate before views or
     * listeners exist.
     */
    private SettingsPreferences settingsPreferences;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView in initViews, because a window feature requested after
        // the content is set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Needed before onResume runs setData, which reads from it immediately.
        settingsPreferences = SettingsPreferences.getInstance(this);
		initViews();
		initActionBar();
        setEventListeners();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved first-screen code into the group each time the screen returns to the
        // foreground.
        setData();
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_first_layout_set);
    }

    private void initViews() {
        // Inflated before the lookups below, since findViewById only finds views in content that
        // is already set.
        setContentView(R.layout.setting_first_screen_activity);
		sizeRadioGroup = (RadioGroup) findViewById(R.id.setting_first_screen_group);
        lastScreenLayout = findViewById(R.id.setting_first_screen_last);
        momentLayout = findViewById(R.id.setting_first_screen_moment);
        picDateLayout = findViewById(R.id.setting_first_screen_pic_date);
        picFolderLayout = findViewById(R.id.setting_first_screen_pic_folder);
        movLayout = findViewById(R.id.setting_first_screen_movie);
        docLayout = findViewById(R.id.setting_first_screen_doc);
        folderLayout = findViewById(R.id.setting_first_screen_folder);
    }

    private void setEventListeners() {
        // All seven rows share one listener, which tells them apart by view id.
        lastScreenLayout.setOnClickListener(clickListener);
        momentLayout.setOnClickListener(clickListener);
        picDateLayout.setOnClickListener(clickListener);
        picFolderLayout.setOnClickListener(clickListener);
        movLayout.setOnClickListener(clickListener);
        docLayout.setOnClickListener(clickListener);
        folderLayout.setOnClickListener(clickListener);
    }

    // 첫 화면 값: 701 라스트, 702 모먼트, 703 사진(날짜), 704 사진(폴더), 705 동영상, 706 문서, 707 폴더
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // There are two groups of branches. The first seven handle rows and always store the
            // code. The next seven handle radio buttons and store only when the button is checked.
            // Both groups send the same label for a given choice; for example, the movie row and
            // the movie button both log "video".
            int id = v.getId();
            if (id == R.id.setting_first_screen_last) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_last);
                // Tapping the last-screen row checks its button, stores 701 and logs "last"; the
                // other rows follow the same pattern with 702 to 707.
                settingsPreferences.setFirstScreen(701);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "last", null);
            } else if (id == R.id.setting_first_screen_moment) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_moment);
                settingsPreferences.setFirstScreen(702);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photope", null);
            } else if (id == R.id.setting_first_screen_pic_date) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_pic_date);
                settingsPreferences.setFirstScreen(703);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photoall", null);
            } else if (id == R.id.setting_first_screen_pic_folder) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_pic_folder);
                settingsPreferences.setFirstScreen(704);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photofol", null);
            } else if (id == R.id.setting_first_screen_movie) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_movie);
                settingsPreferences.setFirstScreen(705);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "video", null);
            } else if (id == R.id.setting_first_screen_doc) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_doc);
                settingsPreferences.setFirstScreen(706);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "word", null);
            } else if (id == R.id.setting_first_screen_folder) {
                sizeRadioGroup.check(R.id.setting_checkbox_first_folder);
                settingsPreferences.setFirstScreen(707);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "folder", null);
            } else if (id == R.id.setting_checkbox_first_last) {
                // A checked button stores 701; an unchecked one stores nothing, yet the "last"
                // event is still logged.
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(701);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "last", null);
            } else if (id == R.id.setting_checkbox_first_moment) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(702);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photope", null);
            } else if (id == R.id.setting_checkbox_first_pic_date) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(703);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photoall", null);
            } else if (id == R.id.setting_checkbox_first_pic_folder) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(704);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "photofol", null);
            } else if (id == R.id.setting_checkbox_first_movie) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(705);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "video", null);
            } else if (id == R.id.setting_checkbox_first_doc) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(706);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "word", null);
            } else if (id == R.id.setting_checkbox_first_folder) {
                boolean checked = ((RadioButton)v).isChecked();
                if (checked)
                    settingsPreferences.setFirstScreen(707);
                AceHelper.nClick(SettingFirstScreenActivity.class.getSimpleName(), "set",  "folder", null);
            }
            // Overrides whatever the branch above checked with the stored code, so the group
            // reflects the preference even when no branch matched.
            setData(); // 한번 더 해준다 
        }
    };


    private void setData() {
        // Codes 701 to 707 map in order to the last, moment, photo-by-date, photo-by-folder,
        // movie, document and folder buttons. A code outside that range, such as 0 or 708, matches
        // no branch and leaves the current check unchanged.
        int firstScreen = settingsPreferences.getFirstScreen();
        if(firstScreen ==  701) {
            sizeRadioGroup.check(R.id.setting_checkbox_first_last);
        } else if(firstScreen == 702){
            sizeRadioGroup.check(R.id.setting_checkbox_first_moment);
        } else if(firstScreen == 703){
            sizeRadioGroup.check(R.id.setting_checkbox_first_pic_date);
        } else if(firstScreen == 704){
            sizeRadioGroup.check(R.id.setting_checkbox_first_pic_folder);
        } else if(firstScreen == 705){
            sizeRadioGroup.check(R.id.setting_checkbox_first_movie);
        } else if(firstScreen == 706){
            sizeRadioGroup.check(R.id.setting_checkbox_first_doc);
        } else if(firstScreen == 707){
            sizeRadioGroup.check(R.id.setting_checkbox_first_folder);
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
            // Only the back button is handled; any other id is ignored.
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

}
