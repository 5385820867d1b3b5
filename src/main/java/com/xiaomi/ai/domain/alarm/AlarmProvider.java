/*
 * Turns a parsed alarm semantic, together with the alarm list the client sent in its context, into
 * the instructions that carry out and voice the answer. provide drives the flow: buildIntention
 * fills one AlarmIntention from the slots and the list, and the four slot processors run on it in
 * fixed order. Next the create rule or the non-create processor settles it, ToSpeakCenter words
 * the reply, and operationPayload picks the Alerts instruction. Speech and toast are made to
 * depend on that instruction when one is sent. Every step reads and changes the same intention, so
 * the calls must keep this order.
 */
package com.xiaomi.ai.domain.alarm;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.Alerts;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.base.QuestionType;
import com.xiaomi.ai.domain.alarm.base.SessionStatus;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Type;
import com.xiaomi.ai.domain.alarm.parser.Semantic;
import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.provider.ContextUtils;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.provider.Utils.InstructionUtil;
import com.xiaomi.ai.domain.alarm.provider.operate.NonCreateInheritProcessorOfAivsMiai;
import com.xiaomi.ai.domain.alarm.provider.processor.CircleSlotsProcessor;
import com.xiaomi.ai.domain.alarm.provider.processor.EventSlotsProcessor;
import com.xiaomi.ai.domain.alarm.provider.processor.OperationSlotsProcessor;
import com.xiaomi.ai.domain.alarm.provider.processor.TimeSlotsProcessor;
import com.xiaomi.ai.domain.alarm.provider.speak.ToSpeakCenter;
import com.xiaomi.ai.domain.alarm.util.DucklingUtil;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Status;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers an alarm semantic: builds the AlarmIntention from the semantic and the client's list
 * (context Alerts.AlertsState), runs the slot processors, the filter of the items the operation is
 * meant for and the reply text, then gives the Alerts instruction with Speak and Toast.
 */
public class AlarmProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmProvider.class);

    /**
     * Made once per provider and reused by every call to provide.
     */
    private final TimeSlotsProcessor timeSlotsProcessor = new TimeSlotsProcessor();
    private final CircleSlotsProcessor circleSlotsProcessor = new CircleSlotsProcessor();
    private final EventSlotsProcessor eventSlotsProcessor = new EventSlotsProcessor();
    private final OperationSlotsProcessor operationSlotsProcessor = new OperationSlotsProcessor();

    /**
     * timestamp: the moment the semantic's times were read against (now when 0).
     */
    public EdgeResponse provide(Semantic semantic, long timestamp, EdgeRequestProps props) {
        ParamPackage pp = new ParamPackage(props.getRequestId(), 0L);
        AlarmIntention in = buildIntention(semantic, alarmItems(props));
        // Zero keeps the relative timestamp the intention set for itself, which buildIntention
        // already copied to the parser timestamp.
        if (timestamp > 0) {
            in.setRelativeTimestamp(timestamp);
            in.setParserTimestamp(timestamp);
        }

        timeSlotsProcessor.process(in, pp.requestId());
        circleSlotsProcessor.process(in, pp);
        eventSlotsProcessor.process(in, pp.requestId());
        operationSlotsProcessor.process(in, pp);
        if (in.isCreateOperation()) {
            // One round only: a create with no time it can ring at is answered as such.
            if (!in.isActionNotSupported() && !in.isSetSpecifiedTime()) {
                in.setActionNotSupported();
                in.setType(Type.LACK_OF_TIME);
            }
            // operationPayload sends SetAlert only when this marked the intention complete.
            in.setComplete(in.hasEnoughSlotForCreateIntention());
            in.setSessionStatus(SessionStatus.SINGLE_DIALOG);
        } else if (!in.isActionNotSupported()) {
            // Non-create operations go through this processor only while the action is supported;
            // operationPayload later reads the items from the same intention.
            NonCreateInheritProcessorOfAivsMiai.process(in, pp);
        }
        // Worded after every change to the intention; operationPayload reads this text back to
        // tell a question from a statement.
        String toSpeak = ToSpeakCenter.INSTANCE.getToSpeak(in, pp);

        List<Instruction> instructions = new ArrayList<>();
        InstructionPayload operation = in.isActionNotSupported() ? null : operationPayload(in, semantic, toSpeak);
        // With no operation, the speech and toast depend on nothing.
        Instruction depend = operation == null ? null
                : InstructionUtil.appendInstructionWithDepend(instructions, operation);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, toSpeak, toSpeak, in.getQuery(), depend);

        LOGGER.info("{} alarm answer {}: {}", pp.requestId(), in.getOperation(), toSpeak);
        return response(instructions);
    }

    /** The instructions as a successful answer. */
    static EdgeResponse response(List<Instruction> instructions) {
        EdgeResponse response = new EdgeResponse();
        // Copied one by one to move from the raw list to the List<Instruction<?>> the response
        // takes; an empty list still gets status 200.
        List<Instruction<?>> list = new ArrayList<>();
        for (Instruction instruction : instructions) {
            list.add(instruction);
        }
        response.setInstructionList(list);
        response.setStatus(Status.fromCode(200));
        return response;
    }

    /**
     * The intent is the operation; Duckling's date_time becomes the time (an offset one the
     * offset), its other readings the duration.
     */
    static AlarmIntention buildIntention(Semantic semantic, JSONArray alarmItems) {
        String action = semantic.getValue(SlotType.action(), "alarm");
        AlarmIntention in = new AlarmIntention(semantic.query(), action, 1.0, semantic.intent().name());
        in.setDialogRound(1);
        in.setParserTimestamp(in.getRelativeTimestamp());
        if (semantic.exitSlotType(SlotType.datetime())) {
            String value = semantic.getValue(SlotType.datetime(), null);
            // An offset reading is told apart by the literal "subType":"offset" in the slot's
            // JSON; a null value goes to setDateTime.
            if (value != null && value.contains("\"subType\":\"offset\"")) {
                in.setOffset(value);
            } else {
                in.setDateTime(value);
            }
            in.setDateTimeOrigin(semantic.getRawValue(SlotType.datetime(), null));
        }
        if (semantic.exitSlotType(SlotType.duration())) {
            in.setDuration(semantic.getValue(SlotType.duration(), null));
            in.setDurationOrigin(semantic.getRawValue(SlotType.duration(), null));
        }
        if (semantic.exitSlotType(SlotType.circle())) {
            in.setCircle(semantic.getRawValue(SlotType.circle(), null));
        }
        if (semantic.exitSlotType(SlotType.circleExtra())) {
            in.setCircleExtra(semantic.getRawValue(SlotType.circleExtra(), ""));
        }
        if (semantic.exitSlotType(SlotType.event())) {
            in.setEvent(semantic.getRawValue(SlotType.event(), null));
        }
        // Without an isAllToFilter slot the string "false" is passed.
        in.setIsAllToOperate(semantic.getRawValue(SlotType.isAllToFilter(), "false"));
        in.updateKeywordType(semantic.query());
        in.setAlarmItems(alarmItems);
        return in;
    }

    /**
     * The client's list from the context Alerts.AlertsState, or an empty list.
     */
    static JSONArray alarmItems(EdgeRequestProps props) {
        try {
            if (props.getContexts() == null) {
                return new JSONArray();
            }
            // Jackson, org.json and net.sf.json meet here: the contexts go through a string into
            // org.json for ContextUtils, and the alerts array goes through a string back into
            // net.sf.json.
            JsonNode contexts = APIUtils.toJsonNode(props.getContexts());
            org.json.JSONObject state = ContextUtils.getItem(new org.json.JSONArray(contexts.toString()),
                    "Alerts", "AlertsState");
            if (state != null && state.has("alerts")) {
                return JSONArray.fromObject(state.getJSONArray("alerts").toString());
            }
        } catch (Exception e) {
            // Any failure in the conversion or lookup is logged and gives the empty list, so the
            // answer goes on without items.
            LOGGER.warn("alarm list in the context can't be read", e);
        }
        return new JSONArray();
    }

    /**
     * The instruction for the operation, or null when the reply only informs or asks. With several
     * items and no "all", the items are shown for the user to pick (the reply says so).
     */
    private static InstructionPayload operationPayload(AlarmIntention in, Semantic semantic, String toSpeak) {
        if (in.isCreateOperation()) {
            return in.isComplete() ? setAlert(in) : null;
        }
        List<AivsAlarmItem> selected = AivsAlarmItem.fromJSONArray(in.getAlarmItems());
        // No instruction while something is still asked: no selected item, a question type other
        // than DEFAULT, or a reply ending as a question.
        if (selected.isEmpty() || in.getQuestionType() != QuestionType.DEFAULT || isQuestion(toSpeak)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (AivsAlarmItem item : selected) {
            ids.add(item.getId());
        }
        String operation = in.getOperation();
        boolean several = selected.size() > 1;
        // && binds before ||: several items are only shown unless all is meant, and deleting
        // several alarms shows them even when all is meant. For example two timers, delete, all
        // gives showOnly false, so DeleteAlerts gets both ids; two alarms with the same request
        // give showOnly true.
        boolean showOnly = several && (!in.isAllToOperate() || "delete".equals(operation) && "alarm".equals(in.getAction()));
        // Pause and resume act on several timers even without all; any other show-only case falls
        // to QueryAlerts.
        if ("query".equals(operation) || showOnly && !"pause".equals(operation) && !"proceed".equals(operation)) {
            return new Alerts.QueryAlerts().setIds(ids);
        }
        // An operation not listed gives no instruction.
        switch (operation) {
            case "delete":
                return new Alerts.DeleteAlerts().setIds(ids);
            case "open":
                return new Alerts.EnableAlerts().setIds(ids);
            case "close":
                return new Alerts.DisableAlerts().setIds(ids);
            case "pause":
                return new Alerts.PauseTimers().setIds(ids);
            case "proceed":
                return new Alerts.ResumeTimers().setIds(ids);
            case "modify":
                // Modify acts on the first selected item only; its new time is null when newTime
                // can't be read.
                return new Alerts.ModifyAlert().setId(ids.get(0)).setDatetime(newDatetime(semantic, selected.get(0)));
            default:
                return null;
        }
    }

    private static boolean isQuestion(String toSpeak) {
        // Ends in a full-width or ASCII question mark, or the particle 吗.
        return toSpeak != null && (toSpeak.endsWith("？") || toSpeak.endsWith("?") || toSpeak.endsWith("吗"));
    }

    private static Alerts.SetAlert setAlert(AlarmIntention in) {
        Alerts.SetAlert set = new Alerts.SetAlert().setType(in.getAction()).setCircle(in.getCircle());
        // An offset create sends both the "+HH:mm:ss" from the reference moment and Duckling's
        // absolute value; a dateTime create sends only the value; with neither the time stays
        // unset.
        if (in.isOffset()) {
            JSONObject offset = JSONObject.fromObject(in.getOffset());
            set.setOffset(offsetText(in.getRelativeTimestamp(), offset.getLong("value_timestamp")));
            set.setDatetime(offset.getString("value"));
        } else if (in.isSetDateTime()) {
            set.setDatetime(JSONObject.fromObject(in.getDateTime()).getString("value"));
        }
        if (in.isSetCircleExtra()) {
            set.setCircleExtra(in.getCircleExtra());
        }
        if (StringUtils.isNotEmpty(in.getReminder())) {
            set.setReminder(in.getReminder());
        }
        return set;
    }

    /**
     * "+HH:mm:ss" from the reference moment to the target time, which Duckling gives in whole
     * seconds (rounded down); the part second counts as a second.
     */
    static String offsetText(long from, long to) {
        // For example from 1000 and to 3726500 gives (3725500 + 999) / 1000 = 3726 s, formatted
        // "+01:02:06". A target in the past gives "+00:00:00"; past 99 hours the hour field grows
        // wider.
        long seconds = Math.max(0, (to - from + 999) / 1000);
        return String.format("+%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The time a modify moves the item to, read by Duckling from the newTime slot. A time without a
     * day is on the item's day; a bare hour takes the half of the day nearer the item's hour.
     */
    private static String newDatetime(Semantic semantic, AivsAlarmItem item) {
        String token = semantic.getRawValue(SlotType.newTime(), "");
        try {
            org.json.JSONObject value = DucklingUtil.processDateTime(token);
            // Duckling gave nothing usable, so there is no new time.
            if (value == null || !value.has("value")) {
                return null;
            }
            DateTime itemTime = TimeUtils.getDateTime(item.getDatetime());
            // Duckling's full value is kept when the item's time can't be read, or when TimeUtils
            // finds the token neither a bare time nor a time with a period of day.
            if (itemTime == null || !TimeUtils.isOnlyTime(token) && !TimeUtils.isOnlyTimeWithPeriod(token)) {
                return value.getString("value");
            }
            DateTime time = DateTime.fromDateTimeString(value.getString("value"));
            int hour = time.getHourOfDay();
            if (TimeUtils.isOnlyTime(token)) {
                // For a bare time the hour is taken mod 12 and moved 12 on if that lands nearer
                // the item's hour. For example item 20:00 and Duckling 08:00: |20-20| = 0 beats
                // |8-20| = 12, so 20. Item 07:00 and Duckling 20:00: 20 mod 12 = 8, and |20-7| =
                // 13 loses to |8-7| = 1, so 8.
                hour %= 12;
                int itemHour = itemTime.getHourOfDay();
                hour += Math.abs(hour + 12 - itemHour) < Math.abs(hour - itemHour) ? 12 : 0;
            }
            // Year, month and day always come from the item; minutes and seconds come from
            // Duckling.
            return new DateTime(itemTime.getYear(), itemTime.getMonthOfYear(), itemTime.getDayOfMonth(), hour,
                    time.getMinuteOfHour(), time.getSecondOfMinute()).toString();
        } catch (Exception e) {
            // A parse failure is logged and gives null.
            LOGGER.warn("new time {} can't be read", token, e);
            return null;
        }
    }
}
