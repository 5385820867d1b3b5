/*
 * Builds a reduced copy of a UI interaction list and serializes it to JSON for the ASR engine. The
 * constructor walks every page and every control and copies a few fields into plain nested classes
 * with public fields. toString then serializes the whole tree through APIUtils.
 */
package com.xiaomi.ai.offline.context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.List;

public class InteractionInfoListForAsr {

    /**
     * Holds one entry per source page, in the order getPages yields them.
     */
    public List<InteractionInfoForAsr> pages;

    public InteractionInfoListForAsr(UIController.InteractionInfoList infoList) {
        pages = new ArrayList<>();
        infoList.getPages().forEach(this::addPage);
    }

    private void addPage(UIController.InteractionInfo info) {
        InteractionInfoForAsr infoForAsr = new InteractionInfoForAsr();
        info.getControls().forEach(control -> addControl(infoForAsr, control));
        pages.add(infoForAsr);
    }

    /**
     * Id, texts, title, control type and button intent are copied as given. Only element 0 of the
     * intent list is kept. When that list is absent or empty, intent stays null rather than an
     * empty Optional.
     */
    private static void addControl(InteractionInfoForAsr info, UIController.InteractionControl control) {
        InteractionControlForAsr controlForAsr = new InteractionControlForAsr();
        controlForAsr.id = control.getId();
        controlForAsr.texts = control.getTexts();
        controlForAsr.title = control.getTitle();
        controlForAsr.control_type = control.getControlType();
        if (control.getIntent().isPresent() && !control.getIntent().get().isEmpty()) {
            controlForAsr.intent = Optional.ofNullable(control.getIntent().get().get(0));
        }
        controlForAsr.button_intent = control.getButtonIntent();
        info.controls.add(controlForAsr);
    }

    @Override
    public String toString() {
        // If serialization fails, the stack trace is printed and the initial empty value is
        // returned, so callers always get a string back.
        String json = "";
        try {
            json = APIUtils.toJsonString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class InteractionInfoForAsr {
        public List<InteractionControlForAsr> controls = new ArrayList<>();
    }

    /**
     * The serializer reads these public fields, so renaming one may change the JSON the ASR engine
     * receives.
     */
    public static class InteractionControlForAsr {
        public String id;
        public Optional<List<String>> texts;
        public Optional<String> title;
        public Optional<UIController.InteractionControlType> control_type;
        public Optional<UIController.InteractionControlIntent> intent;
        public Optional<UIController.InteractionButtonIntentType> button_intent;
    }
}
