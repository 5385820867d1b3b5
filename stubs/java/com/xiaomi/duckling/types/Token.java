/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.types;

import com.xiaomi.duckling.dimension.Dimension;

/** A token of one dimension with its dimension-specific data. */
public final class Token {
    private final Dimension dim;
    private final Object data;

    public Token(Dimension dim, Object data) {
        this.dim = dim;
        this.data = data;
    }

    public Dimension dim() {
        return dim;
    }

    public Object data() {
        return data;
    }
}
