/*
 * Wraps a shared NLU facade in one process-wide instance. The first getInstance call points
 * resource extraction at the app's files directory, initialises the facade, and loads a model from
 * the installed launcher apps, the contacts and the hot-query resource. Queries go through
 * solveIntention, which packs the text, ASR confidence and environment into request props;
 * parseIntention then asks the facade for an answer and returns that answer's instruction list. A
 * null intention from the facade is replaced by an empty Intention, and a null response is
 * replaced by an empty list.
 */
package com.xiaomi.ai.edge.android;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.android.utils.SystemUtils;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.hot.HotQueryFacade;
import com.xiaomi.ai.edge.model.EdgeAsrDataCategory;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Intention;
import com.xiaomi.ai.edge.model.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EdgeNluEngine {

    private EdgeNluFacade mEdgeNluFacade;
    private static final String HOT_QUERY_FILE = "/hotquery/hot_query_json_v3.json";

    private static final String FILE_NAME_OF_NLP_PERSIST = "nlp.model";

    private static final String TAG = "EdgeNluEngine";

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a reference to an engine whose constructor has not finished.
     */
    private static volatile EdgeNluEngine sInstance;

    private Context mContext;

    private EdgeNluEngine(Context context) {
        mContext = context;

        //note: use context filesDir as extract directory
        Config.setExtractPath(mContext.getFilesDir().getPath());
        // The constructor keeps this order: the extract path is set, then the facade is fetched
        // and initEdge runs, and only then does buildModel load data into it.
        mEdgeNluFacade = EdgeNluFacade.getInstance();
        Log.w(TAG, String.format(Locale.US, "versionName=%s, GIT_COMMIT=%s, spec version=%s",
                BuildConfig.VERSION_NAME, BuildConfig.GIT_COMMIT, "0.0.615"));
        mEdgeNluFacade.initEdge();
        buildModel();
    }

    /**
     * Loads the device's launcher apps, its contacts and the hot queries into the domains, and
     * empties the persisted model file.
     */
    private boolean buildModel() {
        EdgeModelInitData edgeInitData = new EdgeModelInitData();

        edgeInitData.setAppDataJS(SystemUtils.getAppJsonData(mContext));
        edgeInitData.setContactsData(SystemUtils.getUserContactsJsonData(mContext));

        HotQueryFacade.InitData hotQueryData = new HotQueryFacade.InitData();
        hotQueryData.setResourceName(HOT_QUERY_FILE, EdgeUpdatedResourceLoader.class);
        edgeInitData.setHotQueryResource(hotQueryData);
        boolean success = mEdgeNluFacade.loadModelByData(edgeInitData);
        // 清空持久化的模型文件
        try {
            // Opening the file in MODE_PRIVATE and closing it at once truncates it to zero bytes.
            // On IOException only the stack trace is printed, and the model load result is still
            // returned.
            mContext.openFileOutput(FILE_NAME_OF_NLP_PERSIST, Context.MODE_PRIVATE).close();
            Log.d(TAG, "loadModelByData success=" + success);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static EdgeNluEngine getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EdgeNluEngine.class) {
                if (sInstance == null) {
                    sInstance = new EdgeNluEngine(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 离线nlp结果
     */
    public List<Instruction<?>> parseIntention(Intention intention, EdgeRequestEnv env, List<Instruction> historyList) {

        EdgeRequestProps props = new EdgeRequestProps();
        props.setRequestEnv(env);

        EdgeResponse response = mEdgeNluFacade.solveAnswer(intention, props);
        if (response == null) {
            return new ArrayList<>();
        }
        return response.getInstructionList();
    }

    /**
     * 离线nlp结果
     */
    public List<Instruction<?>> parseQuery(Query query, EdgeRequestEnv env, List<Instruction> historyList) {

        // A raw query takes two facade calls, one for the intention and one for the answer, with
        // the same env passed to both.
        Intention intention = solveIntention(query, env);
        return parseIntention(intention, env, historyList);
    }

    /**
     * 离线nlp意图
     */
    public Intention solveIntention(Query query, EdgeRequestEnv env) {

        EdgeRequestProps props = new EdgeRequestProps();
        props.setQuery(query.getText());
        props.setAsrScore(query.getConfidence());
        props.setRequestEnv(env);
        Intention intention = mEdgeNluFacade.solveIntention(props);
        // Returning an empty Intention instead of null means parseQuery always hands
        // parseIntention a non-null object.
        return intention == null ? new Intention() : intention;
    }

    /**
     * The base model is freed, but the singleton and its facade stay in place, and the result is
     * true whatever the facade does.
     */
    public boolean freeModel() {
        mEdgeNluFacade.freeBaseModel();
        return true;
    }

    public void saveInstructionToCache(Instruction<?> instruction) {
    }

    /**
     * 获取通用的asr归一化数据
     */
    public Map<EdgeAsrDataCategory, List<String>> getNormalizeDataForAsr(EdgeRequestEnv env) {
        return mEdgeNluFacade.getNormalizeDataForAsr(env);
    }
}
