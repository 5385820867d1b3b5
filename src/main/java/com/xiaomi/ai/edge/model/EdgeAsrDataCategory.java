/*
 * Categories used to group normalized ASR data, with ERR for domain names that match none of them.
 */
package com.xiaomi.ai.edge.model;

public enum EdgeAsrDataCategory {

    // 未知领域
    ERR,
    /**
     * 联系人数据
     */
    PHONECALL,
    /**
     * 热点数据
     */
    HOTQUERY,
    /**
     * 手机应用标准化数据
     */
    MOBILEAPP,
    SMARTAUTO,
    SOUNDBOXCONTROL;


    /**
     * Exact, case-sensitive match on the domain name; null or any unlisted name, such as
     * "phoneCall", yields ERR.
     */
    public static EdgeAsrDataCategory getFromDomainName(String domainName) {
        if ("phonecall".equals(domainName)) {
            return EdgeAsrDataCategory.PHONECALL;
        } else if ("LOCAL_HOT_QUERY".equals(domainName)) {
            return EdgeAsrDataCategory.HOTQUERY;
        } else if ("smartApp".equals(domainName)) {
            return EdgeAsrDataCategory.MOBILEAPP;
        } else if ("smartAuto".equals(domainName)) {
            return EdgeAsrDataCategory.SMARTAUTO;
        } else if ("soundboxControl".equals(domainName)) {
            return EdgeAsrDataCategory.SOUNDBOXCONTROL;
        } else {
            return ERR;
        }
    }
}
