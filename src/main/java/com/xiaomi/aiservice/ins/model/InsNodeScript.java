/*
 * Wraps the root of an `InsNode` tree and compiles that root's body into an `MaScript` that is
 * stored on the root node.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.aiservice.script.compile.MaScript;

import java.io.Serializable;

public class InsNodeScript implements Serializable {

    InsNode root;

    /**
     * Needs `root` set first, because it dereferences it. Only the root's body is compiled; child
     * nodes keep whatever script they already have.
     */
    void compile() {
        MaScript script = new MaScript();
        script.compile(root.getBody());
        root.setScript(script);
    }

    public InsNode getRoot() {
        return root;
    }

    public InsNodeScript setRoot(InsNode root) {
        this.root = root;
        return this;
    }

}
