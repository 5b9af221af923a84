package com.brarimex.nbgy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.brarimex.whyt";
  public static final String BUILD_TYPE = "releaseWH";
  public static final String FLAVOR = "wh";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "3.7";
}
