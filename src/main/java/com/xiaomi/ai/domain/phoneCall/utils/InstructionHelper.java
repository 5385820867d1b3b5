/*
 * Static factories that turn phone-call dialog decisions into lists of client instructions, each
 * built through InstructionUtils.build so every instruction gets a fresh id and the caller's
 * dialog id. Where instructions are linked, the target is built first so it can be referenced: the
 * local strategy lists the intents instruction's header id, and a speak instruction depends on the
 * launch or expect-speech instruction. The returned order is the order of adding, for example
 * toast, then speak, then the instruction the speak depends on.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.Phone;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class InstructionHelper {


    /**
     * Image attached as the skill icon of the MakeCall built by buildMakeCall; the description
     * constant below goes with it as the image's description text.
     */
    private static final String CONTACT_ICON_URL_5 = "https://cdn.example/ai-open-file-service/domain_icons/phoneCall.png";
    private static final String CONTACT_ICON_DESCRIPTION = "联系人";


    /**
     * Fixed JSON literal for a PHONE-type auxiliary intention, so every call to
     * buildAuxiliaryIntention yields the same payload and differs only in its header.
     */
    private static final String auxJson = "{\"type\":\"PHONE\",\"intention\":{\"action\":\"UNKNOWN\",\"name\":\"小爱\",\"name_slots\":[{\"name\":\"小爱\",\"prefix\":\"打电话给\",\"suffix\":\"\",\"is_qrw\":false,\"name_type\":\"NORMAL\",\"offline_asr\":true}],\"card_type\":\"DEFAULT\",\"chosen_index\":1,\"blocked_round\":1,\"multiple_turn\":false,\"nickname_info\":{\"name\":\"\",\"nickname\":\"\"},\"query\":\"打电话给小爱\",\"category\":\"UNKNOWN\",\"had_chosen\":false},\"three_level_intent_name\":\"SendAction<object@PhoneCall>\"}";

    public static Instruction<?> buildAuxiliaryIntention(String dialogId) throws Exception{
        // The literal is parsed into a JSONObject and reserialized before being bound to
        // Nlp.AuxiliaryIntention, so any parse or binding failure is thrown as the declared
        // Exception.
        Nlp.AuxiliaryIntention auxiliaryIntention = APIUtils.fromJsonString(
                new JSONObject(auxJson).toString(), Nlp.AuxiliaryIntention.class);

        return InstructionUtils.build(dialogId, auxiliaryIntention, null);
    }

    public static List<Instruction<?>> buildHangUp(String dialogId) {
        List<Instruction<?>> result = new ArrayList<>();
        // A hang-up needs no payload fields; the list holds exactly this one instruction.
        Phone.HangUp hangUp = new Phone.HangUp();
        result.add(InstructionUtils.build(dialogId, hangUp, null));
        return result;
    }

    public static List<Instruction<?>> buildIntentsWithRelation(String dialogId, String json) throws IOException {
        Nlp.IntentsWithRelation intents = new Nlp.IntentsWithRelation();
        // The caller's JSON is bound to a generic ObjectNode and stored as-is as the intent, so
        // its structure is not checked here; invalid JSON throws IOException.
        ObjectNode obj = IntentUtils.fromJsonString(json, ObjectNode.class);
        intents.setIntent(obj);

        Nlp.LocalStrategy localStrategy = new Nlp.LocalStrategy();
        localStrategy.setStrategyType(Nlp.LocalStrategyType.PHONE_CALL);

        // Built first so its header id exists when the strategy records it; the strategy thus
        // points at this intents instruction within the same returned pair.
        Instruction intentsWithRelationInstruction = InstructionUtils.build(dialogId, intents, null);
        localStrategy.setInstructionIds(Lists.newArrayList(intentsWithRelationInstruction.getHeader().getId()));
        Instruction localStrategyInstruction = InstructionUtils.build(dialogId, localStrategy, null);


        // Returned in build order: the intents instruction first, then the strategy that
        // references it.
        return Lists.newArrayList(intentsWithRelationInstruction, localStrategyInstruction);
    }

    public static List<Instruction<?>> buildLaunchApp(String dialogId, String uri,
                                                      String pkgName,
                                                      String toastText, String toastQuery) {
        List<Instruction<?>> result = new ArrayList<>();
        Template.AndroidIntent intent = new Template.AndroidIntent();
        // An ACTIVITY-type Android intent addressed by package name and uri; the launcher name and
        // identifier are set to empty strings.
        intent.setType("ACTIVITY");
        intent.setPkgName(pkgName);
        intent.setUri(uri);

        Launcher.LaunchApp launchApp = new Launcher.LaunchApp();
        launchApp.setIntent(intent);
        launchApp.setName("");
        launchApp.setIdentifier("");
        // Built before the toast and speak so the speak can depend on it, although it is appended
        // to the list last.
        Instruction launchAppInstruction = InstructionUtils.build(dialogId, launchApp, null);
        // Only a non-empty toastText adds a toast and a matching speak; whitespace-only text still
        // counts here, unlike buildToastAndSpeak, which trims. With null or "" the list holds only
        // the launch instruction.
        if (StringUtils.isNotEmpty(toastText)) {
            Template.Toast toast = new Template.Toast(toastText);
            // The query is attached only when it has non-whitespace content.
            if (!StringUtils.isBlank(toastQuery))
                toast.setQuery(toastQuery);
            result.add(InstructionUtils.build(dialogId, toast, null));
            // The speak reads the toast text aloud and is recorded as depending on the success of
            // the launch instruction.
            Instruction<?> speakInstruction = InstructionUtils.build(dialogId, new SpeechSynthesizer.Speak(toastText), launchAppInstruction);
            speakInstruction.setHeader(speakInstruction.getHeader()
                    .setDialogId(dialogId));
            result.add(speakInstruction);
        }
        // Result order with a toast is toast, speak, launch; without one, launch only.
        result.add(launchAppInstruction);
        return result;
    }

    public static List<Instruction<?>> buildLaunchShortcut(String dialogId,
                                                           String name, String identifier) {
        List<Instruction<?>> result = new ArrayList<>();
        // A single LaunchShortcut instruction carrying the caller's name and identifier unchanged.
        result.add(InstructionUtils.build(dialogId, new Launcher.LaunchShortcut(name, identifier), null));
        return result;
    }

    public static List<Instruction<?>> buildLocalStrategy(String dialogId) throws IOException {
        Nlp.LocalStrategy localStrategy = new Nlp.LocalStrategy();
        // The same PHONE_CALL strategy as buildIntentsWithRelation, but with no instruction ids
        // attached.
        localStrategy.setStrategyType(Nlp.LocalStrategyType.PHONE_CALL);
        return Lists.newArrayList(InstructionUtils.build(dialogId, localStrategy, null));
    }

    public static List<Instruction<?>> buildMakeCall(String dialogId, Phone.CallType callType) {
        Template.ImageSource imageSource = new Template.ImageSource(CONTACT_ICON_URL_5);
        Template.Image image = new Template.Image(CONTACT_ICON_DESCRIPTION, Arrays.asList(imageSource));
        List<Instruction<?>> result = new ArrayList<>();
        // The card type is always DEFAULT here; only the call type varies with the argument.
        result.add(InstructionUtils.build(dialogId,
                new Phone.MakeCall(Phone.CardType.DEFAULT).setCallType(callType).setSkillIcon(image),
                null));
        return result;
    }

    public static List<Instruction<?>> buildPickUp(String dialogId) {
        List<Instruction<?>> result = new ArrayList<>();
        Instruction pickUpInstruction = InstructionUtils.build(dialogId, new Phone.PickUp(), null);
        pickUpInstruction.setHeader(pickUpInstruction.getHeader());
        result.add(pickUpInstruction);
        return result;
    }

    /**
     * Requests a check of the READ_CONTACTS voice-assistant permission, the same code whose
     * absence RequestPropsUtils.needReadContactsAuth detects.
     */
    public static List<Instruction<?>> buildReadContactsAuth(String dialogId) {
        List<Instruction<?>> result = new ArrayList<>();
        Application.CheckAuths checkAuths = new Application.CheckAuths();
        checkAuths.setVoiceAssistantAuthCodes(Lists.newArrayList(Common.MobileMIUI13DeviceAuthCode.READ_CONTACTS));
        result.add(InstructionUtils.build(dialogId, checkAuths, null));
        return result;
    }

    public static List<Instruction<?>> buildToastAndSpeak(String dialogId,
                                                          String speak, String text, String toastQuery,
                                                          boolean expectSpeech) {
        List<Instruction<?>> result = new ArrayList<>();
        // A toast is added only for text with non-whitespace content; null, "" and "  " skip it,
        // while the speak is still produced.
        if (text != null && !text.trim().isEmpty()) {
            Template.Toast toast = new Template.Toast(text);
            if (!StringUtils.isBlank(toastQuery))
                toast.setQuery(toastQuery);
            result.add(InstructionUtils.build(dialogId, toast, null));
        }
        Instruction expectSpeechInsturction = null;
        // ExpectSpeech is built before the speak so the speak can be made to depend on it.
        if (expectSpeech) {
            expectSpeechInsturction = InstructionUtils.build(dialogId, new SpeechRecognizer.ExpectSpeech(), null);
        }
        SpeechSynthesizer.Speak speakInstruction = new SpeechSynthesizer.Speak(speak);
        // needCache is set only when listening follows; otherwise it keeps the Speak default.
        if (expectSpeech)
            speakInstruction.setNeedCache(expectSpeech);
        // With expectSpeech false the dependence is null and no dependency is recorded; in both
        // cases the header's transaction id is then set to an empty string.
        Instruction instruction = InstructionUtils.build(dialogId, speakInstruction, expectSpeechInsturction);
        instruction.setHeader(
                instruction.getHeader().setDialogId(dialogId).setTransactionId(""));
        result.add(instruction);
        // Order with a toast and expectSpeech is toast, speak, expect-speech; the expect-speech
        // instruction is appended only when it was built.
        if (expectSpeech) {
            result.add(expectSpeechInsturction);
        }
        return result;
    }

    public static void main(String[] args) throws Exception{
        // Builds one auxiliary-intention instruction for a sample dialog id and prints its JSON
        // form.
        System.out.println("------" + JsonUtils.toJson(buildAuxiliaryIntention("aaddvv")));
    }
}
