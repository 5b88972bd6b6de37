package com.zalmeren.fClass;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmeren.fClass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fClass";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.6.0";
}
