/*
 * Holds per-domain init data with per-domain apply flags, and defaultApply decides for domains
 * that have no flag of their own. Each setter stores a value and marks its domain applied.
 * updateCacheData compares the applied values with hashes kept in a static map shared by all
 * instances. It returns an instance holding only the changed domains and merges those changes into
 * the full copy kept in the Java cache under INIT_CACHE_KEY.
 */
package com.xiaomi.ai.edge.model;

import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.edge.hot.HotQueryFacade;
import com.xiaomi.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EdgeModelInitData {
    public static final String INIT_CACHE_KEY = "edgeInitCache";
    /**
     * Last seen hash per domain across every updateCacheData call in the process; entries are only
     * added or replaced, never removed.
     */
    private static final Map<String, Long> domainDataHash = new HashMap<>();
    private Map<String, Object> data = new HashMap<>();
    private Map<String, Boolean> apply = new HashMap<>();
    /**
     * Answer that isApply gives for a domain with no explicit flag.
     */
    private boolean defaultApply;

    /**
     * Applies every domain by default and starts with an empty contact list for phonecall.
     */
    public EdgeModelInitData() {
        this.defaultApply = true;
        this.setContactsData(new String[] {});
    }

    /**
     * With false, only domains given through a setter are applied, as in the diff result built by
     * updateCacheData.
     */
    public EdgeModelInitData(boolean defaultApply) {
        this.defaultApply = defaultApply;
    }

    public Object getData(String domain) {
        return data.get(domain);
    }

    private List<Pair<String, Object>> getApplyDataList() {
        List<Pair<String, Object>> dataList = new ArrayList<>();
        for (String domain : data.keySet()) {
            if (isApply(domain)) {
                dataList.add(new Pair<>(domain, data.get(domain)));
            }
        }
        return dataList;
    }

    public boolean isApply(String domain) {
        return apply.getOrDefault(domain, defaultApply);
    }

    /**
     * 从缓存中读取的数据，用于更新
     */
    public static EdgeModelInitData getCacheData() {
        Cache javaCache = Cache.getJavaCache();
        EdgeModelInitData data = javaCache.read(INIT_CACHE_KEY, EdgeModelInitData.class);
        return data == null ? new EdgeModelInitData(true) : data;
    }

    /**
     * String arrays are hashed by content because an array's own hashCode is based on identity;
     * null hashes to 0.
     */
    private static long getHash(Object val) {
        if (val == null) {
            return 0;
        }

        if (val instanceof String[]) {
            return Arrays.hashCode((String[]) val);
        }

        return val.hashCode();
    }

    /**
     * 更新缓存中的数据
     *
     * @param rawData 传入的完整数据
     * @return 处理完成返回有变化的数据
     */
    public static EdgeModelInitData updateCacheData(EdgeModelInitData rawData) {
        List<Pair<String, Object>> dataList = rawData.getApplyDataList();
        List<String> updateKeys = new ArrayList<>();
        EdgeModelInitData result = new EdgeModelInitData(false);
        for (Pair<String, Object> rawItem : dataList) {
            long hash = getHash(rawItem.right);
            if (domainDataHash.containsKey(rawItem.left)
                    && domainDataHash.get(rawItem.left) == hash) {
                continue;
            }
            updateKeys.add(rawItem.left);
            result.setData(rawItem.left, rawItem.right);
            domainDataHash.put(rawItem.left, hash);
        }

        if (!updateKeys.isEmpty()) {
            Cache javaCache = Cache.getJavaCache();
            // The cached copy is read fresh and only the changed keys are overwritten, so domains
            // not changed in this call keep their earlier cached values.
            EdgeModelInitData oldData = javaCache.read(INIT_CACHE_KEY, EdgeModelInitData.class);
            if (oldData == null) {
                oldData = new EdgeModelInitData(true);
            }

            for (String key : updateKeys) {
                oldData.setData(key, rawData.getData(key));
            }
            javaCache.write(INIT_CACHE_KEY, oldData);
        }

        return result;
    }

    /**
     * Stores the JSON as text under smartApp; null leaves both maps unchanged.
     */
    public void setAppDataJS(JSONObject appDataJS) {
        if (null != appDataJS) {
            data.put("smartApp", appDataJS.toString());
            apply.put("smartApp", true);
        }
    }

    public void setData(String domain, Object initData) {
        data.put(domain, initData);
        apply.put(domain, true);
    }

    // 这种形式，外部不需要感知domain
    public void setContactsData(String[] contacts) {
        data.put("phonecall", contacts);
        apply.put("phonecall", true);
    }

    public void setHotQueryResource(HotQueryFacade.InitData initData) {
        data.put("LOCAL_HOT_QUERY", initData);
        apply.put("LOCAL_HOT_QUERY", true);
    }

    @Override
    public String toString() {
        return "EdgeModelInitData{"
                + "data=" + data.keySet()
                + ", apply=" + apply
                + ", defaultApply=" + defaultApply
                + '}';
    }
}
