/*
 * Records the sequence of routes walked while matching a rule, along with how many skipped nodes
 * trail the last matched one and the element index of that last match. Equality and hashing look
 * only at the path.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo {
    public static final int MAX_SKIP_NUM = 4;
    private List<Route> path = new ArrayList<>();
    private int lastSkipNum = 0;
    private int trieNodeIndex = -1;

    /**
     * A matched route resets the trailing skip count and records its element index; a skip route
     * (-1) only increments the count. Returns this so calls can be chained.
     */
    public RouteInfo addRoute(Route route) {
        path.add(route);

        if(route.getRuleElemIndex() != -1) {
            lastSkipNum = 0;
            trieNodeIndex = route.getRuleElemIndex();
        } else {
            lastSkipNum += 1;
        }
        return this;
    }

    /**
     * Builds a new path list without routes whose element index is 0; the Route objects in it are
     * the same instances as in this path.
     */
    public RouteInfo deepCopy() {
        RouteInfo info = new RouteInfo();
        List<Route> path = new ArrayList<>();
        for(Route pos: this.path) {
            if(pos.getRuleElemIndex() != 0) {
                path.add(pos);
            }
        }
        info.path = path;
        info.trieNodeIndex = trieNodeIndex;
        info.lastSkipNum = lastSkipNum;
        return  info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteInfo routeInfo = (RouteInfo) o;
        if(getPath().size() != routeInfo.getPath().size()) return false;
        for(int i = 0 ; i < getPath().size(); i++) {
            if(!getPath().get(i).equals(routeInfo.getPath().get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins node indexes with commas, e.g. "3,5,8"; expects a non-empty path, since an empty one
     * makes substring get -1 and throw.
     */
    public String render() {
        StringBuilder builder = new StringBuilder();
        for(Route route : path) {
            builder.append(route.getNodeIndex());
            builder.append(",");
        }
        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for(Route route : path) {
            builder.append("<");
            builder.append(route.getNodeIndex());
            builder.append(",");
            builder.append(route.getRuleElemIndex());
            builder.append(">");
        }
        return builder.toString();
    }

    public int getLastSkipNum() {
        return lastSkipNum;
    }

    public List<Route> getPath() {
        return path;
    }

    public int getTrieNodeIndex() {
        return trieNodeIndex;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
