/*
 * Reply text and hint array that instruction generation reads.
 */
package com.xiaomi.ai.domain.defaultapp.provider.models;

import com.google.gson.JsonArray;

public class Prompt {
    public String text;
    public JsonArray hints;
}
