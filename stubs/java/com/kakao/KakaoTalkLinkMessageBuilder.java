package com.kakao;

/**
 * Stand-in for the messenger link library's message builder: the message is the text, then the image's URL on a line
 * of its own.
 */
public class KakaoTalkLinkMessageBuilder {
    private String text;
    private String imageUrl;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("text is empty");
        }
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        if (url == null || url.isEmpty() || width <= 0 || height <= 0) {
            throw new KakaoParameterException("image is not valid");
        }
        this.imageUrl = url;
        return this;
    }

    public String build() throws KakaoParameterException {
        if (text == null) {
            throw new KakaoParameterException("message has no text");
        }
        return imageUrl == null ? text : text + "\n" + imageUrl;
    }
}
