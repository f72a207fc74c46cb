package com.naver.android.base.utils;

import java.util.regex.Pattern;

/**
 * Hangul helpers for initial-consonant (chosung) search. A syllable in U+AC00..U+D7A3 is
 * 0xAC00 + (initial * 21 + medial) * 28 + final; initials and medials are given here as
 * compatibility jamo (U+3131..U+3163).
 */
public class KoreanUtils {
    private static final char SYLLABLE_FIRST = '\uAC00';
    private static final char SYLLABLE_LAST = '\uD7A3';
    private static final char JAMO_FIRST = '\u3131';
    private static final char JAMO_LAST = '\u3163';
    private static final int MEDIALS = 21;
    private static final int FINALS = 28;

    private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String JUNGSUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    private static final String JONGSUNG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

    /**
     * True for a Hangul syllable; with includeJamo also for a lone consonant or vowel.
     */
    public static boolean isKoreanCharacter(char c, boolean includeJamo) {
        return isSyllable(c) || (includeJamo && c >= JAMO_FIRST && c <= JAMO_LAST);
    }

    /**
     * The initial consonant of a syllable ('김' gives 'ㄱ'); any other character as it is.
     */
    public static char getChosung(char c) {
        if (!isSyllable(c)) {
            return c;
        }
        return CHOSUNG.charAt((c - SYLLABLE_FIRST) / (MEDIALS * FINALS));
    }

    private static boolean isChosung(char c) {
        return CHOSUNG.indexOf(c) >= 0;
    }

    /**
     * True when the text is not empty and every character is an initial consonant.
     */
    public static boolean isAllChosung(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isChosung(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasChosung(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (isChosung(text.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each syllable replaced by its initial: "김철수" gives "ㄱㅊㅅ"; other characters stay.
     */
    public static String getSplittedChosung(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(getChosung(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Each syllable split into its jamo: "김" gives "ㄱㅣㅁ"; other characters stay.
     */
    public static String getSplittedKorean(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() * 3);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isSyllable(c)) {
                int index = c - SYLLABLE_FIRST;
                sb.append(CHOSUNG.charAt(index / (MEDIALS * FINALS)));
                sb.append(JUNGSUNG.charAt((index % (MEDIALS * FINALS)) / FINALS));
                int jong = index % FINALS;
                if (jong > 0) {
                    sb.append(JONGSUNG.charAt(jong));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A regex that matches text containing the search, where an initial consonant in the search
     * stands for itself or any syllable that starts with it: "김ㅊ" matches "김철수".
     */
    public static String getSearchRegex(String search) {
        StringBuilder sb = new StringBuilder("(?s).*");
        for (int i = 0; i < search.length(); i++) {
            char c = search.charAt(i);
            int chosung = CHOSUNG.indexOf(c);
            if (chosung >= 0) {
                char first = (char) (SYLLABLE_FIRST + chosung * MEDIALS * FINALS);
                char last = (char) (first + MEDIALS * FINALS - 1);
                sb.append('[').append(c).append(first).append('-').append(last).append(']');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.append(".*").toString();
    }

    /**
     * A regex that matches jamo-split text (getSplittedKorean) containing the split search, so a
     * syllable still being typed matches: "김" matches the split of "기민".
     */
    public static String getSearchSplittedRegex(String search) {
        return "(?s).*" + Pattern.quote(getSplittedKorean(search)) + ".*";
    }

    private static boolean isSyllable(char c) {
        return c >= SYLLABLE_FIRST && c <= SYLLABLE_LAST;
    }
}
