package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;

/**
 * The number of moment photos added since the moments were last seen.
 */
public class PhotoMomentUpdateCountResultValue {

    @SerializedName("updateCount")
    private int updateCount;

    public int getUpdateCount() {
        return updateCount;
    }
}
