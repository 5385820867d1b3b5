/*
 * Reads a JSON configuration resource once, when the singleton is built at class load, and hands
 * the parsed object to other strategies; for example, the phone-call strategy reads its threshold
 * from it.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeLineResourceLoader;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeConfigStrategy {
    /**
     * Key names in the config JSON; the second matches the literal key that
     * OfflineDomainStrategyForPhonecall reads.
     */
    public static final String MOBILE_APP_ASR_THRESHOLD_WHEN_ONLINE = "mobile_app_asr_threshold_when_online";
    public static final String PHONECALL_ASR_THRESHOLD_NOT_WAITING_ONLINE = "phonecall_asr_threshold_not_waiting_online";

    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeConfigStrategy.class);
    private static EdgeConfigStrategy instance = new EdgeConfigStrategy();
    private JSONObject configJS;

    private EdgeConfigStrategy() {
        // Starts with an empty object so that, if reading or parsing fails, getConfigJS returns an
        // empty object rather than null, and optX lookups fall back to their defaults.
        this.configJS = new JSONObject();
        try {
            StringBuilder sb = new StringBuilder();
            EdgeLineResourceLoader.loadItemResource(
                    EdgeUpdatedResourceLoader.getResourceStream("nlp_edge_config.json"),
                    (line) -> {
                        // Lines are joined with no separator, so JSON split over several lines
                        // parses as one document.
                        sb.append(line);
                    });
            LOGGER.info("load edge config: " + sb);
            this.configJS = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EdgeConfigStrategy getInstance() {
        return instance;
    }

    public JSONObject getConfigJS() {
        return configJS;
    }

}
