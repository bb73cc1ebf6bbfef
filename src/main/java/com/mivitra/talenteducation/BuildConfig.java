package com.mivitra.talenteducation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivitra.talenteducation";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.86";
  public static final int VERSION_CODE = 91;
}
