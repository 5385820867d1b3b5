package com.xiaomi.ai.edge.common.model;

import org.json.JSONObject;

/**
 * Per-domain answer contract of the older (V3) form: JSON in, JSON out. DomainV4Adapter adapts it
 * to EdgeAnswerInterfaceV4.
 */
public interface EdgeAnswerInterfaceV3 {

    String getDomain();

    JSONObject parse(String query, EdgeRequestEnv requestEnv);

    EdgeAnswerResult provide(JSONObject intention, JSONObject context, EdgeRequestEnv requestEnv);
}
