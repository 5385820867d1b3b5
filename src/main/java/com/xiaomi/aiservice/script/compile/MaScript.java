package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;

/**
 * An MA script: compile it once, then run it in as many contexts as needed.
 */
public class MaScript implements Serializable {
    private AiScript program;

    /**
     * Compiles source. With a context, a function called at top level must be defined there or in
     * the script, and the names the script declares at top level (var, function, alias, mapper) are
     * declared in the context, so scripts compiled later against it may use them. With no context,
     * names are only looked up when the script runs.
     */
    public MaCompileResult compile(MaContext context, String source) {
        MaScriptCompiler compiler = new MaScriptCompiler(context);
        AiScript compiled = compiler.compile(source == null ? "" : source);
        MaCompileResult result = compiler.result();
        if (result.error == 0) {
            program = compiled;
        }
        return result;
    }

    public MaCompileResult compile(String source) {
        return compile(null, source);
    }

    /**
     * Runs the compiled script in context; definitions and assignments of the script go into it.
     */
    public Object run(MaContext context) {
        if (program == null) {
            throw new IllegalStateException("script not compiled");
        }
        return program.run(context);
    }

    @Override
    public String toString() {
        return "MaScript{compiled=" + (program != null) + '}';
    }
}
