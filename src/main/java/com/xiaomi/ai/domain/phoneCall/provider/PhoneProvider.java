/*
 * Builds the response for a phone device from the first recognised intent. When the intent is not
 * exempt and the contexts report a missing contacts-read permission, only a permission request is
 * sent. Otherwise instructions are chosen by intent name: a shortcut to the missed, outgoing or
 * full call list, answer, hang up, or a local strategy. A prompt, when one is set, goes in front
 * of those instructions and an auxiliary intention goes last. Exceptions produce an apology prompt
 * and status 500, and the incoming dialog state is returned unchanged.
 */
package com.xiaomi.ai.domain.phoneCall.provider;

import com.google.common.collect.Lists;
import com.xiaomi.ai.api.common.Instruction;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneProvider implements BaseProvider {
  private static final Logger logger = LoggerFactory.getLogger(PhoneProvider.class);

  @Override
  public EdgeResponse provide(EdgeIntention intention, EdgeRequestProps props) {
    String requestId = props.getRequestEnv().getRequestId();
    dialog.DialogState dialogState = intention.getDialogState();
    String query = props.getQuery();
    EdgeResponse response = new EdgeResponse();
    List<Instruction<?>> instructions = new ArrayList<>();
    int stateCode = 200;
    try {
      // Only the first intent is used. An empty list throws and ends in the 500 reply.
      Intention intentInfo = intention.getIntentsWithRelation().intents().get(0);
      String intentName = intentInfo.getName();
      // Intents listed as no-check skip the permission test entirely.
      boolean isNeedCheck = !PhonecallIntent.isNoCheckIntents(intentName);
      if (isNeedCheck && RequestPropsUtils.needReadContactsAuth(props.getContexts())) {
        logger.error("Phone PhoneCallProvider requestId：{} need check auth!",requestId);
        // This branch adds only the permission instruction: no prompt and no auxiliary intention,
        // and the status stays 200.
        instructions.addAll(InstructionHelper.buildReadContactsAuth(requestId));
      } else {
        String phoneRecordType = SlotUtils.getSlotString(intentInfo, "object.phone_record_type");
        SlotUtils.getSlotString(intentInfo, "object.card_type");
        boolean playType = "HandFree".equals(SlotUtils.getSlotString(intentInfo, "object.play_type"));
        // Stays empty in the default branch, which suppresses the prompt below.
        String toast = "";

        switch (intentName) {
          // 搜索通话记录
          case "SearchAction<object@PhoneCall[record]>":
            // Any value other than Missed or Callout opens the full call list. A switch on a null
            // String throws NullPointerException, which the catch turns into the 500 reply.
            switch (phoneRecordType) {
              case "Missed":
                toast = "为您打开未接来电";
                instructions.addAll(
                        InstructionHelper.buildLaunchShortcut(requestId, "查看未接电话", "PHONECALL.RECENTS.MISSED_CALLS"));
                break;
              case "Callout":
                toast = "为您打开已拨出电话";
                instructions.addAll(
                        InstructionHelper.buildLaunchShortcut(requestId, "查看最近拨打", "PHONECALL.RECENTS.OUTGOING_CALLS"));
                break;
              default:
                toast = "为您打开通话记录";
                instructions.addAll(
                        InstructionHelper.buildLaunchShortcut(requestId, "查看通话记录", "PHONECALL.RECENTS.ALL_CALLS"));
                break;
            }
            break;
          case "AnswerAction<object@PhoneCall>":
            toast = "好的，已接听";
            instructions.addAll(InstructionHelper.buildPickUp(requestId));
            break;
          case "HangUpAction<object@PhoneCall>":
            toast = "好的，已挂断";
            instructions.addAll(InstructionHelper.buildHangUp(requestId));
            break;
          default:
            instructions.addAll(InstructionHelper.buildLocalStrategy(requestId));
            break;
        }
        if (StringUtils.isNotEmpty(toast)){
          List<Instruction<?>> toastAndSpeech = InstructionHelper.buildToastAndSpeak(requestId,toast,toast,query,false);
          // Inserting the reversed items at index 0 keeps their original order in front. For
          // example, [toast, speak] reversed gives [speak, toast]. Inserting speak then toast at 0
          // yields [toast, speak, shortcut].
          for (Instruction<?> instruction : Lists.reverse(toastAndSpeech)) {
            instructions.add(0,instruction);
          }
        }
        // Appended last on every path that passes the permission check, including the
        // local-strategy default.
        instructions.add(InstructionHelper.buildAuxiliaryIntention(requestId));
      }
    } catch (Exception e) {
      // Appended after any instructions already added before the failure.
      instructions.addAll(InstructionHelper.buildToastAndSpeak(requestId, "小爱遇到点问题，请稍后再试",
          "小爱遇到点问题，请稍后再试", query, false));
      logger.error("{}build instruction error!",requestId,e);
      stateCode = 500;
    }
    response.setInstructionList(instructions);
    // This method never changes the dialog state, so the reply echoes the incoming one, even when
    // it is null.
    response.setDialogState(dialogState);
    response.setStatus(Status.fromCode(stateCode));
    logger.error("Phone PhoneCallProvider requestId：{} response:{}!",requestId, JsonUtils.toJson(response));
    return response;
  }
}
