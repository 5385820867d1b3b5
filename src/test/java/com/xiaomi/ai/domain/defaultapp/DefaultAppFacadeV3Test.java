/*
 * Drives the smartApp domain through DefaultAppFacadeV3 directly. The facade is initialised once
 * and fed the client's app list as JSON through setData. Each test then parses a query into an
 * EdgeIntention and passes it to provide for instructions. Answers are checked by namespace.name,
 * by the text of their Speak instructions and by the first Application.Operate payload. One test
 * goes through EdgeNluFacade instead, loading the same list as model data, to show that app
 * queries are routed here. Car head-unit cases replace the phone list with a device mode context
 * and an app detail context.
 */
package com.xiaomi.ai.domain.defaultapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.defaultapp.common.Device;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.support.vehicle.VehicleInstructionBuilder;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestContext;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Intention;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The smartApp domain as the NLU core drives it: the client's app list arrives through setData,
 * then each query is parsed and answered with instructions.
 */
public class DefaultAppFacadeV3Test {

    /** The client's app list, as it arrives in a resource update. */
    private static final String APPS = "{\"apps\":["
            + "{\"package_name\":\"com.tencent.mm\",\"display_name\":\"微信\"},"
            + "{\"package_name\":\"com.android.camera\",\"display_name\":\"相机\"},"
            + "{\"package_name\":\"com.android.settings\",\"display_name\":\"设置\"},"
            + "{\"package_name\":\"com.tencent.qqmusic\",\"display_name\":\"QQ音乐\"},"
            + "{\"package_name\":\"com.netease.cloudmusic\",\"display_name\":\"网易云音乐\"}]}";

    /**
     * The class rule makes one temporary folder per class run for the extracted NLP data and the
     * object cache.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static DefaultAppFacadeV3 facade;

    @BeforeClass
    public static void start() throws Exception {
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        // setData runs after initEdge, so the app list is loaded into a facade that is already
        // initialised and shared by every test in the class.
        facade = DefaultAppFacadeV3.getInstance();
        facade.initEdge();
        facade.setData(APPS);
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        // Config is global state, so the default paths are put back for whatever runs after this
        // class.
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    /**
     * The request env starts empty, and tests that need a foreground app set its context
     * afterwards.
     */
    private static EdgeRequestProps props(String query, List<Context> contexts) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setQuery(query);
        props.setRequestEnv(new EdgeRequestEnv());
        props.setContexts(contexts);
        return props;
    }

    /**
     * The intention from parse is handed to provide together with the same props, so both steps
     * see the same contexts.
     */
    private static List<Instruction<?>> answer(EdgeRequestProps props) {
        EdgeIntention intention = facade.parse(props);
        return facade.provide(intention, props).getInstructionList();
    }

    private static List<Instruction<?>> answer(String query) {
        return answer(props(query, new ArrayList<>()));
    }

    private static List<String> names(List<Instruction<?>> instructions) {
        // Joins the header's namespace and name, giving for example "Application.Operate".
        return instructions.stream().map(i -> i.getHeader().getNamespace() + "." + i.getHeader().getName())
                .collect(Collectors.toList());
    }

    private static String spoken(List<Instruction<?>> instructions) {
        // All Speak texts are joined with "|", so one Speak gives its text unchanged and no Speak
        // gives the empty string.
        return instructions.stream().filter(i -> i.getPayload() instanceof SpeechSynthesizer.Speak)
                .map(i -> ((SpeechSynthesizer.Speak) i.getPayload()).getText()).collect(Collectors.joining("|"));
    }

    private static Application.Operate operate(List<Instruction<?>> instructions) {
        // Returns only the first Operate payload, or null when there is none, which is what the
        // refusal tests check for.
        return (Application.Operate) instructions.stream().filter(i -> i.getPayload() instanceof Application.Operate)
                .map(Instruction::getPayload).findFirst().orElse(null);
    }

    /**
     * The car contexts pair the device mode "Automotive_Mi" with its own app list, whose music
     * package differs from the phone list, and foregroundApp may be null.
     */
    private static List<Context> car(String foregroundApp) {
        List<Application.AppItem> apps = Arrays.asList(
                new Application.AppItem().setAppName("QQ音乐").setPkgName("com.mi.car.music.qq"),
                new Application.AppItem().setAppName("微信").setPkgName("com.tencent.mm"));
        List<Context> contexts = new ArrayList<>();
        contexts.add(APIUtils.buildContext(new Sys.DeviceState().setMode("Automotive_Mi")));
        contexts.add(APIUtils.buildContext(new Application.AppDetailV1().setAvailableApps(apps)
                .setForegroundApp(foregroundApp)));
        return contexts;
    }

    @Test
    public void theNluCoreSendsAppQueriesHere() throws Exception {
        // This test initialises the shared NLU core itself and loads the app list as model data,
        // apart from the facade set up in start.
        EdgeNluFacade nlu = EdgeNluFacade.getInstance();
        nlu.initEdge();
        EdgeModelInitData data = new EdgeModelInitData();
        data.setAppDataJS(new JSONObject(APPS));
        assertTrue(nlu.loadModelByData(data));

        EdgeRequestProps props = props("打开微信", new ArrayList<>());
        props.setAsrScore(1d);
        Intention intention = nlu.solveIntention(props);
        assertEquals(Domains.DEFAULT_APP, intention.getDomain());
        List<Instruction<?>> answer = nlu.solveAnswer(intention, props).getInstructionList();
        assertEquals("好", spoken(answer));
        assertTrue(APIUtils.toJsonString(operate(answer)).contains("com.tencent.mm"));
    }

    @Test
    public void opensAnInstalledApp() throws Exception {
        List<Instruction<?>> answer = answer("打开微信");
        // On a phone, an open answer first checks that the screen is unlocked and ends with the
        // Operate instruction.
        assertEquals(Arrays.asList("System.CheckScreenUnlocked", "Template.SetDisplayProperty", "SpeechSynthesizer.Speak",
                "Template.Query", "Application.Operate"), names(answer));
        assertEquals("好", spoken(answer));
        assertEquals(Application.ApplicationOp.OPEN, operate(answer).getOp());
        assertTrue(APIUtils.toJsonString(operate(answer)).contains("com.tencent.mm"));
    }

    @Test
    public void closesAnApp() throws Exception {
        List<Instruction<?>> answer = answer("关闭相机");
        assertEquals("已关闭", spoken(answer));
        assertEquals(Application.ApplicationOp.CLOSE, operate(answer).getOp());
        assertTrue(APIUtils.toJsonString(operate(answer)).contains("com.android.camera"));
    }

    @Test
    public void installOfAnAppNotOnTheDeviceNeedsTheNetwork() throws Exception {
        // An app that is not in the list cannot be installed offline, so the answer is a spoken
        // message with no Operate.
        List<Instruction<?>> answer = answer("安装抖音");
        assertEquals("网络不太好，无法下载该应用", spoken(answer));
        assertNull(operate(answer));
    }

    @Test
    public void uninstallLeavesTheUserToConfirm() throws Exception {
        List<Instruction<?>> answer = answer("卸载微信");
        // Uninstall still sends an Operate with op UNINSTALL, but the speech leaves the step to
        // the user.
        assertEquals("手动操作下吧", spoken(answer));
        assertEquals(Application.ApplicationOp.UNINSTALL, operate(answer).getOp());
    }

    @Test
    public void upgradeIsNotOfferedOffline() throws Exception {
        assertEquals("弱网或无网条件下不支持该操作", spoken(answer("更新微信")));
    }

    @Test
    public void anUnknownAppIsReadButNotFound() throws Exception {
        EdgeRequestProps props = props("打开一个不存在的应用", new ArrayList<>());
        EdgeIntention intention = facade.parse(props);
        // An app name outside the list still parses, with score 0.8, and the answer says the app
        // is not installed.
        assertEquals(0.8, intention.getScore(), 1e-9);
        List<Instruction<?>> answer = facade.provide(intention, props).getInstructionList();
        assertEquals("你还没有安装该应用哦", spoken(answer));
        assertNull(operate(answer));
    }

    @Test
    public void failedAppCheckOffersTheAppsStillInstalled() throws Exception {
        // The check-failed event lists two apps, and the Operate payload keeps the first app's
        // package and drops com.example.gone.
        Application.CheckAppsFailed failed = new Application.CheckAppsFailed().setApps(Arrays.asList(
                new Application.AppsItemOfCheckAppUpgradeFailedEvent().setName("微信").setPkgName("com.tencent.mm")
                        .setCurVersion(2),
                new Application.AppsItemOfCheckAppUpgradeFailedEvent().setName("旧应用").setPkgName("com.example.gone")
                        .setCurVersion(0)));
        List<Instruction<?>> answer = facade.handleEvent(APIUtils.buildEvent(failed), props("", new ArrayList<>()))
                .getInstructionList();
        assertEquals("好", spoken(answer));
        String operate = APIUtils.toJsonString(operate(answer));
        assertTrue(operate.contains("com.tencent.mm"));
        assertFalse(operate.contains("com.example.gone"));
    }

    @Test
    public void carHeadUnitOpensItsOwnPages() throws Exception {
        List<Instruction<?>> open = answer(props("打开qq音乐", car(null)));
        // In car mode, opening answers with Launcher.LaunchApp instead of Application.Operate and
        // has no unlock check.
        assertEquals(Arrays.asList("Launcher.LaunchApp", "SpeechSynthesizer.Speak", "Template.Query"), names(open));
        assertEquals("好的", spoken(open));
        List<Instruction<?>> uninstall = answer(props("卸载微信", car(null)));
        // Uninstall in the car opens the system app management page, named by
        // MANAGE_APPLICATIONS_SETTINGS in the first payload.
        assertTrue(APIUtils.toJsonString(uninstall.get(0).getPayload()).contains("MANAGE_APPLICATIONS_SETTINGS"));
        assertEquals("小爱暂时还不支持卸载应用操作，为你打开系统应用管理页吧", spoken(uninstall));
    }

    @Test
    public void theStoresDetailPageIsNotItsUpgradePage() throws Exception {
        MobileAppIntention intention = new MobileAppIntention();
        intention.setQuery("查看应用详情");
        // Builds the car launch for the store's detail page directly and checks that its payload
        // does not point at the upgrade page.
        List<Instruction<?>> detail = VehicleInstructionBuilder.iMobileLaunchApp(intention,
                VehicleInstructionBuilder.STORE_APP_DETAIL_ONE, "");
        assertFalse(APIUtils.toJsonString(detail.get(0).getPayload()).contains("market_upgrade"));
    }

    @Test
    public void aClientAppNameStaysWithItsRequest() throws Exception {
        // The device read from one app name must not change when another thread reads a different
        // name in the meantime.
        Device phone = Device.fromAppName("com.example.qin2");
        Thread other = new Thread(() -> Device.fromAppName("com.example.other"));
        other.start();
        other.join();
        assertTrue(Device.isOtherPhoneDevice(phone));
    }

    @Test
    public void appsAreFoundByNameAliasOrPartOfTheName() throws Exception {
        // Another name for the camera finds its package, and a partial name matching both music
        // apps yields one Operate carrying both.
        assertTrue(APIUtils.toJsonString(operate(answer("打开照相机"))).contains("com.android.camera"));
        List<Instruction<?>> music = answer("卸载音乐");
        assertEquals("你已安装多个音乐应用, 手动卸载一下吧", spoken(music));
        assertEquals(2, operate(music).getApps().size());
    }

    @Test
    public void systemAppsAreNotUninstalled() throws Exception {
        List<Instruction<?>> answer = answer("卸载相机");
        // The camera package is refused as a system app, so there is no Operate.
        assertEquals("暂不支持卸载系统应用", spoken(answer));
        assertNull(operate(answer));
    }

    @Test
    public void theForegroundAppIsClosedWithoutUnlockAndNotReopened() throws Exception {
        EdgeRequestProps phone = props("关闭微信", new ArrayList<>());
        EdgeRequestContext context = new EdgeRequestContext();
        // The foreground app goes into the request env context as JSON with pkg_name and
        // version_code.
        context.setForcegroundApp(new JSONObject().put("pkg_name", "com.tencent.mm").put("version_code", 1));
        phone.getRequestEnv().setContext(context);
        List<Instruction<?>> close = answer(phone);
        // Closing the app that is in the foreground skips the unlock check.
        assertFalse(names(close).contains("System.CheckScreenUnlocked"));
        assertEquals(Application.ApplicationOp.CLOSE, operate(close).getOp());

        // In the car, the foreground app named in AppDetailV1 is refused as already open, and
        // closing an app that is not in the foreground is refused as not open.
        List<Instruction<?>> reopen = answer(props("打开微信", car("com.tencent.mm")));
        assertEquals("微信应用已经打开啦", spoken(reopen));
        assertEquals("该应用尚未打开", spoken(answer(props("关闭qq音乐", car("com.tencent.mm")))));
    }

    @Test
    public void queriesOutsideTheGrammarGetNoIntention() throws Exception {
        EdgeIntention intention = facade.parse(props("今天天气怎么样", new ArrayList<>()));
        // A query outside the grammar scores 0 and carries no intents, while a reordered phrasing
        // of an open query scores 1.0.
        assertEquals(0.0, intention.getScore(), 0.0);
        assertNull(intention.getIntentsWithRelation());
        assertEquals(1.0, facade.parse(props("帮我把微信打开", new ArrayList<>())).getScore(), 0.0);
    }
}
