/*
 * Holds the intent extra key that carries a notification's group id.
 */
package com.naver.android.ndrive.constants;

public class NotificationConstants {
    public static final String EXTRA_GROUP_ID = "group_id";
}
