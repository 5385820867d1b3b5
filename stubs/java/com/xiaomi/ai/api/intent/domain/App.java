// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.App: an application.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.DomainType;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

import java.util.List;

public class App<T extends EntityType> extends IntentionEntity<T, general> {
    /** An installed application: display name and package. */
    public static class AppInfo implements DomainType {
        @JsonProperty("name")
        private String name;
        @JsonProperty("package_name")
        private String packageName;

        public String getName() {
            return name;
        }

        public AppInfo setName(String name) {
            this.name = name;
            return this;
        }

        public String getPackageName() {
            return packageName;
        }

        public AppInfo setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
    }

    private Slot<List<AppInfo>> apps;
    private Optional<Slot<String>> keyword = Optional.empty();

    public App(T entityType, Slot<List<AppInfo>> apps) {
        super(entityType);
        this.apps = apps;
    }

    public Slot<List<AppInfo>> getApps() {
        return apps;
    }

    public App<T> setApps(Slot<List<AppInfo>> apps) {
        this.apps = apps;
        return this;
    }

    public Optional<Slot<String>> getKeyword() {
        return keyword;
    }

    public App<T> setKeyword(Slot<String> keyword) {
        this.keyword = Optional.ofNullable(keyword);
        return this;
    }

    public static App read(JsonNode node, Optional<String> prop) {
        return readEntity(new App<>(newEntityType(App.class, prop), null), node, prop);
    }

    public static JsonNode write(App entity) {
        return writeEntity(entity);
    }
}
