/*
 * Shared constants for the script layer: context keys such as the request id, String.format
 * templates that generate script source, and sets of class and package names. The sets and insMap
 * are plain mutable HashSet and HashMap instances. insMap gets its one entry in the static block
 * when the class loads.
 */
package com.xiaomi.ai.script.utils;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InsConst {
    public static final String SPLIT_FLAG = "$";

    public static final String REQUEST_ID = "requestId";

    public static final String FALSE = "F";

    public static final String GROUP_NAME = "groupName";

    public static final String INSTRUCTION = "instruction";

    public static final String INSTRUCTION_NAME = "instructionName";

    public static final String IS_CALL_BACK = "isCallBack";

    public static final String SPEAK_KEY = "tts";

    public static final String DEPENDENCE = "com.xiaomi.ai.api.common.InstructionDependence";

    public static final String L3FEATURE = "l3FeatureResult";

    /**
     * Takes two arguments joined around "Ins"; String.format(INS_FORMAT, "A", "B") gives "AInsB".
     */
    public static final String INS_FORMAT = "%sIns%s";

    public static final String INS_PATH = "com.xiaomi.ai.api.";

    public static final String PARAMS = "variables";

    public static final String SYSTEM_PARAMS = "sysVariables";

    /**
     * Takes three arguments: the variable name, then the two string literals passed to
     * Utils.getValueFromJson. For example, format("x", "a", "b") yields var x =
     * Utils.getValueFromJson(jsonObject, "a", "b");
     */
    public static final String PARAM_FORMAT = "var %s = Utils.getValueFromJson(jsonObject, \"%s\", \"%s\");";

    public static final String JSON_OBJECT = "jsonObject";

    public static final String META = "meta";

    public static final String CONFIG = "config";

    public static final String FUNCTIONS = "functions";

    public static final String SYSTEM_FUNCTIONS = "sysFunctions";

    /**
     * The first argument names the generated function. The second is an expression evaluated once
     * per element of a, with info bound to that element as a JSON object. Results are collected in
     * order, and the trailing newline lets several definitions be concatenated.
     */
    public static final String FUNCTION_FORMAT = "function %s(a){var list = Utils.list();for (var i = 0; i < a.size() ; i++) { var info = a.get(i).getAsJsonObject();var result = %s;list.add(result);}return list;}\n";

    public static final String CALL_BACK = "internalCallBack";

    public static final String FAIL = "FAIL";

    public static final String CHECK_SIGNAL = "checkSignalResponse";

    public static final String LIST_FLAG = "List(";

    /**
     * One argument, appended after "insScript/".
     */
    public static final String DEFAULT_PATH = "insScript/%s";

    public static final Set<String> classSet = Sets.newHashSet("com.xiaomi.ai.api.common.APIUtils",
            "com.xiaomi.aiservice.common.service.InstructionService",
            "com.xiaomi.aiservice.ins.predefine.Utils",
            "com.xiaomi.aiservice.script.utils.ObjUtils",
            "com.xiaomi.aiservice.script.utils.ClassUtil",
            "com.xiaomi.aiservice.script.compile.MaExpr",
            "com.xiaomi.aiservice.script.compile.AiScript",
            "com.xiaomi.aiservice.script.utils.Utils",
            "com.xiaomi.ai.api.Suggestion",
            "com.xiaomi.ai.api.AudioPlayer",
            "com.xiaomi.ai.api.Template"
    );

    public static final Set<String> loadClassPath = Sets.newHashSet("com.xiaomi.ai.api",
            "sun.reflect",
            "org.apache.commons.cli",
            "com.xiaomi.miliao",
            "org.apache.thrift",
            "org.apache.commons",
            "org.apache.http",
            "com.xiaomi.infra.galaxy",
            "shade.org.apache.commons.httpclient",
            "com.xiaomi.aiservice");

    /**
     * Written as a slash-separated resource path ending in .class, unlike the dotted names in the
     * sets above.
     */
    public static final Set<String> loadClassBlack = Sets.newHashSet("org/apache/commons/jexl/junit/Asserter.class");

    public static final Map<String, String> insMap = new HashMap<>();

    static {
        insMap.put("System", "Sys");
    }
}
