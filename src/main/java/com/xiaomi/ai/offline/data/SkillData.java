package com.xiaomi.ai.offline.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The skill names a client sends, {"skill": ["name", ...]}; a query equal to one of them skips
 * offline NLP.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillData {
    private List<String> skill;

    public List<String> getSkill() {
        return skill;
    }

    public void setSkill(List<String> skill) {
        this.skill = skill;
    }
}
