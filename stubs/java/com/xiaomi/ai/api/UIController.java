// Stand-in for the maker's spec SDK namespace "UIController" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class UIController {
    @NamespaceName(namespace = "UIController", name = "CommonEdit")
    public static class CommonEdit implements InstructionPayload {

        public CommonEdit() {
        }
    }

    public enum CommonEditCmd {
        SAVE, ZOOM_OUT
    }

    public static class Interaction {

        public Interaction() {
        }
    }

    public enum InteractionButtonIntentType {
        
    }

    public static class InteractionControl {

        public InteractionControl() {
        }
    }

    public static class InteractionControlIntent {

        public InteractionControlIntent() {
        }
    }

    public enum InteractionControlType {
        
    }

    public static class InteractionInfo {

        public InteractionInfo() {
        }
    }

    @NamespaceName(namespace = "UIController", name = "InteractionInfoList")
    public static class InteractionInfoList implements ContextPayload {

        public InteractionInfoList() {
        }
    }

    public enum InteractionOp {
        CLICK, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP
    }

    @NamespaceName(namespace = "UIController", name = "Interactions")
    public static class Interactions implements InstructionPayload {

        public Interactions() {
        }
    }

    @NamespaceName(namespace = "UIController", name = "Navigate")
    public static class Navigate implements InstructionPayload {

        public Navigate() {
        }
    }

    public enum NavigateOp {
        BACK, EXIT, EXIT_XIAOAI, HOME, NEXT_PAGE, PREV_PAGE
    }
}
