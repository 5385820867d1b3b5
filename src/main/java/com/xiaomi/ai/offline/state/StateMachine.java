/*
 * Implements a table-driven state machine: addRule maps a (current state, signal) pair to a next
 * state, and onSignal follows it, only logging signals with no rule. On a transition the old
 * state's out action runs first with the target state, then the current state changes, then the
 * new state's enter action runs with the source state. Each state holds at most one enter and one
 * out action; a later add replaces the earlier one.
 */
package com.xiaomi.ai.offline.state;

import android.util.Pair;

import com.xiaomi.ai.offline.log.SLogger;

import java.util.HashMap;
import java.util.Map;

public class StateMachine<U, T> {

    public static final String TAG = "StateMachine";
    private final Map<U, StateMachine.Action<U, T>> enterAction = new HashMap<>();
    private final Map<U, StateMachine.Action<U, T>> outAction = new HashMap<>();
    private final Map<Pair<U, T>, U> rules = new HashMap<>();
    private final String tag;
    private U currentState;

    public StateMachine(U currentState, String tag) {
        this.currentState = currentState;
        this.tag = TAG + "-" + tag;
    }

    /**
     * Actions run while this monitor is held; since Java locks are reentrant, an action may call
     * onSignal again on the same thread, and from an enter action that nested call starts from the
     * new state.
     */
    public synchronized void onSignal(T signal, Object o) {
        Pair<U, T> node = new Pair<U, T>(currentState, signal);
        U next = rules.get(node);
        if (next != null) {
            U from = currentState;
            SLogger.i(tag, "onSignal: from " + from + " to " + next + " onSignal " + signal);
            StateMachine.Action<U, T> outAction = this.outAction.get(from);
            if (outAction != null) {
                SLogger.i(tag, "onSignal: run outAction " + from);
                outAction.action(next, signal, o);
            }
            currentState = next;
            StateMachine.Action<U, T> enterAction = this.enterAction.get(next);
            if (enterAction != null) {
                SLogger.i(tag, "onSignal: run enterAction " + next);
                enterAction.action(from, signal, o);
            }
        } else {
            SLogger.d(tag, "onSignal: " + signal);
        }
    }

    public void addEnterAction(U to, StateMachine.Action<U, T> action) {
        enterAction.put(to, action);
    }

    public void addOutAction(U from, StateMachine.Action<U, T> action) {
        outAction.put(from, action);
    }

    public void addRule(U from, T on, U to) {
        Pair<U, T> key = new Pair<U, T>(from, on);
        rules.put(key, to);
    }

    public U getCurrentState() {
        return currentState;
    }

    public interface Action<U, T> {

        void action(U from, T on, Object o);
    }
}
