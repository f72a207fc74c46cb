/*
 * Shows the members of one group in a list, opens an invite screen, and bans a member through a
 * popup and a confirmation dialog. The activity reads the group id from its intent and builds a
 * presenter and an adapter; the adapter reads the presenter's member list. Loading starts once the
 * base work reports done. The presenter calls back through IGroupMembersInfo to refresh the list,
 * title, progress and errors. The activity owns the single popup window and remembers which row
 * opened it.
 */
package com.naver.android.ndrive.ui.together.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.TogetherInviteUserActivity;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class GroupMembersInfoActivity extends NDriveBaseActivity implements IGroupMembersInfo {

    private static final String TAG = GroupMembersInfoActivity.class.getSimpleName();

    /**
     * Both constants go to the member-list request in onBaseWorkDone, the second as the sort
     * argument and this one as the order argument.
     */
    public static final String ORDER_BY_ASC = "A";
    public static final String SORT_BY_UPDATE = "U";

    private static final String EXTRA_GROUP_ID = "groupId";
    /**
     * Zero means no group, and initData finishes the activity in that case. The value also picks
     * the action bar colour and is passed to invites and bans.
     */
    int groupId = 0;
    /**
     * Only one popup is kept; showMemberOutView dismisses the previous one before creating a new
     * one.
     */
    PopupWindow popupWindow;
    private int popupPosition;

    @Bind(R.id.listview) ListView listView;

    GroupMembersInfoPresenter presenter;
    GroupMembersInfoAdapter adapter;

    @Bind(R.id.member_invite_arrow_right)
    View memberInviteBtn;


    public static void startActivity(Context context, int groupId) {
        Intent intent = new Intent(context, GroupMembersInfoActivity.class);
        // The new-task flag lets this launch from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.group_members_layout);
        ButterKnife.bind(this);
        // initData runs before initActionBar because the action bar colour is looked up by
        // groupId, which initData reads from the intent.
        initData();
        initActionBar();
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_extra_search_editmode_layout);
        actionbar.hideSearchButton();
        actionbar.hideEditModeButton();
        actionbar.setBackgroundColor(GroupListManager.getInstance(this).getActionBarColor(groupId));
    }

    private void initData() {
        presenter = new GroupMembersInfoPresenter(this, this);
        adapter = new GroupMembersInfoAdapter(this, presenter);

        Intent intent = getIntent();
        if(intent != null) {
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            // A missing or zero id finishes the activity without attaching the adapter. For
            // example, a launch without the extra gets the default 0.
            if(groupId == 0){
                finish();
            } else {
                listView.setAdapter(adapter);

                // Adds one footer row below the members. A tap on it also reaches OnItemClick,
                // which only clears selection.
                View footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
                listView.addFooterView(footer);
            }

        } else {
            finish();
        }
    }

    @Override
    public void onBaseWorkDone() {
        // Members load only here, after the base activity reports its work done. If that work
        // fails, nothing is requested and the list stays empty.
        presenter.getGroupMemberList(groupId,SORT_BY_UPDATE,ORDER_BY_ASC);
    }

    @Override
    public void onBaseWorkFailed() {

    }

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                GroupMembersInfoActivity.this.onBackPressed();
            }
        }
    };

    @OnClick(R.id.member_invite_arrow_right)
    public void onInviteClick(View view) {
        String item_type = "invite";
        AceHelper.nClick(TAG, "mem", item_type, null);
        TogetherInviteUserActivity.startActivity(GroupMembersInfoActivity.this, groupId);
    }

    @OnItemClick(R.id.listview)
    public void OnItemClick(){
        removeMemberOutView();
        presenter.removeCheckedState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setNotifyDataSetChanged() {
        adapter.notifyDataSetChanged();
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
    public void setTitle(){
        // The count comes from the adapter, which returns 0 until the member list is assigned.
        // That is why getGroupMemberList calls this only after storing the list.
        actionbar.setTitleText(R.string.together_member_info_title);
        actionbar.setCountText(adapter.getCount());
    }

    public void removeMemberOutView(){
        if( popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void showMemberOutView(final View view, final int position) {
        // A second tap on the same row's button while its popup is showing closes the popup and
        // resets that button's image. Any other tap replaces the popup.
        if(popupPosition == position && popupWindow != null && popupWindow.isShowing()){
            removeMemberOutView();
            ((ImageView) view).setImageResource(R.drawable.btn_layer_off);
        } else {
            removeMemberOutView();
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.together_bannable_popup, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 회원 내보내기 팝업 레이아웃
            View btnOut = popupView.findViewById(R.id.member_out);
            btnOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nickname and user id become format arguments of the ban description string.
                    // The popup closes right after the dialog opens.
                    showAlertMessage(R.string.together_dialog_ban_description, presenter.getItem(position).getNickName().toString(),
                        presenter.getItem(position).getUserId().toString(),position);
                    removeMemberOutView();

                    String item_type = "out";
                    String category = null;
                    AceHelper.nClick(TAG, "mem", item_type, category);
                }
            });

            int[] buttonLocation = new int[2];
            view.getLocationOnScreen(buttonLocation);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // measure(0, 0) uses unspecified specs, so getMeasuredHeight gives the popup's natural
            // height before it is shown.
            popupView.measure(0, 0);

            // Show below the button if it fits on screen, otherwise above it
            if ((metrics.heightPixels - buttonLocation[1]) > (popupView.getMeasuredHeight() + view.getHeight())) {
                popupWindow.showAsDropDown(view, 0, 0);
            } else {
                popupWindow.showAsDropDown(view, 0, -popupView.getMeasuredHeight() - view.getHeight());
            }
            // Stored after showing so the next tap can detect the same row. The redraw picks up
            // the checked flag that setCheckPosition set.
            popupPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    private void showAlertMessage(final int resid, final String UserNickName, final String UserId , final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(getString(resid, UserNickName, UserId)));
        // Not cancelable, so only OK or Cancel closes the dialog.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK sends the ban for the member at the same position. The presenter removes that
                // row when the server accepts.
                presenter.requestBanMember(groupId, presenter.getItem(position).getUserIdx(), position);
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void showShortToastMsg(int res){
        showShortToast(res);
    }

    @Override
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorDialogView(final ErrorDialogHelper.ServerType serverType, final int errorCode, final String errorMsg) {
        showErrorDialog(serverType, errorCode, errorMsg);
    }
}
