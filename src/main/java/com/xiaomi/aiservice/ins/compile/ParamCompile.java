package com.xiaomi.aiservice.ins.compile;

import com.xiaomi.aiservice.ins.model.InsParam;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.script.compile.Evaluable;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.compile.MaScript;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  参数脚本编译，如果是常量，直接解析为java类型。如果非常量，则编译成脚本。
 */
public enum ParamCompile implements InsCompile {
    /**
     * 单例，Param
     */
    INSTANCE;

    /**
     * A quoted value loses its quotes, so "\"ab\"" gives "ab". A number's suffix picks its type:
     * "1.5f" gives a Float, "2d" a Double, and "10L" gives Long 10 with the suffix cut first.
     * A plain decimal such as "1.5" is read as a Double, and anything else numeric as an int.
     * Input that is neither quoted nor numeric yields
     * null, and null is still defined.
     */
    private static Object constParamHandler(String param) {

        if (param.startsWith("\"") && param.endsWith("\"")) {
            //String string
            return param.substring(1, param.length()-1);
        } else if(NumberUtils.isNumber(param)) {
            //double float int long
            if (param.endsWith("F") || param.endsWith("f")) {
                return NumberUtils.toFloat(param);
            } else if (param.endsWith("D") || param.endsWith("d")) {
                return NumberUtils.toDouble(param);
            } else if (param.endsWith("L") || param.endsWith("l")) {
                return NumberUtils.toLong(param.substring(0, param.length()-1));
            } else if (param.contains(".")) {
                return NumberUtils.toDouble(param);
            } else {
                return NumberUtils.toInt(param);
            }
        }
        return null;
    }

    /**
     * The compiled script runs again on every eval, in whatever context the caller passes, so the
     * value follows the current call chain.
     */
    static class ParamEvaluable implements Evaluable {

        MaScript aiScript;

        ParamEvaluable(MaScript aiScript) {
            this.aiScript = aiScript;
        }

        @Override
        public Object eval(MaContext context) {
            return aiScript.run(context);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ParamCompile.class);

    /**
     *
     * 1、此处的insContext，是调用栈的父容器，需要保存ALIAS的值。故应该定义到最开始的调用scrtpt的父容器中
     * 2、param脚本里，可调用Utils的静态方法读取jsonobject。不应该可调用其他API。故使用沙箱环境，只提供baseContext
     * 3、Param脚本，仅仅在需要的时候，才执行。执行的环境为调用链的环境。故其启到的效果是简化脚本执行的途径。
     *    不是延迟到调用的时候才初始化环境。
     * @param insScript    ins script
     * @param insContext   参数定义所注册的上下文
     * @return MA编译结果
     */
    @Override
    public MaCompileResult compile(InsScript insScript, final MaContext insContext) {
        MaCompileResult compileResult = new MaCompileResult();
        // Non-constant params compile against the sandbox, while their names are defined in the
        // runtime context and in insContext.
        MaContext paramParentContext = insScript.getBaseContext().getSandbox();
        MaContext parentContext = insScript.getRuntimeContext();
        for (InsParam insParam : insScript.getInsParams()) {
            if ("Const".equals(insParam.getType())) {
                Object tmpParam = constParamHandler(insParam.getPath());
                parentContext.define(insParam.getName(), tmpParam);
                insContext.define(insParam.getName(), tmpParam);
            } else {
                MaScript maScript = new MaScript();
                // For path "a.b" and type "String" this compiles
                // Utils.getValueFromJson(jsonObject, "a.b", "String");
                compileResult = maScript.compile(paramParentContext, String.format("Utils.getValueFromJson(jsonObject, \"%s\", \"%s\");", insParam.getPath(), insParam.getType()));
                // Stops at the first failure. Params defined earlier stay in both contexts.
                if (compileResult.error > 0) {
                    log.error("failed to compile param script:{}, result:{}", insParam.getName(), compileResult);
                    compileResult.message = String.format("[%s]", insParam.getName()) + compileResult.message;
                    return compileResult;
                }
                ParamEvaluable paramEvaluable = new ParamEvaluable(maScript);
                parentContext.define(insParam.getName(), paramEvaluable);
                insContext.define(insParam.getName(), paramEvaluable);
            }
        }
        return compileResult;
    }
}
