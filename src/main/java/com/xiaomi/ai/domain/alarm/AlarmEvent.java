/*
 * Turns a client event about alarms into a spoken and shown reply. handleAlert picks the text by
 * payload type. For an AlertsResult, alertsResultToSpeak builds the text with the same non-create
 * processor and ToSpeakCenter that AlarmProvider uses, run on a query intention. The result is
 * always a status-200 response, empty when there is nothing to say.
 */
package com.xiaomi.ai.domain.alarm;

import com.xiaomi.ai.api.Alerts;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.alarm.base.ActionConsts;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.provider.Utils.InstructionUtil;
import com.xiaomi.ai.domain.alarm.provider.operate.NonCreateInheritProcessorOfAivsMiai;
import com.xiaomi.ai.domain.alarm.provider.speak.BaseToSpeakProcessor;
import com.xiaomi.ai.domain.alarm.provider.speak.ToSpeakCenter;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's reports about alarms: Alerts.AlertsResult after an Alerts instruction ran, and
 * Application.CheckAppsFailed when the app that keeps the alarms can't be used.
 */
public class AlarmEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmEvent.class);
    /**
     * Indexed by an alert's numeric type: 0 alarm, 1 reminder, 2 timer.
     */
    private static final String[] ACTIONS = {"alarm", "reminder", "timer"};

    /**
     * A failed operation is reported to the user; a successful one with items reads them back
     * as a query would; any other event gives no instruction.
     */
    public EdgeResponse handleAlert(Event<?> event, EdgeRequestProps props) {
        String text = null;
        Object payload = event.getPayload();
        if (payload instanceof Alerts.AlertsResult) {
            text = alertsResultToSpeak((Alerts.AlertsResult) payload, props);
        } else if (payload instanceof Application.CheckAppsFailed) {
            text = "没有找到能设置闹钟的应用，暂时不能帮你操作了";
        }
        List<Instruction> instructions = new ArrayList<>();
        // A null text, from an unknown payload or a successful result with no items, still yields
        // a response, with no instructions.
        if (text != null) {
            InstructionUtil.appendSpeakAndToastWithDepend(instructions, text, text, props.getQuery());
        }
        LOGGER.info("{} alarm event {}: {}", event.getId(), event.getFullName(), text);
        return AlarmProvider.response(instructions);
    }

    private static String alertsResultToSpeak(Alerts.AlertsResult result, EdgeRequestProps props) {
        // The noun of the reply comes from the first alert only; an empty list defaults to alarm.
        String action = result.getAlerts().isEmpty() ? "alarm" : actionOf(result.getAlerts().get(0).getType());
        if (!result.isSuccess()) {
            return String.format("抱歉，%s%s失败了，请稍后再试",
                    BaseToSpeakProcessor.operationToSpeak(result.getOperation()),
                    ActionConsts.toSpeak(action, false));
        }
        if (result.getAlerts().isEmpty()) {
            return null;
        }
        // The reported alerts become the items of a one-round query intention, so the reply is
        // worded just as a query for them would be.
        AlarmIntention in = new AlarmIntention(props.getQuery(), action, 1.0, "query");
        in.setDialogRound(1);
        in.setAlarmItems(JSONArray.fromObject(result.getAlerts()));
        ParamPackage pp = new ParamPackage(props.getRequestId(), 0L);
        NonCreateInheritProcessorOfAivsMiai.process(in, pp);
        return ToSpeakCenter.INSTANCE.getToSpeak(in, pp);
    }

    private static String actionOf(int type) {
        // For example type 2 gives timer, while -1 or 3 falls back to alarm.
        return type >= 0 && type < ACTIONS.length ? ACTIONS[type] : "alarm";
    }
}
