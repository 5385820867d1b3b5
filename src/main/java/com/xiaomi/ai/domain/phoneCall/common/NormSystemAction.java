/*
 * Plain holder for a normalized system action: an API call name, the slot names it requires and
 * the system act. Setters store the given references, so the slot list is shared with the caller.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import java.util.List;

public class NormSystemAction {
    private String apiCall;
    private List<String> requireSlots;
    private String systemAct;

    public String getApiCall() {
        return this.apiCall;
    }

    public List<String> getRequireSlots() {
        return this.requireSlots;
    }

    public String getSystemAct() {
        return this.systemAct;
    }

    public void setApiCall(String apiCall) {
        this.apiCall = apiCall;
    }

    public void setRequireSlots(List<String> requireSlots) {
        this.requireSlots = requireSlots;
    }

    public void setSystemAct(String systemAct) {
        this.systemAct = systemAct;
    }
}
