package com.naver.android.base.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input: file and folder names, email addresses and phone numbers.
 */
public class Validator {
    private static final String INVALID_FILENAME_CHARS = "\\/:*?\"<>|";

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");

    /**
     * An optional leading "+", then 8 to 15 digits, which may be grouped by single hyphens or
     * spaces: "010-1234-5678", "+82 10 1234 5678".
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]+([\\- ][0-9]+)*");

    /**
     * False for an empty or blank name, for "." and "..", and for a name holding any of
     * \ / : * ? " < > |.
     */
    public static boolean isFilename(String name) {
        if (name == null || name.trim().isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_FILENAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailAddress(String address) {
        return address != null && EMAIL.matcher(address).matches();
    }

    public static boolean isPhoneNumber(String number) {
        if (number == null || !PHONE.matcher(number).matches()) {
            return false;
        }
        int digits = number.replaceAll("[^0-9]", "").length();
        return digits >= 8 && digits <= 15;
    }
}
