/*
 * Decides whether a spoken query has ended by combining a rule check, cached audio features and a
 * model score. Every collaborator is a static field, so all EosProcessor instances share them.
 * init fetches the query processor and LookTalkParser singletons, initRequest installs a fresh
 * AudioCacher, receiveAudio feeds it packets, and predict reads features back by VAD packet id.
 * predict returns FINISHED at once when LookTalkParser matches the query against the context;
 * otherwise it builds a PredictRequest from the features, query ids and mask, and thresholds the
 * model's second score. release tears down and nulls the shared objects, so init must run again
 * before reuse.
 */
package com.xiaomi.ai.eos;

import com.google.gson.JsonObject;
import com.xiaomi.ai.eos.entity.AudioInfo;
import com.xiaomi.ai.eos.entity.EosRequest;
import com.xiaomi.ai.eos.entity.EosResponse;
import com.xiaomi.ai.eos.entity.EosType;
import com.xiaomi.ai.eos.entity.FeatureEntity;
import com.xiaomi.ai.eos.entity.PredictRequest;
import com.xiaomi.ai.eos.lookTalk.LookTalkParser;
import com.xiaomi.ai.eos.preprocess.QueryInputProcess;
import com.xiaomi.ai.eos.utils.AudioCacher;
import com.xiaomi.ai.eos.utils.Inference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EosProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(EosProcessor.class);
    private static QueryInputProcess queryProcess;
    /**
     * Null until initRequest runs; predict and receiveAudio use it without a null check, so
     * calling them first throws inside their try blocks and the error is logged.
     */
    private static AudioCacher audioCacher = null;
    private static LookTalkParser lookTalkParser;
    /**
     * Strict lower bound: a score must exceed 0.8, so exactly 0.8 yields NOT_FINISHED.
     */
    private static float THRESHOLD = 0.8f;


    public void init() {
        queryProcess = QueryInputProcess.getInstance();
        lookTalkParser = LookTalkParser.getInstance();
    }

    /**
     * Every path returns a response: score 1 with the look-and-talk flag for a rule match, 3 when
     * no feature is cached for the packet id, the model score otherwise, and 2 from
     * defaultResponse when any Exception is thrown.
     */
    public EosResponse predict(EosRequest eosRequest, Inference inference) {
        EosResponse defaultResponse = new EosResponse(EosType.FINISHED, 2f);
        try{
            String query = eosRequest.getQuery();
            int vadPacketId = eosRequest.getVadPacketId();
            String context = eosRequest.getContext();
            // A rule match skips feature lookup and inference entirely.
            if (lookTalkParser.isLookTalk(query, context)) {
                return new EosResponse(EosType.FINISHED, 1f,true);
            }
            JsonObject jsonObject = new JsonObject();
            // Reads back features that receiveAudio cached, keyed by this request's VAD packet id.
            FeatureEntity featureEntity = audioCacher.getFeatureByVadEnd(1, vadPacketId, jsonObject);
            if (featureEntity == null) {
                return new EosResponse(EosType.FINISHED, 3f);
            }
            float[][] features = featureEntity.getFeature();
            int[] queryInput = queryProcess.getQueryInput(query);
            int[] queryMask = queryProcess.getQueryMask(query);
            PredictRequest predictRequest = new PredictRequest(features, queryInput, queryMask);
            // Reading [0][1] needs at least one row with two columns; a shorter result throws and
            // falls back to the default response.
            float[][] scores = inference.run(predictRequest);
            // Mapping NaN to 0 keeps the logged and returned score finite and makes the comparison
            // below give NOT_FINISHED.
            if (Float.isNaN(scores[0][1])) {
                scores[0][1] = 0f;
            }
            float score = scores[0][1];
            LOGGER.debug("EosProcessor model predict score:{}", score);
            // For example 0.85 gives FINISHED with 0.85, while 0.8 or 0.3 gives NOT_FINISHED with
            // that score.
            if (score > THRESHOLD) {
                return new EosResponse(EosType.FINISHED, score);
            } else {
                return new EosResponse(EosType.NOT_FINISHED, score);
            }
        }catch (Exception e){
            LOGGER.error("EosProcessor predict error", e);
        }
        return defaultResponse ;
    }

    /**
     * Stores one packet under its id in the current AudioCacher; any failure is logged and
     * swallowed, so the caller gets no signal.
     */
    public void receiveAudio(AudioInfo audioInfo) {
        try{
            int packetId = audioInfo.getPacketId();
            byte[] audioData = audioInfo.getAudioData();
            audioCacher.cacheAudio(packetId, audioData);
        }catch (Exception e){
            LOGGER.error("EosProcessor receiveAudio error", e);
        }
    }

    /**
     * The null checks make repeated calls harmless, since each collaborator is released once and
     * then nulled.
     */
    public void release() {
        if (queryProcess != null) {
            queryProcess.release();
            queryProcess = null;
        }
        if (audioCacher != null) {
            audioCacher.release();
            audioCacher = null;
        }
        if (lookTalkParser != null) {
            lookTalkParser.release();
            lookTalkParser = null;
        }
    }

    public void initRequest(){
        // The cacher is static, so this replaces the one seen by every EosProcessor instance.
        audioCacher = new AudioCacher();
    }

    public void releaseRequest(){
        // Drops the reference without calling AudioCacher.release, unlike release().
        audioCacher = null;
    }

}
