/*
 * Shared constants for the instruction script model: package prefixes, the JSON keys a config is
 * read from, names bound in the script context, and format strings that generate script source.
 * Some values line up with `BaseContext`, for example `REQUEST_ID`, `EXECUTE_PATH`, `INSTRUCTION`
 * and `CALL_BACK` name the same bindings `BaseContext.build` declares. Two static blocks fill a
 * class-path set and a name map when the class is first loaded.
 */
package com.xiaomi.aiservice.ins.model;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class InsConst {

    /**
     * Holds class resource paths in slash form ending in `.class`; the backing `HashSet` is
     * mutable, so code holding the reference can still add entries.
     */
    public static final Set<String> loadClassBlack;

    static {
        String[] data = {
                "org/apache/commons/jexl/junit/Asserter.class"
        };
        HashSet<String> set = Sets.newHashSetWithExpectedSize(data.length);
        Collections.addAll(set, data);
        loadClassBlack = set;
    }

    public static final String INS_PATH = "com.xiaomi.ai.api.";
    public static final String INS_INTENT_PATH = "com.xiaomi.ai.dialog.common.";
    public static final String INS_INTERNAL_PATH = "com.xiaomi.ai.skill.";
    public static final String DEPENDENCE = "com.xiaomi.ai.api.common.InstructionDependence";

    public static final String DEFAULT_PATH = "insScript/%s";


    /**
     * The two `%s` slots fill in the arguments of a `Utils.getValueFromJson` call on `jsonObject`;
     * `String.format(PARAM_FORMAT, "a", "b")` gives `Utils.getValueFromJson(jsonObject, "a",
     * "b");`.
     */
    public static final String PARAM_FORMAT = "Utils.getValueFromJson(jsonObject, \"%s\", \"%s\");";
    /**
     * The first `%s` is the generated function's name and the second is an expression evaluated
     * once per element of `a`, with the element available as the JSON object `info`; the results
     * are collected into a list in element order.
     */
    public static final String FUNCTION_FORMAT = "function %s(f,a){var list = Utils.list();for (var i = 0; i < a.size() ; i++) { var info = a.get(i).getAsJsonObject();var result = %s;list.add(result);}return list;}\n";

    public static final String CONFIG = "config";
    public static final String FUNCTIONS = "functions";
    public static final String PARAMS = "variables";
    public static final String SYSTEM_PARAMS = "sysVariables";
    public static final String SYSTEM_FUNCTIONS = "sysFunctions";

    public static final String EXECUTE_PATH = "executePath";
    public static final String REQUEST_ID = "requestId";
    public static final String INSTRUCTION = "instruction";
    public static final String CALL_BACK = "internalCallBack";
    public static final String IS_CALL_BACK = "isCallBack";

    public static final String L3FEATURE = "l3FeatureResult";

    public static final String INSTRUCTION_NAME = "instructionName";
    public static final String GROUP_NAME = "groupName";

    /**
     * Two-slot name template: `String.format(INS_FORMAT, "Sys", "X")` gives `SysInsX`.
     */
    public static final String INS_FORMAT = "%sIns%s";
    public static final String SPLIT_FLAG = "$";
    public static final String LIST_FLAG = "List(";
    /**
     * Matches text containing `List(` right after a character that is not a letter, digit, `_` or
     * `$`. For example `x = List(1)` matches through the space, while `myList(1)` does not, and
     * neither does text beginning with `List(`, because one character must come before it.
     */
    public static final Pattern EPISODE_REGEX = Pattern.compile(".*[^a-z$A-Z_0-9]List\\(.*");

    public static final String FAIL = "FAIL";
    public static final String FALSE = "F";

    /**
     * Starts with one entry, `System` to `Sys`, added by the static block below; the map is a
     * plain mutable `HashMap`.
     */
    public final static Map<String, String> insMap = new HashMap<>();


    static {
        insMap.put("System", "Sys");
    }

}
