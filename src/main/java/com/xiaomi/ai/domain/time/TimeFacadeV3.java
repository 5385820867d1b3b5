/*
 * Exposes the time domain to the edge framework as a lazily created singleton that hands its
 * domain calls to one TimeSolver. The framework must call initEdge first, because the solver field
 * stays null until then and parse, provide and getDomain dereference it. release tears the solver
 * down and nulls the field, so any later call needs a fresh initEdge. The framework parse returns
 * an EdgeIntention, while the string overload returns a JSON object.
 */
package com.xiaomi.ai.domain.time;

import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeFacadeV3 extends EdgeDomainAbstractV4 {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeFacadeV3.class);

    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully built object
     * published by another thread.
     */
    private static volatile TimeFacadeV3 instance;
    private TimeSolver timeSolver;
    private String[] warmupList = new String[]{"几点钟"};


    private TimeFacadeV3() throws Exception {
    }

    public static TimeFacadeV3 getInstance() {
        if (instance == null) {
            synchronized (TimeFacadeV3.class) {
                if (instance == null) {
                    try {
                        instance = new TimeFacadeV3();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }


    @Override
    public boolean initEdge() {
        timeSolver = new TimeSolver();
        timeSolver.init();

        return true;
    }

    @Override
    public boolean release() {
        timeSolver.release();
        timeSolver = null;
        return true;
    }

    @Override
    public boolean setInference(Inference inference) {
        // Hands the model to the parser only when it offers time-icsf; otherwise the parser keeps
        // its current model, and true is returned either way.
        if (null != inference && inference.available("time-icsf")) {
            timeSolver.getParser().setModelParserInference(inference);
        }
        return true;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps edgeRequestProps) {
        return timeSolver.parse(edgeRequestProps.getQuery(), edgeRequestProps.getRequestEnv());
    }


    @Override
    public String getDomain() {
        return timeSolver.getDomain();
    }

    public JSONObject parse(String query, EdgeRequestEnv edgeRequestEnv) {
        return timeSolver.parseFor3_0(query, edgeRequestEnv);

    }

    @Override
    public EdgeResponse provide(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        return timeSolver.provideFor3_0(edgeIntention, edgeRequestProps);
    }
}
