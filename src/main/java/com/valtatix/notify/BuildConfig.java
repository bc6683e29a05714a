package com.valtatix.notify;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.valtatix.notify";
    public static final String BUILD_TYPE = "release";
    public static final String NOTIFY_INTEGRATION_TESTS_PROJECT_ID = "";
    public static final String NOTIFY_INTEGRATION_TESTS_SECRET = "";
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String SDK_VERSION = "1.4.2-SNAPSHOT";
    public static final Integer TEST_TIMEOUT_SECONDS = 60;
}
