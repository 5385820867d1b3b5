/*
 * Reports an unknown Jackson version for the module in this package.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.core.Version;

public final class PackageVersion {

  public final static Version VERSION = Version.unknownVersion();
}
