/*
 * Compiles and runs a tree of InsNode objects, with one enum constant per node kind, chosen by
 * getNodeType from the node's type string. compile pushes the node's children onto the given deque
 * in reverse, so they pop in list order, and stores the compiled MaScript on the node. doRun runs
 * that script against the shared MaContext and pushes the children in the same way, so compile
 * must have succeeded before doRun. RULE pushes its children only when its script result counts as
 * true, and INST returns one built object per result node. Before compiling, INST rewrites each
 * result node's rule and expands List( ... ) calls into generated functions.
 */
package com.xiaomi.aiservice.ins.model;

import com.google.gson.Gson;
import com.xiaomi.aiservice.ins.utils.InsUtil;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.compile.MaScript;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum NodeType implements Operable {
    FUNC("func") {
        @Override
        public List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext) {
            // The script's return value is only logged, and the node adds no instructions, so an
            // empty list is returned.
            Object result = insNode.getScript().run(maContext);
            log.info("requestId:{}, [trace-func-{}], FUNC, result:{}", maContext.get("requestId"), insNode.getName(), result);
            // Children are pushed after the script has run, so they are visited next.
            push(stack, insNode.getNodes());
            return new ArrayList<>();
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            // Children are pushed before this node is compiled, so they are already on the deque
            // even if doCompile reports an error.
            push(nodes, insNode.getNodes());
            return doCompile(insNode, maContext);
        }
    },
    /**
     * Behaves exactly like FUNC; only the log label differs.
     */
    FUNC_INNER("func-inner") {
        @Override
        public List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext) {
            Object result = insNode.getScript().run(maContext);
            log.info("requestId:{}, [trace-func-{}], FUNC-Inner, result:{}",
                    maContext.get("requestId"),
                    insNode.getName(), result);
            push(stack, insNode.getNodes());
            return new ArrayList<>();
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            push(nodes, insNode.getNodes());
            return doCompile(insNode, maContext);
        }
    },
    INST("inst") {
        @Override
        public List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext) {
            List<Object> instructions = new ArrayList<>();
            log.info("requestId:{}, [trace-ins-{}]", maContext.get("requestId"), insNode.getName());
            long start = System.currentTimeMillis();
            // A null result-node list is treated as empty, and each result node contributes one
            // element, in list order.
            for (ResultNode resultNode : insNode.getResultNodes() == null ? new ArrayList<ResultNode>() : insNode.getResultNodes()) {
                log.debug("requestId:{}, insName:{},body:{}", maContext.get("requestId"),
                        resultNode.getInsName(), resultNode.getMapperRule());
                // getMaScript is set only by INST.compile, so this relies on a successful compile
                // of this node.
                Object instructionBuilder = resultNode.getMaScript().run(maContext);
                instructions.add(instructionBuilder);
            }

            final long duration = System.currentTimeMillis() - start;
            // Any run of 2 ms or more is logged as a warning.
            if (duration >= 2) {
                log.warn("requestId:{}, [trace-ins-{}], cost:{}ms", maContext.get("requestId"), insNode.getName(), duration);
            }
            // The info log gets the JSON after InsUtil.subString, while the debug log below gets
            // the full JSON.
            String debugLog = InsUtil.subString(gson.toJson(instructions));
            // The name is appended with no "->" separator, unlike RULE; for example "a->b->"
            // becomes "a->b->ins".
            maContext.define("executePath", maContext.get("executePath") + insNode.getName());
            log.debug("requestId:{}, INS, result:{}", maContext.get("requestId"), gson.toJson(instructions));
            log.info("requestId:{}, INS, result:{}", maContext.get("requestId"), debugLog);
            return instructions;
        }

        /**
         * 定义指令
         */
        private void buildRuleMapper(List<ResultNode> resultNodes) {
            // Collectors.toMap throws IllegalStateException if two result nodes share an id.
            Map<String, ResultNode> resultNodeMap = resultNodes.stream()
                    .collect(Collectors.toMap(ResultNode::getId, resultNode -> resultNode));
            for (ResultNode resultNode : resultNodes) {
                String insName = getInsName(resultNode.getInsName());
                String clazzPath = InsUtil.getClassPath(resultNode.getInsName());
                String insLoader = String.format("%sIns%s", insName, resultNode.getId());
                String defineIns = String.format("var %s = ClassUtil.create(\"%s\");", insName, clazzPath);
                String builder;
                // Classes that are not instructions get no builder code, so their script only
                // creates the object and runs the rule.
                if (InsUtil.isNotInstruction(resultNode.getInsName())) {
                    builder = "";
                } else if (StringUtils.isNotEmpty(resultNode.getDependenceIns()) &&
                        resultNodeMap.containsKey(resultNode.getDependenceIns())) {
                    ResultNode dependence = resultNodeMap.get(resultNode.getDependenceIns());
                    // Only "F" gives false; any other value, including null, gives true.
                    String property = "F".equals(resultNode.getP()) ? "Optional.of(\"false\")" :
                            "Optional.of(\"true\")";
                    String dependenceClazz = "com.xiaomi.ai.api.common.InstructionDependence";
                    // The dependency is referenced through the variable name its own builder
                    // defines, "<shortName>Ins<id>", via getId().
                    builder = String.format("var %s = ApiUtils.buildInstruction(%s);var dependence = ClassUtil.create(\"%s\", %s, %s);%s.setDependence(dependence);",
                            insLoader,
                            insName,
                            dependenceClazz,
                            String.format("%sIns%s", getInsName(dependence.getInsName()), dependence.getId())
                                    + ".getId()",
                            property,
                            insLoader);
                } else {
                    builder = String.format("var %s = ApiUtils.buildInstruction(%s);", insLoader, insName);
                }
                String expression = String.format("%s%s%s", defineIns, resultNode.getMapperRule(), builder);
                // The stored rule is replaced, so a node's result nodes are meant to be rewritten
                // once.
                resultNode.setMapperRule(expression);
            }
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            push(nodes, insNode.getNodes());
            // With no result nodes, compile succeeds and does nothing more; the children have
            // already been pushed.
            if (insNode.getResultNodes() == null || insNode.getResultNodes().isEmpty()) {
                return new MaCompileResult();
            }
            // The rewrite must come first so that the compiled code includes the object creation
            // and the builder calls.
            buildRuleMapper(insNode.getResultNodes());
            for (ResultNode resultNode : insNode.getResultNodes()) {
                MaScript script = new MaScript();
                // 更改rule
                if (resultNode.getMapperRule().contains("List(")) {
                    try {
                        resultNode.setMapperRule(changeMapperRule(resultNode.getMapperRule()));
                    } catch (Exception e) {
                        log.error("list change error", e);
                        // The first failure ends the loop; earlier result nodes keep their scripts
                        // and later ones get none.
                        return new MaCompileResult(1, 0, String.format("[%s]", insNode.getName()) + "list change error");
                    }
                }
                log.info("node:{}, final code:{}", insNode.getName(), resultNode.getMapperRule());
                MaCompileResult result = script.compile(maContext, resultNode.getMapperRule());
                if (result.error > 0) {
                    log.error("failed to compile ins script:{}, result:{}", resultNode, result);
                    String preMessage = String.format("[%s]", insNode.getName());
                    // Every "line N:M" location is removed from the compiler message, and the node
                    // name is put in front of it.
                    result.message = preMessage + result.message.replaceAll("line [0-9]*:[0-9]*", "");
                    return result;
                }
                // The script is stored only when compilation succeeded.
                resultNode.setMaScript(script);
            }
            return new MaCompileResult();
        }
    },
    START("start") {
        @Override
        public List<Object> doRun(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            // An empty body was never compiled, so it is not run either.
            if (!StringUtils.isEmpty(insNode.getBody())) {
                try {
                    insNode.getScript().run(maContext);
                } catch (Exception e) {
                    log.error("requestId:{}, 参数获取失败，请求检查参数。", maContext.get("requestId"), e);
                    // Every failure is rethrown with a fixed message; the original exception
                    // appears only in the log.
                    throw new RuntimeException("参数获取失败，请求检查参数。");
                }
            }
            push(nodes, insNode.getNodes());
            return new ArrayList<>();
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            push(nodes, insNode.getNodes());
            log.info("body:{}", insNode.getBody());
            if (StringUtils.isEmpty(insNode.getBody())) {
                return new MaCompileResult();
            }
            return doCompile(insNode, maContext);
        }
    },
    RULE("rule") {
        @Override
        public List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext) {
            // Truthiness follows isTrue, so null, 0 or any string other than "true" skips the
            // children.
            boolean result = isTrue(insNode.getScript().run(maContext));
            if (result) {
                log.info("requestId:{}, [trace-rule-{}], RULE, result:{}", maContext.get("requestId"), insNode.getName(), result);
                // The path gets "name->" only for rules that passed.
                maContext.define("executePath", maContext.get("executePath") + insNode.getName() + "->");
                push(stack, insNode.getNodes());
            }

            // A rule with no children is logged whether or not it passed.
            if (insNode.getNodes() == null || insNode.getNodes().isEmpty()) {
                log.warn("requestId:{}, node name:{}", maContext.get("requestId"), insNode.getName());
            }

            return new ArrayList<>();
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            push(nodes, insNode.getNodes());
            return doCompile(insNode, maContext);
        }
    },
    DEFAULT("default") {
        @Override
        public List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext) {
            return new ArrayList<>();
        }

        @Override
        public MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext) {
            // DEFAULT pushes nothing, so no node under an unknown type is ever compiled or run.
            return new MaCompileResult();
        }
    };
    private static final Logger log = LoggerFactory.getLogger(NodeType.class);

    /**
     * Used only to build names for the generated List functions.
     */
    private static final Random random = new Random();

    /**
     * 工具
     */
    private static final Gson gson = new Gson();

    /**
     * Returns the rule unchanged unless isMatch accepts it. Otherwise it finds each "List(" in the
     * original text, scans to the matching ")", replaces that call with a call to a generated
     * function, and puts the function's definition in front of the result. Example: "x =
     * List(info.name, data)" finds "List(" at 4 and ")" at 24, so it becomes "function
     * genCollect<r>24(f,a){...}\nx = genCollect<r>24((info)->{info.name;},data.getAsJsonArray())".
     * An unbalanced "List(" makes the substring throw, which INST.compile reports as "list change
     * error".
     */
    public static String changeMapperRule(String rule) {
        if (!isMatch(rule)) {
            return rule;
        }
        int temp = 0;
        String newRule = rule;
        StringBuilder sb = new StringBuilder();
        char[] chars = rule.toCharArray();
        while (true) {
            int index = rule.indexOf("List(", temp);
            if (index < 0) {
                break;
            }
            //寻找对应括号
            int leftMatch = 1;
            // 5 is the length of "List(", so the scan starts just after the opening parenthesis,
            // with one open parenthesis already counted.
            temp = index + 5;
            while (temp < chars.length) {
                //如果是左括号
                if (chars[temp] == '(') {
                    leftMatch++;
                } else if (chars[temp] == ')') {
                    leftMatch--;
                }
                //判断是否匹配到
                if (leftMatch == 0) {
                    break;
                }
                temp++;
            }
            // Moves past the closing ")" so the substring includes it; the next search also starts
            // from here.
            temp++;
            String curFuncStr = rule.substring(index, temp);
            String word = curFuncStr.replaceAll("\\s", "");
            // The name is made of a random number from 0 to 99 and the index of the call's closing
            // parenthesis.
            String funcName = "genCollect" + random.nextInt(100) + (temp - 1);
            String[] parts = extractRuleAndData(word);
            //替换函数
            newRule = newRule.replace(rule.substring(index, temp),
                    String.format("%s((info)->{%s;},%s.getAsJsonArray())", funcName, parts[0], parts[1]));
            String curFunStr = String.format("function %s(f,a){var list = Utils.list();for (var i = 0; i < a.size() ; i++) { var info = a.get(i).getAsJsonObject();var result = %s;list.add(result);}return list;}\n", funcName, "f(info)");
            StringBuilder tempBuilder = new StringBuilder(curFunStr);
            // Each generated definition is itself passed through changeMapperRule before it is
            // added in front.
            sb.append(changeMapperRule(tempBuilder.toString()));

        }
        sb.append(newRule);
        return sb.toString();
    }

    /**
     * Strips the leading "List(" and the final character, then splits at the last comma. For
     * example, "List(a.b,c)" gives ["a.b", "c"]. Input without a comma makes substring throw.
     */
    private static String[] extractRuleAndData(String applicationStr) {
        applicationStr = applicationStr.trim();
        applicationStr = applicationStr.replaceFirst("List\\(", "");
        // List(f, a) => ["f", "a"]
        int index = applicationStr.lastIndexOf(",");
        String[] parts = new String[]{applicationStr.substring(0, index), applicationStr.substring(index + 1, applicationStr.length() - 1)};
        parts[0] = parts[0].trim();
        parts[1] = parts[1].trim();
        return parts;
    }

    /**
     * Compiles the node body into a new MaScript and attaches it to the node only on success; on
     * failure the message is prefixed with "[name]".
     */
    private static MaCompileResult doCompile(InsNode insNode, MaContext maContext) {
        MaCompileResult result;
        MaScript script = new MaScript();
        log.info("node:{}, body:{}", insNode.getName(), InsUtil.subString(insNode.getBody()));
        result = script.compile(maContext, insNode.getBody());
        if (result.error > 0) {
            log.error("failed to compile ins script:{}, result:{}", insNode, result);
            String preMessage = String.format("[%s]", insNode.getName());
            result.message = preMessage + result.message;
            return result;
        }
        insNode.setScript(script);
        return result;
    }

    /**
     * Number values are truncated by intValue, so 0.5 counts as false; a String counts as true
     * only if it is exactly "true".
     */
    private static boolean isTrue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value.equals("true");
    }

    /**
     * list 截取insName
     * api.suda.c1$tuxing$tuxing_1$v3 => v3
     */
    private static String getInsName(String str) {
        if (str.contains("$")) {
            String[] parts = str.split("\\$");
            str = parts[parts.length - 1];
        } else if (str.contains(".")) {
            String[] parts = str.split("\\.");
            str = parts[parts.length - 1];
        }
        return str;
    }

    /**
     * The match is exact and case-sensitive; null or an unknown name yields DEFAULT.
     */
    public static NodeType getNodeType(String nodeType) {
        for (NodeType type : NodeType.values()) {
            if (type.getName().equals(nodeType)) {
                return type;
            }
        }
        return DEFAULT;
    }

    /**
     * Pushing in reverse leaves the first child on top, so [a, b, c] pops as a, b, c.
     */
    private static void push(Deque<InsNode> stack, List<InsNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // 逆序遍历
        for (int i = nodes.size() - 1; i >= 0; i--) {
            stack.push(nodes.get(i));
        }
    }

    public static boolean isMatch(String rule) {
        if (rule.startsWith("List(")) {
            return true;
        } else {
            // Newlines become spaces so the regex also matches rules that span several lines.
            return InsConst.EPISODE_REGEX.matcher(rule.replace("\n", " ")).find();
        }
    }

    /**
     * 节点类型
     */
    private final String name;

    NodeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
