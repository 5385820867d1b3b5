package com.xiaomi.ai.offline;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.ai.offline";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "htp";
  public static final String GIT_COMMIT = "40f8ceea";
  public static final String BUILD_DATA = "2023062607";
  public static final int BUILD_DATA_INT = 2023062600;
  public static final int VERSION_CODE = 20230626;
  public static final String VERSION_NAME = "1.19.31";

  public static final boolean allowHtp = true;
}
