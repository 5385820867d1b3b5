/*
 * Mutable bean for a case: an id, a skill name and an input string, all defaulting to 0 or empty.
 */
package com.xiaomi.aiservice.ins.model;

public class InsCase {

    private long id = 0;

    private String skillName = "";

    private String input = "";

    /**
     * The output starts with the label `InsDeploy{` and a leading comma, and it leaves out `id`;
     * only `skillName` and `input` appear.
     */
    @Override
    public String toString() {
        return "InsDeploy{" +
                ", skillName='" + skillName + '\'' +
                ", input='" + input + '\'' +
                '}';
    }

    public long getId() {
        return id;
    }

    public String getInput() {
        return input;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }
}
