package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;

/**
 * A compiled MA program: runs its statements in the given context and gives the value of the last
 * one run, or the value of a top-level return.
 */
public class AiScript implements Serializable {
    private final MaExpr body;

    AiScript(MaExpr body) {
        this.body = body;
    }

    public Object run(MaContext context) {
        try {
            return body.eval(context);
        } catch (Nodes.ReturnSignal r) {
            return r.value;
        } catch (Nodes.BreakSignal | Nodes.ContinueSignal e) {
            throw new MaScriptException("break or continue outside a loop");
        }
    }
}
