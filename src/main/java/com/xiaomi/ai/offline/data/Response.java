/*
 * Output unit of one of three kinds: TTS audio bytes, an InstructionWrapper, or an NLP result. The
 * constructor used fixes type and fills only the matching payload field. The fields are public and
 * mutable.
 */
package com.xiaomi.ai.offline.data;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.utils.OptionUtil;

public class Response {

    public enum Type {
        InstructionWrapper,
        Tts,
        OfflineNLP
    }

    public Type type;
    public String dialogId;
    public byte[] data;
    public InstructionWrapper instructionWrapper;
    public SpeechNlpResult nlpResult;

    public Response(String dialogId, byte[] data) {
        this.type = Type.Tts;
        this.dialogId = dialogId;
        this.data = data;
    }

    public Response(String dialogId, InstructionWrapper instructionWrapper) {
        this.type = Type.InstructionWrapper;
        this.dialogId = dialogId;
        this.instructionWrapper = instructionWrapper;
    }

    /**
     * dialogId is copied from the result at construction. A later change to the result's dialog ID
     * is not reflected here.
     */
    public Response(SpeechNlpResult instructionWrapper) {
        this.type = Type.OfflineNLP;
        this.dialogId = instructionWrapper.getDialogId();
        this.nlpResult = instructionWrapper;
    }

    @Override
    public String toString() {
        // Only Tts and InstructionWrapper responses with a non-null payload get a detailed string.
        // An OfflineNLP response, or one whose payload is null, prints the fallback text.
        if (this.type == Type.Tts && this.data != null) {
            return " tts " + this.dialogId + " size " + this.data.length;
        } else if (this.type == Type.InstructionWrapper && this.instructionWrapper != null) {
            Instruction<?> instruction = this.instructionWrapper.getInstruction();
            // A missing dialog ID prints as "null".
            return " instruction " + OptionUtil.getOrDefault(instruction.getDialogId(), "null") + " " + instruction.getFullName();
        }
        return "error response! ";
    }
}
