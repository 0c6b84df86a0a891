package com.cynebex.checkflw;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynebex.checkflw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cafebazaar";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.7";
}
