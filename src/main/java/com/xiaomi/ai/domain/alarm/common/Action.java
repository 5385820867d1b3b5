/*
 * Holds the string action codes as public constants, so callers compare incoming action values
 * against shared literals instead of repeating them; the class has no behavior of its own.
 */
package com.xiaomi.ai.domain.alarm.common;

public class Action {
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String PREV = "prev";
    public static final String NEXT = "next";
    public static final String EXIT = "exit";
    public static final String EXIT_XIAOAI = "exit_miai";
    public static final String RETURN_HOME = "returnHome";
    public static final String ZOOM_OUT = "zoomout";
    public static final String PREV_PAGE = "prevPage";
    public static final String NEXT_PAGE = "nextPage";
    public static final String BACK = "back";
    public static final String SELECT = "select";
    /**
     * DOWN, UP and SET hold "adjustDown", "adjustUp" and "adjustTo", so compare against these
     * constants rather than guessing the literal from the field name.
     */
    public static final String DOWN = "adjustDown";
    public static final String UP = "adjustUp";
    public static final String SET = "adjustTo";
    public static final String INFORM = "inform";
    public static final String OPEN = "open";
    public static final String CLOSE = "close";
    public static final String SAVE = "save";
    public static final String CHECK = "check";
    // 播完关闭
    public static final String CANCEL_STOP_AFTER = "close_after_finish";
}
