/*
 * Decides whether an offline ASR transcript and an online transcript count as the same utterance.
 * Text that is equal when case is ignored matches at once. Otherwise a table maps each offline
 * transcript to the set of online transcripts accepted as equivalent. The table loads from a line
 * resource of JSON records on the first lookup that reaches it, or on an explicit init call. free
 * clears the table and the flag, so the next lookup reloads it.
 */
package com.xiaomi.ai.edge.strategy;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeLineResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsrFusionStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsrFusionStrategy.class);

    private static AsrFusionStrategy instance = new AsrFusionStrategy();

    /**
     * Maps an offline transcript to its accepted online transcripts; the whole map is replaced
     * after a load that completes.
     */
    private Map<String, Set<String>> asrPairInterveneMap = new HashMap<>();

    private boolean hasInited = false;

    private AsrFusionStrategy() {

    }

    public static AsrFusionStrategy getInstance() {
        return instance;
    }

    /**
     * Fills a temporary map and swaps it in only after the whole resource is read, so an
     * IOException leaves the previous map in place. A line that is not valid JSON or lacks
     * offline_asr or online_asr_list is skipped, and a repeated offline_asr replaces the earlier
     * set.
     */
    private void loadAsrPairInterveneResource() {
        try {
            Map<String, Set<String>> tmpMap = new HashMap<>();
            EdgeLineResourceLoader.loadItemResource(
                    EdgeUpdatedResourceLoader.getResourceStream("asr_similar_intervene.gz"),
                    true, item -> {
                        try {
                            JSONObject jsonObject = new JSONObject(item);
                            String offlineAsr = jsonObject.getString("offline_asr");
                            JSONArray onlineAsrJsonArray = jsonObject.getJSONArray("online_asr_list");
                            Set<String> onlineAsrListTmp = new HashSet<>();
                            for (int i = 0; i < onlineAsrJsonArray.length(); i++) {
                                onlineAsrListTmp.add(onlineAsrJsonArray.getString(i));
                            }
                            tmpMap.put(offlineAsr, onlineAsrListTmp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            );
            asrPairInterveneMap = tmpMap;
        } catch (IOException | ConcurrentModificationException e) {
            e.printStackTrace();
            LOGGER.error("Fail to load resource of asr_similar_intervene.gz: " + e.getMessage());
        }
    }

    /**
     * The case-insensitive check runs before init, so equal strings never trigger a load; the
     * table lookup after it is exact and case sensitive.
     */
    public boolean checkAsrPairSimilarIntervene(String offlineAsr, String onlineAsr) {
        if (EdgeStringUtils.isEmpty(offlineAsr)) {
            return false;
        }

        if (offlineAsr.equalsIgnoreCase(onlineAsr)) {
            return true;
        }
        init();
        Set<String> items = asrPairInterveneMap.get(offlineAsr);
        if (items != null) {
            return items.contains(onlineAsr);
        }
        return false;
    }

    void free() {
        hasInited = false;
        asrPairInterveneMap.clear();
    }

    /**
     * hasInited is set even when the load failed, so a failed load is not retried until free is
     * called.
     */
    public synchronized void init() {
        if (!hasInited) {
            loadAsrPairInterveneResource();
            hasInited = true;
        }
    }
}
