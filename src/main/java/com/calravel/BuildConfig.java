package com.calravel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calravel.pra.echoes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "echoes";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "4.4.18";
}
