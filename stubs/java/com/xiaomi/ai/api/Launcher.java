// Stand-in for the maker's spec SDK namespace "Launcher" (app and shortcut launch).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

public class Launcher {
    @NamespaceName(namespace = "Launcher", name = "LaunchApp")
    public static class LaunchApp implements InstructionPayload {
        private Optional<LaunchTargetType> type = Optional.empty();
        private String name;
        private String identifier;
        private Optional<Template.AndroidIntent> intent = Optional.empty();

        public LaunchApp() {
        }

        public LaunchApp(String name, String identifier) {
            this.name = name;
            this.identifier = identifier;
        }

        public Optional<LaunchTargetType> getType() {
            return type;
        }

        public LaunchApp setType(LaunchTargetType type) {
            this.type = Optional.ofNullable(type);
            return this;
        }

        public String getName() {
            return name;
        }

        public LaunchApp setName(String name) {
            this.name = name;
            return this;
        }

        public String getIdentifier() {
            return identifier;
        }

        public LaunchApp setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Optional<Template.AndroidIntent> getIntent() {
            return intent;
        }

        public LaunchApp setIntent(Template.AndroidIntent intent) {
            this.intent = Optional.ofNullable(intent);
            return this;
        }
    }

    @NamespaceName(namespace = "Launcher", name = "LaunchShortcut")
    public static class LaunchShortcut implements InstructionPayload {
        private String name;
        private String url;

        public LaunchShortcut() {
        }

        public LaunchShortcut(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public LaunchShortcut setName(String name) {
            this.name = name;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public LaunchShortcut setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    public enum LaunchTargetType {
        ANDROID_FULL_SEARCH, MAPPING
    }
}
