/*
 * Shows a screen with only a close button that lists the user's groups in a grid without check
 * boxes. onCreate binds the grid, shows progress and starts a group-list request through the
 * shared GroupListManager, then sets up the action bar. The presenter and adapter are built and
 * attached only when that request succeeds, so the grid stays empty on any failure. The presenter
 * calls back into this activity through IGroupList to toggle progress, refresh the adapter or show
 * error dialogs.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupListForMeActivity extends NDriveBaseActivity implements IGroupList {

    public static final String TAG = GroupListForMeActivity.class.getSimpleName();

    @Bind(R.id.group_grid_view)
    GridView gridView;

    GroupListAdapter adapter;

    GroupListPresenter presenter;

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_close_button) {
                finish();
            }
        }
    };

    public static void startActivity(Context context) {
        Intent i = new Intent(context, GroupListForMeActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; Android throws if
        // window features are requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.group_list_for_me);
        ButterKnife.bind(this);
        initData();
        initActionBar();
    }

    private void initData() {
        showProgressView();
        // Every outcome hides the progress shown above, but only onSuccess builds the grid, so a
        // failed or unsuccessful request leaves no adapter attached.
        GroupListManager.getInstance(this).requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
                hideProgressView();
                initView();
            }

            @Override
            public void APIHelperIsSuccessFail() {
                hideProgressView();
            }

            @Override
            public void onFail(RetrofitError error) {
                hideProgressView();
            }
        });
    }

    private void initView() {
        // The presenter reads its groups from the same GroupListManager singleton that the request
        // above went through.
        presenter = new GroupListPresenter(this, this);
        adapter = new GroupListAdapterForNoCheck(this, presenter);
        gridView.setAdapter(adapter);
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.together_group_for_me);
        actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    public void showProgressView() {
        showProgress();
    }

    @Override
    public void hideProgressView() {
        hideProgress();
    }

    /**
     * adapter is assigned only in initView, so this must run after the group list request has
     * succeeded.
     */
    @Override
    public void setNotifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType type, Object response, int httpCode) {
        showErrorDialog(type, response, httpCode);
    }

    /**
     * This screen has no complete button and no editable title, so these IGroupList callbacks do
     * nothing here.
     */
    @Override
    public void completeBtnActivate() {
    }

    @Override
    public void setTitleText(String title) {

    }
}
