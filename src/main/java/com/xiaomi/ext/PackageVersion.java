package com.xiaomi.ext;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion {

  /**
   * Evaluated once when the class loads, and reported by Jdk8Module.version().
   */
  public final static Version VERSION = VersionUtil.parseVersion();
}
