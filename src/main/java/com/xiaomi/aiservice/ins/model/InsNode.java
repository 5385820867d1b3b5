/*
 * Tree node for an instruction decision structure: each node has a name, a type, a script body,
 * child nodes, result nodes and an optional compiled `MaScript`. `levelTraverse` walks a tree
 * breadth-first and hands every node to a callback, while the rest of the class is plain
 * accessors. Instances are built from JSON by `InsScript.setInsNode` and compiled by
 * `InsNodeScript`.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.aiservice.script.compile.MaScript;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

public class InsNode implements Serializable {

    private String name;
    private String type;
    private String body;
    /**
     * Null means no children; `levelTraverse` treats null the same as an empty list.
     */
    private List<InsNode> nodes;
    private List<ResultNode> resultNodes;
    private MaScript script;


    @Deprecated
    private boolean isDefault = false;

    /**
     * Visits nodes level by level with a FIFO queue. For a root R with children A and B, where A
     * has a child C, the order is R, A, B, C. A null root returns without calling the consumer.
     * Nothing records visited nodes, so a node placed under two parents is passed to the consumer
     * twice.
     */
    public static void levelTraverse(InsNode root, Consumer<InsNode> consumer) {
        if (root == null) {
            return;
        }
        Queue<InsNode> queue = new LinkedList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            InsNode top = queue.poll();
            consumer.accept(top);
            if (top.nodes != null) {
                queue.addAll(top.nodes);
            }
        }
    }

    /**
     * `resultNodes` is not part of the output, and `nodes` prints recursively through each child's
     * own `toString`.
     */
    @Override
    public String toString() {
        return "InsNode{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", body='" + body + '\'' +
                ", nodes=" + nodes +
                ", isDefault=" + isDefault +
                ", script=" + script +
                '}';
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public List<InsNode> getNodes() {
        return nodes;
    }

    public List<ResultNode> getResultNodes() {
        return resultNodes;
    }

    public MaScript getScript() {
        return script;
    }

    public String getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodes(List<InsNode> nodes) {
        this.nodes = nodes;
    }

    public void setResultNodes(List<ResultNode> resultNodes) {
        this.resultNodes = resultNodes;
    }

    public void setScript(MaScript script) {
        this.script = script;
    }

    public void setType(String type) {
        this.type = type;
    }
}
