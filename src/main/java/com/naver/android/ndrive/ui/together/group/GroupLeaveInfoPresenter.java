/*
 * Handles leaving a group. requestLeaveGroup sends the leave request through the presenter's own
 * API client. When the body passes the API helper's check, the presenter reloads the group list
 * through the shared GroupListManager, and only a successful reload tells the view the leave is
 * complete. Server result codes and transport errors both go to the view's error dialog with the
 * NPHOTO server type.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupLeaveInfoPresenter {

    private static final String TAG = GroupLeaveInfoPresenter.class.getSimpleName();

    TogetherNphotoApiClient client;
    IGroupLeaveInfo ui;
    Context context;

    public GroupLeaveInfoPresenter(Context context , IGroupLeaveInfo ui) {
        this.context = context;
        this.ui = ui;
        client = new TogetherNphotoApiClient(context,TogetherNphotoApis.class);
    }


    /**
     * Shows progress before the call. The result comes back asynchronously through the Retrofit
     * callback.
     */
    public void requestLeaveGroup(int groupId){
        ui.showProgressView();
        client.requestLeaveGroup(groupId, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult baseNPhotoResult, Response response) {
                // A transport-level success can still carry a failing result code, so the body is
                // checked. Completion is reported only after the group list has been refetched.
                if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult, BaseNPhotoResult.class)){
                    ui.hideProgressView();
                    // 그룹목록을 갱신한다.
                    getGroupList();
                }else{
                    ui.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, baseNPhotoResult.getResultCode(), null);
                }
                ui.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure has no result body, so the error code is taken from the
                // RetrofitError instead.
                ui.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                ui.hideProgressView();
            }

        });
    }



    /**
     * Requests the group list with argument 0. completeLeave reaches the view only from onSuccess.
     * If the refresh fails, only the progress view is hidden and the view is never told the leave
     * completed.
     */
    public void getGroupList(){

        ui.showProgressView();
        GroupListManager.getInstance(context).requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
                ui.completeLeave();
                ui.hideProgressView();
            }

            @Override
            public void APIHelperIsSuccessFail() {
                ui.hideProgressView();
            }

            @Override
            public void onFail(RetrofitError error) {
                ui.hideProgressView();
            }
        });
    }


}
