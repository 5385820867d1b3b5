// Stand-in for the maker's spec SDK namespace "Application" (applications: operate, check, hints).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class Application {
    public enum ApplicationOp {
        OPEN, CLOSE, INSTALL, UNINSTALL, UNKNOWN
    }

    public enum HintTag {
        EXECUTE, NOT_INSTALLED, NOT_SUPPORTED, TOO_MANY, UNKNOWN
    }

    @NamespaceName(namespace = "Application", name = "AppDetailV1")
    public static class AppDetailV1 implements ContextPayload {
        private List<AppItem> availableApps;
        private Optional<String> foregroundApp = Optional.empty();

        public AppDetailV1() {
        }

        public List<AppItem> getAvailableApps() {
            return availableApps;
        }

        public AppDetailV1 setAvailableApps(List<AppItem> availableApps) {
            this.availableApps = availableApps;
            return this;
        }

        public Optional<String> getForegroundApp() {
            return foregroundApp;
        }

        public AppDetailV1 setForegroundApp(String foregroundApp) {
            this.foregroundApp = Optional.ofNullable(foregroundApp);
            return this;
        }
    }

    public static class AppExtra {
        private String pkgName;
        private Optional<Template.AppControl> control = Optional.empty();

        public AppExtra() {
        }

        public AppExtra(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public AppExtra setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Optional<Template.AppControl> getControl() {
            return control;
        }

        public AppExtra setControl(Template.AppControl control) {
            this.control = Optional.ofNullable(control);
            return this;
        }
    }

    public static class AppItem {
        private Optional<String> appName = Optional.empty();
        private String pkgName;
        private boolean isSystemApp;
        private int versionCode;

        public AppItem() {
        }

        public Optional<String> getAppName() {
            return appName;
        }

        public AppItem setAppName(String appName) {
            this.appName = Optional.ofNullable(appName);
            return this;
        }

        public String getPkgName() {
            return pkgName;
        }

        public AppItem setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public boolean isSystemApp() {
            return isSystemApp;
        }

        public AppItem setIsSystemApp(boolean isSystemApp) {
            this.isSystemApp = isSystemApp;
            return this;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public AppItem setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }
    }

    public static class AppsItemOfCheckAppUpgradeFailedEvent {
        private Optional<String> name = Optional.empty();
        private String pkgName;
        private long curVersion;

        public AppsItemOfCheckAppUpgradeFailedEvent() {
        }

        public Optional<String> getName() {
            return name;
        }

        public AppsItemOfCheckAppUpgradeFailedEvent setName(String name) {
            this.name = Optional.ofNullable(name);
            return this;
        }

        public String getPkgName() {
            return pkgName;
        }

        public AppsItemOfCheckAppUpgradeFailedEvent setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public long getCurVersion() {
            return curVersion;
        }

        public AppsItemOfCheckAppUpgradeFailedEvent setCurVersion(long curVersion) {
            this.curVersion = curVersion;
            return this;
        }
    }

    public static class CheckAppItem {
        private String pkgName;
        private int versionCode;
        private Optional<Boolean> launched = Optional.empty();

        public CheckAppItem() {
        }

        public CheckAppItem(String pkgName, int versionCode) {
            this.pkgName = pkgName;
            this.versionCode = versionCode;
        }

        public String getPkgName() {
            return pkgName;
        }

        public CheckAppItem setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public CheckAppItem setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Optional<Boolean> isLaunched() {
            return launched;
        }

        public CheckAppItem setLaunched(boolean launched) {
            this.launched = Optional.ofNullable(launched);
            return this;
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckApps")
    public static class CheckApps implements InstructionPayload {
        private List<CheckAppItem> apps;

        public CheckApps() {
        }

        public CheckApps(List<CheckAppItem> apps) {
            this.apps = apps;
        }

        public List<CheckAppItem> getApps() {
            return apps;
        }

        public CheckApps setApps(List<CheckAppItem> apps) {
            this.apps = apps;
            return this;
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckAppsFailed")
    public static class CheckAppsFailed implements EventPayload {
        private List<AppsItemOfCheckAppUpgradeFailedEvent> apps;

        public CheckAppsFailed() {
        }

        public List<AppsItemOfCheckAppUpgradeFailedEvent> getApps() {
            return apps;
        }

        public CheckAppsFailed setApps(List<AppsItemOfCheckAppUpgradeFailedEvent> apps) {
            this.apps = apps;
            return this;
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckAuths")
    public static class CheckAuths implements InstructionPayload {
        private List<Common.MobileMIUI13DeviceAuthCode> voiceAssistantAuthCodes;

        public CheckAuths() {
        }

        public List<Common.MobileMIUI13DeviceAuthCode> getVoiceAssistantAuthCodes() {
            return voiceAssistantAuthCodes;
        }

        public CheckAuths setVoiceAssistantAuthCodes(List<Common.MobileMIUI13DeviceAuthCode> voiceAssistantAuthCodes) {
            this.voiceAssistantAuthCodes = voiceAssistantAuthCodes;
            return this;
        }
    }

    public static class Hint {
        private HintTag tag;
        private String description;

        public Hint() {
        }

        public Hint(HintTag tag, String description) {
            this.tag = tag;
            this.description = description;
        }

        public HintTag getTag() {
            return tag;
        }

        public Hint setTag(HintTag tag) {
            this.tag = tag;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Hint setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    @NamespaceName(namespace = "Application", name = "Operate")
    public static class Operate implements InstructionPayload {
        private ApplicationOp op;
        private List<Template.AndroidApp> apps;
        private String text;
        private boolean needConfirm;
        private List<Hint> hints;
        private Optional<List<AppExtra>> appExtras = Optional.empty();

        public Operate() {
        }

        public Operate(ApplicationOp op, List<Template.AndroidApp> apps, String text, boolean needConfirm, List<Hint> hints) {
            this.op = op;
            this.apps = apps;
            this.text = text;
            this.needConfirm = needConfirm;
            this.hints = hints;
        }

        public ApplicationOp getOp() {
            return op;
        }

        public Operate setOp(ApplicationOp op) {
            this.op = op;
            return this;
        }

        public List<Template.AndroidApp> getApps() {
            return apps;
        }

        public Operate setApps(List<Template.AndroidApp> apps) {
            this.apps = apps;
            return this;
        }

        public String getText() {
            return text;
        }

        public Operate setText(String text) {
            this.text = text;
            return this;
        }

        public boolean isNeedConfirm() {
            return needConfirm;
        }

        public Operate setNeedConfirm(boolean needConfirm) {
            this.needConfirm = needConfirm;
            return this;
        }

        public List<Hint> getHints() {
            return hints;
        }

        public Operate setHints(List<Hint> hints) {
            this.hints = hints;
            return this;
        }

        public Optional<List<AppExtra>> getAppExtras() {
            return appExtras;
        }

        public Operate setAppExtras(List<AppExtra> appExtras) {
            this.appExtras = Optional.ofNullable(appExtras);
            return this;
        }
    }
}
