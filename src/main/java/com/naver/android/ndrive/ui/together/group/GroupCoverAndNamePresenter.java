package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.CreateGroupResponse;
import com.naver.android.ndrive.data.model.together.GetPushConfigResponse;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.ModifyGroupCoverResponse;
import com.naver.android.ndrive.data.model.together.UploadResponse;
import com.naver.android.ndrive.data.model.together.UploadSessionResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.transfer.callable.ProgressHttpStatefulListener;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupCoverAndNamePresenter {

    /**
     * View that receives every progress, dialog, navigation and worker-execution call; it must
     * outlive any pending request, since callbacks use it directly.
     */
    IGroupCoverAndName groupCoverAndNameUI;
    /**
     * Created once in the constructor and reused by every request method except uploadFile and
     * getGroupList.
     */
    TogetherNphotoApiClient client;
    Context context;
    /**
     * Null until set by the view or filled by getGroupList with needUpdate true, which happens
     * after a successful name change.
     */
    String groupName = null;
    /**
     * Null until set by the view or copied from the refreshed group list by getGroupList when
     * needUpdate is true.
     */
    String coverUrl = null;
    /**
     * Id of the group created most recently, written only by the three create callbacks; it stays
     * 0 until one of them succeeds.
     */
    int groupIdResponse;
    private static final String TAG = GroupCoverAndNamePresenter.class.getSimpleName();

    /**
     * True means that push type is not blocked; requestGetPushConfig(String) resets all three to
     * true and then clears those the server reports as blocked.
     */
    boolean newMessage = true;
    boolean newInvite = true;
    boolean newComment = true;

    /**
     * In uploadFile only MODIFY sends the cover-change request right away; both values store the
     * uploaded URL on the view through setUploadUrl, and requestCreateGroupWithLocalImg takes such
     * a URL as its fileUploadUrl.
     */
    enum UploadType {
        CREATE, // 그룹을 생성할 때 업로드 요청 시
        MODIFY; // 그룹 사진을 변경할 때 업로드 요청 시
    }


    /**
     * Compared by exact string equality with each entry of the server's blocked push types;
     * entries matching none of these three are ignored.
     */
    private static final String PUSH_TYPE_NEW_MESSAGE = "NEW_MESSAGE";
    private static final String PUSH_TYPE_INVITE = "INVITE";
    private static final String PUSH_TYPE_NEW_COMMENT = "NEW_COMMENT";

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * True only when all three push types are blocked; since the flags start true, it returns
     * false before any push configuration has been loaded.
     */
    public boolean isOffAllAlarm() {
        return !newMessage && !newInvite && !newComment;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupIdResponse() {
        return groupIdResponse;
    }

    /**
     * The Context is kept for the content resolver in getImagePath and for the GroupListManager
     * singleton in getGroupList.
     */
    public GroupCoverAndNamePresenter(IGroupCoverAndName groupCreateUI, Context context) {
        this.groupCoverAndNameUI = groupCreateUI;
        this.context = context;
        client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }

    /**
     * Resolves a content URI to a file-system path by querying its DATA column and reading the
     * first row, then closes the cursor before returning the string.
     */
    public String getImagePath(Uri selectedImageUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImageUri, projection, null, null, null);
        // The suppression is attached to this local declaration because
        // MediaStore.Images.Media.DATA is deprecated on newer platform levels.
        @SuppressWarnings("deprecation")
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String imgPath = cursor.getString(column_index);
        cursor.close();
        return imgPath;
    }

    /**
     * file upload 처리 (업로드 session 생성)
     *
     * @param imgPath 이미지 경로
     * @param groupId 그룹ID
     * @param type    업로드 타입 (생성,수정)
     */
    public void requestUploadLocalImgProccess(final String imgPath, final int groupId, final UploadType type) {
        // The session is requested first because the upload URL is built from the uploader domain
        // and session key it returns; no progress view is shown for this step.
        client.requestGetUploadSession(new Callback<UploadSessionResponse>() {
            @Override
            public void success(UploadSessionResponse uploadSession, Response response) {
                String uploaderDomain = uploadSession.getResultValue().getUploaderDomain();
                String sessionkey = uploadSession.getResultValue().getSessionKey();
                String url = "https://" + uploaderDomain + "/" + sessionkey + "/simpleUpload/0";
                uploadFile(url, imgPath, groupId, type);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only an error dialog is shown here; no progress view was opened by this method,
                // so there is none to hide.
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * group create / 기본사진 선택시
     *
     * @param groupName 그룹명
     * @param coverType 커버 타입
     */
    public void requestCreateGroupDefault(String groupName, int coverType) {
        // Progress is shown before the asynchronous call, and every success and failure path below
        // hides it again.
        groupCoverAndNameUI.showProgressView();
        client.requestCreateGroupDefault(groupName, coverType, new Callback<CreateGroupResponse>() {
            @Override
            public void success(CreateGroupResponse createGroupResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse, CreateGroupResponse.class)) {
                    CreateGroupResponse.CreateGroupResponseValue createGroupResponseValue = createGroupResponse.getResultValue();

                    // A successful result code with no result value is still treated as an error,
                    // and the response's own result code is shown.
                    if (createGroupResponseValue == null) {
                        groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse.getResultCode(), null);
                    } else {
                        // The new id is stored before getGroupList(0, false), which refreshes the
                        // list and advances the view without copying any group's name or cover
                        // into this presenter.
                        groupIdResponse = createGroupResponseValue.getGroupId();
                        getGroupList(0, false);
                    }
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * group create / 로컬사진으로 그룹생성
     *
     * @param groupName     그룹명
     * @param fileUploadUrl 업로드 URL
     */
    public void requestCreateGroupWithLocalImg(String groupName, String fileUploadUrl) {
        groupCoverAndNameUI.showProgressView();
        client.requestCreateGroupWithLocalImg(groupName, fileUploadUrl, new Callback<CreateGroupResponse>() {
            @Override
            public void success(CreateGroupResponse createGroupResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse, CreateGroupResponse.class)) {
                    // The created group's id is read directly from the result value, and then the
                    // list is refreshed and the view advanced as in the default-cover path.
                    groupIdResponse = createGroupResponse.getResultValue().getGroupId();
                    getGroupList(0, false);
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * Sends the file at path data to the session URL under the file key "image", with the response
     * parsed from XML into UploadResponse; the worker is handed to the view to execute, so the
     * view controls when and where the request runs.
     */
    public void uploadFile(String url, String data, final int groupId, final UploadType type) {
        ProgressHttpStatefulListener progressHttpStatefulListener = new ProgressHttpStatefulListener() {
            @Override
            public void onProgress(long worker, long progress, long length) {
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Only results that ApiHelper accepts as UploadResponse successes reach the cause
                // check and the view update below.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, result, UploadResponse.class)) {
                    UploadResponse uploadResponse = (UploadResponse) result;
                    String fileUploadUrl = uploadResponse.getUrl();
                    // The server can return a cause such as a broken or unsupported image;
                    // exceptionProcess turns it into a dialog, and the returned URL is then not
                    // used.
                    if (uploadResponse.getCause() != null) {
                        exceptionProcess(uploadResponse.getCause());
                    } else {
                        groupCoverAndNameUI.setUploadUrl(fileUploadUrl);
                        // The URL is stored on the view before the optional cover change, and
                        // imageLoad is called for both upload types once the URL is known.
                        if(type == UploadType.MODIFY) {
                            requestModifyGroupCoverWithLocalImg(groupId, fileUploadUrl);
                        }
                        groupCoverAndNameUI.imageLoad();
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                super.onError(statusCode, errorStream);
            }
        };

        File uploadFile = new File(data);
        // A missing path or a directory is logged and the method returns before the worker is
        // built, so the view receives no worker and no callback.
        if (!uploadFile.isFile()) {
            NLog.i(TAG, "is not File Path");
            return;
        }

        HttpWorker httpWorker = HttpWorker.createWorker(null);
        // The range covers the whole file in one request: a 1000-byte file gives the header
        // "0-999/1000".
        httpWorker.addHeader("Content-Range", String.format("%s-%s/%s", 0, uploadFile.length() - 1, uploadFile.length()));
        httpWorker.setUrl(url);
        httpWorker.setMethod(HttpWorker.HttpMethods.POST);
        httpWorker.setFileKey("image");
        httpWorker.setAttachment(0, uploadFile, 0);
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<UploadResponse>(UploadResponse.class));
        httpWorker.addListener(progressHttpStatefulListener);
        groupCoverAndNameUI.executeWorkerView(httpWorker);
    }

    /**
     * group create / Drive 사진으로 그룹생성
     *
     * @param groupName 그룹명
     * @param fileId    파일 아이디
     */
    public void requestCreateGroupWithDriveImg(String groupName, String fileId) {
        groupCoverAndNameUI.showProgressView();
        // Same flow as the other create methods, except the cover comes from an existing Drive
        // file identified by fileId instead of an upload.
        client.requestCreateGroupWithDriveImg(groupName, fileId, new Callback<CreateGroupResponse>() {
            @Override
            public void success(CreateGroupResponse createGroupResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse, CreateGroupResponse.class)) {
                    groupIdResponse = createGroupResponse.getResultValue().getGroupId();
                    getGroupList(0, false);
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, createGroupResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * group cover create / 기본사진으로 변경
     *
     * @param groupId   그룹ID
     * @param coverType 커버타입
     */
    public void requestModifyGroupCoverDefault(final int groupId, int coverType) {
        groupCoverAndNameUI.showProgressView();
        // On success the list is refreshed with needUpdate false, so the view advances but
        // groupName and coverUrl in this presenter are not refreshed.
        client.requestModifyGruopCoverDefault(groupId, coverType, new Callback<ModifyGroupCoverResponse>() {
            @Override
            public void success(ModifyGroupCoverResponse modifyGroupCoverResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse, ModifyGroupCoverResponse.class)) {
                    getGroupList(groupId, false);
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * group cover create / 로컬사진으로 변경
     *
     * @param groupId   그룹ID
     * @param coverUrl  커버사진 URL
     */
    public void requestModifyGroupCoverWithLocalImg(final int groupId, String coverUrl) {
        groupCoverAndNameUI.showProgressView();
        // Unlike the default-cover change, success here neither refreshes the group list nor
        // advances the view; only an error result produces a dialog.
        client.requestModifyGroupCoverWithLocalImg(groupId, coverUrl, new Callback<ModifyGroupCoverResponse>() {
            @Override
            public void success(ModifyGroupCoverResponse modifyGroupCoverResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse, ModifyGroupCoverResponse.class)) {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }


    /**
     * group cover modify / Drive 사진으로 그룹수정
     *
     * @param groupId 그룹ID
     * @param fileId  파일ID
     */
    public void requestModifyGroupCoverWithDriveImg(int groupId, String fileId) {
        groupCoverAndNameUI.showProgressView();
        // Same handling as the local-image cover change: progress is hidden on every path, and
        // only a non-success result or a network failure shows a dialog.
        client.requestModifyGroupCoverWithDriveImg(groupId, fileId, new Callback<ModifyGroupCoverResponse>() {
            @Override
            public void success(ModifyGroupCoverResponse modifyGroupCoverResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse, ModifyGroupCoverResponse.class)) {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupCoverResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * Renames a group on the server and, on success, refreshes the list with needUpdate true so
     * groupName and coverUrl are copied from the updated entry for groupId.
     */
    public void requestModifyGroupName(final int groupId, String groupName) {
        groupCoverAndNameUI.showProgressView();
        client.requestModifyGroupName(groupId, groupName, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult modifyGroupName, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupName, BaseNPhotoResult.class)) {
                    getGroupList(groupId, true);
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, modifyGroupName.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

    /**
     * Loads the push setting for one group: the switch is set on only when the returned
     * blocked-group list is empty or null, since CollectionUtils.size counts null as 0.
     */
    public void requestGetPushConfig(String pushToken, final int groupId) {
        groupCoverAndNameUI.showProgressView();
        client.requestGetPushConfig(pushToken, groupId, new Callback<GetPushConfigResponse>() {
            @Override
            public void success(GetPushConfigResponse getPushConfigResponse, Response response) {
                groupCoverAndNameUI.hideProgressView();
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse, GetPushConfigResponse.class)) {
                    if (CollectionUtils.size(getPushConfigResponse.getBlockedGroup()) > 0)
                        groupCoverAndNameUI.setPushUIChecked(false);
                    else
                        groupCoverAndNameUI.setPushUIChecked(true);
                } else {
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.hideProgressView();
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Loads the account-wide blocked push types for the push dialog; the flags are reset first so
     * that blocks from an earlier load do not carry over.
     */
    public void requestGetPushConfig(String pushToken) {
        newMessage = true;
        newInvite = true;
        newComment = true;

        groupCoverAndNameUI.showProgressView();
        client.requestGetPushConfig(pushToken, new Callback<GetPushConfigResponse>() {
            @Override
            public void success(GetPushConfigResponse getPushConfigResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse, GetPushConfigResponse.class)) {
                    // Each listed type clears its flag; for example, a blocked list of only
                    // "INVITE" leaves newMessage and newComment true and newInvite false, so
                    // isOffAllAlarm returns false.
                    for (String pushTypeConfig : getPushConfigResponse.getBlockedPushType()) {
                        if (pushTypeConfig.equals(PUSH_TYPE_NEW_MESSAGE))
                            newMessage = false;
                        else if (pushTypeConfig.equals(PUSH_TYPE_INVITE))
                            newInvite = false;
                        else if (pushTypeConfig.equals(PUSH_TYPE_NEW_COMMENT))
                            newComment = false;
                    }

                    groupCoverAndNameUI.hideProgressView();
                    // The dialog is shown only after the loop, so it sees the flags as they stand
                    // after this response.
                    groupCoverAndNameUI.showPushDialog();
                } else {
                    groupCoverAndNameUI.hideProgressView();
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, getPushConfigResponse.getResultCode(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.hideProgressView();
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Sends a push-type change for one group; nothing changes locally on success, and progress is
     * hidden on every path, with a dialog only for an error result or a network failure.
     */
    public void requestChangePushConfig(String pushToken, final String pushType, int groupId) {
        groupCoverAndNameUI.showProgressView();
        client.requestChangePushConfigForGroup(pushToken, pushType, groupId, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult changePushConfigResponse, Response response) {
                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, changePushConfigResponse, BaseNPhotoResult.class)) {
                    groupCoverAndNameUI.hideProgressView();
                    groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, changePushConfigResponse.getResultCode(), null);
                }
                groupCoverAndNameUI.hideProgressView();

            }

            @Override
            public void failure(RetrofitError error) {
                groupCoverAndNameUI.hideProgressView();
                groupCoverAndNameUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, ApiHelper.getErrorCode(error), null);
            }
        });
    }

    /**
     * Maps the upload cause string to a dialog type, and any cause not listed falls back to
     * UnknownError; the caller only passes a non-null cause, which equals needs here.
     */
    private void exceptionProcess(String cause) {
        DialogType dialogType;
        if (cause.equals("BROKEN_IMAGE")) {
            dialogType = DialogType.PhotoBrokenImage;
        } else if (cause.equals("UNKNOWN_BROKEN_IMAGE")) {
            dialogType = DialogType.PhotoUnknownBrokenImage;
        } else if (cause.equals("UNSUPPORTED_IMAGE")) {
            dialogType = DialogType.PhotoUnsupportedImage;
        } else if (cause.equals("UNSUPPORTED_EXTENSION")) {
            dialogType = DialogType.PhotoUnsupportedExtension;
        } else if (cause.equals("ABUSE")) {
            dialogType = DialogType.PhotoAbuse;
        } else if (cause.equals("LIMITATION_BY_IMAGE")) {
            dialogType = DialogType.PhotoLimitationByImage;
        } else {
            dialogType = DialogType.UnknownError;
        }
        groupCoverAndNameUI.showDialogView(dialogType);
    }

    /**
     * Always requests the list with 0 as the first argument; groupId is only used for the lookup
     * after a successful refresh when needUpdate is true.
     */
    public void getGroupList(final int groupId, final boolean needUpdate) {
        groupCoverAndNameUI.showProgressView();
        GroupListManager.getInstance(context).requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
                if (needUpdate) {
                    GroupListManager groupListManager = GroupListManager.getInstance(context);
                    // The entry for groupId must be present in the refreshed list, because the
                    // item returned by getItemByGroupId is used directly for both the name and the
                    // cover URL.
                    groupName = groupListManager.getItemByGroupId(groupId).getGroupName();
                    coverUrl = groupListManager.getItemByGroupId(groupId).getCoverUrl();
                }
                // Every successful refresh moves the view to the next screen, whether or not
                // details were copied into this presenter.
                groupCoverAndNameUI.nextStartActivity();
                groupCoverAndNameUI.hideProgressView();
            }

            @Override
            public void APIHelperIsSuccessFail() {
                // An API-level failure or a network failure only hides progress, with no dialog
                // and no navigation, so the user stays on the current screen.
                groupCoverAndNameUI.hideProgressView();
            }

            @Override
            public void onFail(RetrofitError error) {
                groupCoverAndNameUI.hideProgressView();
            }
        });
    }

}
