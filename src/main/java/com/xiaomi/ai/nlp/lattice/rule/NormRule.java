/*
 * Rewrites a matched span of the lattice into a chain of normalized entities, one per target
 * element, laid end to end from the begin offset of the node at the first route of the rule's
 * path. apply adds each entity to the lattice and, in a best-path phase, splices the chain between
 * that node's best predecessor and its best successor, with the node taken off the shortest path.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NormRule extends Rule {
    private List<RuleElem> target = new ArrayList<>();

    public NormRule(NormRule rule) {
        super(rule);
        // The copy holds the same target list instance as the rule it copies, so list changes show
        // in both.
        target = rule.getTarget();
    }

    private void renderDebug(Lattice lattice, BaseIntention intention, RuleApplyPhase applyPhase) {
        HashMap<String, String> features = new HashMap<String, String>();
        features.put("source", renderSource());
        features.put("route", renderRoutInfo());
        features.put("target", renderTarget());
        features.put("priority", renderPriority());
        features.put("rule_type", renderRuleType());
        RuleUtils.renderDebug(lattice, intention, applyPhase, features);
    }

    @Override
    protected void apply(Lattice lattice, BaseIntention intention, RuleApplyPhase applyPhase, LanguageModel languageModel) {
        Route startRoute = getRouteInfo().getPath().get(0);
        Entity actualEntity = lattice.getNodeIndexToNodes().get(startRoute.getNodeIndex()).getEntity();
        // The first matched node leaves the shortest path in every phase, not only when the best
        // path is applied.
        lattice.getNodeIndexToNodes().get(startRoute.getNodeIndex()).setShortestPath(false);

        // pre tracks the last node of the chain so far; it starts as the replaced node's best
        // predecessor so the first new node hangs off it.
        Node pre = lattice.getNodeIndexToNodes().get(startRoute.getNodeIndex()).getBestPredecessor();
        int beginIndex = actualEntity.getBeginIndex();
        // Offsets accumulate: with a begin index of 3 and target tokens of lengths 2 and 3, the
        // entities span 3 to 5 and 5 to 8.
        for (RuleElem ruleElem : getTarget()) {
            int endIndex = beginIndex + ruleElem.getToken().length();

            Entity entity = new Entity(beginIndex, endIndex, ruleElem.getToken(), ruleElem.getNormToken(), ruleElem.getRefSlot(), ruleElem.getRefSlotValue(), EntityType.NORM_PARSED_ENTITY);
            int newNodeIndex = lattice.addEntity(entity, false, this);

            if(applyPhase.isApplyBestPath()) {
                Node node = lattice.getNodeIndexToNodes().get(newNodeIndex);
                node.setShortestPath(true);
                node.setBestPredecessor(pre);
                if (pre != null) {
                    pre.setBestSuccessor(node);
                    // Moves pre to the node just added so the next target element links after it;
                    // this only happens while pre is non-null.
                    pre = pre.getBestSuccessor();
                }
            }

            beginIndex += ruleElem.getToken().length();
        }
        if(applyPhase.isApplyBestPath()) {
            // Closes the chain by linking its last node to whatever followed the replaced node on
            // the best path.
            Node tmpNext = lattice.getNodeIndexToNodes().get(startRoute.getNodeIndex()).getBestSuccessor();
            if(pre != null) {
                pre.setBestSuccessor(tmpNext);
            }
            tmpNext.setBestPredecessor(pre);
        }
        renderDebug(lattice, intention, applyPhase);
    }

    @Override
    public int hashCode() {
        int result = 31 * super.hashCode();
        return result + target.hashCode();
    }

    @Override
    public String renderTarget() {
        StringBuilder stringBuilder = new StringBuilder();
        for(RuleElem ruleElem : target) {
            stringBuilder.append(ruleElem.render());
            stringBuilder.append(" ");
        }
        // Expects at least one element: cutting the trailing space takes length minus one, which
        // is -1 for an empty list and makes substring throw.
        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    public NormRule(int priority, List<RuleElem> source, List<RuleElem> target) {
        super(priority, source);
        this.target = target;
    }

    @Override
    public Rule copy() {
        return new NormRule(this);
    }

    public List<RuleElem> getTarget() {
        return target;
    }

    @Override
    public String renderRuleType() {
        return "norm_rule";
    }

    public void setTarget(List<RuleElem> target) {
        this.target = target;
    }
}
