/*
 * Finds weekly-recurrence phrases in a Chinese time expression and turns each one into a
 * CircleSpecial carrying weekday numbers. It also renders such number lists as a cron day-of-week
 * field or as spoken text. extract runs every pattern of patternList, in list order, over the text
 * and drops bare weekday mentions that belong to a clock hour. For each kept match it records the
 * span, fills it in through parseWeeklyCircle, and blanks it with
 * RecognizerCenter.replaceSameLength so later patterns cannot match it again. parseWeeklyCircle
 * peels recognised sub-phrases off one stage after another, merging the weekday numbers into a
 * set. The cron and speech helpers build on getContinueWeekdayNumbers and the section helpers in
 * CircleUtils.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeeklyCircleRecognizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeeklyCircleRecognizer.class);
    /**
     * Matches a weekday index that cannot be a weekday: multi-digit numbers, 8 or 9, or Chinese 八,
     * 九, 十 and tens forms such as 二十三.
     */
    private static final String illegalWeekdayIndex = "([1-9][0-9]+|[89]|[一二三四五六七八九十]十[零一二三四五六七八九十]*|[八九十])";
    public static final String illegalWeekdaysRegex = "每(周|星期|礼拜)的?(周|星期|礼拜)?" + illegalWeekdayIndex;
    public static final Pattern illegalWeekdaysPattern = Pattern.compile(illegalWeekdaysRegex);
    public static final String illegalWeekdaysRegex1 = "每(周|星期|礼拜)的?第" + illegalWeekdayIndex + "[号日天]";
    public static final Pattern illegalWeekdaysPattern1 = Pattern.compile(illegalWeekdaysRegex1);
    /**
     * Matches a list or range of weekdays that follows 本, 这 or 下, such as 下周的周一到周三.
     */
    public static final String illegalWeekdaysRegex2 = "[本这下]一?(周|星期|礼拜)?的?((每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七](([到至]|(和|及|以及))?((每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七]))+)";
    public static final Pattern illegalWeekdaysPattern2 = Pattern.compile(illegalWeekdaysRegex2);
    private static final String customweekday1 = "((每[一1]?个?)?(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七][到至](每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七])";
    private static final Pattern customweekdayPattern1 = Pattern.compile(customweekday1);
    private static final String customweekday2 = "((每[一1]?个?)?(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]((和|及|以及)?(每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七])*)+";
    private static final Pattern customweekdayPattern2 = Pattern.compile(customweekday2);
    private static final String customweekday3 = "((每[一1]?个?)(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]{2,})";
    private static final Pattern customweekdayPattern3 = Pattern.compile(customweekday3);
    private static final String customweekday4 = "((每[一1]?个?)(周|星期|礼拜)的?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天])";
    private static final Pattern customweekdayPattern4 = Pattern.compile(customweekday4);
    private static final String customweekday5 = "((每[一1]?个?)(周|星期|礼拜)的?(今|这[一1]?)天)";
    private static final Pattern customweekdayPattern5 = Pattern.compile(customweekday5);
    private static final String customweekday6 = "((每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七](([到至]|(和|及|以及))?((每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七]))+)";
    private static final Pattern customweekdayPattern6 = Pattern.compile(customweekday6);
    private static final String customweekdays = "(((每[一1]?个?)(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]{2,})|" +
            "((每[一1]?个?)?(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七][到至](每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七])|" +
            "((每[一1]?个?)?(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]((和|及|以及)?(每[一1]?个?)?(周|星期|礼拜)[一二三四五六日天七])*)+|" +
            "((每[一1]?个?)(周|星期|礼拜)的?((最后的?第?|倒数的?第?|前面的?第?|后面的?第?|开头的?第?|前|头|后|第)([0-9两零一二三四五六七八九十百]+)个?)[号日天]))";

    /**
     * Combines the customweekdays alternatives with an optional 每 or 上/本/下 prefix. It allows
     * repeated groups joined by 和/及/以及 or 到/至, and an optional trailing 每天.
     */
    public static final String customweekday =
            "((每[一1]?个?)|[上本下](周|星期|礼拜)?)?(" + customweekdays + ")((和|及|以及)?[到至]?(" + customweekdays + ")+)*((每[一1]?[天日]))?";

    /**
     * Order matters because extract blanks each match before the next pattern runs, so earlier
     * patterns win overlapping text. The out-of-range forms are consumed first, and multi-day
     * lists come before single-day and ordinal forms.
     */
    private static final List<Pattern> patternList = Arrays.asList(
            illegalWeekdaysPattern,
            illegalWeekdaysPattern1,
            customweekdayPattern6,
            customweekdayPattern5,
            customweekdayPattern3,
            customweekdayPattern1,
            customweekdayPattern2,
            customweekdayPattern4
    );

    /**
     * Returns the recognised circles together with the input text, in which every accepted span
     * has been overwritten. The timeZone and timeStamp values only matter for phrases meaning
     * "this day", where the current weekday is read from them.
     */
    public static Pair<List<CircleSpecial>, String> extract(String timeStr, String timeZone, Long timeStamp) {
        List<CircleSpecial> result = new ArrayList<>();
        int prevWordIndex = 0;
        for (Pattern p : patternList) {
            // The matcher is bound to the text as it was when this pattern started. Replacements
            // made inside the loop therefore only affect the patterns that come after it. Because
            // replacement keeps the length unchanged, indices still line up with the caller's
            // original text.
            Matcher matcher = p.matcher(timeStr);
            while (matcher.find()) {
                String matchedStr = matcher.group();
                //若当前匹配到的结果前面紧接了 本、这、下字，则跳过
                if (matcher.start() > 0 && "本这下".indexOf(timeStr.charAt(matcher.start() - 1)) >= 0) {
                    continue;
                }
                //若当前匹配到的结果只有“周几、星期几、礼拜几”，并且后面紧跟着“几点”，则跳过 例如：周五3点
                if (matchedStr.matches("^([上本下](周|星期|礼拜)?)?(周|星期|礼拜)[一二三四五六日天七]$") || (
                        matchedStr.matches("^(周|星期|礼拜)[一二三四五六日天七]+$") && timeStr.matches(".*?" + matchedStr + "点.*?")
                ) || (
                        timeStr.contains(matchedStr + "点") && !matchedStr.matches(".*[一二三四五六日天七]{2,}")
                )) {
                    // Example: a bare 周五 is always dropped by the first test, even when no 点
                    // follows it. 每周五3点 is kept, because the text contains 每周五3点 rather than 每周五点.
                    continue;
                }
                // 若多天的周循环后紧跟“点”，末位的数字视为钟点而截掉，例如：每周一三五点
                if (matchedStr.matches("((每[一1]?个?)|[上本下](周|星期|礼拜)?)?((每[一1]?个?)(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]{2,})")
                        && timeStr.matches(".*?((每[一1]?个?)(周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]{2,})点.*?")
                        && matchedStr.substring(matchedStr.length() - 1).matches("[一二三四五六七]")
                ) {
                    // Example: in 每周一三五点 the match 每周一三五 is cut to 每周一三. This leaves 五点 to be read
                    // as five o'clock.
                    matchedStr = matchedStr.substring(0, matchedStr.length() - 1);
                    if (matchedStr.matches("^(周|星期|礼拜)[一二三四五六日天七]$") || matchedStr.matches("^[上本下](周|星期|礼拜)?(周|星期|礼拜)[一二三四五六日天七]$")) {
                        continue;
                    }
                }
                // 每周（一三五）十 匹配到周一三五十相关的字符串，但是需要的是周一三五，将十截取掉
                if (matchedStr.matches("每周[一二三四五六日]+二") && timeStr.matches(".*?" + matchedStr + "十.*?")) {
                    // Example: in 每周一三五二十点 the match 每周一三五二 loses its final 二. The result is
                    // 每周一三五, and 二十点 is left for the hour.
                    matchedStr = matchedStr.substring(0, matchedStr.length() - 1);
                }
                // 获取周循环的元数据的在原句中的位置
                int startIdx = matcher.start();

                CircleSpecial circleSpecial = new CircleSpecial();
                // endIdx is inclusive and is based on the possibly trimmed text. Trimmed
                // characters are therefore outside the span and are not blanked below.
                int endIdx = startIdx + matchedStr.length() - 1;
                circleSpecial.setRawStr(matchedStr);
                circleSpecial.setStartIdx(startIdx);
                circleSpecial.setEndIdx(endIdx);
                result.add(circleSpecial);
                // The object is already in result, so the fields that parseWeeklyCircle sets on it
                // appear in the returned list.
                parseWeeklyCircle(circleSpecial, timeZone, timeStamp);

                //当前查询完成后,将原句子timeStr中的matchedStr对应的字符替换为等长的字符,防止被其他周循环查询重复匹配
                timeStr = RecognizerCenter.replaceSameLength(timeStr, matchedStr);
                prevWordIndex = endIdx + 1;
            }
        }
        return new ImmutablePair<>(result, timeStr);
    }

    /**
     * Tries every rotation of numberList. It returns the first and last element of the first
     * rotation whose space-joined form occurs inside two back-to-back weeks, or null if none does;
     * an empty list also gives null. Example: [0,1,6] fails at i=0 and i=1, but at i=2 the
     * rotation [6,0,1] gives "6 0 1", which is found, so the result is (6,1).
     */
    public static Pair<Integer, Integer> getContinueWeekdayNumbers(List<Integer> numberList) {
        List<Integer> weekdays = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 0, 1, 2, 3, 4, 5, 6);
        String weekdaysStr = weekdayListToStr(weekdays);
        for (int i = 0; i < numberList.size(); i++) {
            List<Integer> tmpList = new ArrayList<>();
            tmpList.addAll(numberList.subList(i, numberList.size()));
            tmpList.addAll(numberList.subList(0, i));
            if (weekdaysStr.contains(weekdayListToStr(tmpList))) {
                return new ImmutablePair<>(tmpList.get(0), tmpList.get(tmpList.size() - 1));
            }
        }
        return null;
    }

    /**
     * The stages run in a fixed order: the out-of-range forms, then "this day", ordinal days,
     * ranges, packed day lists and finally plain lists. Each stage removes its own text from
     * matchedRawStr so a later stage does not read the same days twice. All days found go into one
     * set, so duplicates collapse.
     */
    private static void parseWeeklyCircle(CircleSpecial circleSpecial, String timeZone, Long timeStamp) {
        Set<Integer> weekdayNumbers = new HashSet<>();
        String matchedRawStr = circleSpecial.getRawStr();
        if (illegalWeekdaysPattern.matcher(matchedRawStr).find()) {
            circleSpecial.setCircle(Circle.UNSUPPORT);
            matchedRawStr = matchedRawStr.replaceAll(illegalWeekdaysRegex, "");
        }
        if (illegalWeekdaysPattern1.matcher(matchedRawStr).find()) {
            circleSpecial.setCircle(Circle.UNSUPPORT);
            matchedRawStr = matchedRawStr.replaceAll(illegalWeekdaysRegex1, "");
        }

        Matcher matcher = customweekdayPattern5.matcher(matchedRawStr);
        if (matcher.find()) {
            // The current weekday is computed from the caller's timestamp in the caller's time
            // zone, not from the system clock.
            DateTime timeNow = new DateTime(timeStamp, timeZone);
            int weekDay = timeNow.getDayOfWeek();
            weekdayNumbers.add(weekDay);
            matchedRawStr = matchedRawStr.replaceAll(customweekday5, "");
        }

        matcher = customweekdayPattern4.matcher(matchedRawStr);
        if (matcher.find()) {
            String matchedStr = matcher.group();
            Matcher m = CircleUtils.relativeIndexPattern.matcher(matchedStr);
            if (m.find()) {
                String relativeDayIndex = m.group();
                List<Integer> relativeDayIndexList = CircleUtils.extractRelativeIndexes(relativeDayIndex, "everyweek");
                for (int i = 0; i < relativeDayIndexList.size(); i++) {
                    // Reduces each relative index modulo 7, so an index of 8 is stored as 1 and 7
                    // is stored as 0.
                    relativeDayIndexList.set(i, relativeDayIndexList.get(i) % 7);
                }
                weekdayNumbers.addAll(relativeDayIndexList);
            }
            matchedRawStr = matchedRawStr.replaceAll(customweekday4, "");
        }
        matcher = customweekdayPattern1.matcher(matchedRawStr);
        while (matcher.find()) {
            String matchedStr = matcher.group();
            matchedStr = matchedStr.replaceAll("^(每[一1]?个?)", "");
            String[] arr = matchedStr.split("[到至]");
            if (arr.length > 1) {
                // Removes the week words and the 每 prefix so that weekdayToNumber receives the
                // single weekday character from each side.
                int startNumber = TimeUtils.weekdayToNumber(arr[0].replaceAll("(周|星期|礼拜)", "").replaceAll("(每[一1]?个?)", "")).intValue();
                int endNumber = TimeUtils.weekdayToNumber(arr[1].replaceAll("(周|星期|礼拜)", "").replaceAll("(每[一1]?个?)", "")).intValue();
                if (startNumber > endNumber) {
                    // Handles a range that wraps past the end of the week. Example: start 5 and
                    // end 1 runs i over 5, 6, 7 and 8, which adds 5, 6, 0 and 1.
                    for (int i = startNumber; i <= (endNumber + 7); i++) {
                        weekdayNumbers.add(i > 6 ? i - 7 : i);
                    }
                } else {
                    for (int i = startNumber; i <= endNumber; i++) {
                        weekdayNumbers.add(i);
                    }
                }
            }
            // Removing every range here does not disturb the loop, because the matcher keeps
            // iterating over the string it was created on.
            matchedRawStr = matchedRawStr.replaceAll(customweekday1, "");
        }
        matcher = customweekdayPattern3.matcher(matchedRawStr);
        if (matcher.find()) {
            String matchedStr = matcher.group();
            matchedStr = matchedStr.replaceAll("(周|星期|礼拜)", "");
            if (matchedStr.startsWith("每一个")) {
                matchedStr = matchedStr.substring(3);
            }
            if (matchedStr.startsWith("每个")) {
                matchedStr = matchedStr.substring(2);
            }
            if (matchedStr.startsWith("每")) {
                matchedStr = matchedStr.substring(1);
            }
            // Example: 每周一天 becomes 每一天 once 周 is removed, then 一天 once 每 is stripped. It is then
            // cut to 一, so 天 is not counted as a second day.
            if (matchedStr.equals("一天")) {
                matchedStr = "一";
            }
            for (int i = 0; i < matchedStr.length(); i++) {
                int num = TimeUtils.weekdayToNumber(matchedStr.substring(i, i + 1)).intValue();
                weekdayNumbers.add(num);
            }
            matchedRawStr = matchedRawStr.replaceAll(customweekday3, "");
        }
        matcher = customweekdayPattern2.matcher(matchedRawStr);
        if (matcher.find()) {
            String matchedStr = matcher.group();
            // After the prefixes, week words and conjunctions are removed, each remaining
            // character is read as one weekday. Only the first match of this pattern is used.
            matchedStr = matchedStr.replaceAll("(每[一1]?个?)", "").replaceAll("(周|星期|礼拜)", "").replaceAll("(和|及|以及)", "");
            for (int i = 0; i < matchedStr.length(); i++) {
                int num = TimeUtils.weekdayToNumber(matchedStr.substring(i, i + 1)).intValue();
                weekdayNumbers.add(num);
            }
        }
        List<Integer> circleValue = new ArrayList<>();
        // The list follows the HashSet's iteration order, not the order of the words in the text.
        circleValue.addAll(weekdayNumbers);
        String customNumberStr = "";
        circleSpecial.setCustomNumber(circleValue);
        //判断circleSpecial是单次还是循环
        if (circleSpecial.getRawStr().matches("^[上本下](周|星期|礼拜)?.*?")) {
            circleSpecial.setSingle(true);
        } else {
            circleSpecial.setSingle(false);
        }
        // The custom-number string is built only for EVERYWEEK circles and only when the list is
        // non-empty. For example, [1,3,5] becomes "1 3 5".
        circleSpecial.setCircle();
        if (circleSpecial.getCircle().equals(Circle.EVERYWEEK)) {
            if (circleSpecial.getCustomNumber() != null) {
                for (int number : circleSpecial.getCustomNumber()) {
                    if (StringUtils.isNotEmpty(customNumberStr)) {
                        customNumberStr += " ";
                    }
                    customNumberStr += number;
                }
            }
            if (StringUtils.isNotEmpty(customNumberStr)) {
                circleSpecial.setCustomNumberStr(customNumberStr);
            }
        }
    }

    /**
     * Joins the numbers with single spaces, with no leading or trailing space; an empty list gives
     * "".
     */
    public static String weekdayListToStr(List<Integer> numberList) {
        StringBuilder builder = new StringBuilder();
        for (int number : numberList) {
            builder.append(" ").append(number);
        }
        return builder.toString().trim();
    }

    /**
     * Expects numbers in ascending order. A null or empty list gives "". One or two numbers are
     * comma-joined, for example "1,3". Example: for [1,2,3,4,5], min + size - 1 equals max, so the
     * result is "1-5".
     */
    public static String weekdayNumberListToCron(List<Integer> numberList) {
        StringBuilder builder = new StringBuilder();
        if (numberList == null) {
            return builder.toString();
        }
        if (numberList.size() > 0) {
            if (numberList.size() < 3) {
                for (int number : numberList) {
                    builder.append(",").append(number);
                }
            } else {
                int min = numberList.get(0);
                int max = numberList.get(numberList.size() - 1);
                if (min + numberList.size() - 1 == max) {
                    builder = new StringBuilder(min + "-" + max);
                } else {
                    // As used below, the left value is the start index of the longest run and the
                    // right value is its length.
                    Pair<Integer, Integer> maxContinueSection = CircleUtils.getMaxContinueSection(numberList);
                    // A run of at least two numbers is written as first-last, and the numbers
                    // outside it stay single. Example: if the run covers indices 1 to 3 of
                    // [0,2,3,4,6], the result is "0,2-4,6".
                    if (maxContinueSection.getRight() > 1) {
                        if (maxContinueSection.getLeft() == 1 && min == 0 && (maxContinueSection.getLeft() + (maxContinueSection.getRight() - 1) == numberList.size())) {
                            builder = new StringBuilder("0," + numberList.get(1) + "-6");
                        } else {
                            for (int i = 0; i < maxContinueSection.getLeft(); i++) {
                                builder.append(",").append(numberList.get(i));
                            }
                            builder.append(",").append(numberList.get(maxContinueSection.getLeft())).append("-").append(numberList.get(maxContinueSection.getLeft() + maxContinueSection.getRight() - 1));
                            for (int i = maxContinueSection.getLeft() + maxContinueSection.getRight(); i < numberList.size(); i++) {
                                builder.append(",").append(numberList.get(i));
                            }
                        }
                    } else {
                        for (int number : numberList) {
                            builder.append(",").append(number);
                        }
                    }
                }
            }
        }
        // Every branch that writes single numbers puts a comma before each one, so the leading
        // comma is cut here.
        if (builder.toString().startsWith(",")) {
            return builder.toString().substring(1);
        } else {
            return builder.toString();
        }
    }

    /**
     * Works on a sorted copy, so the caller's list is not reordered. A run that wraps around the
     * week end is spoken as a single span. Example: [0,1,6] gives (6,1), which is written as 周 +
     * day 6, then 到, then 周 + day 1.
     */
    public static String weekdayNumberListToSpeak(List<Integer> numberList) {
        StringBuilder builder = new StringBuilder();
        List<Integer> numberCopy = new ArrayList<>();
        numberCopy.addAll(numberList);
        Collections.sort(numberCopy);
        Pair<Integer, Integer> continueSection = getContinueWeekdayNumbers(numberCopy);
        if (continueSection != null) {
            if (continueSection.getLeft().equals(continueSection.getRight())) {
                builder.append("周").append(TimeUtils.dayOfWeekToSpeak(continueSection.getLeft()));
            } else {
                builder.append("周").append(TimeUtils.dayOfWeekToSpeak(continueSection.getLeft()));
                // Two adjacent days are spoken back to back without 到, for example (2,3). Longer
                // spans get 到 between the ends.
                if (continueSection.getLeft() + 1 != continueSection.getRight()) {
                    builder.append("到");
                }
                builder.append("周").append(TimeUtils.dayOfWeekToSpeak(continueSection.getRight()));
            }
        } else {
            // When no wrapping run covers every day, each run is spoken in turn with no separator
            // between runs. The section pairs hold indices into numberCopy, not weekday numbers.
            List<Pair<Integer, Integer>> numberSectionList = CircleUtils.getContinueSections(numberCopy);
            for (Pair<Integer, Integer> numberSection : numberSectionList) {
                if (Objects.equals(numberSection.getLeft(), numberSection.getRight())) {
                    builder.append("周").append(TimeUtils.dayOfWeekToSpeak(numberCopy.get(numberSection.getLeft())));
                } else if (numberSection.getLeft() + 1 == numberSection.getRight()) {
                    builder.append("周").append(TimeUtils.dayOfWeekToSpeak(numberCopy.get(numberSection.getLeft()))).append("周").append(TimeUtils.dayOfWeekToSpeak(numberCopy.get(numberSection.getRight())));
                } else {
                    builder.append("周").append(TimeUtils.dayOfWeekToSpeak(numberCopy.get(numberSection.getLeft()))).append("到周").append(TimeUtils.dayOfWeekToSpeak(numberCopy.get(numberSection.getRight())));
                }
            }
        }
        return builder.toString();
    }
}
