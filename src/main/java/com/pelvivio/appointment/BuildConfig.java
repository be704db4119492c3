package com.pelvivio.appointment;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelvivio.appointment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_production";
  public static final int VERSION_CODE = 2023042817;
  public static final String VERSION_NAME = "3.15.3";
  // Fields from build type: release
  public static final String BUILD_ENV = "Production";
}
