/*
 * Receives the outcome of GroupListManager.requestGetGroupList: an accepted reply, a transport
 * failure, or a reply rejected by ApiHelper.isSuccess.
 */
package com.naver.android.ndrive.data.together;

import com.naver.android.ndrive.data.model.together.GroupListResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface GroupListManagerCallBack {
    void onSuccess(GroupListResponse getResult, Response response);

    void onFail(RetrofitError error);

    void APIHelperIsSuccessFail();
}
