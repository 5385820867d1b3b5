/*
 * String constants naming action kinds. Each value equals its constant's name except other, which
 * is lowercase. OPEN, SEARCH, INSTALL, UNINSTALL, CLOSE and UPGRADE share their strings with
 * ActionType constants, but nothing here converts between the two types.
 */
package com.xiaomi.ai.domain.defaultapp.common;

public class Action {

    public static final String OPEN = "OPEN";
    public static final String PLAY_MUSIC = "PLAY_MUSIC";
    public static final String SEARCH = "SEARCH";
    public static final String INFORM = "INFORM";
    public static final String INSTALL = "INSTALL";
    public static final String UNINSTALL = "UNINSTALL";
    public static final String CLEAN = "CLEAN";
    public static final String LISTEN = "LISTEN";
    public static final String WATCH = "WATCH";
    public static final String PLAY = "PLAY";
    public static final String CLOSE = "CLOSE";
    public static final String UPGRADE = "UPGRADE";
    //备份
    public static final String BACKUP = "BACKUP";
    public static final String RULE_BACKUP = "RULE_BACKUP";
    public static final String other = "other";

    public Action() {
    }
}
