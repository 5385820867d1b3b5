/*
 * Applies a hand-kept override from query to domain when picking one intention out of the NLU
 * candidates. The exact query text is looked up in a table loaded lazily from a line resource of
 * JSON records. If the expected domain is present among the candidates, the first candidate with
 * that domain is returned; otherwise the first candidate is returned. free clears the table and
 * the flag, so the next check reloads it.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeLineResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.model.Intention;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 干预策略，用来人工对bad case进行fix
 */
public class NluInterveneStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(NluInterveneStrategy.class);

    private static NluInterveneStrategy instance = new NluInterveneStrategy();

    /**
     * Maps a query to its expected domain; domain strings are interned.
     */
    private Map<String, String> queryDomainInterveneMap = new HashMap<>();

    private boolean hasInited = false;

    private NluInterveneStrategy() {

    }

    public static NluInterveneStrategy getInstance() {
        return instance;
    }

    /**
     * Builds into a temporary map and swaps it in only after a full read. A line that is bad JSON
     * or lacks a field is skipped, and for a repeated query the last line wins.
     */
    private void loadQueryDomainInterveneResource() {
        try {
            Map<String, String> tmpMap = new HashMap<>();
            EdgeLineResourceLoader.loadItemResource(
                    EdgeUpdatedResourceLoader.getResourceStream("query_domain_intervene.gz"),
                    true, item -> {
                        try {
                            JSONObject jsonObject = new JSONObject(item);
                            String query = jsonObject.getString("query");
                            String expectedDomain = jsonObject.getString("expected_domain");
                            tmpMap.put(query, expectedDomain.intern());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            );
            queryDomainInterveneMap = tmpMap;
        } catch (IOException | ConcurrentModificationException e) {
            e.printStackTrace();
            LOGGER.error("Fail to load resource of query_domain_intervene.gz: " + e.getMessage());
        }
    }

    /**
     * 检查输入的query是否需要干预domain，人为进行固定
     */
    public Intention checkQueryDomainRule(String query, List<Intention> nluIntList) {
        // Null is returned only for an empty query or no candidates; otherwise the result is never
        // null.
        if (EdgeStringUtils.isEmpty(query) || nluIntList == null || nluIntList.isEmpty()) {
            return null;
        }

        init();
        // default is the first intention
        Intention selectedIntention = nluIntList.get(0);

        // The lookup is exact and case sensitive; a query with no entry keeps the default.
        String expectedDomain = queryDomainInterveneMap.get(query);
        if (!EdgeStringUtils.isEmpty(expectedDomain)) {
            for (Intention intention : nluIntList) {
                if (expectedDomain.equals(intention.getDomain())) {
                    selectedIntention = intention;
                    LOGGER.info("nlu intervene strategy matched expected domain: {}", expectedDomain);
                    break;
                }
            }
        }

        return selectedIntention;
    }

    void free() {
        hasInited = false;
        queryDomainInterveneMap.clear();
    }

    /**
     * The flag is set even when the load failed, so no reload happens until free.
     */
    public synchronized void init() {
        if (!hasInited) {
            loadQueryDomainInterveneResource();
            hasInited = true;
        }
    }


}
