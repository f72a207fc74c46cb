/*
 * Picks a video streaming address from a drive response that may carry one default URL and a set
 * of URLs keyed by an id attribute.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import java.util.HashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetVideoStreamingUrl extends BaseNDriveResult {

    @Element(name = "streamingurl", required = false)
    @Path("response")
    private String streamingUrl;

    /**
     * Each inline streamingurl entry under response/enumStream becomes a map entry keyed by its id
     * attribute. The map may be null when no entries are sent.
     */
    @ElementMap(key = "id", attribute = true, inline = true, entry = "streamingurl", required = false)
    @Path("response/enumStream")
    private HashMap<String, String> streamingUrlMap;

    /**
     * Returns the map entry for the given id when present, otherwise the single streamingurl
     * value, which may itself be null.
     */
    public String getStreamingUrl(String quailty) {
        if (streamingUrlMap != null && streamingUrlMap.containsKey(quailty)) {
            return streamingUrlMap.get(quailty);
        } else {
            return streamingUrl;
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

}
