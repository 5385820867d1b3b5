/*
 * Finds monthly repeat phrases such as 每个月5号 or 每个月1号到5号 in a date string and turns each into a
 * CircleSpecial. extract runs five patterns in a fixed order. For each match, parseMonthlyCircle
 * picks the relative-day form or the numbered-day form. dealWithCircleExtra expands days and
 * ranges into integers, and daysNumberToCircleExtra sorts them and renders a space-separated
 * string. Each match is passed through RecognizerCenter.replaceSameLength, and that rewritten
 * string is what later patterns and the caller receive.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从Date里面抽取每月的Circle信息，例如:
 * 每个月5号11点
 * 每个月1号-5号闹钟
 * */
public class MonthlyCircleRecognizer {

    /**
     * Either relative-day items (最后, 倒数, 前, 第 and so on, plus a number) chained by 到/至 or by
     * 和/及/以及, or plain numbered days joined the same way.
     */
    private static final String monthlyDayRegex = "每[一1]?个?月的?((((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天]([到至]?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天])*|((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天]((和|及|以及)?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天])*|(和|及|以及)?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天])+|第?([0-9两零一二三四五六七八九十百]+)[号日天](([到至]|(和|及|以及))?([0-9两零一二三四五六七八九十百]+)[号日天])*)";
    /**
     * Looser numbered-day form in which the first 号/日/天 may be missing, so 每月5 still matches.
     */
    private static final String monthlyDayRegex1 = "每[一1]?个?月的?第?(第?([0-9两零一二三四五六七八九十百]+)[号日天]?(([到至]|(和|及|以及))?([0-9两零一二三四五六七八九十百]+)[号日天])*)";
    private static final String monthlyRegex = "每[一1]?个?月";
    private static final String monthlyRelativeRegex = "每[一1]?个?月的?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天]";
    /**
     * Matches carry no day number, so parseMonthlyCircle returns null for them and the result
     * stays MONTHLY with no custom number string.
     */
    private static final String monthlyTodayRegex = "每[一1]?个?月的?(今|这[一1]?)天";

    private static final Logger LOGGER = LoggerFactory.getLogger(MonthlyCircleRecognizer.class);
    private static final Pattern monthlyRelativePattern = Pattern.compile(monthlyRelativeRegex);
    private static final Pattern monthlyDayPattern = Pattern.compile(monthlyDayRegex);
    private static final Pattern monthlyDay1Pattern = Pattern.compile(monthlyDayRegex1);
    private static final Pattern monthlyTodayPattern = Pattern.compile(monthlyTodayRegex);
    private static final Pattern monthlyPattern = Pattern.compile(monthlyRegex);
    /**
     * Order matters: each later pattern runs over text already rewritten for earlier matches,
     * which is why the bare 每月 pattern comes last.
     */
    private static final List<Pattern> patternList = Arrays.asList(monthlyRelativePattern, monthlyDay1Pattern, monthlyDayPattern, monthlyTodayPattern, monthlyPattern);

    /**
     * Any day or range start above 31 makes the whole expression unsupported ("-1"), not merely
     * dropped.
     */
    private static final Integer MaxMonthDay = 31;

    /**
     * Returns "" for an empty list and "-1" if any entry is -1. The list is sorted in place, and
     * each section pair holds positions in the sorted list, not day values.
     */
    private static String daysNumberToCircleExtra(List<Integer> dayList) {
        if (dayList.size() == 0) {
            return "";
        }
        if (dayList.contains(-1)) {
            return "-1";
        }
        Collections.sort(dayList);
        StringBuilder sb = new StringBuilder();
        List<Pair<Integer, Integer>> continueSections = CircleUtils.getContinueSections(dayList);
        for (int i = 0; i < continueSections.size(); i++) {
            if (i > 0) {
                sb.append(" ");
            }
            Pair<Integer, Integer> section = continueSections.get(i);
            // A one-element section prints one day, a two-element section prints both days
            // separated by a space, and longer sections print first-last. For [1,2,3,5,6,9] with
            // sections (0,2), (3,4), (5,5), the output is "1-3 5 6 9".
            if (section.getLeft().equals(section.getRight())) {
                sb.append(dayList.get(section.getLeft()));
            } else if (section.getLeft() + 1 == section.getRight()) {
                sb.append(dayList.get(section.getLeft()));
                sb.append(" ");
                sb.append(dayList.get(section.getRight()));
            } else {
                sb.append(dayList.get(section.getLeft()));
                sb.append("-");
                sb.append(dayList.get(section.getRight()));
            }
        }
        return sb.toString();
    }

    private static String dealWithCircleExtra(String rawString) {
        try {
            List<Integer> dayList = new ArrayList<>();
            // 相对位置的写法，如“最后三天”
            if (rawString.matches("(最后|倒数|前面|后面|开头|前|头|后|第).*")) {
                dayList.addAll(CircleUtils.extractRelativeIndexes(rawString, "monthly"));
            } else {
                rawString = CircleUtils.replaceNumbers(rawString);
                // Example: 5号,10号到12号 becomes "5 10 -12 " and then "5 10-12 ", which splits into 5
                // and 10-12. split drops the trailing empty piece.
                rawString = rawString.replaceAll("[号日天]", " ").replaceAll(",", " ").replaceAll("  ", " ").replaceAll(" -", "-");
                String[] strings = rawString.split(" ");
                for (String s : strings) {
                    if (s.contains("-")) {
                        String[] spt = s.split("-");
                        // A range with no start, such as "-5", throws NumberFormatException here.
                        // The exception is caught below, logged, and the method returns "".
                        int startDay = Integer.parseInt(spt[0]);
                        int endDay = Integer.parseInt(spt[1]);
                        if (startDay > MaxMonthDay) {
                            return "-1";
                        }
                        // Empty or reversed ranges are skipped silently. Otherwise the range is
                        // clamped to 1..31.
                        if (endDay <= 0 || startDay >= endDay) {
                            continue;
                        }
                        startDay = Math.max(startDay, 1);
                        endDay = Math.min(endDay, MaxMonthDay);
                        for (int i = startDay; i <= endDay; i++) {
                            dayList.add(i);
                        }
                    } else {
                        s = s.replace("第", "");
                        // Anything left that is not all digits makes the whole expression
                        // unsupported.
                        if (!s.matches("[0-9]+")) {
                            return "-1";
                        }
                        int day = Integer.parseInt(s);
                        if (day > MaxMonthDay) {
                            return "-1";
                        }
                        // Day 0 passes the check above but is dropped here without an error.
                        if (day > 0 && day <= MaxMonthDay) {
                            dayList.add(day);
                        }
                    }
                }
            }
            return daysNumberToCircleExtra(dayList);
        } catch (Exception e) {
            LOGGER.error("dealWithCircleExtra error: ", e);
        }
        return "";
    }

    /**
     * Returns the found circles together with the rewritten text. Each CircleSpecial gets its raw
     * match and an inclusive start and end index into the input.
     */
    public static Pair<List<CircleSpecial>, String> extract(String originDate, String unformattedOriginDate, Long referTimestamp) {
        List<CircleSpecial> ret = new ArrayList<>();
        for (Pattern pattern : patternList) {
            Matcher m = pattern.matcher(originDate);
            int startIdx = 0;
            // The matcher was built on the string as it stood before this pattern's loop.
            // Reassigning originDate below affects only later patterns and the returned text.
            while (m.find()) {
                String raw = m.group();
                CircleSpecial circleSpecial = new CircleSpecial();
                circleSpecial.setCircle(Circle.MONTHLY);
                // A null result, as for 每月 or 每月今天, leaves the circle MONTHLY without a custom
                // number string.
                String extra = parseMonthlyCircle(raw);
                if ("-1".equals(extra)) {
                    circleSpecial.setCircle(Circle.UNSUPPORT);
                } else if (extra != null) {
                    circleSpecial.setCustomNumberStr(extra);
                    // Negative values from relative indexes other than -1 give a string starting
                    // with "-". For example, a sorted list beginning with -3 yields "-3 ...".
                    if (extra.startsWith("-")) {
                        // monthly目前不支持负数
                        circleSpecial.setCircle(Circle.UNSUPPORT);
                    }
                }
                // Searching from the previous end keeps a repeated phrase from resolving to an
                // earlier occurrence. endIdx is inclusive, so a 4-character match at 10 ends at
                // 13.
                startIdx = originDate.substring(startIdx).indexOf(raw) + startIdx;
                int endIdx = startIdx + raw.length() - 1;
                circleSpecial.setRawStr(raw);
                circleSpecial.setStartIdx(startIdx);
                circleSpecial.setEndIdx(endIdx);
                circleSpecial.setSingle(false);
                ret.add(circleSpecial);
                originDate = RecognizerCenter.replaceSameLength(originDate, raw);
                startIdx = endIdx + 1;
            }
        }
        return new ImmutablePair<>(ret, originDate);
    }

    private static String parseMonthlyCircle(String raw) {
        if (StringUtils.isEmpty(raw)) {
            return null;
        }
        // The relative form is checked first. If relativeIndexPattern finds nothing, it falls
        // through to the numbered-day patterns.
        Matcher m = monthlyRelativePattern.matcher(raw);
        if (m.find()) {
            Matcher relativeMatcher = CircleUtils.relativeIndexPattern.matcher(raw);
            if (relativeMatcher.find()) {
                List<Integer> dayList = CircleUtils.extractRelativeIndexes(relativeMatcher.group(), "monthly");
                return daysNumberToCircleExtra(dayList);
            }
        }
        // 每个月的第n号
        m = monthlyDayPattern.matcher(raw);
        if (m.find()) {
            // Strips the 每月 prefix and 的, turns conjunctions into commas and 到/至 into "-". For
            // example, 每个月1号到5号 becomes 1号-5号.
            String str = m.group().replaceAll("每[一1]?个?月", "").replaceAll("的", "").replaceAll("(和|及|以及)", ",").replaceAll("[到至]", "-");
            return dealWithCircleExtra(str);
        }
        m = monthlyDay1Pattern.matcher(raw);
        if (m.find()) {
            String str = m.group().replaceAll("每[一1]?个?月", "").replaceAll("的", "").replaceAll("(和|及|以及)", ",").replaceAll("[到至]", "-");
            return dealWithCircleExtra(str);
        }
        return null;
    }

}
