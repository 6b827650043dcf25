package com.brinedor.photoplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = BuildConfig.DEBUG;
  public static final String APPLICATION_ID = "com.brinedor.safe.photo.plus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "safephoto";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.2";
}
