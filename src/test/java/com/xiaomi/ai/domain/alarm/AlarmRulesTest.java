package com.xiaomi.ai.domain.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Type;
import com.xiaomi.ai.domain.alarm.parser.Parser;
import com.xiaomi.ai.domain.alarm.parser.Semantic;
import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.parser.slot.SlotEntity;
import com.xiaomi.ai.domain.alarm.provider.processor.TimeSlotsProcessor;
import com.xiaomi.ai.domain.alarm.util.DucklingUtil;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the alarm jobs rest on: what the parser reads (operation, kind, repeat rule) and how a
 * time is resolved against the moment it is said.
 */
public class AlarmRulesTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Parser parser;

    @BeforeClass
    public static void init() throws Exception {
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        parser = new Parser();
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    private static String circleOf(String query) {
        Semantic semantic = parser.parse(query, "test");
        return semantic.getRawValue(SlotType.circle(), "") + "/" + semantic.getRawValue(SlotType.circleExtra(), "");
    }

    // Repeat rules come from the whole query; the time keeps only what follows the repeat words.
    @Test
    public void repeatRules() {
        assertEquals("workday/", circleOf("每个工作日早上八点的闹钟"));
        assertEquals("everyday/", circleOf("每天早上七点叫我起床"));
        assertEquals("everyweek/Mon", circleOf("每周一早上八点的闹钟"));
        assertEquals("/", circleOf("明天早上八点的闹钟"));
        Semantic semantic = parser.parse("每天早上七点叫我起床", "test");
        assertEquals("早上七点", semantic.getRawValue(SlotType.datetime(), ""));
        assertEquals("起床", semantic.getRawValue(SlotType.event(), ""));
    }

    // The act gives the operation, the tag the kind, "所有" the all-filter; a bare amount is an
    // offset from now; what the grammar does not cover is "other".
    @Test
    public void operationsAndKinds() {
        Semantic timer = parser.parse("倒计时五分钟", "test");
        assertEquals(intents.create, timer.intent());
        assertEquals("timer", timer.getRawValue(SlotType.action(), ""));
        assertEquals("offset", JSONObject.fromObject(timer.getValue(SlotType.datetime(), "")).getString("subType"));

        Semantic delete = parser.parse("删除所有闹钟", "test");
        assertEquals(intents.delete, delete.intent());
        assertEquals("true", delete.getRawValue(SlotType.isAllToFilter(), ""));
        assertEquals(intents.pause, parser.parse("暂停倒计时", "test").intent());
        assertEquals(intents.proceed, parser.parse("继续倒计时", "test").intent());
        assertEquals("七点半", parser.parse("把七点的闹钟改成七点半", "test").getRawValue(SlotType.newTime(), ""));

        Semantic other = parser.parse("今天天气怎么样", "test");
        assertEquals(intents.other(), other.intent());
        assertTrue(other.slots().isEmpty());
    }

    /** The time an alarm created with token at moment now rings at, or the refusal. */
    private static String resolve(String token, LocalDateTime now) {
        long timestamp = now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        AlarmIntention in = new AlarmIntention(token, "alarm", 1.0, "create");
        in.setDialogRound(1);
        in.setRelativeTimestamp(timestamp);
        for (SlotEntity entity : DucklingUtil.extractFactoidEntity(token, timestamp)) {
            if ("date_time".equals(entity.getSlot())) {
                in.setDateTime(entity.getSlotValue());
            }
        }
        new TimeSlotsProcessor().process(in, "test");
        if (in.isActionNotSupported()) {
            return in.getType().name();
        }
        return JSONObject.fromObject(in.getDateTime()).getString("value");
    }

    // A time of day already past moves to its next occurrence; "明天" said before dawn means the
    // coming morning; an explicit past date is refused.
    @Test
    public void timeResolutionPastAndFuture() {
        LocalDateTime dawn = LocalDateTime.of(2026, 12, 17, 2, 0);
        LocalDateTime morning = LocalDateTime.of(2026, 12, 17, 10, 0);

        assertEquals("2026-12-17T07:00:00", resolve("明天早上七点", dawn));
        assertEquals("2026-12-18T07:00:00", resolve("明天早上七点", morning));
        assertEquals("2026-12-17T07:00:00", resolve("七点", dawn));
        assertEquals("2026-12-17T19:00:00", resolve("七点", morning));
        assertEquals("2026-12-18T07:00:00", resolve("早上七点", morning));
        assertEquals(Type.PAST_DATETIME.name(), resolve("今天早上八点", morning));
        assertEquals(Type.PAST_DATETIME.name(), resolve("昨天早上七点", morning));
        assertFalse(Type.PAST_DATETIME.name().equals(resolve("今天早上八点", dawn)));
    }

    // A clock range said for a new alarm is split into the start it rings at and its end.
    @Test
    public void clockRangeSplitsIntoStartAndEnd() {
        long timestamp = LocalDateTime.of(2026, 12, 17, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        AlarmIntention in = new AlarmIntention("明天下午三点到五点", "alarm", 1.0, "create");
        in.setDialogRound(1);
        in.setRelativeTimestamp(timestamp);
        for (SlotEntity entity : DucklingUtil.extractFactoidEntity("明天下午三点到五点", timestamp)) {
            if ("duration".equals(entity.getSlot())) {
                in.setDuration(entity.getSlotValue());
            }
        }
        new TimeSlotsProcessor().process(in, "test");
        assertEquals("2026-12-18T15:00:00", JSONObject.fromObject(in.getDateTime()).getString("value"));
        assertEquals("2026-12-18T17:00:00", JSONObject.fromObject(in.getEndDateTime()).getString("value"));
    }

    // A monthly alarm on the 31st next rings in the next month that has a 31st.
    @Test
    public void monthlyAlarmOnThe31stSkipsShortMonths() throws Exception {
        String zone = ZoneId.systemDefault().getId();
        long aprilFirst = LocalDateTime.of(2026, 4, 1, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        DateTime alarm = DateTime.fromDateTimeString("2026-01-31T08:00:00", zone);
        DateTime next = TimeUtils.selectNearestDateTime(alarm, "monthly", "31", aprilFirst, zone, false);
        assertEquals("2026-05-31T08:00:00", next.toString("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
