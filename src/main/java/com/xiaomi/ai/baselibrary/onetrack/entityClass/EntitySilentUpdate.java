/*
 * Records whether a silent update is needed, together with a reason and the creation time, and
 * getOneTrackParams copies the three values into a new map.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;
import java.util.Map;

public class EntitySilentUpdate implements EntityClassInterface {

    /**
     * Defaults to the text "true", which is what the map carries if setWhetherNeedUpdate is never
     * called.
     */
    private String whetherNeedUpdate="true";
    private String reason="";
    private final long timeStamp=System.currentTimeMillis();

    @Override
    public Map<String, Object> getOneTrackParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("xaee_time_stamp",this.timeStamp);
        map.put("xaee_whether_need_update",this.whetherNeedUpdate);
        map.put("xaee_reason",this.reason);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_silent_update";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24093";
    }

    /**
     * Unlike the reason setters of the trigger and boot events, this setter replaces the previous
     * reason instead of appending to it.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setWhetherNeedUpdate(String whetherNeedUpdate) {
        this.whetherNeedUpdate = whetherNeedUpdate;
    }
}
