package com.xiaomi.ai.domain.phoneCall.parser.multiturn;

/**
 * What the slot filter made of the user's last answer to a system question: the question (act and
 * requested slot) and whether the answer fitted it. Starts with the given answered flag.
 */
public class DialogStatusTracing {
    private boolean answered;
    private String systemAct;
    private String requestSlot;

    public DialogStatusTracing(boolean answered) {
        this.answered = answered;
    }

    public void trace(String systemAct, String requestSlot, boolean answered) {
        this.systemAct = systemAct;
        this.requestSlot = requestSlot;
        this.answered = answered;
    }

    public boolean isAnswered() {
        return answered;
    }

    @Override
    public String toString() {
        return "DialogStatusTracing(" + systemAct + "," + requestSlot + "," + answered + ")";
    }
}
