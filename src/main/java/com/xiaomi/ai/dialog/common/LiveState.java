/*
 * Keeps a short history across turns: intent values and dialog acts in lists whose head is the
 * current turn, and recently mentioned slots ordered newest first. inherit starts a new turn by
 * placing a fresh "" / UNKNOWN head in front of up to MAX_LIVE_TIMES earlier entries. It also
 * carries forward slots whose liveTimes is below that limit, each aged through SlotState.inherit.
 * updateSlot moves the named slot to the front with its new value, which resets its age. The copy
 * constructor clones the lists and slots into an independent snapshot.
 */
package com.xiaomi.ai.dialog.common;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
    记录了该任务最近出现的slot和最近的用户提问类型
    该structure会首先对其中的state lifetime加一，然后用于决策
 */
public class LiveState {
    /**
     * Each inherit keeps at most five earlier entries, so the intent and act lists hold at most
     * six; slots are dropped once their age reaches five.
     */
    private static final int MAX_LIVE_TIMES = 5;

    private List<String> intentValues;
    private List<DialogAct> dialogActs;

    private List<SlotState> slotStates;//需要LiveState对其检查重复出现的slot，从而决策使用哪一个slot信息

    /**
     * The placeholder heads let TaskState read and set index 0 without an empty check.
     */
    public LiveState() {
        intentValues = new LinkedList<>(Collections.singletonList(""));
        dialogActs = new LinkedList<>(Collections.singletonList(DialogAct.UNKNOWN));
        slotStates = new LinkedList<>();
    }

    public static LiveState inherit(LiveState previous) {
        LiveState liveState = new LiveState();

        // Example: previous intents ["b","a"] give ["", "b", "a"]; with seven previous entries,
        // only the first five are copied after the new head.
        liveState.intentValues.addAll(previous.intentValues.subList(0, Math.min(previous.intentValues.size(), MAX_LIVE_TIMES)));
        liveState.dialogActs.addAll(previous.dialogActs.subList(0, Math.min(previous.dialogActs.size(), MAX_LIVE_TIMES)));
        for (SlotState prevSlot : previous.slotStates) {
            // A slot at age 4 is carried over as age 5 and dropped on the following turn; slots
            // with no values restart at 0 in SlotState.inherit, so they are never dropped.
            if (prevSlot.getLiveTimes() < MAX_LIVE_TIMES) {
                liveState.slotStates.add(SlotState.inherit(prevSlot));
            }
        }

        return liveState;
    }

    /**
     * An empty value leaves the stored values and age unchanged, because SlotState.setValue
     * ignores it, but the slot still moves to the front. A slot not yet present is created with
     * type "String", not required.
     */
    public void updateSlot(String slot, String values) {
        SlotState newSlot = null;
        for (Iterator<SlotState> iter = slotStates.iterator(); iter.hasNext(); ) {
            SlotState slotState = iter.next();
            if (slotState.getSlot().equals(slot)) {
                newSlot = slotState;
                // Removing before re-inserting keeps one entry per slot name.
                iter.remove();
                break;
            }
        }
        if (newSlot == null) {
            newSlot = new SlotState(slot, "String", false);
        }

        newSlot.setValue(values);
        //Insert updated slot at the start of the deque
        slotStates.add(0, newSlot);
    }

    public LiveState(LiveState liveState) {
        intentValues = new LinkedList<>(liveState.intentValues);
        dialogActs = new LinkedList<>(liveState.dialogActs);
        slotStates = new LinkedList<>();
        for (SlotState slotState : liveState.slotStates) {
            slotStates.add(new SlotState(slotState));
        }
    }

    public List<DialogAct> getDialogActs() {
        return dialogActs;
    }

    public List<String> getIntentValues() {
        return intentValues;
    }

    public List<SlotState> getSlotStates() {
        return slotStates;
    }
}
