/*
 * Gives the phone-call actions as enum constants. SingleTurnParser turns a grammar act into a
 * constant with valueOf outside its try block, so an act with no constant of exactly that name
 * throws IllegalArgumentException out of parse. Parser compares a Semantic's action with
 * toString() of call, videoCall, voiceCall and sendMessage.
 */
package com.xiaomi.ai.domain.phoneCall.parser.enums;

/**
 * The phone-call intents. A value's name is the action of a Semantic and the NAME of the grammar's
 * act_NAME_v_1 rule; black marks an action this device may not run. The accessors keep the call
 * form of the callers (intents.call()).
 */
public enum intents {
    /**
     * Each constant's toString() is its name, and that string becomes the Semantic action, so
     * renaming a constant changes the action the parser emits.
     */
    black, call, searchContact, answer, hangup, sendMessage, videoCall, voiceCall, viewAllCalls, viewOutgoingCalls, viewMissedCalls, viewIncomingCalls, playRecentAnsweredCalls, playRecentIncomingCalls, playRecentMissedCalls, playRecentOutgoingCalls, redial, refresh, viewAddressList, saveRelativeName;

    public static intents black() {
        return black;
    }

    public static intents call() {
        return call;
    }

    public static intents searchContact() {
        return searchContact;
    }

    public static intents answer() {
        return answer;
    }

    public static intents hangup() {
        return hangup;
    }

    /**
     * call, videoCall, voiceCall and sendMessage are the actions for which Parser asks the user to
     * choose among several matching contacts.
     */
    public static intents sendMessage() {
        return sendMessage;
    }

    /**
     * SingleTurnParser gives videoCall the VIDEO call mode and voiceCall the VOICE mode; a plain
     * call gets none.
     */
    public static intents videoCall() {
        return videoCall;
    }

    public static intents voiceCall() {
        return voiceCall;
    }

    public static intents viewAllCalls() {
        return viewAllCalls;
    }

    public static intents viewOutgoingCalls() {
        return viewOutgoingCalls;
    }

    public static intents viewMissedCalls() {
        return viewMissedCalls;
    }

    public static intents viewIncomingCalls() {
        return viewIncomingCalls;
    }

    public static intents playRecentAnsweredCalls() {
        return playRecentAnsweredCalls;
    }

    public static intents playRecentIncomingCalls() {
        return playRecentIncomingCalls;
    }

    public static intents playRecentMissedCalls() {
        return playRecentMissedCalls;
    }

    public static intents playRecentOutgoingCalls() {
        return playRecentOutgoingCalls;
    }

    public static intents redial() {
        return redial;
    }

    public static intents refresh() {
        return refresh;
    }

    public static intents viewAddressList() {
        return viewAddressList;
    }

    public static intents saveRelativeName() {
        return saveRelativeName;
    }
}
