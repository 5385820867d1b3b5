/*
 * Compiles an instruction node tree and registers alias names for the instruction classes it
 * references. compile walks the nodes from the root, giving each one to its NodeType's compile
 * along with the queue, which may receive further nodes. It collects the insName of every result
 * node under INST nodes and stops at the first error. After the walk, addAlias loads each
 * collected instruction class, and depthTraversal registers "<name>Alias" to class-name entries in
 * the runtime context. Those entries cover the class and the types reachable through its fields.
 * compileNode is a separate static entry that walks in FIFO order, continues past errors and
 * merges them into one result.
 */
package com.xiaomi.aiservice.ins.compile;

import com.google.common.collect.Sets;
import com.xiaomi.aiservice.ins.model.InsNode;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.ins.model.NodeType;
import com.xiaomi.aiservice.ins.model.ResultNode;
import com.xiaomi.aiservice.ins.utils.InsUtil;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.common.Optional;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  语义指令脚本编译
 */
public enum TreeNodeCompile implements InsCompile {
    /**
     * 单例，编译节点脚本
     */
    INSTANCE;

    /**
     * Basic and boxed types plus String, matched by Class.getName; depthTraversal stops at these
     * and registers no alias for them.
     */
    private final static Set<String> classSet = Sets.newHashSetWithExpectedSize(16);

    static {
        //xml给出的原生数据type
        String []vars = new String[]{"int","long","double", "float", "boolean", "short", "byte", "char", "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Float", "java.lang.Boolean", "java.lang.String", "java.lang.Short", "java.lang.Character"};
        Collections.addAll(classSet, vars);
    }

    private static final Logger log = LoggerFactory.getLogger(TreeNodeCompile.class);

    /**
     * A failure for one instruction, such as a class that cannot be loaded, is logged and the loop
     * goes on with the remaining names.
     */
    private void addAlias(final MaContext context, Set<String> insSet) {
        //依据指令名，依次类加载，依次往context里注册别名
        for (String insName : insSet) {
            try {
                Class <?> clazz = Class.forName(InsUtil.getClassPath(insName));
                log.debug("clazz:{}", clazz.getName());
                // 对象中可能由多个对象嵌套，无论是否对外，都需要注册。内部对象也需要被引用
                depthTraversal(clazz, context);
            } catch (Exception e) {
                log.error("addAlias error", e);
            }
        }
    }

    /**
     * 深度遍历
     * 将类对象所有涉及到的其他类，均进行Alias注册，便于ins脚本调用
     * @param clazz 某一个指令类
     * @param context 须添加 {别名:类名} 映射的上下文
     */
    public void depthTraversal(Class<?> clazz, final MaContext context) {
        // For an uppercase ASCII first letter, adding 32 gives its lowercase, so WeatherInfo
        // yields the key weatherInfoAlias.
        char[] ch = clazz.getSimpleName().toCharArray();
        ch[0] = (char) (ch[0] + 32);
        // Recursion stops at basic types, at enums, and at classes already registered under the
        // same alias, which keeps self-referencing or cyclic field types from looping.
        if (classSet.contains(clazz.getName())
                || clazz.getName().equals(context.get(String.valueOf(ch) + "Alias"))
                || clazz.isEnum()){
            return;
        }
        // The alias is defined before fields are visited, so a field that leads back to this class
        // hits the check above and returns.
        context.define(String.valueOf(ch) + "Alias", clazz.getName());
        StringBuilder sb = new StringBuilder();
        // Member classes also get an Outer$InnerAlias key; top-level classes get a SimpleNameAlias
        // key only when InsUtil.isNotInstruction is true for the name.
        if (clazz.isMemberClass()) {
            sb.append(clazz.getEnclosingClass().getSimpleName()).append("$").append(clazz.getSimpleName());
            context.define( sb + "Alias", clazz.getName());
        } else {
            if(InsUtil.isNotInstruction(clazz.getSimpleName())) {
                sb.append(clazz.getSimpleName());
                context.define( sb + "Alias", clazz.getName());
            }
        }
        // getDeclaredFields covers only fields declared on this class, including static and
        // private ones, but not inherited ones.
        for(Field subField: clazz.getDeclaredFields()) {
            Type type = subField.getGenericType();
            if (type instanceof ParameterizedType) {
                Class<?> actualTypeArgument = getActualType((ParameterizedType)type);
                // The field type must be Optional, List, Set or Map, or a supertype of one of them
                // such as Collection; a field declared as ArrayList<Foo> is not followed. For a
                // Map only the first type argument, the key type, is traversed.
                if(subField.getType().isAssignableFrom(Optional.class)
                        ||subField.getType().isAssignableFrom(List.class)
                        ||subField.getType().isAssignableFrom(Set.class)
                        ||subField.getType().isAssignableFrom(Map.class)) {
                    depthTraversal(actualTypeArgument, context);
                }
            } else {
                // Plain fields are followed by their declared type; primitive and String fields
                // end at the classSet check.
                depthTraversal(subField.getType(), context);
            }
        }
    }

    /**
     * 递归遍历解析java 泛型参数
     * @param parameterizedType Field属性
     * @return Field的真是Class
     */
    private Class<?> getActualType(ParameterizedType parameterizedType ) {
        // Nested generics are unwrapped through their first argument each time: List<Map<String,
        // Foo>> goes to Map<String, Foo> and then returns String.
        if (parameterizedType.getActualTypeArguments()[0] instanceof ParameterizedType) {
            return getActualType((ParameterizedType) parameterizedType.getActualTypeArguments()[0]);
        } else {
            return (Class<?>) parameterizedType.getActualTypeArguments()[0];
        }
    }

    /**
     * 语义指令编译入口，给出context，返回 InsScript 编译结果。
     * @param insScript IDEasr xml script
     * @param insContext 运行环境的上下文，编译的alias将注册此处
     * @return MA语言编译结果
     */
    @Override
    public MaCompileResult compile(InsScript insScript, final MaContext insContext){

        MaCompileResult compileResult = new MaCompileResult();
        InsNode node = insScript.getInsNodeScript().getRoot();
        Set<String> insSet = new HashSet<>();
        // A null root gives an empty result, and no alias is registered.
        if (node == null) {
            return compileResult;
        }
        LinkedList<InsNode> queue = new LinkedList<>();
        // push and pop both work at the head of the list, so nodes are compiled last-in first-out.
        queue.push(node);
        while (!queue.isEmpty()) {
            node = queue.pop();
            compileResult = NodeType.getNodeType(node.getType()).compile(queue, node, insContext);
            // Instruction names are collected before the error check, but a failing node returns
            // right after, so its names never reach addAlias.
            if (NodeType.getNodeType(node.getType()) == NodeType.INST) {
                for (ResultNode resultNode : node.getResultNodes()) {
                    insSet.add(resultNode.getInsName());
                }
            }
            if (compileResult.error > 0) {
                return compileResult;
            }
        }
        log.debug("insSet:{}", insSet);
        // Aliases go into the runtime context, not into the insContext passed in.
        addAlias(insScript.getRuntimeContext(), insSet);
        log.debug("alias:{}", insScript.getRuntimeContext().getDefNameList());
        return compileResult;
    }

    /**
     * Unlike compile, this uses add and poll, giving breadth-first order, and it keeps compiling
     * after a failure so that every error is reported.
     */
    public static MaCompileResult compileNode(InsNode node, final MaContext context) {

        MaCompileResult compileResult = new MaCompileResult();
        if (node == null) {
            return compileResult;
        }
        LinkedList<InsNode> queue = new LinkedList<>();
        queue.add(node);
        StringBuilder errorMsg = new StringBuilder();
        Set<String> errorFunction = new HashSet<>();
        while (!queue.isEmpty()) {
            node = queue.poll();
            compileResult = NodeType.getNodeType(node.getType()).compile(queue, node, context);
            // Any non-zero error count counts as a failure here, while compile only checks for
            // counts above zero.
            if (compileResult.error != 0) {
                errorMsg.append(compileResult.message);
                errorMsg.append("\n");
                errorFunction.addAll(compileResult.getErrorFunction());
            }
        }
        // With no errors, the last node's result is returned. Otherwise a new result is built from
        // the messages, one per line, and the failing function names with duplicates removed
        // through a HashSet, so their order is not kept.
        if(errorMsg.toString().isEmpty()){
            return compileResult;
        } else {
            return new MaCompileResult(1, 0, errorMsg.toString()).setErrorFunction(new ArrayList<>(errorFunction));
        }
    }
}
