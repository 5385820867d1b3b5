// Stand-in for the maker's spec SDK namespace "Phone" (phone calls).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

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
        private CardType cardType;
        private Optional<CallType> callType = Optional.empty();
        private Optional<Template.Image> skillIcon = Optional.empty();

        public MakeCall() {
        }

        public MakeCall(CardType cardType) {
            this.cardType = cardType;
        }

        public CardType getCardType() {
            return cardType;
        }

        public MakeCall setCardType(CardType cardType) {
            this.cardType = cardType;
            return this;
        }

        public Optional<CallType> getCallType() {
            return callType;
        }

        public MakeCall setCallType(CallType callType) {
            this.callType = Optional.ofNullable(callType);
            return this;
        }

        public Optional<Template.Image> getSkillIcon() {
            return skillIcon;
        }

        public MakeCall setSkillIcon(Template.Image skillIcon) {
            this.skillIcon = Optional.ofNullable(skillIcon);
            return this;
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
