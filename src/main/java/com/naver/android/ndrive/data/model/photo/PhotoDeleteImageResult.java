package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Root;

/**
 * Reply of delete_deleteImage and delete_deleteAlbum. It carries only the error element: code 0 is success.
 */
@Root(name = "message", strict = false)
public class PhotoDeleteImageResult extends BaseNPhotoResult {

    public int getCode() {
        return getResultCode();
    }
}
