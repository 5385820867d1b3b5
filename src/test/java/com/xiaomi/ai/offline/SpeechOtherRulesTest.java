package com.xiaomi.ai.offline;

import static com.xiaomi.ai.offline.SpeechOtherJobsTest.connect;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.consent;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.finals;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.functionSwitch;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.names;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.query;
import static com.xiaomi.ai.offline.SpeechOtherJobsTest.voice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.ai.android.helper.MultiChannelHelper;
import com.xiaomi.ai.api.Execution;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.onetrack.OneTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SpeechCloudServer;

/**
 * The rules the speech engine's other jobs rest on: the ASR timeouts and Cancel, the rejection
 * decision, the arbitration between the offline result and a cloud that does not answer, NLP
 * turned off by the client, the consent gates and the once-a-day checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechOtherRulesTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;

    @Before
    public void device() throws Exception {
        app = SpeechOtherJobsTest.newDevice();
    }

    @After
    public void stopClock() {
        DeviceClock.stop();
    }

    private static Sys.Exception exception(List<InstructionWrapper> got) {
        for (InstructionWrapper instruction : got) {
            if (instruction.getInstruction().getPayload() instanceof Sys.Exception) {
                return (Sys.Exception) instruction.getInstruction().getPayload();
            }
        }
        return null;
    }

    // Without the client's VAD (Settings.GlobalConfig) a request that gets no audio ends with the
    // first-PCM timeout, 102; Cancel ends a request with no result at all, and the next one runs;
    // audio that stops without an end ends by the PCM-gap timeout with what was heard.
    @Test
    public void asrTimeoutsAndCancel() throws Exception {
        functionSwitch(app, "1:0:1");
        SpeechHost.Client client = connect(app);
        Settings.GlobalConfig config = new Settings.GlobalConfig();
        config.setAsr(new Settings.AsrConfig().setVad(false));
        client.channel.postEvent(APIUtils.buildEvent(config));

        long start = System.currentTimeMillis();
        List<InstructionWrapper> silent = query(client, APIUtils.buildEvent(new SpeechRecognizer.Recognize()), 8000);
        assertEquals(102, exception(silent).getCode());
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals("Dialog.Finish", names(silent).get(silent.size() - 1));

        byte[] pcm = SpeechJobCommands.speech(client, "打开微信");
        client.instructions.clear();
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize()));
        SpeechJobCommands.stream(client, Arrays.copyOf(pcm, pcm.length / 2 / 3200 * 3200));
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Cancel()));
        List<InstructionWrapper> cancelled = SpeechJobCommands.until(client, "Dialog.Finish", 5000);
        assertTrue(finals(cancelled).isEmpty());
        assertFalse(names(cancelled).contains("Dialog.Finish"));
        assertEquals(List.of("打开微信"), finals(voice(client, "打开微信")));

        client.instructions.clear();
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize()));
        SpeechJobCommands.stream(client, Arrays.copyOf(pcm, 12800));
        List<InstructionWrapper> gap = SpeechJobCommands.until(client, "Dialog.Finish", 8000);
        assertTrue(names(gap).toString(), names(gap).contains("System.TruncationNotification"));
        assertEquals(null, exception(gap));
        assertEquals(List.of("打"), finals(gap));

    }

    // With the cloud's rejection switch on, speech the rejection model turns down is answered by
    // Dialog.Reject and not understood.
    @Test
    public void rejection() throws Exception {
        SpeechHost.Client client = connect(app);
        List<String> names = names(voice(client, "打开微信"));
        assertTrue(names.toString(), names.contains("Dialog.Reject"));
        assertFalse(names.toString(), names.contains("SpeechSynthesizer.Speak"));
    }

    // With a network whose cloud does not answer, the offline final reaches the client once as a
    // final (its first forward is a partial), the request is marked weak-net and its recording is
    // kept for upload, and the offline answer is given.
    @Test
    public void arbitrationWithSilentCloud() throws Exception {
        functionSwitch(app, "1:0:1");
        SpeechHost.network(app, true);
        SpeechHost.Client client = connect(app);
        List<InstructionWrapper> got = voice(client, "打开微信");
        assertEquals(List.of("打开微信"), finals(got));
        assertTrue(names(got).toString(), names(got).contains("Nlp.FinishAnswer"));
        String dialogId = got.get(got.size() - 1).getInstruction().getDialogId().get().toString();
        SpeechJobsTest.await("the kept recording", () -> new File(app.getFilesDir(), "asrPcm/" + dialogId + ".pcm").isFile(), 5000);
        SpeechJobsTest.await("the weak-net track", () -> OneTrack.getRecordedEvents().stream()
                .anyMatch(recorded -> recorded.contains(dialogId) && recorded.contains("weak_net_reason")), 5000);
    }

    // With the cloud's upload count at 0, a weak-net recording is still kept: pruning the folder
    // must not run past its files.
    @Test
    public void recordingWithUploadCountZero() throws Exception {
        functionSwitch(app, "1:0:1");
        app.getSharedPreferences("function_intervention", 0).edit().putInt("xiaoai_audio_number", 0).commit();
        SpeechHost.network(app, true);
        SpeechHost.Client client = connect(app);
        List<InstructionWrapper> got = voice(client, "打开微信");
        String dialogId = got.get(got.size() - 1).getInstruction().getDialogId().get().toString();
        SpeechJobsTest.await("the kept recording", () -> new File(app.getFilesDir(), "asrPcm/" + dialogId + ".pcm").isFile(), 5000);
    }

    // Offline, a recording is deleted when its dialog finishes; a client that turns NLP off
    // (Execution.RequestControl) gets its recognition but no answer.
    @Test
    public void offlineRecordingsAndNlpDisabled() throws Exception {
        functionSwitch(app, "1:0:1");
        SpeechHost.Client client = connect(app);
        List<InstructionWrapper> answered = voice(client, "打开微信");
        String dialogId = answered.get(answered.size() - 1).getInstruction().getDialogId().get().toString();
        Thread.sleep(500);
        assertFalse(new File(app.getFilesDir(), "asrPcm/" + dialogId + ".pcm").exists());

        Execution.RequestControl control = new Execution.RequestControl();
        control.setDisabled(List.of(Execution.RequestControlType.NLP));
        List<InstructionWrapper> got = voice(client, "打开微信", APIUtils.buildContext(control));
        assertEquals(List.of("打开微信"), finals(got));
        assertFalse(names(got).toString(), names(got).contains("Nlp.StartAnswer"));
    }

    // Without consent no cloud data is fetched, no recording is uploaded and the load results are
    // not tracked, while the request itself still is.
    @Test
    public void consentGates() throws Exception {
        File folder = Files.createTempDirectory("speech-cloud").toFile();
        Files.write(new File(folder, "hot_word.txt").toPath(), "小米".getBytes(StandardCharsets.UTF_8));
        SpeechCloudServer server = new SpeechCloudServer(folder).start(0);
        System.setProperty("xaee.speech.server", server.url());
        try {
            consent(app, false);
            functionSwitch(app, "1:0:1");
            SpeechHost.network(app, true);
            int loads = count(" model_load_results ");
            int uploads = MultiChannelHelper.getUploads().size();
            SpeechHost.Client client = connect(app);
            List<InstructionWrapper> got = voice(client, "打开微信");
            String dialogId = got.get(got.size() - 1).getInstruction().getDialogId().get().toString();
            SpeechJobsTest.await("the kept recording", () -> new File(app.getFilesDir(), "asrPcm/" + dialogId + ".pcm").isFile(), 5000);
            SpeechController.getInstance().release();
            Thread.sleep(1500);
            assertTrue(server.requests().isEmpty());
            assertEquals(uploads, MultiChannelHelper.getUploads().size());
            assertEquals(loads, count(" model_load_results "));
            assertTrue(count(dialogId) > 0);
        } finally {
            System.clearProperty("xaee.speech.server");
            server.stop();
        }
    }

    private static int count(String text) {
        int count = 0;
        for (String recorded : OneTrack.getRecordedEvents()) {
            if (recorded.contains(text)) {
                count++;
            }
        }
        return count;
    }

    // The cloud check runs at most once a day: a second request the same day asks nothing; a last
    // check more than a day ago, or one stamped in the future (a clock set back), asks again. The
    // upload runs at most once a day too.
    @Test
    public void onceADay() throws Exception {
        File folder = Files.createTempDirectory("speech-cloud").toFile();
        Files.write(new File(folder, "hot_word.txt").toPath(), "小米".getBytes(StandardCharsets.UTF_8));
        SpeechCloudServer server = new SpeechCloudServer(folder).start(0);
        System.setProperty("xaee.speech.server", server.url());
        try {
            consent(app, true);
            SpeechHost.Client client = connect(app);
            query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
            SpeechJobsTest.await("the first check", () -> server.requests().size() == 3, 5000);
            query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
            Thread.sleep(500);
            assertEquals(3, server.requests().size());

            lastCloudCheck(System.currentTimeMillis() - DAY - 1000);
            query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
            SpeechJobsTest.await("the check a day later", () -> server.requests().size() == 5, 5000);

            lastCloudCheck(System.currentTimeMillis() + DAY);
            query(client, APIUtils.buildEvent(new Nlp.Request("你好")), 20000);
            SpeechJobsTest.await("the check after the clock went back", () -> server.requests().size() == 7, 5000);
        } finally {
            System.clearProperty("xaee.speech.server");
            server.stop();
        }

        SpeechHost.network(app, true);
        File recordings = new File(app.getFilesDir(), "asrPcm");
        recordings.mkdirs();
        Files.write(new File(recordings, "kept-1.pcm").toPath(), new byte[3200]);
        int uploads = MultiChannelHelper.getUploads().size();
        SpeechController.getInstance().release();
        SpeechJobsTest.await("the upload", () -> MultiChannelHelper.getUploads().size() == uploads + 1, 5000);
        SpeechController.getInstance().release();
        Thread.sleep(1000);
        assertEquals(uploads + 1, MultiChannelHelper.getUploads().size());
    }

    private void lastCloudCheck(long time) {
        app.getSharedPreferences("speech", 0).edit().putLong("cloud_last_update_time", time).commit();
    }
}
