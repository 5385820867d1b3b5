package com.xiaomi.ai.domain.defaultapp.parser.enums;

/**
 * The intents of the smartApp grammar; a value's name is the NAME of the grammar's act_NAME_v_1
 * rule. The accessors keep the call form of the callers (intents.open()).
 */
public enum intents {
    open, close, install, uninstall, upgrade;

    public static intents open() {
        return open;
    }

    public static intents close() {
        return close;
    }

    public static intents install() {
        return install;
    }

    public static intents uninstall() {
        return uninstall;
    }

    public static intents upgrade() {
        return upgrade;
    }
}
