/*
 * Answers questions about how long it is between two times, or from now until one time. The static
 * analysePattern builds a DurationSlot from a TimeIntention: start and end times, tokens, types,
 * and a first intent guessed from words in the query. handle then calls rewriteStartEndTime,
 * computeDuration and assembleTTS in that order on the same slot, and writes the spoken text and a
 * display time into the TimeParam. computeDuration adds the delta, settles the intent and writes
 * the final dates back into the TimeIntention timestamps. assembleTTS reads all of this, using
 * addNlgParam to swap in year and date text.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.TimeDelta;
import com.xiaomi.ai.domain.time.provider.Utils.TimeUtil;
import com.xiaomi.ai.domain.time.provider.Utils.UserTimeIntent;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDuration implements Duration {
    /**
     * Matches one of the listed particles followed by exactly one more character at the end of the
     * query, such as "呢？" in "还有几天呢？", so that pair is stripped.
     */
    private static final String postfixPattern = "(呗|啵|啦|了|咯|啰|吗|嘛|么|呢|啊|好不好|呀|好嘛|行嘛|好吗|吧).$";
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDuration.class);
    /**
     * Fixed order in which getUnitValueMap fills units and getTimeUnitSpeak speaks them; week
     * comes last.
     */
    private static final List<String> TIME_UNITS = Arrays.asList("year", "month", "day", "hour", "minute", "second", "week");
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyyMMdd");
    /**
     * Month and day without zero padding, e.g. 3月5日.
     */
    private static final DateTimeFormatter dateFormatStr = DateTimeFormat.forPattern("M月d日");

    /**
     * 作用： 改写开始时间
     * @param env
     * @param timeIntention
     * @param durationSlot
     */
    public void rewriteStartEndTime(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot){

    }

    /**
     * 作用： 计算间隔天数
     * @param timeIntention
     * @param durationSlot
     */
    public void computeDuration(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot) {
        // The delta runs from the slot's start to its end; its sign field decides the intent below
        // and which day count assembleTTS uses.
        TimeDelta delta = TimeUtil.deltaDatetime(durationSlot.getStart(), durationSlot.getEnd());
        durationSlot.setDelta(delta);

        // With one time, start was set to now in analysePattern, so the sign alone decides:
        // positive gives FUTURE, zero or negative gives PAST. This replaces any intent taken from
        // query words, REMAIN included.
        if (!durationSlot.isTwoTime()) {
            if (delta.sign > 0) {
                durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
            }  else {
                durationSlot.setUserTimeIntent(UserTimeIntent.PAST);
            }
        } else {
            // With two times and a start already in the past, the intent is corrected against the
            // sign. Any other pairing, such as a positive sign with PAST or a zero sign, keeps the
            // current intent. A start at or after now always gives FUTURE.
            if (new DateTime().getMillis() > durationSlot.getStart().getMillis()) {
                if (delta.sign > 0 && durationSlot.getUserTimeIntent().equals(UserTimeIntent.UNKNOWN))
                    durationSlot.setUserTimeIntent(UserTimeIntent.PAST);
                else if (delta.sign < 0 && durationSlot.getUserTimeIntent().equals(UserTimeIntent.UNKNOWN))
                    durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
                else if (delta.sign > 0 && (durationSlot.getUserTimeIntent().equals(UserTimeIntent.FUTURE)
                        || durationSlot.getUserTimeIntent().equals(UserTimeIntent.REMAIN))) {
                    durationSlot.setUserTimeIntent(UserTimeIntent.PAST);
                } else if (delta.sign < 0 && durationSlot.getUserTimeIntent().equals(UserTimeIntent.PAST)) {
                    durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
                }
            } else {
                durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
            }
        }

        // signStr is taken only after the intent is final, so it matches the pattern that
        // assembleTTS speaks.
        durationSlot.setSignStr(durationSlot.getUserTimeIntent().getPattern());
        // Runs after the intent is settled; it writes the slot's dates back into the
        // TimeIntention, and handle later reads startTimeTs from there for the display time.
        rewriteTimeTS(timeIntention, durationSlot);
        LOGGER.info("{} computeDuration:: durationSlot: {}", env.getRequestId(), durationSlot);
    }


    public String assembleTTS(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot) {

        // A null or empty unit list leaves the set empty, which selects the no-unit phrasing
        // below.
        Set<String> unitSet = new HashSet<String>();
        if (timeIntention.getUnits() != null && !timeIntention.getUnits().isEmpty()) {
            unitSet.addAll(timeIntention.getUnits());
        }

        Map<String, Object> nlgMap = new HashMap<>();
        StringBuilder tts = new StringBuilder();
        // A positive sign uses ceilDay and any other sign uses totalDay. The same count feeds both
        // the unit and no-unit phrasings and the "today" check.
        long days = durationSlot.getDelta().sign > 0 ? durationSlot.getDelta().ceilDay : durationSlot.getDelta().totalDay;

        // These are defaults taken from the query tokens; addNlgParam may overwrite them with a
        // year and a M月d日 form.
        nlgMap.put("startToken", durationSlot.getBaseDTToken());
        nlgMap.put("endToken", durationSlot.getTargetDTToken());
        nlgMap.put("isTwoTime", durationSlot.isTwoTime());

        nlgMap.put("days", String.valueOf(days));
        if (unitSet.isEmpty()) {
            // 用户未指定单位
            nlgMap.put("durationValue", DurationTool.getNoUnitSpeak(durationSlot, days));
        } else {
            // The requested units split the day count, or the delta's hours, minutes and seconds,
            // into a map, which is then spoken in TIME_UNITS order.
            nlgMap.put("durationValue",
                    DurationTool.getTimeUnitSpeak(DurationTool.getUnitValueMap(durationSlot, unitSet, days, env.getRequestId())));
        }

        if (!durationSlot.isTwoTime()) {
            // 一个时间：距离x还有多少天。/x多少天后是。。
            addNlgParam(durationSlot, "end", nlgMap);
            // Zero days with a target that is not a date_time gives "今天就是<token>哦" in place of a
            // length. For a date_time target, zero days still falls through to the normal
            // sentence, since hours or minutes can remain.
            if (days == 0 && !StringUtils.equals("date_time", durationSlot.getTargetDTType())) {
                tts.append("今天就是").append(durationSlot.getTargetDTToken()).append("哦");
            } else {
                // PAST and REMAIN build the same shape, year + token + intent pattern + length.
                // Every other intent adds a leading "离".
                if (durationSlot.getUserTimeIntent().equals(UserTimeIntent.PAST)) {
                    tts.append(nlgMap.getOrDefault("endYear", ""))
                            .append(nlgMap.getOrDefault("endToken", ""))
                            .append(durationSlot.getUserTimeIntent().getPattern())
                            .append(nlgMap.get("durationValue"));
                } else if (durationSlot.getUserTimeIntent().equals(UserTimeIntent.REMAIN)) {
                    tts.append(nlgMap.getOrDefault("endYear", ""))
                            .append(nlgMap.getOrDefault("endToken", ""))
                            .append(durationSlot.getUserTimeIntent().getPattern())
                            .append(nlgMap.get("durationValue"));
                } else {
                    tts.append("离").append(nlgMap.getOrDefault("endYear", ""))
                            .append(nlgMap.getOrDefault("endToken", ""))
                            .append(durationSlot.getUserTimeIntent().getPattern())
                            .append(nlgMap.get("durationValue"));
                }
            }
        } else {
            // 两个时间：xx到xx时间还有多长
            addNlgParam(durationSlot, "start", nlgMap);
            addNlgParam(durationSlot, "end", nlgMap);

            // When both dates fall in the same year, the year is spoken only once, on the start
            // side.
            if (nlgMap.containsKey("startYear") && nlgMap.containsKey("endYear")) {
                if (durationSlot.getStart().getYear() == durationSlot.getEnd().getYear()) {
                    nlgMap.remove("endYear");
                }
            }

            // When both sides are date_time, only the tokens are spoken, with no years.
            if(StringUtils.equals("date_time", durationSlot.getBaseDTType()) && StringUtils.equals("date_time", durationSlot.getTargetDTType())){
                tts.append(nlgMap.getOrDefault("startToken", "")).append("距离")
                    .append(nlgMap.getOrDefault("endToken", "")).append("有")
                    .append(nlgMap.get("durationValue"));
            } else {
                tts.append(nlgMap.getOrDefault("startYear", "")).append(nlgMap.getOrDefault("startToken", ""))
                        .append("距离")
                        .append(nlgMap.getOrDefault("endYear", ""))
                        .append(nlgMap.getOrDefault("endToken", ""))
                        .append("有").append(nlgMap.get("durationValue"));
            }

        }

        return tts.toString();
    }


    /**
     * Intent keywords are checked in order: 过去/过了 first, then 还有, then 剩, with FUTURE as the
     * default. A query holding both "过了" and "还有" therefore gets PAST.
     */
    public static DurationSlot analysePattern(EdgeRequestEnv requestEnv, TimeIntention timeIntention) {
        DurationSlot durationSlot = new DurationSlot();

        System.out.println("query:" + timeIntention.getQuery());
        //去除句尾语气词
        durationSlot.setQuery(timeIntention.getQuery().replaceAll(postfixPattern, ""));
        // Pattern.matches must match the whole string, hence the leading and trailing ".*".
        if (Pattern.matches(".*(过去|过了).*", durationSlot.getQuery())) {
            durationSlot.setUserTimeIntent(UserTimeIntent.PAST);
        } else if (Pattern.matches(".*(还有).*", durationSlot.getQuery())) {
            durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
        } else if (Pattern.matches(".*剩.*", durationSlot.getQuery())) {
            durationSlot.setUserTimeIntent(UserTimeIntent.REMAIN);
        } else {
            durationSlot.setUserTimeIntent(UserTimeIntent.FUTURE);
        }
        LOGGER.info("{} timeIntention: {}, -------- durationSlot: {}", requestEnv.getRequestId(), timeIntention, durationSlot);

        // Both time strings present: start comes from startTimeTs and end from endTimeTs, and
        // every base and target field is copied across.
        if (StringUtils.isNotEmpty(timeIntention.getStartTime()) && StringUtils.isNotEmpty(timeIntention.getEndTime())) {
            durationSlot.setTwoTime(true);

            DateTime base = new DateTime(timeIntention.getStartTimeTs());
            DateTime target = new DateTime(timeIntention.getEndTimeTs());
            durationSlot.setStart(base);
            durationSlot.setEnd(target);

            durationSlot.setBaseTokenDesc(timeIntention.getStTokenDesc());
            durationSlot.setTargetTokenDesc(timeIntention.getEtTokenDesc());
            durationSlot.setBaseDTToken(timeIntention.getStartTimeToken());
            durationSlot.setTargetDTToken(timeIntention.getEndTimeToken());

            durationSlot.setBaseDTIsFestival(timeIntention.isStartTimeFestival());
            durationSlot.setTargetDTIsFestival(timeIntention.isEndTimeFestival());

            durationSlot.setBaseDTType(timeIntention.getStartTimeType());
            durationSlot.setTargetDTType(timeIntention.getEndTimeType());
            durationSlot.setBaseTime(timeIntention.getStartTime());
            durationSlot.setTargetTime(timeIntention.getEndTime());


        } else if (StringUtils.isNotEmpty(timeIntention.getStartTime()) && StringUtils.isEmpty(timeIntention.getEndTime())) {
            // Only a start time given: the slot measures from now to that time. Its fields go to
            // the target side, and the base type is marked date_time with no base token set.
            durationSlot.setTwoTime(false);

            DateTime base = new DateTime();
            DateTime target = new DateTime(timeIntention.getStartTimeTs());

            durationSlot.setStart(base);
            durationSlot.setBaseDTType("date_time");
            durationSlot.setEnd(target);
            durationSlot.setTargetTokenDesc(timeIntention.getStTokenDesc());
            durationSlot.setTargetDTToken(timeIntention.getStartTimeToken());
            durationSlot.setTargetDTIsFestival(timeIntention.isStartTimeFestival());
            durationSlot.setTargetDTType(timeIntention.getStartTimeType());
            durationSlot.setTargetTime(timeIntention.getStartTime());

        } else {
            // No start time at all: only an error is logged, and the slot is returned without
            // start or end set here.
            LOGGER.error("{} timeIntention startTimeTs or endTimeTs error.", requestEnv.getRequestId());
        }

        LOGGER.info("{} analysePattern:: durationSlot: {}", requestEnv.getRequestId(), durationSlot);
        return durationSlot;
    }

    public void rewriteDurationSlot(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot){

    }

    /**
     * A side value of "start" fills the base-side keys, and any other value fills the target-side
     * keys. Absolute solar dates get their token replaced by M月d日 plus a year, while relative
     * (offset) tokens keep the spoken wording.
     */
    public static void addNlgParam(DurationSlot durationSlot, String isLeft, Map<String, Object> nlgMap) {
        if (isLeft.equals("start")) {
            switch (durationSlot.getBaseDTType()) {
                //处理类似x年x月x日 与 腊子日
                case "duration":
                    // Duration type: an offset token, or one containing 农历, is left as spoken. Any
                    // other gets the solar year and M月d日.
                    if (durationSlot.getBaseTokenDesc().getOffset() || durationSlot.getBaseDTToken().contains("农历")) break;
                    nlgMap.put("startYear", durationSlot.getStart().getYear() + "年");  // 针对完全相对时间，改写的年份，后续拼接意义不大(针对阳历)
                    nlgMap.put("startToken", durationSlot.getStart().toString(dateFormatStr)); // 针对完全相对时间，改写的阳历时间
                    break;
                case "date":
                    // Date type: an offset or festival keeps its own token, and a festival also
                    // gets its year spoken.
                    if (durationSlot.getBaseTokenDesc().getOffset() || durationSlot.isBaseDTIsFestival()) {
                        if (durationSlot.isBaseDTIsFestival()) nlgMap.put("startYear", durationSlot.getStart().getYear() + "年");
                        break;  // 针对完全相对时间，改写的节日以及节日的详细描述
                    }
                    nlgMap.put("startYear", durationSlot.getStart().getYear() + "年");  // 针对完全相对时间，改写的年份，后续拼接意义不大(针对阳历)
                    nlgMap.put("startToken", durationSlot.getStart().toString(dateFormatStr)); // 针对完全相对时间，改写的阳历时间
                    break;
                case "lunar_date":
                    // Lunar date with no explicit year, not a festival and not an offset: the year
                    // goes through DurationTool.convertYear and the lunar token is kept. A
                    // festival gets the plain year. Other cases add nothing here.
                    if (durationSlot.getBaseTokenDesc().getYear() == 0 && !durationSlot.isBaseDTIsFestival() && !durationSlot.getBaseTokenDesc().getOffset()) {
                        nlgMap.put("startYear", DurationTool.convertYear(durationSlot.getStart().getYear()) + "年"); // 只有非完全相对时间，才会改写年份，口播中年份启用(针对农历)
                        break;
                    }
                    if (durationSlot.isBaseDTIsFestival()) {
                        nlgMap.put("startYear", durationSlot.getStart().getYear() + "年");
                        break;  // 针对完全相对时间，改写的节日以及节日的详细描述
                    }
                    break;
                default:
                    break;
            }
            // Type and festival flag are always set for this side; the M月d日 date string is added
            // only for festivals.
            nlgMap.put("startType", durationSlot.getBaseDTType()); // 改写时间的时间类型date or lunar_date
            if(durationSlot.isBaseDTIsFestival()){   //如果日期是中国的节假日，需要添加year的播报
                nlgMap.put("startDateStr", durationSlot.getStart().toString(dateFormatStr));
            }
            nlgMap.put("isStartFestival", durationSlot.isBaseDTIsFestival()); // 改写时间是否节假日
        } else {
            //处理类似x年x月x日 与 腊子日
            switch (durationSlot.getTargetDTType()) {
                // The target side mirrors the start-side rules using the end date and the target
                // token fields.
                case "duration":
                    if (durationSlot.getTargetTokenDesc().getOffset() || durationSlot.getTargetDTToken().contains("农历")) break;
                    nlgMap.put("endYear", durationSlot.getEnd().getYear() + "年");
                    nlgMap.put("endToken", durationSlot.getEnd().toString(dateFormatStr));
                    break;
                case "date":
                    // 完全相对时间  or 节日
                    if (durationSlot.getTargetTokenDesc().getOffset() || durationSlot.isTargetDTIsFestival()) {
                        if (durationSlot.isTargetDTIsFestival()) nlgMap.put("endYear", durationSlot.getEnd().getYear() + "年");
                        break;
                    }
                    nlgMap.put("endYear", durationSlot.getEnd().getYear() + "年");
                    nlgMap.put("endToken", durationSlot.getEnd().toString(dateFormatStr));
                    break;
                case "lunar_date":
                    if (durationSlot.getTargetTokenDesc().getYear() == 0 && !durationSlot.isTargetDTIsFestival() && !durationSlot.getTargetTokenDesc().getOffset()) {
                        nlgMap.put("endYear", DurationTool.convertYear(durationSlot.getEnd().getYear()) + "年");
                        break;
                    }
                    if (durationSlot.isTargetDTIsFestival()) {
                        nlgMap.put("endYear", durationSlot.getEnd().getYear() + "年");
                        break;  // 针对完全相对时间，改写的节日以及节日的详细描述
                    }
                    break;
                default:
                    break;
            }
            nlgMap.put("endType", durationSlot.getTargetDTType()); // 改写时间的时间类型date or lunar_date
            if (durationSlot.isTargetDTIsFestival()) {  // 如果日期是中国的节假日，需要添加year的播报
                nlgMap.put("endDateStr", durationSlot.getEnd().toString(dateFormatStr));
            }
            nlgMap.put("isEndFestival", durationSlot.isTargetDTIsFestival()); // 改写时间是否节假日
        }
    }

    /**
     * isTarget chooses whether the date's millis go into endTimeTs or startTimeTs.
     */
    void rewriteTS(TimeIntention timeIntention, DateTime startDate, boolean isTarget) {
        if (isTarget) {
            timeIntention.setEndTimeTs(startDate.getMillis());
        } else {
            timeIntention.setStartTimeTs(startDate.getMillis());
        }
    }

    /**
     * Priority: an event date wins, taking its start date when stagValue is "start" and its end
     * date otherwise. Next come a festival target, then a festival base, then the two-time case. A
     * festival base writes the start millis into endTimeTs. Only the plain one-time case writes
     * startTimeTs, using the end date.
     */
    void rewriteTimeTS(TimeIntention timeIntention, DurationSlot durationSlot) {

        if (durationSlot.getEventDate()!=null) {
            if (StringUtils.equals(durationSlot.getEventDate().getStagValue(), "start")) {
                timeIntention.setEndTimeTs(durationSlot.getEventDate().getStartDate().getMillis());
            } else {
                timeIntention.setEndTimeTs(durationSlot.getEventDate().getEndDate().getMillis());
            }
        } else {
            if (durationSlot.isTargetDTIsFestival())   // 右边界是节假日，则需要改写右边界ts
                timeIntention.setEndTimeTs(durationSlot.getEnd().getMillis());
            else if (durationSlot.isBaseDTIsFestival())   // 左边界是节假日，则需要改写左边界ts
                timeIntention.setEndTimeTs(durationSlot.getStart().getMillis());
            else if (durationSlot.isTwoTime()) {  // 两个时间，需要改写右边界时间
                timeIntention.setEndTimeTs(durationSlot.getEnd().getMillis());
            } else {   // 一个时间，需要改写左边界（已经改写）
                timeIntention.setStartTimeTs(durationSlot.getEnd().getMillis());
            }
        }
    }

    /**
     * Appends each unit present in the map, followed by its Chinese unit word, in TIME_UNITS
     * order. For example, {year=1, day=20} gives "1年20天". An empty map gives an empty builder.
     */
    StringBuilder getTimeUnitSpeak(Map<String, Long> timeMap){
        StringBuilder builder = new StringBuilder();
        TIME_UNITS.forEach(e -> {
            if (timeMap.containsKey(e)){
                builder.append(timeMap.get(e));
                switch (e){
                    case "year":
                        builder.append("年");
                        break;
                    case "month":
                        builder.append("个月");
                        break;
                    case "week":
                        builder.append("周");
                        break;
                    case "day":
                        builder.append("天");
                        break;
                    case "hour":
                        builder.append("小时");
                        break;
                    case "minute":
                        builder.append("分钟");
                        break;
                    case "second":
                        builder.append("秒");
                        break;
                }
            }
        });
        return builder;
    }

    /**
     * 按用户指定的单位拆分时长
     * @param durationSlot
     * @param unitSet
     * @param days
     * @param requestId
     * @return
     */
    Map<String, Long> getUnitValueMap(DurationSlot durationSlot, Set<String> unitSet, long days, String requestId){
        // All units write into one map, so a unit later in TIME_UNITS order replaces a "day",
        // "minute" or "second" value left by an earlier one.
        Map<String, Long> unitValueMap = new HashMap<>();
        TIME_UNITS.forEach(e -> {
            if (unitSet.contains(e)){
                switch (e){
                    case "year":
                        // Years count as 365 days. For example, 400 days gives year 1 and day 35,
                        // exactly 365 gives year 1, and under 365 gives day only.
                        if (days > 365){
                            long year = days / 365;
                            unitValueMap.put("year", year);

                            long leftDay = days % 365;
                            if (leftDay != 0){
                                unitValueMap.put("day", leftDay);
                            }
                        } else if (days == 365){
                            unitValueMap.put("year", 1L);
                        }else {
                            unitValueMap.put("day", days);
                        }
                        break;
                    // For example, 75 days gives month 2 and day 15, exactly 30 gives month 1, and
                    // under 30 gives day only.
                    case "month":  //按30天算
                        if (days > 30){
                            long month = days / 30;
                            unitValueMap.put("month", month);

                            long leftDay = days % 30;
                            if (leftDay != 0){
                                unitValueMap.put("day", leftDay);
                            }
                        } else if (days == 30){
                            unitValueMap.put("month", 1L);
                        } else {
                            unitValueMap.put("day", days);
                        }
                        break;
                    case "week":
                        // Integer division drops the remainder: 10 days gives week 1 and nothing
                        // else.
                        long week = days / 7;
                        unitValueMap.put("week", week);
                        break;
                    case "day":
                        unitValueMap.put("day", days);
                        break;
                    case "hour":
                        // Based on totalMinute. For example, 135 minutes gives hour = totalHour
                        // and minute 15. Exactly 60 gives hour only, and under 60 gives minutes
                        // only.
                        if (durationSlot.getDelta().totalMinute > 60) {
                            unitValueMap.put("hour", durationSlot.getDelta().totalHour);

                            if (durationSlot.getDelta().totalMinute % 60 != 0) {
                                unitValueMap.put("minute", durationSlot.getDelta().totalMinute % 60);
                            }
                        } else if (durationSlot.getDelta().totalMinute == 60) {
                            unitValueMap.put("hour", durationSlot.getDelta().totalHour);
                        } else {
                            unitValueMap.put("minute", durationSlot.getDelta().totalMinute);
                        }
                        break;
                    case "minute":
                        // Under one whole minute falls back to seconds, so a short span never
                        // speaks "0分钟".
                        if (durationSlot.getDelta().totalMinute >= 1) {
                            unitValueMap.put("minute", durationSlot.getDelta().totalMinute);
                        } else {
                            unitValueMap.put("second", durationSlot.getDelta().totalSecond);
                        }
                        break;
                    case "second":
                        unitValueMap.put("second", durationSlot.getDelta().totalSecond);
                        break;
                }
            }
        });
        LOGGER.info("{}, unitValueMap: {}", requestId, unitValueMap);
        return unitValueMap;
    }

    /**
     * Order matters: the subclass hook may move start and end before the delta is measured, and
     * the TTS reads the intent and delta that computeDuration sets.
     */
    @Override
    public void handle(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot, TimeParam output) {

        this.rewriteStartEndTime(env, timeIntention, durationSlot);
        LOGGER.info("{} analysePattern:: durationSlot: {}", "test", durationSlot);

        this.computeDuration(env, timeIntention, durationSlot);

        String tts = this.assembleTTS(env, timeIntention, durationSlot);
        LOGGER.info("{} tts: {}", env.getRequestId(), tts);

        output.setSpeak(tts);
        // Reads startTimeTs after computeDuration. rewriteTimeTS changes it only in the plain
        // one-time case, where it becomes the target date.
        output.setDisplayTime(new DateTime(timeIntention.getStartTimeTs()));

    }
}
