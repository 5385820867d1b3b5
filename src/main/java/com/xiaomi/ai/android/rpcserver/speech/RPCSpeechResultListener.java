/*
 * Relays the speech engine's output back to the client registered under mTag. Errors become
 * code/msg bundles, instructions become bundles carrying the original instruction text plus dialog
 * and transaction ids, and TTS audio goes out as a binary bundle. The isNotNeedWait flag decides
 * who announces readiness. When it is false, onSpeechReady calls TransportService.onConnected.
 * When it is true, SpeechManager.onRegister reports the connection itself after checking the
 * engine, so this listener sends nothing.
 */
package com.xiaomi.ai.android.rpcserver.speech;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.SpeechEngine;

public class RPCSpeechResultListener extends SpeechEngine.SpeechResultListener {

    private static final String TAG = "RPCSpeechResultListener";

    private String mTag;
    /**
     * Receives SpeechManager's needCheck. True means the registering code, not onSpeechReady,
     * sends the connected signal.
     */
    private boolean isNotNeedWait;

    public RPCSpeechResultListener(String tag, boolean isNotNeedWait) {
        mTag = tag;
        this.isNotNeedWait = isNotNeedWait;
    }

    @Override
    public void onError(int errorType, String message) {
        RLogger.e(TAG, "onError: code=" + errorType + " ,msg=" + message);
        Bundle bundle = new Bundle();
        bundle.putInt("code", errorType);
        bundle.putString("msg", message);
        TransportService.onError(mTag, bundle);
    }

    @Override
    public void onInstruction(InstructionWrapper message) {
        try {
            Instruction<?> instruction = message.getInstruction();
            // Absent optional ids become empty strings. The dialog id is always put in the bundle,
            // but the transaction id only when it is non-empty.
            String dialogId = "";
            if (instruction.getDialogId().isPresent()) {
                dialogId = instruction.getDialogId().get();
            }
            String id = "";
            if(instruction.getHeader().getTransactionId().isPresent()) {
                id = instruction.getHeader().getTransactionId().get();
            }
            // 3: debug log level, print the full instruction
            if (RLogger.getLogLevel() == 3) {
                RLogger.i(TAG, "onInstruction: " + message.getOriginal()+", id:" + dialogId);
            } else {
                RLogger.i(TAG, "onInstruction: " + instruction.getFullName() +", id:" + dialogId);
            }
            Bundle bundle = new Bundle();
            // The text from getOriginal is forwarded rather than the parsed Instruction object.
            bundle.putString("instruction", message.getOriginal());
            bundle.putString("dialogId", dialogId);
            if(!TextUtils.isEmpty(id)) {
                bundle.putString("transactionId", id);
            }

            // Only recognition results get isFinal, and it is sent as the string "true" or
            // "false". For example, a partial result adds isFinal="false".
            if("SpeechRecognizer.RecognizeResult".equals(instruction.getFullName())) {
                SpeechRecognizer.RecognizeResult payload = (SpeechRecognizer.RecognizeResult) instruction.getPayload();
                boolean isFinal = payload.isFinal();
                bundle.putString("isFinal", String.valueOf(isFinal));
            }
            TransportService.sendMessage(mTag, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeechReady() {
        RLogger.i(TAG, "onSpeechReady: " + mTag + " , isNotNeedWait=" + isNotNeedWait);
        if(!isNotNeedWait) {
            TransportService.onConnected(mTag);
        }
    }

    @Override
    public void onTtsData(byte[] data, String extra) {
        // data may be null. It is still forwarded, stored under binary as null.
        RLogger.i(TAG, "onTtsData：" + (data == null ? "null" : data.length) + ", extra: " + extra);
        Bundle bundle = new Bundle();
        bundle.putByteArray("binary", data);
        bundle.putString("extra", extra);
        TransportService.sendBinary(mTag, bundle);
    }

}
