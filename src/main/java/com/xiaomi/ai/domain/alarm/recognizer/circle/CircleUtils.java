/*
 * Recognizes Chinese recurrence ("circle") wording for alarms: it holds regex pieces for indexed
 * days, weekdays and "every N" intervals, turns ordinal phrases into concrete day numbers, and
 * marks recurrence phrases the recognizer treats as unsupported. A shared static FactoidExtractor,
 * set up once in the static block, turns Chinese numerals into integers for getFactoidNumber and
 * replaceNumbers, and both extractRelativeIndexes overloads depend on it. extractUnsupportedCircle
 * runs three patterns in turn, passing each match to RecognizerCenter.replaceSameLength so that
 * later patterns see the rewritten text. The remaining methods are integer-list and calendar
 * helpers that keep no state.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.FactoidExtractor;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CircleUtils.class);

    /**
     * Public and mutable: the static block assigns it, and getFactoidNumber builds a new one if it
     * finds it null.
     */
    public static FactoidExtractor factoidExtractor = null;

    public static final String andRegex = "(和|及|以及)";
    public static final String toRegex = "[到至]";
    public static final String dayFlagRegex = "[号日天]";
    public static final String singleRegex = "[上本下](周|星期|礼拜)?";
    public static final String numberRegex = "([0-9两零一二三四五六七八九十百]+)";
    public static final String relativeRegex = "(最后|倒数|前面|后面|开头|前|头|后|第)";
    /**
     * Prefix word (optionally followed by 的 or 第), then a numeral, then an optional 个, e.g.
     * "倒数第三", "前3个" or "第5"; the day suffix is not included.
     */
    public static final String relativeIndexRegex = "((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)" + numberRegex + "个?)";

    /**
     * customday1 is one indexed day with an optional conjunction before it, customday2 chains
     * several with conjunctions, and customday3 joins them with optional 到/至 range words.
     */
    private static final String customday1 = andRegex + "?" + relativeIndexRegex + dayFlagRegex;
    private static final String customday2 = relativeIndexRegex + dayFlagRegex + "(" + customday1 + ")*";
    private static final String customday3 = relativeIndexRegex + dayFlagRegex + "(" + toRegex + "?" + relativeIndexRegex + dayFlagRegex + ")*";
    /**
     * 匹配单个号日
     */
    public static final String singleDayRegex = relativeIndexRegex + dayFlagRegex;
    /**
     * 匹配多个号日：2号和第三天；2号和3号；第三天和5号；5号、9号、13号；第三天、第<48>天
     */
    public static final String customdayRegex = "(" + customday3 + "|" + customday2 + "|" + customday1 + ")+";
    /**
     * The named groups num and unit are read by extractUnsupportedCircle; num needs at least one
     * character, so "每天" does not match while "每一天" and "每2小时" do.
     */
    public static final String everyNRegex = "每[隔过]?(?<num>[0-9一二两俩三四五六七八九十百千万]+)个?(法定)?(?<unit>(秒钟?|分钟?|小时|钟头|天|日|周|星期|礼拜|月|年|工作日|节假日|假日|节日|周末|周六周?[日天]|星期六星期[天日]|双休日|周一[到至]周五|(周|星期|礼拜)[0-7一二三四五六七日天]))";
    public static final String weekRegex = "(周|星期|礼拜)";

    public static final String everyRegex = "(每[一1]?个?)";
    public static final String weekdayNumberRegex = "[一二三四五六日天七]";
    /**
     * Matches the Nth week or Nth "个" of a month or of a given month of a year, with an optional
     * weekday after it.
     */
    public static final String NthRegex = "每(月|年的?[0-9一二两俩三四五六七八九十]+月)的?" + "第" + "[0-9一二两俩三四五六七八九十]+" + "(周|个礼拜|个星期|个)" + "的?" + "((周|个礼拜|个星期)" + "[0-7一二三四五六七日天]" + ")?";
    /**
     * Unlike NthRegex, a weekday is required here and the month part may carry a count, as in
     * "每2个月的第一个周三".
     */
    public static final String NthWeekdayRegex = "每([0-9一二两俩三四五六七八九十百千万]*个?月|年的?[0-9一二两俩三四五六七八九十]+月)" + "的?" + "第" + "[0-9一二两俩三四五六七八九十]+" + "(周|个礼拜|个星期|个)?" + "的?" + "((周|个礼拜|个星期)" + "[0-7一二三四五六七日天]" + ")";
    public static final Pattern everyNPattern = Pattern.compile(everyNRegex);
    public static final Pattern NthPattern = Pattern.compile(NthRegex);
    public static final Pattern NthWeekdayPattern = Pattern.compile(NthWeekdayRegex);

    public static final String SEP = " ";

    public static final Pattern relativePattern = Pattern.compile(relativeRegex);
    public static final Pattern relativeIndexPattern = Pattern.compile(relativeIndexRegex);

    static {
        factoidExtractor = new FactoidExtractor();
        try {
            // Only Number entities are requested; an exception here is logged at info level and
            // class loading still completes.
            factoidExtractor.init(10, Arrays.asList(EntityType.Number));
        } catch (Exception e) {
            LOGGER.info(" FactoidExtractor init exception:" + ExceptionUtils.getFullStackTrace(e));
        }
    }

    /**
     * 从weeks中提取序数词, 如第一天、第二天、第三天
     *
     * @param weeks
     * @param period: everyweek
     * @return
     */
    public static List<Integer> extractRelativeIndexes(String weeks, String period) {
        List<Integer> ret = new ArrayList<>();

        // Only the first indexed expression in the text is used; p is searched separately for a
        // relative word anywhere in the text.
        Matcher m = relativeIndexPattern.matcher(weeks);
        Matcher p = relativePattern.matcher(weeks);

        if (m.find()) {
            String index_str = m.group();
            // Phrases that count from the end, e.g. "倒数第二" or "后3", are mapped backwards from max.
            boolean reversed = index_str.matches("(倒数|最后|后面|后).+");
            int index = getFactoidNumber(index_str);
            int max = 0;
            // Period sets the upper bound: everyweek 7, monthly 30, yearly 365; any other period
            // leaves max at 0, so every index falls through to -1.
            if ("everyweek".equals(period)) {
                max = 7;
            } else if ("monthly".equals(period)) {
                max = 30;
            } else if ("yearly".equals(period)) {
                max = 365;
            }
            if (index > 0 && index <= max) {
                if (reversed) {
                    if (index_str.contains("第")) {
                        // A single position from the end: "倒数第二天" with everyweek gives 7 - 2 + 1 =
                        // 6.
                        ret.add(max - index + 1);
                    } else {
                        // The last index days: "后3天" with everyweek gives 5, 6, 7.
                        for (int i = 0; i < index; i++) {
                            ret.add(max - index + 1 + i);
                        }
                    }
                } else {
                    // "第3天" gives just 3; otherwise a phrase such as "前3天" expands to 1, 2, 3.
                    if (index_str.contains("第") || !p.find()) {
                        ret.add(index);
                    } else {
                        for (int i = 0; i < index; i++) {
                            ret.add(i + 1);
                        }
                    }
                }
            } else {
                // -1 marks an index outside 1..max, including the -1 that getFactoidNumber returns
                // when it finds no number.
                ret.add(-1);
            }
        }
        return ret;
    }

    /**
     * 提取暂不支持处理的循环模式
     *
     * @param rawText
     * @return | -------------------正则示例----------------------    |
     * |每4个小时 | 每(?<num>[0-9]*)个(?<unit>(小时|分|天|周))    |
     * |每2分    | 每(?<num>[0-9]*)个(?<unit>(小时|分|天|周))    |
     * |每分      | 每(?<num>[0-9]*)个(?<unit>(小时|分|天|周))    |
     * |每个小时   | 每(?<num>[0-9]*)个(?<unit>(小时|分|天|周))    |
     * |每隔一天   | 每([隔过].*)?(?<num>[0-9]*)个(?<unit>(小时|分|天|周)) |
     * |每个月两号  | 每(月|年的[0-9]*月)的第[0-9]*个
     */
    public static Pair<List<CircleSpecial>, String> extractUnsupportedCircle(String rawText) {
        List<CircleSpecial> ret = new ArrayList<>();
        Matcher my = everyNPattern.matcher(rawText);
        int end = 0;
        // The matcher keeps scanning the string it was created over, so reassigning rawText below
        // affects only the later patterns and the returned text.
        while (my.find()) {
            String target = my.group();
            String unit = my.group("unit");
            String num = my.group("num");
            boolean flag = false;
            CircleSpecial circleSpecial = new CircleSpecial();
            // A match is flagged when its unit is below a day, its count is zero, it has 隔, or its
            // count is anything other than one; "每一天" is kept, while "每2天", "每隔一天" and "每小时" (if a
            // count is present) are flagged.
            if (unit.matches("(小时|钟头|分钟|秒钟|分|秒)")) {
                flag = true;
            } else if (num.matches("[零0]")) {
                flag = true;
            } else if (target.contains("隔")) {
                flag = true;
            } else if (!num.matches("[一1]")) {
                flag = true;
            }
            if (flag) {
                circleSpecial.setCircle(Circle.UNSUPPORT);
                // The start is found by searching only from just past the previous flagged match,
                // so an earlier identical phrase is not reported twice; endIdx is inclusive.
                int start = rawText.substring(end).indexOf(target) + end;
                int endIdx = start + target.length() - 1;
                circleSpecial.setRawStr(target);
                circleSpecial.setStartIdx(start);
                circleSpecial.setEndIdx(endIdx);
                circleSpecial.setSingle(false);
                ret.add(circleSpecial);
                rawText = RecognizerCenter.replaceSameLength(rawText, target);
                end = endIdx + 1;
            }
        }

        // Only the first Nth match is taken, and its offsets come from the text already rewritten
        // by the loop above.
        Matcher mm = NthPattern.matcher(rawText);
        if (mm.find()) {
            String target = mm.group();
            CircleSpecial circleSpecial = new CircleSpecial();

            circleSpecial.setCircle(Circle.UNSUPPORT);
            int start = mm.start();
            int endIdx = start + target.length() - 1;
            circleSpecial.setRawStr(target);
            circleSpecial.setStartIdx(start);
            circleSpecial.setEndIdx(endIdx);
            circleSpecial.setSingle(false);
            ret.add(circleSpecial);
            rawText = RecognizerCenter.replaceSameLength(rawText, target);
            end = endIdx + 1;
        }

        // Runs on text that already has the NthPattern match replaced, so the same phrase is not
        // reported again by this pattern.
        Matcher nn = NthWeekdayPattern.matcher(rawText);
        if (nn.find()) {
            String target = nn.group();
            CircleSpecial circleSpecial = new CircleSpecial();
            circleSpecial.setCircle(Circle.UNSUPPORT);
            int start = nn.start();
            int endIdx = start + target.length() - 1;
            circleSpecial.setRawStr(target);
            circleSpecial.setStartIdx(start);
            circleSpecial.setEndIdx(endIdx);
            circleSpecial.setSingle(false);
            ret.add(circleSpecial);
            rawText = RecognizerCenter.replaceSameLength(rawText, target);
        }

        // Left holds the flagged phrases in the order found, right the text with each of them
        // replaced.
        return new ImmutablePair<>(ret, rawText);
    }

    /**
     * 获取连续区间
     *
     * @param ls
     * @return
     */
    public static List<Pair<Integer, Integer>> getContinueSections(List<Integer> ls) {
        // Returns inclusive list-position ranges of runs whose values rise by one from the run
        // start; [1,2,3,5,6] gives (0,2) and (3,4), and an empty list gives an empty result.
        List<Pair<Integer, Integer>> ret = new ArrayList<>();
        if (ls.size() > 0) {
            Integer start = 0;
            Integer lastValue = 0;
            for (int idx = 0; idx < ls.size(); idx++) {
                int value = ls.get(idx);
                if (idx == 0) {
                    start = 0;
                } else if (idx - start == value - lastValue) {
                    // 仍与区间起点的值连续，区间起点的值保持不变
                    continue;
                } else {
                    Integer end = idx - 1;
                    Pair<Integer, Integer> section = new ImmutablePair<>(start, end);
                    ret.add(section);
                    start = idx;
                }
                lastValue = value;
            }
            // start is always a valid index here, so the last run is always added.
            if (start < ls.size()) {
                Integer end = ls.size() - 1;
                Pair<Integer, Integer> section = new ImmutablePair<>(start, end);
                ret.add(section);
            }

        }
        return ret;
    }

    /**
     * 使用factoidExtractor获取中文数字的值
     *
     * @param rawText
     * @return
     */
    public static int getFactoidNumber(String rawText) {
        try {
            // A replacement extractor is initialised without the Number type list that the static
            // block passes.
            if (factoidExtractor == null) {
                factoidExtractor = new FactoidExtractor();
                factoidExtractor.init(10);
            }
            List<FactoidEntity> ref_ret = factoidExtractor.extract(rawText);

            if (ref_ret != null && ref_ret.size() > 0) {
                for (FactoidEntity ent : ref_ret) {
                    Map<String, String> refVals = ent.getRefValues();
                    for (Map.Entry<String, String> entry : refVals.entrySet()) {
                        // Returns the first integer-looking number value across entities; values
                        // with a decimal point are skipped, and a parse failure or any other
                        // exception ends in -1.
                        if (entry.getKey().equals("number") && !entry.getValue().contains(".")) {
                            return Integer.parseInt(entry.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("getFactoidNumber error: ", e);
        }
        return -1;
    }

    /**
     * 统计最长的连续区间，输入为有序列表，返回最长区间的start，len
     * len = 0 说明没找到
     *
     * @param ls
     * @return
     */
    public static Pair<Integer, Integer> getMaxContinueSection(List<Integer> ls) {
        // Returns the list position and length of the longest run of values rising by one,
        // counting only runs of at least 3; [1,2,3,4,7,8,9] gives (0,4), since the later run of 3
        // is not longer.
        Integer start = 0;
        Integer len = 0;
        Integer tmp_start = 0;
        Integer tmp_len = 0;
        // Lists shorter than 3 cannot hold a qualifying run, so (0,0) is returned.
        if (ls.size() < 3) {
            return new ImmutablePair<>(start, len);
        }
        int start_idx = 0;
        int cur_len = 0;
        int tmp = 0;
        for (int idx = 0; idx < ls.size(); ) {
            start_idx = idx;
            cur_len = 1;
            for (tmp = idx + 1; tmp < ls.size(); tmp++) {
                if (ls.get(start_idx) + cur_len == ls.get(tmp)) {
                    cur_len++;
                } else {
                    break;
                }
            }
            // The strict comparison keeps the earliest run when two runs have the same length.
            if (cur_len > 2 && cur_len > tmp_len) {
                tmp_start = start_idx;
                tmp_len = cur_len;
            }
            // The scan jumps to the first element that broke the run, so each element starts at
            // most one run check.
            idx = tmp;
        }
        start = tmp_start;
        len = tmp_len;
        return new ImmutablePair<>(start, len);
    }


    /**
     * February is fixed at 28 days and any month outside the 31-day list gets 30; a null month
     * throws NullPointerException when it is unboxed for the February check.
     */
    public static Integer getMonthLength(Integer month) {
        List<Integer> thirtyOne = Arrays.asList(1, 3, 5, 7, 8, 10, 12);
        if (thirtyOne.contains(month)) {
            return 31;
        } else if (month == 2) {
            return 28;
        } else {
            return 30;
        }
    }

    public static Boolean isLeapYear(int year) {
        // Gregorian rules plus an extra one: multiples of 3200 are leap years only when they are
        // also multiples of 172800, so 2000 is true, 1900 is false and 6400 is false.
        if (year % 3200 == 0) {
            if (year % 172800 == 0) {
                return true;
            } else {
                return false;
            }
        }
        if ((year % 100) == 0) {
            if (year % 400 == 0) {
                return true;
            } else {
                return false;
            }
        }
        if (year % 4 == 0 && year % 100 != 0) {
            return true;
        }
        return false;
    }

    public static Boolean isLegalDay(Integer month, Integer day) {
        // Accepts days from 1 to the month length, so 29 February is rejected regardless of year.
        return day > 0 && day <= getMonthLength(month);
    }

    public static String replaceNumbers(String rawTexts) {
        try {
            String ret = rawTexts;
            // Each entity token is replaced once in order; replaceFirst reads the token as a regex
            // and the value as a replacement string.
            List<FactoidEntity> factoidEntities = factoidExtractor.extract(rawTexts);
            for (FactoidEntity factoidEntity : factoidEntities) {
                String token = factoidEntity.getToken();
                if (factoidEntity.getRefValues().containsKey("number")) {
                    ret = ret.replaceFirst(token, factoidEntity.getRefValues().get("number"));
                }
            }
            return ret;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return rawTexts;
    }

    /**
     * 从rawText总提取序数词, 如第一天、第二天、第三天
     *
     * @param rawText
     * @param month
     * @return
     */
    public static List<Integer> extractRelativeIndexes(String rawText, Integer month) {
        List<Integer> ret = new ArrayList<>();

        Matcher m = relativeIndexPattern.matcher(rawText);
        Matcher p = relativePattern.matcher(rawText);

        if (m.find()) {
            String index_str = m.group();
            boolean reversed = index_str.matches("(倒数|最后|后面|后).+");
            int index = getFactoidNumber(index_str);
            int monthLen = getMonthLength(month);
            // An unparsed (-1) or oversized index yields a single -1.
            if (index <= 0 || index > monthLen) {
                ret.add(-1);
            } else {
                if (reversed) {
                    if (index_str.contains("第")) {
                        ret.add(monthLen - index + 1);
                    } else {
                        for (int i = 0; i < index; i++) {
                            ret.add(monthLen - index + 1 + i);
                        }
                    }
                } else {
                    if (index_str.contains("第") || !p.find()) {
                        ret.add(index);
                    } else {
                        for (int i = 0; i < index; i++) {
                            ret.add(i + 1);
                        }
                    }
                }
            }
        }
        return ret;
    }
}
