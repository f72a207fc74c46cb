/*
 * Wraps a sticker list response: the inherited base result plus one nested result holding a
 * version, package id, total count, resource domain and the list of sticker entries. No code here
 * assigns the nested fields, so they are filled by whatever builds the object from the response
 * data, and the outer getters read through to them. Each outer getter checks the nested result for
 * null first. If it is missing, counts come back as 0 and strings and the list as null, rather
 * than throwing.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class StickerItemsResponse extends BaseNPhotoResult {

    StickerItemsResult resultvalue;

    public int getVersion() {
        return resultvalue == null ? 0 : resultvalue.version;
    }

    public String getPackageId() {
        return resultvalue == null ? null : resultvalue.packageId;
    }

    public int getTotalCount() {
        return resultvalue == null ? 0 : resultvalue.totalCount;
    }

    public String getResourceDomain() {
        return resultvalue == null ? null : resultvalue.resourceDomain;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * response.
     */
    public ArrayList<StickerItem> getStickers() {
        return resultvalue == null ? null : resultvalue.stickers;
    }

    @Override
    public String toString() {
        // Prints each field on its own line; the nested result appears through its own multi-line
        // toString.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public class StickerItemsResult {

        int version;
        String packageId;
        int totalCount;
        String resourceDomain;
        ArrayList<StickerItem> stickers;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }

    /**
     * One sticker entry with its number, id, key image and original image strings, each returned
     * unchanged by its getter.
     */
    public class StickerItem {

        String stickerNo;
        String stickerId;
        String keyImage;
        String originalImage;

        public String getStickerNo() {
            return stickerNo;
        }

        public String getStickerId() {
            return stickerId;
        }

        public String getKeyImage() {
            return keyImage;
        }

        public String getOriginalImage() {
            return originalImage;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
