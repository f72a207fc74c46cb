package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of moment albums and the total number of albums.
 */
public class PhotoMomentResultValue {

    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("albumList")
    private ArrayList<PhotoMomentInfo> albumList;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Null when the reply holds no albumList.
     */
    public ArrayList<PhotoMomentInfo> getAlbumList() {
        return albumList;
    }
}
