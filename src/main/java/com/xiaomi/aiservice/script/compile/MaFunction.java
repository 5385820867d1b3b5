package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;
import java.util.List;

/**
 * A function, lambda or mapper value of an MA script. A call runs the body in a local scope under
 * the caller's context and gives the returned value, or else the value of the last statement run.
 * A mapper's body is a mapper expression; the same call rules apply.
 */
public class MaFunction implements Serializable {
    private final String name;
    private final String[] params;
    private final MaExpr body;

    MaFunction(String name, String[] params, MaExpr body) {
        this.name = name;
        this.params = params;
        this.body = body;
    }

    public Object call(MaContext caller, List<Object> args) {
        MaContext scope = caller.localScope();
        for (int i = 0; i < params.length; i++) {
            scope.define(params[i], i < args.size() ? args.get(i) : null);
        }
        try {
            return body.eval(scope);
        } catch (Nodes.ReturnSignal r) {
            return r.value;
        }
    }

    @Override
    public String toString() {
        return "function " + (name == null ? "" : name) + "(" + String.join(",", params) + ")";
    }
}
