/*
 * Constrains the stretch of lattice between the route positions matched by the source elements
 * flagged as start and end. It finds that range and the two boundary nodes, then lists the lattice
 * paths between them breadth-first. Outside best-path phases it adds one CONSTRAINT_PARSED_ENTITY
 * over the gap, unless some path already passes through an inclusion slot. In best-path phases it
 * routes the best chain through an inclusion slot or a new gap node, then swaps excluded slots on
 * the chain for "eps" nodes. The range, the paths and the node map are kept in fields shared by
 * the helpers during one apply.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConstraintRule extends Rule {
    /**
     * Slot given to a new gap entity; "eps" is used when this is null or empty.
     */
    private String defaultSlot;
    /**
     * Positions within the route path, not lattice indices; both stay -1 until findRange finds a
     * valid range.
     */
    private int rangeBegin = -1;
    private int rangeEnd = -1;
    private List<String> exclusions = new ArrayList();
    /**
     * Paths from the start node to the end node, filled by searchAllPath during apply.
     */
    private List<List<Node>> allPaths = null;
    private List<String> inclusions = new ArrayList();
    /**
     * Node-index map of the lattice being processed, set in apply before any helper reads it.
     */
    private Map<Integer, Node> latticeNodes = null;

    public ConstraintRule(int priority, List<RuleElem> source) {
        super(priority, source);
    }

    public ConstraintRule(ConstraintRule constraintRule) {
        super(constraintRule);
        // The copy shares the list instances with the source rule; the range, the paths and the
        // node map are not carried over.
        this.inclusions = constraintRule.inclusions;
        this.exclusions = constraintRule.exclusions;
        this.defaultSlot = constraintRule.defaultSlot;
    }

    /**
     * Links the two nodes in both directions on the best chain.
     */
    private void changeBest(Node predecessor, Node successor) {
        predecessor.setBestSuccessor(successor);
        successor.setBestPredecessor(predecessor);
    }

    /**
     * True when following best successors from startNode reaches endNode; false when the chain ends
     * first.
     */
    private boolean checkBestPathValid(Node startNode, Node endNode) {
        Node bestSuccessor = startNode.getBestSuccessor();
        while (bestSuccessor != endNode) {
            if (bestSuccessor != null) {
                bestSuccessor = bestSuccessor.getBestSuccessor();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first collected path that has an inclusion slot strictly between its first and
     * last nodes. Neither the start node nor the end node counts.
     */
    private List<Node> containsSlot() {
        for (List<Node> list : this.allPaths) {
            // A path with only two nodes has no interior, so the loop body never runs for it.
            for (int i = 1; i < list.size() - 1; i++) {
                if (this.inclusions.contains(list.get(i).getEntity().getSlot())) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the nodes strictly between the two. The best chain must reach endNode, because a
     * null successor is dereferenced.
     */
    private boolean containsSlotBestPath(Node startNode, Node endNode) {
        Node bestSuccessor = startNode.getBestSuccessor();
        while (bestSuccessor != endNode) {
            if (this.inclusions.contains(bestSuccessor.getEntity().getSlot())) {
                return true;
            }
            bestSuccessor = bestSuccessor.getBestSuccessor();
        }
        return false;
    }

    /**
     * Finds the route positions whose rule element index matches the start element and the end
     * element; if several positions match, the last one wins. Example: start matched at 1 and end
     * at 3 gives the range 1..3. Start at 3 with end at 1, or any unmatched side, leaves the
     * fields unchanged.
     */
    private void findRange() {
        int begin = -1;
        int end = -1;
        for (RuleElem ruleElem : this.source) {
            if (ruleElem.isStart()) {
                for (int pos = 0; pos < this.routeInfo.getPath().size(); pos++) {
                    if (this.routeInfo.getPath().get(pos).ruleElemIndex == ruleElem.getIndex()) {
                        begin = pos;
                    }
                }
            }
            if (ruleElem.isEnd()) {
                for (int pos = 0; pos < this.routeInfo.getPath().size(); pos++) {
                    if (this.routeInfo.getPath().get(pos).ruleElemIndex == ruleElem.getIndex()) {
                        end = pos;
                    }
                }
            }
        }
        if (begin >= end || begin == -1 || end == -1) {
            return;
        }
        this.rangeBegin = begin;
        this.rangeEnd = end;
    }

    /**
     * Walks the best chain between the boundaries and replaces each excluded node with an "eps"
     * node over the same span, using its normalised token as the value.
     */
    private void procExclusionsForce(Lattice lattice, Node startNode, Node endNode) {
        Node bestSuccessor = startNode.getBestSuccessor();
        while (bestSuccessor != endNode && bestSuccessor != null) {
            // The neighbours are captured before rewiring, so the walk continues from the old next
            // node.
            Node bestPredecessor = bestSuccessor.getBestPredecessor();
            Node nextNode = bestSuccessor.getBestSuccessor();
            // A node is kept when its slot is not listed and either "*" is absent or the slot is
            // already "eps". Example: ["*"] replaces every non-eps node, while ["song"] replaces
            // only nodes with slot song.
            if ((!this.exclusions.contains("*") || bestSuccessor.getEntity().getSlot().equals("eps")) && !this.exclusions.contains(bestSuccessor.getEntity().getSlot())) {
                bestSuccessor = nextNode;
            } else {
                int addEntity = lattice.addEntity(new Entity(bestSuccessor.getEntity().getBeginIndex(), bestSuccessor.getEntity().getEndIndex(), bestSuccessor.getEntity().getToken(), bestSuccessor.getEntity().getNormToken(), "eps", bestSuccessor.getEntity().getNormToken(), EntityType.CONSTRAINT_PARSED_ENTITY), false, this);
                bestSuccessor.setShortestPath(false);
                Node addedNode = this.latticeNodes.get(Integer.valueOf(addEntity));
                addedNode.setShortestPath(true);
                changeBest(bestPredecessor, addedNode);
                changeBest(addedNode, nextNode);
                bestSuccessor = nextNode;
            }
        }
    }

    /**
     * Only adds the gap entity, leaving the best chain untouched. The entity's text joins the
     * tokens at route positions strictly inside the range. Example: range 1..4 joins positions 2
     * and 3, spanning from the start node's end index to the end node's begin index.
     */
    private void procInclusions(Lattice lattice, Node startNode, Node endNode) {
        if (containsSlot() != null) {
            return;
        }
        String str = "";
        for (int i = this.rangeBegin + 1; i < this.rangeEnd; i++) {
            str = str + this.latticeNodes.get(Integer.valueOf(this.routeInfo.getPath().get(i).nodeIndex)).getEntity().getToken();
        }
        lattice.addEntity(new Entity(startNode.getEntity().getEndIndex(), endNode.getEntity().getBeginIndex(), str, str, StringUtils.isNullOrEmpty(this.defaultSlot) ? "eps" : this.defaultSlot, str, EntityType.CONSTRAINT_PARSED_ENTITY), false, this);
    }

    /**
     * Handles three cases. If the best chain already passes through an inclusion slot, nothing
     * changes. Otherwise, if a listed path has one, the chain moves onto that path. Failing both,
     * the chain's interior collapses into one new node.
     */
    private void procInclusionsForce(Lattice lattice, Node startNode, Node endNode) {
        if (containsSlotBestPath(startNode, endNode)) {
            return;
        }
        List<Node> slotPath = containsSlot();
        if (slotPath != null) {
            Node oldNode = startNode.getBestSuccessor();
            while (oldNode != endNode && oldNode != null) {
                // The old interior nodes leave the shortest path before the chosen path's nodes
                // are marked.
                oldNode.setShortestPath(false);
                oldNode = oldNode.getBestSuccessor();
            }
            // Each node from index 1 onward, the end node included, is marked and linked to the
            // one before it; the start node only gets its successor link.
            for (int i = 1; i < slotPath.size(); i++) {
                slotPath.get(i).setShortestPath(true);
                changeBest(slotPath.get(i - 1), slotPath.get(i));
            }
            return;
        }
        Node bestSuccessor = startNode.getBestSuccessor();
        String str = "";
        while (bestSuccessor != endNode && bestSuccessor != null) {
            bestSuccessor.setShortestPath(false);
            str = str + bestSuccessor.getEntity().getToken();
            bestSuccessor = bestSuccessor.getBestSuccessor();
        }
        Entity entity = new Entity(startNode.getEntity().getEndIndex(), endNode.getEntity().getBeginIndex(), str, str, StringUtils.isNullOrEmpty(this.defaultSlot) ? "eps" : this.defaultSlot, str, EntityType.CONSTRAINT_PARSED_ENTITY);
        int addEntity = lattice.addEntity(entity, false, this);
        Node addedNode = this.latticeNodes.get(Integer.valueOf(addEntity));
        addedNode.setShortestPath(true);
        changeBest(startNode, addedNode);
        changeBest(addedNode, endNode);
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

    /**
     * Returns target only if it is the very same object as one of node's successors, otherwise
     * null.
     */
    private Node searchSucc(Node node, Node target) {
        for (Node successor : node.getSuccessors()) {
            if (successor == target) {
                return successor;
            }
        }
        return null;
    }

    /**
     * Breadth-first enumeration of the paths from startNode to endNode, visiting each node once. A node's
     * paths extend only those predecessors already expanded when it is polled.
     */
    private List<List<Node>> searchAllPath(Node startNode, Node endNode) {
        LinkedList queue = new LinkedList();
        HashMap pathsByNode = new HashMap();
        HashSet visited = new HashSet();
        queue.add(startNode);
        // Total number of collected partial paths, bounded to keep the search small
        int pathCount = 0;
        while (!queue.isEmpty() && pathCount < 10000) {
            Node current = (Node) queue.poll();
            // A node can be queued many times but is expanded only on its first poll.
            if (visited.contains(current)) {
                continue;
            }
            visited.add(current);
            if (current != endNode) {
                // When endNode is a direct successor, only endNode is queued, and that node's other
                // successors are not explored.
                if (searchSucc(current, endNode) == null) {
                    queue.addAll(current.getSuccessors());
                } else {
                    queue.add(endNode);
                }
            }
            if (current == startNode) {
                ArrayList paths = new ArrayList();
                ArrayList path = new ArrayList();
                path.add(current);
                paths.add(path);
                pathsByNode.put(current, paths);
                pathCount = paths.size() + pathCount;
            } else {
                ArrayList paths = new ArrayList();
                for (Node predecessor : current.getPredecessors()) {
                    if (pathsByNode.containsKey(predecessor)) {
                        Iterator it = ((List) pathsByNode.get(predecessor)).iterator();
                        while (it.hasNext()) {
                            ArrayList path = new ArrayList((List) it.next());
                            path.add(current);
                            paths.add(path);
                        }
                    }
                }
                // A node with no expanded predecessor gets no entry, so it adds nothing to the
                // nodes after it.
                if (paths.isEmpty()) {
                    continue;
                }
                pathsByNode.put(current, paths);
                pathCount = paths.size() + pathCount;
            }
        }
        // Null when endNode was never reached.
        if (pathsByNode.containsKey(endNode)) {
            return (List) pathsByNode.get(endNode);
        }
        return null;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public Rule copy() {
        return new ConstraintRule(this);
    }

    public String getDefaultSlot() {
        return this.defaultSlot;
    }

    public List<String> getExclusions() {
        return this.exclusions;
    }

    public List<String> getInclusions() {
        return this.inclusions;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public int hashCode() {
        // Hash and equality depend only on the source elements, so rules with the same source but
        // different inclusions or exclusions are treated as equal.
        return this.source.hashCode();
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public String renderRuleType() {
        return "constraint_rule";
    }

    public void setDefaultSlot(String str) {
        this.defaultSlot = str;
    }

    public void setExclusions(List<String> list) {
        this.exclusions = list;
    }

    public void setInclusions(List<String> list) {
        this.inclusions = list;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    protected void apply(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase, LanguageModel languageModel) {
        if (this.routeInfo.getPath().isEmpty()) {
            return;
        }
        findRange();
        // Without a valid start–end range there is nothing to constrain.
        if (this.rangeBegin == -1 || this.rangeEnd == -1) {
            return;
        }
        this.latticeNodes = lattice.getNodeIndexToNodes();
        Node startNode = this.latticeNodes.get(Integer.valueOf(this.routeInfo.getPath().get(this.rangeBegin).getNodeIndex()));
        Node endNode = this.latticeNodes.get(Integer.valueOf(this.routeInfo.getPath().get(this.rangeEnd).getNodeIndex()));
        // Adjacent boundaries leave no gap between them.
        if (startNode.getEntity().getEndIndex() == endNode.getEntity().getBeginIndex()) {
            return;
        }
        // Outside AFTER_DECODING the search always runs. In AFTER_DECODING it runs only when the
        // start node's best chain reaches the end node, which containsSlotBestPath relies on.
        if (ruleApplyPhase != RuleApplyPhase.AFTER_DECODING || checkBestPathValid(startNode, endNode)) {
            this.allPaths = searchAllPath(startNode, endNode);
            // Null means the search never reached the end node, and then nothing is changed or
            // logged.
            if (this.allPaths == null) {
                return;
            }
            if (!ruleApplyPhase.isApplyBestPath()) {
                procInclusions(lattice, startNode, endNode);
            } else {
                procInclusionsForce(lattice, startNode, endNode);
                // Exclusions are applied only in best-path phases, after any inclusion rewiring.
                if (!this.exclusions.isEmpty()) {
                    procExclusionsForce(lattice, startNode, endNode);
                }
            }
            renderDebug(lattice, baseIntention, ruleApplyPhase);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.source.equals(((Rule) obj).source);
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public String renderTarget() {
        // Example: inclusions ["a"] with default "x" renders inclusions:["a"] default:x. When only
        // exclusions are set, the text starts with a space.
        StringBuilder sb = new StringBuilder();
        if (this.inclusions != null && !this.inclusions.isEmpty()) {
            sb.append("inclusions:");
            sb.append(GsonUtils.getUnderScoreGson().toJson(this.inclusions));
        }
        if (this.exclusions != null && !this.exclusions.isEmpty()) {
            sb.append(" exclusions:");
            sb.append(GsonUtils.getUnderScoreGson().toJson(this.exclusions));
        }
        if (StringUtils.isNotBlank(this.defaultSlot)) {
            sb.append(" default:");
            sb.append(this.defaultSlot);
        }
        return sb.toString();
    }
}
