package com.renviro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renviro.caddra2019";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caddra";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "1.0.63 (20190924-203146)";
}
