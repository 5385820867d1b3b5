/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.types;

import com.xiaomi.duckling.Types;

import scala.Option;

/** A parse node: the span, the token it produced and the name of the rule that produced it. */
public final class Node {
    private final Types.Range range;
    private final Token token;
    private final Option<String> rule;

    public Node(Types.Range range, Token token, Option<String> rule) {
        this.range = range;
        this.token = token;
        this.rule = rule;
    }

    public Types.Range range() {
        return range;
    }

    public Token token() {
        return token;
    }

    public Option<String> rule() {
        return rule;
    }
}
