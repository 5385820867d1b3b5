/*
 * Maps instruction names such as "Namespace.Name" to fully qualified Java class names. It picks a
 * package prefix from two fixed name sets and turns the dot into "$", the separator Class.forName
 * uses for nested classes. It also truncates long text to 1000 characters. The static block fills
 * both sets when the class is initialized, before any lookup can run.
 */
package com.xiaomi.aiservice.ins.utils;

import com.google.common.collect.Sets;
import com.xiaomi.aiservice.ins.model.InsConst;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class InsUtil {
    private static final Set<String> specialClass;
    private static final Set<String> isNotInsSet;

    public InsUtil() {
    }

    /**
     * When the first segment is in InsConst.insMap, only the first two segments are used, so "A.B"
     * becomes the mapped value plus "$B". Unmapped names have every dot replaced, so "A.B.C"
     * becomes "A$B$C".
     */
    public static String changeName(String instructionName) {
        if (StringUtils.isNotEmpty(instructionName) && instructionName.contains(".")) {
            String[] name = instructionName.split("\\.");
            Map<String, String> insMap = InsConst.insMap;
            return insMap.containsKey(name[0]) ? String.format("%s$%s", insMap.get(name[0]), name[1]) : instructionName.replace(".", "$");
        } else {
            return instructionName;
        }
    }

    /**
     * Example: "Internal.AccessService" gets the skill prefix and "DialogState" the common dialog
     * prefix. Any other name gets the api prefix, so an unmapped "Foo.Bar" ends in "api.Foo$Bar".
     */
    public static String getClassPath(String name) {
        String classPath;
        if (specialClass.contains(name)) {
            classPath = "com.xiaomi.ai.skill.";
        } else if (isNotInstruction(name)) {
            classPath = "com.xiaomi.ai.dialog.common.";
        } else {
            classPath = "com.xiaomi.ai.api.";
        }

        return classPath + changeName(name);
    }

    public static String subString(String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        } else {
            // Example: a 1500-character string returns its first 1000 characters plus six dots,
            // 1006 in all; null and empty input are returned as given.
            return content.length() > 1000 ? content.substring(0, 1000) + "......" : content;
        }
    }

    public static boolean isNotInstruction(String name) {
        return isNotInsSet.contains(name);
    }

    static {
        // Each set holds exactly one name and is assigned to its final field once, at class
        // initialization.
        String[] specialArray = new String[]{"Internal.AccessService"};
        HashSet<String> tempSpecialSet = Sets.newHashSetWithExpectedSize(1);
        Collections.addAll(tempSpecialSet, specialArray);
        specialClass = tempSpecialSet;
        String[] isNotInstructions = new String[]{"DialogState"};
        HashSet<String> tempSet = Sets.newHashSetWithExpectedSize(1);
        Collections.addAll(tempSet, isNotInstructions);
        isNotInsSet = tempSet;
    }
}
