/*
 * Models the sticker package list response the same way as the sticker item response: a nested
 * result with version, total count, resource domain and a list of package entries, read through
 * null-guarded getters on the outer object. When the nested result is missing, the counts come
 * back as 0 and the domain and list as null.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class StickerPackagesResponse extends BaseNPhotoResult {

    StickerPackagesResult resultvalue;

    public int getVersion() {
        return resultvalue == null ? 0 : resultvalue.version;
    }

    public int getTotalCount() {
        return resultvalue == null ? 0 : resultvalue.totalCount;
    }

    public String getResourceDomain() {
        return resultvalue == null ? null : resultvalue.resourceDomain;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public ArrayList<StickerPackageItem> getPackages() {
        return resultvalue == null ? null : resultvalue.packages;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public class StickerPackagesResult {

        int version;
        int totalCount;
        String resourceDomain;
        ArrayList<StickerPackageItem> packages;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }

    /**
     * One package entry with its id, order value and sticker count; the order value is returned as
     * given, and nothing here sorts the list by it.
     */
    public class StickerPackageItem {

        String packageId;
        int packageOrder;
        int stickerCount;

        public String getPackageId() {
            return packageId;
        }

        public int getPackageOrder() {
            return packageOrder;
        }

        public int getStickerCount() {
            return stickerCount;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
