package com.xiaomi.ai.domain.alarm.parser;

/**
 * The alarm parser: the grammar's reading of the query, then PostProcess (date and time joined,
 * circle words out of the time) and EntityLinker (circle, all-filter, Duckling values).
 */
public class Parser {
    private final SingleRoundParser singleRoundParser;

    public Parser() throws Exception {
        singleRoundParser = new SingleRoundParser();
    }

    public SingleRoundParser singleRoundParser() {
        return singleRoundParser;
    }

    public Semantic parse(String query, String traceId) {
        Semantic semantic = singleRoundParser.parse(query, traceId);
        semantic = PostProcess.postProcess(semantic, traceId);
        return EntityLinker.entityLink(semantic, traceId);
    }
}
