package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Root;

/**
 * Reply of share_clearSharingAlbum and shareUserReq_clearSharedAlbum. It carries only the error
 * element.
 */
@Root(name = "message", strict = false)
public class ClearShareAlbum extends BaseNPhotoResult {
}
