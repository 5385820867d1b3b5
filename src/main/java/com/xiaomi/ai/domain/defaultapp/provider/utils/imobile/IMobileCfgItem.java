/*
 * One Gson-filled config entry: a page plus its launch settings.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils.imobile;

public class IMobileCfgItem {

    public String appName;

    //页面名称
    public String pageName;

    //包名
    public String pkgName;

    //匹配到时默认提示语
    public String defaultSpeak;

    //拉起类型
    public IMobileType launchType;

    //拉起数据
    public String launchData;

}
