package com.xiaomi.ai.android.rpcserver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.ai.android.rpcserver";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.13";
    public static final int VERSION_CODE = 20230130;
    public static final String BUILD_TYPE = "release";
    public static final String GIT_COMMIT = "eb661a5";
}
