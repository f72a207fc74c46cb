package com.kakao;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the messenger link library: hands the message to the messenger app as an ACTION_SEND Intent; with no
 * such app installed, sending fails with KakaoParameterException.
 */
public class KakaoLink {
    private static final String MESSENGER_PACKAGE = "com.kakao.talk";

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null");
        }
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String message, Context context) throws KakaoParameterException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage(MESSENGER_PACKAGE);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new KakaoParameterException("the messenger app is not installed");
        }
        context.startActivity(intent);
    }
}
