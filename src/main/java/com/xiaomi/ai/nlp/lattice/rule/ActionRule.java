/*
 * Sets a fixed action string on the intention and, when its score is set above a small threshold,
 * also overrides the intention's score. It then passes its source, route, target, priority and
 * type to RuleUtils as debug data. Copies carry the value and score along with the base rule
 * state.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;

import java.util.HashMap;
import java.util.List;

public class ActionRule extends Rule {

    private String value;
    private double score = 0.0D;

    public ActionRule(int id, List<RuleElem> source) {
        super(id, source);
    }

    public ActionRule(ActionRule rhs) {
        super(rhs);
        this.value = rhs.value;
        this.score = rhs.score;
    }

    public Rule copy() {
        return new ActionRule(this);
    }

    public double getScore() {
        return this.score;
    }

    public String getValue() {
        return this.value;
    }

    public String renderRuleType() {
        return "action_rule";
    }

    public String renderTarget() {
        return this.value;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setValue(String value) {
        this.value = value;
    }

    protected void apply(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase,
        LanguageModel languageModel) {
        baseIntention.setAction(this.value);
        // Scores at or below 1e-4 leave the intention's score alone, so the default 0.0 never
        // overwrites it.
        if (this.score > 1.0E-4D) {
            baseIntention.setScore(this.score);
        }
        renderDebug(lattice, baseIntention, ruleApplyPhase);
    }

    private void renderDebug(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase) {
        HashMap hashMap = new HashMap();
        hashMap.put("source", renderSource());
        hashMap.put("route", renderRoutInfo());
        hashMap.put("target", renderTarget());
        hashMap.put("priority", renderPriority());
        hashMap.put("rule_type", renderRuleType());
        RuleUtils.renderDebug(lattice, baseIntention, ruleApplyPhase, hashMap);
    }

    @Override
    public int hashCode() {
        // The base rule hash is mixed with the value's hash, so value must be non-null before this
        // rule is hashed.
        int hashCode = 31 * super.hashCode();
        return hashCode + this.value.hashCode();
    }
}
