package com.kakao;

/**
 * Stand-in for the messenger link library's error: a link that can't be made or sent.
 */
public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}
