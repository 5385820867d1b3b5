package com.xiaomi.ai.edge.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String VERSION_NAME = "1.1.58-0626-fix";
  public static final String GIT_COMMIT = "6d7070ea";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.ai.edge.android";
}
