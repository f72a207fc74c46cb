/*
 * Holds one image entry of a group image list: ids, link, download token, owner index, token,
 * cluster flag string, dates, display size, file size and a comment count. Values are read through
 * getters. Only group id and comment count can be changed, so a caller can set the group id and
 * update the count after the object is built without touching the rest.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

public class TogetherImage {
    private int groupId;
    private long contentId;
    private String fileId;
    private long imageId;
    private String href;
    private String downloadToken;
    private long userIdx;
    private String token;
    private String clusterYN;
    private String createDate;
    private String updateDate;
    private String nocache;
    private int viewHeight;
    private int viewWidth;
    private long fileSize;
    private int commentCount;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getContentId() {
        return contentId;
    }

    public String getFileId() {
        return fileId;
    }

    public long getImageId() {
        return imageId;
    }

    public String getHref() {
        return href;
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    public long getUserIdx() {
        return userIdx;
    }

    public String getToken() {
        return token;
    }

    public String getClusterYN() {
        return clusterYN;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getNocache() {
        return nocache;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Overwrites the stored count directly; no other field in this object is derived from it.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
