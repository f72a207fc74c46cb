/*
 * Holds the group's member list and runs the network calls that load it and ban members, reporting
 * each step to the IGroupMembersInfo view. getGroupMemberList replaces the list on success, then
 * asks the view to update the title and redraw. requestBanMember removes the banned row locally
 * and then refreshes the group list through GroupListManager. Each call shows progress first and
 * hides it on success, error result and network failure alike. Error results reach the view as an
 * error dialog, and the list is null until the first successful load.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.view.View;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.GetAllMemberResponse;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMembersInfoPresenter {

    private static final String TAG = GroupMembersInfoPresenter.class.getSimpleName();

    Context context;
    List<GetAllMemberResponse.MemberResponse> memberList;
    TogetherNphotoApiClient client;
    IGroupMembersInfo groupMemberInfoUI;

    public GroupMembersInfoPresenter(Context context, IGroupMembersInfo groupMemberInfoUI) {
        this.context = context;
        this.groupMemberInfoUI = groupMemberInfoUI;
        this.client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }

    /**
     * Callers must pass a position within the loaded list.
     */
    public GetAllMemberResponse.MemberResponse getItem(int position) {
        return memberList.get(position);
    }

    public int getCount() {
        return memberList.size();
    }

    public boolean isItemsNull() {
        return memberList == null;
    }

    public void requestBanMember(int groupId, int banUserIdx, final int position) {
        groupMemberInfoUI.showProgressView();
        client.requestBanMember(groupId, banUserIdx, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                // ApiHelper.isSuccess decides whether the body counts as a success; otherwise its
                // result code goes to the error dialog.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)) {
                    groupMemberInfoUI.showShortToastMsg(R.string.together_member_out_toast);

                    // The row is removed by position, so the position must still point at the
                    // banned member when the reply arrives.
                    memberList.remove(position);
                    // Refreshes the group list held by GroupListManager after the ban. Its
                    // response is not used here except to hide progress.
                    getGroupList();
                    groupMemberInfoUI.notifyDataSetChanged();
                } else {
                    groupMemberInfoUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult.getResultCode(), null);
                }
                groupMemberInfoUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                // Network failures are turned into a code by ApiHelper.getErrorCode, and no
                // message text is passed.
                groupMemberInfoUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupMemberInfoUI.hideProgressView();
            }
        });
    }

    public void getGroupMemberList(int groupId, String sortType, String orderType) {
        groupMemberInfoUI.showProgressView();
        client.requestGetAllMember(groupId, sortType, orderType, new Callback<GetAllMemberResponse>() {
            @Override
            public void success(GetAllMemberResponse responseData, Response response) {
                if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, responseData, GetAllMemberResponse.class)){
                    // The list is replaced, not merged, so checked flags on the earlier list are
                    // lost.
                    memberList = responseData.getMemberList();
                    // The title runs before the redraw and reads its count from the new list.
                    groupMemberInfoUI.setTitle();
                    groupMemberInfoUI.setNotifyDataSetChanged();
                } else {
                    groupMemberInfoUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, responseData.getResultCode(), null);
                }
                groupMemberInfoUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                groupMemberInfoUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupMemberInfoUI.hideProgressView();
            }
        });
    }

    public void showMemberOutLayout(View view, int position) {
        groupMemberInfoUI.showMemberOutView(view, position);
    }

    public void setCheckPosition(int position) {
        // Clears every member first, so after this call exactly one member is checked. For
        // example, checking row 2 after row 0 leaves only row 2 on.
        removeCheckedState();
        getItem(position).setCheckState(true);
    }

    public void removeCheckedState(){
        for( GetAllMemberResponse.MemberResponse item : memberList){
            item.setCheckState(false);
        }
    }

    public void getGroupList() {
        groupMemberInfoUI.showProgressView();
        // All three callbacks only hide the progress shown above; the response is not used.
        GroupListManager.getInstance(context).requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse responseData, Response response) {
                groupMemberInfoUI.hideProgressView();
            }

            @Override
            public void APIHelperIsSuccessFail(){
                groupMemberInfoUI.hideProgressView();
            }

            @Override
            public void onFail(RetrofitError error) {
                groupMemberInfoUI.hideProgressView();
            }
        });
    }
}
