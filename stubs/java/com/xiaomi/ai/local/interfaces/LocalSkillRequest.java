package com.xiaomi.ai.local.interfaces;

/**
 * Stand-in for the local-skill SDK's skill request: props (who asks) and payload (what to run).
 */
public class LocalSkillRequest {
    private LocalSkillRequestProps props;
    private LocalSkillRequestPayload payload;

    public LocalSkillRequestProps getProps() {
        return props;
    }

    public LocalSkillRequest setProps(LocalSkillRequestProps props) {
        this.props = props;
        return this;
    }

    public LocalSkillRequestPayload getPayload() {
        return payload;
    }

    public LocalSkillRequest setPayload(LocalSkillRequestPayload payload) {
        this.payload = payload;
        return this;
    }
}
