package com.netease.unisdk.ngvoice2.extend;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.unisdk_ngvoice";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION = "1.4.3";
  public static final int VERSION_CODE = 143;
  public static final String VERSION_NAME = "1.4.3";
}
