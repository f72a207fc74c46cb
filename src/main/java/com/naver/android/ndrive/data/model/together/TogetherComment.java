/*
 * Holds one comment on a piece of content: who wrote it, when, its text, and optionally a sticker.
 * The two constructors are the only way to build it here. The shorter one makes a plain text
 * comment, and the longer one can also attach a sticker. Every field is exposed through getters
 * only, so its values cannot be changed through this class after construction.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

public class TogetherComment {

    private final long contentId;
    private final long commentId;
    private final String userId;
    private final long userIdx;
    private final String userNickname;
    private final String userProfileImageUrl;
    private final String registerDate;
    private String comment;
    private boolean stickerComment;
    private StickerComment sticker;

    public TogetherComment(long contentId, long commentId, String userId, long userIdx, String userNickname, String userProfileImageUrl, String registerDate, String comment) {
        // Delegates with stickerComment false and no sticker id, so getSticker() returns null for
        // comments built this way.
        this(contentId, commentId, userId, userIdx, userNickname, userProfileImageUrl, registerDate, comment, false, null);
    }

    /**
     * When stickerComment is true, a new StickerComment is created and setStickerId is called on
     * it with stickerId. When it is false, sticker stays null and stickerId is ignored. For
     * example, true with "s1" makes getSticker() return an object on which setStickerId("s1") was
     * called, while false with "s1" makes it return null.
     */
    public TogetherComment(long contentId, long commentId, String userId, long userIdx, String userNickname, String userProfileImageUrl,
                           String registerDate, String comment, boolean stickerComment, String stickerId) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.userId = userId;
        this.userIdx = userIdx;
        this.userNickname = userNickname;
        this.userProfileImageUrl = userProfileImageUrl;
        this.registerDate = registerDate;
        this.comment = comment;
        this.stickerComment = stickerComment;
        if (stickerComment) {
            sticker = new StickerComment();
            sticker.setStickerId(stickerId);
        }
    }

    /**
     * 해당 comment가 속한 컨텐츠의 아이디
     * @return
     */
    public long getContentId() {
        return contentId;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserIdx() {
        return userIdx;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getComment() {
        return comment;
    }

    public boolean isStickerComment() {
        return stickerComment;
    }

    public StickerComment getSticker() {
        return sticker;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
