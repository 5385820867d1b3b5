/*
 * Runs Duckling-based parsing on Chinese queries from one context at 2025-03-12 10:00 in the JVM's
 * zone. It checks both the factoids adapted for a domain, which are JSON strings keyed per domain,
 * and the unadapted models built from the answers. ALARM_OPTIONS names its dimensions as enum
 * values and TIME_OPTIONS names the same three as strings. Each extract call passes a domain name,
 * while the static parse returns models with no domain applied. Expected instants come from
 * millis, built in the same zone as the context, so the checks hold whatever zone the JVM runs in.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.ai.domain.alarm.parser.slot.SlotEntity;
import com.xiaomi.ai.domain.alarm.util.DucklingUtil;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.EnumeratedDimension;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Duckling answers turned into factoids and adapted for the alarm and time domains, with the
 * options those skills pass, relative to Wednesday 2025-03-12 10:00. Like the skills, the
 * reference is in the JVM's own zone, which the adapters also read date texts in.
 */
public class DucklingParserTest {
    /**
     * Taken from the JVM rather than fixed, because the adapters read date texts in that zone;
     * millis uses it too, so the expected numbers agree.
     */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * The reference instant and the Chinese locale shared by every call.
     */
    private static final Types.Context CONTEXT =
            new Types.Context(ZonedDateTime.of(2025, 3, 12, 10, 0, 0, 0, ZONE), Locale.CHINA);
    private static final Types.Options ALARM_OPTIONS = new Types.Options(
            Arrays.asList(EnumeratedDimension.Date, EnumeratedDimension.Duration, EnumeratedDimension.Time), false);
    /**
     * The same three dimensions, given by name, as the time skill passes them.
     */
    private static final Types.Options TIME_OPTIONS =
            new Types.Options(new HashSet<>(Arrays.asList("date", "duration", "time")), false);

    /**
     * Epoch milliseconds for a 2025 date and minute, at second zero in ZONE, for comparison with
     * the *_timestamp fields.
     */
    private static long millis(int month, int day, int hour, int minute) {
        return ZonedDateTime.of(2025, month, day, hour, minute, 0, 0, ZONE).toInstant().toEpochMilli();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void alarmDomain() throws Exception {
        // A new parser for each query, so nothing carries over between calls; 叫我 (wake me) is not
        // part of the token.
        List<FactoidEntity> time = new DucklingParser().extract("明天早上八点叫我", CONTEXT, ALARM_OPTIONS, "alarm").getFactoids();
        assertEquals(1, time.size());
        assertEquals("明天早上八点", time.get(0).getToken());
        JsonObject dateTime = json(time.get(0).getRefValues().get("date_time"));
        assertEquals(millis(3, 13, 8, 0), dateTime.get("value_timestamp").getAsLong());
        // A point in time that was named outright is marked concrete, unlike the offset below.
        assertEquals("concrete", dateTime.get("subType").getAsString());

        List<FactoidEntity> offset = new DucklingParser().extract("十分钟后提醒我", CONTEXT, ALARM_OPTIONS, "alarm").getFactoids();
        JsonObject later = json(offset.get(0).getRefValues().get("offset"));
        // 十分钟后 (ten minutes later): 10:00 + 10 minutes = 10:10 on the 12th.
        assertEquals(millis(3, 12, 10, 10), later.get("value_timestamp").getAsLong());

        List<FactoidEntity> duration = new DucklingParser().extract("一个半小时", CONTEXT, ALARM_OPTIONS, "alarm").getFactoids();
        assertEquals("duration", duration.get(0).getSubType());
        // One and a half hours from the reference: start 10:00, end 11:30.
        JsonObject span = json(duration.get(0).getRefValues().get("duration"));
        assertEquals(millis(3, 12, 10, 0), span.get("start_timestamp").getAsLong());
        assertEquals(millis(3, 12, 11, 30), span.get("end_timestamp").getAsLong());

        // Words for "now" are no time to set an alarm for.
        assertTrue(new DucklingParser().extract("现在", CONTEXT, ALARM_OPTIONS, "alarm").getFactoids().isEmpty());
    }

    @Test
    public void alarmSkillSlots() {
        long reference = millis(3, 12, 10, 0);
        // The alarm skill's helper takes the reference as epoch milliseconds and returns slot
        // entities.
        List<SlotEntity> slots = DucklingUtil.extractFactoidEntity("三个小时后提醒我", reference);
        // One phrase yields two slots with the same token and value; the set comparison below
        // leaves their order free.
        assertEquals(2, slots.size());
        for (SlotEntity slot : slots) {
            assertEquals("三个小时后", slot.getToken());
            JsonObject value = json(slot.getSlotValue());
            // 10:00 plus 3 hours.
            assertEquals(millis(3, 12, 13, 0), value.get("value_timestamp").getAsLong());
            assertEquals("offset", value.get("subType").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("date_time", "offset")),
                new HashSet<>(Arrays.asList(slots.get(0).getSlot(), slots.get(1).getSlot())));
    }

    @Test
    public void timeDomain() throws Exception {
        // The time domain puts the value under start_time with a ts field: 15 March at midnight.
        List<FactoidEntity> date = new DucklingParser().extract("三天后是几号", CONTEXT, TIME_OPTIONS, "time").getFactoids();
        assertEquals(1, date.size());
        JsonObject start = json(date.get(0).getRefValues().get("start_time"));
        assertEquals("date", start.get("type").getAsString());
        assertEquals(millis(3, 15, 0, 0), start.get("ts").getAsLong());

        // 中秋节 is typed as a lunar date with the festival flag set, at midnight on 6 October 2025.
        List<FactoidEntity> festival = new DucklingParser().extract("中秋节是哪天", CONTEXT, TIME_OPTIONS, "time").getFactoids();
        JsonObject midAutumn = json(festival.get(0).getRefValues().get("start_time"));
        assertEquals("lunar_date", midAutumn.get("type").getAsString());
        assertTrue(midAutumn.get("festivalFlag").getAsBoolean());
        assertEquals("中秋节", midAutumn.get("norm_token").getAsString());
        assertEquals(millis(10, 6, 0, 0), midAutumn.get("ts").getAsLong());

        // A range with 到 is split into its two ends, each parsed again on its own.
        List<FactoidEntity> range = new DucklingParser().extract("下周五下午三点到五点", CONTEXT, TIME_OPTIONS, "time").getFactoids();
        // 下周五下午三点 is seven characters from index 0 and 到 sits at 7, so 五点 starts at 8 and its end
        // index is 10.
        assertEquals(2, range.size());
        assertEquals("下周五下午三点", range.get(0).getToken());
        assertEquals(0, range.get(0).getBeginIndex());
        assertEquals("五点", range.get(1).getToken());
        assertEquals(8, range.get(1).getBeginIndex());
        assertEquals(10, range.get(1).getEndIndex());
    }

    @Test
    public void answersBecomeModels() {
        // The static parse applies no domain adapter, so the range stays one factoid with a
        // duration model and sub-type interval.
        DucklingEntities result = DucklingParser.parse("下周五下午三点到五点", CONTEXT, TIME_OPTIONS);
        assertEquals(1, result.getFactoids().size());
        DateTimeModel range = result.getFactoids().get(0).getRefDateTimeModelMap().get("duration");
        assertEquals("2025-03-21T15:00:00", range.getStart());
        assertEquals("2025-03-21T17:00:00", range.getEnd());
        assertEquals("interval", result.getFactoids().get(0).getSubType());

        DateTimeModel lunar = DucklingParser.parse("农历八月十五", CONTEXT, TIME_OPTIONS)
                .getFactoids().get(0).getRefDateTimeModelMap().get("lunar_date");
        assertEquals("2025-10-06", lunar.getValue());
        // The calendar field records that the input was a lunar date.
        assertEquals("lunar", lunar.getCalendar());

        // A bare clock time already past today is the next one.
        DateTimeModel halfPast = DucklingParser.parse("八点半", CONTEXT, TIME_OPTIONS)
                .getFactoids().get(0).getRefDateTimeModelMap().get("date_time");
        // 08:30 is before the reference 10:00, so the 20:30 of the same day is taken, twelve hours
        // on.
        assertEquals("2025-03-12T20:30:00", halfPast.getValue());

        // numeral is added to the options here; the answer comes back as 123 with sub-type number.
        List<FactoidEntity> numbers = DucklingParser.parse("一百二十三",
                CONTEXT, new Types.Options(new HashSet<>(Arrays.asList("duration", "time", "numeral")), false)).getFactoids();
        assertEquals("123", numbers.get(0).getRefValues().get("number"));
        assertEquals("number", numbers.get(0).getSubType());

        // A query that mixes a date word with other words still yields a factoid.
        assertFalse(DucklingParser.parse("明天天气", CONTEXT, TIME_OPTIONS).getFactoids().isEmpty());
        // 打开空调 (turn on the air conditioner) contains no date, time or duration, so there are no
        // answers at all.
        assertTrue(DucklingParser.parse("打开空调", CONTEXT, TIME_OPTIONS).getAnswers().isEmpty());
    }
}
