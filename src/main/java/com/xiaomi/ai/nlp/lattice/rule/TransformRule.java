/*
 * Rewrites matched lattice nodes into new entities described by a target element list that is
 * paired position by position with the source. During apply, each matched node whose target
 * differs from its source element gets a new node with the same span and raw token but the
 * target's slot and, where given, the target's normalized token and slot value. In best-path
 * phases the new node takes the old node's place on the best path. Debug output records the
 * source, route, target, priority and rule type.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransformRule extends Rule {

    private List<RuleElem> target;

    public TransformRule(int priority, List<RuleElem> source, List<RuleElem> target) {
        super(priority, source);
        this.target = target;
    }

    /**
     * Shares the same target list object with the rule it copies, so a change to that list shows
     * in both.
     */
    public TransformRule(TransformRule transformRule) {
        super(transformRule);
        this.target = transformRule.getTarget();
    }

    /**
     * Splices newNode into oldNode's place on the best path: newNode takes oldNode's best
     * successor and best predecessor, and both neighbours now point to newNode. oldNode's own
     * links are left unchanged.
     */
    private void applyBestNode(Node oldNode, Node newNode) {
        newNode.setBestSuccessor(oldNode.getBestSuccessor());
        if (oldNode.getBestSuccessor() != null) {
            oldNode.getBestSuccessor().setBestPredecessor(newNode);
        }
        Node bestPredecessor = oldNode.getBestPredecessor();
        if (bestPredecessor != null) {
            bestPredecessor.setBestSuccessor(newNode);
        }
        newNode.setBestPredecessor(bestPredecessor);
    }

    private void renderDebug(Lattice l, BaseIntention intention, RuleApplyPhase phase) {
        Map<String, String> debugItems = new HashMap<>();
        debugItems.put("source", renderSource());
        debugItems.put("route", renderRoutInfo());
        debugItems.put("target", renderTarget());
        debugItems.put("priority", renderPriority());
        debugItems.put("rule_type", renderRuleType());
        RuleUtils.renderDebug(l, intention, phase, debugItems);
    }

    /**
     * Walks the route path and creates one replacement entity for each matched node whose target
     * element differs from its source element.
     */
    @Override
    protected void apply(Lattice lattice, BaseIntention intention, RuleApplyPhase phase,
                         LanguageModel languageModel) {

        RuleElem ruleElem;
        int index = 0;
        // Matched routes pair with source and target entries through a separate counter, and
        // routes marked -1 are passed over. target must have at least as many entries as there are
        // matched routes.
        for (Route route : getRouteInfo().getPath()) {
            if (route.getRuleElemIndex() == -1) {
                continue;
            }
            ruleElem = getSource().get(index);
            RuleElem curTargetRuleElem = getTarget().get(index);
            index++;
            // An element whose target equals its source keeps its original node.
            if (curTargetRuleElem.equals(ruleElem)) {
                continue;
            }


            Entity entity = lattice.getNodeIndexToNodes().get(route.getNodeIndex()).getEntity();
            String normToken, refSlotValue;
            // Empty target fields fall back to the entity's own normalized token or slot value,
            // while the slot always comes from the target.
            normToken = StringUtils.isEmpty(curTargetRuleElem.getNormToken()) ?
                    entity.getNormToken() : curTargetRuleElem.getNormToken();
            refSlotValue = StringUtils.isEmpty(curTargetRuleElem.getRefSlotValue()) ?
                    entity.getSlotValue() : curTargetRuleElem.getRefSlotValue();

            Entity targetEntity = new Entity(
                    entity.getBeginIndex(),
                    entity.getEndIndex(),
                    entity.getToken(),
                    normToken,
                    curTargetRuleElem.getRefSlot(),
                    refSlotValue,
                    EntityType.TRANSFORM_PARSED_ENTITY
            );

            // Node index of the added entity, used below to reach the new node.
            int newNodeIndex = lattice.addEntity(targetEntity, false, this);

            // Only in best-path phases does the shortest-path flag move from the old node to the
            // new one.
            if (phase.isApplyBestPath()) {
                Node oldNode = lattice.getNodeIndexToNodes().get(route.getNodeIndex());
                oldNode.setShortestPath(false);
                Node newNode = lattice.getNodeIndexToNodes().get(newNodeIndex);
                newNode.setShortestPath(true);
                applyBestNode(oldNode, newNode);
            }
        }
        // Debug output is rendered once per apply, even when no node changed.
        renderDebug(lattice, intention, phase);
    }


    @Override
    public Rule copy() {
        return new TransformRule(this);
    }

    public List<RuleElem> getTarget() {
        return target;
    }

    public void setTarget(List<RuleElem> target) {
        this.target = target;
    }

    /**
     * Mixes target into the parent hash, so rules that differ only in their target usually hash
     * differently.
     */
    @Override
    public int hashCode() {
        return super.hashCode() * 31 + target.hashCode();
    }

    @Override
    public String renderRuleType() {
        return "transform_rule";
    }

    /**
     * Joins each target element's render output with single spaces, then drops the trailing space.
     */
    @Override
    public String renderTarget() {
        StringBuilder targetRes = new StringBuilder();
        for (RuleElem targetRuleElem : target) {
            targetRes.append(targetRuleElem.render());
            targetRes.append(" ");
        }
        return targetRes.toString().substring(0, targetRes.toString().length() - 1);
    }
}
