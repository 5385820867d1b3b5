// Stand-in for the maker's spec SDK namespace "Template" (display templates).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class Template {
    @NamespaceName(namespace = "Template", name = "AdjustProgress")
    public static class AdjustProgress implements InstructionPayload {
        private Optional<Title> title = Optional.empty();
        private Optional<Image> skillIcon = Optional.empty();
        private Optional<Launcher> launcher = Optional.empty();
        private Optional<LocalTarget> target = Optional.empty();

        public AdjustProgress() {
        }

        public Optional<Title> getTitle() {
            return title;
        }

        public AdjustProgress setTitle(Title title) {
            this.title = Optional.ofNullable(title);
            return this;
        }

        public Optional<Image> getSkillIcon() {
            return skillIcon;
        }

        public AdjustProgress setSkillIcon(Image skillIcon) {
            this.skillIcon = Optional.ofNullable(skillIcon);
            return this;
        }

        public Optional<Launcher> getLauncher() {
            return launcher;
        }

        public AdjustProgress setLauncher(Launcher launcher) {
            this.launcher = Optional.ofNullable(launcher);
            return this;
        }

        public Optional<LocalTarget> getTarget() {
            return target;
        }

        public AdjustProgress setTarget(LocalTarget target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

    public static class AndroidApp {
        private String pkgName;
        private String name;
        private Optional<Image> icon = Optional.empty();

        public AndroidApp() {
        }

        public AndroidApp(String name, String pkgName, Image icon) {
            this.name = name;
            this.pkgName = pkgName;
            this.icon = Optional.ofNullable(icon);
        }

        public String getPkgName() {
            return pkgName;
        }

        public AndroidApp setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public String getName() {
            return name;
        }

        public AndroidApp setName(String name) {
            this.name = name;
            return this;
        }

        public Optional<Image> getIcon() {
            return icon;
        }

        public AndroidApp setIcon(Image icon) {
            this.icon = Optional.ofNullable(icon);
            return this;
        }
    }

    public static class AndroidIntent {
        private String type;
        private String pkgName;
        private String uri;
        private Optional<Integer> minVersion = Optional.empty();

        public AndroidIntent() {
        }

        public AndroidIntent(String type, String pkgName, String uri) {
            this.type = type;
            this.pkgName = pkgName;
            this.uri = uri;
        }

        public String getType() {
            return type;
        }

        public AndroidIntent setType(String type) {
            this.type = type;
            return this;
        }

        public String getPkgName() {
            return pkgName;
        }

        public AndroidIntent setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public String getUri() {
            return uri;
        }

        public AndroidIntent setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Optional<Integer> getMinVersion() {
            return minVersion;
        }

        public AndroidIntent setMinVersion(int minVersion) {
            this.minVersion = Optional.ofNullable(minVersion);
            return this;
        }
    }

    public static class AppControl {
        private String name;
        private String text;

        public AppControl() {
        }

        public AppControl(String name, String text) {
            this.name = name;
            this.text = text;
        }

        public String getName() {
            return name;
        }

        public AppControl setName(String name) {
            this.name = name;
            return this;
        }

        public String getText() {
            return text;
        }

        public AppControl setText(String text) {
            this.text = text;
            return this;
        }
    }

    public static class AppEntity {
        private AndroidApp app;
        private AppControl control;

        public AppEntity() {
        }

        public AppEntity(AndroidApp app, AppControl control) {
            this.app = app;
            this.control = control;
        }

        public AndroidApp getApp() {
            return app;
        }

        public AppEntity setApp(AndroidApp app) {
            this.app = app;
            return this;
        }

        public AppControl getControl() {
            return control;
        }

        public AppEntity setControl(AppControl control) {
            this.control = control;
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "Application")
    public static class Application implements InstructionPayload {
        private List<AppEntity> apps;
        private Optional<Image> skillIcon = Optional.empty();

        public Application() {
        }

        public List<AppEntity> getApps() {
            return apps;
        }

        public Application setApps(List<AppEntity> apps) {
            this.apps = apps;
            return this;
        }

        public Optional<Image> getSkillIcon() {
            return skillIcon;
        }

        public Application setSkillIcon(Image skillIcon) {
            this.skillIcon = Optional.ofNullable(skillIcon);
            return this;
        }
    }

    public static class Image {
        private String description;
        private List<ImageSource> sources;

        public Image() {
        }

        public Image(String description, List<ImageSource> sources) {
            this.description = description;
            this.sources = sources;
        }

        public String getDescription() {
            return description;
        }

        public Image setDescription(String description) {
            this.description = description;
            return this;
        }

        public List<ImageSource> getSources() {
            return sources;
        }

        public Image setSources(List<ImageSource> sources) {
            this.sources = sources;
            return this;
        }
    }

    public static class ImageSource {
        private String url;

        public ImageSource() {
        }

        public ImageSource(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public ImageSource setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    public static class Launcher {
        private Optional<AndroidIntent> intent = Optional.empty();

        public Launcher() {
        }

        public Optional<AndroidIntent> getIntent() {
            return intent;
        }

        public Launcher setIntent(AndroidIntent intent) {
            this.intent = Optional.ofNullable(intent);
            return this;
        }
    }

    public static class LocalTarget {
        private String name;

        public LocalTarget() {
        }

        public LocalTarget(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public LocalTarget setName(String name) {
            this.name = name;
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "Query")
    public static class Query implements InstructionPayload {
        private String content;
        private Optional<String> text = Optional.empty();

        public Query() {
        }

        public Query(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public Query setContent(String content) {
            this.content = content;
            return this;
        }

        public Optional<String> getText() {
            return text;
        }

        public Query setText(String text) {
            this.text = Optional.ofNullable(text);
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "SetDisplayProperty")
    public static class SetDisplayProperty implements InstructionPayload {
        private Optional<Integer> durationInMs = Optional.empty();

        public SetDisplayProperty() {
        }

        public Optional<Integer> getDurationInMs() {
            return durationInMs;
        }

        public SetDisplayProperty setDurationInMs(int durationInMs) {
            this.durationInMs = Optional.ofNullable(durationInMs);
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "SwitchPanel")
    public static class SwitchPanel implements InstructionPayload {
        private Optional<Title> title = Optional.empty();
        private Optional<String> status = Optional.empty();
        private Optional<Image> skillIcon = Optional.empty();
        private Optional<Launcher> launcher = Optional.empty();
        private Optional<LocalTarget> target = Optional.empty();

        public SwitchPanel() {
        }

        public Optional<Title> getTitle() {
            return title;
        }

        public SwitchPanel setTitle(Title title) {
            this.title = Optional.ofNullable(title);
            return this;
        }

        public Optional<String> getStatus() {
            return status;
        }

        public SwitchPanel setStatus(String status) {
            this.status = Optional.ofNullable(status);
            return this;
        }

        public Optional<Image> getSkillIcon() {
            return skillIcon;
        }

        public SwitchPanel setSkillIcon(Image skillIcon) {
            this.skillIcon = Optional.ofNullable(skillIcon);
            return this;
        }

        public Optional<Launcher> getLauncher() {
            return launcher;
        }

        public SwitchPanel setLauncher(Launcher launcher) {
            this.launcher = Optional.ofNullable(launcher);
            return this;
        }

        public Optional<LocalTarget> getTarget() {
            return target;
        }

        public SwitchPanel setTarget(LocalTarget target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "Time")
    public static class Time implements InstructionPayload {
        private TimeType type;
        private Optional<String> date = Optional.empty();
        private Optional<String> time = Optional.empty();
        private Optional<String> week = Optional.empty();
        private Optional<String> lunar = Optional.empty();
        private Optional<String> period = Optional.empty();
        private Optional<String> location = Optional.empty();
        private Optional<Image> icon = Optional.empty();
        private Optional<Image> skillIcon = Optional.empty();
        private Optional<Launcher> launcher = Optional.empty();
        private Optional<String> threeLevelIntentName = Optional.empty();
        private Optional<Nlp.TimeIntention> timeIntention = Optional.empty();

        public Time() {
        }

        public Time(TimeType type) {
            this.type = type;
        }

        public TimeType getType() {
            return type;
        }

        public Time setType(TimeType type) {
            this.type = type;
            return this;
        }

        public Optional<String> getDate() {
            return date;
        }

        public Time setDate(String date) {
            this.date = Optional.ofNullable(date);
            return this;
        }

        public Optional<String> getTime() {
            return time;
        }

        public Time setTime(String time) {
            this.time = Optional.ofNullable(time);
            return this;
        }

        public Optional<String> getWeek() {
            return week;
        }

        public Time setWeek(String week) {
            this.week = Optional.ofNullable(week);
            return this;
        }

        public Optional<String> getLunar() {
            return lunar;
        }

        public Time setLunar(String lunar) {
            this.lunar = Optional.ofNullable(lunar);
            return this;
        }

        public Optional<String> getPeriod() {
            return period;
        }

        public Time setPeriod(String period) {
            this.period = Optional.ofNullable(period);
            return this;
        }

        public Optional<String> getLocation() {
            return location;
        }

        public Time setLocation(String location) {
            this.location = Optional.ofNullable(location);
            return this;
        }

        public Optional<Image> getIcon() {
            return icon;
        }

        public Time setIcon(Image icon) {
            this.icon = Optional.ofNullable(icon);
            return this;
        }

        public Optional<Image> getSkillIcon() {
            return skillIcon;
        }

        public Time setSkillIcon(Image skillIcon) {
            this.skillIcon = Optional.ofNullable(skillIcon);
            return this;
        }

        public Optional<Launcher> getLauncher() {
            return launcher;
        }

        public Time setLauncher(Launcher launcher) {
            this.launcher = Optional.ofNullable(launcher);
            return this;
        }

        public Optional<String> getThreeLevelIntentName() {
            return threeLevelIntentName;
        }

        public Time setThreeLevelIntentName(String threeLevelIntentName) {
            this.threeLevelIntentName = Optional.ofNullable(threeLevelIntentName);
            return this;
        }

        public Optional<Nlp.TimeIntention> getTimeIntention() {
            return timeIntention;
        }

        public Time setTimeIntention(Nlp.TimeIntention timeIntention) {
            this.timeIntention = Optional.ofNullable(timeIntention);
            return this;
        }
    }

    public enum TimeType {
        DATE, TIME
    }

    public static class Title {
        private String mainTitle;
        private String subTitle;

        public Title() {
        }

        public Title(String mainTitle, String subTitle) {
            this.mainTitle = mainTitle;
            this.subTitle = subTitle;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public Title setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
            return this;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public Title setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }
    }

    @NamespaceName(namespace = "Template", name = "Toast")
    public static class Toast implements InstructionPayload {
        private String text;
        private Optional<String> query = Optional.empty();

        public Toast() {
        }

        public Toast(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public Toast setText(String text) {
            this.text = text;
            return this;
        }

        public Optional<String> getQuery() {
            return query;
        }

        public Toast setQuery(String query) {
            this.query = Optional.ofNullable(query);
            return this;
        }
    }
}
