/*
 * Wraps a single MACE interpreter. create picks one of nine hard-coded model setups by task name,
 * checks for the model and cache files in the given directory, and builds the interpreter.
 * inference turns Java arrays into the flat arrays the interpreter takes and returns its float
 * outputs, and release closes it. The interpreter field is the only state: create sets it, release
 * clears it, and inference refuses to run while it is null. In each setup, node names, shapes,
 * data types and formats are parallel strings whose entries must line up by position.
 */
package com.xiaomi.aioffline.maceability;

import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.xiaomi.mace.MaceInterpreter;

import java.io.File;
import java.util.Arrays;

public final class MaceCommonInterface {
    private MaceInterpreter mInterpreter;

    public void create(String modelPath, String taskType) {
        // set adsp lib path
        try {
            // Because overwrite is false, an ADSP_LIBRARY_PATH already in the environment is kept.
            // A failure is only printed, and model creation goes on.
            Os.setenv("ADSP_LIBRARY_PATH", modelPath, false);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }

        // Every branch sets the same runtime, GPU, OpenCL cache and thread options and points the
        // storage and cache paths at the model directory. The branches differ only in node layout
        // and file names, and an unknown task name throws before any interpreter is built.
        if ("rejection".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            // Names are separated by commas and shapes by colons, one group per node. So the four
            // names here pair with 1,500,128 then 1,20 then 1,20 then 1,22, and types and formats
            // give one comma entry per node.
            options.setInputNodeNames("audio_input_x,query_input_x," +
                    "token_ids_input_pos_placeholder,speech_feature");
            options.setInputNodeShapes("1,500,128:1,20:1,20:1,22");
            options.setInputNodeDataTypes("1,4,4,1");
            options.setInputNodeDataFormats("1,1,1,1");

            options.setOutputNodeNames("output/probability");
            options.setOutputNodeShapes("1,2");
            options.setOutputNodeDataTypes("1");
            options.setOutputNodeDataFormats("1");

            // File paths are built by appending "/" and the task name to modelPath, so a directory
            // d gives d/rejection.pb and d/rejection.cache.
            String pbPath = modelPath + "/rejection.pb";
            String cachePath = modelPath + "/rejection.cache";
            // Both files must exist, even though this branch passes the interpreter an empty
            // string instead of the cache path.
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("control-icsf-singleround".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            // This branch lists sequence_length_placeholder last, while time-icsf lists it second,
            // so callers must pass arrays in the order each branch names them.
            options.setInputNodeNames("token_ids_placeholder,kb_feature_ids_placeholder," +
                    "sequence_length_mask_placeholder,token_ids_input_pos_placeholder," +
                    "sequence_length_placeholder");
            options.setInputNodeShapes("1,32:1,32,35:1,32:1,32:1,1");
            options.setInputNodeDataTypes("4,4,4,4,4");
            options.setInputNodeDataFormats("1,1,1,1,1");

            options.setOutputNodeNames("general_icsf/ic_task/dense_1/BiasAdd," +
                    "general_icsf/sf_task/sf_logit/BiasAdd,crf_layer/add");
            options.setOutputNodeShapes("1,12:1,32,35:1,35,35");
            options.setOutputNodeDataTypes("1,1,1");
            options.setOutputNodeDataFormats("1,1,1");

            String pbPath = modelPath + "/control-icsf-singleround.pb";
            String cachePath = modelPath + "/control-icsf-singleround.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("mobileApp-icsf".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            options.setInputNodeNames("token_ids_placeholder,kb_feature_ids_placeholder," +
                    "sequence_length_mask_placeholder,token_ids_input_pos_placeholder," +
                    "sequence_length_placeholder");
            // The input names match control-icsf-singleround. Only the third dimension of the
            // second input (7 instead of 35) and the output shapes differ.
            options.setInputNodeShapes("1,32:1,32,7:1,32:1,32:1,1");
            options.setInputNodeDataTypes("4,4,4,4,4");
            options.setInputNodeDataFormats("1,1,1,1,1");

            options.setOutputNodeNames("general_icsf/ic_task/dense_1/BiasAdd," +
                    "general_icsf/sf_task/sf_logit/BiasAdd,crf_layer/add");
            options.setOutputNodeShapes("1,13:1,32,5:1,5,5");
            options.setOutputNodeDataTypes("1,1,1");
            options.setOutputNodeDataFormats("1,1,1");

            String pbPath = modelPath + "/mobileApp-icsf.pb";
            String cachePath = modelPath + "/mobileApp-icsf.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("arbitrator-l1".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            options.setInputNodeNames("input_ids,input_mask");
            options.setInputNodeShapes("1,32:1,32");
            options.setInputNodeDataTypes("4,4");
            options.setInputNodeDataFormats("1,1");

            options.setOutputNodeNames("logits");
            options.setOutputNodeShapes("1,41");
            options.setOutputNodeDataTypes("1");
            options.setOutputNodeDataFormats("1");

            String pbPath = modelPath + "/arbitrator-l1.pb";
            String cachePath = modelPath + "/arbitrator-l1.cache";
            checkFileExists(pbPath, cachePath);

            // This is one of only two branches, with phonecall-icsf, that hand the cache file to
            // the interpreter; the other seven pass an empty string.
            mInterpreter = new MaceInterpreter(pbPath, cachePath, options);
        } else if ("eos".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            // The three inputs must arrive in this order, and EosController's proxy passes query,
            // query mask and audio to match. The last node's shape 1,600,128 holds 600 × 128 =
            // 76,800 values, so a 600×128 float[][] flattens to exactly that length.
            options.setInputNodeNames("input_ids_placeholder,text_attention_mask_placeholder," +
                    "audio_features_placeholder");
            options.setInputNodeShapes("1,32:1,32:1,600,128");
            options.setInputNodeDataTypes("4,4,1");
            options.setInputNodeDataFormats("1,1,1");

            options.setOutputNodeNames("Softmax");
            options.setOutputNodeShapes("1,2");
            options.setOutputNodeDataTypes("1");
            options.setOutputNodeDataFormats("1");

            String pbPath = modelPath + "/eos.pb";
            String cachePath = modelPath + "/eos.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("time-icsf".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            // Input order differs from the other icsf branches: sequence_length_placeholder comes
            // second here, and kb_feature_ids_placeholder moves to third.
            options.setInputNodeNames("token_ids_placeholder,sequence_length_placeholder," +
                    "kb_feature_ids_placeholder,sequence_length_mask_placeholder," +
                    "token_ids_input_pos_placeholder");
            options.setInputNodeShapes("1,32:1,1:1,32,33:1,32:1,32");
            options.setInputNodeDataTypes("4,4,4,4,4");
            options.setInputNodeDataFormats("1,1,1,1,1");

            options.setOutputNodeNames("general_icsf/ic_task/dense_1/BiasAdd," +
                    "general_icsf/sf_task/sf_logit/BiasAdd,crf_layer/add");
            options.setOutputNodeShapes("1,26:1,32,27:1,27,27");
            options.setOutputNodeDataTypes("1,1,1");
            options.setOutputNodeDataFormats("1,1,1");

            String pbPath = modelPath + "/time-icsf.pb";
            String cachePath = modelPath + "/time-icsf.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("alarm-icsf".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            options.setInputNodeNames("token_ids_placeholder,kb_feature_ids_placeholder," +
                    "sequence_length_mask_placeholder,token_ids_input_pos_placeholder," +
                    "sequence_length_placeholder");
            // The inputs are the same as mobileApp-icsf, including 7 as the third dimension of the
            // second input. Only the output shapes (1,7 then 1,32,7 then 1,7,7) set this model
            // apart.
            options.setInputNodeShapes("1,32:1,32,7:1,32:1,32:1,1");
            options.setInputNodeDataTypes("4,4,4,4,4");
            options.setInputNodeDataFormats("1,1,1,1,1");

            options.setOutputNodeNames("general_icsf/ic_task/dense_1/BiasAdd," +
                    "general_icsf/sf_task/sf_logit/BiasAdd,crf_layer/add");
            options.setOutputNodeShapes("1,7:1,32,7:1,7,7");
            options.setOutputNodeDataTypes("1,1,1");
            options.setOutputNodeDataFormats("1,1,1");

            String pbPath = modelPath + "/alarm-icsf.pb";
            String cachePath = modelPath + "/alarm-icsf.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("pre_trained_bert".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            // The inputs are the same two as arbitrator-l1. Each of the four outputs has shape
            // 1,32,312, which is 32 × 312 = 9,984 values per node.
            options.setInputNodeNames("input_ids,input_mask");
            options.setInputNodeShapes("1,32:1,32");
            options.setInputNodeDataTypes("4,4");
            options.setInputNodeDataFormats("1,1");

            options.setOutputNodeNames("bert/embeddings/LayerNorm/batchnorm/add_1," +
                    "bert/encoder/Reshape_2,bert/encoder/Reshape_3,bert/encoder/Reshape_4");
            options.setOutputNodeShapes("1,32,312:1,32,312:1,32,312:1,32,312");
            options.setOutputNodeDataTypes("1,1,1,1");
            options.setOutputNodeDataFormats("1,1,1,1");

            String pbPath = modelPath + "/pre_trained_bert.pb";
            String cachePath = modelPath + "/pre_trained_bert.cache";
            checkFileExists(pbPath, cachePath);

            mInterpreter = new MaceInterpreter(pbPath, "", options);
        } else if ("phonecall-icsf".equals(taskType)) {
            MaceInterpreter.Options options = new MaceInterpreter.Options();
            options.setRuntimeType();
            options.setGPUPerfHint();
            options.setGPUPriorityHint();
            // opencl kernel cache file path
            options.setGPUStoragePath(modelPath);
            // opencl tuned parameter file path
            options.setOpenclCacheFullPath(modelPath);
            options.setOpenclCacheReusePolicy();
            // work thread number
            options.setNumThreads();
            options.setCPUAffinityPolicy();

            options.setInputNodeNames("token_ids_placeholder,kb_feature_ids_placeholder," +
                    "sequence_length_mask_placeholder,token_ids_input_pos_placeholder," +
                    "sequence_length_placeholder");
            options.setInputNodeShapes("1,32:1,32,15:1,32:1,32:1,1");
            options.setInputNodeDataTypes("4,4,4,4,4");
            options.setInputNodeDataFormats("1,1,1,1,1");

            options.setOutputNodeNames("general_icsf/ic_task/dense_1/BiasAdd," +
                    "general_icsf/sf_task/sf_logit/BiasAdd,crf_layer/add");
            options.setOutputNodeShapes("1,12:1,32,17:1,17,17");
            options.setOutputNodeDataTypes("1,1,1");
            options.setOutputNodeDataFormats("1,1,1");

            String pbPath = modelPath + "/phonecall-icsf.pb";
            String cachePath = modelPath + "/phonecall-icsf.cache";
            checkFileExists(pbPath, cachePath);

            // Like arbitrator-l1, this branch passes the checked cache file itself to the
            // interpreter.
            mInterpreter = new MaceInterpreter(pbPath, cachePath, options);
        } else {
            // An unknown name throws here, before any interpreter is built, so mInterpreter keeps
            // whatever it held before.
            throw new RuntimeException("not supported model type： " + taskType);
        }


        // A non-zero status releases the interpreter that failed to start before throwing. The
        // field is then null, so later inference calls fail with "Engine not init" instead of
        // using it.
        int ret = mInterpreter.getStatus();
        if (ret != 0) {
            release();
            throw new RuntimeException("model init failed for type: " + taskType + " with status " + ret);
        }
    }

    /**
     * Takes one argument per model input, in the order the chosen branch named them.
     * One-dimensional float and int arrays pass through as they are, two-dimensional int and float
     * arrays are flattened row by row, and any other type throws with its simple class name.
     */
    public float[][] inference(Object... inputs) {
        if (null == mInterpreter) {
            throw new RuntimeException("Engine not init");
        }

        // A separate array holds the converted inputs, so the caller's varargs array is left
        // unchanged.
        Object[] inputObjs = new Object[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            if (inputs[i] instanceof float[] || inputs[i] instanceof int[]) {
                // The same array object is handed on, not a copy.
                inputObjs[i] = inputs[i];
            } else if (inputs[i] instanceof int[][]) {
                // flat
                int[][] data = (int[][]) inputs[i];
                int row = data.length;
                // The width comes from the first row, so every row must be at least that long, and
                // longer rows are cut to that width. An empty outer array fails at data[0]. For
                // example, {{1,2,3},{4,5,6}} gives row 2, column 3 and the flat array
                // {1,2,3,4,5,6}, with row j starting at index j*3.
                int column = data[0].length;
                int[] flatData = new int[row * column];
                for (int j = 0; j < row; j++) {
                    System.arraycopy(data[j], 0, flatData, j * column, column);
                }
                inputObjs[i] = flatData;
            } else if (inputs[i] instanceof float[][]) {
                // flat
                float[][] data = (float[][]) inputs[i];
                float[] flatData = null;
                if (data != null) {
                    int row = data.length;
                    // This is the same row-major flattening as the int case. For a 600×128 audio
                    // block, len is 76,800 and row j starts at j*128.
                    int column = data[0].length;
                    int len = row * column;
                    flatData = new float[len];
                    Log.i("RejectionInterface", "row = " + row + ", column = " + column + ", len = " + len);

                    for (int j = 0; j < row; j++) {
                        System.arraycopy(data[j], 0, flatData, j * column, column);
                    }
                }
                inputObjs[i] = flatData;
            } else {
                throw new RuntimeException("not supported type: " +
                        inputs[i].getClass().getSimpleName());
            }
        }

        // All converted inputs go to the interpreter in one call, and its result is returned
        // unchanged.
        float[][] outputs = mInterpreter.runForMultipleInputsOutputs(inputObjs);
        // Every output value is written to the log on each run.
        Log.i("mace result: ", Arrays.deepToString(outputs));
        return outputs;
    }

    /**
     * The model file is checked first, so when both files are missing only the .pb path is
     * reported.
     */
    private static void checkFileExists(String pbPath, String cachePath) {
        if (!new File(pbPath).exists()) {
            throw new RuntimeException("model file not exist: " + pbPath);
        }
        if (!new File(cachePath).exists()) {
            throw new RuntimeException("model file not exist: " + cachePath);
        }
    }

    /**
     * Calling this again after a close does nothing because the field is already null. create
     * calls it itself when the interpreter reports a bad status.
     */
    public void release() {
        if (mInterpreter != null) {
            mInterpreter.close();
            mInterpreter = null;
        }
    }
}
