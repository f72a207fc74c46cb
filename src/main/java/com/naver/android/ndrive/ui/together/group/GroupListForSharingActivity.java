/*
 * Lets the user pick one of their groups as the destination for the photos staged in
 * PhotoAddManager. If they have no groups, it offers the create or add path chosen by the
 * CREATE_TYPE extra. onCreate sets up the action bar, reads the extra and then builds a
 * HeaderGridView whose adapter depends on the presenter's group count. When onBaseWorkDone is
 * called, the share agreement is demanded if missing and any group preselected in PhotoAddManager
 * is checked. The complete button is enabled through the presenter's setCompleteBtnActivate and
 * opens GroupSelectedDimmedActivity for the checked group.
 */
package com.naver.android.ndrive.ui.together.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.ShareAgreementActivity;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class GroupListForSharingActivity extends NDriveBaseActivity implements IGroupList {

    private static final String TAG = GroupListForSharingActivity.class.getSimpleName();

    public static final String EXTRA_CREATE_TYPE = "CREATE_TYPE";

    /**
     * Chooses which empty-state adapter initView builds when the user has no groups. CREATE gives
     * the TOGETHER_CREATE_TYPE_CREATE variant, and any other value gives TOGETHER_CREATE_TYPE_ADD.
     */
    public enum CreateType {
        ADD,
        CREATE,
    }

    private CreateType type;

    @Bind(R.id.group_grid_view)
    HeaderGridView gridView;

    @Bind(R.id.complete)
    TextView completeBtn;

    private GroupListAdapter groupListAdapter;

    private GroupListPresenter presenter;

    // Header
    TextView secondTitle;
    TextView secondTitleDescription;

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    public static void startActivity(Context context, CreateType type) {
        Intent i = new Intent(context, GroupListForSharingActivity.class);
        // The enum is stored as a Serializable extra, which initData reads back with
        // getSerializableExtra.
        i.putExtra(GroupListForSharingActivity.EXTRA_CREATE_TYPE, type);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.group_list_layout);
        ButterKnife.bind(this);
        initActionBar();
        // initData must run before initView, because initView reads type to pick the adapter. If
        // the extra is missing, finish() only schedules the close and initView still runs with
        // type null, which takes the ADD branch.
        initData();
        initView();
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
        actionbar.setTitleText(R.string.together_group_create_title);
    }

    private void initData() {
        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_CREATE_TYPE)) {
            finish();
        } else {
            type = (CreateType) intent.getSerializableExtra(EXTRA_CREATE_TYPE);
        }
    }

    private void initView() {
        ViewGroup imageGridViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.group_list_layout_grid_header, null);
        // The header is added to the grid, so it scrolls with the groups. It holds the second
        // title views that are filled below.
        gridView.addHeaderView(imageGridViewHeader);

        secondTitle = (TextView) imageGridViewHeader.findViewById(R.id.second_title);
        secondTitleDescription = (TextView) imageGridViewHeader.findViewById(R.id.second_title_description);

        presenter = new GroupListPresenter(this, this);
        // With at least one group, the check adapter is used and the complete button is shown but
        // disabled until a group is checked. A count of 0, or -1 while the presenter's fetch is
        // pending, takes the empty-state branch.
        if (presenter.getCount() > 0) {
            completeBtn.setVisibility(View.VISIBLE);
            completeBtn.setEnabled(false);
            actionbar.setTitleText(R.string.together_title);
            secondTitle.setText(R.string.together_group_select);
            // The description shows how many entries PhotoAddManager's album list has, with one of
            // two fixed labels picked by getCatalogType. For example, three albums with catalog
            // type "album" give the first label and 3.
            int selectedNumber = PhotoAddManager.getInstance().getAlbumList().size();
            if (PhotoAddManager.getInstance().getCatalogType().equals("album")) {
                secondTitleDescription.setText(Html.fromHtml(getString(R.string.together_group_description_for_multi_selected, "앨범", selectedNumber)));
            } else {
                secondTitleDescription.setText(Html.fromHtml(getString(R.string.together_group_description_for_multi_selected, "특별한 순간", selectedNumber)));
            }
            groupListAdapter = new GroupListAdapterForCheck(this, presenter);
        } else {
            // 1. 그룹이 하나도 없는 경우 1-1. 만들기 1-2. 참여하기 type에 따라서
            if (type == CreateType.CREATE) {
                groupListAdapter = new GroupListAdapterForCreateOrAdd(this, presenter, GroupListAdapterForCreateOrAdd.TYPE.TOGETHER_CREATE_TYPE_CREATE);
            } else {
                groupListAdapter = new GroupListAdapterForCreateOrAdd(this, presenter, GroupListAdapterForCreateOrAdd.TYPE.TOGETHER_CREATE_TYPE_ADD);
            }
        }
        // A nonzero owner group id replaces the blue set in initActionBar with that group's colour
        // from GroupListManager.
        if (PhotoAddManager.getInstance().getOwnerGroupId() != 0) {
            // 다른 툭별한 순간 액션바 컬러 초기화.
            int AcionBarColor = GroupListManager.getInstance(this).getActionBarColor(PhotoAddManager.getInstance().getOwnerGroupId());
            actionbar.setBackgroundColor(AcionBarColor);
        }
        gridView.setAdapter(groupListAdapter);
    }

    @OnClick(R.id.complete)
    void onCompleteClick() {
        // Records a click statistic before moving on.
        AceHelper.nClick(getClass().getSimpleName(), "tog2", "confirm", null);

        // All three lookups use the checked position, so they need a group to be checked. The
        // button starts disabled and is enabled only through completeBtnActivate.
        String coverUrl = presenter.getItem(groupListAdapter.getCheckedPosition()).getCoverUrl();
        String groupName = presenter.getItem(groupListAdapter.getCheckedPosition()).getGroupName();
        int groupId = presenter.getItem(groupListAdapter.getCheckedPosition()).getGroupId();
        GroupSelectedDimmedActivity.startActivity(getApplicationContext(), groupId, coverUrl, groupName, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes this screen when PhotoAddManager no longer holds staged data.
        if (!PhotoAddManager.getInstance().isContainData()) {
            finish();
        }
    }

    @Override
    public void onBaseWorkDone() {
        // Without a recorded share agreement the agreement screen is opened, and its answer is
        // handled in onActivityResult.
        if (!UserPreferences.getInstance(this).isShareAgree()) {
            startShareAgreementActivity();
        }
        // 해당 그룹을 체크해주고 활성화
        if (groupListAdapter.getCheckedPosition() == -1 && PhotoAddManager.getInstance().getGroupId() != 0) {
            for (int i = 0; i < presenter.getCount(); i++) {
                GroupResponse item = presenter.getItem(i);
                if (item.getGroupId() == PhotoAddManager.getInstance().getGroupId()) {
                    groupListAdapter.setCheckedPosition(i);
                    presenter.setCompleteBtnActivate();
                }
            }
        }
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

    @Override
    public void setNotifyDataChanged() {
        groupListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType type, Object response, int httpCode) {
        showErrorDialog(type, response, httpCode);
    }

    @Override
    public void completeBtnActivate() {
        // Reached through presenter.setCompleteBtnActivate. Nothing in this class disables the
        // button again after this.
        completeBtn.setEnabled(true);
    }

    @Override
    public void setTitleText(String title) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the share agreement screen
        if (requestCode == ShareAgreementActivity.REQUEST_CODE) {
            // Agreeing is saved in UserPreferences, so onBaseWorkDone stops opening the agreement
            // screen. Any other result code, such as a cancel, closes this screen.
            if (resultCode == Activity.RESULT_OK) {
                UserPreferences.getInstance(this).setShareAgree(true);
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
