/*
 * Wraps a JSON response in which Gson maps the resultvalue object into a
 * PhotoMomentImageResultValue, alongside whatever BaseNPhotoResult reads.
 */
package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class PhotoMomentImageResult extends BaseNPhotoResult {

    /**
     * The key is spelled in lower case ("resultvalue"), unlike the field name, so only that exact
     * key fills this field.
     */
    @SerializedName("resultvalue")
    private PhotoMomentImageResultValue resultValue;

    public PhotoMomentImageResultValue getResultValues() {
        return resultValue;
    }

    public void setResultValue(PhotoMomentImageResultValue resultValue) {
        this.resultValue = resultValue;
    }
}
