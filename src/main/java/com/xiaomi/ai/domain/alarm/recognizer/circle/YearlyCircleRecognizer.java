/*
 * Finds yearly repeat phrases (every year, optionally with a month and days, days counted within a
 * month, today, or the last day) and turns each into a YEARLY CircleSpecial. extract runs the
 * patterns from most to least specific and calls parseYearlyCircle on each match, which yields
 * MMdd dates joined by spaces or dashes, "-1" for an impossible month or day (marked UNSUPPORT),
 * or null. Each match's text goes through RecognizerCenter.replaceSameLength before the next
 * search.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 识别年循环
 */
public class YearlyCircleRecognizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(YearlyCircleRecognizer.class);

    private static final String yearlyRegex = "每[一1]?个?年";
    /**
     * Month plus one or more days joined by 到/至, 和/及/以及 or nothing, such as 每年3月1号到5号;
     * parseYearlyCircle reads the month group and re-parses the days from the text after 月.
     */
    private static final String yearlyMonthDayRegex = "每[一1]?个?年的?(?<month>([0-9两零一二三四五六七八九十百]+))月的?第?([0-9两零一二三四五六七八九十百]+)[号日天](([到至]|(和|及|以及))?([0-9两零一二三四五六七八九十百]+)[号日天])*";
    /**
     * Days counted from the start or end of the month, such as 最后3天; the relative group goes to
     * CircleUtils.extractRelativeIndexes.
     */
    private static final String yearlyMonthRelativeDayRegex = "每[一1]?个?年的?(?<month>([0-9两零一二三四五六七八九十百]+))月的?(?<relative>((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?))[号日天]";
    private static final String yearlyTodayRegex = "每[一1]?个?年的?(今|这[一1]?)天";
    private static final String yearlyLastDayRegex = "每[一1]?个?年的?最后一天";

    private static final Pattern yearlyPattern = Pattern.compile(yearlyRegex);
    private static final Pattern yearlyMonthDayPattern = Pattern.compile(yearlyMonthDayRegex);
    private static final Pattern yearlyMonthRelativeDayPattern = Pattern.compile(yearlyMonthRelativeDayRegex);
    private static final Pattern yearlyTodayPattern = Pattern.compile(yearlyTodayRegex);
    private static final Pattern yearlyLastDayPattern = Pattern.compile(yearlyLastDayRegex);

    /**
     * The plain yearlyPattern is last so it does not take the 每年 prefix of a longer phrase first.
     */
    private static final List<Pattern> patternList = Arrays.asList(yearlyMonthDayPattern, yearlyMonthRelativeDayPattern, yearlyTodayPattern, yearlyLastDayPattern, yearlyPattern);

    /**
     * 提取特殊循环模式：年循环
     *
     * @param text:     待处理文本
     * @param timeZone: 当前的时区信息
     * @param now:      当前的毫秒数
     * @return 识别结果List、原始文本去掉识别部分的文本
     */
    public static Pair<List<CircleSpecial>, String> extract(String text, String timeZone, Long now) {
        List<CircleSpecial> circleSpecialList = new ArrayList<>();
        int startIdx = 0;
        for (Pattern pattern : patternList) {
            startIdx = 0;
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String matchStr = matcher.group();
                CircleSpecial circleSpecial = new CircleSpecial();
                circleSpecial.setCircle(Circle.YEARLY);
                // "-1" turns the record into UNSUPPORT; null leaves YEARLY without a custom
                // number, as for a bare 每年, which matches none of the specific checks; an empty
                // string is stored as given.
                String customNumberStr = parseYearlyCircle(matchStr, timeZone, now);
                if ("-1".equals(customNumberStr)) {
                    circleSpecial.setCircle(Circle.UNSUPPORT);
                } else if (customNumberStr != null) {
                    circleSpecial.setCustomNumberStr(customNumberStr);
                }
                // startIdx restarts for each pattern, since earlier matches are already blanked in
                // text, so a match is located only at or after the end of the previous one.
                int tmpStartIdx = text.substring(startIdx).indexOf(matchStr) + startIdx;
                int endIdx = tmpStartIdx + matchStr.length() - 1;
                circleSpecial.setRawStr(matchStr);
                circleSpecial.setStartIdx(tmpStartIdx);
                circleSpecial.setEndIdx(endIdx);
                circleSpecial.setSingle(false);
                circleSpecialList.add(circleSpecial);
                text = RecognizerCenter.replaceSameLength(text, matchStr);
                startIdx = endIdx + 1;
            }
        }
        return new ImmutablePair<>(circleSpecialList, text);
    }

    /**
     * Zero-pads both parts to two digits: month 3, day 5 gives 0305.
     */
    private static String monthDayStr(Integer month, Integer day) {
        StringBuilder builder = new StringBuilder();
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month);
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }

    /**
     * Tries today, last day, month with days, then month with relative days, and returns the
     * result of the first that matches, or null when none does.
     */
    private static String parseYearlyCircle(String originCircleStr, String timezoneText, long now) {
        if (StringUtils.isEmpty(originCircleStr)) {
            return null;
        }
        Matcher matcher;

        if (yearlyTodayPattern.matcher(originCircleStr).find()) {
            // Today's month and day in MMdd form, taken in the given time zone.
            return new DateTime(now, TimeZone.getTimeZone(timezoneText)).toString("MMdd");
        }

        if (yearlyLastDayPattern.matcher(originCircleStr).find()) {
            // This is always December 31, written "1231" in the MMdd form used elsewhere.
            DateTime lastDay = new DateTime(now, TimeZone.getTimeZone(timezoneText)).withMonthOfYear(12).withDayOfMonth(31);
            return lastDay.toString("MMdd");
        }

        matcher = yearlyMonthDayPattern.matcher(originCircleStr);
        if (matcher.find()) {
            String dateStr = matcher.group();
            int month = CircleUtils.getFactoidNumber(matcher.group("month"));
            // A month outside 1..12, such as 13, returns -1 and marks the whole match unsupported.
            if (month < 1 || month > 12) {
                return "-1";
            }
            StringBuilder builder = new StringBuilder();
            String str = dateStr.substring(dateStr.indexOf("月") + 1);
            // Normalises the day part to space-separated numbers with dashes for ranges: 1号到5号
            // becomes 1号-5号, then 1 -5 , then 1-5 with a trailing space that split ignores.
            str = str.replaceAll("的", "").replaceAll("第", "").replaceAll("(和|及|以及)", "").replaceAll("[到至]", "-").replaceAll("[号日天]", " ").replaceAll("  ", " ").replaceAll(" -", "-");
            List<Integer> dayList = new ArrayList<>();
            // Chinese numerals are converted only when digits alone do not already fit; if other
            // characters still remain, an empty string is returned.
            if (!str.matches("[ 0-9\\-]+")) {
                str = CircleUtils.replaceNumbers(str);
            }
            if (!str.matches("[ 0-9\\-]+")) {
                return builder.toString();
            } else {
                // Each token is a single day or a start-end range, and any day illegal for the
                // month returns -1 for the whole phrase.
                for (String s : str.split(" ")) {
                    if (s.contains("-")) {
                        String[] oneSection = s.split("-");
                        int startDay = Integer.parseInt(oneSection[0]);
                        int endDay = Integer.parseInt(oneSection[1]);
                        // A range such as 5-5 is treated as the single day 5.
                        if (startDay == endDay) {
                            if (!CircleUtils.isLegalDay(month, startDay)) {
                                return "-1";
                            }
                            dayList.add(startDay);
                        } else {
                            // Range ends are clamped to 1..31 before walking, and days already
                            // collected are not added twice.
                            startDay = (startDay >= 1) ? startDay : 1;
                            endDay = (endDay <= 31) ? endDay : 31;
                            while (startDay <= endDay && startDay <= 31) {
                                if (!dayList.contains(startDay)) {
                                    if (CircleUtils.isLegalDay(month, startDay)) {
                                        dayList.add(startDay);
                                    } else {
                                        return "-1";
                                    }
                                }
                                startDay++;
                            }
                        }
                    } else {
                        int tmpInt = Integer.parseInt(s);
                        if (CircleUtils.isLegalDay(month, tmpInt)) {
                            dayList.add(tmpInt);
                        } else {
                            return "-1";
                        }
                    }
                }
            }
            // No days collected means no custom date, so the caller keeps plain YEARLY.
            if (dayList.size() == 0) {
                return null;
            }
            // Sorting lets CircleUtils.getContinueSections group consecutive days; each section it
            // returns is a pair of positions in dayList.
            Collections.sort(dayList);

            List<Pair<Integer, Integer>> sectionList = CircleUtils.getContinueSections(dayList);
            for (int i = 0; i < sectionList.size(); i++) {
                if (i > 0) {
                    builder.append(" ");
                }
                Pair<Integer, Integer> pair = sectionList.get(i);
                // One position prints one MMdd, two positions print both separated by a space, and
                // longer sections print start-end; days 1 to 5 of month 3 held as one section from
                // position 0 to 4 give 0301-0305.
                if (pair.getLeft() == pair.getRight()) {
                    builder.append(monthDayStr(month, dayList.get(pair.getLeft())));
                } else if (pair.getLeft() + 1 == pair.getRight()) {
                    builder.append(monthDayStr(month, dayList.get(pair.getLeft()))).append(" ").append(monthDayStr(month, dayList.get(pair.getRight())));
                } else {
                    builder.append(monthDayStr(month, dayList.get(pair.getLeft()))).append("-").append(monthDayStr(month, dayList.get(pair.getRight())));
                }
            }
            return builder.toString();
        }

        matcher = yearlyMonthRelativeDayPattern.matcher(originCircleStr);
        if (matcher.find()) {
            String monthStr = matcher.group("month");
            String relativeStr = matcher.group("relative");
            int month = CircleUtils.getFactoidNumber(monthStr);
            if (month < 1 || month > 12) {
                return "-1";
            }


            // A -1 among the returned days means some relative day does not exist in that month,
            // so the phrase is unsupported.
            List<Integer> daysList = CircleUtils.extractRelativeIndexes(relativeStr, month);
            if (daysList.contains(-1)) {
                return "-1";
            }

            StringBuilder builder = new StringBuilder();
            // Formats sections as in the month-with-days branch, but daysList is used in the order
            // extractRelativeIndexes returned it, without sorting.
            List<Pair<Integer, Integer>> sectionList = CircleUtils.getContinueSections(daysList);
            for (int i = 0; i < sectionList.size(); i++) {
                if (i > 0) {
                    builder.append(" ");
                }
                Pair<Integer, Integer> pair = sectionList.get(i);
                if (pair.getLeft() == pair.getRight()) {
                    builder.append(monthDayStr(month, daysList.get(pair.getLeft())));
                } else if (pair.getLeft() + 1 == pair.getRight()) {
                    builder.append(monthDayStr(month, daysList.get(pair.getLeft()))).append(" ").append(monthDayStr(month, daysList.get(pair.getRight())));
                } else {
                    builder.append(monthDayStr(month, daysList.get(pair.getLeft()))).append("-").append(monthDayStr(month, daysList.get(pair.getRight())));
                }
            }
            return builder.toString();
        }
        return null;
    }

}
