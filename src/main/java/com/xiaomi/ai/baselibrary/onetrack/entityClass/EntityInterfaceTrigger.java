/*
 * Describes a call to a named interface as a tracking event. The result string can be given at
 * construction or set later, before getOneTrackParams builds the map.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityInterfaceTrigger implements EntityClassInterface {
    private String interfaceName;
    private String interfaceResult;

    /**
     * With this constructor the result starts as an empty string, so the map holds "" until
     * setInterfaceResult is called.
     */
    public EntityInterfaceTrigger(String interfaceName) {
        this.interfaceResult="";
        this.interfaceName = interfaceName;
    }
    /**
     * Stores both values as given, and a null passed here reaches the map as a null value.
     */
    public EntityInterfaceTrigger(String interfaceName,String interfaceResult) {
        this.interfaceName = interfaceName;
        this.interfaceResult=interfaceResult;
    }
    @Override
    public HashMap<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_interface_name",interfaceName);
        map.put("xaee_interface_result",interfaceResult);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_interface_trigger";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24091";
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceResult(String interfaceResult) {
        this.interfaceResult = interfaceResult;
    }
}
