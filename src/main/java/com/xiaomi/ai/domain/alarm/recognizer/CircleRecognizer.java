/*
 * Recognizes repeat-cycle expressions in user text and reports each one as a RecognizeResult
 * tagged "sys.circle". extractCircle runs a fixed chain: unsupported circles, then simple, weekly,
 * yearly and monthly recognizers. Each stage receives the text left over by the previous stage
 * (the right side of its Pair), so earlier stages claim spans first and reordering them changes
 * results. The collected specials are then sorted by start index before extract converts them. The
 * static helpers turn a circleExtra string into a cron fragment or into spoken text.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import com.xiaomi.ai.domain.alarm.base.CronItem;
import com.xiaomi.ai.domain.alarm.recognizer.circle.CircleSpecial;
import com.xiaomi.ai.domain.alarm.recognizer.circle.CircleUtils;
import com.xiaomi.ai.domain.alarm.recognizer.circle.MonthlyCircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.circle.SimpleCircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.circle.WeeklyCircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.circle.YearlyCircleRecognizer;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleRecognizer implements Recognizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(CircleRecognizer.class);
    private static CircleRecognizer instance = new CircleRecognizer();

    /**
     * Accepts three shapes of input. Letters and spaces are read as weekday names and become a
     * weekly cron. Input containing a run of 3–4 digits, or made only of digits, spaces and
     * hyphens, has its spaces turned into commas. Anything else yields "".
     */
    public static String circleExtraToCron(String circleExtra) {
        if (StringUtils.isEmpty(circleExtra)) {
            return "";
        }

        // 纯英文 代表周几
        if (circleExtra.toLowerCase().matches("[a-z ]+")) {
            String[] weekdays = circleExtra.split(" ");
            ArrayList<Integer> weekdayNumberList = new ArrayList<>();
            for (String item : weekdays) {
                int number = TimeUtils.weekdayToNumber(item);
                weekdayNumberList.add(number);
            }

            return WeeklyCircleRecognizer.weekdayNumberListToCron(weekdayNumberList);
        }

        // 3-4个数字连续
        if (circleExtra.matches(".*?[0-9]{3,4}.*?")) {
            return circleExtra.replace(" ", ",");
        }

        // 数字或数字加中划线
        if (circleExtra.matches("[0-9 \\-]+")) {
            return circleExtra.replace(" ", ",");
        }
        return "";
    }

    /**
     * An extra that already passes isCronCircleExtra is parsed directly. Otherwise a CronItem is
     * built from a fresh DateTime plus the circle and extra. The lowercased circle then chooses
     * the rendering: weekday list for "everyweek", day text for "yearly" and "monthly", and "" for
     * any other circle.
     */
    public static String circleExtraToSpeak(String circle, String circleExtra) {
        if (StringUtils.isEmpty(circle) || StringUtils.isEmpty(circleExtra)) {
            return "";
        }

        CronItem cronItem;
        if (TimeUtils.isCronCircleExtra(circleExtra)) {
            cronItem = new CronItem(circleExtra);
        } else {
            DateTime dateTime = new DateTime();
            cronItem = new CronItem(dateTime, circle, circleExtra);
        }

        switch (circle.toLowerCase()) {
            case "everyweek":
                return WeeklyCircleRecognizer.weekdayNumberListToSpeak(cronItem.getWeekNumbers());
            case "yearly":
                return cronItem.getDayToSpeak();
            case "monthly":
                return cronItem.getDayToSpeak();
            default:
                return "";
        }
    }


    /**
     * Only the weekly, yearly and monthly stages receive lastText and timestamp. The list starts
     * as a copy of the unsupported-circle results.
     */
    private static List<CircleSpecial> extractCircle(String text, String lastText, long timestamp) {
        Pair<List<CircleSpecial>, String> result = CircleUtils.extractUnsupportedCircle(text);
        List<CircleSpecial> circleSpecials = new ArrayList<>(result.getLeft());

        Pair<List<CircleSpecial>, String> simpleCircle = SimpleCircleRecognizer.extract(result.getRight());
        circleSpecials.addAll(simpleCircle.getLeft());

        Pair<List<CircleSpecial>, String> weeklyCircle = WeeklyCircleRecognizer.extract(simpleCircle.getRight(),
                lastText, timestamp);
        circleSpecials.addAll(weeklyCircle.getLeft());

        Pair<List<CircleSpecial>, String> yearlyCircle = YearlyCircleRecognizer.extract(weeklyCircle.getRight(),
                lastText, timestamp);
        circleSpecials.addAll(yearlyCircle.getLeft());

        Pair<List<CircleSpecial>, String> monthlyCircle = MonthlyCircleRecognizer.extract(yearlyCircle.getRight(),
                lastText, timestamp);
        circleSpecials.addAll(monthlyCircle.getLeft());

        circleSpecials = sortCircleSpecialList(circleSpecials);

        return circleSpecials;
    }

    /**
     * Synchronized so that concurrent callers all receive the one stored instance.
     */
    public synchronized static CircleRecognizer getInstance() throws Exception {
        if (instance == null) {
            instance = new CircleRecognizer();
        }
        return instance;
    }

    //按出现顺序排列
    private static List<CircleSpecial> sortCircleSpecialList(List<CircleSpecial> circleSpecialList) {
        ArrayList<CircleSpecial> arrayList = new ArrayList<>();

        // Lists with fewer than two items are returned as a new copy without sorting.
        if (circleSpecialList.size() < 2) {
            arrayList.addAll(circleSpecialList);
            return arrayList;
        }

        List<Integer> startIdxList = new ArrayList<>();
        for (CircleSpecial cs : circleSpecialList) {
            if (!startIdxList.contains(cs.getStartIdx())) {
                startIdxList.add(cs.getStartIdx());
            }
        }

        Collections.sort(startIdxList);

        for (Integer startIdx : startIdxList) {
            for (CircleSpecial circleSpecial : circleSpecialList) {
                if (circleSpecial.getStartIdx() == startIdx) {
                    arrayList.add(circleSpecial);
                }
            }
        }

        return arrayList;
    }

    @Override
    public List<RecognizeResult> extract(String input, Long timestamp, String prev, Boolean isRegex) throws Exception {
        List<CircleSpecial> circleSpecialList = extractCircle(input, prev, timestamp);
        ArrayList<RecognizeResult> results = new ArrayList<>();
        for (CircleSpecial circleSpecial : circleSpecialList) {

            // Specials flagged single are dropped, so the "single" extra written below is always
            // false.
            if (circleSpecial.getSingle()) {
                continue;
            }
            RecognizeResult result = new RecognizeResult();
            result.setStartIdx(circleSpecial.getStartIdx());
            result.setEndIdx(circleSpecial.getEndIdx());
            result.setToken(circleSpecial.getRawStr());
            result.setValue(circleSpecial.getCircle().getName());
            result.getExtra().put("single", circleSpecial.getSingle());

            if (!circleSpecial.getCustomNumber().isEmpty()) {
                result.getExtra().put("customNumber", circleSpecial.getCustomNumber());
                result.getExtra().put("tospeak",
                        WeeklyCircleRecognizer.weekdayNumberListToSpeak(circleSpecial.getCustomNumber()));
            }

            // This block runs after the customNumber block, so when both are present, the
            // "tospeak" from circleExtraToSpeak replaces the weekday-list one.
            if (StringUtils.isNotEmpty(circleSpecial.getCustomNumberStr())) {
                result.getExtra().put("circleExtra", circleSpecial.getCustomNumberStr());
                result.getExtra().put("tospeak",
                        circleExtraToSpeak(circleSpecial.getCircle().getName(), circleSpecial.getCustomNumberStr()));
            }
            result.setSysConcept("sys.circle");
            results.add(result);
        }
        return results;
    }
}
