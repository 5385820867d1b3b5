/*
 * Enum pairing each action string with a function key; fromString resolves a string to its
 * constant and falls back to QUERY, while getFunc supplies the key.
 */
package com.xiaomi.ai.domain.defaultapp.common;

public enum ActionType {

    // QUERY
    QUERY("QUERY", " . . . "),
    OPEN("OPEN", "app_management.common.default.open"),
    /**
     * Several constants share one func key, for example OPEN and OPEN_NAME, so a func value does
     * not identify a single constant.
     */
    OPEN_NAME("OPEN_NAME", "app_management.common.default.open"),
    CLOSE("CLOSE", "app_management.common.default.close"),
    CLOSE_CURRENT("CLOSE_CURRENT", "app_management.common.default.close"),
    INSTALL("INSTALL", "app_management.common.default.install"),
    UNINSTALL("UNINSTALL", "app_management.common.default.uninstall"),
    UPGRADE("UPGRADE", "app_management.common.default.upgrade"),
    GUIDE("GUIDE", "app_management.common.default.noncomplete"),
    SEARCH("SEARCH", "app_management.common.default.search");

    private String action;
    private String func;

    ActionType(String action, String func) {
        this.action = action;
        this.func = func;
    }

    /**
     * Linear, case-sensitive scan over values(). An unknown or null string, such as lowercase
     * "open", matches nothing and yields QUERY rather than null, so a caller cannot tell a missing
     * action from a real QUERY.
     */
    public static ActionType fromString(String action) {
        ActionType[] values = ActionType.values();
        for (ActionType value : values) {
            if (value.getAction().equals(action)) {
                return value;
            }
        }
        return QUERY;
    }

    public String getAction() {
        return action;
    }

    public String getFunc() {
        return func;
    }

    public boolean isEqual(String action) {
        return this.action.equals(action);
    }
}
