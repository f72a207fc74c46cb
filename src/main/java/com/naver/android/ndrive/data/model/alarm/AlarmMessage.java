package com.naver.android.ndrive.data.model.alarm;

/**
 * One notification. catId is one of AlarmConstants; url and murl carry the target of the
 * notification as query parameters (ownerid, owneridx, shareno, path, albumId...). createTime is in
 * milliseconds; ago is the server's relative time text.
 */
public class AlarmMessage {

    private String serviceId;
    private int catId;
    private String messageTimeKey;
    private String title;
    private String message;
    private String by;
    private String ago;
    private long createTime;
    private String url;
    private String murl;

    public String getServiceId() {
        return serviceId;
    }

    public int getCatId() {
        return catId;
    }

    public String getMessageTimeKey() {
        return messageTimeKey;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBy() {
        return by;
    }

    public String getAgo() {
        return ago;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl() {
        return url;
    }

    public String getMurl() {
        return murl;
    }
}
