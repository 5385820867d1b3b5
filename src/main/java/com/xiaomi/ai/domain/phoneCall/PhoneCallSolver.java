/*
 * Wraps one Parser for standalone single-query parsing under the phonecall domain name, with the
 * parser built eagerly in the constructor.
 */
package com.xiaomi.ai.domain.phoneCall;

import com.xiaomi.ai.domain.phoneCall.parser.Parser;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.Inference;

public class PhoneCallSolver {
    private Parser parser;

    public PhoneCallSolver() {
        this.parser = new Parser();
    }

    public String getDomain() {
        return "phonecall";
    }

    /**
     * Lower-cases the query and passes null dialog states and a false init-wakeup flag, so no
     * dialog history reaches the parser.
     */
    public EdgeIntention parseFor3_0(String query, EdgeRequestEnv requestEnv) {
        return this.parser.parse(query.toLowerCase(), null, requestEnv, false);
    }

    public void warmUp(String query) {
    }

    public void setIcsfModel(Inference inference) {
        this.parser.singleTurnParser().setIcsfParser(inference);
    }
}
