/*
 * Reroutes the lattice's best path so that an alternative node starting or ending at the same
 * offset as a matched node wins over it, and tags the nodes it moves onto the path as priority
 * entities. apply runs only in the best-path phase and acts once, on one route of the rule's path
 * chosen by the priority type. UNI swaps a single node for another with the same begin offset; END
 * and FRONT swap in a node sharing the begin or end offset and then walk both best-path chains
 * forward or backward until they meet, switching shortest-path flags along the way. On success the
 * rule sets updateLattice and emits debug features.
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
import java.util.Map;
import java.util.Set;

public class PriorityRule extends Rule{
    /**
     * UNI acts at the first matched route, FRONT only when the path's first route is matched, END
     * only at the path's last route.
     */
    public enum PriorityType {
        UNI,
        FRONT,
        END
    }

    private List<RuleElem> target = new ArrayList<>();
    private PriorityRule.PriorityType priorityType;

    public PriorityRule(PriorityRule rule) {
        super(rule);
        target = rule.getTarget();
        priorityType = rule.getPriorityType();
    }

    /**
     * Searches nodes that begin where the matched node begins for the first one whose slot equals
     * the element's ref slot; for the "eps" slot its norm token must also equal the element's
     * token. The found node takes over the matched node's best predecessor, then findCommonEndNode
     * walks both chains forward to where they rejoin.
     */
    private boolean endPriorityApply(Lattice lattice, Route pos, RuleElem fwdElem) {
        Node startNode = lattice.getNodeIndexToNodes().get(pos.getNodeIndex());
        Entity startEntity = startNode.getEntity();

        Set<Node> offsetEndNodes = lattice.getBeginIndexNodes().get(startEntity.getBeginIndex());
        Node find = null;
        for(Node node : offsetEndNodes) {
            Entity entity = node.getEntity();
            if(entity.getSlot().equals(fwdElem.getRefSlot())) {
                if(fwdElem.getRefSlot().equals("eps")) {
                    if(entity.getNormToken().equals(fwdElem.getToken())) {
                        find = node;
                        break;
                    }
                } else {
                    find = node;
                    break;
                }
            }
        }

        if(find == null) {
            return false;
        }
        find.setBestPredecessor(startNode.getBestPredecessor());
        startNode.getBestPredecessor().setBestSuccessor(find);

        Node commonNode = findCommonEndNode(startNode, find);
        if(commonNode == null) {
            return false;
        }

        // Walks the found node's best-successor chain up to the meeting node, repointing each
        // node's best predecessor at the node before it and tagging each as a priority entity, so
        // back links agree with the new forward path.
        Node pre;
        Node cur = find;
        Node next = cur.getBestSuccessor();
        cur.getEntity().setEntity2Type(EntityType.PRIORITY_ENTITY);
        while(true) {
            pre = cur;
            cur = next;
            if(cur == commonNode) {
                break;
            }
            cur.setBestPredecessor(pre);
            cur.getEntity().setEntity2Type(EntityType.PRIORITY_ENTITY);
            next = cur.getBestSuccessor();
        }
        commonNode.setBestPredecessor(pre);
        return true;

    }

    /**
     * Mirror of endPriorityApply: the candidate must end where the matched node ends, it takes
     * over the matched node's best successor, and the rejoin point is found by walking both chains
     * backward.
     */
    private boolean frontPriorityApply(Lattice lattice, Route pos, RuleElem bwdElem) {
        Node startNode = lattice.getNodeIndexToNodes().get(pos.getNodeIndex());
        Entity startEntity = startNode.getEntity();

        Set<Node> offsetEndNodes = lattice.getEndIndexNodes().get(startEntity.getEndIndex());
        Node find = null;
        for(Node node : offsetEndNodes) {
            Entity entity = node.getEntity();
            if(entity.getSlot().equals(bwdElem.getRefSlot())) {
                if(bwdElem.getRefSlot().equals("eps")) {
                    if(entity.getNormToken().equals(bwdElem.getToken())) {
                        find = node;
                        break;
                    }
                } else {
                    find = node;
                    break;
                }
            }
        }
        if(find == null) {
            return false;
        }
        find.setBestSuccessor(startNode.getBestSuccessor());
        startNode.getBestSuccessor().setBestPredecessor(find);

        Node commonFrontNode = findCommonFrontNode(startNode, find);
        if(commonFrontNode == null) {
            return false;
        }

        // Walks backward from the found node to the meeting node, repointing best successors and
        // tagging each node as a priority entity.
        Node next;
        Node cur = find;
        Node pre = cur.getBestPredecessor();
        cur.getEntity().setEntity2Type(EntityType.PRIORITY_ENTITY);
        while(true) {
            next = cur;
            cur = pre;
            if(cur == commonFrontNode) {
                break;
            }
            cur.setBestSuccessor(next);
            cur.getEntity().setEntity2Type(EntityType.PRIORITY_ENTITY);
            pre = cur.getBestPredecessor();
        }
        commonFrontNode.setBestSuccessor(next);
        return true;
    }

    private void renderDebug(Lattice lattice, BaseIntention intention, RuleApplyPhase applyPhase) {
        Map<String, String> features = new HashMap<String, String>();
        features.put("source", renderSource());
        features.put("route", renderRoutInfo());
        features.put("target", renderTarget());
        features.put("priority", renderPriority());
        features.put("rule_type", renderRuleType());
        RuleUtils.renderDebug(lattice, intention, applyPhase, features);
    }

    /**
     * Same candidate search as endPriorityApply, but the found node takes both the best
     * predecessor and the best successor of the matched node, so only one node changes on the best
     * path.
     */
    private boolean uniPriorityApply(Lattice lattice, Route pos, RuleElem fwdElem) {
        Node startNode = lattice.getNodeIndexToNodes().get(pos.getNodeIndex());
        Entity startEntity = startNode.getEntity();

        Set<Node> offsetEndNodes = lattice.getBeginIndexNodes().get(startEntity.getBeginIndex());
        Node find = null;
        for(Node node : offsetEndNodes) {
            Entity entity = node.getEntity();
            if(entity.getSlot().equals(fwdElem.getRefSlot())) {
                if(fwdElem.getRefSlot().equals("eps")) {
                    if(entity.getNormToken().equals(fwdElem.getToken())) {
                        find = node;
                        break;
                    }
                } else {
                    find = node;
                    break;
                }
            }
        }

        if(find == null) {
            return false;
        }
        find.setBestPredecessor(startNode.getBestPredecessor());
        startNode.getBestPredecessor().setBestSuccessor(find);

        find.setBestSuccessor(startNode.getBestSuccessor());
        startNode.getBestSuccessor().setBestPredecessor(find);

        startNode.setShortestPath(false);
        find.setShortestPath(true);
        find.getEntity().setEntity2Type(EntityType.PRIORITY_ENTITY);
        return true;
    }

    @Override
    protected void apply(Lattice lattice, BaseIntention intention, RuleApplyPhase applyPhase, LanguageModel languageModel) {
        if(!applyPhase.isApplyBestPath()) {
            return;
        }
        List<Route> path = getRouteInfo().getPath();
        List<RuleElem> target = getTarget();
        int cnt = 0;
        // Holds the element used when more matched routes come up than there are target elements;
        // past the end of the target list, the last element picked is reused.
        RuleElem ruleElem = target.get(0);
        boolean debug = false;
        // Routes with element index -1 are skipped nodes; cnt counts only matched routes, so at
        // the Nth matched route the Nth target element is picked. Every branch breaks, so at most
        // one apply call runs.
        for(int i = 0; i < path.size(); i++) {
            Route pos = path.get(i);
            if(pos.getRuleElemIndex() == -1) {
                continue;
            }
            if(cnt < getTarget().size()) {
                ruleElem = getTarget().get(cnt);
            }
            cnt += 1;
            if(priorityType == PriorityType.FRONT && i == 0) {
                debug = frontPriorityApply(lattice, pos, ruleElem);
                break;
            } else if(priorityType == PriorityType.END && i == path.size() - 1) {
                debug = endPriorityApply(lattice, pos, ruleElem);
                break;
            } else if(priorityType == PriorityType.UNI) {
                debug = uniPriorityApply(lattice, pos, ruleElem);
                break;
            }
        }

        if(debug) {
            updateLattice = true;
            renderDebug(lattice, intention, applyPhase);
        }
    }

    /**
     * commonNode walks the old chain and is marked off the shortest path; beginNode walks the new
     * chain and is marked on it. Whichever chain has reached the lower end offset steps forward,
     * so both advance in offset order until they land on the same node index. Example: old chain
     * 2-4 then 4-7, new chain 2-6 then 6-7: the old pointer steps to 4-7 (4 <= 6), the new pointer
     * to 6-7 (7 > 6), and so on until both reach the shared successor.
     */
    protected Node findCommonEndNode(Node commonNode, Node beginNode) {
        commonNode.setShortestPath(false);
        beginNode.setShortestPath(true);

        while (commonNode.getNodeIndex() != beginNode.getNodeIndex()) {
            // Both chains ran out without meeting; flags already switched along the way are not
            // restored.
            if (commonNode.getBestSuccessor() == null && beginNode.getBestSuccessor() == null) {
                return null;
            }
            // An end index of -1 never lets the old pointer step on by offset, so the new chain
            // advances instead.
            if((beginNode.getBestSuccessor() == null && commonNode.getBestSuccessor() != null)
                    || (commonNode.getEntity().getEndIndex() != -1
                    && commonNode.getEntity().getEndIndex() <= beginNode.getEntity().getEndIndex())) {
                commonNode = commonNode.getBestSuccessor();
                commonNode.setShortestPath(false);
            } else {
                beginNode = beginNode.getBestSuccessor();
                beginNode.setShortestPath(true);
            }
        }

        // The meeting node was marked off when the old pointer reached it, so it is marked back on
        // here.
        commonNode.setShortestPath(true);
        return commonNode;
    }

    /**
     * Backward mirror of findCommonEndNode: the pointer whose node begins later steps to its best
     * predecessor, with the same flag marking and the same null result when both chains run out
     * first.
     */
    protected Node findCommonFrontNode(Node commonNode, Node beginNode) {
        commonNode.setShortestPath(false);
        beginNode.setShortestPath(true);

        while (commonNode.getNodeIndex() != beginNode.getNodeIndex()) {
            if (commonNode.getBestPredecessor() == null && beginNode.getBestPredecessor() == null) {
                return null;
            }
            if((beginNode.getBestPredecessor() == null && commonNode.getBestPredecessor() != null)
                    || (commonNode.getEntity().getBeginIndex() != -1
                    && commonNode.getEntity().getBeginIndex() >= beginNode.getEntity().getBeginIndex())) {
                commonNode = commonNode.getBestPredecessor();
                commonNode.setShortestPath(false);
            } else {
                beginNode = beginNode.getBestPredecessor();
                beginNode.setShortestPath(true);
            }
        }

        commonNode.setShortestPath(true);
        return commonNode;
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
        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    public PriorityRule(int priority, List<RuleElem> source, List<RuleElem> target, PriorityRule.PriorityType priorityType) {
        super(priority, source);
        this.target = target;
        this.priorityType = priorityType;
    }

    @Override
    public Rule copy() {
        return new PriorityRule(this);
    }

    public PriorityType getPriorityType() {
        return priorityType;
    }

    public List<RuleElem> getTarget() {
        return target;
    }

    @Override
    public String renderRuleType() {
        // Example: a FRONT rule renders as "front_priority_rule".
        return String.valueOf(priorityType).toLowerCase() + "_priority_rule";
    }

    public void setPriorityType(PriorityType priorityType) {
        this.priorityType = priorityType;
    }

    public void setTarget(List<RuleElem> target) {
        this.target = target;
    }
}
