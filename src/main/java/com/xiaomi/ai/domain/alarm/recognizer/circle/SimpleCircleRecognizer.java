/*
 * Finds fixed alarm repeat phrases (holidays, workdays, weekends, Monday to Friday, every day,
 * once) by running a prioritised list of patterns over the text one after another. extract pairs
 * each pattern with a Circle by index, has extractCircle record each match as a CircleSpecial with
 * inclusive positions, and hands the text returned by RecognizerCenter.replaceSameLength on to the
 * next pattern. Matches are dropped while the text holds a Monday-to-Friday phrase tied to one
 * particular week.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于识别工作日，周末，法定节假日，每天，单次
 */
public class SimpleCircleRecognizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleCircleRecognizer.class);

    public static final String everydayRegex = "(每[一1]?[天日])";
    /**
     * The optional trailing 每天 belongs to this pattern, so 每个工作日每天 is taken whole as a workday
     * repeat before the everyday pattern runs.
     */
    private static final String workdayRegex = "(每[一1]?个?)?(法定)?工作日(每[一1]?[天日])?";
    private static final String weekendRegex = "((每[一1]?个?)|[上本下](周|星期|礼拜)?)?(((周|星期|礼拜)六[到至]?(周|星期|礼拜)?[日天])|周末|双休日|每个周六周日|每周六和周日)";
    private static final String holidayRegex = "(每[一1]?个?)?(法定)?(节假日|假日|节日|休息日)(每[一1]?[天日])?";
    //弱正则！注意不带脱字符^和$
    private static final String montofriRegex = "(每[一1]?个?)(星期|礼拜|周)一[到至](每[一1]?个?)?(星期|礼拜|周)五";
    /**
     * Has no 每 prefix, so a bare 周一到周五 still counts as Monday to Friday; it runs after
     * montofriPattern, which takes the 每-prefixed form first.
     */
    private static final String montofriRegex1 = "(星期|礼拜|周)一[到至](星期|礼拜|周)五";
    /**
     * A 上/本/下 prefix points at one particular week rather than a repeat; any match of this pattern
     * in the text suppresses matches in extractCircle.
     */
    private static final String negativeMontofriRegex = "[上本下]个?(星期|礼拜|周)?的?(星期|礼拜|周)一[到至](每[一1]?个?)?(星期|礼拜|周)五";
    
    private static final String onceRegex = "(只响一次|单次|不循环|直响一次|不重复)";

    private static final Pattern oncePattern = Pattern.compile(onceRegex);
    private static final Pattern everydayPattern = Pattern.compile(everydayRegex);
    private static final Pattern workdayPattern = Pattern.compile(workdayRegex);
    private static final Pattern weekendPattern = Pattern.compile(weekendRegex);
    private static final Pattern holidayPattern = Pattern.compile(holidayRegex);
    private static final Pattern montofriPattern = Pattern.compile(montofriRegex);
    private static final Pattern montofriPattern1 = Pattern.compile(montofriRegex1);
    private static final Pattern negativeMontofriPattern = Pattern.compile(negativeMontofriRegex);

    //注意：这里的顺序意味着识别的优先级，如工作日里面有可能包含每天，需要优先识别工作日
    private static final List<Pattern> patternList = Arrays.asList(holidayPattern, workdayPattern, weekendPattern, montofriPattern, montofriPattern1,
            everydayPattern, oncePattern);
    /**
     * Parallel to patternList: the Circle at index i labels matches of the pattern at index i,
     * which is why MONTOFRI appears twice.
     */
    private static final List<Circle> circleList = Arrays.asList(Circle.HOLIDAY, Circle.WORKDAY, Circle.WEEKEND, Circle.MONTOFRI, Circle.MONTOFRI,
            Circle.EVERYDAY, Circle.ONCE);

    /**
     * 提取特殊循环模式：节假日、工作日、周末、周一至周五、每天、单次
     *
     * @param text 待处理文本
     * @return 识别结果List、原始文本去掉识别部分的文本
     */
    public static Pair<List<CircleSpecial>, String> extract(String text) {
        List<CircleSpecial> circleSpecialList = new ArrayList<>();
        // Carried across patterns: a last match ending at index 4 makes the next pattern look for
        // its phrases from index 5.
        int startIdx = 0;
        for (int i = 0; i < patternList.size(); i++) {
            Pattern pattern = patternList.get(i);
            Circle circle = circleList.get(i);
            Matcher matcher = pattern.matcher(text);
            Pair<List<CircleSpecial>, String> pair = extractCircle(matcher, circle, text, startIdx);
            List<CircleSpecial> subList = pair.getLeft();
            circleSpecialList.addAll(subList);
            // Later patterns must search the text returned here, not the original.
            text = pair.getRight();
            if (!subList.isEmpty()) {
                startIdx = subList.get(subList.size() - 1).getEndIdx() + 1;
            }
        }
        return new ImmutablePair<>(circleSpecialList, text);
    }

    /**
     * Collects every match of one pattern as a CircleSpecial of the given circle and returns them
     * with the text after each matched phrase has gone through replaceSameLength.
     */
    private static Pair<List<CircleSpecial>, String> extractCircle(Matcher matcher, Circle circle, String text, int start) {
        List<CircleSpecial> circleSpecialList = new ArrayList<>();
        while (matcher.find()) {
            // 若整句文本含有否定的周一至周五句式（如“下周一到周五”），则过滤掉本次匹配
            String matchStr = matcher.group();
            // The check runs on the whole current text, not the match, so while a phrase like
            // 下周一到周五 is present every match of this pattern is skipped.
            Matcher negativeMatcher = negativeMontofriPattern.matcher(text);
            if (negativeMatcher.find()) {
                continue;
            }
            CircleSpecial circleSpecial = new CircleSpecial();
            circleSpecial.setCircle(circle);
            // A start at or past the end of the text, such as one carried over from an earlier
            // pattern, falls back to searching from 0.
            if (start >= text.length()) {
                start = 0;
            }
            // The position comes from searching for the matched string from start onward, so a
            // repeated phrase maps to its next occurrence rather than an earlier one; if it does
            // not occur there, the matcher's own position is used.
            int startIdx = text.indexOf(matchStr, start) >= 0 ? text.indexOf(matchStr, start) : matcher.start();
            int endIdx = startIdx + matchStr.length() - 1;
            circleSpecial.setRawStr(matchStr);
            circleSpecial.setStartIdx(startIdx);
            circleSpecial.setEndIdx(endIdx);
            circleSpecial.setSingle(false);
            circleSpecialList.add(circleSpecial);
            text = RecognizerCenter.replaceSameLength(text, matchStr);
            // Moves past this match so a repeated phrase is located at its next occurrence.
            start = endIdx + 1;
        }
        return new ImmutablePair<>(circleSpecialList, text);
    }
}
