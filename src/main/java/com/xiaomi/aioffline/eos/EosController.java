/*
 * Runs predictions through the "eos" model. init loads the model into a MaceCommonInterface and
 * then starts the EosProcessor. Audio packets and queries go to the processor, which reaches the
 * model through an Inference callback that forwards to the interface. This class owns both the
 * interface and the processor, and release frees them together.
 */
package com.xiaomi.aioffline.eos;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ai.eos.EosProcessor;
import com.xiaomi.ai.eos.entity.AudioInfo;
import com.xiaomi.ai.eos.entity.EosRequest;
import com.xiaomi.ai.eos.entity.EosResponse;
import com.xiaomi.ai.eos.entity.PredictRequest;
import com.xiaomi.ai.eos.utils.Inference;
import com.xiaomi.aioffline.maceability.MaceCommonInterface;

public final class EosController {
    private final MaceCommonInterface mInterface = new MaceCommonInterface();
    private EosProcessor mProcessor = new EosProcessor();
    /**
     * The processor calls this adapter to run the model. It passes the request's query, query mask
     * and audio arrays in that order, which matches the three input nodes in the "eos" branch of
     * MaceCommonInterface.create. Until init succeeds the interface has no interpreter, so a call
     * here throws.
     */
    private Inference mInferenceProxy = new Inference() {
        @Override
        public float[][] run(PredictRequest input) {
            return mInterface.inference(input.getQueryInput(), input.getQueryMaskInput(), input
                    .getAudioInput());
        }
    };


    public void init(String modelPath) {
        Log.i("EosController", "init: " + modelPath);
        // A null or empty path stops init before the model or the processor is touched.
        if (TextUtils.isEmpty(modelPath))
            throw new RuntimeException("init failed due to can't find model at: " + modelPath);

        // The model is built first, so if it fails the processor is never initialised.
        mInterface.create(modelPath, "eos");
        mProcessor.init();
        Log.i("EosController", "init done");
    }

    public EosResponse predict(String query, int vadPacketId) {
        EosRequest request = new EosRequest();
        request.setQuery(query);
        request.setVadPacketId(vadPacketId);
        return mProcessor.predict(request, mInferenceProxy);
    }

    public void release() {
        // The native interpreter is closed before the processor is released; after this, model
        // runs through the proxy throw until init runs again.
        mInterface.release();
        mProcessor.release();
    }

    public void sendAudioData(byte[] data, int packetId) {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setAudioData(data);
        audioInfo.setPacketId(packetId);

        mProcessor.receiveAudio(audioInfo);
    }

    public void initRequest() {
        mProcessor.initRequest();
    }

    public void releaseRequest() {
        mProcessor.releaseRequest();
    }
}
