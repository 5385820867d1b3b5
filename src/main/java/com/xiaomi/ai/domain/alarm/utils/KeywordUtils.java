package com.xiaomi.ai.domain.alarm.utils;

import java.util.regex.Pattern;

/**
 * Each pattern is compiled once. Every check uses find(), so a keyword anywhere in the query
 * counts; "明天叫醒我" matches the get-up pattern.
 */
public class KeywordUtils {

    // 起床
    private static Pattern getUpPattern = Pattern.compile("起床|叫醒|再睡|闹醒|吵醒|喊醒|唤醒|早起");

    // 闹铃
    private static Pattern alarmPattern = Pattern.compile("闹钟|闹铃|闹表");

    // 提醒
    private static Pattern remindPattern = Pattern.compile("日历|日程|提醒|日历提醒|日程提醒");

    // 提醒，仅限于确定必须是提醒的关键词，例如匹配到【日历】【日程】
    private static Pattern strongRemindPattern = Pattern.compile("日历|日程");

    // 定时
    private static Pattern timerPattern = Pattern.compile("倒计时|计时|计时器|定时器|定时");

    // 闹铃或起床
    private static Pattern alarmOrGetUpPattern = Pattern.compile("闹铃|闹钟|闹表|叫醒|闹醒|吵醒|喊醒|起床|叫醒我|再睡|唤醒");

    // 重复响铃
    private static Pattern repeatRingingPattern = Pattern.compile("懒人|(懒人|男人|南人)(闹钟|闹铃)");

    // 最近要响
    private static Pattern recentCallPattern =
            Pattern.compile("(最近|即将|将要)(响铃|响)");

    // 计划/行程/安排
    private static Pattern schedulePattern =
            Pattern.compile("(计划|行程|安排)+");

    // 开会/会议/周会/例会/晨会/研讨会/组会
    private static Pattern meetingPattern =
            Pattern.compile("(开会|会议|周会|例会|晨会|研讨会|组会)");


    /**
     * 是否包含【闹铃】/【闹表】/【闹钟】关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasAlarmKeyword(String queryStr) {
        return queryStr != null
                && alarmPattern.matcher(queryStr).find();
    }

    /**
     * 是否包含【闹铃】/【闹钟】/【闹表】/【叫醒】/【闹醒】/【吵醒】/【喊醒】/【起床】/【叫醒我】/【再睡】/【唤醒】 关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasAlarmOrGetUpPattern(String queryStr) {
        // This set leaves out 早起, so "明天早起" passes hasGetUpKeyword but not this check.
        return queryStr != null
                && alarmOrGetUpPattern.matcher(queryStr).find();
    }

    /**
     * 是否包含【日历】或者【日程】关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasCalendarOrScheduleKeywords(String queryStr) {
        // String.valueOf maps null to "null", which holds neither keyword, so null gives false
        // like the other checks.
        return String.valueOf(queryStr).contains("日历")
                || String.valueOf(queryStr).contains("日程");
    }

    /**
     * 是否包含【起床】/【叫醒】/【再睡】/【闹醒】/【吵醒】/【喊醒】/【唤醒】/【早起】 关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasGetUpKeyword(String queryStr) {
        return queryStr != null
                && getUpPattern.matcher(queryStr).find();
    }

    /**
     * 是否包含【开会】/【研讨会】/【周会】等关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasMeetingKeywords(String queryStr) {
        // A null query becomes "null", which matches no meeting word, so the result is false.
        return meetingPattern.matcher(String.valueOf(queryStr)).find();
    }

    /**
     * 处理类似：[最近响铃吗?]/[最近响铃了吗?]的case
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasRecentCallKeyword(String queryStr) {
        // 最近, 即将 or 将要 must be directly followed by 响, so "最近响铃吗" matches but "最近会响吗" does not.
        return queryStr != null
                && recentCallPattern.matcher(queryStr).find();
    }

    /**
     * 是否包含【提醒】/【日历】/【日程】关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasRemindKeyword(String queryStr) {
        return queryStr != null
                && remindPattern.matcher(queryStr).find();
    }

    /**
     * 是否存在重复响铃的表达，如：
     * 【懒人】
     * 【懒人闹钟】/【懒人闹铃】
     * 【男人闹钟】/【男人闹铃】
     * 【南人闹钟】/【南人闹铃】
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasRepeatRingingKeyWord(String queryStr) {
        // 懒人 alone is enough. 男人 or 南人 count only when 闹钟 or 闹铃 follows, so "男人" alone gives
        // false.
        return queryStr != null
                && repeatRingingPattern.matcher(queryStr).find();
    }

    /**
     * 包含【计划】/【行程】/【安排】等关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasScheduleKeyword(String queryStr) {
        // The trailing + only lengthens the match; a single 计划, 行程 or 安排 is enough.
        return queryStr != null
                && schedulePattern.matcher(queryStr).find();
    }

    /**
     * 是否包含强【提醒】关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasStrongRemindKeyword(String queryStr) {
        // Any match here also matches hasRemindKeyword. 提醒 on its own does not count as strong.
        return queryStr != null
                && strongRemindPattern.matcher(queryStr).find();
    }

    /**
     * 是否包含【倒计时】/【计时】/【计时器】/【定时器】/【定时】等关键词
     *
     * @param queryStr query
     * @return true/false
     */
    public static Boolean hasTimerKeyword(String queryStr) {
        return queryStr != null
                && timerPattern.matcher(queryStr).find();
    }
}
