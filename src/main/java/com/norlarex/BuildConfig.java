package com.norlarex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hifood.saltnpepperpk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "saltnpepperpk";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.9";
}
