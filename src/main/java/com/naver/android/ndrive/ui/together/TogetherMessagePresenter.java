/*
 * Sends a new or edited text post for a group to the photo server and moves the message screen
 * through its progress, close and error states. Both public methods show progress, call the API
 * client asynchronously with the same callback shape, and handle the parsed reply the same way.
 * When ApiHelper reports success they close the activity; otherwise they show the server's result
 * code and message. A transport failure instead shows a dialog with a code taken from the
 * RetrofitError and no message.
 */
package com.naver.android.ndrive.ui.together;

import android.content.Context;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.together.WriteContentResponse;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherMessagePresenter {
    private static final String TAG = TogetherMessagePresenter.class.getSimpleName();
    private ITogetherMessage togetherMessageUI;
    private Context context;
    private TogetherNphotoApiClient client;

    public TogetherMessagePresenter(ITogetherMessage togetherMessageUI, Context context) {
        this.togetherMessageUI = togetherMessageUI;
        this.context = context;

        // One client is built per presenter from the given context and reused by both requests.
        client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }


    public void writeMessage(final int groupId, String content){
        togetherMessageUI.showProgressView();
        client.requestWritePost(groupId, content, new Callback<WriteContentResponse>() {
            @Override
            public void success(WriteContentResponse writeContentResponse, Response response) {
                // A parsed reply is not enough on its own: ApiHelper judges the reply's content,
                // and a rejected post keeps the screen open with the server's code and message.
                if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, writeContentResponse, WriteContentResponse.class)){
                    togetherMessageUI.finishActivity();
                } else {
                    togetherMessageUI.showErrorDialog(writeContentResponse.getResultCode(), writeContentResponse.getResultMessage());
                }
                togetherMessageUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                // Progress is hidden before the dialog on failure, while the success path hides it
                // after acting on the reply.
                togetherMessageUI.hideProgressView();
                togetherMessageUI.showErrorDialog(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Same flow as writeMessage, but contentsId picks the existing post whose text is replaced by
     * message.
     */
    public void modifyMessage(int groupId, long contentsId, String message){
        togetherMessageUI.showProgressView();
        client.modifyPost(groupId, contentsId, message, new Callback<WriteContentResponse>() {
            @Override
            public void success(WriteContentResponse writeContentResponse, Response response) {
                if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, writeContentResponse, WriteContentResponse.class)){
                    togetherMessageUI.finishActivity();
                } else {
                    togetherMessageUI.showErrorDialog(writeContentResponse.getResultCode(), writeContentResponse.getResultMessage());
                }
                togetherMessageUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                togetherMessageUI.hideProgressView();
                togetherMessageUI.showErrorDialog(ApiHelper.getErrorCode(error), null);
            }
        });
    }
}
