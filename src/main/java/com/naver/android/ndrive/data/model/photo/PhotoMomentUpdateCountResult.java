/*
 * Gson puts the resultvalue object into resultValue. When the key is missing the field stays null,
 * so getResultValues can return null.
 */
package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

/**
 * JSON reply of clusterAlbum_getUpdateCount. The payload is under "resultvalue".
 */
public class PhotoMomentUpdateCountResult extends BaseNPhotoResult {

    @SerializedName("resultvalue")
    private PhotoMomentUpdateCountResultValue resultValue;

    public PhotoMomentUpdateCountResultValue getResultValues() {
        return resultValue;
    }
}
