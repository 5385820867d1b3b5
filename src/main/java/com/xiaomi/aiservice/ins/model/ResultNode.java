/*
 * Holds one output of an INST node: its id, the class name, the rule code, an optional dependency
 * and the compiled script. INST.compile replaces mapperRule with the rewritten code and fills
 * maScript, which INST.doRun then runs.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.aiservice.script.compile.MaScript;

import java.io.Serializable;

public class ResultNode implements Serializable {
    /**
     * 实例id
     */
    private String id;
    /**
     * 类名
     */
    private String insName;
    /**
     * 代码逻辑
     */
    private String mapperRule;

    /**
     * Id of another result node in the same list; it is used only when that id is present there.
     */
    private String dependenceIns;
    /**
     * 指令转换程序
     */
    private MaScript maScript;

    /**
     * 依赖条件
     * "F" 表示 false
     * 其余表示 true
     */
    private String p = "T";

    @Override
    public String toString() {
        return "ResultNode{" +
                "id='" + id + '\'' +
                ", insName='" + insName + '\'' +
                ", mapperRule='" + mapperRule + '\'' +
                ", dependenceIns='" + dependenceIns + '\'' +
                ", maScript=" + maScript +
                ", p='" + p + '\'' +
                '}';
    }

    public String getDependenceIns() {
        return dependenceIns;
    }

    public String getId() {
        return id;
    }

    public String getInsName() {
        return insName;
    }

    public MaScript getMaScript() {
        return maScript;
    }

    public String getMapperRule() {
        return mapperRule;
    }

    public String getP() {
        return p;
    }

    public void setDependenceIns(String dependenceIns) {
        this.dependenceIns = dependenceIns;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsName(String insName) {
        this.insName = insName;
    }

    public void setMaScript(MaScript maScript) {
        this.maScript = maScript;
    }

    public void setMapperRule(String mapperRule) {
        this.mapperRule = mapperRule;
    }

    public void setP(String p) {
        this.p = p;
    }
}
