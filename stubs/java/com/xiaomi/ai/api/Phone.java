// Stand-in for the maker's spec SDK namespace "Phone" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Phone {
    public enum CallType {
        
    }

    public enum CardType {
        DEFAULT
    }

    @NamespaceName(namespace = "Phone", name = "HangUp")
    public static class HangUp implements InstructionPayload {

        public HangUp() {
        }
    }

    @NamespaceName(namespace = "Phone", name = "MakeCall")
    public static class MakeCall implements InstructionPayload {

        public MakeCall() {
        }
    }

    public enum NameType {
        UNKNOWN, NORMAL, DIGIT, FAMOUS, RELATIVE, YELLOW_PAGE
    }

    @NamespaceName(namespace = "Phone", name = "PickUp")
    public static class PickUp implements InstructionPayload {

        public PickUp() {
        }
    }
}
