package com.xiaomi.ai.local.interfaces;

/**
 * Stand-in for the local-skill SDK's skill response: the executor's answer to a LocalSkillRequest.
 */
public class LocalSkillResponse {
    private LocalSkillResponsePayload payload;

    public LocalSkillResponsePayload getPayload() {
        return payload;
    }

    public LocalSkillResponse setPayload(LocalSkillResponsePayload payload) {
        this.payload = payload;
        return this;
    }
}
