// Stand-in for the search result of the Aho-Corasick matcher (package "ahocorasick"): the outputs
// of the keywords that end at one position of the text.
package ahocorasick;

import java.util.HashSet;
import java.util.Set;

public class SearchResult {

    final AhoCorasick.State lastMatchedState;
    final byte[] bytes;
    final int lastIndex;

    SearchResult(AhoCorasick.State state, byte[] bytes, int lastIndex) {
        this.lastMatchedState = state;
        this.bytes = bytes;
        this.lastIndex = lastIndex;
    }

    public Set<Object> getOutputs() {
        return new HashSet<>(lastMatchedState.outputs);
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
