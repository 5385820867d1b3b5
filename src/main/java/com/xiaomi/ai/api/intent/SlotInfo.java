/*
 * Describes one slot of an intention: its name, whether it is required, its type and an optional
 * list of value strings that defaults to empty.
 */
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;

import java.util.List;

public class SlotInfo {
    private String name;

    private boolean required;

    private String type;

    private Optional<List<String>> values = Optional.empty();

    public SlotInfo() {
    }

    public SlotInfo(String name, boolean required, String type) {
        this.name = name;
        this.required = required;
        this.type = type;
    }

    /**
     * Stores values as given. Passing null instead of Optional.empty() replaces the empty default.
     */
    public SlotInfo(String name, boolean required, String type, Optional<List<String>> values) {
        this.name = name;
        this.required = required;
        this.type = type;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Optional<List<String>> getValues() {
        return values;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * SlotInfo().setName(n).setRequired(true).
     */
    public SlotInfo setName(String name) {
        this.name = name;
        return this;
    }

    public SlotInfo setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public SlotInfo setType(String type) {
        this.type = type;
        return this;
    }

    public SlotInfo setValues(Optional<List<String>> values) {
        this.values = values;
        return this;
    }
}
