/*
 * A lazily created singleton that encodes a query into an embedding by running the
 * "pre_trained_bert" model through an injected Inference. The constructor builds a FeatureBuilder
 * from the bundled vocabulary with a maximum length of 32. setInference must be called before
 * encode can produce anything. encode records failures as flags on the Result's track-info JSON
 * node. It returns without embeddings when the model is unavailable or the output has an
 * unexpected shape, and does the same without a flag when the query is empty.
 */
package com.xiaomi.ai.edge.preTrainedEncoder;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.answer.EdgeAnswerController;
import com.xiaomi.ai.edge.common.model.EdgePreTrainedEncoder;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.Inference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 预训练编码器, 将用户query编码为向量
 */
public class PreTrainedEncoder implements EdgePreTrainedEncoder {
    /**
     * Messages from this class go to the logger named after EdgeAnswerController.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeAnswerController.class);

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed object.
     */
    private static volatile PreTrainedEncoder instance = null;

    @Override
    public boolean initEdge() {
        return true;
    }

    @Override
    public boolean setData(Object data) {
        return true;
    }

    @Override
    public boolean release() {
        // Does nothing and reports false.
        return false;
    }

    @Override
    public boolean setInference(Inference inference) {
        this.inference = inference;
        return true;
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv env) {
        return null;
    }

    Inference inference = null;
    public static final String modelName = "pre_trained_bert";
    private final FeatureBuilder featureBuilder;

    private PreTrainedEncoder() throws Exception {
        // A length of 32 leaves room for at most 30 query characters once [CLS] and [SEP] are
        // added.
        featureBuilder = new FeatureBuilder(this.getClass().getClassLoader().getResourceAsStream("preTrainedEncoder/vocab.txt"), 32);
    }

    public static PreTrainedEncoder getInstance() {
        if (instance == null) {
            synchronized (PreTrainedEncoder.class) {
                if (instance == null) {
                    try {
                        // If construction fails, for example when the vocabulary resource is
                        // absent, the stack trace is printed, instance stays null, getInstance
                        // returns null and the next call retries.
                        instance = new PreTrainedEncoder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 输入一个query, 输出一个向量
     * @param props 请求属性
     * @return 返回表征向量
     */
    @Override
    public Result encode(EdgeRequestProps props) {
        Result getResult = new Result();
        ObjectNode trackInfo = IntentUtils.objectMapper.createObjectNode();
        getResult.setTrackInfo(trackInfo);

        // Also covers an encoder that was never given an Inference through setInference.
        if (inference == null || !inference.available(modelName)) {
            trackInfo.put("bertAvailable", false);
            return getResult;
        }

        String query = props.getQuery();
        if (query == null || query.length() == 0) {
            LOGGER.info("empty query");
            return getResult;
        }

        // Queries longer than 30 characters are truncated by the FeatureBuilder.
        Map<String, Object> features = featureBuilder.build(query);

        List<Map<String, Object>> textFeatures = new ArrayList();
        textFeatures.add(features);

        //length is 4
        List<Map<String, Object>> embeddings = inference.run(modelName, textFeatures);

        // Only the first output map is used, and it must hold exactly four entries; an empty list
        // or any other size sets bertResult to false.
        if (embeddings.size() == 0 || embeddings.get(0).size() != 4) {
            trackInfo.put("bertResult", false);
            return getResult;
        }
        getResult.setEmbeddings(embeddings.get(0));
        return getResult;
    }
}
