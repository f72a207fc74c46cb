package com.naver.android.ndrive.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 * push payload data
 * </pre>
 */
public class PushPalyload implements Parcelable {

    /**
     * Values of the "type" field, compared case-insensitively by isNoticePush and isSharePush.
     */
    public class PushType {
        /** 초대 */
        public static final String INVITE = "INVITE";
        /** 멤버 참여 */
        public static final String MEMBER_JOINED = "ACCEPT";
        /** 멤버 참여(자동 공유 기능) */
        public static final String MEMBER_JOINED_AUTO = "AUTO_ACCEPT_EX";
        /** together 폴더 초대 */
        public static final String TOGETHER_GROUP_INVITE = "GROUPINVITE";
        /** together 폴더 업데이트 */
        public static final String TOGETHER = "GROUP";
        /** moment 이벤트 */
        public static final String MOMENT_EVENT = "EVENT";
        /** 공지 */
        public static final String NOTICE = "NOTICE";
        /** 자동업로드 폴더 */
        public static final String AUTO_UPLOAD = "AUTO_UPLOAD";
        /** AUTO_ACCEPT */
        public static final String AUTO_ACCEPT = "AUTO_ACCEPT";
    }

    public class LinkType {
        /** link type URL */
        public static final String TYPE_URL = "1";
        /** link type 자동업로드 */
        public static final String TYPE_AUTO_UPLOAD = "2";
    }

    public class BtnType {
        public static final String TYPE_FROM_NOW = "1";
        public static final String TYPE_ALL = "2";
    }

    /**
     * AUTO_UPLOAD_ON is "2" and AUTO_UPLOAD_OFF is "1", matching the targetUserCode field
     * description.
     */
    public class TargetUserCode {
        /** 전체대상 */
        public static final String ALL = "0";
        /** 자동업로드 폴더 사용자 */
        public static final String AUTO_UPLOAD_ON = "2";
        /** 자동업로드 폴더 미사용자 */
        public static final String AUTO_UPLOAD_OFF = "1";
    }

    /**
     * <pre>
     * 푸시 타입 (INVITE/GROUP/EVENT/ACCEPT/GROUPINVITE)
     * </pre>
     */
    @SerializedName("type")
    public String type;

    /**
     * <pre>
     * 푸시 메시지 제목
     * </pre>
     */
    @SerializedName("title")
    public String title;

    /**
     * <pre>
     * 푸시 메시지 내용
     * </pre>
     */
    @SerializedName("content")
    public String content;

    /**
     * <pre>
     * 링크 타입 (1-기본 URL, 2-자동업로드 설정(Y/N))
     * </pre>
     */
    @SerializedName("linkType")
    public String linkType;

    /**
     * <pre>
     * 앱연동URL
     * </pre>
     */
    @SerializedName("linkUrl")
    public String linkUrl;

    /**
     * <pre>
     * push를 받는 대상의 정보
     * 0 - 전체대상
     * 1 - 자동업로드 폴더 미사용자
     * 2 - 자동업로드 폴더 사용자
     * </pre>
     */
    @SerializedName("targetUserCd")
    public String targetUserCode;

    /**
     * <pre>
     * 업로드 대상 기간 (countPeriod)
     * </pre>
     */
    @SerializedName("countPeriod")
    public String daysToSearch;

    @SerializedName("path")
    public String path;

    /**
     * <pre>
     * share 번호
     * </pre>
     */
    @SerializedName("shareno")
    public String shareNo;

    /**
     * <pre>
     * 소유자 아이디
     * </pre>
     */
    @SerializedName("ownerid")
    public String ownerId;

    /**
     * <pre>
     * 소유자 idx
     * </pre>
     */
    @SerializedName("owneridx")
    public String ownerIdx;

    /**
     * <pre>
     * 뱃지 구현을 위한 필드 (전체 뱃지 개수)
     * </pre>
     */
    @SerializedName("badge")
    public String badgeCount;

    /**
     * <pre>
     * 알림음 default or "" (공백이면 무음 적용)
     * </pre>
     */
    @SerializedName("sound")
    public String sound;

    /**
     * <pre>
     * moment album id
     * </pre>
     */
    @SerializedName("albumId")
    public String albumId;

    /**
     * <pre>
     * together group id
     * </pre>
     */
    @SerializedName("groupId")
    public String groupId;

    /**
     * <pre>
     * media set key
     * </pre>
     */
    @SerializedName("key")
    public String key;

    @SerializedName("target")
    public String target;

    /**
     * <pre>
     * noti type check
     * </pre>
     *
     * @return true NOTICE, AUTO_UPLOAD
     */
    public boolean isNoticePush() {
        // A null type is false for both checks.
        return StringUtils.equalsIgnoreCase(type, PushType.NOTICE) || StringUtils.equalsIgnoreCase(type, PushType.AUTO_UPLOAD);
    }

    /**
     * <pre>
     * share push check
     * </pre>
     *
     * @return true : INVITE || ACCEPT || AUTO_ACCEPT || AUTO_ACCEPT_EX
     */
    public boolean isSharePush() {
        // Both AUTO_ACCEPT and AUTO_ACCEPT_EX count as share pushes, along with INVITE and ACCEPT.
        return StringUtils.equalsIgnoreCase(type, PushType.INVITE) || StringUtils.equalsIgnoreCase(type, PushType.MEMBER_JOINED)
                || StringUtils.equalsIgnoreCase(type, PushType.AUTO_ACCEPT)
                || StringUtils.equalsIgnoreCase(type, PushType.MEMBER_JOINED_AUTO);
    }

    @Override
    public String toString() {
        // The reflection-based output lists every field, including content and owner ids.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor field for field. A
        // new field has to be added at the same position in both, or every later field shifts.
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.linkType);
        dest.writeString(this.linkUrl);
        dest.writeString(this.targetUserCode);
        dest.writeString(this.daysToSearch);
        dest.writeString(this.path);
        dest.writeString(this.shareNo);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerIdx);
        dest.writeString(this.badgeCount);
        dest.writeString(this.sound);
        dest.writeString(this.albumId);
        dest.writeString(this.groupId);
        dest.writeString(this.key);
        dest.writeString(this.target);
    }

    /**
     * <pre>
     * parcelable {@link #CREATOR}.
     * </pre>
     */
    public static final Creator<PushPalyload> CREATOR = new Creator<PushPalyload>() {
        @Override
        public PushPalyload createFromParcel(final Parcel source) {
            return new PushPalyload(source);
        }

        @Override
        public PushPalyload[] newArray(final int size) {
            return new PushPalyload[size];
        }
    };

    /**
     * Reads in exactly the order of writeToParcel; null strings survive the round trip as null.
     */
    private PushPalyload(final Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.linkType = in.readString();
        this.linkUrl = in.readString();
        this.targetUserCode = in.readString();
        this.daysToSearch = in.readString();
        this.path = in.readString();
        this.shareNo = in.readString();
        this.ownerId = in.readString();
        this.ownerIdx = in.readString();
        this.badgeCount = in.readString();
        this.sound = in.readString();
        this.albumId = in.readString();
        this.groupId = in.readString();
        this.key = in.readString();
        this.target = in.readString();
    }

    public PushPalyload() {
    }


}
