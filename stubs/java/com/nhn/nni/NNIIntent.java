package com.nhn.nni;

/**
 * Stand-in for the push connection library's Intent actions.
 */
public class NNIIntent {
    /** Action of the service that takes registrations. */
    public static final String ACTION_REGISTER = "com.nhn.nni.intent.REGISTER";
}
