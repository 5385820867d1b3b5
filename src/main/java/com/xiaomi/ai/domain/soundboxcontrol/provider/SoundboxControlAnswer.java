/*
 * Holds the domain and action of a sound-box control answer and serializes them to a Jackson
 * object node. The domain defaults to the constant domain name and the action defaults to an empty
 * string.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.domain.soundboxcontrol.common.Const;
import com.xiaomi.ai.domain.soundboxcontrol.common.IntentionKeys;

import org.json.JSONException;

public class SoundboxControlAnswer {
    private String domain = Const.DOMAIN;
    private String action = "";

    public SoundboxControlAnswer() {
    }

    /**
     * A new ObjectMapper is created on every call; with the defaults the output is
     * {"domain":"soundboxControl","action":""}.
     */
    public ObjectNode toJson() throws JSONException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode answerNode = mapper.createObjectNode();
        answerNode.put("domain", domain);
        answerNode.put(IntentionKeys.ACTION, action);
        return answerNode;
    }

    /**
     * Sets only the action; the domain keeps its default.
     */
    public SoundboxControlAnswer(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getDomain() {
        return domain;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
