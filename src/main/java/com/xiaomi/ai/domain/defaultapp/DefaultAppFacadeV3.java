/*
 * Serves the smartApp edge domain as one shared facade that hands each call to a DefaultAppSolver.
 * initEdge must run first, because it creates the solver that parse, provide, handleEvent, setData
 * and setInference all use; release drops the solver again. setData loads the installed apps from
 * a JSON config into LocalAppUtil and adds the app names to the parser's entities. setInference
 * installs the ICSF model when the inference offers it. When useWarmUp is set, both setData and
 * setInference parse a fixed pair of queries.
 */
package com.xiaomi.ai.domain.defaultapp;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.intent.domain.App;
import com.xiaomi.ai.domain.defaultapp.parser.Utils.LocalAppUtil;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAppFacadeV3 extends EdgeDomainAbstractV4 {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAppFacadeV3.class);
    /**
     * This public static switch is checked on every setData and setInference call, so with it on
     * the warm-up queries are parsed twice during setup.
     */
    public static boolean useWarmUp = false;
    /**
     * The field is volatile so the double-checked locking in getInstance never lets another thread
     * see a half-built instance.
     */
    private static volatile DefaultAppFacadeV3 instance;
    /**
     * The solver is null until initEdge runs and again after release, and every delegating method
     * dereferences it.
     */
    private DefaultAppSolver defaultAppSolver;

    private String[] warmupList = new String[]{"打开微信","开小米商城"};

    private DefaultAppFacadeV3() throws Exception {
    }

    public static DefaultAppFacadeV3 getInstance() {
        if (instance == null) {
            synchronized (DefaultAppFacadeV3.class) {
                if (instance == null) {
                    try {
                        // If construction throws, only the stack trace is printed: instance stays
                        // null, getInstance returns null, and the next call tries again.
                        instance = new DefaultAppFacadeV3();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps props) {
        EdgeIntention intention = defaultAppSolver.parseFor3_0(props.getQuery(), props.getRequestEnv());
        LOGGER.info("intention {}", intention);
        return intention;
    }

    @Override
    public boolean setData(Object o) {
        // Warm-up goes through defaultAppSolver, so setData needs initEdge to have run first.
        if (useWarmUp){
            for(String i: warmupList)
                defaultAppSolver.warmUp(i);
        }

        // The list starts empty, so LocalAppUtil.init still runs with no apps when o is not a
        // String or parsing fails.
        ArrayList<App.AppInfo> installedList = new ArrayList<App.AppInfo>();
        if (o instanceof String) {
            try {
                String configStr = (String) o;
                JsonObject configJson = GsonUtils.getJsonParser().parse(configStr).getAsJsonObject();
                if (configJson.has("apps")) {
                    JsonArray apps = configJson.get("apps").getAsJsonArray();
                    for (int i = 0; i < apps.size(); i++) {
                        JsonObject app = apps.get(i).getAsJsonObject();
                        String pkgName = app.get("package_name").getAsString();
                        // Display names are lowercased to match queries, which parseFor3_0 also
                        // lowercases; for example,
                        // {"apps":[{"package_name":"a.b","display_name":"Notes"}]} gives an app
                        // named "notes" with package "a.b".
                        String normalizeName = app.get("display_name").getAsString().toLowerCase();
                        installedList.add(new App.AppInfo().setName(normalizeName).setPackageName(pkgName));
                    }
                }
            } catch (Exception e) {
                // If an entry is missing a key, the loop stops there, but the apps added before it
                // are kept.
                LOGGER.error("init get installedApp exception: {}", e);
            }
        }
        LocalAppUtil.init(installedList);
        // The keys of the custom knowledge base become parser entities, and getNormalizeDataForAsr
        // later returns them.
        defaultAppSolver.parser.entity().addEntity(new ArrayList<>(LocalAppUtil.getCustomKb().keySet()));
        // Returns true even when the config could not be read.
        return true;
    }

    @Override
    public boolean setInference(Inference inference) {
        if (inference != null) {
            // The model is installed only when the "mobileApp-icsf" model is available; a null
            // inference is skipped.
            if (inference.available("mobileApp-icsf")) {
                defaultAppSolver.setIcsfModel(inference);
            }
        }
        if (useWarmUp) {
            for (String i : warmupList) {
                defaultAppSolver.warmUp(i);
            }
        }
        // Returns false in every case, even after the model has been installed.
        return false;
    }

    @Override
    public String getDomain() {
        return defaultAppSolver.getDomain();
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        return defaultAppSolver.getAllEntity();
    }

    @Override
    public List<String> getSupportedEvent() {
        List<String> list = Lists.newArrayList();
        // Application.CheckAppsFailed is the only event listed; it is passed on to the solver's
        // provider.
        list.add("Application.CheckAppsFailed");
        return list;
    }

    @Override
    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps requestProps) {
        return defaultAppSolver.handleEvent(event, requestProps);
    }

    @Override
    public boolean initEdge() {
        defaultAppSolver = new DefaultAppSolver();
        return true;
    }

    @Override
    public EdgeResponse provide(EdgeIntention intention, EdgeRequestProps props) {
        return defaultAppSolver.provideFor3_0(intention, props);
    }

    @Override
    public boolean release() {
        // After release, initEdge must run again before any other call.
        defaultAppSolver = null;
        return true;
    }
}
