/*
 * Helpers for multi-turn handling: one turns a status string into the multiturn DialogStatus enum,
 * and the other decides whether the previous system action asked the user something.
 */
package com.xiaomi.ai.domain.phoneCall.parser.multiturn;

import com.xiaomi.ai.domain.phoneCall.common.NormSystemAction;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus;
import com.xiaomi.ai.domain.phoneCall.parser.utils.SessionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiRoundUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(MultiRoundUtils.class);

  /**
   * Matches the enum names in any letter case. Any other input, including null, logs an error and
   * falls back to FINISH. For example, "followup" gives FOLLOWUP and "done" gives FINISH.
   */
  public static com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus getDialogStatus(
      String dialogStatus) {
    com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus status =
        com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FINISH;
    if (com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.PROCESSING
        .name()
        .equalsIgnoreCase(dialogStatus)) {
      status = com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.PROCESSING;
    } else if (com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FOLLOWUP
        .name()
        .equalsIgnoreCase(dialogStatus)) {
      status = com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FOLLOWUP;
    } else if (com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FINISH
        .name()
        .equalsIgnoreCase(dialogStatus)) {
      status = com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FINISH;
    } else {
      LOGGER.error("getDialogStatus : {} NOT FOUND", dialogStatus);
    }
    return status;
  }

  /**
   * True only when both arguments and the system act are non-null and SessionUtils.isSystemAsk
   * accepts the act. The semantic is checked for null but not otherwise read.
   */
  public static boolean isMultiTurn(Semantic entitySemantic, NormSystemAction normSystemAction) {
    if (entitySemantic == null
        || normSystemAction == null
        || normSystemAction.getSystemAct() == null
        || !SessionUtils.isSystemAsk(normSystemAction.getSystemAct())) {
      return false;
    } else {
      return true;
    }
  }
}
