/*
 * Drives the speech engine end to end under Robolectric: each test gets a fresh device in the app
 * field, connects a client, posts events or streams synthesized speech, and checks the
 * instructions, logs, files and controller state that come back. When the resident ASR is not yet
 * loaded, connect first runs the boot preload and waits for it. The query and voice helpers clear
 * the client's instruction queue before posting, so each returns only its own request's
 * instructions, up to Dialog.Finish or a timeout. The names and finals helpers reduce those lists,
 * and logged searches the captured log. Tests that need the cloud switch or consent write them
 * before connecting.
 */
package com.xiaomi.ai.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.ai.android.helper.MultiChannelHelper;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.provider.OfflineProvider;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.utils.FileUtils;
import com.xiaomi.onetrack.OneTrack;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.SpeechCloudServer;

/**
 * The speech engine's other jobs from the start, each through the app's own components and a
 * client on the first commit's OfflineChannel: voice query, duplex, contexts,
 * resources, online fallback and proxy mode, wake-up, the provider, cloud
 * sync, audio upload and telemetry.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechOtherJobsTest {
    private Application app;

    @Before
    public void device() throws Exception {
        app = newDevice();
    }

    /** A device as SpeechHost gives it, signed, with its clock running and a new log writer. */
    static Application newDevice() throws Exception {
        Application app = SpeechHost.device(true);
        // a new process also starts its log writer anew, in this app's files folder
        java.lang.reflect.Field logs = Class.forName("com.xiaomi.ai.offline.log.LogAdapter").getDeclaredField("mLogAdapter");
        logs.setAccessible(true);
        // Nulling the static field makes the next log call build a new log writer against this
        // device's files folder instead of reusing one from an earlier test.
        logs.set(null, null);
        SpeechJobCommands.signed(app);
        // The clock runs for the whole test and is stopped in the @After method, so it never keeps
        // running into the next test.
        DeviceClock.start();
        return app;
    }

    @After
    public void stopClock() {
        DeviceClock.stop();
    }

    /** The cloud's function switch "offline:reject:eos", as the function-control download leaves it. */
    static void functionSwitch(Application app, String value) {
        // Mode 0 gives a private preferences file, and commit() writes synchronously, so the value
        // is stored before the test connects and posts its first event.
        app.getSharedPreferences("function_intervention", 0).edit().putString("xiaoai_edge_switch", value).commit();
    }

    static void consent(Application app, boolean agreed) {
        // Shares the preferences file used by functionSwitch, under a boolean key. The cloud sync,
        // audio upload and telemetry tests set it to true before connecting.
        app.getSharedPreferences("function_intervention", 0).edit().putBoolean("xiaoai_cta_state", agreed).commit();
    }

    SpeechHost.Client connect(String... settings) throws Exception {
        // Instance shortcut that passes this test's device, so each test body only names the
        // client settings it needs.
        return connect(app, settings);
    }

    /** The preload (as at boot) has loaded the resident ASR; then a client connects. */
    static SpeechHost.Client connect(Application app, String... settings) throws Exception {
        // residentState returns -1 when the setting was never written and 0 when the preload found
        // no model. Either value triggers the preload, while a device that already reached 1 skips
        // it.
        if (SpeechJobsTest.residentState(app) != 1) {
            Robolectric.buildIntentService(com.xiaomi.ai.android.rpcserver.server.PreLoadService.class,
                    new Intent("xiaomi.intent.action.preload_service")).create().startCommand(0, 1);
            SpeechJobsTest.await("the resident ASR", () -> SpeechJobsTest.residentState(app) == 1, 20000);
        }
        SpeechHost.bindable(app);
        // The settings strings, such as "proxy" or "debug", go to the client unchanged; an empty
        // array gives a plain client.
        SpeechHost.Client client = SpeechJobCommands.client(app, settings);
        assertTrue(client.connect());
        return client;
    }

    static List<String> names(List<InstructionWrapper> instructions) {
        List<String> names = new ArrayList<>();
        for (InstructionWrapper instruction : instructions) {
            names.add(instruction.getInstruction().getFullName());
        }
        return names;
    }

    /** Texts of the final recognition results the client heard. */
    static List<String> finals(List<InstructionWrapper> instructions) {
        List<String> texts = new ArrayList<>();
        for (InstructionWrapper instruction : instructions) {
            // Only payloads of the recognition-result type count, and of those only the final
            // ones. The text is read from the first entry of the results list, so a final result
            // with an empty list would throw here.
            if (instruction.getInstruction().getPayload() instanceof SpeechRecognizer.RecognizeResult) {
                SpeechRecognizer.RecognizeResult result = (SpeechRecognizer.RecognizeResult) instruction.getInstruction().getPayload();
                if (result.isFinal()) {
                    texts.add(result.getResults().get(0).getText());
                }
            }
        }
        return texts;
    }

    /** Speaks the text to the engine: Recognize (with the contexts given), PCM, stream finished. */
    static List<InstructionWrapper> voice(SpeechHost.Client client, String text, Context<?>... contexts) throws Exception {
        // The audio is made before the queue is cleared, so anything the client received while it
        // was being made is dropped by the clear.
        byte[] pcm = SpeechJobCommands.speech(client, text);
        client.instructions.clear();
        List<Context> list = new ArrayList<>();
        Collections.addAll(list, contexts);
        // The contexts travel with the Recognize event under a fresh random request id; with no
        // contexts given, the list is empty.
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize(), list, APIUtils.randomRequestId(false)));
        SpeechJobCommands.stream(client, pcm);
        // Zero bytes stream as silence. In the 1ch 16-bit 16000 Hz format named by the audio
        // upload test, 16000 bytes is 8000 samples, half a second, which gives the engine trailing
        // quiet after the words.
        SpeechJobCommands.stream(client, new byte[16000]);
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.RecognizeStreamFinished()));
        // Collects instructions until Dialog.Finish arrives or 20000 ms pass, so a request that
        // never finishes returns whatever came before the timeout.
        return SpeechJobCommands.until(client, "Dialog.Finish", 20000);
    }

    static List<InstructionWrapper> query(SpeechHost.Client client, Event<?> event, long quietMs) throws Exception {
        // Clearing first means a late instruction from the previous request cannot appear in this
        // result. The quietMs argument is passed as the wait limit, so a short value with an empty
        // result means nothing answered in that time.
        client.instructions.clear();
        client.channel.postEvent(event);
        return SpeechJobCommands.until(client, "Dialog.Finish", quietMs);
    }

    /**
     * Matching on the tag's end lets tags that carry a prefix still match. The scan returns on the
     * first item whose message contains the text and gives false when none does.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // Spoken words come back as partial and final results, end of speech stops the capture,
    // and the query is understood (with the cloud's rejection switch off).
    @Test
    public void voiceQuery() throws Exception {
        // The tests that need the rejection switch off pass "1:0:1" in the field order given in
        // functionSwitch's comment.
        functionSwitch(app, "1:0:1");
        SpeechHost.Client client = connect();
        List<InstructionWrapper> got = voice(client, "打开微信");
        List<String> names = names(got);
        assertEquals(List.of("打开微信"), finals(got));
        // If Nlp.StartAnswer were missing, indexOf would give -1 and the order check would fail,
        // so this also proves the answer started.
        assertTrue(names.toString(), names.contains("SpeechRecognizer.StopCapture")
                && names.indexOf("SpeechRecognizer.StopCapture") < names.indexOf("Nlp.StartAnswer"));
        assertTrue(names.toString(), names.containsAll(List.of("SpeechSynthesizer.Speak", "Nlp.IntentsWithRelation",
                "Nlp.FinishAnswer")));
        assertEquals("Dialog.Finish", names.get(names.size() - 1));
        assertEquals(RequestState.State.Ready, SpeechController.getInstance().getMainState());
    }

    // Two utterances in one continuous dialog, each its own sub-request with its own result
    // and end; DuplexRecognizeFinished returns the engine to Ready.
    @Test
    public void duplex() throws Exception {
        functionSwitch(app, "1:0:1");
        SpeechHost.Client client = connect();
        byte[] first = SpeechJobCommands.speech(client, "打开微信");
        byte[] second = SpeechJobCommands.speech(client, "几点了");
        client.instructions.clear();
        // Streaming must wait until the controller reports Duplex; audio sent earlier would arrive
        // before the continuous dialog exists.
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.DuplexRecognizeStarted()));
        SpeechJobsTest.await("the continuous dialog",
                () -> SpeechController.getInstance().getMainState() == RequestState.State.Duplex, 5000);
        SpeechJobCommands.stream(client, first);
        // 80000 zero bytes, two and a half seconds in the format above, separate the two
        // utterances so that each ends its own sub-request.
        SpeechJobCommands.stream(client, new byte[80000]);
        SpeechJobCommands.stream(client, second);
        SpeechJobCommands.stream(client, new byte[80000]);
        List<InstructionWrapper> one = SpeechJobCommands.until(client, "Dialog.Finish", 15000);
        // Each until call stops at one Dialog.Finish, so the first call holds the first
        // utterance's instructions and the second call the rest.
        List<InstructionWrapper> two = SpeechJobCommands.until(client, "Dialog.Finish", 15000);
        assertEquals(List.of("打开微信"), finals(one));
        assertEquals(List.of("几点了"), finals(two));
        assertTrue(names(one).contains("Nlp.FinishAnswer"));
        assertTrue(names(two).contains("Nlp.FinishAnswer"));
        String firstId = one.get(one.size() - 1).getInstruction().getDialogId().get().toString();
        String secondId = two.get(two.size() - 1).getInstruction().getDialogId().get().toString();
        // The last instruction of each list is its Dialog.Finish, and distinct dialog ids on them
        // show two separate sub-requests rather than one.
        assertFalse(firstId.equals(secondId));
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.DuplexRecognizeFinished()));
        SpeechJobsTest.await("the end of the dialog",
                () -> SpeechController.getInstance().getMainState() == RequestState.State.Ready, 5000);
    }

    // Global contexts are kept, a screen's controls sent with a query become the ASR grammar
    // slot screen_<dialog id>, and RenewSession starts a new session.
    @Test
    public void contexts() throws Exception {
        functionSwitch(app, "1:0:1");
        SpeechHost.Client client = connect();
        // One control with one text, inside one page, inside one page list: the smallest screen
        // description that still carries a control.
        UIController.InteractionControl ok = new UIController.InteractionControl();
        ok.setId("ok");
        ok.setTexts(List.of("确定"));
        UIController.InteractionInfo page = new UIController.InteractionInfo();
        page.setControls(List.of(ok));
        UIController.InteractionInfoList screen = new UIController.InteractionInfoList();
        screen.setPages(List.of(page));
        com.xiaomi.ai.api.General.UpdateGlobalContexts update = new com.xiaomi.ai.api.General.UpdateGlobalContexts();
        update.setCreateOrUpdateItems(List.of(APIUtils.buildContext(screen)));
        client.channel.postEvent(APIUtils.buildEvent(update));
        // The query runs before the check so the global update has been handled. The assertion
        // then requires exactly one kept context, not a growing list.
        query(client, APIUtils.buildEvent(new Nlp.Request("打开微信")), 20000);
        List<Context> global = SpeechController.getInstance().getCurrentEngine().getEngineContext().getGlobalContext()
                .getContextList();
        assertEquals(1, global.size());
        assertEquals("UIController.InteractionInfoList", global.get(0).getFullName());

        // The same screen now rides on a Recognize event as a request context, and the expected
        // slot name is built from this event's own id.
        Event<SpeechRecognizer.Recognize> recognize = APIUtils.buildEvent(new SpeechRecognizer.Recognize(),
                List.of(APIUtils.buildContext(screen)), APIUtils.randomRequestId(false));
        client.channel.postEvent(recognize);
        SpeechJobsTest.await("the screen slot", () -> logged("AsrEngineController",
                "set grammar slots: screen_" + recognize.getId()), 5000);
        // Cancels the open recognition, so the engine is free for the next query.
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Cancel()));

        query(client, APIUtils.buildEvent(new Nlp.Request("打开微信")), 20000);
        // The session is fetched only after it exists, and the same object is then watched;
        // RenewSession, carried as a context on RecognizeStreamStarted, must clear its speech
        // session.
        SpeechJobsTest.await("the session", () -> SpeechController.getInstance().getCurrentEngine().getEngineSession()
                .getSpeechSession(true) != null, 5000);
        com.xiaomi.ai.offline.session.EngineSession session = SpeechController.getInstance().getCurrentEngine().getEngineSession();
        assertNotNull(session.getSpeechSession(true));
        client.channel.postEvent(APIUtils.readEvent("{\"header\":{\"namespace\":\"SpeechRecognizer\",\"name\":"
                + "\"RecognizeStreamStarted\",\"id\":\"renew-1\"},\"payload\":{},\"context\":[{\"header\":"
                + "{\"namespace\":\"General\",\"name\":\"RenewSession\"},\"payload\":{}}]}"));
        SpeechJobsTest.await("the new session", () -> session.getSpeechSession(true) == null, 5000);
    }

    // The client's app list reaches NLU (the app is then opened), contacts and top contacts
    // reach the ASR grammar slots, and a skill's own words skip the offline NLU.
    @Test
    public void resources() throws Exception {
        SpeechHost.Client client = connect();
        // Before the app list arrives, the query yields only a toast. After the list is sent, the
        // same words must produce an application operation.
        assertTrue(names(query(client, APIUtils.buildEvent(new Nlp.Request("打开微信")), 20000)).contains("Template.Toast"));
        // Each resource update runs through SpeechHost.whileLooping with a 10000 ms limit and must
        // report true. Type 1 carries the app list, 2 the full contact list, 4 the one top contact
        // and 3 the skill words.
        assertTrue(SpeechHost.whileLooping(() -> client.channel.updateResource(1,
                "{\"apps\":[{\"package_name\":\"com.tencent.mm\",\"display_name\":\"微信\"}]}"), 10000));
        // Gives the engine a second to apply the app list before the query is repeated.
        Thread.sleep(1000);
        assertTrue(names(query(client, APIUtils.buildEvent(new Nlp.Request("打开微信")), 20000)).contains("Application.Operate"));

        assertTrue(SpeechHost.whileLooping(() -> client.channel.updateResource(2, "{\"contacts\":[\"张三\",\"李四\"]}"), 10000));
        assertTrue(SpeechHost.whileLooping(() -> client.channel.updateResource(4, "{\"contacts\":[\"张三\"]}"), 10000));
        SpeechJobsTest.await("the contact slots", () -> logged("AsrEngineController", "set grammar slots: contact_all")
                && logged("AsrEngineController", "set grammar slots: contact_high_freq"), 5000);

        assertTrue(SpeechHost.whileLooping(() -> client.channel.updateResource(3, "{\"skill\":[\"讲个笑话\"]}"), 10000));
        Thread.sleep(500);
        // An empty list after a 3000 ms limit means the offline engine sent no instruction at all
        // for the skill's words.
        assertTrue(query(client, APIUtils.buildEvent(new Nlp.Request("讲个笑话")), 3000).isEmpty());
    }

    // With a network but no reachable cloud, the query is answered offline once the online
    // side has had its time, and the cloud-only events go to the cloud; in proxy mode everything
    // goes to the cloud and nothing is answered offline.
    @Test
    public void onlineFallbackAndProxy() throws Exception {
        SpeechHost.network(app, true);
        SpeechHost.Client client = connect();
        long start = System.currentTimeMillis();
        List<String> names = names(query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000));
        assertTrue(names.toString(), names.contains("SpeechSynthesizer.Speak"));
        assertEquals("Dialog.Finish", names.get(names.size() - 1));
        // The offline answer must not come before 3000 ms, which shows the online side got its
        // turn before the fallback.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // the dialog state and context updates are for the cloud only
        client.channel.postEvent(APIUtils.buildEvent(new Nlp.UploadDialogState()));
        client.channel.postEvent(APIUtils.buildEvent(new com.xiaomi.ai.api.General.ContextUpdate()));
        SpeechJobsTest.await("the relay", () -> logged("AIVS-Engine", "postEvent: Nlp.UploadDialogState not sent")
                && logged("AIVS-Engine", "postEvent: General.ContextUpdate not sent"), 5000);
        // The first client is stopped before the proxy client connects, so only one client is
        // active at a time.
        client.channel.stop();

        SpeechHost.Client proxy = connect("proxy");
        Event<Nlp.Request> event = APIUtils.buildEvent(new Nlp.Request("你好"));
        // In proxy mode the query gets no instruction within 3000 ms, and the log line below shows
        // where the event went.
        assertTrue(query(proxy, event, 3000).isEmpty());
        assertTrue(logged("AIVS-Engine", "postEvent: Nlp.Request not sent"));
    }

    // The wake-up broadcast records where the wake-up came from and loads the resident ASR.
    @Test
    public void wakeUp() throws Exception {
        // Restricting the broadcast to this app's package keeps it in-app. Idling the main looper
        // delivers it before the origin is read.
        app.sendBroadcast(new Intent("com.xiaomi.xaee.event.wakeup").putExtra("origin", "power_key")
                .setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("power_key", SpeechController.getInstance().getQueryOrigin());
        SpeechJobsTest.await("the resident ASR", () -> SpeechJobsTest.residentState(app) == 1, 20000);
    }

    // The voice assistant gets the speech logs as a zip through a content URI it may read,
    // deletes the zip, and has the models released.
    @Test
    public void provider() throws Exception {
        SpeechHost.Client client = connect();
        query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
        // Both providers are registered under the authorities the code resolves: the offline one
        // receives the calls, and the file provider serves the zip's URI.
        Robolectric.setupContentProvider(OfflineProvider.class, "com.xiaomi.xaee.offline");
        Robolectric.setupContentProvider(androidx.core.content.FileProvider.class, "com.xiaomi.xaee.fileprovider");
        Uri provider = Uri.parse("content://com.xiaomi.xaee.offline");
        File logs = new File(app.getFilesDir(), "speech_log");
        // The earlier query is what writes speech logs. Waiting until the folder has entries
        // ensures the zip will not be empty.
        SpeechJobsTest.await("the speech log", () -> logs.list() != null && logs.list().length > 0, 15000);

        Bundle reply = app.getContentResolver().call(provider, "method_get_log_url", null, null);
        Uri zip = Uri.parse(reply.getString("fileUri"));
        assertEquals("com.xiaomi.xaee.fileprovider", zip.getAuthority());
        List<String> entries = new ArrayList<>();
        // Both streams are closed by try-with-resources. Only entry names are read, which is
        // enough to check that log files were packed.
        try (InputStream in = app.getContentResolver().openInputStream(zip); ZipInputStream files = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = files.getNextEntry()) != null) {
                entries.add(entry.getName());
            }
        }
        assertFalse(entries.isEmpty());
        assertTrue(entries.get(0), entries.get(0).endsWith(".log"));

        app.getContentResolver().call(provider, "delete_zip", null, null);
        assertFalse(new File(app.getFilesDir(), "speech_log.zip").exists());

        // The earlier query left NLP loaded. After release_model, both NLP and TTS must report
        // that they need loading again.
        assertFalse(SpeechController.getInstance().getSpeechState().nlpNeedLoad());
        app.getContentResolver().call(provider, "release_model", null, null);
        SpeechJobsTest.await("the release", () -> SpeechController.getInstance().getSpeechState().nlpNeedLoad()
                && SpeechController.getInstance().getSpeechState().ttsNeedLoad(), 10000);
    }

    // With consent, a new request checks the cloud's hot words, grammar and patterns, fetches
    // the parts whose hashes differ from the local copies, hands them to the ASR and keeps them.
    @Test
    public void cloudSync() throws Exception {
        // Only three of the parts exist on the server side. std_mode has no file, so it must not
        // appear locally afterwards.
        File folder = Files.createTempDirectory("speech-cloud").toFile();
        Files.write(new File(folder, "hot_word.txt").toPath(), "小米\n米家".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "grammar.txt").toPath(), "<main> = 打开 <app>;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "num_mode.txt").toPath(), "一=1".getBytes(StandardCharsets.UTF_8));
        SpeechCloudServer server = new SpeechCloudServer(folder).start(0);
        // The system property points the engine at the local server. It is cleared in finally,
        // together with stopping the server, so a failure cannot leak the address into later
        // tests.
        System.setProperty("xaee.speech.server", server.url());
        try {
            consent(app, true);
            SpeechHost.Client client = connect();
            query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
            SpeechJobsTest.await("the cloud parts", () -> "小米\n米家".equals(FileUtils.loadLocalData(app, "hot_word", ".txt"))
                    && "<main> = 打开 <app>;".equals(FileUtils.loadLocalData(app, "grammar", ".txt"))
                    && "一=1".equals(FileUtils.loadLocalData(app, "num_mode", ".txt")), 10000);
            assertEquals(null, FileUtils.loadLocalData(app, "std_mode", ".txt"));
            List<String> requests = server.requests();
            // containsAll ignores order and extra requests: both checks with action=1 and both
            // fetches with action=2 must simply have been made.
            assertTrue(requests.toString(), requests.containsAll(List.of(
                    "/speech/service-manage/v1/asr-hotword-cfg?action=1&cfg_type=0&model_type=cellphoneoffline",
                    "/speech/service-manage/v1/asr-pattern-pull?action=1&cfg_type=0&model_type=cellphoneoffline",
                    "/speech/service-manage/v1/asr-hotword-cfg?action=2&cfg_type=0&model_type=cellphoneoffline",
                    "/speech/service-manage/v1/asr-pattern-pull?action=2&cfg_type=2&model_type=cellphoneoffline")));
            assertTrue(logged("AsrEngineController", "set grammar: default_hot_grammars"));
        } finally {
            System.clearProperty("xaee.speech.server");
            server.stop();
        }
    }

    // Recordings kept for a weak network are uploaded through the SDK, once the engine is
    // released, with consent and a network.
    @Test
    public void audioUpload() throws Exception {
        consent(app, true);
        functionSwitch(app, "1:0:1");
        SpeechHost.network(app, true);
        SpeechHost.Client client = connect();
        List<InstructionWrapper> got = voice(client, "打开微信");
        String dialogId = got.get(got.size() - 1).getInstruction().getDialogId().get().toString();
        // Recordings are kept under asrPcm in the files folder, named by the dialog id taken from
        // the request's last instruction.
        SpeechJobsTest.await("the recording", () -> new File(app.getFilesDir(), "asrPcm/" + dialogId + ".pcm").isFile(), 5000);
        // Counting uploads first means an earlier upload cannot satisfy the wait. Index before is
        // then the first upload added after the release.
        int before = MultiChannelHelper.getUploads().size();
        SpeechController.getInstance().release();
        SpeechJobsTest.await("the upload", () -> MultiChannelHelper.getUploads().size() > before, 5000);
        String upload = MultiChannelHelper.getUploads().get(before);
        // The upload record must start with the dialog id and a space and end with the audio
        // format.
        assertTrue(upload, upload.startsWith(dialogId + " ") && upload.endsWith(" 1ch 16bit 16000Hz"));
    }

    // Each request is tracked to the analytics SDK as speech_exec; a debug client also gets
    // the request's track file; the load results are tracked with consent.
    @Test
    public void telemetry() throws Exception {
        consent(app, true);
        // The "debug" setting is what makes the engine also write the request's track file checked
        // below.
        SpeechHost.Client client = connect("debug");
        Event<Nlp.Request> event = APIUtils.buildEvent(new Nlp.Request("你好"));
        query(client, event, 20000);
        SpeechJobsTest.await("the track", () -> {
            for (String recorded : OneTrack.getRecordedEvents()) {
                // The spaces around speech_exec keep it from matching as part of a longer event
                // name. The request id ties the record to this query.
                if (recorded.contains(" speech_exec ") && recorded.contains(event.getId())) {
                    return true;
                }
            }
            return false;
        }, 5000);
        // The track file sits in the app's external files folder "track" and is named by the event
        // id.
        File track = new File(app.getExternalFilesDir("track"), event.getId() + ".log");
        SpeechJobsTest.await("the track file", track::isFile, 5000);
        assertTrue(new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8).contains(event.getId()));
        boolean loadResults = false;
        // Every recorded event is scanned; one model_load_results record anywhere is enough.
        for (String recorded : OneTrack.getRecordedEvents()) {
            loadResults |= recorded.contains(" model_load_results ");
        }
        assertTrue(loadResults);
        assertNotNull(client);
    }
}
