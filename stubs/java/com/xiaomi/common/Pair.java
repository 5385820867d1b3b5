// Stand-in for the maker's com.xiaomi.common.Pair (spec SDK): an immutable pair with public left/right.
package com.xiaomi.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two final public fields; equality and hash compare both, nulls allowed.
 */
public class Pair<L, R> implements Serializable {
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return "(" + left + ", " + right + ")";
    }
}
