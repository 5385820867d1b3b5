/*
 * Holds persisted edge data as a string-keyed bag. The keys "LOCAL_HOT_QUERY" and "smartApp" are
 * routed to their own typed fields, and every other key goes into a generic map. setData and
 * getData share that routing, so a value stored under a special key is read back from its field.
 * EdgePersistHelper writes and reads the whole object as JSON and checks the version field on
 * load.
 */
package com.xiaomi.ai.edge.persist;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EdgePersistData {
    /**
     * Serialized with the rest of the object; EdgePersistHelper.deserializeData discards any
     * loaded object whose value differs from this same literal.
     */
    String version = "${project.version}";


    private HashMap<String, byte[]> hotQueryMap;
    private String appDataStr;
    private final Map<String, Object> data = new HashMap<>();

    public Object getData(String key) {
        if (key.equals("LOCAL_HOT_QUERY")) {
            return this.hotQueryMap;
        }
        if (key.equals("smartApp")) {
            return this.appDataStr;
        }
        return this.data.get(key);
    }

    public void print() {
        Logger logger = LoggerFactory.getLogger(EdgePersistData.class);
        logger.info("========= persist data ========");
        logger.info("Version: " + this.version);
        // Logs only the entry count of the hot-query map, or null when it was never set, not its
        // contents.
        logger.info("Hot Query: " + (this.hotQueryMap != null ? Integer.valueOf(this.hotQueryMap.size()) : null));
        logger.info("App Data: " + this.appDataStr);
        logger.info("Other Data: " + this.data);
        logger.info("===============================");
    }

    /**
     * A null key throws NullPointerException at the first equals call.
     */
    public void setData(String key, Object value) {
        if (key.equals("LOCAL_HOT_QUERY")) {
            // A special key with a value of the wrong type is dropped silently, and the return
            // keeps it out of the generic map too.
            if (value instanceof HashMap) {
                this.hotQueryMap = (HashMap) value;
            }
            return;
        }
        if (key.equals("smartApp")) {
            if (value instanceof String) {
                this.appDataStr = (String) value;
            }
            return;
        }
        this.data.put(key, value);
    }
}
