package com.xiaomi.ai.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.state.RequestState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the speech jobs rest on: the capability version check and the offline switch (800),
 * the load errors (801 ASR, 802 NLP, 803 TTS) and the not-ready answer (805), how the client side
 * reports them, and the request state machine of text and synthesis requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRulesTest {

    private static Bundle parameters(int capabilityVersion) {
        Bundle bundle = new Bundle();
        bundle.putInt("capability.version", capabilityVersion);
        return bundle;
    }

    // 800: a capability version outside 0..5, and the offline switch turned off by the cloud
    // config, refuse the client: the OfflineChannel does not connect, and a client hears the code.
    @Test
    public void versionAndOfflineSwitchRefuse() throws Exception {
        Application app = SpeechHost.device(true);
        SpeechHost.bindable(app);
        SpeechHost.Client tooNew = new SpeechHost.Client(app, 6, null);
        assertFalse(tooNew.connect());
        // the channel's own error may already be the disconnect that follows (40010008)
        assertEquals(800, new SpeechHost.RawClient(app, parameters(6)).start());

        app.getSharedPreferences("function_intervention", Context.MODE_PRIVATE).edit()
                .putString("xiaoai_edge_switch", "0:1:1").commit();
        SpeechHost.RawClient switchedOff = new SpeechHost.RawClient(app, parameters(5));
        assertEquals(800, switchedOff.start());
    }

    // 801: without the ASR model the resident ASR fails and the client is refused with 801.
    @Test
    public void asrLoadError() throws Exception {
        Application app = SpeechHost.device(true, "conformer.pb");
        SpeechHost.bindable(app);
        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        assertFalse(client.connect());
        assertEquals(801, new SpeechHost.RawClient(app, parameters(5)).start());
    }

    // 802 and 803: NLP and TTS load on the first text request; a failed load reaches the client
    // as an error, which a connected OfflineChannel turns into 850 (no network) and
    // a disconnect.
    @Test
    public void nlpAndTtsLoadErrors() throws Exception {
        Application app = SpeechHost.device(true, "arbitrator-l1.pb", "tts.model");
        SpeechHost.bindable(app);
        SpeechHost.RawClient raw = new SpeechHost.RawClient(app, parameters(5));
        assertTrue(raw.transport.start());
        assertTrue(SpeechHost.whileLooping(() -> raw.connected.get(20, TimeUnit.SECONDS), 25000));
        raw.send(APIUtils.buildEvent(new Nlp.Request("你好")));
        // the loads may already have run when the resident ASR came up before the engine started
        Set<Integer> codes = new HashSet<>();
        Bundle error;
        while (codes.size() < 2 && (error = raw.errors.poll(20, TimeUnit.SECONDS)) != null) {
            codes.add(error.getInt("code"));
        }
        assertEquals(Set.of(802, 803), codes);

        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        assertTrue(client.connect());
        client.channel.postEvent(APIUtils.buildEvent(new SpeechSynthesizer.Synthesize("你好")));
        for (int i = 0; i < 200 && client.connected; i++) {
            Thread.sleep(50);
        }
        assertFalse(client.connected);
        assertEquals(850, client.disconnectError.getErrorCode());
    }

    // 805: with a network the service answers at once; while the resident ASR is not ready
    // (no model_ready) that answer is "speech not ready", once it is ready it is connected.
    @Test
    public void notReadyWithNetwork() throws Exception {
        Application app = SpeechHost.device(false);
        SpeechHost.network(app, true);
        SpeechHost.bindable(app);
        SpeechHost.RawClient early = new SpeechHost.RawClient(app, parameters(5));
        assertEquals(805, early.start());
    }

    // The request state machine: a synthesis runs Ready, UrlTTS, StreamTTS, Finish and back to
    // Ready, sending Speak, FinishSpeakStream and Dialog.Finish in that order; TTS-only mode takes
    // no text request and stays Ready.
    @Test
    public void requestStates() throws Exception {
        Application app = SpeechHost.device(true);
        SpeechHost.bindable(app);
        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        assertTrue(client.connect());
        client.channel.postEvent(APIUtils.buildEvent(new SpeechSynthesizer.Synthesize("你好")));
        assertEquals(List.of("SpeechSynthesizer.Speak", "SpeechSynthesizer.FinishSpeakStream", "Dialog.Finish"),
                SpeechJobsTest.untilFinish(client));
        assertEquals(RequestState.State.Ready, SpeechController.getInstance().getMainState());
        client.channel.stop();

        SpeechHost.Client ttsOnly = new SpeechHost.Client(app, 5, "connection.mode_tts");
        assertTrue(ttsOnly.connect());
        ttsOnly.channel.postEvent(APIUtils.buildEvent(new Nlp.Request("你好")));
        assertNull(ttsOnly.instructions.poll(2, TimeUnit.SECONDS));
        assertEquals(RequestState.State.Ready, SpeechController.getInstance().getMainState());
    }
}
