package com.evrania;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.client_assist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clientassist";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "21.2.8";
}
