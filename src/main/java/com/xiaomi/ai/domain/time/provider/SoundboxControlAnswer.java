/*
 * Holds a control answer with a domain, which starts as "time", and an action, and writes both
 * into a new Jackson object node on each toJson call.
 */
package com.xiaomi.ai.domain.time.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;

public class SoundboxControlAnswer {

    private String domain = "time";

    private String action;

    /**
     * Starting action as the empty string keeps the action field a string rather than null for
     * instances made this way.
     */
    public SoundboxControlAnswer() {
        this.action = "";
    }

    public ObjectNode toJson() throws JSONException {
        ObjectNode jsonNode = new ObjectMapper().createObjectNode();
        jsonNode.put("domain",domain);
        jsonNode.put("action",action);
        return jsonNode;
    }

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
