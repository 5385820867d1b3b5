/*
 * Stores rules in a prefix tree keyed by their source element sequences, so a lattice walk can
 * extend a partial match one element at a time. Every node is also kept in a list at the position
 * equal to its node index, with the root at 0, so callers can hold plain integers instead of node
 * references. insert builds paths under the write lock. search steps from one index to a child,
 * and getRules returns copies of the rules that end at an index; both take the read lock, so
 * lookups may run at the same time.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class RuleTrie {

    /**
     * Each node's position in this list equals its nodeIndex; nodes are only ever appended, so
     * indexes stay stable.
     */
    private List<TrieNode> nodes = new ArrayList<TrieNode>();
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private TrieNode root = new TrieNode();

    /**
     * The root sits at index 0, which search callers use as the start of every match.
     */
    RuleTrie() {
        root.setNodeIndex(0);
        nodes.add(root);
    }

    /**
     * Returns null, not an empty list, when index is the root (0), is out of range, or names a
     * node with no rules. Otherwise returns fresh copies that each carry routeInfo, so the stored
     * rules never get a route attached. Any copy for which copy() returns null is dropped.
     */
    public List<Rule> getRules(int index, RouteInfo routeInfo) {
        List<Rule> rules = null;
        readWriteLock.readLock().lock();
        try {
        if (index < 1 || index >= nodes.size()) {

        } else {
            if (nodes.get(index).getRules() == null) {

            } else {
                rules = new ArrayList<Rule>();
                for (Rule rule : nodes.get(index).getRules()) {
                    Rule ruleCopy = rule.copy();

                    if (ruleCopy != null) {
                        ruleCopy.setRouteInfo(routeInfo);
                        rules.add(ruleCopy);

                    }
                }
            }

        }
        } finally {
            readWriteLock.readLock().unlock();
        }
        return rules;
    }

    /**
     * Walks or extends the path for the rule's source, one child per element, and attaches the
     * rule to the last node; a rule with an empty source is attached nowhere. Each source
     * element's index is set to the trie node it leads to. For a new key that is the new node's
     * index; for an existing key it is the index held by the equal key already in the map, found
     * by scanning the key set. Example: inserting [a, b] into an empty trie creates nodes 1 and 2
     * and sets a to 1 and b to 2; inserting [a, c] then reuses 1 and creates 3.
     */
    void insert(Rule rule) {
        readWriteLock.writeLock().lock();
        try {
            Map<RuleElem, TrieNode> nodeMap = root.getChildren();
            for (int i = 0; i < rule.getSource().size(); i++) {
                TrieNode node;
                RuleElem curElem = rule.getSource().get(i);
                if (nodeMap.containsKey(curElem)) {
                    node = nodeMap.get(curElem);
                    for (RuleElem ruleElem : nodeMap.keySet()) {
                        if (ruleElem.equals(curElem)) {
                            curElem.setIndex(ruleElem.getIndex());
                            break;
                        }
                    }
                } else {
                    node = new TrieNode();
                    node.setNodeIndex(nodes.size());
                    curElem.setIndex(nodes.size());
                    nodeMap.put(curElem, node);
                    nodes.add(node);
                }
                nodeMap = node.getChildren();
                if (i == rule.getSource().size() - 1) {
                    node.addRule(rule);
                }
            }
        } finally {
            readWriteLock.writeLock().unlock();
        }

    }

    /**
     * Returns the index of the child of node index reached by query, or -1 when there is no such
     * child; index must be a valid position in nodes.
     */
    int search(int index, RuleElem query) {
        readWriteLock.readLock().lock();
        try {
            TrieNode node = null;
            Map<RuleElem, TrieNode> nodeMap = nodes.get(index).getChildren();
            if (nodeMap.containsKey(query)) {
                node = nodeMap.get(query);
            }
            return node != null ? node.getNodeIndex() : -1;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    @Override
    public String toString() {
        return "<start>------\n" +
                nodes.toString() + "\n" +
                "---------<end>";
    }

    /**
     * Children are keyed by RuleElem equality, so equal elements share one branch; rules stays
     * null until the first addRule.
     */
    private class TrieNode {


        private Map<RuleElem, TrieNode> children = new HashMap<>();
        private List<Rule> rules;
        private int nodeIndex;

        public void addRule(Rule rule) {
            if (rules == null) {
                rules = new ArrayList<Rule>();
            }
            rules.add(rule);
        }

        Map<RuleElem, TrieNode> getChildren() {
            return children;
        }

        int getNodeIndex() {
            return nodeIndex;
        }

        public List<Rule> getRules() {
            return rules;
        }

        void setNodeIndex(int nodeIndex) {
            this.nodeIndex = nodeIndex;
        }
    }
}
