package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The names an MA script sees. A context reads through to its parent; definitions always go into
 * the context itself, so a shadow copy or sandbox never changes the context it was taken from.
 * Function calls run in a local child scope: assigning a name walks up the local scopes, and a name
 * that lives above them is written into the nearest non-local context (copy on write).
 */
public class MaContext implements Serializable {
    private final MaContext parent;
    private final boolean local;
    private final Map<String, Object> values = new HashMap<>();

    public MaContext() {
        this(null, false);
    }

    private MaContext(MaContext parent, boolean local) {
        this.parent = parent;
        this.local = local;
    }

    public void define(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The raw value bound to name (an Evaluable is returned as is), or null when undefined.
     */
    public Object get(String name) {
        for (MaContext c = this; c != null; c = c.parent) {
            if (c.values.containsKey(name)) {
                return c.values.get(name);
            }
        }
        return null;
    }

    public boolean isDefined(String name) {
        for (MaContext c = this; c != null; c = c.parent) {
            if (c.values.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy for one run: it sees every name of this context, and what a run defines or assigns
     * stays in the copy.
     */
    public MaContext shadowCopy() {
        return new MaContext(this, false);
    }

    /**
     * A child that sees this context's names and keeps its own definitions to itself.
     */
    public MaContext getSandbox() {
        return new MaContext(this, false);
    }

    /**
     * Every name visible here, nearest definitions first.
     */
    public List<String> getDefNameList() {
        Set<String> names = new LinkedHashSet<>();
        for (MaContext c = this; c != null; c = c.parent) {
            names.addAll(c.values.keySet());
        }
        return new ArrayList<>(names);
    }

    MaContext localScope() {
        return new MaContext(this, true);
    }

    void assign(String name, Object value) {
        MaContext c = this;
        while (true) {
            if (c.values.containsKey(name)) {
                c.values.put(name, value);
                return;
            }
            if (!c.local || c.parent == null) {
                break;
            }
            c = c.parent;
        }
        // not in a local scope: the first non-local context gets its own copy
        c.values.put(name, value);
    }
}
