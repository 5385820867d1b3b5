/*
 * Reorders NLU candidate intentions for a multi-turn dialog by moving one chosen candidate to the
 * front, without changing any score. The list is first sorted by its natural order. Each candidate
 * is then grouped by the dialog status of its first sub-intent. If the given previous intention is
 * still PROCESSING and a candidate has its domain, that candidate wins. Otherwise the first status
 * from a fixed priority list that any candidate has decides.
 */
package com.xiaomi.ai.edge.strategy;

import com.google.common.collect.Lists;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentsWithRelation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiTurnStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiTurnStrategy.class);

    private static final MultiTurnStrategy instance = new MultiTurnStrategy();
    /**
     * dialog status sort by priority agreement 理解优先级协议
     */
    private static List<DialogStatus> priorityAgreement = Arrays.asList(
            DialogStatus.CONTEXT_JUDGE_PAGE_ITEM, DialogStatus.FOLLOWUP, DialogStatus.TOPIC_SWITCH,
            DialogStatus.SKIP_FOLLOWUP, DialogStatus.CONTEXT_JUDGE);

    private MultiTurnStrategy() {

    }

    public static MultiTurnStrategy getInstance() {
        return instance;
    }

    /**
     * 多轮理解平衡域间优先级，基于多轮状态对结果排序，选中的结果移到首位
     * 原则：不修改分数，确保异常情况下的排序是没有影响的
     */
    public void sortByDialogStatus(List<com.xiaomi.ai.edge.model.Intention> intentions, Intention intention) {
        // Zero or one candidate needs no reordering.
        if (intentions.size() <= 1) {
            return;
        }
        Collections.sort(intentions);
        // Each status maps to its candidate indexes in ascending order, so get(0) later yields the
        // best-sorted candidate with that status.
        Map<DialogStatus, List<Integer>> dialogStatus2IndexMap = new HashMap<>();
        int selectedIndex = -1;
        for (int index = 0; index < intentions.size(); index++) {
            com.xiaomi.ai.edge.model.Intention nluIntention = intentions.get(index);
            LOGGER.info("index {} domain {}", index, nluIntention.getDomain());
            IntentsWithRelation intentsWithRelation =
                    nluIntention.getOriginIntention().getIntentsWithRelation();
            // Candidates without sub-intents are left out of every group but still take part in
            // the domain match below.
            if (intentsWithRelation == null || intentsWithRelation.intents().isEmpty()) {
                LOGGER.warn("{} intention is exception when sorting by dialog status", nluIntention.getDomain());
                continue;
            }
            // get the first intention info
            Intention subIntention = intentsWithRelation.intents().get(0);
            DialogStatus dialogStatus = subIntention.getInfo().getDialogStatus();
            if (!dialogStatus2IndexMap.containsKey(dialogStatus)) {
                List<Integer> indexList = Lists.newArrayList(index);
                dialogStatus2IndexMap.put(dialogStatus, indexList);
            } else {
                dialogStatus2IndexMap.get(dialogStatus).add(index);
            }
            // If several candidates share the previous intention's domain, the last one found is
            // kept.
            if (intention != null && Objects.equals(intention.getInfo().getDomain(), nluIntention.getDomain())) {
                selectedIndex = index;
            }
        }
        // Example: the sorted list is [A with FOLLOWUP, B with CONTEXT_JUDGE_PAGE_ITEM] and the
        // previous intention is not PROCESSING. The priority list picks index 1, because
        // CONTEXT_JUDGE_PAGE_ITEM comes before FOLLOWUP, and the list becomes [B, A].
        if (intention != null && intention.getInfo().getDialogStatus() == DialogStatus.PROCESSING &&
                selectedIndex != -1) {
            LOGGER.info("select domain {} index {} based on processing dialog status",
                    intention.getInfo().getDomain(), selectedIndex);
        } else {
            // Clears any domain match from the loop, because it only counts when the previous
            // status is PROCESSING.
            selectedIndex = -1;
            for (DialogStatus dialogStatus : priorityAgreement) {
                if (dialogStatus2IndexMap.containsKey(dialogStatus)) {
                    selectedIndex = dialogStatus2IndexMap.get(dialogStatus).get(0);
                    LOGGER.info("select domain index {} based on priority agreement, dialog status value: {}",
                            selectedIndex, dialogStatus);
                    break;
                }
            }
        }
        if (selectedIndex != -1) {
            // Removing and then inserting at 0 keeps the others in their order; when index 0 is
            // selected the list stays the same.
            intentions.add(0, intentions.remove(selectedIndex));
        }
    }
}
