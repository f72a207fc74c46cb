/*
 * Carries the reply to removing images from an album as one result code string, which
 * getResultcode returns and toString prints; it stays null if the reply lacked it.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class PhotoAlbumExcludeImgsResponse extends BaseNPhotoResult {

    private String resultcode;
    
    public PhotoAlbumExcludeImgsResponse() {
        super();
    }

    public String getResultcode() {
        return resultcode;
    }
    
    @Override
    public String toString() {
        return "PhotoAlbumExcludeImgsResponse{" +
                "resultcode=" + resultcode + '\'' +
                '}';
    }
}
