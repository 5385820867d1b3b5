/*
 * Holds a Parser and a Provider for the smartApp domain. A query is lowercased, parsed and then
 * turned into an EdgeIntention by IntentionTransform. Providing a response and handling events are
 * passed to the Provider, and setIcsfModel passes the inference to the parser.
 */
package com.xiaomi.ai.domain.defaultapp;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.domain.defaultapp.parser.Parser;
import com.xiaomi.ai.domain.defaultapp.parser.Utils.IntentionTransform;
import com.xiaomi.ai.domain.defaultapp.provider.Provider;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;

import java.util.List;

public class DefaultAppSolver {

    public Parser parser;
    public Provider provider;

    public DefaultAppSolver() {
        provider = new Provider();
        parser = new Parser();
    }

    /**
     * Returns a copy of the parser's entity list.
     */
    public List<String> getAllEntity() {
        return parser.entity().entityList();
    }

    public String getDomain() {
        return "smartApp";
    }

    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps requestProps) {
        return provider.handleEvent(event, requestProps);
    }

    public EdgeIntention parseFor3_0(String query, EdgeRequestEnv requestEnv) {
        // A null query throws a NullPointerException here, because toLowerCase is called on it.
        return IntentionTransform.buildIntentV2(parser.parse(query.toLowerCase(), requestEnv));
    }

    public EdgeResponse provideFor3_0(EdgeIntention intention, EdgeRequestProps requestProps) {
        return provider.provider(intention, requestProps);
    }

    public void setIcsfModel(Inference inference) {
        parser.setIcsfParser(inference);
    }
    public void warmUp(String ws) {
        // Warm-up runs only the parse path, with a null request environment, and throws the result
        // away.
        parseFor3_0(ws, null);
    }
}
