/*
 * Loads skill scripts, compiles them and runs them through AiInsService, checking that the JSON
 * requests built here come back as the expected instruction lists. Scripts are found by skill name
 * and compiled with loadNew or load, or handed in as JSON through InsLoadService.loadScript and
 * doCompile. They are then run with buildForOffline and getTTS. The script cache is moved into one
 * class-wide temporary folder before any test runs, so a script cached by one test is still there
 * for the later tests in this class.
 */
package com.xiaomi.ai.script.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.BrightnessController;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Speaker;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.script.exception.LoadFileException;
import com.xiaomi.ai.script.exception.NoFoundLocalException;
import com.xiaomi.ai.script.model.RequestInfo;
import com.xiaomi.aiservice.ins.compile.TreeNodeCompile;
import com.xiaomi.aiservice.ins.model.BaseContext;
import com.xiaomi.aiservice.ins.model.InsNode;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.script.compile.MaCompileResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The skill script engine: scripts load, compile and run through AiInsService into instructions.
 */
public class AiInsServiceTest {
    /**
     * One Gson instance serves every test here; it parses the inline JSON fragments and the script
     * text.
     */
    private static final Gson GSON = new Gson();

    @ClassRule
    public static TemporaryFolder cache = new TemporaryFolder();

    /**
     * What Config.setCachePath does (Config is not in the build yet): the script cache goes to a
     * temporary folder.
     */
    @BeforeClass
    public static void cacheInTempFolder() throws ReflectiveOperationException {
        // The field is set with a null receiver, which works only because filePath is static on
        // Cache; the tests would break if it became an instance field.
        Field filePath = Cache.class.getDeclaredField("filePath");
        filePath.setAccessible(true);
        filePath.set(null, cache.getRoot());
    }

    /**
     * The request JSON the device and vehicle providers hand to buildForOffline.
     */
    private static JsonObject request(String intentName, String subCategory, String... slots) {
        // The slots come as name, value pairs; an odd count would read past the array at slots[i +
        // 1].
        JsonObject slotsNode = new JsonObject();
        for (int i = 0; i < slots.length; i += 2) {
            // Each value is spliced into JSON text as it stands, so a value must not contain a
            // quote or backslash. For example ("object.attribute", "volume") becomes
            // {"values":["volume"],"name":"object.attribute"}.
            slotsNode.add(slots[i], GSON.fromJson("{\"values\":[\"" + slots[i + 1] + "\"],\"name\":\"" + slots[i] + "\"}", JsonObject.class));
        }
        JsonObject intention = new JsonObject();
        intention.addProperty("name", intentName);
        intention.addProperty("category", "Control");
        intention.addProperty("sub_category", subCategory);
        intention.add("slots", slotsNode);
        JsonObject skillRequest = new JsonObject();
        skillRequest.add("intention", intention);
        // This joins category, sub-category and intent name, for example
        // "Control.SystemControl.TurnUpAction<object@ControlModule>".
        skillRequest.addProperty("intent_signature", "Control." + subCategory + "." + intentName);
        skillRequest.addProperty("query", "q");
        JsonObject root = new JsonObject();
        root.add("skillRequest", skillRequest);
        return root;
    }

    /**
     * Every test passes the same request id "rid"; only the skill name and the request JSON vary.
     */
    private static List<Instruction<? extends InstructionPayload>> build(String skill, JsonObject request) {
        return AiInsService.buildForOffline("rid", skill, request);
    }

    @Test
    public void systemControlScriptTurnsVolumeAndBrightnessIntentsIntoInstructions() {
        // A turn-up of volume by 30 must give two instructions: a 30 percent media volume change,
        // then the spoken "好的".
        AiInsService.loadNew("systemControlSkill");

        List<Instruction<? extends InstructionPayload>> up = build("systemControlSkill",
                request("TurnUpAction<object@ControlModule>", "SystemControl", "object.attribute", "volume",
                        "object.adjustment.number", "30"));
        // The exact size also checks that nothing beyond the adjustment and the reply is produced.
        assertEquals(2, up.size());
        Speaker.AdjustVolume adjust = (Speaker.AdjustVolume) up.get(0).getPayload();
        assertEquals(30, adjust.getVolumeDelta());
        assertEquals(Speaker.VolumeType.MEDIA, adjust.getType());
        assertEquals(Speaker.UnitDef.PERCENT, adjust.getUnit());
        assertEquals("好的", ((SpeechSynthesizer.Speak) up.get(1).getPayload()).getText());

        // the script is cached when first loaded; loaded again, the cached copy runs the same way
        AiInsService.release("systemControlSkill");
        AiInsService.loadNew("systemControlSkill");

        List<Instruction<? extends InstructionPayload>> set = build("systemControlSkill",
                request("SetAction<object@ControlModule>", "SystemControl", "object.attribute", "brightness",
                        "object.adjustment.percent", "0.6"));
        assertEquals("BrightnessController.SetBrightness", set.get(0).getFullName());
        // The percent slot is a fraction, and the script scales it to an integer, so 0.6 becomes a
        // brightness of 60.
        assertEquals(60, ((BrightnessController.SetBrightness) set.get(0).getPayload()).getBrightness());

        List<Instruction<? extends InstructionPayload>> down = build("systemControlSkill",
                request("TurnDownAction<object@ControlModule>", "SystemControl", "object.attribute", "brightness"));
        // No number slot is given here, so the script's default step applies: the test expects a
        // change of -25.
        assertEquals(-25, ((BrightnessController.AdjustBrightness) down.get(0).getPayload()).getBrightnessDelta());

        // An attribute the script has no branch for yields an empty list and no exception.
        assertTrue(build("systemControlSkill",
                request("TurnUpAction<object@ControlModule>", "SystemControl", "object.attribute", "humidity")).isEmpty());
    }

    /**
     * A look-and-talk intention as IntentUtils writes it: the matched controls and texts are slots.
     */
    private static JsonObject lookAndTalk(String subIntent, String matchedControls, String matchText) {
        // The look-and-talk request is the plain control request with extra slots, whose "values"
        // hold the raw JSON arrays passed in.
        JsonObject request = request("ActivateAction<object@LookAndTalk>", "UIControl", "object.subIntent", subIntent);
        JsonObject slots = request.getAsJsonObject("skillRequest").getAsJsonObject("intention").getAsJsonObject("slots");
        // Both arrays are spliced into JSON text unchanged, so the caller must pass well-formed
        // JSON array text.
        slots.add("object.matchedControls", GSON.fromJson("{\"values\": " + matchedControls + "}", JsonObject.class));
        if (matchText != null) {
            slots.add("object.matchText", GSON.fromJson("{\"values\": " + matchText + "}", JsonObject.class));
        }
        return request;
    }

    @Test
    public void lookAndTalkIntentsBecomeInteractionsAndAskWhenSeveralMatch() {
        // The system-control script may already be cached from the first test, because the cache
        // folder is shared across the class.
        AiInsService.load("systemControlSkill", null);

        List<Instruction<? extends InstructionPayload>> slide = build("systemControlSkill", lookAndTalk("Slide",
                "[{\"page_id\": {\"values\": [\"p1\"]}, \"matched_info\": {\"values\": [\"list\"]}}]",
                "[{\"value\": \"下\", \"text_type\": \"Text\"}, {\"value\": \"left\", \"text_type\": \"Direction\"}]"));
        assertEquals(1, slide.size());
        // One page with one matched control yields exactly one interaction on that page and
        // control.
        UIController.Interaction only = ((UIController.Interactions) slide.get(0).getPayload()).getInteractions().get(0);
        assertEquals("p1", only.getPageId());
        assertEquals(Collections.singletonList("list"), only.getIds());
        // A "Direction" text of "left" together with the Slide intent must map to a left swipe.
        assertEquals(UIController.InteractionOp.SWIPE_LEFT, only.getOperation().get());

        List<Instruction<? extends InstructionPayload>> choose = build("systemControlSkill", lookAndTalk("Click",
                "[{\"page_id\": {\"values\": [\"p1\"]}, \"matched_info\": {\"values\": [\"ok\", \"okay\"]}}]", null));
        // Two matches ("ok" and "okay") make the script still click, then show a toast, speak and
        // wait for a reply, so the user can choose.
        assertEquals(Arrays.asList("UIController.Interactions", "Template.Toast", "SpeechSynthesizer.Speak",
                "SpeechRecognizer.ExpectSpeech"), choose.stream().map(Instruction::getFullName).collect(Collectors.toList()));
        assertEquals(UIController.InteractionOp.CLICK,
                ((UIController.Interactions) choose.get(0).getPayload()).getInteractions().get(0).getOperation().get());
        // The follow-up listen is expected to time out after 3000 ms.
        assertEquals(Integer.valueOf(3000), ((SpeechRecognizer.ExpectSpeech) choose.get(3).getPayload()).getTimeoutInMs().get());
    }

    @Test
    public void vehicleControlScriptSetsTheNamedProperty() {
        // The vehicle script turns the attribute into an upper-case property name and the action
        // into a value.
        AiInsService.load("vehicleControlSkill", null);
        List<Instruction<? extends InstructionPayload>> on = build("vehicleControlSkill",
                request("OpenAction<object@VehicleModule>", "VehicleControl", "object.attribute", "air_conditioner"));
        assertEquals("System.SetProperty", on.get(0).getFullName());
        Sys.SetProperty property = (Sys.SetProperty) on.get(0).getPayload();
        assertEquals("AIR_CONDITIONER", property.getName());
        assertEquals("ON", property.getValue());

        List<Instruction<? extends InstructionPayload>> half = build("vehicleControlSkill",
                request("OpenAction<object@VehicleModule>", "VehicleControl", "object.attribute", "window",
                        "object.adjustment.percent", "0.5"));
        property = (Sys.SetProperty) half.get(0).getPayload();
        assertEquals("WINDOW", property.getName());
        // The fraction 0.5 becomes the text "50", so SetProperty values are strings, not numbers.
        assertEquals("50", property.getValue());

        // A SystemControl intent sent to the vehicle script matches none of its branches and
        // yields nothing.
        assertTrue(build("vehicleControlSkill",
                request("OpenAction<object@ControlModule>", "SystemControl", "object.attribute", "wifi")).isEmpty());
    }

    /**
     * In this inline script, the root body counts the request's items, the rule "many" passes when
     * there are more than one, and its inst node builds a Speak. sumTo adds only the odd numbers
     * up to n, parity labels n, and the alias names the Speak class.
     */
    private static final String LANGUAGE_SCRIPT = "{"
            + "\"sysFunctions\": ["
            + "  \"function preProcess() {}\", \"function postProcess() {}\","
            + "  \"function sumTo(n) { var s = 0; for (var i = 1; i <= n; i++) { if (i % 2 == 0) continue; s += i; } return s; }\","
            + "  \"mapper parity(n) {number: n, kind: n % 2 == 1 ? \\\"odd\\\" : \\\"even\\\"}\","
            + "  \"alias SpeakOf = \\\"com.xiaomi.ai.api.SpeechSynthesizer$Speak\\\"\"],"
            + "\"sysVariables\": [{\"name\": \"items\", \"path\": \"skillRequest/items\", \"type\": \"JsonArray\"}],"
            + "\"tts\": [{\"name\": \"sumTts\", \"cont\": [{\"vendor\": \"common\", \"src\": \"odd sum to ${n}: ${sumTo(Integer.parseInt(n))}, ${parity(Integer.parseInt(n)).kind}\"}]}],"
            + "\"config\": {\"name\": \"root\", \"type\": \"start\", \"body\": \"var count = 0; for (x in items) { count++; }\", \"nodes\": ["
            + "  {\"name\": \"many\", \"type\": \"rule\", \"body\": \"count > 1\", \"nodes\": [{\"name\": \"say\", \"type\": \"inst\", \"resultNodes\": ["
            + "    {\"id\": \"1\", \"insName\": \"SpeechSynthesizer.Speak\","
            + "     \"mapperRule\": \"Speak = count => SpeakOf{text: s\\\"${it}: \\\" + String.join(\\\"/\\\", List(info.get(\\\"name\\\").getAsString(), items))};\"}]}]}]}"
            + "}";

    @Test
    public void functionsLoopsListsAndInterpolatedStringsEvaluateAsWritten() {
        // This compiles a script given as JSON, without reading any file, and registers it under
        // "languageSkill".
        AiInsService.doCompile(InsLoadService.loadScript("languageSkill", GSON.fromJson(LANGUAGE_SCRIPT, JsonObject.class)));

        JsonObject request = GSON.fromJson("{\"skillRequest\": {\"items\": [{\"name\": \"a\"}, {\"name\": \"b\"}, {\"name\": \"c\"}]}}", JsonObject.class);
        List<Instruction<? extends InstructionPayload>> said = build("languageSkill", request);
        // Three items pass the "count > 1" rule; the text is the count, then the three names
        // joined with slashes.
        assertEquals("3: a/b/c", ((SpeechSynthesizer.Speak) said.get(0).getPayload()).getText());

        Map<String, String> param = new HashMap<>();
        param.put("n", "7");
        Optional<String> tts = AiInsService.getTTS(new RequestInfo().setSkillName("languageSkill").setKey("sumTts").setParam(param));
        // For n = 7, sumTo adds 1 + 3 + 5 + 7 = 16, and 7 % 2 == 1 makes parity report "odd".
        assertEquals(Optional.of("odd sum to 7: 16, odd"), tts);
    }

    @Test
    public void badScriptsAndMissingSkillsAreReported() {
        // Cutting the rule to "count > " leaves an expression with no right side, so the script
        // fails to compile.
        String broken = LANGUAGE_SCRIPT.replace("count > 1", "count > ");
        AiInsService.doCompile(InsLoadService.loadScript("brokenSkill", GSON.fromJson(broken, JsonObject.class)));
        try {
            // doCompile does not throw here; the failure shows only later, when running the skill
            // finds no registered script.
            build("brokenSkill", new JsonObject());
            fail("a script that does not compile is not registered");
        } catch (NoFoundLocalException expected) {
            assertEquals("No found brokenSkill script!", expected.getMessage());
        }

        InsNode syntax = GSON.fromJson("{\"name\": \"n1\", \"type\": \"rule\", \"body\": \"var x = ;\"}", InsNode.class);
        MaCompileResult result = TreeNodeCompile.compileNode(syntax, BaseContext.build());
        // An error of 1 marks a failed compile, and the message starts with the node name in
        // brackets.
        assertEquals(1, result.error);
        // Column 8 is the index of the semicolon in "var x = ;", where the missing expression is
        // found.
        assertTrue(result.message, result.message.startsWith("[n1]line 1:8 "));

        InsNode undefined = GSON.fromJson("{\"name\": \"n2\", \"type\": \"func\", \"body\": \"nowhere(1); Utils.list()\"}", InsNode.class);
        result = TreeNodeCompile.compileNode(undefined, BaseContext.build());
        // Only the unknown function is listed; the Utils.list() call in the same body is not
        // reported.
        assertEquals(Collections.singletonList("nowhere"), result.getErrorFunction());

        try {
            // The message shows that load looks for the script under insScript/ plus the skill
            // name.
            AiInsService.load("noSuchSkill", null);
            fail("a missing script is reported");
        } catch (LoadFileException expected) {
            assertEquals("file load error,configPath:insScript/noSuchSkill", expected.getMessage());
        }
    }

    @Test
    public void aScriptTheCompilerFailsOnIsNeitherLoadedNorCached() {
        // a tts entry without its texts, which the speak compiler cannot take
        try {
            // loadNew reports a compile failure with a message naming the skill, worded
            // differently from load's missing-file message.
            AiInsService.loadNew("ttsWithoutTextsSkill");
            fail("a script that does not compile is reported");
        } catch (LoadFileException expected) {
            assertEquals("file load error,skillNmae:ttsWithoutTextsSkill", expected.getMessage());
        }
        // A failed compile must leave no cached copy, so a later load cannot run this broken
        // script.
        assertNull(Cache.getJavaCache().read("ttsWithoutTextsSkill", InsScript.class, true));
    }
}
