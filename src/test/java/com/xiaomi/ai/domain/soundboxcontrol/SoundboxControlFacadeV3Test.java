/*
 * Tests the soundboxControl domain by two routes: ask sends a query through the shared NLU core,
 * asserts that the core chose this domain and returns the instructions of its answer, while answer
 * calls the domain's own parse and then provide, so a test can pass sessions, client info or a
 * hand-built intention. Both Config paths point into the temporary folder before anything is
 * initialised. restoreDefaultPaths writes the defaults back afterwards because Config is static.
 * Results are read as instruction names, the spoken text, or the first payload of a given type.
 */
package com.xiaomi.ai.domain.soundboxcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ai.api.BrightnessController;
import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Network;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.Speaker;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;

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
 * Device and car control (soundboxControl) as a client's text query runs: the NLU core picks the
 * domain, its grammar reads the query and the systemControlSkill or vehicleControlSkill script
 * turns the intention into instructions.
 */
public class SoundboxControlFacadeV3Test {

    /**
     * A class rule, so the folder already exists when start calls newFolder, and JUnit deletes it
     * after the last test of the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Singleton shared by every test; it is initialised once in start and used only by ask.
     */
    private static final EdgeNluFacade nlu = EdgeNluFacade.getInstance();
    private static SoundboxControlFacadeV3 facade;

    @BeforeClass
    public static void start() throws Exception {
        // Both paths are set before nlu.initEdge and before the facade is first fetched, the order
        // start keeps.
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        nlu.initEdge();
        facade = SoundboxControlFacadeV3.getInstance();
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        // Without this reset the static Config would keep pointing at this class's temporary
        // folder, which is deleted once the class finishes.
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    /**
     * An env with nothing set stands for the phone client; only the mode and category that car()
     * fills tell the two apart.
     */
    private static EdgeRequestEnv phone() {
        return new EdgeRequestEnv();
    }

    /**
     * A car head unit, as SpecUtils describes it to the NLU core.
     */
    private static EdgeRequestEnv car() {
        EdgeRequestEnv env = new EdgeRequestEnv();
        env.getDevice().setMode("Automotive_Mi");
        env.getDevice().setCategory("DEVICE/AUTOMOTIVE");
        return env;
    }

    /**
     * Tests pass either null or a list as contexts; the ASR score is always 1 here.
     */
    private static EdgeRequestProps props(String query, EdgeRequestEnv env, List<Context> contexts) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setQuery(query);
        props.setAsrScore(1d);
        props.setRequestEnv(env);
        props.setContexts(contexts);
        return props;
    }

    /**
     * The query through the NLU core, which must give it to this domain.
     */
    private static List<Instruction<?>> ask(String query, EdgeRequestEnv env) {
        // A new list on each call, so no session carries over from one ask to the next.
        EdgeRequestProps props = props(query, env, new ArrayList<>());
        com.xiaomi.ai.edge.model.Intention intention = nlu.solveIntention(props);
        // The query is the failure message, so a query routed to another domain is named in the
        // report.
        assertEquals(query, "soundboxControl", intention.getDomain());
        return nlu.solveAnswer(intention, props).getInstructionList();
    }

    private static List<Instruction<?>> ask(String query) {
        return ask(query, phone());
    }

    /**
     * Bypasses the core's choice of domain, so this domain parses even queries the core would not
     * give it.
     */
    private static EdgeResponse answer(EdgeRequestProps props) {
        return facade.provide(facade.parse(props), props);
    }

    private static List<String> names(List<Instruction<?>> instructions) {
        return instructions.stream().map(Instruction::getFullName).collect(Collectors.toList());
    }

    /**
     * Joins all Speak texts with "|": one speech compares equal to its bare text, and an answer
     * with no Speak gives "".
     */
    private static String spoken(List<Instruction<?>> instructions) {
        return instructions.stream().filter(i -> i.getPayload() instanceof SpeechSynthesizer.Speak)
                .map(i -> ((SpeechSynthesizer.Speak) i.getPayload()).getText()).collect(Collectors.joining("|"));
    }

    /**
     * The isInstance filter makes the cast hold; with no matching payload this returns null, so
     * reading a field of it fails with a NullPointerException rather than an assertion message.
     */
    @SuppressWarnings("unchecked")
    private static <T> T payload(List<Instruction<?>> instructions, Class<T> type) {
        return (T) instructions.stream().map(Instruction::getPayload).filter(type::isInstance).findFirst().orElse(null);
    }

    @Test
    public void setsTheVolume() {
        List<Instruction<?>> answer = ask("音量调到50");
        // Names are compared in order: the device instruction comes before the speech.
        assertEquals(Arrays.asList("Speaker.SetVolume", "SpeechSynthesizer.Speak"), names(answer));
        Speaker.SetVolume volume = payload(answer, Speaker.SetVolume.class);
        assertEquals(50, volume.getVolume());
        assertEquals(Speaker.VolumeType.MEDIA, volume.getType());
        assertEquals("好的", spoken(answer));
    }

    @Test
    public void turnsTheSoundUp() {
        assertEquals(10, payload(ask("声音大一点"), Speaker.AdjustVolume.class).getVolumeDelta());
    }

    @Test
    public void dimsTheScreen() {
        // Brightness moves by 25 per step, while volume at "声音大一点" moved by 10; the follow-up test
        // below expects the same 25.
        assertEquals(-25, payload(ask("调低亮度"), BrightnessController.AdjustBrightness.class).getBrightnessDelta());
    }

    @Test
    public void switchesBluetoothOn() {
        List<Instruction<?>> answer = ask("打开蓝牙");
        assertEquals(Arrays.asList("Bluetooth.TurnOn", "SpeechSynthesizer.Speak"), names(answer));
        assertEquals("蓝牙已打开", spoken(answer));
    }

    @Test
    public void switchesWifiOff() {
        List<Instruction<?>> answer = ask("关闭无线网络");
        assertEquals(Network.NetworkType.WIFI, payload(answer, Network.TurnOff.class).getType());
        assertEquals("无线网络已关闭", spoken(answer));
    }

    @Test
    public void playsTheNextSong() {
        assertEquals(Arrays.asList("PlaybackController.Next", "SpeechSynthesizer.Speak"), names(ask("下一首")));
    }

    @Test
    public void pausesPlayback() {
        assertEquals(Arrays.asList("PlaybackController.Pause", "SpeechSynthesizer.Speak"), names(ask("暂停播放")));
    }

    @Test
    public void goesToTheHomeScreen() {
        assertEquals(UIController.NavigateOp.HOME, payload(ask("返回桌面"), UIController.Navigate.class).getOp());
    }

    @Test
    public void locksTheScreen() throws Exception {
        Launcher.LaunchApp launch = payload(ask("锁屏"), Launcher.LaunchApp.class);
        // Only checks that "LOCK_SCREEN" appears somewhere in the serialized LaunchApp, not which
        // field holds it.
        assertTrue(APIUtils.toJsonString(launch).contains("LOCK_SCREEN"));
    }

    @Test
    public void refusesToUnlockThePhone() {
        List<Instruction<?>> answer = ask("解锁手机");
        // In a refusal the speech comes before the toast, the reverse of the device-action answers
        // above.
        assertEquals(Arrays.asList("SpeechSynthesizer.Speak", "Template.Toast"), names(answer));
        assertEquals("抱歉，小爱还不能帮你解锁手机，手动操作一下吧", spoken(answer));
    }

    @Test
    public void switchesTheCarAirConditionerOn() {
        // car() is needed: the same query on a phone env gets no intention (see the car-parts
        // test).
        Sys.SetProperty property = payload(ask("打开空调", car()), Sys.SetProperty.class);
        assertEquals("AIR_CONDITIONER", property.getName());
        assertEquals("ON", property.getValue());
    }

    @Test
    public void opensTheCarWindowHalfway() {
        Sys.SetProperty property = payload(ask("车窗打开一半", car()), Sys.SetProperty.class);
        assertEquals("WINDOW", property.getName());
        // The half is carried as the string "50", not as a number.
        assertEquals("50", property.getValue());
    }

    // Rules

    @Test
    public void numbersInWordsOrDigitsAndVolumeTypes() {
        // Percent written in words, "百分之三十", gives 30, and no contexts (null) are needed.
        assertEquals(30, payload(answer(props("亮度调到百分之三十", phone(), null)).getInstructionList(),
                BrightnessController.SetBrightness.class).getBrightness());
        Speaker.SetVolume ring = payload(answer(props("把铃声调到80%", phone(), null)).getInstructionList(),
                Speaker.SetVolume.class);
        assertEquals(80, ring.getVolume());
        // A ring-tone request sets type RING, whereas "音量调到50" above gave MEDIA.
        assertEquals(Speaker.VolumeType.RING, ring.getType());
        assertEquals(100, payload(answer(props("音量调到最大", phone(), null)).getInstructionList(),
                Speaker.SetVolume.class).getVolume());
        // A command with no value gets score 0 from parse.
        assertEquals(0, facade.parse(props("音量调到", phone(), null)).getScore(), 0);
    }

    @Test
    public void unlockingTheScreenAndAdServicesAreRefused() {
        assertEquals("抱歉，小爱还不能帮你解锁手机，手动操作一下吧",
                spoken(answer(props("解锁屏幕", phone(), null)).getInstructionList()));
        assertEquals("很抱歉，正好超出我的能力范围了",
                spoken(answer(props("关闭个性化广告", phone(), null)).getInstructionList()));
    }

    /**
     * An intention the script makes nothing of is answered as a network problem, worded after the
     * client's network.
     */
    @Test
    public void anIntentionTheScriptDoesNotKnowIsANetworkProblem() {
        // Hand-built and given straight to provide, skipping parse, so the script receives an
        // intention it has no case for.
        EdgeIntention intention = new EdgeIntention();
        intention.setDomain("soundboxControl");
        intention.setIntentsWithRelation(new SelfRelation(new Intention<>("ZoomAction<object@ControlModule>",
                new IntentionInfo("soundboxControl", "放大", 1, DialogStatus.FINISH),
                IntentUtils.objectMapper.createObjectNode(), "Control", "DeviceControl", "z1")));
        EdgeRequestProps props = props("放大", phone(), new ArrayList<>());
        // With no client info set, the general network-problem text is spoken.
        assertEquals("网络不太好，请检查下网络设置或稍后再试吧。", spoken(facade.provide(intention, props).getInstructionList()));

        // The same props object is reused, so only the client's network differs between the two
        // provide calls; UNKNOWN switches to the not-connected text and lowers the priority to
        // Low.
        props.setClientInfo(new Settings.ClientInfo().setNetwork(Network.NetworkType.UNKNOWN));
        EdgeResponse offline = facade.provide(intention, props);
        assertEquals("网络未连接，请先连接下网络吧。", spoken(offline.getInstructionList()));
        assertEquals(EdgeResponse.Priority.Low, offline.getPriority());
    }

    /**
     * The last round, as the client hands it back: an offline session item with this round's
     * dialog state, stamped ageMs ago.
     */
    private static List<Context> session(EdgeResponse lastAnswer, long ageMs) {
        // Only the timestamp and the last dialog state are set; ageMs moves the timestamp back so
        // the test can place a round 5 s or 31 s in the past.
        Nlp.OfflineSessionItemInfo item = new Nlp.OfflineSessionItemInfo()
                .setTimestamp(System.currentTimeMillis() - ageMs)
                .setDialogStates(Collections.singletonList(lastAnswer.getDialogState()));
        List<Context> contexts = new ArrayList<>();
        contexts.add(APIUtils.buildContext(new Nlp.OfflineSession().setData(Collections.singletonList(item))));
        return contexts;
    }

    @Test
    public void aFollowUpTakesTheLastRoundsAttributeForThirtySeconds() {
        // First round with empty contexts; its dialog state becomes the session of the follow-ups.
        EdgeResponse dimmed = answer(props("调低亮度", phone(), new ArrayList<>()));

        // Five seconds after "调低亮度", "再暗一点" repeats the -25 step, and "再大一点", which names no
        // attribute itself, takes brightness from the last round and becomes +25.
        EdgeResponse again = answer(props("再暗一点", phone(), session(dimmed, 5_000)));
        assertEquals(-25, payload(again.getInstructionList(), BrightnessController.AdjustBrightness.class)
                .getBrightnessDelta());
        EdgeResponse louder = answer(props("再大一点", phone(), session(dimmed, 5_000)));
        assertEquals(25, payload(louder.getInstructionList(), BrightnessController.AdjustBrightness.class)
                .getBrightnessDelta());

        // A round 31 000 ms old is outside the thirty-second window, so it scores 0 like a request
        // with no session at all.
        assertEquals(0, facade.parse(props("再大一点", phone(), session(dimmed, 31_000))).getScore(), 0);
        assertEquals(0, facade.parse(props("再大一点", phone(), new ArrayList<>())).getScore(), 0);

        // A last round from another domain (smartApp, open) leaves no attribute to take over, so
        // the follow-up also scores 0.
        EdgeResponse app = new EdgeResponse();
        app.setDialogState(new dialog.DialogState().setQuery("打开微信")
                .setQueryIntention(new dialog.QueryIntention("smartApp", "open", dialog.DialogAct.INFORM, 1, false)));
        assertEquals(0, facade.parse(props("再大一点", phone(), session(app, 5_000))).getScore(), 0);
    }

    @Test
    public void carPartsAreReadOnACarOnlyAndGoToTheVehicleScript() {
        // On a phone env the car part gives score 0 and no intention.
        EdgeIntention onPhone = facade.parse(props("打开空调", phone(), null));
        assertEquals(0, onPhone.getScore(), 0);
        assertNull(onPhone.getIntentsWithRelation());

        EdgeIntention onCar = facade.parse(props("打开空调", car(), null));
        Intention<?> intention = onCar.getIntentsWithRelation().intents().get(0);
        // The VehicleModule object and the VehicleControl sub-category are what the test takes as
        // marking the vehicle script's path.
        assertEquals("OpenAction<object@VehicleModule>", intention.getName());
        assertEquals("VehicleControl", intention.getSubCategory());

        // the car's own device control stays with the system control script
        assertEquals(Arrays.asList("Bluetooth.TurnOn", "SpeechSynthesizer.Speak"),
                names(answer(props("打开蓝牙", car(), null)).getInstructionList()));
    }
}
