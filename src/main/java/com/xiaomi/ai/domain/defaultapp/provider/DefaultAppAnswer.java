/*
 * Holds a domain and action pair and turns it into a Jackson object node with those two fields.
 * Both constructors set the domain to "smartApp", and the no-argument one leaves the action empty.
 * Setters can change either field later.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;

public class DefaultAppAnswer {

    private String domain;
    private String action;

    public DefaultAppAnswer() {
        this.domain = "smartApp";
        this.action = "";
    }

    public DefaultAppAnswer(String action) {
    	this.domain = "smartApp";
        this.action = action;
    }

    /**
     * Builds a new ObjectMapper on every call. A null field is written as a JSON null.
     */
    public ObjectNode toJson() throws JSONException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode output = mapper.createObjectNode();
        output.put("domain", this.domain);
        output.put("action", this.action);
        return output;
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
