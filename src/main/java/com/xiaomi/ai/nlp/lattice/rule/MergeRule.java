/*
 * Merges every node of the matched route into one MERGE_PARSED_ENTITY. The new entity runs from
 * the first node's begin index to the last node's end index, with the tokens joined in route
 * order. Its slot and slot value come from the target element. Every merged node leaves the
 * shortest path. In best-path phases the merged node is also spliced between the first node's best
 * predecessor and the last node's best successor. The target element also drives the hash and the
 * debug target.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;

import java.util.HashMap;
import java.util.List;

public class MergeRule extends Rule {
    /**
     * Supplies the merged entity's slot and slot value; hashCode and renderTarget need it to be
     * non-null.
     */
    private RuleElem target;

    public MergeRule(int priority, List<RuleElem> source, RuleElem target) {
        super(priority, source);
        this.target = target;
    }

    public MergeRule(MergeRule mergeRule) {
        super(mergeRule);
        // The copy refers to the same target instance as the source rule.
        this.target = mergeRule.getTarget();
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

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public Rule copy() {
        return new MergeRule(this);
    }

    public RuleElem getTarget() {
        return this.target;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public int hashCode() {
        return this.target.hashCode() + (super.hashCode() * 31);
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public String renderRuleType() {
        return "merge_rule";
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public String renderTarget() {
        return this.target.render();
    }

    public void setTarget(RuleElem ruleElem) {
        this.target = ruleElem;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    protected void apply(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase, LanguageModel languageModel) {
        List<Route> path = getRouteInfo().getPath();
        // The route path must be non-empty, since its first entry fixes the merged begin index.
        int beginIndex = lattice.getNodeIndexToNodes().get(Integer.valueOf(path.get(0).getNodeIndex())).getEntity().getBeginIndex();
        String str = "";
        // After the loop this holds the last node's end index. Example: nodes spanning 0–2 and 2–5
        // with tokens "ab" and "cde" merge into 0–5 with token "abcde".
        int endIndex = -1;
        for (Route route : path) {
            Node node = lattice.getNodeIndexToNodes().get(Integer.valueOf(route.getNodeIndex()));
            // Nodes leave the shortest path in every phase, even when the merged node is not
            // spliced in below.
            node.setShortestPath(false);
            Entity entity = node.getEntity();
            endIndex = entity.getEndIndex();
            str = str + entity.getToken();
        }
        Entity mergedEntity = new Entity(beginIndex, endIndex, str, str, this.target.getRefSlot(), this.target.getRefSlotValue(), EntityType.MERGE_PARSED_ENTITY);
        int addEntity = lattice.addEntity(mergedEntity, false, this);
        // Outside best-path phases the merged node is only added to the lattice and is not marked
        // or linked.
        if (ruleApplyPhase.isApplyBestPath()) {
            Node bestPredecessor = lattice.getNodeIndexToNodes().get(Integer.valueOf(path.get(0).getNodeIndex())).getBestPredecessor();
            Node mergedNode = lattice.getNodeIndexToNodes().get(Integer.valueOf(addEntity));
            mergedNode.setShortestPath(true);
            Node bestSuccessor = lattice.getNodeIndexToNodes().get(Integer.valueOf(path.get(path.size() - 1).getNodeIndex())).getBestSuccessor();
            // A missing neighbour on either side leaves only the merged node's link on that side,
            // set to null.
            if (bestPredecessor != null) {
                bestPredecessor.setBestSuccessor(mergedNode);
            }
            mergedNode.setBestPredecessor(bestPredecessor);
            mergedNode.setBestSuccessor(bestSuccessor);
            if (bestSuccessor != null) {
                bestSuccessor.setBestPredecessor(mergedNode);
            }
        }
        renderDebug(lattice, baseIntention, ruleApplyPhase);
    }
}
