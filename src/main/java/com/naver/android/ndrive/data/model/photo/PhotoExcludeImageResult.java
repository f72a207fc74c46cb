package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Root;

/**
 * Reply of myAlbum_excludeImage. It carries only the error element: code 0 is success.
 */
@Root(name = "message", strict = false)
public class PhotoExcludeImageResult extends BaseNPhotoResult {

    public int getCode() {
        return getResultCode();
    }
}
