/*
 * Shows a four-digit keypad lock screen whose flow is set by the PasscodeLockUseMode passed in the
 * intent extra. Each digit tap pushes onto passcodeStack and fills one circle; once four digits
 * are in, checkPasscode runs the step for the current PasscodeInputState and the stack is cleared.
 * CONFIRM and CLEAR compare the entry with the decrypted stored passcode, SAVE asks for a new
 * passcode twice, and CHANGE checks the current one first and then asks twice; a matching repeat
 * is encrypted and stored. On success it records the time, returns RESULT_OK and finishes, while
 * cancel, and Back outside CONFIRM, return -999.
 */
package com.naver.android.ndrive.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.prefs.PasscodePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.AESCrypt;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.Stack;

public class PasscodeLockActivity extends BaseActivity {

    private static final String TAG = "PasscodeLockActivity";
    /**
     * From the third wrong entry on, the wrong-passcode text gains a suggestion line; this count
     * changes only the message and entry stays open.
     */
    private static final int PASSCODE_INPUT_RETRY_NUMBER = 3;
    private static final int PASSCODE_MAX_LENGTH = 4;
    private static final int VIBRATION_MILLISECONDS = 1000;
    public static final String EXTRA_USE_MODE = "PasscodeLockUseMode";
    /**
     * Key tags of delete and cancel; any other parsed tag value is pushed as a digit.
     */
    private static final int DELETE_BUTTON = 11;
    private static final int CANCEL_BUTTON = 10;
    private TextView lockTitleText;
    private TextView inputStateText;
    private Button keypadOneButton;
    private Button keypadTwoButton;
    private Button keypadThreeButton;
    private Button keypadFourButton;
    private Button keypadFiveButton;
    private Button keypadSixButton;
    private Button keypadSevenButton;
    private Button keypadEightButton;
    private Button keypadNineButton;
    private Button keypadZeroButton;
    private LinearLayout keypadDeleteButton;
    private LinearLayout keypadCancelButton;
    private ImageView firstInputBoxImage;
    private ImageView secondInputBoxImage;
    private ImageView thirdInputBoxImage;
    private ImageView fourthInputBoxImage;
    private ImageView lockImage;

    /**
     * Digits entered so far with the oldest at the bottom; its size equals the number of filled
     * circles, 0 to 4.
     */
    private Stack<Integer> passcodeStack;
    /**
     * Counts completed four-digit entries; reset when the current passcode matches or when a first
     * new entry is taken.
     */
    private int passcodeInputTryNumber = 0;
    /**
     * First entry of a new passcode, compared with the repeat in
     * REQUEST_RECONFIRM_INPUT_PASSCODE_STATE.
     */
    private String preInputPasscode;
    // 잠금 설정 유형
    // CONFIRM : 초기 잠금 확인 시
    // SAVE : 잠금모드 유도
    // CHANGE: 잠금변경
    // CLEAR: 잠금해제
    public enum PasscodeLockUseMode {
        CONFIRM, SAVE, CHANGE, CLEAR;
    }

    private PasscodeLockUseMode passcodeLockUseMode = PasscodeLockUseMode.CONFIRM;

    // 입력할수 있는 문자는 0~9, 10:cancel, 11:backspace;
    public enum PasscodeInputState {
        CONFIRM_NOW_SAVE_PASSCODE_STATE, REQUEST_INPUT_PASSCODE_STATE, REQUEST_RECONFIRM_INPUT_PASSCODE_STATE, END_STATE;
    }

    /**
     * The default means the first entry is checked against the stored passcode; only SAVE starts
     * at REQUEST_INPUT_PASSCODE_STATE.
     */
    private PasscodeInputState passcodeInputState = PasscodeInputState.CONFIRM_NOW_SAVE_PASSCODE_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // 화면자동캡쳐 방지
        setContentView(R.layout.passcode_lock_activity);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
        passcodeStack = new Stack<Integer>();
        initViews();
        Intent intent = getIntent();
        // Preset so that closing by any path other than a completed check returns -999; only
        // END_STATE replaces it with RESULT_OK.
        setResult(-999);
        if (intent != null) {
            // Only CHANGE and SAVE replace the layout's titles here; CONFIRM hides the cancel key
            // so the keypad offers no way out.
            passcodeLockUseMode = (PasscodeLockUseMode) intent.getSerializableExtra(EXTRA_USE_MODE);
            String lockTitle = "";
            String lockSubTitle = "";
            if (passcodeLockUseMode == PasscodeLockUseMode.CHANGE) {
                lockTitle = getResources().getString(R.string.settings_passcode_currently_input);
                lockSubTitle = getResources().getString(R.string.settings_passcode_input_message);
                setPasscodeLockScreen(false, lockTitle, lockSubTitle);
            } else if (passcodeLockUseMode == PasscodeLockUseMode.SAVE) {
                lockTitle = getResources().getString(R.string.settings_passcode_input);
                lockSubTitle = getResources().getString(R.string.settings_passcode_input_setup_message);
                setPasscodeLockScreen(true, lockTitle, lockSubTitle);
                passcodeInputState = PasscodeInputState.REQUEST_INPUT_PASSCODE_STATE;
            } else if (passcodeLockUseMode == PasscodeLockUseMode.CONFIRM) {
                keypadCancelButton.setVisibility(View.INVISIBLE);
            }
        }

        // AceCounter
        AceHelper.site(getClass().getSimpleName());

    }

    private void initViews() {
        lockTitleText = (TextView) findViewById(R.id.passcode_lock_title_text);
        inputStateText = (TextView) findViewById(R.id.passcode_lock_input_state_text);

        firstInputBoxImage = (ImageView) findViewById(R.id.passcode_first_input_box_image);
        secondInputBoxImage = (ImageView) findViewById(R.id.passcode_second_input_box_image);
        thirdInputBoxImage = (ImageView) findViewById(R.id.passcode_third_input_box_image);
        fourthInputBoxImage = (ImageView) findViewById(R.id.passcode_fourth_input_box_image);

        keypadOneButton = (Button) findViewById(R.id.passcode_one_button);
        keypadTwoButton = (Button) findViewById(R.id.passcode_two_button);
        keypadThreeButton = (Button) findViewById(R.id.passcode_three_button);
        keypadFourButton = (Button) findViewById(R.id.passcode_four_button);
        keypadFiveButton = (Button) findViewById(R.id.passcode_five_button);
        keypadSixButton = (Button) findViewById(R.id.passcode_six_button);
        keypadSevenButton = (Button) findViewById(R.id.passcode_seven_button);
        keypadEightButton = (Button) findViewById(R.id.passcode_eight_button);
        keypadNineButton = (Button) findViewById(R.id.passcode_nine_button);
        keypadZeroButton = (Button) findViewById(R.id.passcode_zero_button);
        keypadDeleteButton = (LinearLayout) findViewById(R.id.passcode_delete_button);
        keypadCancelButton = (LinearLayout) findViewById(R.id.passcode_cancel_button);

        keypadOneButton.setOnClickListener(keypadClickListener);
        keypadTwoButton.setOnClickListener(keypadClickListener);
        keypadThreeButton.setOnClickListener(keypadClickListener);
        keypadFourButton.setOnClickListener(keypadClickListener);
        keypadFiveButton.setOnClickListener(keypadClickListener);
        keypadSixButton.setOnClickListener(keypadClickListener);
        keypadSevenButton.setOnClickListener(keypadClickListener);
        keypadEightButton.setOnClickListener(keypadClickListener);
        keypadNineButton.setOnClickListener(keypadClickListener);
        keypadZeroButton.setOnClickListener(keypadClickListener);
        keypadDeleteButton.setOnClickListener(keypadClickListener);
        keypadCancelButton.setOnClickListener(keypadClickListener);
    }

    /**
     * Updates the title and the state message above the circles.
     */
    private void setPasscodeLockScreen(boolean lockImageOpend, String title, String subTitle) {
        lockTitleText.setText(title);
        inputStateText.setText(subTitle);
    }

    private final View.OnClickListener keypadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (passcodeStack.size() < PASSCODE_MAX_LENGTH) {
                int input = Integer.parseInt(v.getTag().toString());
                // Delete clears the circle of the topmost digit before popping it and does nothing
                // on an empty stack. Example: after 1, 2, 3 the size is 3, so circle three is
                // cleared and 3 is popped.
                if (input == DELETE_BUTTON) {
                    if (!passcodeStack.isEmpty()) {
                        setInputCircleImage(passcodeStack.size(), false);
                        passcodeStack.pop();
                    }
                } else if (input == CANCEL_BUTTON) {
                    // Cancel returns -999, clears the passcode-show preference and closes without
                    // checking anything.
                    setResult(-999);
                    final SettingsPreferences sp = SettingsPreferences.getInstance(getApplicationContext());
                    sp.setPassCodeShow(false);
                    finish();
                } else {
                    passcodeStack.push(input);
                    setInputCircleImage(passcodeStack.size(), true);
                }
            }

            // The fourth digit triggers a check at once; the try counter rises first so
            // checkPasscode counts this attempt, and the stack is cleared afterwards whatever the
            // outcome, ready for the next entry.
            if (passcodeStack.size() == PASSCODE_MAX_LENGTH) {
                passcodeInputTryNumber++;
                // check
                final String passcode = getStackTypeToString(passcodeStack);
                checkPasscode(passcodeLockUseMode, passcode, preInputPasscode, passcodeInputTryNumber);

                passcodeStack.clear();
            }
        }
    };

    /**
     * Runs one state-machine step on a complete entry and moves passcodeInputState forward. The
     * preInputPasscode parameter holds the field's value before the step, which is why the
     * first-entry step writes the field through this. Any step that does not reach END_STATE
     * clears the four circles.
     */
    private void checkPasscode(PasscodeLockUseMode passcodeLockUseMode, String passcode, String preInputPasscode, int inputTryCount) {
        String title = "";
        String subTitle = "";
        boolean passcodeResult = false;
        switch (passcodeInputState) {
        case CONFIRM_NOW_SAVE_PASSCODE_STATE:
            // A match resets the try count; CHANGE then asks for a new passcode while CONFIRM and
            // CLEAR finish. A mismatch keeps the state, so the next four digits are checked again.
            passcodeResult = isEquleSavedPasscode(passcode);
            if (passcodeResult) {
                passcodeInputTryNumber = 0;
                if (passcodeLockUseMode == PasscodeLockUseMode.CHANGE) {
                    title = getResources().getString(R.string.settings_passcode_new_input);
                    subTitle = getResources().getString(R.string.settings_passcode_input_setup_message);
                    setPasscodeLockScreen(true, title, subTitle);
                    passcodeInputState = PasscodeInputState.REQUEST_INPUT_PASSCODE_STATE;
                } else {// CONFIRM, CLEAR
                    passcodeInputState = PasscodeInputState.END_STATE;
                }
            } else {
                title = getResources().getString(R.string.settings_passcode_input);
                // Example: the third wrong entry arrives with inputTryCount 3, which meets
                // PASSCODE_INPUT_RETRY_NUMBER and adds the suggestion line.
                if (inputTryCount >= PASSCODE_INPUT_RETRY_NUMBER) {
                    subTitle = getResources().getString(R.string.settings_passcode_input_wrong_message) + "\n";
                    subTitle += getResources().getString(R.string.settings_passcode_input_wrong_suggestion_message);
                } else {
                    subTitle = getResources().getString(R.string.settings_passcode_input_wrong_message);
                }
                setPasscodeLockScreen(false, title, subTitle);
                wrongInputVibration();
            }
            break;
        case REQUEST_INPUT_PASSCODE_STATE:
            // Any four digits are accepted as the first entry without a check.
            this.preInputPasscode = passcode;
            passcodeInputTryNumber = 0;
            passcodeInputState = PasscodeInputState.REQUEST_RECONFIRM_INPUT_PASSCODE_STATE;
            if (passcodeLockUseMode == PasscodeLockUseMode.CHANGE) {
                title = getResources().getString(R.string.settings_passcode_new_re_input);
            } else if (passcodeLockUseMode == PasscodeLockUseMode.SAVE) {
                title = getResources().getString(R.string.settings_passcode_re_input);
            }
            subTitle = getResources().getString(R.string.settings_passcode_new_re_input_message);
            setPasscodeLockScreen(true, title, subTitle);
            break;
        case REQUEST_RECONFIRM_INPUT_PASSCODE_STATE:
            // A match stores the passcode and finishes; a mismatch stays in this state, so only
            // the repeat is asked for again and preInputPasscode keeps the first entry.
            if (preInputPasscode.equals(passcode)) {
                savePasscode(passcode);
                passcodeInputState = PasscodeInputState.END_STATE;
            } else {
                title = getResources().getString(R.string.settings_passcode_re_input);
                subTitle = getResources().getString(R.string.settings_passcode_input_wrong_message);
                setPasscodeLockScreen(true, title, subTitle);
                wrongInputVibration();
            }
            break;
        case END_STATE:
        default:
            return;
        }

        // Records the success time and clears the passcode-show preference before returning
        // RESULT_OK and closing.
        if (passcodeInputState == PasscodeInputState.END_STATE) {
            final SettingsPreferences sp = SettingsPreferences.getInstance(getApplicationContext());
            sp.setPasscodeLockSuccessTimeMillis(System.currentTimeMillis());
            setResult(Activity.RESULT_OK);
            final SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
            pref.setPassCodeShow(false);
            finish();
        } else {
            initInputCircleImage();
        }
    }

    /**
     * Stores only the AES-encrypted form; if encryption throws, the exception is printed and
     * setUserPasscode is not called.
     */
    private void savePasscode(String passcode) {
        String encryptionPasscode;
        try {
            encryptionPasscode = AESCrypt.encrypt(passcode);
            PasscodePreferences.getInstance(this).setUserPasscode(encryptionPasscode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If decryption throws, decPasscode stays null and equals returns false, so the entry counts
     * as wrong.
     */
    private boolean isEquleSavedPasscode(String passcode) {
        String userPasscode = PasscodePreferences.getInstance(this).getUserPasscode();
        String decPasscode = null;
        try {
            decPasscode = AESCrypt.decrypt(userPasscode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passcode.equals(decPasscode);
    }

    private void wrongInputVibration() {
        // Vibrates for VIBRATION_MILLISECONDS, one second, on each wrong entry.
        Vibrator mVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mVib.vibrate(VIBRATION_MILLISECONDS);
    }

    private void initInputCircleImage() {
        // Resource 0 clears each circle's image.
        firstInputBoxImage.setImageResource(0);
        secondInputBoxImage.setImageResource(0);
        thirdInputBoxImage.setImageResource(0);
        fourthInputBoxImage.setImageResource(0);
    }

    /**
     * inputBoxNumber is the 1-based stack size, naming the newest digit's circle; true fills it
     * with img_pw_on, false clears it, and values outside 1 to 4 change nothing.
     */
    private void setInputCircleImage(int inputBoxNumber, boolean visibility) {
        final int imageResourceNumber = visibility ? R.drawable.img_pw_on : 0;

        // 1~4
        switch (inputBoxNumber) {
        case 1:
            firstInputBoxImage.setImageResource(imageResourceNumber);
            break;
        case 2:
            secondInputBoxImage.setImageResource(imageResourceNumber);
            break;
        case 3:
            thirdInputBoxImage.setImageResource(imageResourceNumber);
            break;
        case 4:
            fourthInputBoxImage.setImageResource(imageResourceNumber);
            break;
        default:
            break;
        }
    }

    /**
     * Stack.get reads from the bottom up, so digits join in entry order. Example: pushes 3, 0, 7,
     * 1 give "3071".
     */
    private String getStackTypeToString(Stack<?> stack) {
        String result = "";
        for (int i = 0; i < stack.size(); i++) {
            result = result + stack.get(i).toString();
        }
        return result;
    }

    @Override
    public void onBackPressed() {

        // In CONFIRM mode Back moves the whole task to the background and leaves this screen in
        // place; other modes return -999 and close.
        if(passcodeLockUseMode == PasscodeLockUseMode.CONFIRM){
            moveTaskToBack(true);
        }else{
            setResult(-999);
            super.onBackPressed();
        }
    }
}
