package com.xiaomi.ai.domain.phoneCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Common;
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
}
