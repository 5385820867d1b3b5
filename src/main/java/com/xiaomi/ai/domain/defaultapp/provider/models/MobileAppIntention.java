/*
 * Holds an app-control intention for the mobileApp domain: the spoken name and keywords, the
 * action, candidate apps as ShowApp entries, and flags for local app use, arbitration, downloading
 * and device. The constructor gives most string and list fields empty values and sets the base
 * intention to a complete QUERY with score 0, so callers such as the provider only set what they
 * know. ShowApp entries are equal by package name and ordered by score. BLACKTYPE maps
 * intervention display names back to enum values.
 */
package com.xiaomi.ai.domain.defaultapp.provider.models;

import com.google.gson.JsonObject;
import com.xiaomi.ai.domain.defaultapp.common.ActionType;
import com.xiaomi.ai.domain.defaultapp.common.Device;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户意图对象
 */

public class MobileAppIntention extends BaseIntention {
    /**
     * Kind of match that produced the intention; new instances start at NO_PATTERN.
     */
    public enum PATTERN {
        // 默认
        NO_PATTERN,
        // 一般匹配: 出现tag关键词
        WEAK_PATTERN,
        // 强匹配，为填写意图模型 包含 用户说的全称/专名提取专名+tag是列表  tag评分的key
        TAG_PATTERN,
        // 层级检索
        SEARCH_PATTERN,
        // 后羿打分模块
        HOUYI_PATTERN,
        // 没命中query，但是有tag
        WEAK_TAG_PATTERN
    }

    // 云端命中黑名单的类型
    public enum BLACKTYPE {
        BLACK_QUERY("query干预"),
        BLACK_WORD("词表干预"),
        BLACK_SUBSTRING("子串干预");

        /**
         * Display name that fromTypeName compares against.
         */
        private String blackTypeName;

        BLACKTYPE(String blackTypeName) {
            this.blackTypeName = blackTypeName;
        }

        /**
         * Linear search over the constants by display name, e.g. 词表干预 gives BLACK_WORD; returns
         * null when nothing matches, including for a null argument, since equals(null) is false.
         */
        public static BLACKTYPE fromTypeName(String typeName) {
            for (BLACKTYPE blackType : BLACKTYPE.values()) {
                if (blackType.getTypeName().equals(typeName)) {
                    return blackType;
                }
            }
            return null;
        }

        public String getTypeName() {
            return this.blackTypeName;
        }
    }

    private String name;
    private String hintName;
    private String appName;
    private String topname;
    private String tag;
    /**
     * category, age, blackType and actionType are not set by the constructor and stay null until
     * their setters run.
     */
    private String category;
    private String age;
    private PATTERN pattern;
    private List<String> keywords;
    /**
     * Candidate apps; the provider replaces this list wholesale with its search or event results
     * through setApps.
     */
    private List<ShowApp> apps;
    private List<String> recent_used_apps; // 最近打开的app信息
    private ActionType actionType;

    /**
     * Starts as an empty HashMap; setNameTypeMap replaces it with the caller's own map.
     */
    private Map<String, String> nameTypeMap;
    private String keyword; // 完整的关键词
    private double confidence; // 填槽的confidence
    private BLACKTYPE blackType; // 云端干预的类型

    public String getDebug_houyi() {
        return debug_houyi;
    }

    public void setDebug_houyi(String debug_houyi) {
        this.debug_houyi = debug_houyi;
    }

    /**
     * Initialised at its declaration rather than in the constructor, as are dialog_status
     * (FINISH), recentMapPkg (empty) and experiment (false).
     */
    private String debug_houyi = "";
    private Device device;
    private String func;
    private String dialog_status = "FINISH";
    private String recentMapPkg = "";
    private boolean isOnlyAppName;
    // 控制是否使用本地的打开APP
    private boolean useLocalApp;
    private boolean experiment = false;
    // 实验结果是否(不)走端仲裁
    private boolean skip_arbitrator;
    private boolean downloadNow;

    public static final String DOMAIN_NAME = "mobileApp";

    /**
     * Sets the base domain to mobileApp and marks the intention complete with action QUERY and
     * score 0. String and list fields get empty values, so their getters return no null unless a
     * setter stores one; useLocalApp defaults to true, downloadNow to false and device to PHONE.
     */
    public MobileAppIntention() {
        super.setDomain(DOMAIN_NAME);
        super.setAction(ActionType.QUERY.toString());
        super.setComplete(true);
        super.setScore(0d);
        this.name = "";
        this.hintName = "";
        this.topname = "";
        this.tag = "";
        this.pattern = PATTERN.NO_PATTERN;
        this.keywords = new ArrayList<>();
        this.apps = new ArrayList<>();
        this.recent_used_apps = new ArrayList<>();
        this.nameTypeMap = new HashMap<>();
        this.keyword = "";
        this.appName = "";
        this.confidence = 0;
        this.func = "";
        this.useLocalApp = true;
        this.downloadNow = false;
        this.skip_arbitrator = false;
        this.device = Device.PHONE;
        this.isOnlyAppName = false;
    }

    // 设置 action 的同时保留一份 com.xiaomi.ai.domain.defaultapp.common.ActionType 的实例
    public void setActionType(ActionType actionType) {
        // Keeps the base action string and the enum returned by getActionType in step; a null
        // argument throws before either is changed.
        super.setAction(actionType.getAction());
        this.actionType = actionType;
    }

    /**
     * Because keyword and appName are overwritten here, call setKeyword or setAppName after
     * setName when they must differ from the name.
     */
    public void setName(String name) {
        this.name = name;
        // appName和keyword使用name初始化
        this.setKeyword(name);
        this.setAppName(name);
    }

    /**
     * Appends to the current apps list, which is the very list passed to setApps if that was
     * called.
     */
    public void addApp(String displayName, String packageName, String iconUrl, boolean isNative, boolean isOnline, boolean isTop, double score) {
        apps.add(new ShowApp(displayName, packageName, iconUrl, isNative, isOnline, isTop, score));
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getAge() {
        return age;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the live list, so changes made by the caller alter this intention.
     */
    public List<ShowApp> getApps() {
        return apps;
    }

    public BLACKTYPE getBlackType() {
        return blackType;
    }

    public String getCategory() {
        return category;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getDialog_status() {
        return dialog_status;
    }

    public Device getDevice() {
        return device;
    }

    public String getFunc() {
        return func;
    }

    public String getHintName() {
        return hintName;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getNameTypeMap() {
        return nameTypeMap;
    }

    public boolean getOnlyAppName() {
        return isOnlyAppName;
    }

    public PATTERN getPattern() {
        return pattern;
    }

    public String getRecentMapPkg() {
        return recentMapPkg;
    }

    public List<String> getRecent_used_apps() {
        return recent_used_apps;
    }

    public String getTag() {
        return tag;
    }

    public String getTopname() {
        return topname;
    }

    public boolean isDownloadNow() {
        return downloadNow;
    }

    public boolean isExperiment() {
        return experiment;
    }


    public boolean isSkip_arbitrator() {
        return skip_arbitrator;
    }

    public boolean isUseLocalApp() {
        return useLocalApp;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setApps(List<ShowApp> apps) {
        this.apps = apps;
    }


    public void setBlackType(BLACKTYPE blackType) {
        this.blackType = blackType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setDialog_status(String dialog_status) {
        this.dialog_status = dialog_status;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDownloadNow(boolean downloadNow) {
        this.downloadNow = downloadNow;
    }

    public void setExperiment(boolean experiment) {
        this.experiment = experiment;
    }


    public void setFunc(String func) {
        this.func = func;
    }

    public void setHintName(String hintName) {
        this.hintName = hintName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }


    public void setNameTypeMap(Map<String, String> nameTypeMap) {
        this.nameTypeMap = nameTypeMap;
    }

    public void setOnlyAppName(boolean onlyAppName) {
        isOnlyAppName = onlyAppName;
    }

    public void setPattern(PATTERN pattern) {
        this.pattern = pattern;
    }

    public void setRecentMapPkg(String recentMapPkg) {
        this.recentMapPkg = recentMapPkg;
    }

    public void setRecent_used_apps(List<String> recent_used_apps) {
        this.recent_used_apps = recent_used_apps;
    }

    public void setSkip_arbitrator(boolean skip_arbitrator) {
        this.skip_arbitrator = skip_arbitrator;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTopname(String topname) {
        this.topname = topname;
    }

    public void setUseLocalApp(boolean useLocalApp) {
        this.useLocalApp = useLocalApp;
    }

    /**
     * Candidate app shown to the user. equals and hashCode use only packageName, so entries for
     * the same package with different names or scores collapse into one in a set, while compareTo
     * orders by score alone.
     */
    public static class ShowApp implements Comparable<ShowApp> {
        // 曝光的app名称
        private String displayName;
        // 曝光的app包名称
        private String packageName;
        // 曝光的app图标url
        private String iconUrl;
        // 是否是native app
        private boolean isNative;
        // 是否是能解析online的app
        private boolean isOnline;
        // 是否是高频应用
        private boolean isTop;
        // 评分
        private double score;
        // app信息
        private JsonObject debugInfo;

        /**
         * The no-arg form leaves score at 0.0 and debugInfo null, and marks the app online.
         */
        public ShowApp() {
            this.displayName = "";
            this.packageName = "";
            this.iconUrl = "";
            this.isNative = false;
            this.isOnline = true;
            this.isTop = false;
        }

        @Override
        public boolean equals(Object obj) {
            // The exact class is compared, so an instance of a subclass never equals a plain
            // ShowApp.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            ShowApp showApp = (ShowApp) obj;
            return showApp.getPackageName().equals(this.packageName);
        }

        /**
         * Creates the debug JSON object on first use, so getDebugInfo returns null until this or
         * setDebugInfo runs; a repeated key replaces the earlier value.
         */
        public void setDebugInfoKV(String key, String value) {
            if (debugInfo == null) {
                debugInfo = new JsonObject();
            }
            debugInfo.addProperty(key, value);
        }

        @Override
        public int compareTo(ShowApp o) {
            // Ascending by score, so sorting puts 0.2 before 0.8; Double comparison places NaN
            // after every number.
            return Double.valueOf(this.score).compareTo(Double.valueOf(o.score));
        }

        public ShowApp(String displayName, String packageName, String iconUrl, boolean isNative, boolean isOnline, boolean isTop, double score) {
            this.displayName = displayName;
            this.packageName = packageName;
            this.iconUrl = iconUrl;
            this.isNative = isNative;
            this.isOnline = isOnline;
            this.isTop = isTop;
            this.score = score;
        }

        public JsonObject getDebugInfo() {
            return debugInfo;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public double getScore() {
            return score;
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals, which also uses only packageName; a null package name
            // throws here.
            return packageName.hashCode();
        }

        public boolean isNative() {
            return isNative;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isTop() {
            return isTop;
        }

        public void setDebugInfo(JsonObject debugInfo) {
            this.debugInfo = debugInfo;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setNative(boolean aNative) {
            isNative = aNative;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setTop(boolean top) {
            isTop = top;
        }
    }
}
