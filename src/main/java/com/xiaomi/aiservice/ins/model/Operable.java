/*
 * The contract every NodeType constant meets: compile prepares a node and pushes its children, and
 * doRun then executes the node.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;

import java.util.Deque;
import java.util.List;

public interface Operable {
    List<Object> doRun(Deque<InsNode> stack, InsNode insNode, MaContext maContext);

    MaCompileResult compile(Deque<InsNode> nodes, InsNode insNode, MaContext maContext);
}
