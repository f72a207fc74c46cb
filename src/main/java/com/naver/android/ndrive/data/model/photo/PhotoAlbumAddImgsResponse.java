/*
 * Wraps the reply to adding images to an album. It holds a list of result values, but only the
 * first one is exposed; each value carries the album's id, name, cover file id, cover colour code
 * and total count.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.List;

public class PhotoAlbumAddImgsResponse extends BaseNPhotoResult {

    private List<PhotoAlbumAddImgsResultValue> resultvalue;
    
    public PhotoAlbumAddImgsResponse() {
        super();
    }

    /**
     * Returns null when the list is null or empty, so callers must check before use; for example,
     * a list of two entries returns the first and ignores the second.
     */
    public PhotoAlbumAddImgsResultValue getResultValueFirstData() {
        PhotoAlbumAddImgsResultValue response = null;
        if (resultvalue != null && resultvalue.size() >= 1) {
            response = resultvalue.get(0);
        }
        return response;
    }
    
    @Override
    public String toString() {
        // Prints only the result code from the base class, not the list entries.
        return "PhotoAlbumCreateResponse{" +
                "resultcode=" + getResultCode() +
                '}';
    }
    
    public class PhotoAlbumAddImgsResultValue {
        private String albumId;
        private String albumName;
        private String coverFileId;
        private int totalCount;
        private String coverRgbCode;
        
        public PhotoAlbumAddImgsResultValue() {
            super();
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getCoverFileId() {
            return coverFileId;
        }

        public String getCoverRgbCode() {
            return coverRgbCode;
        }

        /**
         * Stays 0 when the count is never filled, the int default.
         */
        public int getTotalCount() {
            return totalCount;
        }

        @Override
        public String toString() {
            return "PhotoAlbumAddImgsResultValue{" +
                    "albumId=" + albumId + '\'' +
                    ", albumName=" + albumName + '\'' +
                    ", coverFileId=" + coverFileId + '\'' +
                    ", totalCount=" + totalCount + '\''  +
                    ", coverRgbCode=" + coverRgbCode + '\'' +
                    '}';
        }
    }
}
