package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

/**
 * JSON reply of the moment (cluster) and flashback album lists. The payload is under
 * "resultvalue" and is null when that key is missing.
 */
public class PhotoMomentResult extends BaseNPhotoResult {

    @SerializedName("resultvalue")
    private PhotoMomentResultValue resultValue;

    public PhotoMomentResultValue getResultValues() {
        return resultValue;
    }
}
