package com.xiaomi.ai.domain.alarm.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

/**
 * Holds two shared Gson instances, built once when the class loads. Gson instances can be reused
 * across threads.
 */
public class GsonUtils {

    private static final Gson instance = createGson();
    private static final Gson rInstance = createRawGson();

    /**
     * 创建Gson
     *
     * @return Gson
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // Fields are written and read in snake case (circleExtra as "circle_extra"), the form of
        // the item JSON that AivsAlarmItem.fromJsonStr reads with this instance.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Long values are written as JSON numbers, not as quoted strings.
        builder.setLongSerializationPolicy(LongSerializationPolicy.DEFAULT);

        return builder.create();
    }

    /**
     * 创建rawGson，不设置字段命名策略
     *
     * @return Gson
     */
    private static Gson createRawGson() {
        GsonBuilder builder = new GsonBuilder();

        builder.setLongSerializationPolicy(LongSerializationPolicy.DEFAULT);

        return builder.create();
    }

    public static Gson gson() {
        return instance;
    }

    public static Gson rawGson() {
        return rInstance;
    }

}
