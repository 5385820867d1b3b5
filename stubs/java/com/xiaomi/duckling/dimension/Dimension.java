/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension;

/** A dimension, known by its lower-case name. */
public final class Dimension {
    private final String name;

    public Dimension(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dimension && ((Dimension) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
