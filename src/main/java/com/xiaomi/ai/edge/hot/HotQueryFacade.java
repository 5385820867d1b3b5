/*
 * Answers preset queries on the device from a table that maps each exact query string to a
 * compressed JSON result. setData fills the table from a gzip or plain-text file or resource.
 * parse decides whether a query hits, checking any runtime conditions carried in the stored JSON
 * against the request environment, and provide turns a hit's JSON into instructions and an answer.
 * One shared instance holds the table; setData and restoreFromPersistData replace it whole, while
 * clean empties it in place.
 */
package com.xiaomi.ai.edge.hot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.model.Status;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.hot.condition.HQCondition;
import com.xiaomi.ai.edge.hot.condition.HQConditionFactory;
import com.xiaomi.ai.edge.util.CompressUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotQueryFacade extends EdgeDomainAbstractV4 {

    private static final Logger LOGGER = LoggerFactory.getLogger(HotQueryFacade.class);
    private static final String DOMAIN = "LOCAL_HOT_QUERY";
    /**
     * Keys are raw query text; values are the compressed tail of each data line starting at the
     * tab, so parse must decompress before reading JSON.
     */
    private Map<String, byte[]> queryNlpMap;
    private long currentInitHash;

    private HotQueryFacade() {
        currentInitHash = 0L;
        queryNlpMap = new HashMap<>();
    }

    /**
     * The JVM builds the instance once, when getInstance first touches this holder class.
     */
    private static class SingleInstanceHolder {
        private static final HotQueryFacade instance = new HotQueryFacade();
    }

    public static HotQueryFacade getInstance() {
        return SingleInstanceHolder.instance;
    }

    @Override
    public String getDomain() {
        return DOMAIN;
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        return new ArrayList<>(queryNlpMap.keySet());
    }

    @Override
    public boolean initEdge() {
        return true;
    }

    @Override
    public boolean setInference(Inference inference) {
        return true;
    }

    @Override
    public boolean release() {
        clean();
        return true;
    }

    public void clean() {
        // This empties the current map object itself, so a map returned by obtainPersistData or
        // passed to restoreFromPersistData is emptied too.
        queryNlpMap.clear();
        currentInitHash = 0L;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps requestProps) {
        try {
            String query = requestProps.getQuery();
            // Only an exact, case-sensitive match of the whole query string counts as a hit.
            boolean isHit = queryNlpMap.containsKey(query);
            JSONObject resultObj = null;
            if (isHit) {
                resultObj = new JSONObject(CompressUtils.decompress(queryNlpMap.get(query)));
                JSONArray conditions = resultObj.optJSONArray("nlp_edge_require_runtime_condition");
                // Every listed condition must parse and hold. A condition with an unknown name
                // comes back null from the factory and counts as failed, so the query misses. With
                // no conditions array, a found query is a hit.
                if (null != conditions) {
                    for (int i = 0; i < conditions.length(); i++) {
                        HQCondition condition = HQConditionFactory.parseCondition(conditions.getJSONObject(i));
                        if (null == condition || !condition.meet(requestProps.getRequestEnv())) {
                            isHit = false;
                            break;
                        }
                    }
                }
            }

            EdgeIntention model = new EdgeIntention();
            model.setDomain(DOMAIN);
            model.setScore(0);
            // A miss still returns an intention for this domain with score 0; null is returned
            // only when the JSON handling throws.
            if (!isHit) {
                return model;
            }

            model.setProb(1);
            JsonNode result = new ObjectMapper().readTree(resultObj.toString());
            model.setAnswer(result);
            // A hit without an instructions field keeps score 0 despite prob 1, because provide
            // reads that field.
            model.setScore(result.has("instructions") ? 1 : 0);

            if (result.has("intent_relation")) {
                model.setIntentsWithRelation(IntentUtils.readIntentsWithRelation(result.get("intent_relation")));
            }
            return model;
        } catch (JSONException e) {
            LOGGER.error("parse occur json exception: ", e);
        } catch (java.io.IOException e) {
            LOGGER.error("parse occur io exception: ", e);
        }
        return null;
    }

    @Override
    public EdgeResponse provide(EdgeIntention model, EdgeRequestProps requestProps) {
        try {
            // Expects the answer built by parse: instructions must be an array node and answer
            // must be present, otherwise a cast or null access throws and null is returned. Only
            // the first element of answer is used.
            EdgeResponse response = new EdgeResponse();
            JsonNode resultNode = model.getAnswer();
            response.setInstructionList(APIUtils.readInstructions((ArrayNode) resultNode.get("instructions")));
            Status status = new Status();
            status.setCode(200);
            response.setStatus(status);
            response.setAnswer(resultNode.get("answer").get(0));
            return response;
        } catch (Exception e) {
            LOGGER.info("hot query provide FAIL: ", e);
            return null;
        }
    }

    @Override
    public boolean setData(Object data) {
        // Anything other than an InitData, or a source that opens no stream, returns false and
        // keeps the current table.
        InitData initData = null;
        if (data instanceof InitData) {
            initData = (InitData) data;
        }

        if (null == initData) {
            return false;
        }

        try (InputStream is = initData.getInputStream()) {
            if (null == is) {
                return false;
            }

            // Plain text for ".json" sources, gzip-compressed otherwise
            InputStreamReader reader = ((null != initData.filePath && initData.filePath.endsWith(".json"))
                    || (null != initData.resourceName && initData.resourceName.endsWith(".json"))) ?
                    new InputStreamReader(is) :
                    new InputStreamReader(new GZIPInputStream(is));

            ArrayList<String> lineList = new ArrayList<>();

            try (BufferedReader bufferedReader = new BufferedReader(reader)) {
                String oneLine;
                while (null != (oneLine = bufferedReader.readLine())) {
                    if (null == oneLine || oneLine.equals("") || oneLine.startsWith("#")) {
                        continue;
                    }
                    lineList.add(oneLine);
                }
            }

            // Each line holds the query, a tab, then the NLP result
            Map<String, byte[]> tmpQueryNlpMap = new HashMap<>();
            for (String line : lineList) {
                int index = line.indexOf('\t');
                // index > 0 requires a non-empty query before the tab, so lines with no tab or a
                // leading tab are printed and dropped. The stored value keeps the tab:
                // "weather\t{...}" stores "\t{...}" under "weather". A later duplicate query
                // overwrites an earlier one.
                if (index > 0) {
                    tmpQueryNlpMap.put(line.substring(0, index), CompressUtils.compress(line.substring(index)));
                } else {
                    System.out.println(line);
                }
            }

            // This count includes dropped and duplicate lines, so it can exceed the map size.
            LOGGER.info("init finish size {}", lineList.size());
            // The new map is swapped in only after the whole source is read, so an IOException
            // part way through keeps the old table.
            queryNlpMap = tmpQueryNlpMap;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public Map<String, byte[]> obtainPersistData() {
        // Returns the live table, not a copy.
        return queryNlpMap;
    }

    @Override
    public boolean restoreFromPersistData(Object data) {
        try {
            if (data instanceof Map) {
                // The cast is unchecked, so any Map is stored as is; parse later hands its values
                // to CompressUtils.decompress as byte arrays.
                queryNlpMap = (Map<String, byte[]>) data;
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("restore from persist data FAIL: exception ", e);
        }

        return false;
    }

    public static class InitData {
        private String resourceName;
        private Class<?> load;
        private String filePath;

        private InputStream getInputStream() {
            // The file path is tried first. If the file isn't found, a trace is printed and the
            // resource name is used instead, loaded through the given class or else through
            // EdgeUpdatedResourceLoader. Null means no source.
            if (null != filePath) {
                try {
                    return new FileInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (null != resourceName) {
                if (null != load) {
                    return load.getResourceAsStream(resourceName);
                } else {
                    return EdgeUpdatedResourceLoader.getResourceStream(resourceName);
                }
            }
            return null;
        }

        public void setResourceName(String resourceName, Class<?> loader) {
            this.resourceName = resourceName;
            load = loader;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
