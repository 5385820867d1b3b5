package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.parser.multiturn.DialogStatusTracing;
import com.xiaomi.ai.domain.phoneCall.utils.SlotUtils;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlgorithmUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlgorithmUtils.class);

    /**
     * Similarity of two strings from 0 to 1: one minus their edit distance over the largest distance
     * two strings of these lengths can have. Inserting or deleting a character costs 1, replacing
     * one costs replaceCost (1 for the plain Levenshtein distance, 2 to count a replacement as a
     * delete and an insert). Two empty strings are the same (1), a null string is like none (0).
     */
    public static double calLevenshteinSim(String first, String second, int replaceCost) {
        if (first == null || second == null) {
            return 0D;
        }
        int m = first.length();
        int n = second.length();
        if (m == 0 && n == 0) {
            return 1D;
        }
        int[] previous = new int[n + 1];
        int[] current = new int[n + 1];
        for (int j = 0; j <= n; j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= m; i++) {
            current[0] = i;
            for (int j = 1; j <= n; j++) {
                int replace = previous[j - 1] + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : replaceCost);
                current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        int largest = Math.min(m, n) * Math.min(replaceCost, 2) + Math.abs(m - n);
        return 1D - (double) previous[n] / largest;
    }

    /**
     * Checks the user's answer against the system's question and sets the answer's dialog action.
     * A cancel, a confirm, a deny or a negation with a name always fits. A choice fits a SELECT when
     * it holds an index (SELECT) or a name; a REQUEST fits when the requested slot is filled; a name
     * counts only when the grammar read it or it is a known name (recall pattern NEW_RULE or
     * MULTI_TURN_CONTACT). An answer that fits nothing becomes OUT_OF_DOMAIN. An act that is no
     * question leaves the answer as it is.
     */
    public static void dstSlotFilter(Semantic semantic, String systemAct, String requestSlot, String apiCall,
                                     DialogStatusTracing tracing) {
        DialogAction userAct = semantic.getDialogAction();
        boolean knownName = !StringUtils.isBlank(semantic.getName())
            && (RecallPatternEnum.NEW_RULE.equals(semantic.getRecallPattern())
            || RecallPatternEnum.MULTI_TURN_CONTACT.equals(semantic.getRecallPattern()));
        boolean answered;
        if (SlotUtils.isCancelIntent(userAct) || DialogAction.CONFIRM.equals(userAct)
            || DialogAction.DENY.equals(userAct)
            || (DialogAction.NEGATE.equals(userAct) && !StringUtils.isBlank(semantic.getName()))) {
            answered = true;
        } else if (DialogAct.SELECT.name().equalsIgnoreCase(systemAct)) {
            if (semantic.getSelectIndex() != null) {
                semantic.setDialogAction(DialogAction.SELECT);
                answered = true;
            } else {
                answered = knownName;
            }
        } else if (DialogAct.REQUEST.name().equalsIgnoreCase(systemAct)) {
            SlotEnum requested = SlotEnum.fromString(requestSlot);
            answered = requested == SlotEnum.NAME ? knownName
                : requested != null && semantic.getRawValue(requested) != null;
        } else if (DialogAct.CONFIRM.name().equalsIgnoreCase(systemAct)) {
            answered = knownName;
        } else {
            tracing.trace(systemAct, requestSlot, false);
            return;
        }
        if (!answered) {
            semantic.setDialogAction(DialogAction.OUT_OF_DOMAIN);
        }
        tracing.trace(systemAct, requestSlot, answered);
        LOGGER.info("query: {}, api: {}, {}", semantic.getQuery(), apiCall, tracing);
    }
}
