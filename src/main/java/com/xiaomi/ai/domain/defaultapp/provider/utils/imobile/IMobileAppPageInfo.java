/*
 * Mutable holder for an app's name, page and package. IMobileConfigUtil.findIMobileCfgItem matches
 * entries by page and package, ignoring case. It does not use the app name.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils.imobile;

public class IMobileAppPageInfo {
    private String appName;
    private String pageName;
    private String pkgName;

    public IMobileAppPageInfo(String appName, String pageName ,String pkgName) {
        this.appName = appName;
        this.pageName = pageName;
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
