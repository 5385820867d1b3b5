/*
 * Static setters that configure the resource loader's extract, update and version settings and the
 * cache directory and switch. The extract-path and version setters also recompute zipPathUri,
 * which Cache strips from keys, so settings should be applied before resources or caches are used.
 */
package com.xiaomi.ai.edge.common.resource;

import java.io.File;

public class Config {

  public static void setExtractPath(String sExtractPath) {
    EdgeUpdatedResourceLoader.sExtractPath = sExtractPath;
    EdgeUpdatedResourceLoader.updateZipPathUri();
  }

  public static void setVersion(String version) {
    EdgeUpdatedResourceLoader.sVersion = version;
    EdgeUpdatedResourceLoader.updateZipPathUri();
  }

  private Config() {
    // do nothing
  }

  public static void setCachePath(File cachePath) {
    Cache.filePath = cachePath;
  }

  public static void setUpdatePath(String updatePath) {
    EdgeUpdatedResourceLoader.sUpdatePath = updatePath;
  }

  public static void setUseCache(boolean enable) {
    Cache.isEnable = enable;
  }
}
