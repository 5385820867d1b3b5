/*
 * Reports one model deletion. The delete type is fixed at construction, and the result can be
 * replaced through its setter at any time before getOneTrackParams copies both into a new map.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityModelDelete implements EntityClassInterface {

    /**
     * No setter writes this field, so the value from the constructor is the one that is reported.
     */
    private String deleteType;
    private String interfaceResult;

    public EntityModelDelete(String deleteType, String interfaceResult) {
        this.deleteType = deleteType;
        this.interfaceResult=interfaceResult;

    }

    @Override
    public HashMap<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_model_delete_type", deleteType);
        map.put("xaee_interface_result", interfaceResult);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_model_delete";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24092";
    }

    public void setInterfaceResult(String interfaceResult) {
        this.interfaceResult = interfaceResult;
    }
}
