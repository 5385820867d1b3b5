/*
 * Mutable bean describing one deployment: record id, feature id, skill id, skill name, version
 * string and operator. Every field starts at 0 or an empty string rather than null.
 */
package com.xiaomi.aiservice.ins.model;

public class InsDeploy {

    private long id = 0;
    private int featureId = 0;
    private int skillId = 0;
    private String skillName = "";
    private String version = "";
    private String operator = "";

    /**
     * Lists `id`, `featureId`, `skillId`, `skillName` and `version`; `operator` is left out of the
     * output.
     */
    @Override
    public String toString() {
        return "InsDeploy{" +
                "id=" + id +
                ", featureId=" + featureId +
                ", skillId=" + skillId +
                ", skillName='" + skillName + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public int getFeatureId() {
        return featureId;
    }

    public long getId() {
        return id;
    }

    public String getOperator() {
        return operator;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getSkillName() {
        return skillName;
    }

    public String getVersion() {
        return version;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
