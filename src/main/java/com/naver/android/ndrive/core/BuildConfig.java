package com.naver.android.ndrive.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nhn.android.works.drive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "worksReal";
  public static final int VERSION_CODE = 206;
  public static final String VERSION_NAME = "2.0.6";
  // Fields from product flavor: worksReal
  public static final String FLAVOR_serverType = "real";
  public static final String FLAVOR_serviceType = "works";
}
