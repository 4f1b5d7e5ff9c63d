package com.hihonor.mcs.system.game;

/**
 * BuildConfig
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hihonor.mcs.system.game";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10000300;
    public static final String VERSION_NAME = "1.0.0.302";
}
