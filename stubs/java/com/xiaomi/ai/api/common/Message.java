// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.Message: a header and a payload, written as JSON.
package com.xiaomi.ai.api.common;

import com.fasterxml.jackson.core.JsonProcessingException;

public abstract class Message {
    protected Object payload;

    protected Message() {
    }

    protected Message(Object payload) {
        this.payload = payload;
    }

    public abstract MessageHeader getHeader();

    /** The payload as the type the caller expects (Instruction, Event and Context return their T). */
    @SuppressWarnings("unchecked")
    public <T> T getPayload() {
        return (T) payload;
    }

    public String getNamespace() {
        return getHeader().getNamespace();
    }

    public String getName() {
        return getHeader().getName();
    }

    public String getId() {
        return getHeader().getId();
    }

    /** "Namespace.Name", e.g. "SpeechSynthesizer.Speak". */
    public String getFullName() {
        return getHeader().getFullName();
    }

    public String toJsonString() throws JsonProcessingException {
        return APIUtils.toJsonString(this);
    }

    @Override
    public String toString() {
        try {
            return toJsonString();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
