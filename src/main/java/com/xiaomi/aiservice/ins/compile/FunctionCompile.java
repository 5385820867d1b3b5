package com.xiaomi.aiservice.ins.compile;

import com.xiaomi.aiservice.ins.model.InsFunction;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.compile.MaScript;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  自定义function 脚本编译
 */
public enum  FunctionCompile implements InsCompile {

    /**
     * 单例，自定义Function 脚本 编译
     */
    INSTANCE;


    private static final Logger log = LoggerFactory.getLogger(FunctionCompile.class);

    /**
     * Each function body is compiled in insContext and then run in the runtime context.
     * Compilation stops at the first function that fails, with its name prefixed to the message.
     * When a run throws, a log entry is written and that function's compile result is
     * returned marked as an error. Either way, later functions are left unprocessed.
     */
    @Override
    public MaCompileResult compile(InsScript insScript, final MaContext insContext) {
        MaCompileResult compileResult = new MaCompileResult();
        for(InsFunction insFunction: insScript.getInsFunctions()){
            log.debug("function:{}", insFunction);
            MaScript maScript = new MaScript();
            compileResult = maScript.compile(insContext, insFunction.getBody());
            if (compileResult.error > 0) {
                log.error("failed to compile lib script:{}, result:{}", insFunction, compileResult);
                compileResult.message = String.format("[%s]", insFunction.getName()) + compileResult.message;
                return compileResult;
            }
            try {
                maScript.run(insScript.getRuntimeContext());
            } catch (Exception e) {
                log.error("failed to run lib, for domain:{}, name:{}", insScript.getDomain(), insFunction.getBody(), e);
                compileResult.error++;
                compileResult.message = String.format("[%s]", insFunction.getName()) + e.getMessage();
                return compileResult;
            }
        }
        // Reached only when every function compiled and ran. With no functions, a fresh result is
        // returned after these two compiles.
        insScript.getPreProcessScript().compile("preProcess();");
        insScript.getPostProcessScript().compile("postProcess();");
        return compileResult;
    }
}
