/*
 * Represents one item in a shared group feed: the content's ids, author, text, type, image size,
 * preview images, a slice of comments and an optional system context. Most fields have only
 * getters, and no code here assigns them, so they are filled when the object is built from
 * response data. Group id, comment list and total comment count also have setters, so callers can
 * attach a group id and replace the comments afterwards. The total comment count is kept apart
 * from the comment list and is not derived from its size.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import java.util.ArrayList;

public class TogetherContent {
    private int groupId;
    private long contentId;
    private long parentContentId;
    private int count;
    private int userIdx;
    private String contentType;
    private String update;

    private String userId;
    private String userNickName;
    private String profileImageUrl;
    private String text;
    private String clusterCoverId;
    private String nocache;
    private long imageId;
    private int height;
    private int width;
    private int score;
    /**
     * Stays null unless filled from the data; the getter passes it through unchecked.
     */
    private ArrayList<PreviewImage> previewImageList;
    private ArrayList<TogetherComment> commentList;
    private SystemContext context;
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

    public long getParentContentId() {
        return parentContentId;
    }

    public int getCount() {
        return count;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUpdate() {
        return update;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getText() {
        return text;
    }

    public String getClusterCoverId() {
        return clusterCoverId;
    }

    public String getNocache() {
        return nocache;
    }

    public long getImageId() {
        return imageId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<PreviewImage> getPreviewImageList() {
        return previewImageList;
    }

    public ArrayList<TogetherComment> getCommentList() {
        return commentList;
    }

    /**
     * Replaces the list reference outright and does not touch the total comment count, which
     * callers set separately with setCommentsTotalCount.
     */
    public void setCommentList(ArrayList<TogetherComment> commentList) {
        this.commentList = commentList;
    }

    public void setCommentsTotalCount(int commentsTotalCount) {
        this.commentsTotalCount = commentsTotalCount;
    }

    public int getCommentsTotalCount() {
        return commentsTotalCount;
    }

    public SystemContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * System context attached to a content item: a title, counts of members, images and contents,
     * a nickname, and the two pieces joined into an image URL.
     */
    public class SystemContext {
        String id;
        String title;
        int memberCount;
        int imageCount;
        int contentCount;
        String nickName;
        String imageName;
        String imageDir;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Joins imageDir, the fixed segment "android/" and imageName without checking separators.
         * For example, imageDir "a/b/" with imageName "x.png" gives "a/b/android/x.png", while
         * imageDir "a/b" gives "a/bandroid/x.png". A null part becomes the text "null" through
         * string concatenation, so a missing imageName yields "a/b/android/null".
         */
        public String getImageUrl() {
            return imageDir + "android/" + imageName;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public int getImageCount() {
            return imageCount;
        }

        public int getContentCount() {
            return contentCount;
        }

        public String getNickName() {
            return nickName;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }

    /**
     * One preview image inside a content item, with its ids, dates, display size, token and idcNo,
     * each returned unchanged by its getter.
     */
    public class PreviewImage {

        private int userIdx;
        private long contentId;
        private long imageId;
        private String fileId;
        private String createDate;
        private String updateDate;
        private int viewHeight;
        private int viewWidth;
        private String token;
        private long idcNo;

        public String getFileId() {
            return fileId;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public long getImageId() {
            return imageId;
        }

        public int getUserIdx() {
            return userIdx;
        }

        public long getContentId() {
            return contentId;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public String getToken() {
            return token;
        }

        public long getIdcNo() {
            return idcNo;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
