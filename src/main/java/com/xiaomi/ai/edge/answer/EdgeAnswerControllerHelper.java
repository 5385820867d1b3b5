/*
 * Static helpers for turning edge answers into results. They convert an answer's JSON instructions
 * into Instruction objects, wait briefly for an online ASR result to replace the local one, choose
 * the domain that a response belongs to, and compare two queries. The ASR wait is a polling loop
 * over the caller's callback; it ends when a final or stable result appears, when the counted time
 * runs out, or when the thread is interrupted.
 */
package com.xiaomi.ai.edge.answer;

import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;
import com.xiaomi.ai.edge.common.model.EdgeNetworkType;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.model.EdgeRequestCallback;
import com.xiaomi.ai.edge.model.Intention;
import com.xiaomi.ai.edge.strategy.AsrFusionStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EdgeAnswerControllerHelper {

    private EdgeAnswerControllerHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static List<Instruction<?>> extractInstruction(EdgeAnswerResult result) {
        // A null result gives null. Otherwise a list is returned, and if parsing fails partway,
        // the instructions read so far are kept: a failure on the third item leaves the first two.
        List<Instruction<?>> instructionList = null;
        if (result != null) {
            try {
                instructionList = new ArrayList<>();
                JSONArray instructions =
                        result.getEdgeRespJS().getJSONArray("instructions");
                for (int i = 0; i < instructions.length(); i++) {
                    instructionList.add(APIUtils.readInstruction(instructions.get(i).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instructionList;
    }

    /**
     * 尝试获取在线的最终识别结果，并去除句尾的语气词
     *
     * @param intention 解析的intention
     * @param asr       用户请求的asr
     * @param env       请求的环境
     * @param callback  动态获取asr的回调函数
     * @return asr最终的识别结果
     */
    public static String obtainOnlineFinalAsr(Intention intention, String asr, EdgeRequestEnv env, EdgeRequestCallback callback) {
        String asrResult = obtainOnlineFinalAsrImpl(intention, asr, env, callback);
        if (asrResult != null && !EdgeStringUtils.isEmpty(asrResult)) {
            // The trailing + and $ remove any run of these particles at the end, so two in a row
            // are both removed. A particle in the middle of the text stays.
            asrResult = asrResult.replaceAll("(啊|吧|罢|的|啦|了|嘛|么|哪|呢|哇|呀)+$", "");
        }
        return asrResult;
    }

    private static String obtainOnlineFinalAsrImpl(Intention intention, String asr, EdgeRequestEnv env, EdgeRequestCallback callback) {
        // Null means "keep the local ASR". env and its device must not be null, because both are
        // dereferenced.
        if (intention == null || callback == null) {
            return null;
        }
        if (env.getDevice().getNetworkType() == EdgeNetworkType.OFFLINE) {
            return null;
        }

        String domain = intention.getDomain();
        // 通话垂域使用本地asr
        if (Domains.PHONE_CALL.equalsIgnoreCase(domain)) {
            return null;
        }
        // startTime is a counter that adds up sleep durations, not a clock. Time spent inside the
        // callback is not counted, so the wall time can exceed 1000 ms.
        long startTime = 0;
        long timeoutMs = 1000L;
        // 分段计算，当前设置分为300ms和1000ms两段
        long leastMs = 300L;
        // 初始等待间隔为10ms, 当等待时间超过300ms时，等待间隔设为5ms
        long initInterval = 10L;
        // 部分识别结果500ms内无变化则视为最终结果，提前结束等待
        long similarTimeoutMs = 500L;
        String prePartialAsr = null;
        // 上一次变化时间
        long lastChangeTimeMs = 0;

        while (startTime < timeoutMs) {
            String finalAsr = callback.obtainOnlineFinalAsrText();
            // 有最终识别结果，直接返回识别结果
            if (!EdgeStringUtils.isEmpty(finalAsr)) {
                return finalAsr;
            }
            // 在线部分识别结果与本地asr一致，提前结束等待
            String partialAsr = callback.obtainOnlinePartialAsrText();
            // asr must not be null. A null partial result compares unequal and falls through.
            if (asr.equalsIgnoreCase(partialAsr)) {
                return partialAsr;
            }

            if (EdgeStringUtils.isEmpty(partialAsr)) {
                if (!EdgeStringUtils.isEmpty(prePartialAsr)) {
                    // 使用之前的部分识别结果
                    return prePartialAsr;
                }

                // 在线暂无识别结果，若已经超过可接受的阈值，使用本地识别结果
                if (startTime >= leastMs) {
                    return null;
                }
            } else {
                // lastChangeTimeMs starts at 0, but the first non-empty partial always takes the
                // else branch, since prePartialAsr is still null. The timer is therefore set
                // before any comparison. For example, if the same partial keeps arriving for more
                // than 500 ms of wall time, it is returned.
                if (partialAsr.equals(prePartialAsr)) {
                    // 在线识别结果不变，超过一定时间截断并返回
                    if (System.currentTimeMillis() - lastChangeTimeMs > similarTimeoutMs) {
                        return partialAsr;
                    }
                } else {
                    // 更新asr 结果的最后变更时间
                    lastChangeTimeMs = System.currentTimeMillis();
                    prePartialAsr = partialAsr;
                }
            }

            // Polls are 10 ms apart until the counter reaches 300, then 5 ms apart. That gives 30
            // polls plus 140 polls before the 1000 ms limit.
            long waitMs = startTime < leastMs ? initInterval : initInterval / 2;
            try {
                Thread.sleep(waitMs);
                startTime += waitMs;
            } catch (InterruptedException ignore) {
                // The interrupt flag is restored so the caller can still see it; the loop then
                // ends and one last fetch is made below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // 优先使用最终识别结果，否则使用部分识别结果
        String finalAsr = callback.obtainOnlineFinalAsrText();
        String partialAsr = callback.obtainOnlinePartialAsrText();
        // The result can be null or empty if neither online result has arrived.
        return EdgeStringUtils.isEmpty(finalAsr) ? partialAsr : finalAsr;
    }

    /**
     * The answer's domain is taken from its nested "answer" object when present, otherwise from
     * the top level; if it is empty, the intention's domain is used. For example,
     * {"answer":{"domain":"music"}} gives music, and {} gives the intention's domain.
     */
    public static String parseDomain(Intention intention, JSONObject answer) {
        String domain = null;
        if (answer != null) {
            JSONObject parser = answer.optJSONObject("answer");
            domain = (parser != null ? parser : answer).optString("domain", null);
        }
        String intentionDomain = intention == null ? null : intention.getDomain();

        return EdgeStringUtils.isEmpty(domain) ? intentionDomain : domain;

    }

    /**
     * Only the first AuxiliaryIntention in the history is checked, and its payload is cast
     * directly. If its type is PHONE, the result is forced to phonecall; otherwise it is the
     * intention's domain.
     */
    public static String parseDomain(Intention intention, List<Instruction> historyList) {
        String intentionDomain = intention == null ? null : intention.getDomain();
        if (historyList == null || historyList.isEmpty()) {
            return intentionDomain;
        }

        boolean phoneMatch = false;
        for (Instruction historyItem : historyList) {
            if ("Nlp.AuxiliaryIntention".equals(historyItem.getFullName())) {
                phoneMatch = Nlp.IntentionType.PHONE.equals(((Nlp.AuxiliaryIntention) historyItem.getPayload()).getType());
                break;
            }
        }
        if (phoneMatch) {
            intentionDomain = Domains.PHONE_CALL;
        }
        return intentionDomain;

    }

    /**
     * Delegates to the shared AsrFusionStrategy instance, so the similarity rules live there.
     */
    public static boolean sameQuery(String str1, String str2) {
        // use same strategy with asr fusion here
        return AsrFusionStrategy.getInstance().checkAsrPairSimilarIntervene(str1, str2);
    }
}
