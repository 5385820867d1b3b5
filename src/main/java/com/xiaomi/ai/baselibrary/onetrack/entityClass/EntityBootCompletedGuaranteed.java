/*
 * Records a boot-time event with a state flag fixed at construction and a reason text that grows
 * as callers add reasons before the map is read.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;
import java.util.Map;

public class EntityBootCompletedGuaranteed implements EntityClassInterface {

    private boolean ctaState;
    /**
     * Starts empty, so an event that never gets a reason reports an empty string.
     */
    private String reason="";

    public EntityBootCompletedGuaranteed(boolean ctaState){
        this.ctaState=ctaState;
    }

    @Override
    public Map<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_cta_state", this.ctaState);
        map.put("xaee_reason", this.reason);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_boot_completed_guaranteed";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24619";
    }


    public String getReason() {
        return reason;
    }

    /**
     * Appends instead of replacing and ends each piece with a semicolon: setReason("a") then
     * setReason("b") leaves "a;b;".
     */
    public void setReason(String reason) {
        this.reason = this.reason+reason+";";
    }
}
