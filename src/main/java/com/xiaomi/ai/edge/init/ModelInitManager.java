/*
 * Static entry points that load, restore and refresh the data of every domain node held by
 * EdgeAnswerController, plus the hot-query data kept outside that list. loadModelByData and
 * loadModelByCache hand one task per domain to ParallelCompute, wait on getResults, fold the
 * booleans into one result, and then start the background strategy setup. refreshData pushes only
 * the domains whose data changed, as filtered by EdgeModelInitData.updateCacheData. A process-wide
 * latch lets callers block until the phonecall domain has finished loading. The hot-query version
 * kept through the storage capacity decides whether a cloud resource is newer than the one last
 * loaded.
 */
package com.xiaomi.ai.edge.init;

import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.answer.EdgeAnswerController;
import com.xiaomi.ai.edge.answer.EdgeAnswerController.EdgeAnswerNode;
import com.xiaomi.ai.edge.answer.ParallelCompute;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.edge.hot.HotQueryFacade;
import com.xiaomi.ai.edge.model.EdgeAsrDataCategory;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.persist.EdgePersistData;
import com.xiaomi.ai.edge.persist.EdgePersistHelper;
import com.xiaomi.ai.edge.strategy.AsrFusionStrategy;
import com.xiaomi.ai.edge.strategy.NluInterveneStrategy;
import com.xiaomi.ai.nlp.contact.common.ZhStringPinyinUtils;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelInitManager {

    /**
     * Storage key for the version of the last successfully loaded hot-query resource, compared
     * with the cloud version in isCouldResourceUpdate.
     */
    private static final String LOCAL_HOT_QUERY_VERSION = "local_hotquery/hot_query_json_v3.json";
    /**
     * Serves both as the file name asked of storage and as the key of the cloud version value; the
     * bundled fallback is the classpath resource of the same name with a leading slash.
     */
    private static final String FILE_NAME_HOT_QUERY = "hotquery/hot_query_json_v3.json";

    private static final String PREFIX = "local_";
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelInitManager.class);
    /**
     * Returned by getIntValue when a stored version is missing or not an integer; a local version
     * equal to it makes isCouldResourceUpdate report an update.
     */
    private static final int VERSION_DEFAULT = -1;

    /**
     * Counted down when the phonecall domain finishes loading and never reset, so after the first
     * count-down every later wait returns true at once.
     */
    private static final CountDownLatch phoneCallDataInitLatch = new CountDownLatch(1);

    private ModelInitManager() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 构造各领域供ASR使用的标准化数据
     *
     * @return 按数据类别划分的标准化数据
     */
    public static Map<EdgeAsrDataCategory, List<String>> getNormalizeDataForAsr(EdgeRequestEnv env) {

        if (env == null) {
            env = new EdgeRequestEnv();
        }
        Map<EdgeAsrDataCategory, List<String>> result = new EnumMap<>(EdgeAsrDataCategory.class);

        for (EdgeAnswerNode node : EdgeAnswerController.getInstance().getDomainModelList()) {
            List<String> data = node.getEdgeDomain().getNormalizeDataForAsr(env);
            result.put(EdgeAsrDataCategory.getFromDomainName(node.getEdgeDomain().getDomain()), data);
        }
        // The hot-query node is kept apart from the domain list.
        result.put(EdgeAsrDataCategory.HOTQUERY, HotQueryFacade.getInstance().getNormalizeDataForAsr(env));

        return result;
    }

    /**
     * Starts a new thread on every call to set up the ASR fusion and NLU intervention strategies;
     * the caller returns without waiting for it.
     */
    private static void initOtherModel() {
        new Thread() {
            @Override
            public void run() {
                AsrFusionStrategy.getInstance().init();
                NluInterveneStrategy.getInstance().init();
            }
        }.start();
    }

    /**
     * Applies init data to all domains in parallel and returns true only when every domain and the
     * hot-query data succeed. A null argument becomes a default instance, which gives phonecall an
     * empty contact list and, because defaultApply is true, passes null to every other domain's
     * setData. On success the data is written to the Java cache under INIT_CACHE_KEY, where
     * refreshData later diffs against it.
     */
    public static boolean loadModelByData(EdgeModelInitData data) {
        if (data == null) {
            data =  new EdgeModelInitData();
        }

        ParallelCompute<Boolean> confirmInitResult = new ParallelCompute<>(50000);
        long startTime = System.currentTimeMillis();

        for (EdgeAnswerNode node : EdgeAnswerController.getInstance().getDomainModelList()) {
            // The lambda needs an effectively final copy because data may have been reassigned
            // above.
            EdgeModelInitData finalData = data;
            confirmInitResult.appendTask(() -> {
                LOGGER.info(" start init {} time {}", node.getEdgeDomain().getDomain(), (System.currentTimeMillis() - startTime));
                long initTime = System.currentTimeMillis();
                boolean res = true;
                // A domain that is not applied keeps its current data and counts as success.
                if (finalData.isApply(node.getEdgeDomain().getDomain())) {
                    res = node.getEdgeDomain().setData(finalData.getData(node.getEdgeDomain().getDomain()));
                }

                // The latch is released once phonecall's task has run, whether or not setData
                // succeeded.
                if (node.getEdgeDomain().getDomain().equals("phonecall")) {
                    phoneCallDataInitLatch.countDown();
                }

                LOGGER.info("<perf-time> <nlp edge domain init - {} > : {}", node.getEdgeDomain().getDomain(), (System.currentTimeMillis() - initTime));
                if (!res) {
                    LOGGER.error("{} init fail!", node.getEdgeDomain().getDomain());
                }
                return res;
            });
        }

        List<Boolean> result = confirmInitResult.getResults();
        // The hot-query node is kept apart from the domain list, so its data is applied here.
        boolean success = applyHotQueryData(data);
        for (boolean infoCorrect : result) {
            // Any single false makes the whole load fail. An empty list leaves the hot-query result.
            success = success & infoCorrect;
        }

        // The size check requires one result per domain node, so fewer results count as failure
        // even when all the collected ones are true.
        if (success && result.size() == EdgeAnswerController.getInstance().getDomainModelList().size()) {
            //缓存数据
            EdgeModelInitData finalData = data;
            // The cache write goes to a ParallelCompute of its own whose results are never
            // requested here.
            new ParallelCompute<Void>(5000).appendTask(() -> {
                Cache.getJavaCache().write(EdgeModelInitData.INIT_CACHE_KEY, finalData);
                return null;
            });
        } else {
            success = false;
        }
        // Runs after both success and failure.
        initOtherModel();
        return success;
    }

    /**
     * Picks the hot-query source before loading: the downloaded file with its stored version when
     * storage has it, otherwise the bundled classpath resource with version 0. The version is
     * saved as the local one only after a successful load, so a failed load leaves
     * isCouldResourceUpdate's answer as it was. data and storageCapacity are both dereferenced and
     * must not be null.
     */
    public static boolean loadModelByDataWithCouldResources(EdgeModelInitData data, EdgeNluFacade.IStorageCapacity storageCapacity) {
        int fileVersion;

        File hotQueryFile = storageCapacity.getFile(FILE_NAME_HOT_QUERY);
        HotQueryFacade.InitData initData = new HotQueryFacade.InitData();

        if (hotQueryFile.exists()) {
            // 云端资源存在
            initData.setFilePath(hotQueryFile.getPath());
            // A missing or unparsable stored value yields -1 here.
            fileVersion = getIntValue(storageCapacity, FILE_NAME_HOT_QUERY);
        } else {
            initData.setResourceName("/" + FILE_NAME_HOT_QUERY, ModelInitManager.class);
            fileVersion = 0;
        }
        data.setHotQueryResource(initData);
        boolean res = loadModelByData(data);
        if (res) {
            storageCapacity.saveValue(LOCAL_HOT_QUERY_VERSION, String.valueOf(fileVersion));
        }

        return res;
    }

    /**
     * 刷新数据
     *
     * @param rawData
     * @return 成功与失败
     */
    public static boolean refreshData(EdgeModelInitData rawData) {
        LOGGER.info("refreshData raw data " + rawData);
        EdgeModelInitData data = EdgeModelInitData.updateCacheData(rawData);
        LOGGER.info("refreshData final data " + data);

        ParallelCompute<Object> compute = new ParallelCompute<>(200);

        for (EdgeAnswerNode node : EdgeAnswerController.getInstance().getDomainModelList()) {
            String key = node.getEdgeDomain().getDomain();
            if (data.isApply(key)) {
                LOGGER.info("refresh data {}", key);
                Object val = data.getData(key);
                compute.appendTask(() -> {
                    // The setData result is collected below and decides the return value.
                    return node.getEdgeDomain().setData(val);
                });
            }
        }

        // wait
        List<Object> results = compute.getResults();
        boolean success = applyHotQueryData(data);
        for (Object r : results) {
            // A null or non-Boolean result fails the refresh just as false does.
            success = success && Boolean.TRUE.equals(r);
        }

        return success;
    }

    /**
     * True when there is no hot-query data or it is not applied; only otherwise does
     * HotQueryFacade's setData result decide.
     */
    private static boolean applyHotQueryData(EdgeModelInitData data) {
        Object hotQuery = data.getData(Domains.HOT_QUERY);
        return hotQuery == null || !data.isApply(Domains.HOT_QUERY) || HotQueryFacade.getInstance().setData(hotQuery);
    }

    //等待手机联系人的数据初始化完成
    public static boolean waitPhoneCallDataInit(long timeoutMillis) {
        try {
            return phoneCallDataInitLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); //重置中断状态
            return false;
        }
    }

    /**
     * 系统内存清理
     */
    public static void freeBaseModel() {
        ZhStringPinyinUtils.free();
    }

    /**
     * Parses the value stored under the given key; any exception, including one from a null or
     * non-numeric value, leaves VERSION_DEFAULT.
     */
    private static int getIntValue(EdgeNluFacade.IStorageCapacity storageCapacity, String fileName) {
        int fileVersion = VERSION_DEFAULT;
        try {
            fileVersion = Integer.parseInt(storageCapacity.getValue(fileName));
        } catch (Exception e) {
            //do nothing
        }
        return fileVersion;
    }

    /**
     * Restores every domain from a persisted snapshot read from the stream. A null snapshot or any
     * exception returns false, and the background strategy setup starts only on success. A domain
     * with no entry in the snapshot counts as restored and, for phonecall, releases the latch; a
     * phonecall entry whose restore fails leaves the latch closed.
     */
    public static boolean loadModelByCache(InputStream ins) {
        boolean res = true;
        try {
            EdgePersistData item = null;

            long startTime = System.currentTimeMillis();
            item = EdgePersistHelper.deserializeData(ins);

            if (item == null) {
                return false;
            } else {
                LOGGER.info(" load persist finish time {} ", (System.currentTimeMillis() - startTime));
            }

            ParallelCompute<Boolean> compute = new ParallelCompute<>(50000);

            LOGGER.info(" ParallelCompute init finish time {} ", (System.currentTimeMillis() - startTime));
            for (EdgeAnswerNode node : EdgeAnswerController.getInstance().getDomainModelList()) {
                EdgePersistData finalItem = item;
                compute.appendTask(() -> {
                    long initTime = System.currentTimeMillis();
                    Object data = finalItem.getData(node.getEdgeDomain().getDomain());
                    boolean restored = false;
                    boolean isPhoneCall = false;

                    if (node.getEdgeDomain().getDomain().equals("phonecall")) {  //联系人是否初始化
                        isPhoneCall = true;
                    }
                    if (data != null) {
                        restored = node.getEdgeDomain().restoreFromPersistData(data);
                    }
                    if (isPhoneCall && (data == null || restored)) {
                        phoneCallDataInitLatch.countDown();
                    }
                    LOGGER.info("<perf-time> <nlp edge domain init - {} > : {}", node.getEdgeDomain().getDomain(), (System.currentTimeMillis() - initTime));
                    return data == null || restored;
                });
            }

            LOGGER.info(" append task finish time {} ", (System.currentTimeMillis() - startTime));
            // Any failed domain or an exception makes this method return false.
            for (Boolean r : compute.getResults()) {
                if (!Boolean.TRUE.equals(r)) {
                    res = false;
                }
            }

        } catch (Exception e) {

            res = false;
        }
        if (res) {
            initOtherModel();
        }
        return res;
    }

    public static void initBaseModel() {
        ZhStringPinyinUtils.getInstance();
    }
    /**
     * Reports an update when no local version was ever saved or the cloud version is strictly
     * greater. Example: cloud 3 and local 2 give true; a missing cloud value (-1) with local 0
     * gives false; a missing local value gives true whatever the cloud value is.
     */
    public static boolean isCouldResourceUpdate(EdgeNluFacade.IStorageCapacity storageCapacity) {
        int cloudVersion = getIntValue(storageCapacity, FILE_NAME_HOT_QUERY);
        int localVersion = getIntValue(storageCapacity, LOCAL_HOT_QUERY_VERSION);
        return localVersion == VERSION_DEFAULT || (cloudVersion > localVersion);
    }
}
