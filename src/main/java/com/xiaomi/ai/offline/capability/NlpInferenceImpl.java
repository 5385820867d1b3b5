/*
 * Runs on-device NLP models through MaceCommonInterface and serves them through the Inference
 * interface. init() finds the NLP model directory and creates one MACE network per model name,
 * keyed by that name. run() pairs that network with a tensor description, which is parsed from
 * <name>.yml in the same directory on first use and then cached. For each input map, run() orders
 * the values by the described input tensor names, runs inference under the instance lock, and keys
 * the returned arrays by the output tensor names. init() must come before run(); release()
 * releases every network and empties the network map.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.modelengine.ModelFilePathProvider;
import com.xiaomi.ai.offline.data.NlpModel;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.aioffline.maceability.MaceCommonInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NlpInferenceImpl implements Inference {
    public static final String TAG = "NlpInferenceImpl";

    public static final boolean mPrintDetailData = false;
    public static final String ARBITRATOR = "arbitrator-l1";

    public static final String CONTROL_SINGLE = "control-icsf-singleround";

    public static final String APP_SINGLE = "mobileApp-icsf";

    public static final String TIME_SINGLE = "time-icsf";

    public static final String ALARM_SINGLE = "alarm-icsf";

    public static final String PHONE_CALL_SINGLE = "phonecall-icsf";

    public static final String MAP_SINGLE = "mapapp-icsf-single";

    public static final String MUSIC_SINGLE = "music_offline_icsf";
    public static final String LOOK_AND_TALK_SINGLE = "lookandtalk-singleround";
    public static final String PRE_TRAIN = "pre_trained_bert";

    private static NlpInferenceImpl mInstance;

    /**
     * Directory set by init(). ymlPath() and loadModel() resolve files against it, so both depend
     * on init() having set it.
     */
    private String modelPath = "";

    public static synchronized  NlpInferenceImpl getInstance() {
        if (mInstance == null) {
            mInstance = new NlpInferenceImpl();
        }
        return mInstance;
    }

    private NlpInferenceImpl() {
    }

    /**
     * The mapper is built on a YAML factory, so readTree() parses a .yml description into the same
     * JsonNode tree that JSON input would produce.
     */
    private ObjectMapper mapper = new ObjectMapper(new YAMLFactory(), null, null);

    /**
     * Both maps are keyed by model name. Descriptions are filled in lazily from run(); networks
     * are added only through init().
     */
    private final Map<String, NlpModel> mModelMap = new HashMap<>();
    private final Map<String, MaceCommonInterface> mMaceMap = new HashMap<>();


    /**
     * A failed parse stores null, and get() returns null for it again, so the next call re-reads
     * the file.
     */
    private NlpModel getModel(String modelName) {
        NlpModel result = mModelMap.get(modelName);
        if (result == null) {
            // 未缓存
            result = getModelFromYml(modelName);
            mModelMap.put(modelName, result);
        }
        return result;

    }

    /**
     * Each element becomes its text form; for example, a numeric element 1 becomes "1".
     */
    private List<String> extractList(JsonNode jsonNode) {
        List<String> result = new ArrayList<>();
        Iterator<JsonNode> it = jsonNode.elements();
        while (it.hasNext()) {
            JsonNode ele = it.next();
            result.add(ele.asText());
        }
        return result;
    }

    /**
     * Reads only the first entry of the models array and the first of its subgraphs, ignoring any
     * others. An unreadable file or an empty models array yields null, and run() then returns an
     * empty list for that name.
     */
    private NlpModel getModelFromYml(String modelName) {
        String path = ymlPath(modelName);
        File file = new File(path);
        JsonNode node;
        try {
            node = mapper.readTree(file);
            SLogger.d("", node.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        JsonNode modelArray = node.get("models");
        Iterator<JsonNode> iterator = modelArray.elements();
        JsonNode model = null;
        if (iterator.hasNext()) {
            model = iterator.next();
        }
        if (model == null) {
            SLogger.e(TAG, "error yml file, has none model");
            return null;
        }

        JsonNode subGraph = model.get("subgraphs").get(0);
        NlpModel nlpModel = new NlpModel();
        nlpModel.setInputTensor(extractList(subGraph.get("input_tensors")));
        nlpModel.setInputShape(extractList(subGraph.get("input_shapes")));
        nlpModel.setInputType(extractList(subGraph.get("input_data_types")));

        nlpModel.setOutputTensor(extractList(subGraph.get("output_tensors")));
        nlpModel.setOutputShape(extractList(subGraph.get("output_shapes")));
        return nlpModel;
    }

    /**
     * create() loads the network from modelPath using ymlName, while the map key is modelName;
     * init() passes the same string for both.
     */
    private void loadModel(String modelName, String ymlName) {
        SLogger.i(TAG, "loadModel: start " + modelName);
        MaceCommonInterface maceModel = new MaceCommonInterface();
        maceModel.create(modelPath, ymlName);
        mMaceMap.put(modelName, maceModel);
        SLogger.i(TAG, "loadModel: finish");
    }

    /**
     * Loads six networks. available() is true only for these names, and run() returns an empty
     * list for any other name.
     */
    public void init(Context context) {
        modelPath = new ModelFilePathProvider(context).getModelFilePath("NLP");
        loadModel(CONTROL_SINGLE, CONTROL_SINGLE);
        loadModel(APP_SINGLE, APP_SINGLE);
        loadModel(TIME_SINGLE, TIME_SINGLE);
        loadModel(ALARM_SINGLE, ALARM_SINGLE);
        loadModel(PHONE_CALL_SINGLE, PHONE_CALL_SINGLE);
        loadModel(ARBITRATOR, ARBITRATOR);
    }

    /**
     * After this, available() is false for every name until init() runs again. Cached tensor
     * descriptions are kept.
     */
    public void release() {
        for (MaceCommonInterface net : mMaceMap.values()) {
            net.release();
        }
        mMaceMap.clear();
    }

    /**
     * 忽略float[][]
     */
    private String formatMap(Map<String, Object> output) {
        // Logs each key with the length of its int[] or float[] value; for example, an int[128]
        // under "ids" gives "ids:128". A value of any other type leaves only the key and the
        // colon.
        StringBuilder sb = new StringBuilder();
        for (String key : output.keySet()) {
            sb.append(key)
                    .append(":");
            if (output.get(key) instanceof int[]) {
                int[] value = (int[]) output.get(key);
                sb.append(value.length);
            } else if (output.get(key) instanceof float[]) {
                float[] value = (float[]) output.get(key);
                sb.append(value.length);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    private String formatMap(float[][] output) {
        // Lists the length of each row; for example, rows of 2 and 10 floats give "2,10,".
        StringBuilder sb = new StringBuilder();
        for (float[] item : output) {
            sb.append(item.length);
            sb.append(",");
        }
        sb.append("\n");
        return sb.toString();
    }



    /**
     * Returns null if any described input tensor is missing from the map, and run() then drops
     * that item. Values are passed in the description's input order, not the map's iteration
     * order.
     */
    private Map<String, Object> runSingle(MaceCommonInterface maceModel, final Map<String, Object> input, NlpModel nlpModel) {
        Object[] data =  new Object[nlpModel.getInputTensor().size()];
        List<String> tensorNames = nlpModel.getInputTensor();
        for (int i = 0; i < tensorNames.size(); i ++) {
            Object o = input.get(tensorNames.get(i));
            if (o == null) {
                SLogger.i(TAG, "runSingle: don't get param " + tensorNames.get(i));
                return null;
            }
            data[i] = o;
        }

        SLogger.d(TAG, "runSingle: mace run input "
                + formatMap(input));
        float[][] out;
        // Inference holds the instance lock, so calls from different threads, even on different
        // models, run one at a time.
        synchronized (this) {
            out = maceModel.inference(data);
        }

        SLogger.d(TAG, "runSingle: mace run origin output " + formatMap(out));

        Map<String, Object> output = new HashMap<>();
        List<String> outputTensorNames = nlpModel.getOutputTensor();
        // Row i of the network output is stored under output tensor name i. The network must
        // therefore return at least as many rows as there are names, in the same order.
        for (int i = 0; i < outputTensorNames.size(); i ++) {
            output.put(outputTensorNames.get(i), out[i]);
        }
        SLogger.d(TAG, "runSingle: mace run output "
                + formatMap(output));
        return output;
    }

    /**
     * @return 当没有这个模型时，返回空数组
     */
    @Override
    public List<Map<String, Object>> run(String modelName, List<Map<String, Object>> input) {
        NlpModel nlpModel = getModel(modelName);
        MaceCommonInterface maceModel = mMaceMap.get(modelName);

        if (maceModel == null) {
            return Collections.emptyList();
        }
        if (nlpModel == null) {
            SLogger.i(TAG, "get null nlpModel : " + modelName);
            return Collections.emptyList();
        }

        SLogger.i(TAG, "mace run model " + modelName);


        // Items that fail are dropped, so the result can be shorter than the input and positions
        // no longer line up. For example, three inputs where the second lacks a tensor give two
        // outputs.
        List<Map<String, Object>> result = new ArrayList<>(input.size());
        for (Map<String, Object> item : input) {
            Map<String, Object> itemResult = runSingle(maceModel, item, nlpModel);
            if (itemResult != null) {
                result.add(itemResult);
            }
        }
        return result;
    }

    @Override
    public String ymlPath(String modelName) {
        String fileName = modelName + ".yml";
        File file = new File(modelPath + File.separator + fileName);
        SLogger.d(TAG, "ymlPath: path " +file.getPath());
        if (file.exists()) {
            return file.getPath();
        }
        return "";
    }

    @Override
    public boolean available(String modelName) {
        return mMaceMap.containsKey(modelName);
    }


}
