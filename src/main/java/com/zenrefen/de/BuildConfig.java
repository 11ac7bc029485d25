package com.zenrefen.de;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrefen.de";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.7";
  public static final int VERSION_CODE = 41;
}
