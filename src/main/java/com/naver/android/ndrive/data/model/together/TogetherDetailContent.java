/*
 * Models one content entry in a detail view: file and image ids, link, download token, owner,
 * size, dimensions, dates and its comments. Most fields are only read. Group id, owner id, comment
 * list and total comment count also have setters, so callers can fill them in after the object is
 * built. The two counts are kept apart: commentCount has no setter while commentsTotalCount can be
 * set, and neither is computed from the list.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import java.util.ArrayList;

public class TogetherDetailContent {
    private int groupId;
    private long contentId;
    private String fileId;
    private long imageId;
    private String href;
    private String downloadToken;
    private long userIdx;
    private long idcNo;
    private String token;
    private String createDate;
    private String updateDate;
    private String nocache;
    private int viewHeight;
    private int viewWidth;
    private String ownerId;
    /**
     * Held as a long, so values above Integer.MAX_VALUE fit without overflow.
     */
    private long fileSize;

    private int commentCount;
    private ArrayList<TogetherComment> commentList;
    private int commentsTotalCount;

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

    public long getIdcNo() {
        return idcNo;
    }

    public String getToken() {
        return token;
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

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCommentsTotalCount() {
        return commentsTotalCount;
    }

    public void setCommentsTotalCount(int commentsTotalCount) {
        this.commentsTotalCount = commentsTotalCount;
    }

    public ArrayList<TogetherComment> getCommentList() {
        return commentList;
    }

    /**
     * Replaces the list reference and leaves both counts unchanged; callers that change the list
     * update the total separately through setCommentsTotalCount.
     */
    public void setCommentList(ArrayList<TogetherComment> commentList) {
        this.commentList = commentList;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
