/*
 * Serializable holder for a named script function body tied to a skill and an integer version.
 */
package com.xiaomi.aiservice.ins.model;

import java.io.Serializable;

public class InsFunction implements Serializable {

    private String name = "";
    private String body = "";
    private String skill = "";
    private int version;

    /**
     * Explicit no-arg constructor, so the empty-string defaults apply when an instance is created
     * reflectively.
     */
    public InsFunction() {
    }

    @Override
    public String toString() {
        return "InsFunction{" +
                "name='" + name + '\'' +
                ", body='" + body + '\'' +
                ", skill='" + skill + '\'' +
                ", version=" + version +
                '}';
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getSkill() {
        return skill;
    }

    public int getVersion() {
        return version;
    }

    /**
     * `setBody` and `setName` return `this` so they can be chained, as in `new
     * InsFunction().setName(n).setBody(b)`; `setSkill` and `setVersion` return nothing.
     */
    public InsFunction setBody(String body) {
        this.body = body;
        return this;
    }

    public InsFunction setName(String name) {
        this.name = name;
        return this;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
