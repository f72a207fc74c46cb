/*
 * Sits between an IGroupList screen and the shared GroupListManager singleton, reading item
 * lookups and counts straight from the manager. Construction starts a group-list fetch when the
 * manager reports a count of -1. It also creates a TogetherNphotoApiClient to ask the server for a
 * suggested cluster name for the images staged in PhotoAddManager. The result goes to the screen's
 * setTitleText, and the screen's progress view is shown for the length of the request.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;
import android.net.Uri;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.together.GetNewClusterNameResponse;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupListPresenter {

    Context context;
    GroupListManager groupListManager;
    IGroupList groupListUI;

    Uri uri = null;
    String ImageId = null;
    private TogetherNphotoApiClient client;

    public GroupListPresenter(Context context, IGroupList view) {
        this.context = context;
        this.groupListUI = view;

        this.groupListManager = GroupListManager.getInstance(context);
        // The list is requested only when the manager's count is -1. The callbacks are empty, so
        // the screen gets no notice from here when the list arrives.
        if (getCount() == -1) {
            getGroupList();
        }
        initClient();
    }

    private void initClient() {
        client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns false instead of throwing when there is no manager; otherwise the manager's own
     * position check decides.
     */
    public boolean isItemValidate(int position) {
        if (groupListManager == null)
            return false;
        return groupListManager.isItem(position);
    }

    public GroupResponse getItem(int position) {
        return groupListManager.getItemByPosition(position);
    }

    public int getCount() {
        return groupListManager.getCount();
    }

    public void getGroupList() {
        GroupListManager.getInstance(context).requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
            }

            @Override
            public void APIHelperIsSuccessFail() {
            }

            @Override
            public void onFail(RetrofitError error) {
            }
        });
    }

    /**
     * Forwards to the screen so it can enable its complete button.
     */
    public void setCompleteBtnActivate() {
        groupListUI.completeBtnActivate();
    }

    // File ids are sent as "imageId:userIdx"
    public void requestGetNewClusterName() {
        // With no staged images nothing is sent and the progress view is never shown.
        if (PhotoAddManager.getInstance().getImageList().size() >= 1) {
            String userIdx = UserPreferences.getInstance(context).getUserIdx();
            ArrayList<String> fileIdList = new ArrayList<>();
            for (int i = 0; i < PhotoAddManager.getInstance().getImageList().size(); i++) {
                // Each staged entry is cast to long and paired with the user index. For example,
                // image 42 for user index 7 becomes "42:7".
                long imageId = (long) PhotoAddManager.getInstance().getImageList().get(i);
                fileIdList.add(String.format("%s:%s", imageId, userIdx));
            }
            groupListUI.showProgressView();
            client.requestGetNewClusterName(fileIdList, new Callback<GetNewClusterNameResponse>() {
                @Override
                public void success(GetNewClusterNameResponse getNewClusterNameResponse, Response response) {
                    // The title is set only when ApiHelper judges the response successful. The
                    // progress view is hidden on every success and failure path, so it does not
                    // stay on screen.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, getNewClusterNameResponse, GetNewClusterNameResponse.class)) {
                        GetNewClusterNameResponse.NewClusterNameResultValue resultValue = getNewClusterNameResponse.getResultValue();
                        String title = resultValue.getClusterName();
                        groupListUI.setTitleText(title);
                    }
                    groupListUI.hideProgressView();
                }

                @Override
                public void failure(RetrofitError error) {
                    groupListUI.hideProgressView();
                }
            });
        }
    }
}
