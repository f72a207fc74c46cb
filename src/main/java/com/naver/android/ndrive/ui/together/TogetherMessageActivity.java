/*
 * Lets the user write a new group message or edit an existing one, then hands the text to
 * TogetherMessagePresenter, which reports back through the ITogetherMessage callbacks. The
 * startActivity variant chooses the mode: passing a content id and message opens modify mode with
 * the text prefilled. onCreate reads the extras before building the action bar so the title
 * matches the mode. finishActivity returns RESULT_OK to the caller that started it with
 * REQ_CODE_MESSAGE.
 */
package com.naver.android.ndrive.ui.together;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

public class TogetherMessageActivity extends NDriveBaseActivity implements ITogetherMessage {

    private final static String TAG = TogetherMessageActivity.class.getSimpleName();

    private static final String EXTRA_GROUPID = "groupId";
    private static final String EXTRA_CONTENTID = "contentId";
    private static final String EXTRA_MESSAGE = "message";

    public static final int REQ_CODE_MESSAGE = 2502;

    public enum VIEW_TYPE {
        WRITE,
        MODIFY
    }

    @Bind(R.id.edit_message) EditText editMessage;

    private TogetherMessagePresenter presenter;

    private int groupId;
    private long contentId;

    private VIEW_TYPE type = VIEW_TYPE.WRITE;

    private String message;

    /**
     * The context must be an Activity, since it is cast to start this screen for a result.
     */
    public static void startActivity(Context context, int groupId) {

        Intent activity = new Intent(context, TogetherMessageActivity.class);
        activity.putExtra(EXTRA_GROUPID, groupId);

        ((Activity) context).startActivityForResult(activity, REQ_CODE_MESSAGE);
    }

    public static void startActivity(Context context, int groupId, long contentId, String message) {

        Intent activity = new Intent(context, TogetherMessageActivity.class);
        activity.putExtra(EXTRA_GROUPID, groupId);
        activity.putExtra(EXTRA_CONTENTID, contentId);
        activity.putExtra(EXTRA_MESSAGE, message);

        ((Activity) context).startActivityForResult(activity, REQ_CODE_MESSAGE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_message_activity);

        initData();

        initActionBar();

        // Binding has to follow setContentView and come before editMessage is used below.
        ButterKnife.bind(this);

        editMessage.setText(message);

        CharSequence text = editMessage.getText();
        if (text != null && text.length() != 0) {
            // Places the cursor at the end of the prefilled text, capped at 2000; a 2500-character
            // message leaves it at position 2000.
            int textMaxlength = Math.min(text.length(), 2000);
            editMessage.setSelection(textMaxlength, textMaxlength);
        }


        // Runs after initActionBar so the group's skin colour replaces the white status bar colour
        // set there.
        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        setStatusBarColor(skinColor);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_white_with_close_title_confirm_layout);
        actionbar.setWhiteLayout(true);

        if (type == VIEW_TYPE.WRITE) {
            actionbar.setTitleText(R.string.together_message_write);
        } else {
            actionbar.setTitleText(R.string.together_message_modify);
        }

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            } else if (v.getId() == R.id.actionbar_confirm_button) {
                confirmClick();
            }
        }
    };

    /**
     * Sends the current text to the presenter; modify mode also passes the content id being
     * edited.
     */
    public void confirmClick() {

        message = editMessage.getText().toString();

        if (type == VIEW_TYPE.WRITE) {
            presenter.writeMessage(groupId, message);
        } else {
            presenter.modifyMessage(groupId, contentId, message);
        }
    }


    /**
     * Modify mode is chosen only when a content id extra is present; a missing group id finishes
     * the activity, and groupId then reads as 0.
     */
    private void initData() {

        Intent intent = getIntent();

        if (!intent.hasExtra(EXTRA_GROUPID)) {
            finish();
        } else {
            if (intent.hasExtra(EXTRA_CONTENTID)) {
                contentId = intent.getLongExtra(EXTRA_CONTENTID, 0);
                message = intent.getStringExtra(EXTRA_MESSAGE);
                type = VIEW_TYPE.MODIFY;
            }
        }

        groupId = intent.getIntExtra(EXTRA_GROUPID, 0);

        // 프리젠터 생성
        presenter = new TogetherMessagePresenter(this, this);
    }

    @Override
    public void onBaseWorkDone() {
        // do nothing
    }

    @Override
    public void onBaseWorkFailed() {
        // do nothing
    }

    @Override
    public void showProgressView() {
        showProgress();
    }

    @Override
    public void hideProgressView() {
        hideProgress();
    }

    @Override
    public void showErrorDialog(int errorType, String errorMessage) {
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorType, errorMessage);
    }

    /**
     * Reports RESULT_OK to the activity that started this one.
     */
    @Override
    public void finishActivity() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Back and the close button always ask for confirmation, worded for the current mode; Yes
     * finishes without setting a result, and No keeps the editor open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        if (type == VIEW_TYPE.WRITE) {
            dialog.setMessage(getString(R.string.dialog_together_cancel_write));
        } else {
            dialog.setMessage(getString(R.string.dialog_together_cancel_modify));
        }
        dialog.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }
}
