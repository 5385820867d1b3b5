/*
 * Per-domain container for a versioned instruction script. It owns a base context from
 * `BaseContext.build()` and a runtime sandbox derived from it, pre- and post-processing scripts,
 * the decision tree parsed from JSON, and lists of functions, speak templates and parameters that
 * callers add one by one. `withApi` binds extra objects only into the runtime sandbox, which
 * leaves the base context as first built. `NlgLogger` is the object scripts reach through the
 * `logger` binding.
 */
package com.xiaomi.aiservice.ins.model;

import com.google.gson.Gson;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.compile.MaScript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsScript implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(InsScript.class);
    private static final Gson gson = new Gson();

    /**
     * Field initializers run in the order they are written, so `baseContext` must stay above
     * `runtimeContext`, which calls `getSandbox()` on it.
     */
    private final MaContext baseContext = BaseContext.build();
    private final MaContext runtimeContext = baseContext.getSandbox();
    private final MaScript preProcessScript = new MaScript();
    private final MaScript postProcessScript = new MaScript();
    /**
     * These lists are transient, so Java serialization leaves them out and a deserialized instance
     * holds null in their place.
     */
    private final transient List<InsFunction> insFunctions = new ArrayList<>();
    private final transient List<InsSpeak> insSpeaks = new ArrayList<>();
    private final transient List<InsParam> insParams = new ArrayList<>();
    private final String domain;
    private long version;
    private InsNodeScript insNodeScript;

    public InsScript(String domain, long version) {
        this.domain = domain;
        this.version = version;
    }

    /**
     * Parses the JSON into an `InsNode` tree with Gson and wraps it. This does not compile
     * anything; the node scripts are compiled separately.
     */
    public void setInsNode(String insNodeStr) {
        InsNode insNode = gson.fromJson(insNodeStr, InsNode.class);
        this.insNodeScript = new InsNodeScript().setRoot(insNode);
    }

    /**
     * Returns the runtime context itself, so several calls can chain bindings; a name that is
     * already defined is given the new value.
     */
    public MaContext withApi(String name, Object api) {
        runtimeContext.define(name, api);
        return runtimeContext;
    }

    public void addFunction(InsFunction function) {
        this.insFunctions.add(function);
    }

    public void addParam(InsParam insParam) {
        this.insParams.add(insParam);
    }

    public void addSpeaks(InsSpeak script) {
        this.insSpeaks.add(script);
    }

    public MaContext getBaseContext() {
        return baseContext;
    }

    public String getDomain() {
        return domain;
    }

    public List<InsFunction> getInsFunctions() {
        return insFunctions;
    }

    public InsNodeScript getInsNodeScript() {
        return insNodeScript;
    }

    public List<InsParam> getInsParams() {
        return insParams;
    }

    public List<InsSpeak> getInsSpeaks() {
        return insSpeaks;
    }

    public MaScript getPostProcessScript() {
        return postProcessScript;
    }

    public MaScript getPreProcessScript() {
        return preProcessScript;
    }

    public MaContext getRuntimeContext() {
        return runtimeContext;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * Prefixes every message with a fixed tag so lines written from scripts through the `logger`
     * binding can be found in the service log.
     */
    public static class NlgLogger implements Serializable {
        public void info(Object msg) {
            log.info("HOUYI_INS_LOG: {}", msg);
        }
    }

}
