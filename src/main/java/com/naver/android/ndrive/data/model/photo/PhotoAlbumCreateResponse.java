/*
 * Wraps the reply to creating an album, holding a single result value with the new album's name
 * and id, both kept as strings.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class PhotoAlbumCreateResponse extends BaseNPhotoResult {

    private PhotoAlbumCreateResultValue resultvalue;
    
    public PhotoAlbumCreateResponse() {
        super();
    }

    /**
     * Null if the reply carried no result value.
     */
    public PhotoAlbumCreateResultValue getResultValue() {
        return resultvalue;
    }
    
    @Override
    public String toString() {
        // Relies on the inner toString, so the album name and id appear in the output, or null
        // when the value is absent.
        return "PhotoAlbumCreateResponse{" +
                "resultvalue=" + resultvalue +
                '}';
    }
    
    public class PhotoAlbumCreateResultValue {
        private String albumName;
        private String albumId;
        public PhotoAlbumCreateResultValue() {
            super();
        }
        public String getAlbumName() {
            return albumName;
        }
        public String getAlbumId() {
            return albumId;
        }
        @Override
        public String toString() {
            return "PhotoAlbumCreateResultValue{" +
                    "albumName=" + albumName +
                    ", albumId='" + albumId + '\'' +
                    '}';
        }
    }
}
