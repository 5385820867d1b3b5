/*
 * Builds the response for a car device from the first recognised intent, making sure a dialog
 * state exists. If no phone is connected over Bluetooth, it returns only a shown and spoken
 * prompt. Otherwise it marks multi-turn intents as still processing, then chooses instructions by
 * intent name: open the dialer's call log or contact list, answer, hang up, or defer to a local
 * strategy. Any exception replaces this with an apology prompt and status 500.
 */
package com.xiaomi.ai.domain.phoneCall.provider;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.domain.phoneCall.common.PhonecallIntent;
import com.xiaomi.ai.domain.phoneCall.utils.InstructionHelper;
import com.xiaomi.ai.domain.phoneCall.utils.JsonUtils;
import com.xiaomi.ai.domain.phoneCall.utils.RequestPropsUtils;
import com.xiaomi.ai.domain.phoneCall.utils.SlotUtils;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarProvider implements BaseProvider {
    private static final Logger logger = LoggerFactory.getLogger(CarProvider.class);

    @Override
    public EdgeResponse provide(EdgeIntention intention, EdgeRequestProps props) {
        String requestId = props.getRequestEnv().getRequestId();
        dialog.DialogState dialogState = intention.getDialogState();
        String query = props.getQuery();
        List<Instruction<?>> instructions = new ArrayList<>();
        EdgeResponse response = new EdgeResponse();
        // Stays 200 unless the catch below runs.
        int stateCode = 200;
        try {
            // Only the first intent is used. An empty list throws here, before any dialog state is
            // defaulted, and ends in the 500 reply.
            Intention intentInfo = intention.getIntentsWithRelation().intents().get(0);
            String intentName = intentInfo.getName();
            if (dialogState == null) {
                logger.info("Car PhoneCallProvider requestId:{},edgeIntention.getDialogState()==null",requestId);
                // A fresh state carrying the query and an ask count of 1 is created, so later
                // steps and the reply always have a state to update and return.
                dialogState = new dialog.DialogState().setQuery(query).setAskTimes(1).setResponse("dadianhuahwt");
            }
            logger.info("Car PhoneCallProvider requestId:{},dialogState:{}",requestId,JsonUtils.toJson(dialogState));
            // The check below unboxes this Boolean, so a null result would throw and land in the
            // catch.
            Boolean isConnected = RequestPropsUtils.getBluetoothConnectState(props.getContexts());
            if (!isConnected) {
                String text;
                // The contact-sync intent gets a prompt about syncing contacts, and every other
                // intent gets the general phone prompt. Both ask the user to connect a phone
                // first.
                switch (intentName) {
                    case "RefreshAction<object@PhoneCall>":
                        text = "请先连接手机，才能同步通讯录。";
                        break;
                    default:
                        text = "请先连接手机，才能使用电话。";
                        break;
                }
                instructions = InstructionHelper.buildToastAndSpeak(requestId, text, text, query, false);
                response.setInstructionList(instructions);
                response.setDialogState(dialogState);
                response.setStatus(Status.fromCode(200));
                // Early return with status 200, skipping the multi-turn handling, the intent
                // switch and the final response log.
                return response;
            }
            // Read before the switch but used only by the contact search case.
            String phoneRecordType = SlotUtils.getSlotString(intentInfo, "object.phone_record_type");
            // 多轮意图对话状态透传
            if (PhonecallIntent.isMultiTurnIntents(intentName)) {
                // Keeps the state's existing query intention if there is one. Otherwise it creates
                // a phonecall intention with an unknown act and a score of 0. Either way it is
                // flagged PROCESSING so the dialog stays open for the next turn.
                dialog.QueryIntention queryIntention = dialogState.getQueryIntention()
                        .isPresent() ? dialogState.getQueryIntention()
                        .get() : new dialog.QueryIntention("phonecall", intentName, dialog.DialogAct.UNKNOWN, 0.0f, true);
                dialogState = dialogState.setQueryIntention(queryIntention.setDialogStatus(DialogStatus.PROCESSING));
            }
            logger.info("Car PhoneCallProvider requestId:{},intentName:{}",requestId,intentName);
            switch (intentName) {
                // 搜索通话记录
                case "SearchAction<object@PhoneCall[record]>":
                    instructions.addAll(InstructionHelper.buildLaunchApp(requestId,
                            "intent:#Intent;category=android.intent" +
                                    ".category.BROWSABLE;type=vnd.android.cursor.dir/calls;launchFlags=0x10000000;end",
                            "com.android.car.dialer", "好的，已打开", query));
                    break;
                // 搜索联系人
                case "SearchAction<object@PhoneCall[contacts]>":
                    // Only the Default record type opens the contact list in the dialer. Any other
                    // value, including null, falls to the local strategy.
                    if ("Default".equals(phoneRecordType)) {
                        instructions.addAll(InstructionHelper.buildLaunchApp(requestId,
                                "intent:#Intent;category=android.intent.category" +
                                        ".BROWSABLE;type=vnd.android.cursor.dir/contact;launchFlags=0x10000000;end",
                                "com.android.car.dialer", "好的，已打开", query));
                    } else {
                        instructions.addAll(InstructionHelper.buildLocalStrategy(requestId));
                    }
                    break;
                case "AnswerAction<object@PhoneCall>":
                    instructions.addAll(InstructionHelper.buildPickUp(requestId));
                    break;
                case "HangUpAction<object@PhoneCall>":
                    instructions.addAll(InstructionHelper.buildHangUp(requestId));
                    break;
                default:
                    instructions.addAll(InstructionHelper.buildLocalStrategy(requestId));
                    break;
            }
        } catch (Exception e) {
            // The apology toast and speech are appended after any instructions already added
            // before the exception.
            instructions.addAll(InstructionHelper.buildToastAndSpeak(requestId, "小爱遇到点问题，请稍后再试",
                    "小爱遇到点问题，请稍后再试", query, false));
            logger.error("Car PhoneCallProvider requestId:{},build instruction error!", requestId, e);
            stateCode = 500;
        }
        response.setInstructionList(instructions);
        // In the 500 case this is whatever state existed when the exception hit. That can be the
        // original null if the failure came before the default state was made.
        response.setDialogState(dialogState);
        response.setStatus(Status.fromCode(stateCode));
        logger.info("Car PhoneCallProvider requestId：{} response:{}!",requestId, JsonUtils.toJson(response));
        return response;
    }
}
