package com.evvavel.rds;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evvavel.rds";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
    public static final int VERSION_CODE = 2280;
    public static final String VERSION_NAME = "2.5.2";
}
