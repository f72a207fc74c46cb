/*
 * Shows a leave notice for one group and lets the user leave only after ticking a confirmation
 * box. onCreate binds views, reads the group id, fills the description from the user's nickname
 * and name, and colours the action bar for that group. The exit button asks
 * GroupLeaveInfoPresenter to leave the group. When the presenter reports completeLeave, the stored
 * last activity is reset and PhotoActivity restarts in a fresh task.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.nhn.android.works.drive.R;

public class GroupLeaveInfoActivity extends NDriveBaseActivity implements IGroupLeaveInfo {

    public static final String TAG = GroupLeaveInfoActivity.class.getSimpleName();

    public static final String EXTRA_GROUP_ID = "group_id";

    @Bind(R.id.group_exit_info_description) TextView description;
    @Bind(R.id.content_check_box) CheckBox content_check;
    @Bind(R.id.group_exit) TextView groupExit;

    GroupLeaveInfoPresenter presenter;

    private int groupId = 0;

    public static void startActivity(Context context, int groupId) {

        Intent intent = new Intent(context, GroupLeaveInfoActivity.class);
        // NEW_TASK lets callers that hold only a non-activity context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.group_leave_info_activity);
        ButterKnife.bind(this);
        // initData comes before initActionBar, which needs groupId for the colour.
        initData();

        initView();
        initActionBar();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent == null) {
            finish();
        } else {
            // A missing extra reads as 0, and 0 is treated as no group, so the screen finishes.
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            if(groupId == 0) {
                finish();
            } else {
                presenter = new GroupLeaveInfoPresenter(this, this);
                groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            }
        }

    }

    private void initView() {
        // fromHtml renders the markup in the string resource; the nickname and the name fill its
        // two format arguments in that order.
        description.setText(
                Html.fromHtml(
                        getString(
                                R.string.together_group_exit_description2,
                                UserPreferences.getInstance(getApplicationContext()).getUserNickname(),
                                UserPreferences.getInstance(getApplicationContext()).getUserName().toString()
                        )
                )
        );

        // Leaving stays disabled until the confirmation box is ticked.
        groupExit.setEnabled(false);
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);

        actionbar.setTitleText(R.string.together_group_exit);

        actionbar.setBackgroundColor(GroupListManager.getInstance(this).getActionBarColor(groupId));
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back_button:
                    onBackPressed();
                    break;
            }
        }
    };

    @OnClick(R.id.content_check_box)
    public void onCheckBox() {
        // The box has already toggled when the click arrives, so the exit button simply follows
        // its new state.
        if(content_check.isChecked()){
            content_check.setChecked(true);
            groupExit.setEnabled(true);
        } else {
            content_check.setChecked(false);
            groupExit.setEnabled(false);
        }
    }

    @OnClick(R.id.group_exit)
    public void onExitClick() {
        presenter.requestLeaveGroup(groupId);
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
    public void completeLeave() {
        // Resets the saved last screen before restarting, since the left group can no longer be
        // reopened.
        AppPreferences.getInstance(getApplicationContext()).resetLastActivity();

        Intent intent = new Intent(this, PhotoActivity.class);
        // Clearing the task drops this screen and the group screens from the back stack;
        // page_position 4 is passed to PhotoActivity as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("page_position", 4);
        startActivity(intent);
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int code, String message) {
        showErrorDialog(serverType, code, message);
    }
}
