package com.telsaro.nosocial_crocword;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telsaro.nosocial_crocword";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.192.10";
  public static final int VERSION_CODE = 10192101;
}
