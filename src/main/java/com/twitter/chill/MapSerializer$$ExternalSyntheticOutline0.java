/*
 * Two stateless helpers: an int multiply-add and a Scala mutable StringBuilder created already
 * holding the given string.
 */
package com.twitter.chill;

public final class MapSerializer$$ExternalSyntheticOutline0 {
    public static int multiplyAdd(int n, int n2, int n3, int n4) {
        // Plain int arithmetic, so large products wrap silently; for example 2, 3, 4, 5 gives 29.
        return n * n2 * n3 + n4;
    }

    public static scala.collection.mutable.StringBuilder newStringBuilder(String string) {
        return new scala.collection.mutable.StringBuilder().append((Object) string);
    }
}
