/*
 * Maps one member element by child name and skips unknown children; an absent element leaves its
 * field null.
 */
package com.naver.android.ndrive.data.model.photo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A member of a shared album.
 */
@Root(strict = false)
public class PhotoAlbumShareMember {

    @Element(name = "nickName", required = false)
    private String nickName;

    @Element(name = "profileImageUrl", required = false)
    private String profileImageUrl;

    /**
     * "Y" for the album's master.
     */
    @Element(name = "masterYN", required = false)
    private String masterYN;

    public String getNickName() {
        return nickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * Returns the raw text, so a caller compares it with "Y" itself; null when the element is
     * absent.
     */
    public String getMasterYN() {
        return masterYN;
    }
}
