package com.sydanex.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "quabelia.city.passenger";
  public static final String BUILD_TYPE = "debug";
  public static final long VERSION_CODE = 16L;
  public static final String VERSION_NAME = "2.0.0";
}
