package com.xiaomi.ai.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.ai.android.rpcserver.server.PreLoadService;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.xaee.XiaoaiEdgeEngineNative;
import com.xiaomi.xaee.XiaoaiEdgeEngineService;
import com.xiaomi.xaee.alive.XiaoaiEdgeEngineAliveService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The speech jobs from the start: keep-alive and preload, the engine service, an RPC
 * session, a text query and speech synthesis, each through the app's own
 * components and, for the last two, a client that uses the first commit's OfflineChannel.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    static int residentState(Application app) {
        return Settings.Global.getInt(app.getContentResolver(), "speech_resident_state", -1);
    }

    static void await(String what, java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The speech engines the RPC service keeps, by client tag. */
    static Map<?, ?> engines(TransportService service) throws ReflectiveOperationException {
        Field manager = TransportService.class.getDeclaredField("mSpeechManager");
        manager.setAccessible(true);
        Object speechManager = manager.get(service);
        Field map = speechManager.getClass().getDeclaredField("mEngineMap");
        map.setAccessible(true);
        return (Map<?, ?>) map.get(speechManager);
    }

    /** Instruction names of one request, up to and with Dialog.Finish. */
    static List<String> untilFinish(SpeechHost.Client client) throws InterruptedException {
        List<String> names = new ArrayList<>();
        InstructionWrapper instruction;
        while ((instruction = client.instructions.poll(20, TimeUnit.SECONDS)) != null) {
            names.add(instruction.getInstruction().getFullName());
            if ("Dialog.Finish".equals(instruction.getInstruction().getFullName())) {
                break;
            }
        }
        return names;
    }

    // The keep-alive bind starts the preload service, whose preload loads the resident
    // ASR (model_ready=1); NLP and TTS wait for the first request.
    @Test
    public void keepAliveStartsPreload() throws Exception {
        Application app = SpeechHost.device(true);
        Intent alive = new Intent().setComponent(new ComponentName(app, XiaoaiEdgeEngineAliveService.class));
        Robolectric.buildService(XiaoaiEdgeEngineAliveService.class, alive).create().get().onBind(alive);
        Intent[] started = new Intent[1];
        await("the preload start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null, 10000);
        assertEquals("xiaomi.intent.action.preload_service", started[0].getAction());

        Robolectric.buildIntentService(PreLoadService.class, started[0]).create().startCommand(0, 1);
        await("the resident ASR", () -> residentState(app) == 1, 20000);
        assertTrue(SpeechController.getInstance().getSpeechState().isAsrResidentReady());
        assertTrue(SpeechController.getInstance().getSpeechState().nlpNeedLoad());
    }

    // Without model_ready the preload loads nothing and marks the resident ASR unloaded.
    @Test
    public void preloadWaitsForModelReady() throws Exception {
        Application app = SpeechHost.device(false);
        Robolectric.buildIntentService(PreLoadService.class, new Intent("xiaomi.intent.action.preload_service"))
                .create().startCommand(0, 1);
        await("the preload", () -> residentState(app) == 0, 10000);
        Thread.sleep(500);
        assertTrue(SpeechController.getInstance().getSpeechState().asrInitNeedLoad());
        assertTrue(SpeechController.getInstance().getSpeechState().nlpNeedLoad());
    }

    // Creating the engine service preloads offline speech; binding it gives the engine binder.
    @Test
    public void engineServicePreloadsAndBinds() throws Exception {
        Application app = SpeechHost.device(true);
        Intent intent = new Intent().setComponent(new ComponentName(app, XiaoaiEdgeEngineService.class));
        XiaoaiEdgeEngineService service = Robolectric.buildService(XiaoaiEdgeEngineService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        assertEquals("com.xiaomi.xaee.IXiaoaiEdgeEngineInterface", binder.getInterfaceDescriptor());
        await("the resident ASR", () -> residentState(app) == 1, 20000);
        // dumpsys: without DUMP both refuse; with it an app's uid is refused, the shell's is answered
        java.io.StringWriter dump = new java.io.StringWriter();
        java.io.PrintWriter writer = new java.io.PrintWriter(dump, true);
        XiaoaiEdgeEngineNative engine = (XiaoaiEdgeEngineNative) binder;
        service.dump(null, writer, new String[0]);
        engine.dump(null, writer, new String[0]);
        shadowOf(app).grantPermissions(android.Manifest.permission.DUMP);
        assertThrows(SecurityException.class, () -> engine.dump(null, writer, new String[0]));
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SHELL_UID);
        engine.dump(null, writer, new String[0]);
        String[] lines = dump.toString().split("\n");
        assertTrue(lines[0].startsWith("Permission Denial: can't dump XiaoaiEdgeEngineService"));
        assertTrue(lines[1].startsWith("Permission Denial: can't dump"));
        assertEquals("---------DUMP Xiaoai Edge Engine some others config------------", lines[2]);
    }

    // A client registers, hears connected, reads the server version and unregisters; the
    // engine is gone after that.
    @Test
    public void rpcSession() throws Exception {
        Application app = SpeechHost.device(true);
        TransportService service = SpeechHost.bindable(app);
        Bundle parameters = new Bundle();
        parameters.putInt("capability.version", 5);
        SpeechHost.RawClient client = new SpeechHost.RawClient(app, parameters);
        assertEquals(true, client.start());
        assertEquals(1000013, client.transport.getServerVersion());

        client.send(APIUtils.buildEvent(new Nlp.Request("你好")));
        assertNotNull(client.messages.poll(20, TimeUnit.SECONDS));
        while (client.messages.poll(2, TimeUnit.SECONDS) != null) {
            // the rest of the answer
        }

        Map<?, ?> engines = engines(service);
        assertTrue(engines.containsKey(client.transport.getTag()));
        client.transport.stop();
        assertTrue(engines.isEmpty());
    }

    // A query a domain answers (the time domain) and one no domain answers (the default
    // answer); both end the request with Dialog.Finish and the engine is ready for the next.
    @Test
    public void textQuery() throws Exception {
        Application app = SpeechHost.device(true);
        SpeechHost.bindable(app);
        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        assertTrue(client.connect());

        client.channel.postEvent(APIUtils.buildEvent(new Nlp.Request("现在几点")));
        List<String> time = untilFinish(client);
        // the answer's end and the speech's end may come in either order
        assertEquals(List.of("Nlp.StartAnswer", "Template.Toast", "SpeechSynthesizer.Speak", "Template.Time",
                "Nlp.IntentsWithRelation"), time.subList(0, 5));
        assertEquals(Set.of("Nlp.FinishAnswer", "SpeechSynthesizer.FinishSpeakStream"), Set.copyOf(time.subList(5, 7)));
        assertEquals("Dialog.Finish", time.get(7));
        assertTrue(client.binaries.size() > 0);

        client.channel.postEvent(APIUtils.buildEvent(new Nlp.Request("明天天气怎么样")));
        List<String> none = untilFinish(client);
        assertTrue(none.toString(), none.contains("Dialog.ExitContinuousDialog"));
        assertEquals("Dialog.Finish", none.get(none.size() - 1));
        assertEquals(RequestState.State.Ready, SpeechController.getInstance().getMainState());
    }

    // Synthesis of a sentence gives PCM and Speak, FinishSpeakStream and Dialog.Finish, in
    // normal and in TTS-only mode.
    @Test
    public void synthesis() throws Exception {
        Application app = SpeechHost.device(true);
        SpeechHost.bindable(app);
        for (String mode : new String[] {null, "connection.mode_tts"}) {
            SpeechHost.Client client = new SpeechHost.Client(app, 5, mode);
            assertTrue(client.connect());
            client.channel.postEvent(APIUtils.buildEvent(new SpeechSynthesizer.Synthesize("今天天气很好")));
            List<String> names = untilFinish(client);
            assertTrue(mode + " " + names, names.contains("SpeechSynthesizer.Speak"));
            assertTrue(mode + " " + names, names.contains("SpeechSynthesizer.FinishSpeakStream"));
            int pcm = 0;
            for (byte[] data : client.binaries) {
                pcm += data == null ? 0 : data.length;
            }
            assertTrue(mode + " pcm " + pcm, pcm > 0);
            client.channel.stop();
        }
    }
}
