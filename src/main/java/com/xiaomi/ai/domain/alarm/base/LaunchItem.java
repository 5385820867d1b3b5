/*
 * Mutable holder for launching an app: package name, intent string and minimum version. Values
 * come through the constructor or setters with no validation.
 */
package com.xiaomi.ai.domain.alarm.base;

public class LaunchItem {
    private String packageName;
    private String intent;
    /**
     * Boxed, so it is null after the no-argument constructor until set.
     */
    private Integer minVersion;

    public LaunchItem() {
    }

    public LaunchItem(String packageName, String intent, Integer minVersion) {
        this.packageName = packageName;
        this.intent = intent;
        this.minVersion = minVersion;
    }

    public String getIntent() {
        return intent;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
