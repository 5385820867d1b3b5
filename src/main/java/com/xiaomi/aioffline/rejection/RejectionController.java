/*
 * Wraps a rejection processor and a native model interface so callers can load a model, feed
 * audio, and get rejection predictions for ASR n-best results. init must run first: it creates the
 * "rejection" model from a non-empty path and initialises the processor. predict builds a request
 * from the query, three n-best lists and a packet id, and attaches the shared history cache. It
 * then hands the processor an Inference proxy that forwards each PredictRequest's four inputs to
 * the model. After each prediction the history records that query and its reject type, so the next
 * call sees the previous turn. release frees both the model and the processor.
 */
package com.xiaomi.aioffline.rejection;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ai.helper.RejectionProcessor;
import com.xiaomi.ai.helper.entity.AsrInfo;
import com.xiaomi.ai.helper.entity.AudioInfo;
import com.xiaomi.ai.helper.entity.NbestInfo;
import com.xiaomi.ai.helper.entity.PredictRequest;
import com.xiaomi.ai.helper.entity.RejectionHistory;
import com.xiaomi.ai.helper.entity.RejectionRequest;
import com.xiaomi.ai.helper.entity.RejectionResponse;
import com.xiaomi.ai.helper.utils.Inference;
import com.xiaomi.aioffline.maceability.MaceCommonInterface;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

public final class RejectionController {

    /**
     * The proxy reads mInterface only when run is called, not during construction, so declaring
     * mInterface below it still works.
     */
    private Inference mInferenceProxy = new Inference() {
        @Override
        public float[][] run(PredictRequest request) {
            float[][] result = mInterface.inference(
                    request.getAudioInput(),
                    request.getQueryInput(),
                    request.getPosInput(),
                    request.getFeatureInput()
            );
            Log.d(RejectionController.class.getSimpleName(), "result: " + Arrays.deepToString(result));
            return result;
        }
    };
    private final MaceCommonInterface mInterface = new MaceCommonInterface();
    private RejectionProcessor mProcessor = new RejectionProcessor();
    private RejectionHistory mRejectionHistoryCache = new RejectionHistory();

    public void init(String path) {
        Log.i(RejectionController.class.getSimpleName(), "init: " + path);
        // Only a null or empty path is rejected here; any other path goes straight to the model
        // interface.
        if (TextUtils.isEmpty(path))
            throw new RuntimeException("init failed due to can't find model at: " + path);
        try {
            mInterface.create(path, "rejection");
        } catch (RuntimeException e) {
            throw e;
        }
        mProcessor.init();
        Log.i(RejectionController.class.getSimpleName(), "init done");
    }

    public RejectionResponse predict(
            String payload,
            List<AbstractMap.SimpleImmutableEntry<String, Float>> w1,
            List<AbstractMap.SimpleImmutableEntry<String, Float>> w2,
            List<AbstractMap.SimpleImmutableEntry<String, Float>> w3,
            int vadIdentifier
    ) {
        RejectionRequest request = new RejectionRequest();
        request.setQuery(payload);
        request.setVadPacketId(vadIdentifier);
        AsrInfo asrInfo = new AsrInfo();
        asrInfo.setNbestInfo(new NbestInfo(w1, w2, w3));
        request.setAsrInfo(asrInfo);
        // The same history object is reused on every call, so the processor sees the query and
        // reject type from the previous predict.
        request.setRejectionHistory(mRejectionHistoryCache);
        RejectionResponse response = mProcessor.predict(request, mInferenceProxy);
        // The history is updated only after the processor has used it, so during a prediction it
        // still holds the previous turn's values.
        mRejectionHistoryCache.setLastQuery(request.getQuery());
        mRejectionHistoryCache.setLastRejectType(response.getRejectType());
        return response;
    }

    public void release() {
        mInterface.release();
        mProcessor.release();
    }

    /**
     * Audio is tagged with a VAD packet id, the same kind of id that predict sets on its request.
     */
    public void sendAudioData(byte[] bytes, int vadIdentifier) {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setAudioData(bytes);
        audioInfo.setPacketId(vadIdentifier);
        mProcessor.receiveAudio(audioInfo);
    }

    public void initRequest() {
        mProcessor.initRequest();
    }

}
