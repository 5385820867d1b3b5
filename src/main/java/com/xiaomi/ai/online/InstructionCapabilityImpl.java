/*
 * Routes engine output to an OnlineNlpResultListener. Binary payloads go to onTtsData with their
 * message id, and wrapped instructions go to onInstruction. Plain Instruction objects are accepted
 * but reach no listener.
 */
package com.xiaomi.ai.online;

import com.xiaomi.ai.android.capability.InstructionCapability;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;

public class InstructionCapabilityImpl extends InstructionCapability {
    private final OnlineEngine.OnlineNlpResultListener mListener;

    public InstructionCapabilityImpl(OnlineEngine.OnlineNlpResultListener listener) {
        this.mListener = listener;
    }

    // 将收到的TTS音频数据交给监听者
    @Override
    public boolean processBinary(byte[] bytes, String messageId) {
        mListener.onTtsData(bytes, messageId);
        return true;
    }

    @Override
    public boolean process(Instruction instruction) {
        // Unlike the other two paths, this one passes nothing on, though it still returns true as
        // they do.
        return true;
    }
    
    // 将指令交给监听者处理
    @Override
    public boolean process(InstructionWrapper instruction) {
        mListener.onInstruction(instruction);
        return true;
    }
}
