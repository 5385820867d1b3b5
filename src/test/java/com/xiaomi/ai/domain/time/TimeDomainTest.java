/*
 * Runs the time skill end to end through the shared facade and then checks the utilities its
 * answers rest on. The class setup moves the JVM-wide default zones to Asia/Shanghai and points
 * the engine's data paths at a temporary folder before the facade initialises. The class teardown
 * puts the zones back. `ask` sends a query with a request timestamp, requires the time domain, and
 * turns the instructions into JSON; `speak` and `card` then read fixed positions in that list.
 * Tests on the current date build their expected values from the clock around the call, while the
 * tests with a fixed timestamp expect exact strings. The last tests call `TimeZoneUtil`,
 * `FactoidUtil`, `DictMatcher` and `TimeFacadeV3` directly.
 */
package com.xiaomi.ai.domain.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.time.core.Location;
import com.xiaomi.ai.domain.time.parser.dict.Dict;
import com.xiaomi.ai.domain.time.parser.dict.DictMatcher;
import com.xiaomi.ai.domain.time.provider.Utils.TimeUtil;
import com.xiaomi.ai.domain.time.provider.Utils.TimeZoneUtil;
import com.xiaomi.ai.domain.time.util.FactoidUtil;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.Intention;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The time skill as a client's text query reaches it: the NLU core's facade understands
 * the query (arbitrator, then the time domain's rule parser) and the domain answers with a Toast, a
 * Speak and its card. First one test per skill on the current date, then the rules they rest on.
 */
public class TimeDomainTest {

    /**
     * JUnit requires a class rule to be static; it makes one directory for the whole class and
     * deletes it afterwards.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * One singleton serves every test, so `init` must finish `initEdge` before any `ask` runs.
     */
    private static final EdgeNluFacade facade = EdgeNluFacade.getInstance();

    /** A fixed request time, Saturday 2024-06-01 10:00, for answers that follow the request time. */
    private static final long JUNE_1_2024 =
            ZonedDateTime.of(2024, 6, 1, 10, 0, 0, 0, ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();

    /**
     * Holds the defaults found at start so `restoreZone` can undo the JVM-wide change for later
     * test classes.
     */
    private static TimeZone zone;
    private static DateTimeZone jodaZone;

    /**
     * The device is in the domain's home zone, Asia/Shanghai, where local times are answered.
     */
    @BeforeClass
    public static void init() throws Exception {
        // Both defaults are saved before they are overwritten; reading them afterwards would save
        // Asia/Shanghai.
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        // Both the java.util and the Joda default are set, because the expected values are built
        // with no-argument `DateTime`, which reads Joda's default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Shanghai"));
        // The paths and the cache flag are set before `initEdge`, so the engine starts with them.
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        Config.setUseCache(true);
        facade.initEdge();
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** The answer's instructions as JSON, in order (Toast, Speak, then the card if any). */
    private static List<JsonNode> ask(String query, long timestamp) {
        EdgeRequestProps props = new EdgeRequestProps();
        EdgeRequestEnv env = new EdgeRequestEnv();
        env.setRequestId("time-test");
        // The one-argument overload passes 0 here, and those tests expect answers for the current
        // clock.
        env.setTimestamp(timestamp);
        props.setRequestEnv(env);
        props.setAsrScore(1d);
        props.setQuery(query);
        Intention intention = facade.solveIntention(props);
        // The query is the failure message, so a query routed to another domain names itself.
        assertEquals(query, "time", intention.getDomain());
        EdgeResponse response = facade.solveAnswer(intention, props);
        List<JsonNode> instructions = new ArrayList<>();
        // Converting each instruction to JSON lets the helpers read header and payload fields the
        // same way for every type.
        for (Instruction<?> instruction : response.getInstructionList()) {
            instructions.add(APIUtils.toJsonNode(instruction));
        }
        // Every answer must open with a Toast and then a Speak carrying the same text; `speak` and
        // `card` rely on those positions.
        JsonNode toast = instructions.get(0);
        assertEquals("Template.Toast", fullName(toast));
        assertEquals("SpeechSynthesizer.Speak", fullName(instructions.get(1)));
        assertEquals(toast.get("payload").get("text"), instructions.get(1).get("payload").get("text"));
        return instructions;
    }

    private static List<JsonNode> ask(String query) {
        return ask(query, 0);
    }

    /**
     * Joins namespace and name, for example "Template" and "Toast" give "Template.Toast".
     */
    private static String fullName(JsonNode instruction) {
        return instruction.get("header").get("namespace").asText() + "." + instruction.get("header").get("name").asText();
    }

    private static String speak(List<JsonNode> instructions) {
        return instructions.get(1).get("payload").get("text").asText();
    }

    /**
     * This also requires exactly three instructions, so an answer without a card fails here rather
     * than with an index error.
     */
    private static JsonNode card(List<JsonNode> instructions) {
        assertEquals(3, instructions.size());
        assertEquals("Template.Time", fullName(instructions.get(2)));
        return instructions.get(2).get("payload");
    }

    /**
     * The card's date field uses the same pattern, so expected dates are compared as strings.
     */
    private static String date(DateTime day) {
        return day.toString(TimeUtil.timePatternDate);
    }

    // One test per skill, answered for the current date.

    @Test
    public void currentTime() {
        // The answer is taken between two clock readings, so a minute that rolls over during the
        // call still matches one of them.
        DateTime before = new DateTime();
        List<JsonNode> answer = ask("现在几点");
        DateTime after = new DateTime();
        assertTrue(speak(answer), Arrays.asList("现在的时间是" + TimeUtil.formatTimeStr(before),
                "现在的时间是" + TimeUtil.formatTimeStr(after)).contains(speak(answer)));
        JsonNode card = card(answer);
        assertEquals("TIME", card.get("type").asText());
        // The card shows only hours and minutes, so either reading's HH:mm is accepted.
        assertTrue(Arrays.asList(before.toString("HH:mm"), after.toString("HH:mm")).contains(card.get("time").asText()));
        assertEquals("SearchAction<object@Calendar[localTime]>", card.get("three_level_intent_name").asText());
    }

    @Test
    public void worldTimeInACity() {
        List<JsonNode> answer = ask("伦敦现在几点");
        // London's own date is expected, which can differ from the date at home.
        DateTime london = new DateTime(DateTimeZone.forID("Europe/London"));
        // the year is spoken when London's differs from the one at home
        assertTrue(speak(answer), speak(answer).matches("现在英国伦敦的时间是(\\d+年)?" + london.toString("M月d日") + ".*"));
        JsonNode card = card(answer);
        assertEquals("伦敦", card.get("location").asText());
        // The card carries London's local date, not the home date.
        assertEquals(date(london), card.get("date").asText());
    }

    @Test
    public void todaysDate() {
        List<JsonNode> answer = ask("今天几号");
        DateTime today = new DateTime();
        // The spoken date starts with month and day followed by a full-width comma; the weekday
        // only has to appear somewhere after it.
        assertTrue(speak(answer), speak(answer).startsWith("今天是" + today.toString("M月d日，")) && speak(answer).contains(TimeUtil.getDayOfWeek(today)));
        JsonNode card = card(answer);
        assertEquals("DATE", card.get("type").asText());
        assertEquals(date(today), card.get("date").asText());
    }

    @Test
    public void tomorrowsWeekday() {
        List<JsonNode> answer = ask("明天星期几");
        // Tomorrow is taken as one calendar day after the current Joda time in the home zone.
        DateTime tomorrow = new DateTime().plusDays(1);
        assertEquals("明天是" + TimeUtil.getDayOfWeek(tomorrow), speak(answer));
        assertEquals(date(tomorrow), card(answer).get("date").asText());
    }

    @Test
    public void todaysLunarDate() {
        List<JsonNode> answer = ask("今天农历几号");
        // The lunar date follows the solar one after "，农历".
        assertTrue(speak(answer), speak(answer).startsWith("今天是") && speak(answer).contains("，农历"));
        JsonNode card = card(answer);
        assertEquals(date(new DateTime()), card.get("date").asText());
        assertEquals("ActivateAction<object@Calendar[solarLunarConversion]>", card.get("three_level_intent_name").asText());
    }

    @Test
    public void lunarDateWithoutADay() {
        // no day named: the answer and its card are today's
        List<JsonNode> answer = ask("农历几号");
        // With no day named, the expected values are built from today.
        DateTime today = new DateTime();
        assertTrue(speak(answer), speak(answer).startsWith("今天是" + today.toString("M月d日，")));
        assertEquals(date(today), card(answer).get("date").asText());
    }

    @Test
    public void leapYear() {
        List<JsonNode> answer = ask("2024年是闰年吗");
        assertEquals("2024年是闰年", speak(answer));
        // The leap-year answer has no card: only the Toast and the Speak.
        assertEquals(2, answer.size());
    }

    @Test
    public void age() {
        // The age is the current year minus the birth year, so it grows by one each January.
        assertEquals("1990年出生的人现在" + (new DateTime().getYear() - 1990) + "岁。", speak(ask("1990年出生今年多大")));
    }

    @Test
    public void daysUntilAFestival() {
        LocalDate today = LocalDate.now();
        // This is October 1 of the current year. If that date has passed, the next year's is used.
        // For example, from September 30 the answer is 1 day.
        LocalDate festival = today.withMonth(10).withDayOfMonth(1);
        List<JsonNode> answer = ask("距离国庆节还有几天");
        // On the festival day itself the answer is a fixed sentence with no count.
        if (festival.equals(today)) {
            assertEquals("今天就是国庆节哦", speak(answer));
            return;
        }
        if (festival.isBefore(today)) {
            festival = festival.plusYears(1);
        }
        // The spoken year and the card date use the festival's year, which is next year once
        // October 1 has passed.
        assertEquals("离" + festival.getYear() + "年国庆节还有" + ChronoUnit.DAYS.between(today, festival) + "天", speak(answer));
        assertEquals(festival.getYear() + "年10月1日", card(answer).get("date").asText());
    }

    @Test
    public void dateInThreeDays() {
        List<JsonNode> answer = ask("三天后是几号");
        // The day is found by adding three calendar days to the current time.
        DateTime day = new DateTime().plusDays(3);
        assertTrue(speak(answer), speak(answer).startsWith("三天后是" + day.toString("M月d日，")) && speak(answer).contains(TimeUtil.getDayOfWeek(day)));
        assertEquals(date(day), card(answer).get("date").asText());
    }

    // The rules the skills rest on.

    @Test
    public void lunarConversionBothWays() {
        // lunar to solar: the next mid-autumn day after the request
        List<JsonNode> solar = ask("农历八月十五是几号", JUNE_1_2024);
        // From the fixed request time, the next lunar 8/15 falls on a Tuesday in the same lunar
        // year.
        assertEquals("农历八月十五是9月17日，周二，农历甲辰年", speak(solar));
        assertEquals("农历甲辰年八月十五", card(solar).get("lunar").asText());
        // solar to lunar, 廿 spoken as 二十
        List<JsonNode> lunar = ask("今天农历几号", JUNE_1_2024);
        // The card writes the lunar day as 廿五, but the speech says 二十五.
        assertEquals("今天是6月1日，周六，农历甲辰年四月二十五", speak(lunar));
        assertEquals("农历甲辰年四月廿五", card(lunar).get("lunar").asText());
    }

    @Test
    public void leapYearRules() {
        // Gregorian rule: years divisible by 4 are leap years, except century years not divisible
        // by 400. So 1900 and 2100 are common years and 2000 is a leap year. A question about a
        // common year is answered "是平年".
        assertEquals("1900年是平年", speak(ask("1900年是平年吗")));
        assertEquals("2000年是闰年", speak(ask("2000年是闰年吗")));
        assertEquals("2100年不是闰年", speak(ask("2100年是闰年吗")));
        assertEquals("2023年不是闰年", speak(ask("2023年是闰年吗")));
    }

    @Test
    public void durationArithmetic() {
        // two dates, across a leap February
        assertEquals("2024年1月1日距离3月1日有60天", speak(ask("从2024年1月1日到2024年3月1日有多少天", JUNE_1_2024)));
        // a span converted to another unit
        assertEquals("三个小时有180分钟", speak(ask("三个小时是多少分钟")));
        // a whole day, whose end is its last second
        String day = "{\"type\":\"duration\",\"start_ts\":\"0\",\"end_ts\":\"86399000\"}";
        assertEquals(Long.valueOf(1), FactoidUtil.durationConvert(day, "day"));
        assertEquals(Long.valueOf(24), FactoidUtil.durationConvert(day, "hour"));
        // Input that is not JSON converts to 0 rather than throwing.
        assertEquals(Long.valueOf(0), FactoidUtil.durationConvert("not json", "day"));
    }

    @Test
    public void timeAfterADuration() {
        // resolved against the request time; a day other than today is spoken with its date
        List<JsonNode> answer = ask("10分钟后是几点", JUNE_1_2024);
        // 10:00 plus 10 minutes is 10:10. The answer names the date because the fixed request day
        // is not today.
        assertEquals("10分钟后的时间是2024年6月1日上午10点10分", speak(answer));
        assertEquals("10:10", card(answer).get("time").asText());
    }

    @Test
    public void weekdayAndDateConfirmed() {
        // The fixed request time falls on a Saturday, so it confirms Saturday and denies the next
        // day.
        assertEquals("今天是星期六", speak(ask("今天是不是星期六", JUNE_1_2024)));
        List<JsonNode> date = ask("今天是不是6月2号", JUNE_1_2024);
        assertEquals("今天不是6月2号", speak(date));
        assertEquals("ConfirmAction<object@Calendar[localDate]>", card(date).get("three_level_intent_name").asText());
    }

    @Test
    public void timeZones() {
        // This instant is 02:00 UTC: it is 10:00 in Shanghai (UTC+8) and 03:00 in London on summer
        // time (UTC+1).
        long instant = new DateTime(2024, 6, 1, 2, 0, DateTimeZone.UTC).getMillis();
        // no place: the default zone, Asia/Shanghai
        assertEquals(10, TimeZoneUtil.getLocationTime("t", null, instant).getHourOfDay());
        // London keeps summer time in June
        Location london = new Location("英国", "", "伦敦", "Europe/London", "Europe/London");
        assertEquals(3, TimeZoneUtil.getLocationTime("t", london, instant).getHourOfDay());
        // a zone id Joda does not know falls back to the default zone
        Location unknown = new Location("", "", "", "Mars/Olympus", "Mars/Olympus");
        // An unknown zone id gives the same hour as no location at all, 10.
        assertEquals(10, TimeZoneUtil.getLocationTime("t", unknown, instant).getHourOfDay());
        // a province and a country of the region dictionaries
        JsonNode california = card(ask("加州现在几点"));
        // The dictionary turns the short name 加州 into its full name, and the card date is taken in
        // Los Angeles time.
        assertEquals("加利福尼亚州", california.get("location").asText());
        assertEquals(date(new DateTime(DateTimeZone.forID("America/Los_Angeles"))), california.get("date").asText());
        assertTrue(speak(ask("日本现在几点")).startsWith("现在日本的时间是"));
        DateTime tokyo = new DateTime(DateTimeZone.forID("Asia/Tokyo"));
        // The weekday and the card date are Tokyo's, which can differ from the home day near
        // midnight.
        List<JsonNode> weekday = ask("东京今天星期几");
        assertEquals("今天是" + TimeUtil.getDayOfWeek(tokyo), speak(weekday));
        assertEquals(date(tokyo), card(weekday).get("date").asText());
    }

    @Test
    public void placeFollowedByTheStartOfALongerName() {
        // 特 begins the longer name 香港特别行政区, which the text does not finish
        List<Dict.Slot> cities = new DictMatcher().getDictSlots("香港特区现在几点").get("city");
        assertEquals(1, cities.size());
        assertEquals("香港", cities.get(0).token);
        // The end index includes its last character: 香 and 港 are characters 0 and 1.
        assertEquals(1, cities.get(0).endIndex);
    }

    @Test
    public void ruleParse() throws Exception {
        // The rule parser is called directly with an empty environment and returns its JSON
        // result.
        TimeFacadeV3 time = TimeFacadeV3.getInstance();
        EdgeRequestEnv env = new EdgeRequestEnv();
        // the weekday question is not part of the time
        JSONObject weekday = time.parse("明天星期几", env);
        assertEquals("SearchAction<object@Calendar[localWeekDay]>", weekday.getString("intentName"));
        // The start token is only 明天; 星期几 goes into the intent, not the time.
        assertEquals("明天", weekday.getString("startTimeToken"));
        // a place becomes the time zone
        JSONObject world = time.parse("纽约时间", env);
        assertEquals("SearchAction<object@Calendar[worldTime]>", world.getString("intentName"));
        assertEquals("America/New_York", world.getJSONObject("location").getString("zoneId"));
        // two times in query order, and the unit asked for
        JSONObject interval = time.parse("从今天到春节还有多少天", env);
        assertEquals("今天", interval.getString("startTimeToken"));
        assertEquals("春节", interval.getString("endTimeToken"));
        assertEquals("day", interval.getJSONArray("units").getString(0));
        // a query the grammar does not cover
        JSONObject other = time.parse("今天天气怎么样", env);
        // A query the parser cannot cover still yields an object, but without the `intentName`
        // key.
        assertFalse(other.has("intentName"));
        // The props overload is given the query and the environment through an instance
        // initializer; for a non-time query its intents are null.
        assertNull(time.parse(new EdgeRequestProps() {
            {
                setQuery("播放音乐");
                setRequestEnv(env);
            }
        }).getIntentsWithRelation());
    }
}
