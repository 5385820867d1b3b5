/*
 * Classifies a query into a domain label, a category and a domain list for the edge arbitration
 * step. arbitrator first tries the rule interceptor. It then falls back to a model: it encodes the
 * query with the vocabulary, runs the inference engine and maps the logits through
 * ModelInfo.infer. initEdge must run first to load the interceptor and vocabulary, and
 * setInference supplies the engine; until both are in place the result carries only the default
 * domain list. Each step is recorded in a debug JSON object attached to the result.
 */
package com.xiaomi.ai.edge.arbitrator;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.common.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Arbitrator implements EdgeArbitrator {
    private static final List<String> defaultLabels = Domains.domains();
    private static final Logger log = LoggerFactory.getLogger(Arbitrator.class);
    /**
     * One shared instance, created lazily by getInstance with double-checked locking; volatile
     * makes the published reference visible to other threads.
     */
    private static volatile Arbitrator instance = null;

    Inference inference = null;
    /**
     * Model name used both for the availability check and for the inference run.
     */
    String modelName = "arbitrator-l1";
    private Vocabulary vocab = null;
    private Interceptor interceptor = null;

    private Arbitrator() {
    }

    private static ArrayNode createDebugInfo(List<String> domains) {
        ArrayNode debugInfo = IntentUtils.objectMapper.createArrayNode();
        for (String label : domains) {
            debugInfo.add(label);
        }
        return debugInfo;
    }

    public static Arbitrator getInstance() {
        if (instance == null) {
            synchronized (Arbitrator.class) {
                if (instance == null) {
                    try {
                        instance = new Arbitrator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public boolean setInference(Inference inference) {
        this.inference = inference;
        return true;
    }

    @Override
    public Result arbitrator(EdgeRequestProps extras) {
        Result result = new Result();
        ObjectNode debugInfo = IntentUtils.objectMapper.createObjectNode();
        result.setTrackInfo(debugInfo);
        // Starts from the full default domain list so every early return below still carries
        // domains.
        result.setDomains(defaultLabels);
        String query = extras.getQuery();
        debugInfo.put("query", query);

        if (interceptor != null) {
            // An interceptor hit wins over the model and returns at once, before the vocabulary
            // and model checks.
            Result resultItem = interceptor.recall(query);
            if (resultItem != null) {
                result.setDomains(resultItem.getDomains());
                result.setLabel(resultItem.getLabel());
                result.setLabelCategory(resultItem.getLabelCategory());
                debugInfo.put("intervene", true);
                debugInfo.put("label", resultItem.getLabel());
                debugInfo.put("domains", createDebugInfo(result.getDomains()));
                return result;
            }
        }

        // Without a vocabulary, an engine or an available model, the default domains are returned
        // and the debug info is marked unavailable.
        if (vocab == null || inference == null || !inference.available(modelName)) {
            debugInfo.put("available", false);
            return result;
        }
        if (query == null || query.length() == 0) {
            return result;
        }

        // Encodes to a fixed length of 32; the ids and mask are passed under the input names
        // "input_ids" and "input_mask".
        ModelInput modelInput = vocab.encode(query, 32);

        Map<String, Object> input = new HashMap<>();
        input.put("input_ids", modelInput.getInputIds());
        input.put("input_mask", modelInput.getMaskIds());

        List<Map<String, Object>> inputList = new ArrayList<>();
        inputList.add(input);

        List<Map<String, Object>> outputs = inference.run(modelName, inputList);

        // Only the first output map is read; an empty output or a missing logits entry leaves the
        // default result.
        if (outputs.size() == 0 || !outputs.get(0).containsKey("logits")) {
            debugInfo.put("results", false);
            return result;
        }

        float[] logits = (float[]) outputs.get(0).get("logits");
        ArrayNode logitsNode = IntentUtils.objectMapper.createArrayNode();
        for (float logit : logits) {
            logitsNode.add(logit);
        }
        debugInfo.put("logits", logitsNode);

        // infer returns a pair whose left is the predicted DomainLabel and whose right is the
        // domain list; the two casts below rely on that.
        Pair predict = ModelInfo.infer(logits);
        DomainLabel label = (DomainLabel) predict.left;
        debugInfo.put("label_id", label.getId());
        debugInfo.put("category", label.getCategory());
        debugInfo.put("predict", label.getLabel());
        result.setLabel(label.getLabel());
        result.setLabelCategory(label.getCategory());
        result.setDomains((List<String>) predict.right);
        debugInfo.put("domains", createDebugInfo(result.getDomains()));

        return result;
    }

    @Override
    public boolean initEdge() {
        try {
            interceptor = new Interceptor();
            interceptor.initEdge();
            // The vocabulary is read from the classpath, while the interceptor loads its rules
            // through EdgeUpdatedResourceLoader.
            vocab = Vocabulary.newVocab(getClass().getClassLoader().getResourceAsStream("arbitrator/vocab.txt"));
            return true;
        } catch (IOException e) {
            log.error("arbitrator init edge failed caused by vocab init", e);
            return false;
        }
    }

    @Override
    public boolean release() {
        vocab = null;
        inference = null;
        interceptor.release();
        interceptor = null;
        return true;
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv extras) {
        return null;
    }

    @Override
    public boolean setData(Object data) {
        return true;
    }
}
