/*
 * Fixed reply texts that vehicle handlers speak or show. OPEN_OPENED takes the keyword and
 * OPEN_MIAI_SPEAK takes an app name, each through one %s in String.format. OPEN_NOT_FOUND,
 * OPEN_MATCHED_MANY_LOCAL and INSTALL_NOT_FOUND_LOCAL share identical text.
 */
package com.xiaomi.ai.domain.defaultapp.provider.support.vehicle;

public class VehicleSpeakConstants {

    public static final String OPEN_OK = "好的";
    public static final String OPEN_OPENED = "%s应用已经打开啦";
    public static final String OPEN_NOT_FOUND = "没有找到这个应用呢";
    public static final String OPEN_MIAI_SPEAK = "小爱暂不支持该功能，帮你打开%s吧";
    public static final String OPEN_MATCHED_MANY_LOCAL = "没有找到这个应用呢";

    public static final String INSTALL_NOT_SUPPORT = "弱网或无网条件下不支持下载应用哦";
    public static final String INSTALL_NOT_FOUND_LOCAL = "没有找到这个应用呢";

    public static final String CLOSE_NOT_OPENED = "该应用尚未打开";
    public static final String CLOSE_NOT_INSTALLED = "您尚未安装该应用";
    public static final String CLOSE_INSTALLED_OPENED = "已关闭";

    public static final String UNINSTALL_NOT_SUPPORT = "小爱暂时还不支持卸载应用操作，为你打开系统应用管理页吧";

    public static final String UPGRADE_NOT_SUPPORT = "弱网或无网条件下不支持升级操作哦";

    public static final String INTENTION_NOT_SUPPORT = "小爱暂不支持该操作";

}
