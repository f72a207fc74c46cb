package com.nhn.android.welogin.model;

/**
 * Stand-in for the sign-in library's answer to a sign-out (the app reads nothing from it).
 */
public class LoginResult {
}
