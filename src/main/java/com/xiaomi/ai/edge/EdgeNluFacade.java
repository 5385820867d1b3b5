/*
 * Single entry point for the edge NLU engine. Callers obtain the one instance through getInstance.
 * Model loading and refreshing go to ModelInitManager; intent solving, answer solving, events and
 * lifecycle calls go to the EdgeAnswerController singleton. Most delegating methods catch every
 * exception, log it and return null or false, so callers see failure as a value, not a throw. The
 * instance also keeps a registry of host-supplied capabilities, keyed by class.
 */
package com.xiaomi.ai.edge;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.answer.EdgeAnswerController;
import com.xiaomi.ai.edge.capability.CacheCapability;
import com.xiaomi.ai.edge.capability.Capability;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.init.ModelInitManager;
import com.xiaomi.ai.edge.model.EdgeAsrDataCategory;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.EdgeRequestCallback;
import com.xiaomi.ai.edge.model.Intention;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeNluFacade {
    private final static String TAG = "EdgeNluFacade";
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeNluFacade.class);

    /**
     * Keyed by capability class so getCapability can look up by type; registerCapability only ever
     * fills the CacheCapability key.
     */
    private final HashMap<Class<? extends Capability>, Capability> mCapabilityMap;

    public Map<EdgeAsrDataCategory, List<String>> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        try {
            return ModelInitManager.getNormalizeDataForAsr(requestEnv);
        } catch (Exception e) {
            LOGGER.error("getNormalizeDataForAsr() occur error: ", e);
            return null;
        }
    }

    /**
     * On error the stack trace is printed and null is returned.
     */
    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps props) {
        try {
            return EdgeAnswerController.getInstance().solveEvent(event, props);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void initEdge() {
        try {
            EdgeAnswerController.getInstance().init();
        } catch (Exception e) {
            LOGGER.error("loadModelByData() occur error: ", e);
        }
    }

    public boolean loadModelByData(EdgeModelInitData data) {
        try {
            return ModelInitManager.loadModelByData(data);
        } catch (Exception e) {
            LOGGER.error("loadModelByData() occur error: ", e);
            return false;
        }
    }

    /**
     * The host storage lets ModelInitManager persist values and locate downloaded resource files.
     */
    public boolean loadModelByDataWithCouldResources(EdgeModelInitData data, IStorageCapacity capacity) {
        try {
            return ModelInitManager.loadModelByDataWithCouldResources(data, capacity);
        } catch (Exception e) {
            LOGGER.error("loadModelByDataWithCouldResources() occur error: ", e);
            return false;
        }
    }

    /**
     * Reloads from whatever EdgeModelInitData.getCacheData supplies, returning false on any error.
     */
    public boolean loadModelByLastData() {
        try {
            return ModelInitManager.loadModelByData(EdgeModelInitData.getCacheData());
        } catch (Exception e) {
            LOGGER.error("loadModelByData() occur error: ", e);
            return false;
        }
    }

    public void preLoad() {
        try {
            EdgeAnswerController.getInstance().preLoad();
        } catch (Exception e) {
            LOGGER.error("preLoad occur error: ", e);
        }
    }

    public boolean refreshDomainData(EdgeModelInitData data) {
        try {
            return ModelInitManager.refreshData(data);
        } catch (Exception e) {
            LOGGER.error("loadModelByData() occur error: ", e);
            return false;
        }
    }

    /**
     * Only CacheCapability instances are accepted; any other capability is logged and rejected
     * with false.
     */
    public boolean registerCapability(Capability capability) {
        if (capability instanceof CacheCapability) {
            mCapabilityMap.put(CacheCapability.class, capability);
            return true;
        }
        LOGGER.error("EdgeNluFacade registerCapability: unknown Capability " + capability);
        return false;
    }

    public void release() {
        try {
            EdgeAnswerController.getInstance().release();
        } catch (Exception e) {
            LOGGER.error("solveAnswerV3() occur error: ", e);
        }
    }

    public EdgeResponse solveAnswer(Intention intention, EdgeRequestProps props) {
        try {
            return EdgeAnswerController.getInstance().solveAnswer(intention,props);
        } catch (Exception e) {
            LOGGER.error("solveAnswerV3() occur error: ", e);
            return null;
        }
    }

    /**
     * Same as the two-argument form with no callback.
     */
    public Intention solveIntention(EdgeRequestProps props) {
        return solveIntention(props, null);
    }

    /**
     * Calling getInstance on the controller here creates it as soon as the facade is created.
     */
    private EdgeNluFacade() {
        mCapabilityMap = new HashMap<>();
        EdgeAnswerController.getInstance();
    }

    public Intention solveIntention(EdgeRequestProps props, EdgeRequestCallback callback) {
        try {
            return EdgeAnswerController.getInstance().solveIntention(props, callback);
        } catch (Exception e) {
            LOGGER.error("solveIntention() occur error: ", e);
            return null;
        }
    }

    /**
     * Storage the host supplies: string key/value pairs plus file lookup by name, used by the
     * cloud-resource loading and update checks.
     */
    public interface IStorageCapacity {
        void saveValue(String key, String value);

        String getValue(String key);

        File getFile(String filename);
    }

    /**
     * The holder class delays creating the facade until the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingleInstanceHolder {
        private static final EdgeNluFacade instance = new EdgeNluFacade();
    }

    public static EdgeNluFacade getInstance() {
        return SingleInstanceHolder.instance;
    }

    public static boolean isCouldResourceUpdate(IStorageCapacity capacity) {
        return ModelInitManager.isCouldResourceUpdate(capacity);
    }

    public void excludeDomain(String domain) {
        Domains.excludeDomain(domain);
    }

    public void freeBaseModel() {
        ModelInitManager.freeBaseModel();
    }

    /**
     * The cast is unchecked; an unregistered class yields null.
     */
    public <T extends Capability> T getCapability(Class<T> tClass) {
        return (T) mCapabilityMap.get(tClass);
    }

    public Set<String> getSupportedEvent() {
        return EdgeAnswerController.getInstance().getSupportedEvent();
    }

    public void initBaseModel() {
        ModelInitManager.initBaseModel();
    }


    @SuppressWarnings("unused")
    public void saveInstructionToCache(Instruction<?> instruction) {

    }

    public void setInference(Inference inference) {
        EdgeAnswerController.getInstance().setInference(inference);
    }

    /**
     * Sets a JVM-wide system property, so the value is visible to every component in the process.
     */
    public void setResourceUpdateFolder(String folder) {
        System.setProperty("edge.resource.update.folder", folder);
    }

}
