/*
 * Sets a Semantic's dialog status from its action and dialog action. Listed one-shot actions
 * always finish, and other actions finish only on confirm, cancel, quit or close. The list is
 * rebuilt on every call.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus;
import com.xiaomi.ai.domain.phoneCall.parser.enums.intents;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter {
  public static void setDialogStatusBySemantic(Semantic semantic, String voiceprint) {
    List<String> multCkeckOrCloseAgain = new ArrayList<>();
    multCkeckOrCloseAgain.add(intents.playRecentAnsweredCalls().toString());
    multCkeckOrCloseAgain.add(intents.playRecentIncomingCalls().toString());
    multCkeckOrCloseAgain.add(intents.playRecentMissedCalls().toString());
    multCkeckOrCloseAgain.add(intents.playRecentOutgoingCalls().toString());
    multCkeckOrCloseAgain.add(intents.viewMissedCalls().toString());
    multCkeckOrCloseAgain.add(intents.viewOutgoingCalls().toString());
    multCkeckOrCloseAgain.add(intents.viewIncomingCalls().toString());
    multCkeckOrCloseAgain.add(intents.redial().toString());
    multCkeckOrCloseAgain.add(intents.viewAddressList().toString());
    // Contact search ends the dialog only when the voiceprint is not identified as a car device.
    // On a car device it stays open for further turns.
    if (!SupportActions.isDeviceCar(voiceprint)) {
      multCkeckOrCloseAgain.add(intents.searchContact().toString());
    }

    // This check wins over the dialog action: a listed action finishes even when the dialog action
    // would keep it processing. Matching is exact and case-sensitive.
    if (multCkeckOrCloseAgain.contains(semantic.getAction())) {
      semantic.setDialogStatus(DialogStatus.FINISH);
    } else {
      if (semantic.getDialogAction() == null) {
        semantic.setDialogStatus(DialogStatus.PROCESSING);
      } else {
        // CONFIRM, CANCEL and QUIT fall through to CLOSE and finish. Every other dialog action
        // keeps the dialog PROCESSING.
        switch (semantic.getDialogAction()) {
          case CONFIRM:
          case CANCEL:
            //退出
          case QUIT:
          case CLOSE:
            semantic.setDialogStatus(DialogStatus.FINISH);
            break;
          default:
            semantic.setDialogStatus(DialogStatus.PROCESSING);
        }
      }
    }
  }
}
