/*
 * Sends add requests to the photo service for group groupId and reports progress, results and
 * errors back to its IGroupSelectedDimmed view. Each public request reads the current selection
 * from the PhotoAddManager singleton, builds a header map and a list of ids, shows progress, then
 * calls one TogetherNphotoApiClient method with a Retrofit callback. On success it checks the
 * response with ApiHelper and shows either a count message or the server's error; on a transport
 * failure it shows the error code with no message. Progress is hidden in every callback path.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.model.together.AddImageResponse;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupSelectedDimmedPresenter {
    private static final String TAG = GroupSelectedDimmedPresenter.class.getSimpleName();
    /**
     * Built once in the constructor by initClient, so every request shares it.
     */
    private TogetherNphotoApiClient client;
    private IGroupSelectedDimmed groupSelectedDimmedUI;

    private Context context;
    private int groupId = 0;


    public GroupSelectedDimmedPresenter(IGroupSelectedDimmed groupSelectedDimmedUI, Context context, int groupId) {
        this.groupSelectedDimmedUI = groupSelectedDimmedUI;
        this.context = context;
        this.groupId = groupId;
        initClient();
    }

    private void initClient() {
        client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }

    /**
     * Shared by the album-detail and moment paths; aid picks the single album that receives the
     * files.
     */
    private void requestAddAlbumFile(String title, long aid) {
        String userIndex = UserPreferences.getInstance(context).getUserIdx();
        PhotoAddManager photoAddManager = PhotoAddManager.getInstance();
        Map<String, Object> headerMap = new HashMap<String, Object>();
        // groupId and title travel in the header map, not in the file list.
        headerMap.put("groupId", groupId);
        headerMap.put("title", title);

        ArrayList<String> fileIds = new ArrayList<>();
        // Each id from the manager's exclude list is paired with the user index as fileId:userIdx;
        // for fileId 42 and user index 7 that gives "42:7". An empty list sends an empty array.
        for (int i = 0; i < photoAddManager.getExcludeList().size(); i++) {
            long fileId = photoAddManager.getExcludeList().get(i);
            String fileId_userIdx = String.format("%s:%s", fileId, userIndex);
            fileIds.add(fileId_userIdx);
        }

        groupSelectedDimmedUI.showProgressView();
        client.requestAddImageSingleAlbum(aid, fileIds, headerMap, new Callback<AddImageResponse>() {
            @Override
            public void success(AddImageResponse addImageResponse, Response response) {
                // The count shown comes from the server's result value, not from the size of
                // fileIds.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, addImageResponse, AddImageResponse.class)) {
                    AddImageResponse.AddImageResultValue resultValue = addImageResponse.getResultValue();
                    groupSelectedDimmedUI.showDesc(context.getString(R.string.together_group_photo_add_number_of_result, resultValue.getCount()));

                } else {
                    groupSelectedDimmedUI.showErrorDialogView(addImageResponse.getResultCode(), addImageResponse.getResultMessage());
                }
                // Progress is hidden after the success or error view is shown, in both branches.
                groupSelectedDimmedUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                groupSelectedDimmedUI.hideProgressView();
                // A transport failure carries no server message, so only the code from ApiHelper
                // is shown.
                groupSelectedDimmedUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }


    /**
     * 앨범 컨텐츠 상세 -> 앨범 추가
     *
     * @param title
     */
    public void requestAddAlbumFile(String title) {
        // Needs album info to be set, which onBaseWorkDone checks before choosing this path.
        long aid = PhotoAddManager.getInstance().getAlbumInfo().getAlbumId();
        requestAddAlbumFile(title, aid);
    }

    /**
     * 앨범 컨텐츠 상세 리스트 -> 이미지 추가
     *
     * @param title
     */
    public void requestAddTogetherFile(String title) {
        // The target content cid and its owner group ogid both come from the manager, while this
        // presenter's groupId still goes in the header.
        int ogid = PhotoAddManager.getInstance().getOwnerGroupId();
        long cid = PhotoAddManager.getInstance().getContentId();

        String userIndex = UserPreferences.getInstance(context).getUserIdx();  // 유저아이디
        PhotoAddManager photoAddManager = PhotoAddManager.getInstance();

        Map<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("groupId", groupId);
        headerMap.put("title", title);

        // Built the same way as in the album request: every exclude-list id becomes
        // fileId:userIdx.
        ArrayList<String> fileIds = new ArrayList<>();
        for (int i = 0; i < photoAddManager.getExcludeList().size(); i++) {
            long fileId = photoAddManager.getExcludeList().get(i);
            String fileId_userIdx = String.format("%s:%s", fileId, userIndex);
            fileIds.add(fileId_userIdx);
        }

        groupSelectedDimmedUI.showProgressView();
        client.requestAddPhotoTogether(ogid, cid, fileIds, headerMap, new Callback<AddImageResponse>() {
            @Override
            public void success(AddImageResponse addImageResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, addImageResponse, AddImageResponse.class)) {
                    AddImageResponse.AddImageResultValue resultValue = addImageResponse.getResultValue();
                    groupSelectedDimmedUI.showDesc(context.getString(R.string.together_group_photo_add_number_of_result, resultValue.getCount()));

                } else {
                    groupSelectedDimmedUI.showErrorDialogView(addImageResponse.getResultCode(), addImageResponse.getResultMessage());
                }
                groupSelectedDimmedUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                groupSelectedDimmedUI.hideProgressView();
                groupSelectedDimmedUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    public void requestAddMomentFile(String title) {
        // A moment's album id is a string and must parse as a long to reach the album request. If
        // it does not, or the request throws, nothing is sent and an error dialog appears.
        String aid = PhotoAddManager.getInstance().getMomentInfo().getAlbumId();
        try {
            long strToaid = Long.parseLong(aid);
            requestAddAlbumFile(title, strToaid);
        } catch (Exception e) {
            groupSelectedDimmedUI.hideProgressView();
            groupSelectedDimmedUI.showErrorDialogView(ApiResultCode.UNKNOWN, null);
        }

    }

    /**
     * 앨범 및 모먼트 리스트 -> 앨범 또는 모먼트 추가
     */
    public void requestAddImageFileList() {
        PhotoAddManager photoAddManager = PhotoAddManager.getInstance();

        Map<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("groupId", groupId);

        // Sends the album ids as they are; no user index or title is added.
        List<Long> albumIds = photoAddManager.getAlbumList();
        final String categoryType = photoAddManager.getCatalogType();
        // Captured before the request so the callback reports how many ids were sent rather than a
        // server count.
        final int albumSize = albumIds.size();

        groupSelectedDimmedUI.showProgressView();
        client.requestAddImageAlbumList(albumIds, headerMap, new Callback<AddImageResponse>() {
            @Override
            public void success(AddImageResponse addImageResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, addImageResponse, AddImageResponse.class)) {
                    addImageResponse.getResultValue();

                    // Only a catalog type of exactly "album" picks the album message; any other
                    // value, null included, picks the moment message. For three ids with type
                    // "album" the album message gets 3.
                    if (StringUtils.equals(categoryType, "album")) {
                        groupSelectedDimmedUI.showDesc(context.getString(R.string.together_group_album_add_number_of_result, albumSize));
                    } else {
                        groupSelectedDimmedUI.showDesc(context.getString(R.string.together_group_moment_add_number_of_result, albumSize));
                    }
                } else {
                    groupSelectedDimmedUI.showErrorDialogView(addImageResponse.getResultCode(), addImageResponse.getResultMessage());
                }
                groupSelectedDimmedUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                groupSelectedDimmedUI.hideProgressView();
                groupSelectedDimmedUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }



    /**
     * 이미지 리스트 external 공유.. 폴더 - 이미지 선택 .. 이미지 리스트 -> 이미지 추가
     *
     * @param title
     */
    public void requestAddImageFileList(String title) {
        String userIndex = UserPreferences.getInstance(context).getUserIdx();  // 유저아이디
        PhotoAddManager photoAddManager = PhotoAddManager.getInstance();

        Map<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("groupId", groupId);
        headerMap.put("title", title);

        // Keeps only images not in the exclude list: with images 1, 2 and 3, exclude list [2] and
        // user index 7, the request gets "1:7" and "3:7".
        ArrayList<String> fileIds = new ArrayList<>();
        for (int i = 0; i < photoAddManager.getImageList().size(); i++) {
            long fileId = photoAddManager.getImageList().get(i);
            if (!photoAddManager.getExcludeList().contains(fileId)) {      // 제외되지 않은 파일만 추가한다
                String fileId_userIdx = String.format("%s:%s", fileId, userIndex);
                fileIds.add(fileId_userIdx);
            }
        }

        groupSelectedDimmedUI.showProgressView();
        client.requestAddImageFileList(fileIds, headerMap, new Callback<AddImageResponse>() {
            @Override
            public void success(AddImageResponse addImageResponse, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, addImageResponse, AddImageResponse.class)) {
                    AddImageResponse.AddImageResultValue resultValue = addImageResponse.getResultValue();
                    groupSelectedDimmedUI.showDesc(context.getString(R.string.together_group_photo_add_number_of_result, resultValue.getCount()));

                } else {
                    groupSelectedDimmedUI.showErrorDialogView(addImageResponse.getResultCode(), addImageResponse.getResultMessage());
                }
                groupSelectedDimmedUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError error) {
                groupSelectedDimmedUI.hideProgressView();
                groupSelectedDimmedUI.showErrorDialogView(ApiHelper.getErrorCode(error), null);
            }
        });
    }
}
