package com.nhn.android.welogin.service;

/**
 * Stand-in for the sign-in library's status of the account's session.
 */
public enum AuthStatus {
    AUTHORIZED,
    NOT_AUTHORIZED,
    ACCOUNT_CHANGED
}
