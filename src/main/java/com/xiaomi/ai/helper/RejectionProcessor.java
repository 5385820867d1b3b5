/*
 * Decides whether a recognised query is accepted or rejected. It first applies rule checks to the
 * query and its n-best alternatives, then scores cached audio features with a model. receiveAudio
 * stores audio packets in an AudioCacher. predict reads features for the packet range ending at
 * the request's vad packet id, builds query, rule-feature and position inputs, and passes them to
 * the given Inference. The preprocessors and cacher are static, so every instance shares them.
 * init must run before predict, and initRequest must create the cacher before receiveAudio or
 * predict; otherwise those calls throw inside their try blocks and only log the error.
 */
package com.xiaomi.ai.helper;

import com.google.gson.JsonObject;
import com.xiaomi.ai.helper.entity.AsrInfo;
import com.xiaomi.ai.helper.entity.AudioInfo;
import com.xiaomi.ai.helper.entity.FeatureEntity;
import com.xiaomi.ai.helper.entity.NbestInfo;
import com.xiaomi.ai.helper.entity.PredictRequest;
import com.xiaomi.ai.helper.entity.RejectType;
import com.xiaomi.ai.helper.entity.RejectionHistory;
import com.xiaomi.ai.helper.entity.RejectionRequest;
import com.xiaomi.ai.helper.entity.RejectionResponse;
import com.xiaomi.ai.helper.preprocess.FeatureInputProcess;
import com.xiaomi.ai.helper.preprocess.QueryInputProcess;
import com.xiaomi.ai.helper.strategy.StrategeUtil;
import com.xiaomi.ai.helper.utils.AudioCacher;
import com.xiaomi.ai.helper.utils.Inference;
import com.xiaomi.ai.helper.utils.InstructionUtil;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RejectionProcessor {

    private final static Logger LOGGER = LoggerFactory.getLogger(RejectionProcessor.class);
    private static QueryInputProcess queryProcess;
    private static FeatureInputProcess featureProcess;
    private static AudioCacher audioCacher = null;
    /**
     * The result becomes a rejection only for a score strictly above this value; a score of
     * exactly 0.91 is still accepted.
     */
    private static float THRESHOLD = 0.91f;
    /**
     * Start packet id handed to the cacher for the feature window.
     */
    private int lastVadEndId = 1;

    public void init() {
        queryProcess = QueryInputProcess.getInstance();
        featureProcess = FeatureInputProcess.getInstance();
    }

    /**
     * Returns the default ACCEPT response with a null instruction list for every early rule hit,
     * missing features or exception; only a score above THRESHOLD yields REJECT.
     */
    public RejectionResponse predict(RejectionRequest rejectionRequest, Inference inference) {

        RejectionResponse resp = new RejectionResponse(RejectType.ACCEPT, null);

        List<AbstractMap.SimpleImmutableEntry<String, Float>> nbestList = null;

        try {
            String query = rejectionRequest.getQuery();
            int startId = lastVadEndId;
            int endId = rejectionRequest.getVadPacketId();

            String lastQuery = "";
            RejectType lastRejectType = null;
            RejectionHistory rejectHistory = rejectionRequest.getRejectionHistory();
            if (rejectHistory != null) {
                lastQuery = rejectHistory.getLastQuery();
                lastRejectType = rejectHistory.getLastRejectType();
            }

            // With no history the previous query is the empty string, and lastRejectType stays
            // null.
            if (StrategeUtil.processContinueSameQuery(lastQuery, query)) {
                return resp;
            }

            AsrInfo asrInfo = rejectionRequest.getAsrInfo();
            if (asrInfo != null) {
                NbestInfo nbestInfo = asrInfo.getNbestInfo();
                if (nbestInfo != null) {
                    // Captured before the grammar check so the rule features below can use it; a
                    // missing AsrInfo or NbestInfo leaves it null.
                    nbestList = nbestInfo.getNbestList();
                    if (StrategeUtil.processGramNbest(query, nbestInfo.getGramNbestList())) {
                        return resp;
                    }
                }
            }

            JsonObject object = new JsonObject();
            FeatureEntity featureEntity = audioCacher.getFeatureByVadEnd(startId, endId, object);

            // A null result means there are no features for this packet range, so the request is
            // accepted without running the model.
            if (featureEntity == null) {
                return resp;
            }
            float[][] fftFeature = featureEntity.getFftFeature();

            int[] queryList = queryProcess.getQueryInput(query);

            Map<String, Object> ruleKeyMap = FeatureInputProcess.getRuleKeyMap(query, nbestList);
            float[] speechFeatureList = FeatureInputProcess.getFeatureInput(ruleKeyMap);
            // Fixed position input of twenty indices, 0 to 19.
            int[] posInput = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
            LOGGER.info("RejectionProcessor speechFeatureList:{}, queryInput:{}, vadEndBehind:{}",
                    Arrays.toString(speechFeatureList), Arrays.toString(queryList), endId);

            float[][] predictResult = inference.run(new PredictRequest(fftFeature, queryList, speechFeatureList, posInput));

            // Row 0 holds the scores and index 1 is the one compared with THRESHOLD; NaN is forced
            // to 0, so it always falls below the threshold and accepts.
            float[] scores = predictResult[0];
            if (Float.isNaN(scores[1])) {
                scores[1] = 0f;
            }
            float score = scores[1];

            LOGGER.info("RejectionProcessor model predict score:{}", score);
            if (score > THRESHOLD) {
                // A non-null previous type that StrategeUtil flags for two rounds turns the
                // rejection into the exit-continuous-dialog instructions instead of the plain
                // reject.
                if (lastRejectType != null && StrategeUtil.processTwoRoundsRejectExit(lastRejectType, true)) {
                    return new RejectionResponse(RejectType.REJECT, InstructionUtil.processExitContinuousDialog(query));
                } else {
                    return new RejectionResponse(RejectType.REJECT, InstructionUtil.processReject(query));
                }
            }

        } catch (Exception e) {
            LOGGER.error("RejectionProcessor predict error", e);
            return resp;
        }

        return resp;
    }

    public void receiveAudio(AudioInfo audioInfo) {
        try {
            int packetId = audioInfo.getPacketId();
            byte[] audioData = audioInfo.getAudioData();
            audioCacher.cacheAudio(packetId, audioData);

        } catch (Exception e) {
            LOGGER.error("RejectionProcessor receiveAudio error", e);
        }
    }

    /**
     * Skips resources that are already null, so a second call does nothing; init and initRequest
     * must run again before further use.
     */
    public void release() {
        if (null != queryProcess) {
            queryProcess.release();
            queryProcess = null;
        }

        if (audioCacher != null) {
            audioCacher.release();
            audioCacher = null;
        }

        if (featureProcess != null) {
            featureProcess.release();
            featureProcess = null;
        }
    }

    public void initRequest() {
        // Later packets and lookups go to this fresh, empty cache.
        audioCacher = new AudioCacher();
    }

    public void releaseRequest() {
        audioCacher = null;
    }
}
