/*
 * Lets the user turn a passcode lock on or off and change the passcode, keeping a switch in step
 * with the passcode-lock flag stored in SettingsPreferences. Tapping the row or flipping the
 * switch goes through setUsePasscode. That method opens PasscodeLockActivity in SAVE or CLEAR mode
 * only when the new state differs from the stored flag, while the change row opens it in CHANGE
 * mode. onActivityResult writes the final flag from the outcome and redraws the switch and the
 * change section. onResume then redraws both from the stored flag, which by then matches, so no
 * further screen is launched.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.ndrive.utils.CheckableUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class SettingPasscodeLockActivity extends NDriveBaseActivity {
    private static final String TAG = SettingPasscodeLockActivity.class.getSimpleName();

    /**
     * Separate request codes let onActivityResult tell which of the three passcode flows has
     * returned.
     */
    private static final int REQUEST_CREATE_PASSCODE = 100;
    private static final int REQUEST_REMOVE_PASSCODE = 200;
    private static final int REQUEST_CHANGE_PASSCODE = 300;

    private Switch passcodeLockCheckBox;

    private RelativeLayout passcodeLockLayout;
    private LinearLayout passcodeLockConfigLayout;

    private RelativeLayout passcodeLockChangeLayout;

    private SettingsPreferences settingsPreferences;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.settings_passcode_use_layout) {
                // Toggling from code still fires onCheckedChangeListener, so a tap on the row acts
                // like a tap on the switch itself.
                passcodeLockCheckBox.toggle();
            } else if (id == R.id.settings_passcode_change_layout) {
                Intent passcode_intent = new Intent(SettingPasscodeLockActivity.this, PasscodeLockActivity.class);
                passcode_intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.CHANGE);
                // The result comes back under REQUEST_CHANGE_PASSCODE, which keeps the lock on
                // whatever the outcome.
                startActivityForResult(passcode_intent, REQUEST_CHANGE_PASSCODE);
                AceHelper.nClick(TAG, "set", "lockpw", null);
            }
        }
    };
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.settings_passcode_use_checkbox) {
                setUsePasscode(isChecked);
            }
        }
    };

    /**
     * Does not write the stored flag; onActivityResult writes it once the launched screen returns.
     * When called with the stored value, as from onResume and onActivityResult, only the switch is
     * updated and nothing is launched.
     */
    private void setUsePasscode(boolean isChecked) {
        // Runs on every call, even when no screen is launched, so the switch always ends up
        // showing isChecked.
        CheckableUtil.setSwitchCheckWithOutEvent(passcodeLockCheckBox, isChecked, onCheckedChangeListener);

        // Example: the stored flag is false and the user switches on, so true differs from false
        // and the SAVE flow starts. With stored false and isChecked false, nothing is launched.
        if (isChecked != settingsPreferences.getPasscodeLock()) {
            Intent passcode_intent = new Intent(SettingPasscodeLockActivity.this, PasscodeLockActivity.class);
            if (isChecked) {
                // The change section appears before the result is known; onActivityResult hides it
                // again if creating a passcode does not succeed.
                passcodeLockConfigLayout.setVisibility(View.VISIBLE);

                passcode_intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.SAVE);
                startActivityForResult(passcode_intent, REQUEST_CREATE_PASSCODE);
                AceHelper.nClick(TAG, "set", "lockon", null);
            } else {
                passcodeLockConfigLayout.setVisibility(View.GONE);

                passcode_intent.putExtra("PasscodeLockUseMode", PasscodeLockActivity.PasscodeLockUseMode.CLEAR);
                startActivityForResult(passcode_intent, REQUEST_REMOVE_PASSCODE);
                AceHelper.nClick(TAG, "set", "lockoff", null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, which initViews calls, or the platform
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        settingsPreferences = SettingsPreferences.getInstance(this);

        // initViews must run before setEventListeners, which attaches listeners to the views it
        // looks up.
        initViews();
        initActionBar();
        setEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult, so it sees any flag written there. Because the value passed
        // equals the stored flag, setUsePasscode only redraws the switch.
        boolean usePasscode = settingsPreferences.getPasscodeLock();
        setUsePasscode(usePasscode);
        setPasscodeChangeVisibility(usePasscode);
    }

    private void initViews() {
        setContentView(R.layout.setting_passcode_lock_activity);
        passcodeLockLayout = (RelativeLayout) findViewById(R.id.settings_passcode_use_layout);
        passcodeLockCheckBox = (Switch) findViewById(R.id.settings_passcode_use_checkbox);
        passcodeLockConfigLayout = (LinearLayout) findViewById(R.id.settings_passcode_lock_config_layout);
        passcodeLockChangeLayout = (RelativeLayout) findViewById(R.id.settings_passcode_change_layout);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.settings_passcode_lock_title);
    }

    private void setPasscodeChangeVisibility(boolean visible) {
        if (visible) {
            passcodeLockConfigLayout.setVisibility(View.VISIBLE);
        } else {
            passcodeLockConfigLayout.setVisibility(View.GONE);
        }
    }

    private void setEventListeners() {
        passcodeLockLayout.setOnClickListener(clickListener);
        passcodeLockCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        passcodeLockChangeLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch writes the flag before calling setUsePasscode, which compares against it.
        // With the two equal, that call only redraws the switch and starts no new screen.
        switch (requestCode) {
            case REQUEST_CREATE_PASSCODE:
                if (resultCode == RESULT_OK) {
                    settingsPreferences.setPasscodeLock(true);
                    setUsePasscode(true);
                    setPasscodeChangeVisibility(true);
                }
                else {
                    settingsPreferences.setPasscodeLock(false);
                    setUsePasscode(false);
                    setPasscodeChangeVisibility(false);
                }
                break;
            case REQUEST_REMOVE_PASSCODE:
                if (resultCode == RESULT_OK) {
                    settingsPreferences.setPasscodeLock(false);
                    setUsePasscode(false);
                    setPasscodeChangeVisibility(false);
                }
                else {
                    settingsPreferences.setPasscodeLock(true);
                    setUsePasscode(true);
                    setPasscodeChangeVisibility(true);
                }
                break;
            case REQUEST_CHANGE_PASSCODE:
                // The change flow keeps the lock on regardless of resultCode.
                settingsPreferences.setPasscodeLock(true);
                setUsePasscode(true);
                setPasscodeChangeVisibility(true);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }
}
