package com.xiaomi.ai.domain.alarm.parser.enumConst;

/**
 * The alarm intents: the grammar's act names (act_NAME_v_1), which are also the operations the
 * provider carries out, and "other" for a query the grammar does not cover.
 */
public enum intents {
    create, query, open, close, delete, modify, pause, proceed, stop, other;

    public static intents other() {
        return other;
    }

    /**
     * The intent of an act name; null or unknown acts are "other".
     */
    public static intents fromAct(String act) {
        for (intents intent : values()) {
            if (intent.name().equals(act)) {
                return intent;
            }
        }
        return other;
    }
}
