/*
 * Wraps one Parser and sends queries to it after upper-casing them, while responses come from the
 * static Provider. init creates the parser and must run before any parse call. release frees the
 * parser's dictionaries and drops it, so parse calls fail until init runs again.
 */
package com.xiaomi.ai.domain.time;

import com.xiaomi.ai.domain.time.common.Const;
import com.xiaomi.ai.domain.time.parser.Parser;
import com.xiaomi.ai.domain.time.provider.Provider;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.json.JSONObject;

public class TimeSolver {
    private Parser parser = null;

    public void release() {
        parser.releaseDict();
        parser = null;
    }

    public String getDomain() {
        return Const.DOMAIN;
    }

    public Parser getParser() {
        return parser;
    }

    public void init() {
        parser = new Parser();
    }

    public void warmUp(String domain) {
    }

    public EdgeIntention parse(String query, EdgeRequestEnv edgeRequestEnv) {
        // Upper-casing with the default locale turns Latin letters such as "am" into "AM" and
        // leaves Chinese text unchanged.
        return parser.parse(query.toUpperCase(), edgeRequestEnv);
    }

    public JSONObject parseFor3_0(String query, EdgeRequestEnv edgeRequestEnv) {
        return parser.rullParse(query.toUpperCase(), edgeRequestEnv).toJson();
    }

    public EdgeResponse provideFor3_0(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        return Provider.provider(edgeIntention, edgeRequestProps.getRequestEnv());
    }


}
