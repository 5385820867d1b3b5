/*
 * Enriches a parsed alarm Semantic. entityLink runs fillSlot and then fillSkillValue for every
 * intent except other, and then sets the normalized tokens in all cases. fillSlot reads the repeat
 * (circle) information from the raw query through CircleRecognizer and flags queries that contain
 * an all-word. fillSkillValue sends the datetime raw value to Duckling, stores the JSON as the
 * skill value and turns a non-date_time result into a duration slot. Each step reassigns the
 * Semantic returned by the setter it calls, so later steps see the slots set by earlier ones.
 */
package com.xiaomi.ai.domain.alarm.parser;

import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.parser.slot.AlarmSlot;
import com.xiaomi.ai.domain.alarm.recognizer.CircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizeResult;
import com.xiaomi.ai.domain.alarm.util.DucklingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityLinker {

    private static final Logger logger = LoggerFactory.getLogger(EntityLinker.class.getName());

    /**
     * Maps each space-separated day digit of a weekly circleExtra to a day abbreviation, with 0 as
     * Sunday.
     */
    private static final Map<String, String> circleExtraMap = new HashMap<String, String>() {
        {
            put("0", "Sun");
            put("1", "Mon");
            put("2", "Tue");
            put("3", "Wed");
            put("4", "Thu");
            put("5", "Fri");
            put("6", "Sat");
        }
    };

    /**
     * A null input comes back as null; setAllNormToken still runs for the other intent, and only
     * slot filling is skipped for it.
     */
    public static Semantic entityLink(Semantic rawSemantic, String traceId) {

        Semantic  semantic = rawSemantic;
        if (semantic == null) {
            return rawSemantic;
        }

        // skip other domain
        if (!intents.other().equals(semantic.intent())) {
            semantic = fillSlot(semantic, traceId);

            semantic = fillSkillValue(semantic, traceId);

        }

        // 设置normToken
        semantic = semantic.setAllNormToken();

        return semantic;
    }


    /**
     * 解析datetime, duration，填充skill_value
     */
    public static Semantic fillSkillValue(Semantic semantic, String traceId) {

        // 解析duckling
        if (semantic.exitSlotType(SlotType.datetime())) {
            // The empty default lets a missing datetime slot take the same path as a blank one, so
            // Duckling is not called.
            String rawDatetime = semantic.getRawValue(SlotType.datetime(), "");
            if (StringUtils.isNotBlank(rawDatetime)) {
                // Kept so that an exception anywhere below restores the semantic as it was before
                // the skill value or the slot swap, not a half-updated one.
                Semantic unparsedSemantic = semantic;
                try {
                    // For example, "10分钟" becomes "10分钟后" before it is sent to Duckling.
                    String datetime = processTimeToken(rawDatetime);
                    JSONObject jsonDatetimeResult = DucklingUtil.processDateTime(datetime);
                    if (jsonDatetimeResult != null && jsonDatetimeResult.has("type")) {
                        String type = jsonDatetimeResult.getString("type");
                        semantic = semantic.setSkillValue(SlotType.datetime(), jsonDatetimeResult.toString());

                        // Any other type, such as a duration result, moves the slot. A duration
                        // slot copies token, norm token, skill value and property from datetime,
                        // and then datetime is removed. The skill value is set first so that the
                        // copy carries the Duckling JSON.
                        if (!"date_time".equals(type)) {
                            // 删除现有的datetime, 将duration设置进去
                            AlarmSlot slotDatetime = semantic.getSlot(SlotType.datetime());
                            AlarmSlot newSlot = new AlarmSlot(
                                    SlotType.duration(),
                                    slotDatetime.token(),
                                    slotDatetime.norm_token(),
                                    slotDatetime.skill_value(),
                                    slotDatetime.property());
                            semantic = semantic.setSlot(SlotType.duration(), newSlot);
                            semantic = semantic.deleteSlot(SlotType.datetime());
                        }
                    }

                } catch (Exception e) {
                    logger.error("{} fillSkillValue error, datetime: {}", traceId, rawDatetime, e);
                    semantic = unparsedSemantic;
                }
            }
        }


        return semantic;
    }


    /**
     * Matches any listed all-word, optionally followed by 的. find() is used, so the word may
     * appear anywhere in the query.
     */
    public static final String allString = "(全部|所有|全都|全|都)的?";
    public static final Pattern allPattern = Pattern.compile(allString);

    /**
     * 填充slot 动态信息, 包括 circle extra, isAllToFilter
     * @param rawSemantic 语义结果
     * @param traceId 请求id
     */
    public static Semantic fillSlot(Semantic rawSemantic, String traceId) {

        Semantic semantic = rawSemantic;

        // circle
        try {
            // Only the first recognized circle is used, with the current time and the
            // Asia/Shanghai zone.
            List<RecognizeResult> circles = CircleRecognizer.getInstance().extract(semantic.query(), System.currentTimeMillis(), "Asia/Shanghai", true);
            if (circles != null && circles.size() > 0) {
                RecognizeResult circle = circles.get(0);
                String circleValue = circle.getValue();
                semantic = semantic.setRawValue(SlotType.circle(), circleValue);
                net.sf.json.JSONObject extra = circle.getExtra();
                // When a circleExtra is present it is stored raw. For weekly circles it is then
                // replaced by day names whenever the conversion is not blank, so "1 3" becomes
                // "Mon Wed".
                if (extra.has("circleExtra")) {
                    String circleExtra = extra.getString("circleExtra");
                    semantic = semantic.setRawValue(SlotType.circleExtra(), circleExtra);
                    if (Circle.EVERYWEEK.equals(Circle.getCircle(circleValue))) {
                        if (StringUtils.isNotBlank(
                            turnCircleExtra(circleExtra))) {
                            semantic = semantic.setRawValue(SlotType.circleExtra(), turnCircleExtra(circleExtra));
                        }
                    }
                } else {
                    if (Circle.MONTHLY.equals(Circle.getCircle(circleValue))) {

                        // For a monthly repeat, 今天 supplies the day of month from the current date
                        // in the JVM default zone, so "05-…" gives "5". Without 今天 the circle is
                        // replaced by UNSUPPORT.
                        if (semantic.query().contains("今天")) {
                            // 重复月,用今天来确定号数
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            String dayOfMonth = sdf.format(calendar.getTime()).substring(0, 2);
                            if (dayOfMonth.startsWith("0")) {
                                dayOfMonth = dayOfMonth.substring(1);
                            }
                            semantic = semantic.setRawValue(SlotType.circleExtra(), dayOfMonth);
                        } else {
                            // 不支持
                            semantic = semantic.setRawValue(SlotType.circle(), Circle.UNSUPPORT.name());
                        }
                    }

                    // Yearly circles that have no circleExtra are always marked UNSUPPORT.
                    if (Circle.YEARLY.equals(Circle.getCircle(circleValue))) {
                        // 不支持 每年
                        semantic = semantic.setRawValue(SlotType.circle(), Circle.UNSUPPORT.name());
                    }
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever circle values were already set, and the allToFilter
            // check below still runs.
            logger.error("{} extract circle error: {}", traceId, e);
        }

        // allToFilter
        if (hasAllPattern(semantic.query())) {
            // isAllToFilter is only ever set to "true"; when there is no match the slot is left as
            // it was.
            return semantic.setRawValue(SlotType.isAllToFilter(), "true");
        }
        return semantic;
    }

    private static boolean hasAllPattern(String query) {

        return allPattern.matcher(query).find();
    }

    /**
     * 处理 数字+单位 的部分，duckling 没有识别的问题，末尾加“后”
     */
    private static String processTimeToken(String datetime) {
        // The whole string must be one to three digits or Chinese numerals followed by exactly one
        // unit. "两小时" matches, while "十二个小时" and "10点" do not.
        String numberReg = "^(1|2|3|4|5|6|7|8|9|0|一|二|两|三|四|五|六|七|八|九|十){1,3}";
        Pattern pattern = Pattern.compile(numberReg + "(星期|礼拜|小时|刻钟|分钟|年|月|日|天|分|秒)$");
        Matcher matcher = pattern.matcher(datetime);
        boolean result = matcher.find();

        return result ? datetime + "后" : datetime;
    }

    /**
     * 列表映射字符串，0 -> Sun，1 -> Mon，2 -> Tue，3 -> Wed，4 -> Thu，5 -> Fri，6 -> Sat
     */
    private static String turnCircleExtra(String circleExtra) {

        // Splits on single spaces and joins the mapped names with spaces in the same order, so "0
        // 6" gives "Sun Sat".
        List<String> result = new ArrayList<>();
        String[] items = circleExtra.split(" ");
        for (String item : items) {
            if (circleExtra.contains(item)) {
                result.add(circleExtraMap.get(item));
            }
        }

        return String.join(" ", result);

    }
}
