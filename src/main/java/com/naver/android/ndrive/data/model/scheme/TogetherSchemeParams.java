/*
 * Carries the values of a together link from the code that parses it to the code that uses them.
 * Setters fill the fields one by one, getters read them back, and nothing checks or converts the
 * values on the way.
 */
package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * Query parameters of a together scheme link (host "together"): the group to join and how the user was invited.
 */
public class TogetherSchemeParams {

    /**
     * Stays 0 until setVersion is called.
     */
    private int version;
    /**
     * Stays 0 until setGroupId is called, as an int field does.
     */
    private int groupId;
    private String coverURL;
    private String groupTitle;
    private String key;
    private String from;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        // reflectionToString lists each declared field with its value, so a field added later
        // shows up here with no change to this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
