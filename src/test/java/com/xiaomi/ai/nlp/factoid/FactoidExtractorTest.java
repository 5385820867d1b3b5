/*
 * Checks the rule-based extractor against fixed Chinese queries, all resolved against one
 * reference instant so that the expected ISO strings never shift. One shared extractor is
 * initialised and given a long time limit once before the tests, and destroyed once after them, so
 * every test method reuses its loaded state. The number-only test builds and destroys its own
 * extractor. Most checks go through only, which requires exactly one entity covering the whole
 * query with one date/time model, then compare its type, value, start/end or sub-type.
 */
package com.xiaomi.ai.nlp.factoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rule-based extractor on Chinese queries, relative to Wednesday 2025-03-12 10:00 in Shanghai.
 */
public class FactoidExtractorTest {
    /**
     * The zone goes both into the reference DateTime and into each extract call, so day boundaries
     * are computed in Shanghai time and not in the JVM's zone.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static FactoidExtractor extractor;

    @BeforeClass
    public static void init() throws Exception {
        extractor = new FactoidExtractor();
        // Initialised before the time limit is set and before any test extracts.
        extractor.init();
        // The first calls compile patterns and load the festival tables, well over the 30 ms
        // default per level.
        extractor.setExecTimeOut(10000);
    }

    @AfterClass
    public static void destroy() throws Exception {
        // Released once, after the last test of this class.
        extractor.destroy();
    }

    private static DateTime ref() {
        // Wednesday 2025-03-12 10:00:00 in Shanghai, built anew on each call so no test shares a
        // reference object with another.
        return new DateTime(2025, 3, 12, 10, 0, 0, ZONE);
    }

    /** The single entity found, with its single date/time model. */
    private static DateTimeModel only(String query, String token) throws Exception {
        List<FactoidEntity> entities = extractor.extract(query, ref(), ZONE);
        // The entity list is the failure message, so a wrong count shows what was found.
        assertEquals(entities.toString(), 1, entities.size());
        FactoidEntity entity = entities.get(0);
        assertEquals(token, entity.getToken());
        // With a single entry, the first value of the map is the model; with more, the one picked
        // would depend on the map's iteration order.
        assertEquals(1, entity.getRefDateTimeModelMap().size());
        return entity.getRefDateTimeModelMap().values().iterator().next();
    }

    @Test
    public void extractsTheJobQueries() throws Exception {
        // From 10:00 on the 12th, 明天 (tomorrow) moves to the 13th and 早上八点 (eight in the morning)
        // sets 08:00.
        DateTimeModel tomorrow = only("明天早上八点", "明天早上八点");
        assertEquals("date_time", tomorrow.getType());
        assertEquals("2025-03-13T08:00:00", tomorrow.getValue());

        // 三天后 (three days later): 12 + 3 = 15 March, a date-only value marked as an offset.
        DateTimeModel offset = only("三天后", "三天后");
        assertEquals("date", offset.getType());
        assertEquals("2025-03-15", offset.getValue());
        assertEquals("offset", offset.getSubType());

        // The reference is Wednesday the 12th, so this week's Friday is the 14th and 下周五 (next
        // week's Friday) the 21st; 下午三点到五点 gives 15:00 to 17:00.
        DateTimeModel range = only("下周五下午三点到五点", "下周五下午三点到五点");
        assertEquals("duration", range.getType());
        assertEquals("2025-03-21T15:00:00", range.getStart());
        assertEquals("2025-03-21T17:00:00", range.getEnd());

        // Not through only: here the model is looked up by its date key, and the normalised token
        // keeps the festival name without the year.
        List<FactoidEntity> festival = extractor.extract("二零二五年春节", ref(), ZONE);
        assertEquals(1, festival.size());
        assertEquals("春节", festival.get(0).getNormToken());
        DateTimeModel springFestival = festival.get(0).getRefDateTimeModelMap().get("date");
        assertEquals("2025-01-29", springFestival.getValue());
        assertTrue(springFestival.getFestivalTag());

        List<FactoidEntity> number = extractor.extract("一百二十三", ref(), ZONE);
        assertEquals(1, number.size());
        // 一百二十三 (one hundred twenty-three) comes out as digits under the number key.
        assertEquals("123", number.get(0).getRefValues().get("number"));
    }

    @Test
    public void rangesTakeTheMissingPartsFromTheirLeftEnd() throws Exception {
        // 十点 alone carries no part of day; it takes 晚上 (evening) from the left end, so it becomes
        // 22:00 and not 10:00.
        DateTimeModel evening = only("晚上八点到十点", "晚上八点到十点");
        assertEquals("2025-03-12T20:00:00", evening.getStart());
        assertEquals("2025-03-12T22:00:00", evening.getEnd());

        // 八号 takes March from the left end; a whole-day start runs from 00:00:00 and a whole-day
        // end to 23:59:59.
        DateTimeModel days = only("三月五号到八号", "三月五号到八号");
        assertEquals("2025-03-05T00:00:00", days.getStart());
        assertEquals("2025-03-08T23:59:59", days.getEnd());

        // Tomorrow to the day after: the 13th at 00:00:00 to the 14th at 23:59:59.
        DateTimeModel dayToDay = only("明天到后天", "明天到后天");
        assertEquals("2025-03-13T00:00:00", dayToDay.getStart());
        assertEquals("2025-03-14T23:59:59", dayToDay.getEnd());
    }

    @Test
    public void relativeDatesAndTimes() throws Exception {
        // 下个月三号 (the third of next month): April 3.
        assertEquals("2025-04-03", only("下个月三号", "下个月三号").getValue());
        assertEquals("2025-03-14T22:00:00", only("后天晚上十点", "后天晚上十点").getValue());
        DateTimeModel hours = only("三个小时后", "三个小时后");
        // Three hours after 10:00 is 13:00 on the same day, marked as an offset.
        assertEquals("2025-03-12T13:00:00", hours.getValue());
        assertEquals("offset", hours.getSubType());
        // 大后天 is three days on, the 15th; 上午 (morning) as a part of day spans 08:00 to 11:00.
        DateTimeModel partOfDay = only("大后天上午", "大后天上午");
        assertEquals("part_of_day", partOfDay.getGrain());
        assertEquals("2025-03-15T08:00:00", partOfDay.getStart());
        assertEquals("2025-03-15T11:00:00", partOfDay.getEnd());
        // 周三八点 reads as one number 38: the weekday and then the hour.
        assertEquals("2025-03-12T08:00:00", only("周三八点", "周三八点").getValue());
        // A month within a year resolves from its first second to its last: 31 days for March
        // 2019.
        DateTimeModel month = only("二零一九年三月", "二零一九年三月");
        assertEquals("2019-03-01T00:00:00", month.getStart());
        assertEquals("2019-03-31T23:59:59", month.getEnd());
    }

    @Test
    public void todayAndTomorrowWithoutANumber() throws Exception {
        // 今明天 (today and tomorrow) has no digit or number word, yet becomes a two-day span from
        // the 12th to the 13th.
        DateTimeModel days = only("今明天", "今明天");
        assertEquals("2025-03-12T00:00:00", days.getStart());
        assertEquals("2025-03-13T23:59:59", days.getEnd());
    }

    @Test
    public void festivalsAndLunarDates() throws Exception {
        // 中秋节 falls on 6 October in 2025, and the evening hour is added to that day.
        DateTimeModel midAutumn = only("中秋节晚上八点", "中秋节晚上八点");
        assertEquals("2025-10-06T20:00:00", midAutumn.getValue());
        assertTrue(midAutumn.getFestivalTag());
        // A solar term, through festivals.conf and solar_terms.conf.
        assertEquals("2025-04-04", only("清明节", "清明节").getValue());
        // The same lunar date written out gives the same solar day, typed as a lunar date.
        DateTimeModel lunar = only("农历八月十五", "农历八月十五");
        assertEquals("lunar_date", lunar.getType());
        assertEquals("2025-10-06", lunar.getValue());
        // A festival already past this year is next year's.
        assertEquals("2026-02-17", only("春节", "春节").getValue());
    }

    @Test
    public void clockTimesHalfHoursAndQuarters() throws Exception {
        // 晚上 moves 10:30:45 to 22:30:45.
        assertEquals("2025-03-12T22:30:45", only("晚上10:30:45", "晚上10:30:45").getValue());
        // A clock time on the hour, with zero minutes and seconds.
        assertEquals("2025-03-12T14:00:00", only("14:00:00", "14:00:00").getValue());
        // 半 (half) adds 30 minutes, and the bare 八点 stays on the 12th even though the reference
        // 10:00 is already past it.
        assertEquals("2025-03-12T08:30:00", only("八点半", "八点半").getValue());
        assertEquals("2025-03-13T14:30:00", only("明天下午两点半", "明天下午两点半").getValue());
        // 一刻 is a quarter hour, so five o'clock becomes 05:15.
        assertEquals("2025-03-12T05:15:00", only("五点一刻", "五点一刻").getValue());
        // 半小时后: 10:00 plus 30 minutes.
        assertEquals("2025-03-12T10:30:00", only("半小时后", "半小时后").getValue());
        // A duration with no anchor starts at the reference: 10:00 plus one and a half hours ends
        // at 11:30.
        DateTimeModel duration = only("一个半小时", "一个半小时");
        assertEquals("2025-03-12T10:00:00", duration.getStart());
        assertEquals("2025-03-12T11:30:00", duration.getEnd());
    }

    @Test
    public void numberOnlyExtractionAsTheAlarmCircleRulesUseIt() throws Exception {
        // Kept separate from the shared extractor so its narrower setup does not leak into other
        // tests.
        FactoidExtractor numbers = new FactoidExtractor();
        numbers.init(2, Arrays.asList(EntityType.Number));
        numbers.setExecTimeOut(10000);
        try {
            // 每隔两天 (every two days) and 第十五次 (the fifteenth time): with only numbers enabled, 两
            // and 十五 come out as 2 and 15, in query order.
            List<FactoidEntity> entities = numbers.extract("每隔两天和第十五次");
            assertEquals(2, entities.size());
            assertEquals("2", entities.get(0).getRefValues().get("number"));
            assertEquals("15", entities.get(1).getRefValues().get("number"));
        } finally {
            // In finally, so a failed assertion still releases this extractor.
            numbers.destroy();
        }
    }

    @Test
    public void alarmAdapterMarksOffsetsAsTheAlarmRecognizerReadsThem() throws Exception {
        // The overload taking "alarm" adapts the entity for that domain: the offset becomes a JSON
        // string under the offset key.
        List<FactoidEntity> entities = extractor.extract("三个小时后", "alarm", ref(), ZONE);
        assertEquals(1, entities.size());
        String offset = entities.get(0).getRefValues().get("offset");
        assertTrue(offset, offset.contains("\"subType\":\"offset\""));
        JsonObject json = JsonParser.parseString(offset).getAsJsonObject();
        // Compared in whole seconds: 10:00 plus 3 hours is 13:00 on the 12th in Shanghai.
        assertEquals(new DateTime(2025, 3, 12, 13, 0, 0, ZONE).getMillis() / 1000,
                json.get("value_timestamp").getAsLong() / 1000);

        // For the alarm domain, a date-only offset is given as a whole-day duration: the 15th,
        // from 00:00:00 to 23:59:59.
        List<FactoidEntity> date = extractor.extract("三天后", "alarm", ref(), ZONE);
        JsonObject day = JsonParser.parseString(date.get(0).getRefValues().get("duration")).getAsJsonObject();
        assertEquals("2025-03-15T00:00:00", day.get("start").getAsString());
        assertEquals("2025-03-15T23:59:59", day.get("end").getAsString());
    }
}
