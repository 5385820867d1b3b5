/*
 * Computes the counters in a dialog state's UnexpectedTimes from earlier turns. track counts, for
 * a turn judged off-task, the empty, nonsense and other-domain turns seen before the nearest turn
 * of the same domain. trackSameAsk counts how many times in a row the system ended with the same
 * ask. Both write the counters back onto the current state.
 */
package com.xiaomi.ai.dialog.pol;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.UnexpectedTimes;

import java.util.List;

public class UnexpectedTimesTracker {
    private static final String DOMAIN_NONSENSE = "nonsense";

    public static void track(DialogState currentState, List<DialogState> history, List<DialogState> nbest) {
        // With no history the counters are left as they were, not reset.
        if (history == null || history.isEmpty()) {
            return;
        }

        // 找出候选意图中得分最高的领域
        float bestScore = 0.0f;
        String bestDomain = "";
        // Only candidates scoring above zero can set the best domain; with none it stays empty.
        if (nbest != null && !nbest.isEmpty()) {
            for (DialogState dialogState : nbest) {
                if (dialogState.getQueryIntention().getScore() > bestScore) {
                    bestScore = dialogState.getQueryIntention().getScore();
                    bestDomain = dialogState.getQueryIntention().getDomain();
                }
            }
        }

        String query = currentState.getQuery();
        float score = currentState.getQueryIntention().getScore();
        String domain = currentState.getQueryIntention().getDomain();

        UnexpectedTimes unexpectedTimes = currentState.getUnexpectedTimes();
        unexpectedTimes.reset();

        // Off-task means an empty query, or a best candidate in another domain scoring more than
        // 0.5 higher, e.g. 0.9 music against 0.3 weather.
        boolean taskAffected = !query.isEmpty() && !(bestScore - score > 0.5 && !bestDomain.equals(domain));
        if (!taskAffected) {
            // 计算连续未命中的次数，只有在历史中找到同领域的对话时才记录
            int emptyQueries = 0, emptyWithNonsense = 0, consecutiveNonsense = 0;
            // Walks history from its last element toward the first; counts are stored only if a
            // turn with the current domain is found, otherwise the reset values remain.
            for (int i = history.size() - 1; i >= 0; --i) {
                DialogState oldDialogState = history.get(i);
                String oldQuery = oldDialogState.getQuery();

                String oldDomain = oldDialogState.getQueryIntention().getDomain();
                if (oldDomain.equals(currentState.getQueryIntention().getDomain())) {
                    unexpectedTimes.setEmpty(emptyQueries);
                    unexpectedTimes.setNonsense(consecutiveNonsense);
                    unexpectedTimes.setOutOfDomain(emptyWithNonsense);
                    break;
                }
                if (oldQuery.isEmpty()) {
                    emptyQueries += 1;
                } else if (DOMAIN_NONSENSE.equals(oldDomain)) {
                    consecutiveNonsense += 1;
                } else {
                    emptyWithNonsense += 1;
                }
            }
        }

        currentState.setUnexpectedTimes(unexpectedTimes);
    }

    public static void trackSameAsk(DialogState currentState, List<DialogState> history) {
        UnexpectedTimes unexpectedTimes = currentState.getUnexpectedTimes();

        int sameTimes = 0;
        // 计算连续同问次数
        if (!currentState.getSystemActions().isEmpty() && currentState.getEndSystemAction().isAsk()) {
            sameTimes = 1;
            if (history != null && !history.isEmpty()) {
                DialogState lastRound = history.get(0);
                if (currentState.getEndSystemAction().equals(lastRound.getEndSystemAction())) {
                    sameTimes = lastRound.getUnexpectedTimes().getSameAsk() + 1;
                }
            }
        }

        unexpectedTimes.setSameAsk(sameTimes);
        currentState.setUnexpectedTimes(unexpectedTimes);
    }

}
