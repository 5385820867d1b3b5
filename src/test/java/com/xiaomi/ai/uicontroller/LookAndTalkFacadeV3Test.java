/*
 * Tests the look-and-talk path, in which the words of a query pick one of the controls the client
 * sends in the request context and the answer is an interaction with that control. Each test
 * builds a request carrying the same two-page screen. It then runs the request through the
 * facade's parse and provide, or through the NLU core's solveIntention and solveAnswer, and checks
 * the instructions returned. The class setup points Config at temporary folders before initEdge
 * and fetches the facade only afterwards. The class teardown puts back the "data" paths so that
 * later classes see the defaults.
 */
package com.xiaomi.ai.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.Intention;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Look and talk: the client sends the controls on its screen, the user names one, and the answer
 * is an interaction with that control.
 */
public class LookAndTalkFacadeV3Test {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final EdgeNluFacade nlu = EdgeNluFacade.getInstance();
    private static LookAndTalkFacadeV3 facade;

    @BeforeClass
    public static void start() throws Exception {
        // Both paths are set before initEdge, so whatever initialisation extracts or caches lands
        // under the class's temporary folder.
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        nlu.initEdge();
        // The facade is fetched only after the NLU core has been initialised.
        facade = LookAndTalkFacadeV3.getInstance();
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        // Without this, later test classes in the same JVM would keep the deleted temporary paths.
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    /**
     * Texts keep the order given, which is the order in which a query can match them.
     */
    private static UIController.InteractionControl control(String id, String... texts) {
        return new UIController.InteractionControl().setId(id).setTexts(Arrays.asList(texts));
    }

    /**
     * The screen: a settings page, and a list page whose two rows both read "确定".
     */
    private static List<Context> screen() {
        UIController.InteractionInfo settings = new UIController.InteractionInfo().setControls(Arrays.asList(
                control("wifi_entry", "无线网络"), control("about", "关于手机"),
                new UIController.InteractionControl().setId("list").setTitle("设置列表")));
        UIController.InteractionInfo dialog = new UIController.InteractionInfo().setControls(Arrays.asList(
                control("ok_top", "确定"), control("ok_bottom", "确定")));
        // A new mutable list is built for each call, so no test sees context that another test
        // changed.
        List<Context> contexts = new ArrayList<>();
        // Page order sets the page ids the answers report: settings is page "0" and the two-row
        // dialog is page "1".
        contexts.add(APIUtils.buildContext(new UIController.InteractionInfoList().setPages(Arrays.asList(settings, dialog))));
        return contexts;
    }

    private static EdgeRequestProps props(String query, List<Context> contexts) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setQuery(query);
        // An ASR score of 1 and an empty request environment keep the query itself as the only
        // thing that varies between tests.
        props.setAsrScore(1d);
        props.setRequestEnv(new EdgeRequestEnv());
        props.setContexts(contexts);
        return props;
    }

    private static List<String> names(List<Instruction<?>> instructions) {
        return instructions.stream().map(Instruction::getFullName).collect(Collectors.toList());
    }

    /**
     * Parse and provide receive the same props, so provide reads the same screen that parse
     * matched against; this skips the domain choice made in the NLU core.
     */
    private static List<Instruction<?>> answer(String query) {
        EdgeRequestProps props = props(query, screen());
        return facade.provide(facade.parse(props), props).getInstructionList();
    }

    /**
     * The cast assumes the first instruction carries UIController.Interactions; any other payload
     * fails with a ClassCastException.
     */
    private static List<UIController.Interaction> interactions(List<Instruction<?>> instructions) {
        return ((UIController.Interactions) instructions.get(0).getPayload()).getInteractions();
    }

    @Test
    public void clicksTheControlTheQueryNames() {
        // Unlike answer(), this goes through the NLU core, so it also checks that lookAndTalk wins
        // the domain choice.
        EdgeRequestProps props = props("点击关于手机", screen());
        Intention intention = nlu.solveIntention(props);
        assertEquals("lookAndTalk", intention.getDomain());
        List<Instruction<?>> answer = nlu.solveAnswer(intention, props).getInstructionList();
        assertEquals(Collections.singletonList("UIController.Interactions"), names(answer));
        UIController.Interaction click = interactions(answer).get(0);
        // "关于手机" is a text on the settings page, which is index 0, so the page id is "0".
        assertEquals("0", click.getPageId());
        assertEquals(Collections.singletonList("about"), click.getIds());
        assertEquals(UIController.InteractionOp.CLICK, click.getOperation().get());
    }

    // Rules

    @Test
    public void severalControlsWithTheNamedTextAreOfferedForChoice() {
        // "确定" matches both dialog rows, so one interaction lists both ids and the user is asked
        // to choose; the answer is four instructions in a fixed order.
        List<Instruction<?>> answer = answer("确定");
        assertEquals(Arrays.asList("UIController.Interactions", "Template.Toast", "SpeechSynthesizer.Speak",
                "SpeechRecognizer.ExpectSpeech"), names(answer));
        UIController.Interaction choice = interactions(answer).get(0);
        assertEquals("1", choice.getPageId());
        assertEquals(Arrays.asList("ok_top", "ok_bottom"), choice.getIds());
        // The ExpectSpeech instruction is fourth (index 3) and listens for 3000 ms for the user's
        // choice.
        assertEquals(Integer.valueOf(3000),
                ((SpeechRecognizer.ExpectSpeech) answer.get(3).getPayload()).getTimeoutInMs().get());
    }

    @Test
    public void slidingANamedControlTakesTheSaidDirection() {
        // The list control has a title but no texts, so it is found by "设置列表"; "向上滑" gives
        // SWIPE_UP and "向左滑动" gives SWIPE_LEFT.
        UIController.Interaction up = interactions(answer("把设置列表向上滑")).get(0);
        assertEquals(Collections.singletonList("list"), up.getIds());
        assertEquals(UIController.InteractionOp.SWIPE_UP, up.getOperation().get());
        assertEquals(UIController.InteractionOp.SWIPE_LEFT,
                interactions(answer("向左滑动设置列表")).get(0).getOperation().get());
    }

    @Test
    public void aQueryNamingNoControlOnTheScreenIsNotLookAndTalk() {
        // "打开蓝牙" names no text or title on the screen, so parse yields a score of 0 and no
        // intents.
        EdgeIntention other = facade.parse(props("打开蓝牙", screen()));
        assertEquals(0, other.getScore(), 0);
        assertNull(other.getIntentsWithRelation());
        // without the client's controls nothing is matched, and the NLU core answers elsewhere
        assertEquals(0, facade.parse(props("点击关于手机", new ArrayList<>())).getScore(), 0);
        // With no control matched, the NLU core picks a domain other than lookAndTalk.
        assertNotEquals("lookAndTalk", nlu.solveIntention(props("打开蓝牙", screen())).getDomain());
    }

    @Test
    public void anIntentionWithoutIntentsGetsAnEmptyAnswer() {
        EdgeRequestProps props = props("打开蓝牙", screen());
        // For an intention without intents, provide returns a null instruction list rather than an
        // empty one.
        assertNull(facade.provide(facade.parse(props), props).getInstructionList());
    }
}
