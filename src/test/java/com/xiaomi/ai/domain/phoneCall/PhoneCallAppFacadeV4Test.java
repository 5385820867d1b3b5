package com.xiaomi.ai.domain.phoneCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.dialog.common.SystemAction;
import com.xiaomi.ai.dialog.utils.DialogStateUtil;
import com.xiaomi.ai.domain.phoneCall.common.Device;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.EdgeModelInitData;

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
 * The phonecall domain as the NLU core drives it: the client's contacts arrive as a resource
 * update, then each query is parsed within its dialog and answered with instructions.
 */
public class PhoneCallAppFacadeV4Test {

    private static final String[] CONTACTS = {"张三", "张珊", "李四"};
    private static final String PHONE = "YOUR_APP_ID";
    private static final String CAR = "YOUR_CAR_APP_ID";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static PhoneCallAppFacadeV4 facade;

    @BeforeClass
    public static void start() throws Exception {
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        facade = PhoneCallAppFacadeV4.getInstance();
        facade.initEdge();
        facade.setData(CONTACTS);
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    private static EdgeRequestProps props(String query, String appId, Context<?>... contexts) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setQuery(query);
        EdgeRequestEnv env = new EdgeRequestEnv();
        env.setAppId(appId);
        env.setRequestId("rid-" + query);
        props.setRequestEnv(env);
        props.setContexts(new ArrayList<>(Arrays.asList(contexts)));
        props.setAsrScore(1d);
        return props;
    }

    private static EdgeResponse answer(EdgeRequestProps props) {
        return facade.provide(facade.parse(props), props);
    }

    private static List<String> names(EdgeResponse response) {
        return response.getInstructionList().stream().map(Instruction::getFullName).collect(Collectors.toList());
    }

    private static String spoken(EdgeResponse response) {
        return response.getInstructionList().stream().filter(i -> i.getPayload() instanceof SpeechSynthesizer.Speak)
                .map(i -> ((SpeechSynthesizer.Speak) i.getPayload()).getText()).collect(Collectors.joining("|"));
    }

    private static Intention intent(EdgeIntention intention) {
        return intention.getIntentsWithRelation().intents().get(0);
    }

    private static String json(EdgeIntention intention) throws Exception {
        return IntentUtils.toJsonString(intention.getIntentsWithRelation());
    }

    /**
     * The system's questions in a dialog state: each act with the names it offers.
     */
    private static String offered(dialog.DialogState state) throws Exception {
        List<String> words = new ArrayList<>();
        for (SystemAction action : DialogStateUtil.specToCore(state).getSystemActions()) {
            words.add(action.getAct().name());
            action.getSlotValues().forEach(value -> words.add(value.value));
        }
        return String.join(" ", words);
    }

    /**
     * The session the speech engine keeps after a turn: its intention and its dialog state.
     */
    private static Context<?> session(EdgeIntention intention, EdgeResponse response) throws Exception {
        ObjectNode intents = (ObjectNode) APIUtils.getObjectMapper().readTree(json(intention));
        Nlp.OfflineSessionItemInfo item = new Nlp.OfflineSessionItemInfo().setIntention(intents)
                .setDialogStates(Collections.singletonList(response.getDialogState()));
        return APIUtils.buildContext(new Nlp.OfflineSession().setData(Collections.singletonList(item)));
    }

    // Job: a call to a contact goes to the client's local strategy.
    @Test
    public void callsAContact() throws Exception {
        EdgeRequestProps props = props("打电话给李四", PHONE);
        EdgeIntention intention = facade.parse(props);
        assertEquals(1.0, intention.getScore(), 0.0);
        assertEquals("SendAction<object@PhoneCall>", intent(intention).getName());
        assertTrue(json(intention), json(intention).contains("李四"));
        EdgeResponse response = facade.provide(intention, props);
        assertEquals(Arrays.asList("Nlp.LocalStrategy", "Nlp.AuxiliaryIntention"), names(response));
        assertEquals(Nlp.LocalStrategyType.PHONE_CALL,
                ((Nlp.LocalStrategy) response.getInstructionList().get(0).getPayload()).getStrategyType());
    }

    // Job: after the speech engine renews its session, the session context holds no item; a call
    // is still understood.
    @Test
    public void callsAContactAfterTheSessionWasRenewed() throws Exception {
        Context<?> renewed = APIUtils.buildContext(new Nlp.OfflineSession().setData(new ArrayList<>()));
        EdgeIntention intention = facade.parse(props("打电话给李四", PHONE, renewed));
        assertEquals("SendAction<object@PhoneCall>", intent(intention).getName());
    }

    // Job: a video call carries the call type.
    @Test
    public void videoCallsAContact() throws Exception {
        EdgeIntention intention = facade.parse(props("给张三打视频电话", PHONE));
        assertTrue(json(intention), json(intention).contains("Video") && json(intention).contains("张三"));
        assertEquals(Arrays.asList("Nlp.LocalStrategy", "Nlp.AuxiliaryIntention"),
                names(answer(props("给张三打视频电话", PHONE))));
    }

    // Job: a number dialled on the second SIM card.
    @Test
    public void dialsANumberOnCardTwo() throws Exception {
        EdgeIntention intention = facade.parse(props("用卡二拨打10086", PHONE));
        String json = json(intention);
        assertTrue(json, json.contains("CardTwo") && json.contains("10086") && json.contains("Number"));
    }

    // Job: answer an incoming call.
    @Test
    public void answersACall() throws Exception {
        EdgeResponse response = answer(props("接电话", PHONE));
        assertEquals(Arrays.asList("Template.Toast", "SpeechSynthesizer.Speak", "Phone.PickUp", "Nlp.AuxiliaryIntention"),
                names(response));
        assertEquals("好的，已接听", spoken(response));
    }

    // Job: hang up.
    @Test
    public void hangsUp() throws Exception {
        EdgeResponse response = answer(props("挂断", PHONE));
        assertTrue(names(response).contains("Phone.HangUp"));
        assertEquals("好的，已挂断", spoken(response));
    }

    // Job: the missed calls open in the dialler.
    @Test
    public void showsMissedCalls() throws Exception {
        EdgeResponse response = answer(props("查看未接来电", PHONE));
        Launcher.LaunchShortcut shortcut = (Launcher.LaunchShortcut) response.getInstructionList().stream()
                .filter(i -> i.getPayload() instanceof Launcher.LaunchShortcut).findFirst().get().getPayload();
        assertTrue(APIUtils.toJsonString(shortcut).contains("PHONECALL.RECENTS.MISSED_CALLS"));
        assertEquals("为您打开未接来电", spoken(response));
    }

    // Job: a text message to a contact.
    @Test
    public void sendsAMessage() throws Exception {
        EdgeIntention intention = facade.parse(props("给李四发短信", PHONE));
        assertEquals("SendAction<object@PhoneCall[message]>", intent(intention).getName());
        assertTrue(json(intention).contains("李四"));
    }

    // Job: "打给张" stands for two contacts, so the user is asked to choose; "第二个" takes the second.
    // Both turns go through the NLU core, the second with the session the speech engine keeps.
    @Test
    public void choosesAmongContactsOverTwoTurns() throws Exception {
        EdgeNluFacade nlu = EdgeNluFacade.getInstance();
        nlu.initEdge();
        EdgeModelInitData data = new EdgeModelInitData();
        data.setContactsData(CONTACTS);
        assertTrue(nlu.loadModelByData(data));

        EdgeRequestProps first = props("打给张", PHONE);
        com.xiaomi.ai.edge.model.Intention asked = nlu.solveIntention(first);
        assertEquals(Domains.PHONE_CALL, asked.getDomain());
        EdgeResponse response = nlu.solveAnswer(asked, first);
        assertEquals(Arrays.asList("Nlp.LocalStrategy", "Nlp.AuxiliaryIntention"), names(response));
        assertEquals("SELECT 张三 张珊", offered(response.getDialogState()));

        EdgeRequestProps second = props("第二个", PHONE, session(asked.getOriginIntention(), response));
        com.xiaomi.ai.edge.model.Intention chosen = nlu.solveIntention(second);
        assertEquals(Domains.PHONE_CALL, chosen.getDomain());
        String json = json(chosen.getOriginIntention());
        assertEquals("SendAction<object@PhoneCall>", intent(chosen.getOriginIntention()).getName());
        assertTrue(json, json.contains("张珊") && !json.contains("张三") && json.contains("SELECT"));
        EdgeResponse call = nlu.solveAnswer(chosen, second);
        assertEquals(Arrays.asList("Nlp.LocalStrategy", "Nlp.AuxiliaryIntention"), names(call));
        assertEquals("", offered(call.getDialogState()));
    }

    // Job: the car head unit (its app id) answers a call through the connected phone, and asks for
    // one when none is connected.
    @Test
    public void carHeadUnitUsesTheConnectedPhone() throws Exception {
        Context<?> connected = APIUtils.buildContext(new Sys.DeviceState().setBluetoothDeviceInfos(Collections.singletonList(
                new Sys.BluetoothDeviceInfo().setConnectState(Sys.BluetoothConnectState.DEVICE_CONNECT_NORMAL))));
        assertEquals(Collections.singletonList("Phone.PickUp"), names(answer(props("接电话", CAR, connected))));
        EdgeResponse noPhone = answer(props("打电话给李四", CAR));
        assertEquals("请先连接手机，才能使用电话。", spoken(noPhone));
        assertFalse(names(noPhone).contains("Nlp.LocalStrategy"));
    }

    // Rule: a name is linked to the contact it is like; a name several contacts share asks the user
    // to choose among them; a relative is no contact name but a kind of contact.
    @Test
    public void namesAreLinkedToContactsBySimilarity() throws Exception {
        assertTrue(json(facade.parse(props("打电话给李思", PHONE))).contains("\"value\":\"李四\""));
        EdgeIntention shared = facade.parse(props("打给张散", PHONE));
        assertEquals("SELECT 张三 张珊", offered(shared.getDialogState()));
        assertEquals(0.8, shared.getScore(), 0.0);
        EdgeIntention relative = facade.parse(props("给妈妈打电话", PHONE));
        assertTrue(json(relative).contains("Appellation"));
        assertEquals("", offered(relative.getDialogState()));
    }

    // Rule: no word of the grammar is read as a name: "打电话给" is a call to no one, and "打开抖音"
    // after "打电话", whose call is still open, is no phone-call request.
    @Test
    public void grammarWordsAreNoNames() throws Exception {
        EdgeIntention noOne = facade.parse(props("打电话给", PHONE));
        assertEquals("SendAction<object@PhoneCall>", intent(noOne).getName());
        assertFalse(json(noOne), json(noOne).contains("object.name"));
        EdgeRequestProps call = props("打电话", PHONE);
        EdgeIntention open = facade.parse(call);
        Context<?> session = session(open, facade.provide(open, call));
        assertNull(facade.parse(props("打开抖音", PHONE, session)).getIntentsWithRelation());
    }

    // Rule: while a choice is open, the next turn is read as its answer: a name, a correction or a
    // cancel; a query that answers nothing is left to other domains, and a fresh wake-up forgets
    // the question.
    @Test
    public void answersToAnOpenChoiceAreTrackedAcrossTurns() throws Exception {
        EdgeRequestProps first = props("打给张", PHONE);
        EdgeIntention asked = facade.parse(first);
        Context<?> session = session(asked, facade.provide(asked, first));

        String named = json(facade.parse(props("打给张珊", PHONE, session)));
        assertTrue(named, named.contains("张珊") && named.contains("INFORM"));
        String corrected = json(facade.parse(props("不是这个，打给李四", PHONE, session)));
        assertTrue(corrected, corrected.contains("李四") && corrected.contains("NEGATE"));
        EdgeIntention cancelled = facade.parse(props("取消", PHONE, session));
        assertEquals(com.xiaomi.ai.api.intent.DialogStatus.FINISH, intent(cancelled).getInfo().getDialogStatus());

        EdgeIntention unrelated = facade.parse(props("今天天气怎么样", PHONE, session));
        assertEquals(0.5, unrelated.getScore(), 0.0);
        EdgeIntention wokenUp = facade.parse(props("第二个", PHONE, session,
                APIUtils.buildContext(new General.RequestState().setInitWakeup(true))));
        assertEquals(0.0, wokenUp.getScore(), 0.0);
        assertNull(wokenUp.getIntentsWithRelation());
    }

    // Rule: a client's app name stays with its own request, though another request on another
    // thread is mapped to the same device.
    @Test
    public void aClientAppNameStaysWithItsRequest() throws Exception {
        Device phone = Device.fromAppName("MIAI");
        Thread other = new Thread(() -> Device.fromAppName("com.example.qin2"));
        other.start();
        other.join();
        assertTrue(Device.isMiPhoneOrPad(phone));
    }

    // Rule: appid_action.conf keeps video calls and messages to the phone client; elsewhere such a
    // request is no phone-call intention.
    @Test
    public void actionsAreLimitedPerDevice() throws Exception {
        for (String query : new String[] {"给李四发短信", "给张三打视频电话"}) {
            EdgeIntention car = facade.parse(props(query, CAR));
            assertEquals(query, 0.0, car.getScore(), 0.0);
            assertNull(query, car.getIntentsWithRelation());
        }
        assertEquals(1.0, facade.parse(props("打电话给李四", CAR)).getScore(), 0.0);
    }

    // Rule: a phone without the contacts permission is asked for it before a call; answering and
    // the call log need none.
    @Test
    public void missingContactsPermissionIsRequestedFirst() throws Exception {
        Context<?> noAuth = APIUtils.buildContext(new Sys.DeviceState().setAuthInfo(
                new Sys.DeviceAuthInfo().setVoiceAssistantAuthCodes(new ArrayList<>())));
        assertEquals(Collections.singletonList("Application.CheckAuths"),
                names(answer(props("打电话给李四", PHONE, noAuth))));
        assertTrue(names(answer(props("接电话", PHONE, noAuth))).contains("Phone.PickUp"));
        Context<?> granted = APIUtils.buildContext(new Sys.DeviceState().setAuthInfo(new Sys.DeviceAuthInfo()
                .setVoiceAssistantAuthCodes(Collections.singletonList(Common.MobileMIUI13DeviceAuthCode.READ_CONTACTS))));
        assertTrue(names(answer(props("打电话给李四", PHONE, granted))).contains("Nlp.LocalStrategy"));
    }

    @Test
    public void queriesOutsideTheGrammarGetNoIntention() throws Exception {
        EdgeIntention intention = facade.parse(props("今天天气怎么样", PHONE));
        assertEquals(0.0, intention.getScore(), 0.0);
        assertNull(intention.getIntentsWithRelation());
    }
}
