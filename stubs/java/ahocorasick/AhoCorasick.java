// Stand-in for the Aho-Corasick byte-keyword matcher (package "ahocorasick") that the general
// parser uses: keywords are added as bytes with an output object each; a search over a byte text
// yields, per end position, the outputs of all keywords that end there.
package ahocorasick;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public class AhoCorasick {

    private final State root = new State(0);
    private boolean prepared = false;

    /**
     * Adds a keyword; its output is reported for every place the keyword is found.
     */
    public void add(byte[] keyword, Object output) {
        if (prepared) {
            throw new IllegalStateException("can't add keywords after the search has started");
        }
        State state = root;
        for (byte b : keyword) {
            state = state.extend(b);
        }
        state.outputs.add(output);
    }

    /**
     * Builds the failure links. Called once, before the first search.
     */
    public void prepare() {
        if (prepared) {
            return;
        }
        Queue<State> queue = new ArrayDeque<>();
        for (State child : root.children()) {
            child.fail = root;
            queue.add(child);
        }
        while (!queue.isEmpty()) {
            State state = queue.poll();
            for (int i = 0; i < 256; i++) {
                State child = state.next[i];
                if (child == null) {
                    continue;
                }
                State f = state.fail;
                while (f != root && f.next[i] == null) {
                    f = f.fail;
                }
                State target = f.next[i];
                child.fail = (target != null && target != child) ? target : root;
                child.outputs.addAll(child.fail.outputs);
                queue.add(child);
            }
        }
        prepared = true;
    }

    /**
     * Starts a search over text and returns its first result, or null when nothing is found.
     */
    public SearchResult startSearch(byte[] text) {
        prepare();
        return continueSearch(new SearchResult(root, text, 0));
    }

    /**
     * Returns the result after the given one, or null when the text holds no more keywords.
     */
    public SearchResult continueSearch(SearchResult last) {
        State state = last.lastMatchedState;
        byte[] text = last.bytes;
        for (int i = last.lastIndex; i < text.length; i++) {
            int b = text[i] & 0xff;
            while (state != root && state.next[b] == null) {
                state = state.fail;
            }
            State target = state.next[b];
            state = target == null ? root : target;
            if (!state.outputs.isEmpty()) {
                return new SearchResult(state, text, i + 1);
            }
        }
        return null;
    }

    /**
     * All results over text, in order of their end positions.
     */
    public Iterator<SearchResult> search(byte[] text) {
        final SearchResult first = startSearch(text);
        return new Iterator<SearchResult>() {
            private SearchResult current = first;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public SearchResult next() {
                if (current == null) {
                    throw new NoSuchElementException();
                }
                SearchResult result = current;
                current = continueSearch(result);
                return result;
            }
        };
    }

    static final class State {
        final int depth;
        final State[] next = new State[256];
        final List<Object> outputs = new ArrayList<>();
        State fail;

        State(int depth) {
            this.depth = depth;
        }

        State extend(byte b) {
            int i = b & 0xff;
            if (next[i] == null) {
                next[i] = new State(depth + 1);
            }
            return next[i];
        }

        List<State> children() {
            List<State> list = new ArrayList<>();
            for (State s : next) {
                if (s != null) {
                    list.add(s);
                }
            }
            return list;
        }
    }
}
