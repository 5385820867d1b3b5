// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.Resolution: the resolved (normalised) text of a slot value.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class Resolution {
    @JsonProperty("value")
    private final String value;

    @JsonCreator
    public Resolution(@JsonProperty("value") String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Resolution && Objects.equals(value, ((Resolution) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
