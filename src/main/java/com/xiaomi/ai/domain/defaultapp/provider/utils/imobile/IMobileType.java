/*
 * Launch kinds. SerializedName maps the JSON values "intent" and "identifier" to these constants,
 * and toString returns that same string.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils.imobile;

import com.google.gson.annotations.SerializedName;

public enum IMobileType {

    @SerializedName("intent")
    INTENT("intent"),

    @SerializedName("identifier")
    IDENTIFIER("identifier");

    private String type;

    private IMobileType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
