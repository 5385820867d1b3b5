/*
 * String constants for action verbs, grouped by area; no two current values are equal, so each
 * string maps back to exactly one constant.
 */
package com.xiaomi.ai.domain.time.common;

public class Action {
    //每一个Action的动词需要唯一
    public static final String INFORM = "inform";
    /**
     * The value is close_after_finish, which does not match the field name.
     */
    public static final String CANCEL_STOP_AFTER = "close_after_finish";

    public static final String EXIT_XIAOAI = "exit_miai";

    // control 通用

    public static final String SAVE = "save";
    /**
     * Field names differ from the values: SET holds adjustTo, UP adjustUp and DOWN adjustDown, so
     * code that compares text must use the value.
     */
    public static final String SET = "adjustTo";
    public static final String UP = "adjustUp";
    public static final String DOWN = "adjustDown";
    public static final String CHECK = "check";

    // system 通用
    public static final String EXIT = "exit";
    public static final String CLOSE = "close";

    // navigation 通用
    public static final String NEXT = "next";
    public static final String PREV = "prev";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String SELECT = "select";

    // navigation of CARLINK_APP 通用
    public static final String BACK = "back";

    /**
     * action navi
     */
    public static final String OPEN = "open";
    public static final String RETURN_HOME = "returnHome";
    public static final String ZOOM_OUT = "zoomout";
    public static final String NEXT_PAGE = "nextPage";
    public static final String PREV_PAGE = "prevPage";

}
