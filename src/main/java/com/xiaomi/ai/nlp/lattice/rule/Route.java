/*
 * Pairs a lattice node index with the index of the rule element it matched; -1 as the element
 * index marks a skipped node. Two routes are equal when both indexes match.
 */
package com.xiaomi.ai.nlp.lattice.rule;

public class Route {
    int nodeIndex;
    int ruleElemIndex;

    private int hash = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Route threeTuple = (Route) o;
        return (nodeIndex == threeTuple.getNodeIndex()) && (ruleElemIndex == threeTuple.getRuleElemIndex());
    }

    @Override
    public int hashCode() {
        // Hashes the text "nodeIndex|ruleElemIndex" with the String-style multiply-by-31 scheme
        // and caches the result in hash; a result of exactly 0 is recomputed on every call.
        String hashS = String.valueOf(nodeIndex) +"|" + String.valueOf(ruleElemIndex);
        int h = hash;
        if(h == 0 && hashS.length() > 0) {
            char[] val = hashS.toCharArray();
            for(int i = 0; i < val.length; ++i) {
                h = 31 * h + val[i];
            }
            hash = h;
        }
        return h;
    }

    public Route(int nodeIndex, int ruleElemIndex) {
        this.nodeIndex = nodeIndex;
        this.ruleElemIndex = ruleElemIndex;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public int getRuleElemIndex() {
        return ruleElemIndex;
    }
}
