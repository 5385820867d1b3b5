/*
 * Exposes the SDK version as a constant; the constructor throws, so no instance exists.
 */
package com.xiaomi.ai.edge;

public final class SdkVersion {

    public static final String VERSION = "${project.version}";

    private SdkVersion() {
        throw new IllegalStateException("Utility class");
    }
}
