/*
 * Checks that events and instructions built through APIUtils come back intact when written to text
 * and read again by their full name. The event test puts an intention, written with IntentUtils,
 * inside an offline session context, then reads it back out through ContextUtils. The instruction
 * test builds a speak and toast pair that depends on an exception instruction. After parsing each
 * one, it checks the payloads and the dependence link in the header.
 */
package com.xiaomi.ai.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.Feedback;
import com.xiaomi.ai.domain.time.provider.Utils.InstructionUtil;
import com.xiaomi.ai.edge.util.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class APIUtilsTest {

    @Test
    public void eventWithSessionContextReadsBackByName() throws Exception {
        Intention<?> last = Intention.newInstance(new IntentionInfo("general", "that was wrong", 0.8),
                new actions.ActivateAction<>(new Feedback<>(new Feedback.defect())));
        // The intention is stored as the ObjectNode that writeIntentsWithRelation returns, so the
        // cast throws a ClassCastException if a single self relation is ever written as anything
        // other than a JSON object.
        Nlp.OfflineSessionItemInfo item = new Nlp.OfflineSessionItemInfo()
                .setIntention((ObjectNode) IntentUtils.writeIntentsWithRelation(new SelfRelation(last)));
        Nlp.OfflineSession session = new Nlp.OfflineSession().setData(Collections.singletonList(item));
        // buildEvent takes the payload, the list of contexts and the event id, and "request-1" is
        // what getId must return after the round trip.
        Event<Nlp.Request> sent = APIUtils.buildEvent(new Nlp.Request("what time is it"),
                Collections.singletonList(APIUtils.buildContext(session)), "request-1");

        // The raw Event type is used because the payload class is only fixed by parsing, and the
        // casts below depend on the payload coming back as Nlp.Request.
        Event read = APIUtils.readEvent(sent.toString());

        assertEquals("Nlp.Request", read.getFullName());
        assertEquals("request-1", read.getId());
        assertEquals("what time is it", ((Nlp.Request) read.getPayload()).getQuery());
        // the app reads the last intention back out of the session context
        Intention latest = ContextUtils.getLatestIRelation(read.getContexts());
        // Signatures are compared rather than the objects, so this checks that the domain, action
        // and slot shape survive the trip through JSON.
        assertEquals(last.signature(), latest.signature());
        assertEquals("that was wrong", latest.getInfo().getQuery());
    }

    @Test
    public void instructionsReadBackByNameWithHeader() throws Exception {
        List<Instruction> built = new ArrayList<>();
        // The exception instruction is built first so that its id already exists when the speak
        // instruction names it as its dependence.
        Instruction<Sys.Exception> cause = APIUtils.buildInstruction(new Sys.Exception().setCode(500).setMessage("no answer"));
        Pair<Instruction, Instruction> speakAndToast =
                InstructionUtil.appendSpeakAndToastWithDepend(built, "sorry", "sorry!", "hello", cause);
        // The dialog id is set after the pair is built, so the later check shows that a header
        // change made afterwards reaches the serialized text.
        speakAndToast.getLeft().setDialogId("dialog-7");

        Instruction speak = APIUtils.readInstruction(speakAndToast.getLeft().toString());
        Instruction toast = APIUtils.readInstruction(speakAndToast.getRight().toString());
        Instruction exception = APIUtils.readInstruction(cause.toString());

        assertEquals("SpeechSynthesizer.Speak", speak.getFullName());
        assertEquals("sorry", ((SpeechSynthesizer.Speak) speak.getPayload()).getText());
        assertEquals("dialog-7", speak.getDialogId().get());
        assertEquals(cause.getId(), speak.getHeader().getDependence().get().getId());
        assertEquals("hello", ((Template.Toast) toast.getPayload()).getQuery().get());
        // The Sys payload is written under the namespace "System", not under the Java class name,
        // and this check on the raw text pins that.
        assertTrue(cause.toString().contains("\"namespace\":\"System\""));
        assertEquals(500, ((Sys.Exception) exception.getPayload()).getCode());
        // The whole list goes through writeInstructions and readInstructions, but only the count
        // is compared, and the raw ArrayList copy passes built without its generic type.
        assertEquals(built.size(), APIUtils.readInstructions(APIUtils.writeInstructions(new ArrayList(built))).size());
    }
}
