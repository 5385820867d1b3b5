/*
 * Builds the shared script context that instruction scripts run against. `build()` creates a fresh
 * `MaContext` on every call and binds a fixed set of names: a logger, JDK and library classes
 * exposed as static helpers, and a few per-request slots that start as null or placeholder values.
 * `InsScript` calls it once per instance and derives its runtime sandbox from the result.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.aiservice.ins.predefine.JsonUtils;
import com.xiaomi.aiservice.ins.predefine.TimeUtils;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.utils.ClassUtil;
import com.xiaomi.aiservice.script.utils.Utils;
import com.xiaomi.common.Optional;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BaseContext {

    /**
     * Returns a new context on each call, so one caller's bindings never reach another's. Names
     * bound here are the identifiers scripts use directly, such as `StringUtils.isBlank(x)`.
     */
    public static MaContext build() {
        MaContext context = new MaContext();
        context.define("logger", new InsScript.NlgLogger());
        context.define("Utils", Utils.class);
        context.define("Optional", Optional.class);
        context.define("URLEncoder", URLEncoder.class);
        context.define("Math", Math.class);
        context.define("String", String.class);
        context.define("Integer", Integer.class);
        context.define("StringUtils", StringUtils.class);
        context.define("NumberUtils", NumberUtils.class);
        context.define("System", System.class);
        context.define("Instruction", Instruction.class);
        // `instruction`, `internalCallBack` and `VehicleControlLocalApi` are declared with null so
        // the names resolve while compiling; real objects are bound later, for example through
        // `InsScript.withApi`.
        context.define("instruction", null);
        context.define("internalCallBack", null);
        context.define("VehicleControlLocalApi", null);
        context.define("TimeUtils", TimeUtils.class);
        context.define("ApiUtils", APIUtils.class);
        context.define("ClassUtil", ClassUtil.class);
        // Placeholder values for per-request data: `jsonObject` is the name the snippets built
        // from `InsConst.PARAM_FORMAT` read from, and `requestId` holds a fixed placeholder until
        // a real id is bound.
        context.define("jsonObject", "");
        context.define("executePath", "");
        context.define("requestId", "compileId");
        context.define("JsonUtils", JsonUtils.class);
        return context;
    }

}
