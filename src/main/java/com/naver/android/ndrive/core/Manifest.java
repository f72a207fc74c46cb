/*
 * Holds the application-defined permission name as a string constant that other code can
 * reference.
 */
package com.naver.android.ndrive.core;

public final class Manifest {
    /**
     * Application-defined permissions.
     */
    public static final class permission {
        public static final String NNI_MESSAGE = "com.nhn.android.works.drive.permission.NNI_MESSAGE";
    }
}
