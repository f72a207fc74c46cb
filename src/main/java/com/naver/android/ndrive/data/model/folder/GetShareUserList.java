package com.naver.android.ndrive.data.model.folder;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.util.ArrayList;

/**
 * JSON answer of /GetSharingUserList.ndrive and /GetSharedUserList.ndrive: the members of one
 * shared folder, read through ShareUserListItem's JSON names.
 */
public class GetShareUserList extends BaseNDriveResult {

    @SerializedName("userlist")
    private ArrayList<ShareUserListItem> userList;

    public ArrayList<ShareUserListItem> getUserList() {
        return userList;
    }

}
