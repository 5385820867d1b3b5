/*
 * Drives the alarm skill end to end through the shared EdgeNluFacade. Each query carries the
 * client's alerts in an Alerts.AlertsState context and must resolve to an intention in the alarm
 * domain. That intention then yields an answer whose instructions are checked by name, payload and
 * spoken text. Events are sent with an offline session holding the intention from a fresh alarm
 * query, and that session routes them back to this skill. Dates are built from today plus one day,
 * so the datetime checks compare prefixes or suffixes rather than fixed days.
 */
package com.xiaomi.ai.domain.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Alerts;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.Intention;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alarm skill as a client reaches it: a text query (with the client's list in the context)
 * through the NLU facade, and the client's events.
 */
public class AlarmSkillTest {

    /**
     * The class rule makes one temporary folder per class run for the extracted NLP data and the
     * object cache, and deletes it after the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final EdgeNluFacade facade = EdgeNluFacade.getInstance();
    /**
     * TOMORROW is computed once, when the class loads, from the local clock in yyyy-MM-dd form,
     * and is used as the date prefix of every fixture datetime.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    @BeforeClass
    public static void init() throws Exception {
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        // a core another test started keeps its domains; a second init would add each again
        facade.release();
        facade.initEdge();
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    private static Alerts.Alert alarm(String id, String datetime, String status) {
        return new Alerts.Alert().setId(id).setType(0).setDatetime(datetime).setCircle("once").setStatus(status);
    }

    private static Alerts.Alert timer(String id, String status) {
        // A timer carries its length as an offset, here five minutes, on top of a datetime at
        // midnight of TOMORROW.
        return new Alerts.Alert().setId(id).setType(2).setDatetime(TOMORROW + "T00:00:00").setOffset("+00:05:00")
                .setCircle("once").setStatus(status);
    }

    /**
     * Every request has an ASR score of 1 and exactly one context, the given alerts list, which is
     * how the skill sees what the client already has.
     */
    private static EdgeRequestProps request(String query, List<Alerts.Alert> alerts) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setRequestEnv(new EdgeRequestEnv());
        props.setAsrScore(1d);
        props.setQuery(query);
        props.setRequestId("alarm-test");
        List<Context> contexts = new ArrayList<>();
        contexts.add(APIUtils.buildContext(new Alerts.AlertsState().setAlerts(alerts)));
        props.setContexts(contexts);
        return props;
    }

    /** The instructions of the answer, each as "Namespace.Name" then its payload. */
    private static List<Instruction<?>> ask(String query, Alerts.Alert... alerts) {
        EdgeRequestProps props = request(query, Arrays.asList(alerts));
        Intention intention = facade.solveIntention(props);
        // The query is passed as the assertion message, so a query routed to another domain names
        // itself in the failure.
        assertEquals(query, "alarm", intention.getDomain());
        // the engine hands the client this intent as Nlp.IntentsWithRelation
        assertTrue(IntentUtils.toJsonNode(intention.getOriginIntention().getIntentsWithRelation()).toString().contains("\"domain\":\"alarm\""));
        // The intention from solveIntention is passed back with the same props, so solveAnswer
        // sees the same alerts context.
        EdgeResponse response = facade.solveAnswer(intention, props);
        return response.getInstructionList();
    }

    private static List<String> names(List<Instruction<?>> instructions) {
        return instructions.stream().map(Instruction::getFullName).collect(Collectors.toList());
    }

    private static JsonNode payload(List<Instruction<?>> instructions, int index) {
        return APIUtils.toJsonNode(instructions.get(index).getPayload());
    }

    /** The operation, then Speak and Toast with the same text, which follow it. */
    private static void assertAnswer(List<Instruction<?>> instructions, String operation, String text) {
        // The expected names are the operation, then Speak, then Toast, and the operation is left
        // out when it is null.
        List<String> expected = new ArrayList<>();
        if (operation != null) {
            expected.add(operation);
        }
        expected.add("SpeechSynthesizer.Speak");
        expected.add("Template.Toast");
        assertEquals(expected, names(instructions));
        // This is the index of Speak: 1 when an operation leads and 0 when none does, and the
        // Toast is always the next one.
        int speak = expected.size() - 2;
        assertEquals(text, payload(instructions, speak).get("text").asText());
        assertEquals(text, payload(instructions, speak + 1).get("text").asText());
        if (operation != null) {
            // The Speak header's dependence must carry the id of the leading operation
            // instruction.
            String id = instructions.get(0).getId();
            assertEquals(id, instructions.get(speak).getHeader().getDependence().get().getId());
        }
    }

    /**
     * Collects the ids array of an operation payload in order; a payload with no ids field makes
     * get return null and forEach throw a NullPointerException.
     */
    private static List<String> ids(JsonNode payload) {
        List<String> ids = new ArrayList<>();
        payload.get("ids").forEach(id -> ids.add(id.asText()));
        return ids;
    }

    @Test
    public void createAlarmToWakeUp() {
        List<Instruction<?>> answer = ask("明天早上七点叫我起床");
        JsonNode set = payload(answer, 0);
        assertEquals("alarm", set.get("type").asText());
        assertTrue(set.get("datetime").asText().endsWith("T07:00:00"));
        assertEquals("once", set.get("circle").asText());
        // "该起床了" is the reminder text the skill derives from the "叫我起床" part of the query.
        assertEquals("该起床了", set.get("reminder").asText());
        // in the small hours "明天早上" is read as this morning, which is spoken without a day
        String day = set.get("datetime").asText().startsWith(TOMORROW) ? "明天" : "";
        assertAnswer(answer, "Alerts.SetAlert", "好的，将在" + day + "上午7点叫醒你");
    }

    @Test
    public void createWorkdayAlarm() {
        List<Instruction<?>> answer = ask("每个工作日早上八点的闹钟");
        JsonNode set = payload(answer, 0);
        assertEquals("workday", set.get("circle").asText());
        assertTrue(set.get("datetime").asText().endsWith("T08:00:00"));
        assertAnswer(answer, "Alerts.SetAlert", "好的，已帮你定好每个工作日上午8点的闹钟");
    }

    @Test
    public void createReminderInTenMinutes() {
        List<Instruction<?>> answer = ask("十分钟后提醒我关火");
        JsonNode set = payload(answer, 0);
        assertEquals("reminder", set.get("type").asText());
        // The pattern accepts an offset of ten minutes or of ten minutes and one second.
        assertTrue(set.get("offset").asText(), set.get("offset").asText().matches("\\+00:10:0[01]"));
        assertEquals("关火", set.get("reminder").asText());
        // Only the frame of the text is fixed, because the time in the middle changes with the
        // clock.
        assertTrue(payload(answer, 1).get("text").asText().matches("日历已定好，.*我会提醒你关火"));
    }

    @Test
    public void createTimer() {
        List<Instruction<?>> answer = ask("倒计时五分钟");
        JsonNode set = payload(answer, 0);
        assertEquals("timer", set.get("type").asText());
        assertTrue(set.get("offset").asText(), set.get("offset").asText().matches("\\+00:05:0[01]"));
        assertAnswer(answer, "Alerts.SetAlert", "好的，五分钟后我会提醒你");
    }

    @Test
    public void queryAlarms() {
        // The result lists the closed alarm a2 but leaves out the timer t1, so a query for alarms
        // filters by kind and not by status.
        List<Instruction<?>> answer = ask("我有哪些闹钟", alarm("a1", TOMORROW + "T07:00:00", "on"),
                alarm("a2", TOMORROW + "T22:00:00", "off"), timer("t1", "on"));
        assertEquals(Arrays.asList("a1", "a2"), ids(payload(answer, 0)));
        assertAnswer(answer, "Alerts.QueryAlerts", "找到了2个闹钟");
    }

    @Test
    public void closeTomorrowsAlarmThatWasSet() {
        // the time the skill gave when the alarm was set is the one it finds again
        String datetime = payload(ask("明天七点的闹钟"), 0).get("datetime").asText();
        List<Instruction<?>> answer = ask("关掉明天七点的闹钟", alarm("a1", datetime, "on"),
                alarm("a2", TOMORROW + "T22:00:00", "on"));
        // Only a1 matches the spoken time; a2 at 22:00 on the same day is left out.
        assertEquals(Collections.singletonList("a1"), ids(payload(answer, 0)));
        assertAnswer(answer, "Alerts.DisableAlerts", "好的，已为你关闭该闹钟");
    }

    @Test
    public void deleteAllAlarmsShowsThemToPick() {
        List<Instruction<?>> answer = ask("删除所有闹钟", alarm("a1", TOMORROW + "T07:00:00", "on"),
                alarm("a2", TOMORROW + "T22:00:00", "off"));
        assertEquals(Arrays.asList("a1", "a2"), ids(payload(answer, 0)));
        assertAnswer(answer, "Alerts.QueryAlerts", "来这里操作一下吧");
    }

    @Test
    public void modifyAlarmTime() {
        // a bare new hour is on the item's day, in its half of the day
        String datetime = payload(ask("明天早上七点叫我起床"), 0).get("datetime").asText();
        List<Instruction<?>> answer = ask("把明天早上七点的闹钟改到八点", alarm("a1", datetime, "on"),
                alarm("a2", TOMORROW + "T22:00:00", "on"));
        JsonNode modify = payload(answer, 0);
        assertEquals("a1", modify.get("id").asText());
        // The new time keeps a1's date and changes only the hour, so a value ending in T07:00:00
        // must come back ending in T08:00:00.
        assertEquals(datetime.replace("T07:", "T08:"), modify.get("datetime").asText());
        assertAnswer(answer, "Alerts.ModifyAlert", "闹钟打开了，来修改下吧");
    }

    @Test
    public void pauseAndResumeTimer() {
        Alerts.Alert alarm = alarm("a1", TOMORROW + "T07:00:00", "on");
        // Pausing picks the running timer and skips the alarm, and resuming needs the same timer
        // in status suspend.
        List<Instruction<?>> paused = ask("暂停倒计时", alarm, timer("t1", "on"));
        assertEquals(Collections.singletonList("t1"), ids(payload(paused, 0)));
        assertAnswer(paused, "Alerts.PauseTimers", "好的，倒计时暂停了");

        List<Instruction<?>> resumed = ask("继续倒计时", alarm, timer("t1", "suspend"));
        assertEquals(Collections.singletonList("t1"), ids(payload(resumed, 0)));
        assertAnswer(resumed, "Alerts.ResumeTimers", "好的，倒计时继续");
    }

    // Which items an operation is meant for: by repeat rule, by time of day, by status (opening
    // takes the closed ones), by kind.
    @Test
    public void filterPicksTheMeantItems() {
        // The two weekly alarms differ only in the weekday field of their circleExtra rule, 1 for
        // w1 and 3 for w3, and only w1 is picked.
        Alerts.Alert monday = alarm("w1", "2026-12-14T06:30:00", "on").setCircle("everyweek").setCircleExtra("0 30 6 ? * 1 *");
        Alerts.Alert wednesday = alarm("w3", "2026-12-16T06:30:00", "on").setCircle("everyweek").setCircleExtra("0 30 6 ? * 3 *");
        Alerts.Alert morning = alarm("a1", TOMORROW + "T07:00:00", "on");
        Alerts.Alert evening = alarm("a2", TOMORROW + "T22:00:00", "on");
        Alerts.Alert closed = alarm("a3", TOMORROW + "T09:00:00", "off");
        Alerts.Alert timer = timer("t1", "on");

        assertEquals(Collections.singletonList("w1"),
                ids(payload(ask("关掉每周一的闹钟", monday, wednesday, morning, evening, closed, timer), 0)));
        assertEquals(Collections.singletonList("a2"),
                ids(payload(ask("关掉晚上十点的闹钟", monday, morning, evening, closed, timer), 0)));
        // Opening without naming a time picks only the item in status off, a3, and leaves the
        // alarms already on untouched.
        List<Instruction<?>> opened = ask("打开闹钟", monday, morning, evening, closed, timer);
        assertEquals(Collections.singletonList("a3"), ids(payload(opened, 0)));
        assertAnswer(opened, "Alerts.EnableAlerts", "好的，打开咯");
        // Naming the timer kind picks t1 even when a weekly alarm is also present.
        assertEquals(Collections.singletonList("t1"),
                ids(payload(ask("删除倒计时", monday, timer), 0)));
    }

    // When several items match, or one needs a yes, the skill asks or shows them and does nothing.
    @Test
    public void severalMatchesAskOrShow() {
        Alerts.Alert morning = alarm("a1", TOMORROW + "T07:00:00", "on");
        Alerts.Alert evening = alarm("a2", TOMORROW + "T22:00:00", "on");

        // With two candidates and no filter, the skill sends QueryAlerts listing both instead of
        // disabling either.
        List<Instruction<?>> close = ask("关掉闹钟", morning, evening);
        assertEquals(Arrays.asList("a1", "a2"), ids(payload(close, 0)));
        assertAnswer(close, "Alerts.QueryAlerts", "来这里操作一下吧");

        // The all-filter disables both alarms at once, but deleting all of them asks for a yes
        // first and sends no instruction, even with a single alarm.
        assertAnswer(ask("关闭所有闹钟", morning, evening), "Alerts.DisableAlerts", "好的，全关了");
        assertAnswer(ask("删除所有闹钟", morning), null, "你只有1个闹钟, 确定删除吗？");
        Alerts.Alert reminder = alarm("r1", TOMORROW + "T10:00:00", "on").setType(1);
        // A reminder, that is an alarm with type set to 1, is described by its day and hour in the
        // confirmation question.
        assertAnswer(ask("删除提醒", reminder), null, "找到一个明天上午10点的提醒, 确定删除吗？");
        // With an empty list the skill says there is nothing to close and sends no operation.
        assertAnswer(ask("关掉闹钟"), null, "你还没有创建闹钟，不需要关闭哦");
    }

    // What can't be done is said, with no instruction: stopping an alarm, a time in the past, no
    // time at all.
    @Test
    public void refusals() {
        // Each refusal is spoken with no leading operation: stopping is unsupported, a past time
        // is refused, and a query with no time is not understood.
        assertAnswer(ask("停止闹钟"), null, "暂不支持该操作");
        assertAnswer(ask("昨天早上七点的闹钟"), null, "抱歉，我只能定未来时间的闹钟");
        assertAnswer(ask("设个闹钟"), null, "小爱还是没明白你想要设置的时间，先退下去反思了");
    }

    /**
     * An event as the client sends it after an alarm answer: its session holds the intention the
     * alarm skill gave, by which an event several domains take (Application.CheckAppsFailed) comes
     * back to the alarm skill.
     */
    private static EdgeResponse event(EventPayload payload) throws Exception {
        // The session is filled from a fresh alarm query written through IntentUtils, and the
        // event request then carries only that session context and an empty query.
        EdgeRequestProps query = request("明天早上七点叫我起床", Collections.emptyList());
        Nlp.OfflineSessionItemInfo item = new Nlp.OfflineSessionItemInfo().setIntention((ObjectNode)
                IntentUtils.writeIntentsWithRelation(facade.solveIntention(query).getOriginIntention().getIntentsWithRelation()));
        EdgeRequestProps props = request("", Collections.emptyList());
        props.setContexts(Collections.singletonList(APIUtils.buildContext(
                new Nlp.OfflineSession().setData(Collections.singletonList(item)))));
        return facade.handleEvent(APIUtils.buildEvent(payload), props);
    }

    @Test
    public void alertsResultEvent() throws Exception {
        // A failed create is spoken as a failure and a successful query reads back its count.
        EdgeResponse failed = event(new Alerts.AlertsResult().setOperation("create").setSuccess(false));
        assertAnswer(failed.getInstructionList(), null, "抱歉，创建闹钟失败了，请稍后再试");

        EdgeResponse listed = event(new Alerts.AlertsResult().setOperation("query").setSuccess(true)
                .setAlerts(Arrays.asList(alarm("a1", TOMORROW + "T07:00:00", "on"), alarm("a2", TOMORROW + "T22:00:00", "off"))));
        assertAnswer(listed.getInstructionList(), null, "找到了2个闹钟");

        EdgeResponse done = event(new Alerts.AlertsResult().setOperation("delete").setSuccess(true));
        // A successful delete produces no instruction at all.
        assertEquals(Collections.emptyList(), done.getInstructionList());
    }

    @Test
    public void checkAppsFailedEvent() throws Exception {
        // Even with an empty app list, the event reaches the alarm skill because of the alarm
        // intention in the session.
        EdgeResponse response = event(new Application.CheckAppsFailed().setApps(Collections.emptyList()));
        assertAnswer(response.getInstructionList(), null, "没有找到能设置闹钟的应用，暂时不能帮你操作了");
    }
}
