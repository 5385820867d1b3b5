/*
 * Runs an instruction script against one shared MaContext in three stages: a preprocess script, a
 * walk over the script's node tree, and a postprocess script. Any Exception in a stage is logged
 * and ends the run at once, returning the list held at that point. That list is empty if the
 * preprocess script or the walk fails. The walk's result is defined in the context as
 * "finalResult" before the postprocess script runs, so that script can read it.
 */
package com.xiaomi.ai.script.service;

import com.google.common.collect.Sets;
import com.xiaomi.ai.script.utils.InsConst;
import com.xiaomi.aiservice.ins.model.InsNode;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.ins.model.NodeType;
import com.xiaomi.aiservice.script.compile.MaContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsScriptService {

    private static final Logger log = LoggerFactory.getLogger(InsScriptService.class);

    /**
     * Primitive type names and several java.lang class names, held as plain strings.
     */
    private static final Set<String> classSet = Sets.newHashSet("int",
            "long",
            "double",
            "float",
            "boolean",
            "short",
            "byte",
            "char",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Double",
            "java.lang.Float",
            "java.lang.Boolean",
            "java.lang.String",
            "java.lang.Short",
            "java.lang.Character");

    /**
     * Only static methods are offered, so no instances are made.
     */
    private InsScriptService() {
    }

    public static List<Object> run(InsScript script, MaContext maContext) {
        List<Object> instructionList = new ArrayList<>();
        preRun(maContext);
        try {
            script.getPreProcessScript().run(maContext);
        } catch (Exception e) {
            log.error("failed to run preprocessScript", e);
            return instructionList;
        }
        log.info("requestId:{}, version:{}, start runMain start !", maContext.get(InsConst.REQUEST_ID), script.getVersion());
        try {
            instructionList = runMain(script, maContext);
        } catch (Exception e) {
            log.error("SkillName:{}, requestId:{}, failed to run runMain", script.getDomain(), maContext.get(InsConst.REQUEST_ID), e);
            return instructionList;
        }
        maContext.define("finalResult", instructionList);
        log.info("start runMain done !");
        try {
            script.getPostProcessScript().run(maContext);
        } catch (Exception e) {
            log.error("failed to run preprocessScript", e);
            return instructionList;
        }
        log.info("start run post done !");
        return instructionList;
    }

    private static void preRun(MaContext maContext) {

    }

    /**
     * Nodes are popped from the head of the list, and the handler is given the list, so nodes it
     * adds with push, also at the head, are taken next. The list therefore acts as a stack and the
     * walk is depth first, last pushed first. The returned value is whatever the last handled node
     * produced, since each step overwrites it.
     */
    private static List<Object> runMain(final InsScript script, final MaContext maContext) {
        List<Object> entryResult = new ArrayList<>();
        LinkedList<InsNode> inningWaitQueue = new LinkedList<>();
        inningWaitQueue.push(script.getInsNodeScript().getRoot());
        log.info("requestId:{}, version:{}", maContext.get(InsConst.REQUEST_ID), script.getVersion());
        process:
        while (!inningWaitQueue.isEmpty()) {
            final InsNode node = inningWaitQueue.pop();
            log.debug("requestId:{}, version:{}, name:{}", maContext.get(InsConst.REQUEST_ID), script.getVersion(), node.getName());
            entryResult = NodeType.getNodeType(node.getType()).doRun(inningWaitQueue, node, maContext);
            // an instruction node ends the walk
            if (NodeType.INST.getName().equals(node.getType())) {
                break process;
            }
        }
        return entryResult;
    }
}
