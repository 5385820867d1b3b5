/*
 * Holds the version numbers of several kinds of configuration and is carried by ZkParam. toString
 * lists all eight counters. The constructor sets six of them, so ruleVersion and systemRuleVersion
 * stay 0 unless their setters are called.
 */
package com.xiaomi.aiservice.ins.model;

public class VersionInfo {
    private int skillVersion;
    private int functionVersion;
    private int ruleVersion;
    private int variableVersion;
    private int ttsVersion;
    private int systemFunctionVersion;
    private int systemRuleVersion;
    private int systemVariableVersion;

    /**
     * The parameter order differs from the field order: variableVersion comes third,
     * systemFunctionVersion and systemVariableVersion follow, and ttsVersion comes last, so
     * callers must match this order rather than the fields.
     */
    public VersionInfo(int skillVersion, int functionVersion, int variableVersion, int systemFunctionVersion,
                       int systemVariableVersion, int ttsVersion) {
        this.skillVersion = skillVersion;
        this.functionVersion = functionVersion;
        this.variableVersion = variableVersion;
        this.systemFunctionVersion = systemFunctionVersion;
        this.systemVariableVersion = systemVariableVersion;
        this.ttsVersion = ttsVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "skillVersion=" + skillVersion +
                ", functionVersion=" + functionVersion +
                ", ruleVersion=" + ruleVersion +
                ", variableVersion=" + variableVersion +
                ", ttsVersion=" + ttsVersion +
                ", systemFunctionVersion=" + systemFunctionVersion +
                ", systemRuleVersion=" + systemRuleVersion +
                ", systemVariableVersion=" + systemVariableVersion +
                '}';
    }

    public int getFunctionVersion() {
        return functionVersion;
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public int getSkillVersion() {
        return skillVersion;
    }

    public int getSystemFunctionVersion() {
        return systemFunctionVersion;
    }

    public int getSystemRuleVersion() {
        return systemRuleVersion;
    }

    public int getSystemVariableVersion() {
        return systemVariableVersion;
    }

    public int getTtsVersion() {
        return ttsVersion;
    }

    public int getVariableVersion() {
        return variableVersion;
    }

    public void setFunctionVersion(int functionVersion) {
        this.functionVersion = functionVersion;
    }

    public void setRuleVersion(int ruleVersion) {
        this.ruleVersion = ruleVersion;
    }

    public void setSkillVersion(int skillVersion) {
        this.skillVersion = skillVersion;
    }

    public void setSystemFunctionVersion(int systemFunctionVersion) {
        this.systemFunctionVersion = systemFunctionVersion;
    }

    public void setSystemRuleVersion(int systemRuleVersion) {
        this.systemRuleVersion = systemRuleVersion;
    }

    public void setSystemVariableVersion(int systemVariableVersion) {
        this.systemVariableVersion = systemVariableVersion;
    }

    public void setTtsVersion(int ttsVersion) {
        this.ttsVersion = ttsVersion;
    }

    public void setVariableVersion(int variableVersion) {
        this.variableVersion = variableVersion;
    }
}
